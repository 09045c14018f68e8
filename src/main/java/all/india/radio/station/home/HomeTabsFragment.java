package all.india.radio.station.home;

import all.india.radio.station.Activity.MainActivity;
import all.india.radio.station.R;
import all.india.radio.station.fragment.CategoryFragment;
import all.india.radio.station.fragment.RecentFragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Home content: the toolbar and two tabs, the recent stations and the categories.
 */
public class HomeTabsFragment extends Fragment {
    private MainActivity mainActivity;
    private Toolbar toolbar;

    // Method to setting toolbar
    private void setupToolbar() {
        toolbar.setTitle(getString(R.string.app_name));
        mainActivity.setSupportActionBar(toolbar);
    }

    // Hands the toolbar to the hosting activity
    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // This runs after onCreateView, so the toolbar passed here is the one inflated and set as
        // the action bar there.
        mainActivity.setupDrawerToggle(toolbar);
    }

    // Keeps a reference to the hosting activity
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if any activity other than MainActivity hosts this
        // fragment.
        mainActivity = (MainActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.fragment_home_tabs, viewGroup, false);

        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        // onAttach runs before onCreateView, so mainActivity is already set when the toolbar is
        // handed over here.
        setupToolbar();

        ViewPager viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        // The child manager is used because the tab fragments live inside this fragment, not
        // directly in the activity.
        viewPager.setAdapter(new TabsAdapter(getChildFragmentManager()));
        TabLayout tabLayout = (TabLayout) view.findViewById(R.id.tabs);
        // The tab titles come from getPageTitle, one tab per page of the adapter.
        tabLayout.setupWithViewPager(viewPager);

        return view;
    }

    class TabsAdapter extends FragmentPagerAdapter {
        TabsAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 is Recent, and any other position is Categories; getCount keeps positions
            // at 0 and 1.
            if (position == 0) {
                return new RecentFragment();
            }
            return new CategoryFragment();
        }

        @Override
        public int getCount() {
            // This count must match the two positions that getItem and getPageTitle tell apart.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(position == 0 ? R.string.tab_recent : R.string.tab_category);
        }
    }
}
