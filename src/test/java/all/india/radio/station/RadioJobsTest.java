package all.india.radio.station;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import all.india.radio.station.Activity.Aboutus;
import all.india.radio.station.Activity.ActivityFavorite;
import all.india.radio.station.Activity.ActivityRadioByCategory;
import all.india.radio.station.Activity.MainActivity;
import all.india.radio.station.Activity.MoreAppActivity;
import all.india.radio.station.Activity.SplashScreen;
import all.india.radio.station.Model.ItemRadio;
import all.india.radio.station.Utils.FavoriteStore;
import all.india.radio.station.Utils.RadioPlayerService;
import all.india.radio.station.fragment.CategoryFragment;
import all.india.radio.station.fragment.FavoriteFragment;
import all.india.radio.station.fragment.RecentFragment;
import all.india.radio.station.util.AppPreferences;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.AppHost;

/**
 * One test a job of the radio side, each from the app's start with the stand-in server.
 */
public class RadioJobsTest extends AppTestBase {

    /**
     * Each refresh must empty its list at once and then fill a new adapter with the same row
     * count. Comparing adapters tells a real reload from the first load still finishing.
     */
    @Test
    public void swipeRefreshReloadsBothHomeLists() throws Exception {
        // MainActivity is built from the intent the splash starts, so it gets what the splash
        // hands over.
        Intent next = nextStarted(Robolectric.buildActivity(SplashScreen.class).setup().get());
        // link 4 names another feed: the recent list reloads from link 5, as it first loaded
        new AppPreferences(RuntimeEnvironment.getApplication()).setLink4(server.baseUrl() + "radio_by_category.php?cid=1");
        final MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        for (Class<? extends Fragment> type : Arrays.asList(RecentFragment.class, CategoryFragment.class)) {
            final Fragment fragment = AppHost.findFragment(main, type);
            // The recent feed gives 6 stations and the category feed gives 3.
            final int rows = type == RecentFragment.class ? 6 : 3;
            waitRows(this, AppHost.listOf(fragment), rows);
            // Kept to tell the adapter set by the reload from the one the first load set.
            final RecyclerView.Adapter<?> before = AppHost.listOf(fragment).getAdapter();
            SwipeRefreshLayout swipe = (SwipeRefreshLayout) fragment.getView().findViewById(R.id.swipeRefreshLayout);
            ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
            // The rows are cleared before the network answers, so the count is 0 right after
            // onRefresh.
            assertEquals(0, AppHost.rowCount(AppHost.listOf(fragment)));
            waitFor("the reloaded list", new BooleanSupplier() {
                @Override
                public boolean getAsBoolean() {
                    RecyclerView list = AppHost.listOf(fragment);
                    return list.getAdapter() != before && AppHost.rowCount(list) == rows;
                }
            });
        }
    }

    @Test
    public void withoutNetworkHomeListsShowNoInternet() throws Exception {
        Intent next = nextStarted(Robolectric.buildActivity(SplashScreen.class).setup().get());
        // The network is removed only after the splash has finished, so only the home screen finds
        // it missing.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Idle so both fragments have tried to load and shown their toasts.
        shadowOf(Looper.getMainLooper()).idle();
        // One toast for each home list, recent and category, so exactly two.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
        assertEquals(0, AppHost.rowCount(AppHost.listOf(AppHost.findFragment(main, RecentFragment.class))));
        assertEquals(0, AppHost.rowCount(AppHost.listOf(AppHost.findFragment(main, CategoryFragment.class))));
    }

    @Test
    public void tappingCategoryOpensItsStationsTitledWithIt() throws Exception {
        MainActivity main = startApp();
        RecyclerView categories = waitRows(this, AppHost.listOf(AppHost.findFragment(main, CategoryFragment.class)), 3);
        // Category row 1 is Music, and its name becomes the next screen's action bar title.
        row(categories, 1).findViewById(R.id.relativeLayout).performClick();
        ActivityRadioByCategory byCategory = Robolectric.buildActivity(ActivityRadioByCategory.class, nextStarted(main)).setup().get();
        RecyclerView list = waitRows(this, (RecyclerView) byCategory.findViewById(R.id.recycler_view), 2);
        assertEquals("Music", byCategory.getSupportActionBar().getTitle());
        assertEquals(Arrays.asList("Evergreen Melodies | Music", "Film Hits Radio | Music"), AppHost.rowTexts(list));
    }

