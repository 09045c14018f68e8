// The app's host under Robolectric (outside code, the part a device would play): starts the
// stand-in server, points the app at it, grants the permissions a user grants, registers the
// stations' streams with the media player shadow, launches SplashScreen, follows it into
// MainActivity and prints what the screens show. It creates the app's real classes and adds no
// behaviour. Run with: mvn test -Dtest=AppHost
package standin;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import all.india.radio.station.Activity.MainActivity;
import all.india.radio.station.Activity.SplashScreen;
import all.india.radio.station.R;
import all.india.radio.station.fragment.CategoryFragment;
import all.india.radio.station.fragment.RecentFragment;
import all.india.radio.station.util.AppPreferences;

import android.Manifest;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class AppHost {

    /**
     * The host's part before any screen starts: the stand-in server on a free port, the
     * server.url property that the encryption stand-in answers, Picasso's content provider, the
     * permissions a user grants, and every seeded stream registered with ShadowMediaPlayer (one
     * hour long, prepared after 100 ms); services a previous run left running are ended. The caller
     * stops the returned server.
     */
    public static StandInServer setUpHost() throws IOException {
        for (ServiceController<?> running : services.values()) {
            running.destroy();
        }
        services.clear();
        StandInServer server = StandInServer.start(0);
        System.setProperty("server.url", server.baseUrl());
        Robolectric.setupContentProvider(PicassoProvider.class);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        for (String url : server.streamUrls()) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(3600000, 100));
        }
        return server;
    }

    /**
     * The system's part for the app's services: each stopService the app asked for destroys the
     * running service, then each startService creates it (once) and hands it the start command.
     */
    public static void runServices() throws Exception {
        ShadowApplication application = shadowOf(RuntimeEnvironment.getApplication());
        Intent intent;
        // All pending stops are handled before all pending starts, whatever order the app asked
        // for them in, whereas Android handles start and stop requests in the order they were
        // made.
        while ((intent = application.getNextStoppedService()) != null) {
            ServiceController<?> running = services.remove(intent.getComponent().getClassName());
            if (running != null) {
                running.destroy();
            }
        }
        while ((intent = application.getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            if (!services.containsKey(name)) {
                services.put(name, Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create());
            }
            // Every start command gets flags 0 and startId 1, unlike Android, which gives each
            // start request a new, increasing startId.
            services.get(name).withIntent(intent).startCommand(0, 1);
        }
    }

    private static final Map<String, ServiceController<?>> services = new HashMap<>();

    /**
     * Lets time pass on the main looper, 100 ms of its clock per step with a short real sleep so
     * background threads (AsyncTask, Picasso, the server) can run, until the condition holds or
     * timeoutMillis of real time are gone. Answers whether the condition holds.
     */
    public static boolean idleUntil(BooleanSupplier condition, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        return true;
    }

    /**
     * The first fragment of the given class among the activity's fragments and their children.
     */
    public static <T extends Fragment> T findFragment(FragmentActivity activity, Class<T> type) {
        return findFragment(activity.getSupportFragmentManager(), type);
    }

    private static <T extends Fragment> T findFragment(FragmentManager manager, Class<T> type) {
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
            if (fragment.isAdded()) {
                T child = findFragment(fragment.getChildFragmentManager(), type);
                if (child != null) {
                    return child;
                }
            }
        }
        return null;
    }

    /**
     * The list of a fragment (its recycler_view), or null while the fragment has no view.
     */
    public static RecyclerView listOf(Fragment fragment) {
        if (fragment == null || fragment.getView() == null) {
            return null;
        }
        return (RecyclerView) fragment.getView().findViewById(R.id.recycler_view);
    }

    /**
     * Number of rows the list's adapter holds; 0 while it has none.
     */
    public static int rowCount(RecyclerView list) {
        return list == null || list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /**
     * The texts each row shows (its visible, non-empty TextViews joined with " | "). The list is
     * laid out tall enough first, so every row is bound.
     */
    public static List<String> rowTexts(RecyclerView list) {
        int width = list.getWidth() > 0 ? list.getWidth() : 1080;
        int height = Math.max(list.getHeight(), 400 * Math.max(1, rowCount(list)));
        list.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, width, height);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            List<String> texts = new ArrayList<>();
            collectTexts(list.getChildAt(i), texts);
            StringBuilder row = new StringBuilder();
            for (String text : texts) {
                row.append(row.length() == 0 ? "" : " | ").append(text);
            }
            rows.add(row.toString());
        }
        return rows;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    @Test
    public void run() throws Exception {
        StandInServer server = setUpHost();
        try {
            System.out.println("Stand-in server: " + server.baseUrl());

            final SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
            idleUntil(new BooleanSupplier() {
                @Override
                public boolean getAsBoolean() {
                    return shadowOf(splash).peekNextStartedActivity() != null;
                }
            }, 20000);
            Intent next = shadowOf(splash).getNextStartedActivity();
            AppPreferences prefs = new AppPreferences(splash);
            System.out.println("== SplashScreen: config read from " + prefs.getDecrypted() + "ads_account.php");
            System.out.println("  server address : " + prefs.getDecrypted());
            System.out.println("  join link      : " + prefs.getLink());
            System.out.println("  link1 (by cat) : " + prefs.getLink1());
            System.out.println("  link2 (images) : " + prefs.getLink2());
            System.out.println("  link3 (cats)   : " + prefs.getLink3());
            System.out.println("  link4, link5   : " + prefs.getLink4() + " , " + prefs.getLink5());
            System.out.println("  privacy policy : " + prefs.getPrivacyPolicyLink());
            System.out.println("  change_type    : " + prefs.getChangeType());
            System.out.println("  view_cnt       : " + prefs.getViewCnt() + "   view_click: " + prefs.getViewClick());
            System.out.println("  banner unit    : " + prefs.getAdsCode() + "   interstitial unit: " + prefs.getInterstitialAdsCode());
            if (next == null) {
                System.out.println("  last toast     : " + ShadowToast.getTextOfLatestToast());
            }
            assertNotNull("SplashScreen started no activity within 20 s", next);
            System.out.println("  started        : " + next.getComponent().getClassName());

            final MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
            idleUntil(new BooleanSupplier() {
                @Override
                public boolean getAsBoolean() {
                    return rowCount(listOf(findFragment(main, RecentFragment.class))) > 0
                            && rowCount(listOf(findFragment(main, CategoryFragment.class))) > 0;
                }
            }, 20000);
            shadowOf(Looper.getMainLooper()).idle();

            System.out.println("== MainActivity");
            Toolbar toolbar = (Toolbar) main.findViewById(R.id.toolbar);
            System.out.println("  toolbar title  : " + (toolbar == null ? null : toolbar.getTitle()));
            TabLayout tabs = (TabLayout) main.findViewById(R.id.tabs);
            StringBuilder tabTitles = new StringBuilder();
            for (int i = 0; tabs != null && i < tabs.getTabCount(); i++) {
                tabTitles.append(i == 0 ? "" : " | ").append(tabs.getTabAt(i).getText());
            }
            System.out.println("  tabs           : " + tabTitles);
            NavigationView navigation = (NavigationView) main.findViewById(R.id.navigation_view);
            StringBuilder drawerItems = new StringBuilder();
            collectVisibleItems(navigation.getMenu(), drawerItems);
            System.out.println("  drawer items   : " + drawerItems);
            printList("recent stations", listOf(findFragment(main, RecentFragment.class)));
            printList("categories", listOf(findFragment(main, CategoryFragment.class)));
        } finally {
            server.stop();
        }
    }

    private static void collectVisibleItems(Menu menu, StringBuilder titles) {
        for (int i = 0; i < menu.size(); i++) {
            if (!menu.getItem(i).isVisible()) {
                continue;
            }
            if (menu.getItem(i).hasSubMenu()) {
                collectVisibleItems(menu.getItem(i).getSubMenu(), titles);
            } else {
                titles.append(titles.length() == 0 ? "" : " | ").append(menu.getItem(i).getTitle());
            }
        }
    }

    private static void printList(String title, RecyclerView list) {
        if (list == null) {
            System.out.println("  " + title + ": no list");
            return;
        }
        List<String> rows = rowTexts(list);
        System.out.println("  " + title + " (" + rowCount(list) + " rows):");
        for (String row : rows) {
            System.out.println("    " + row);
        }
    }
}
