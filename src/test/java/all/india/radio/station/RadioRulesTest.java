package all.india.radio.station;

import static all.india.radio.station.RadioJobsTest.drawerTap;
import static all.india.radio.station.RadioJobsTest.ids;
import static all.india.radio.station.RadioJobsTest.recentList;
import static all.india.radio.station.RadioJobsTest.row;
import static all.india.radio.station.RadioJobsTest.waitPlaying;
import static all.india.radio.station.RadioJobsTest.waitRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import all.india.radio.station.Activity.ActivityFavorite;
import all.india.radio.station.Activity.MainActivity;
import all.india.radio.station.Activity.SplashScreen;
import all.india.radio.station.Model.ItemRadio;
import all.india.radio.station.Utils.FavoriteStore;
import all.india.radio.station.Utils.RadioPlayerService;
import all.india.radio.station.fragment.FavoriteFragment;
import all.india.radio.station.util.AppPreferences;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import standin.AppHost;

/**
 * The rules the radio jobs rest on.
 */
public class RadioRulesTest extends AppTestBase {

    @Test
    public void favoriteStoreRemovesByIdOnly() {
        FavoriteStore store = new FavoriteStore(RuntimeEnvironment.getApplication());
        store.addFavorite(new ItemRadio("1", "Capital News 24", "News", "s1", "i1"));
        store.addFavorite(new ItemRadio("2", "Metro Talk FM", "News", "s2", "i2"));
        // The record shares only id 1 with the stored one; its name is the other station's and its
        // other fields are null.
        store.removeFavorite(new ItemRadio("1", "Metro Talk FM", null, null, null));
        assertEquals(Arrays.asList("2"), ids(store.getAllFavorites()));
        assertTrue(store.getFavoritesById("1").isEmpty());
        // Record 2 keeps its name, so the name passed to remove did not select it.
        assertEquals("Metro Talk FM", store.getFavoritesById("2").get(0).getRadioName());
    }

    @Test
    public void anotherStationSwitchesAndTheSameStationStops() throws Exception {
        MainActivity main = startApp();
        RecyclerView recent = waitRows(this, recentList(main), 6);
        row(recent, 0).performClick();
        waitPlaying(this, main, "Temple Bells FM");
        // Tapping another row switches to that station.
        row(recent, 1).performClick();
        waitPlaying(this, main, "Morning Bhajans");
        // Tapping the playing row again stops it rather than restarting it.
        row(recent, 1).performClick();
        assertEquals(View.GONE, main.findViewById(R.id.main_bar).getVisibility());
        AppHost.runServices();
        assertFalse(RadioPlayerService.getInstance().isPlaying());
    }

    @Test
    public void drawerShowsAccountItemsOnlyWhenLoggedInAndLoginOnlyWhileChangeTypeIsZero() throws Exception {
        // One splash run gives the intent, and each drawerItems call builds a new MainActivity, so
        // changed preferences are read again.
        Intent next = nextStarted(Robolectric.buildActivity(SplashScreen.class).setup().get());
        AppPreferences prefs = new AppPreferences(RuntimeEnvironment.getApplication());
        String common = "Share|Rate App|Privacy Policy|About Us|More Apps";
        prefs.setLoggedIn(true);
        assertEquals("Recent|Favorite|Task|Wallet|Payment|History|Notification|Telegram|" + common, drawerItems(next));
        prefs.setLoggedIn(false);
        assertEquals("Recent|Favorite|Login|" + common, drawerItems(next));
        // With changeType "1", Login is hidden even while logged out.
        prefs.setChangeType("1");
        assertEquals("Recent|Favorite|" + common, drawerItems(next));
    }

    @Test
    public void sharingTheAppLoggedOutSendsTheLinkAlone() throws Exception {
        MainActivity main = startApp();
        drawerTap(main, R.id.drawer_share);
        Intent share = nextStarted(main).getParcelableExtra(Intent.EXTRA_INTENT);
        // Logged out, the text is the fixed message and the store link, with no referral part.
        assertEquals("You have listen amzing FM Radio using this app download link \n"
                + "http://play.google.com/store/apps/details?id=all.india.radio.station", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void withoutFavoritesBothScreensShowTheEmptyView() throws Exception {
        MainActivity main = startApp();
        drawerTap(main, R.id.drawer_favorite);
        View fragment = AppHost.findFragment(main, FavoriteFragment.class).getView();
        assertEquals(0, AppHost.rowCount((RecyclerView) fragment.findViewById(R.id.recyclerView)));
        assertEquals(View.VISIBLE, fragment.findViewById(R.id.lyt_no_favorite).getVisibility());
        // ActivityFavorite has its own list and empty view, so it is checked too.
        ActivityFavorite favorites = Robolectric.buildActivity(ActivityFavorite.class).setup().get();
        assertEquals(0, AppHost.rowCount((RecyclerView) favorites.findViewById(R.id.recycler_view)));
        assertEquals(View.VISIBLE, favorites.findViewById(R.id.lyt_no_favorite).getVisibility());
    }

    /**
     * Joins the titles of the visible items with "|", in menu order.
     */
    private static String drawerItems(Intent start) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, start).setup().get();
        Menu menu = ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu();
        StringBuilder items = new StringBuilder();
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).isVisible()) {
                items.append(items.length() == 0 ? "" : "|").append(menu.getItem(i).getTitle());
            }
        }
        return items.toString();
    }
}
