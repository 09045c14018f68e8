/*
 * Lists the favorite radios kept in FavoriteStore and shows a placeholder layout when there are
 * none. onAttach keeps the host as MainActivity, onCreateView sets the toolbar title and subtitle,
 * makes it the action bar and fills the list, and onActivityCreated passes the toolbar to the
 * drawer toggle. onResume reads the store again and rebuilds the adapter, so changes made
 * elsewhere show when the screen returns.
 */
package all.india.radio.station.fragment;

import all.india.radio.station.Activity.MainActivity;
import all.india.radio.station.Model.ItemRadio;
import all.india.radio.station.R;
import all.india.radio.station.Utils.FavoriteStore;
import all.india.radio.station.adapter.RadioAdapter;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class FavoriteFragment
        extends Fragment {
    RadioAdapter adapter;
    RecyclerView recyclerView;
    List<ItemRadio> favorites;
    /**
     * Filled once in onCreateView and not updated in onResume.
     */
    ArrayList<ItemRadio> favoritesCopy;
    FavoriteStore store;
    LinearLayout emptyView;
    /**
     * Set in onAttach, which runs before onCreateView and onActivityCreated, both of which use it.
     */
    private MainActivity mainActivity;
    private Toolbar toolbar;

    // Method to setting toolbar
    private void setupToolbar() {
        toolbar.setTitle(getString(R.string.app_name));
        toolbar.setSubtitle(getString(R.string.drawer_favorite));
        mainActivity.setSupportActionBar(toolbar);
    }

    // Method to refresh recycler view
    public void refreshList() {
        adapter = new RadioAdapter(getActivity(), favorites);
        recyclerView.setAdapter(adapter);

        // INVISIBLE hides the placeholder but keeps its space in the layout.
        if (favorites.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.INVISIBLE);
        }
    }

    // Hands the toolbar to the hosting activity
    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // Runs after onCreateView, so the toolbar has been found by then.
        mainActivity.setupDrawerToggle(toolbar);
    }

    // Keeps a reference to the hosting activity
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host is any other activity.
        mainActivity = (MainActivity) activity;
    }

    // Inflates the layout, sets up the toolbar
    // and shows the stored favorites
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.fragment_favorite, viewGroup, false);
        setHasOptionsMenu(true);

        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        setupToolbar();

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        emptyView = (LinearLayout) view.findViewById(R.id.lyt_no_favorite);

        store = new FavoriteStore(getActivity());
        favoritesCopy = new ArrayList<>();
        favorites = store.getAllFavorites();

        favoritesCopy.addAll(favorites);

        refreshList();

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        return view;
    }

    // Method to set refresh recycler view
    @Override
    public void onResume() {
        super.onResume();
        // On first display this follows onCreateView, so the store is read twice; the list
        // contents come from this later read.
        favorites = store.getAllFavorites();

        adapter = new RadioAdapter(getActivity(), favorites);
        recyclerView.setAdapter(adapter);

        if (favorites.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.INVISIBLE);
        }
    }

}
