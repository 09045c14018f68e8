package all.india.radio.station;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import all.india.radio.station.Activity.MainActivity;
import all.india.radio.station.Activity.SplashScreen;
import all.india.radio.station.fragment.CategoryFragment;
import all.india.radio.station.fragment.RecentFragment;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.design.widget.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

import standin.AppHost;

public class StartTest extends AppTestBase {

    @Test
    public void splashReadsConfigAndHomeTabsListStationsAndCategories() throws Exception {
        final MainActivity main = startApp();
        waitFor("both lists", new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // Both lists must load: 6 recent stations and 3 categories.
                return AppHost.rowCount(AppHost.listOf(AppHost.findFragment(main, RecentFragment.class))) == 6
                        && AppHost.rowCount(AppHost.listOf(AppHost.findFragment(main, CategoryFragment.class))) == 3;
            }
        });
        TabLayout tabs = (TabLayout) main.findViewById(R.id.tabs);
        assertEquals("Recent", tabs.getTabAt(0).getText().toString());
        assertEquals("Category", tabs.getTabAt(1).getText().toString());
        // Temple Bells FM comes first in the recent feed.
        assertEquals("Temple Bells FM | Devotional",
                AppHost.rowTexts(AppHost.listOf(AppHost.findFragment(main, RecentFragment.class))).get(0));
    }

    @Test
    public void splashAsksAgainForADeniedPermissionButGoesOnOnceItIsDeniedForGood() throws Exception {
        // Denied so that the splash asks for it at start.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        ShadowActivity.PermissionsRequest first = shadowOf(splash).getLastRequestedPermission();
        // One result for each requested permission; the second is denied.
        int[] answer = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED};
        // While a rationale is still to be shown the splash asks again. Once it is not, the denial
        // counts as final and the app goes on.
        shadowOf(splash.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        answer(splash, first.requestedPermissions, answer);
        assertNotSame(first, shadowOf(splash).getLastRequestedPermission());

        shadowOf(splash.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, false);
        answer(splash, first.requestedPermissions, answer);
        assertEquals(MainActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
    }

    /** Hands the user's answer to the activity as the system does, which ends the request and its screen first. */
    private static void answer(SplashScreen splash, String[] permissions, int[] results) {
        // While this flag stays true, Activity turns away a new permission request, so it is reset
        // as the system would.
        ReflectionHelpers.setField(splash, "mHasCurrentPermissionsRequest", false);
        // Cleared so that nextStarted later sees only what this answer starts.
        shadowOf(splash).clearNextStartedActivities();
        splash.onRequestPermissionsResult(1001, permissions, results);
    }
}
