package all.india.radio.station;

import static org.junit.Assert.assertEquals;

import all.india.radio.station.Activity.MainActivity;
import all.india.radio.station.fragment.CategoryFragment;
import all.india.radio.station.fragment.RecentFragment;

import android.support.design.widget.TabLayout;

import org.junit.Test;

import java.util.function.BooleanSupplier;

import standin.AppHost;

public class StartTest extends AppTestBase {

    @Test
    public void splashReadsConfigAndHomeTabsListStationsAndCategories() throws Exception {
        final MainActivity main = startApp();
        waitFor("both lists", new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return AppHost.rowCount(AppHost.listOf(AppHost.findFragment(main, RecentFragment.class))) == 6
                        && AppHost.rowCount(AppHost.listOf(AppHost.findFragment(main, CategoryFragment.class))) == 3;
            }
        });
        TabLayout tabs = (TabLayout) main.findViewById(R.id.tabs);
        assertEquals("Recent", tabs.getTabAt(0).getText().toString());
        assertEquals("Category", tabs.getTabAt(1).getText().toString());
        assertEquals("Temple Bells FM | Devotional",
                AppHost.rowTexts(AppHost.listOf(AppHost.findFragment(main, RecentFragment.class))).get(0));
    }
}