    @Test
    public void stationTapPlaysWithBarAndBarPauseStops() throws Exception {
        MainActivity main = startApp();
        RecyclerView recent = waitRows(this, recentList(main), 6);
        // Recent row 2 is Film Hits Radio.
        row(recent, 2).performClick();
        waitPlaying(this, main, "Film Hits Radio");
        // The bar's pause button stops playback: assertStopped needs the bar gone and the service
        // idle.
        main.findViewById(R.id.main_pause).performClick();
        assertStopped(main);
    }

    @Test
    public void categoryScreenPlaysThroughItsOwnBar() throws Exception {
        MainActivity main = startApp();
        row(waitRows(this, AppHost.listOf(AppHost.findFragment(main, CategoryFragment.class)), 3), 0)
                .findViewById(R.id.relativeLayout).performClick();
        ActivityRadioByCategory byCategory = Robolectric.buildActivity(ActivityRadioByCategory.class, nextStarted(main)).setup().get();
        RecyclerView list = waitRows(this, (RecyclerView) byCategory.findViewById(R.id.recycler_view), 2);
        row(list, 1).performClick();
        waitPlaying(this, byCategory, "Metro Talk FM");
        byCategory.findViewById(R.id.main_pause).performClick();
        assertStopped(byCategory);
    }

    @Test
    public void ringingCallStopsPlayback() throws Exception {
        MainActivity main = startApp();
        row(waitRows(this, recentList(main), 6), 0).performClick();
        waitPlaying(this, main, "Temple Bells FM");
        // A ringing call, from any number, must stop the stream and hide the bar.
        shadowOf((TelephonyManager) main.getSystemService(Context.TELEPHONY_SERVICE))
                .setCallState(TelephonyManager.CALL_STATE_RINGING, "5550100");
        assertStopped(main);
    }

    @Test
    public void heartAndPopupAddAndRemoveTheRowsStation() throws Exception {
        MainActivity main = startApp();
        RecyclerView recent = waitRows(this, recentList(main), 6);
        FavoriteStore store = new FavoriteStore(main);
        // The heart on row 0 (id 6) and then the popup on row 1 (id 5) add two records, kept in
        // the order they were added.
        row(recent, 0).findViewById(R.id.img_favorite).performClick();
        row(recent, 1).findViewById(R.id.overflow).performClick();
        assertEquals("Add to Favorite", clickPopupItem(main, R.id.menu_context_favorite));
        assertEquals(Arrays.asList("6", "5"), ids(store.getAllFavorites()));

        // The popup title follows the stored state, so the same item now reads Remove.
        row(recent, 1).findViewById(R.id.overflow).performClick();
        assertEquals("Remove from Favorite", clickPopupItem(main, R.id.menu_context_favorite));
        assertEquals(Arrays.asList("6"), ids(store.getAllFavorites()));
        row(recent, 0).findViewById(R.id.img_favorite).performClick();
        assertTrue(store.getAllFavorites().isEmpty());

        row(waitRows(this, AppHost.listOf(AppHost.findFragment(main, CategoryFragment.class)), 3), 0)
                .findViewById(R.id.relativeLayout).performClick();
        ActivityRadioByCategory byCategory = Robolectric.buildActivity(ActivityRadioByCategory.class, nextStarted(main)).setup().get();
        RecyclerView list = waitRows(this, (RecyclerView) byCategory.findViewById(R.id.recycler_view), 2);
        // The heart and then the popup on one row must leave the store empty, so both paths act on
        // the same record.
        row(list, 0).findViewById(R.id.img_favorite).performClick();
        row(list, 0).findViewById(R.id.overflow).performClick();
        assertEquals("Remove from Favorite", clickPopupItem(byCategory, R.id.menu_context_favorite));
        assertTrue(store.getAllFavorites().isEmpty());
        // A single heart tap adds the row and a second tap removes it.
        row(list, 1).findViewById(R.id.img_favorite).performClick();
        assertEquals(Arrays.asList("2"), ids(store.getAllFavorites()));
        row(list, 1).findViewById(R.id.img_favorite).performClick();
        assertTrue(store.getAllFavorites().isEmpty());
    }

    @Test
    public void drawerFavoriteShowsStoredStationsAndRecentGoesHome() throws Exception {
        final MainActivity main = startApp();
        // Recent row 3 is Evergreen Melodies, the only station the drawer's favourite list should
        // then show.
        row(waitRows(this, recentList(main), 6), 3).findViewById(R.id.img_favorite).performClick();
        drawerTap(main, R.id.drawer_favorite);
        FavoriteFragment favorites = AppHost.findFragment(main, FavoriteFragment.class);
        RecyclerView list = (RecyclerView) favorites.getView().findViewById(R.id.recyclerView);
        assertEquals(Arrays.asList("Evergreen Melodies | Music"), AppHost.rowTexts(list));
        // With rows present the empty view is INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, favorites.getView().findViewById(R.id.lyt_no_favorite).getVisibility());
        drawerTap(main, R.id.drawer_recent);
        // Choosing Recent replaces the favourite fragment rather than stacking on it.
        assertNull(AppHost.findFragment(main, FavoriteFragment.class));
        waitFor("the recent stations", new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return AppHost.rowCount(recentList(main)) == 6;
            }
        });
    }

    @Test
    public void activityFavoriteListsPlaysAndRemovesTheRowsStation() throws Exception {
        MainActivity main = startApp();
        RecyclerView recent = waitRows(this, recentList(main), 6);
        // Row 4 (Metro Talk FM) first, then row 1; ActivityFavorite lists them in that order.
        row(recent, 4).findViewById(R.id.img_favorite).performClick();
        row(recent, 1).findViewById(R.id.img_favorite).performClick();
        ActivityFavorite favorites = Robolectric.buildActivity(ActivityFavorite.class).setup().get();
        RecyclerView list = (RecyclerView) favorites.findViewById(R.id.recycler_view);
        assertEquals(Arrays.asList("Metro Talk FM | News", "Morning Bhajans | Devotional"), AppHost.rowTexts(list));
        row(list, 1).performClick();
        waitPlaying(this, favorites, "Morning Bhajans");
        // Removing row 1 leaves only id 2, and the screen restarts itself to redraw the list.
        row(list, 1).findViewById(R.id.img_favorite).performClick();
        assertEquals(Arrays.asList("2"), ids(new FavoriteStore(main).getAllFavorites()));
        assertEquals(ActivityFavorite.class.getName(), nextStarted(favorites).getComponent().getClassName());
    }

    @Test
    public void popupShareSendsTheStationName() throws Exception {
        MainActivity main = startApp();
        // Recent row 5 is Capital News 24. The share text starts with its name and a newline.
        row(waitRows(this, recentList(main), 6), 5).findViewById(R.id.overflow).performClick();
        clickPopupItem(main, R.id.menu_context_share);
        Intent share = nextStarted(main);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("I'm Listening Capital News 24\n"));
    }

    @Test
    public void drawerShareRatePolicyAboutAndMoreApps() throws Exception {
        AppPreferences prefs = new AppPreferences(RuntimeEnvironment.getApplication());
        // A logged-in user with a referral code gets that code in the app's share text.
        prefs.setLoggedIn(true);
        prefs.setReferralCode("REF42");
        MainActivity main = startApp();
        drawerTap(main, R.id.drawer_share);
        // The share goes through a chooser, so the send intent sits inside EXTRA_INTENT.
        Intent share = nextStarted(main).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("refer code REF42\n"));

        drawerTap(main, R.id.drawer_rate);
        assertEquals("market://details?id=all.india.radio.station", nextStarted(main).getDataString());
        drawerTap(main, R.id.drawer_policy);
        // The policy page is under the base URL the splash read from the config.
        assertEquals(server.baseUrl() + "privacy_policy.php", nextStarted(main).getDataString());

        drawerTap(main, R.id.drawer_about);
        Aboutus about = Robolectric.buildActivity(Aboutus.class, nextStarted(main)).setup().get();
        assertEquals(main.getString(R.string.about_text), ((TextView) about.findViewById(R.id.about_text)).getText().toString());
        drawerTap(main, R.id.drawer_more);
        MoreAppActivity more = Robolectric.buildActivity(MoreAppActivity.class, nextStarted(main)).setup().get();
        waitRows(this, (RecyclerView) more.findViewById(R.id.moreapprec), 3);
    }

    @Test
    public void backClosesDrawerThenDialogCancelsMinimizesAndQuits() throws Exception {
        final MainActivity main = startApp();
        // Playback is started first so that the minimize choice can be checked to leave it
        // running.
        row(waitRows(this, recentList(main), 6), 0).performClick();
        waitPlaying(this, main, "Temple Bells FM");
        final DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        // Opened without animation so that it is open at once.
        drawer.openDrawer(GravityCompat.START, false);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        main.onBackPressed();
        waitFor("the drawer to close", new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                drawer.computeScroll(); // what each drawn frame does
                return !drawer.isDrawerOpen(GravityCompat.START);
            }
        });
        // Back with the drawer open only closes the drawer; no exit dialog is shown yet.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        AlertDialog dialog = backDialog(main);
        // Neutral cancels: the dialog closes and nothing is started.
        press(dialog, DialogInterface.BUTTON_NEUTRAL);
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(main).getNextStartedActivity());

        // Negative goes to the home screen and keeps playback going.
        press(backDialog(main), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(nextStarted(main).hasCategory(Intent.CATEGORY_HOME));
        assertTrue(RadioPlayerService.getInstance().isPlaying());

        // Positive finishes the activity. The stop only reaches the service once services are run.
        press(backDialog(main), DialogInterface.BUTTON_POSITIVE);
        assertTrue(main.isFinishing());
        AppHost.runServices();
        assertFalse(RadioPlayerService.getInstance().isPlaying());
    }

    // ---- the user's steps ----

    private static AlertDialog backDialog(MainActivity main) {
        // With the drawer closed, each back press shows a new dialog.
        main.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idle so the click handler, and anything it posts, has run before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static RecyclerView recentList(MainActivity main) {
        return AppHost.listOf(AppHost.findFragment(main, RecentFragment.class));
    }

    /** Waits until the list (as it is then) holds the given number of rows, and answers it. */
    static RecyclerView waitRows(AppTestBase test, final RecyclerView list, final int rows) throws Exception {
        test.waitFor(rows + " rows", new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return AppHost.rowCount(list) == rows;
            }
        });
        return list;
    }

    /** The row at the position, with every row laid out and bound. */
    static View row(RecyclerView list, int position) {
        // Called for its side effect of laying out and binding rows; the texts are dropped.
        AppHost.rowTexts(list);
        return list.getChildAt(position);
    }

    static void drawerTap(MainActivity main, int id) {
        NavigationView navigation = (NavigationView) main.findViewById(R.id.navigation_view);
        // Runs the item's action as a tap would, without opening the drawer.
        navigation.getMenu().performIdentifierAction(id, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the item of the popup menu on screen as a finger does; answers the item's title. */
    static String clickPopupItem(Activity activity, int itemId) {
        // Idle first so the popup shown by the overflow click is attached as a window.
        shadowOf(Looper.getMainLooper()).idle();
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE))).getViews();
        // Searched from the newest window back, so the popup on top is found before older windows.
        for (int w = windows.size() - 1; w >= 0; w--) {
            ListView items = findList(windows.get(w));
            for (int i = 0; items != null && i < items.getCount(); i++) {
                MenuItem item = (MenuItem) items.getItemAtPosition(i);
                if (item.getItemId() == itemId) {
                    String title = item.getTitle().toString();
                    // Passes no row view; both position and id are i.
                    items.performItemClick(null, i, i);
                    return title;
                }
            }
        }
        // Also reached when a popup is shown but does not hold the item.
        throw new AssertionError("no popup menu on screen");
    }

    /**
     * Depth-first search that returns the first ListView found, or null.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The system starts the service; playback begins once the stream is prepared. */
    static void waitPlaying(AppTestBase test, final Activity screen, final String name) throws Exception {
        // Run before waiting so the start command reaches the service.
        AppHost.runServices();
        test.waitFor(name + " playing with its bar", new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // All three must hold at once: playing, bar visible, and the bar naming this
                // station.
                return RadioPlayerService.getInstance().isPlaying()
                        && screen.findViewById(R.id.main_bar).getVisibility() == View.VISIBLE
                        && name.equals(((TextView) screen.findViewById(R.id.main_bar_station)).getText().toString());
            }
        });
    }

    static void assertStopped(Activity screen) throws Exception {
        // The bar hides at once, but the service only stops after its queued commands run, hence
        // this order.
        assertEquals(View.GONE, screen.findViewById(R.id.main_bar).getVisibility());
        AppHost.runServices();
        assertFalse(RadioPlayerService.getInstance().isPlaying());
    }

    static List<String> ids(List<ItemRadio> radios) {
        List<String> ids = new ArrayList<>();
        for (ItemRadio radio : radios) {
            // Ids in the store's order, so callers compare them in the order stations were added.
            ids.add(radio.getRadioId());
        }
        return ids;
    }
}
