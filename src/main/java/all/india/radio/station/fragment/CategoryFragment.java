/*
 * Shows radio categories in a two-column grid, loaded as JSON from a URL read once from
 * preferences. onCreateView wires the views and starts a CategoryLoadTask only if the network
 * check passes. The task shows the progress bar, fetches off the main thread, then parses the
 * response into categories, copies them into allCategories and builds a new adapter over
 * categories. A swipe refresh empties both lists, waits 1.5 seconds, stops the spinner and loads
 * the same URL again without a network check.
 */
package all.india.radio.station.fragment;

import all.india.radio.station.Model.ItemCategory;
import all.india.radio.station.R;
import all.india.radio.station.adapter.CategoryAdapter;
import all.india.radio.station.common.NetworkUtils;
import all.india.radio.station.util.AppPreferences;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryFragment
        extends Fragment {
    /**
     * Replaced on every finished load; clearCategories calls it only when categories is non-empty,
     * which happens only after a load has already set it.
     */
    CategoryAdapter adapter;
    List<ItemCategory> categories;
    ProgressBar progressBar;
    /**
     * Receives a copy of categories after each parse and is cleared on each refresh.
     */
    private ArrayList<ItemCategory> allCategories;
    private RecyclerView recyclerView;
    private AppPreferences prefs;
    private String categoriesUrl;
    SwipeRefreshLayout refreshLayout = null;

    // Method to set the adapter
    public void setAdapter() {
        // The adapter wraps the same list object, so later in-place removals in clearCategories
        // are what it sees.
        this.adapter = new CategoryAdapter(getActivity(), this.categories);
        recyclerView.setAdapter(this.adapter);
    }

    // Method to clear all elements of recycler view
    public void clearCategories() {
        // The size is read once because each removal shifts the list; removing index 0 that many
        // times empties it, e.g. 3 items gives three remove(0) calls, then one notification for
        // positions 0 to 2.
        int size = this.categories.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                this.categories.remove(0);
            }

            this.adapter.notifyItemRangeRemoved(0, size);
        }
    }

    // Inflates the layout, sets up the list
    // and starts the first load
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.fragment_category, viewGroup, false);
        setHasOptionsMenu(true);

        prefs = new AppPreferences(getActivity());

        // Read once here; every refresh reuses this value.
        this.categoriesUrl = prefs.getLink3();

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);

        this.refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);

        this.refreshLayout.setColorSchemeResources(R.color.orange, R.color.green, R.color.blue);

        this.progressBar = (ProgressBar) view.findViewById(R.id.progressBar);

        this.categories = new ArrayList<>();
        this.allCategories = new ArrayList<>();

        this.refreshLayout.setOnRefreshListener(new CategoryRefreshListener());

        if (NetworkUtils.isNetworkConnected(getActivity())) {
            // The String[] reaches doInBackground as its Object[] parameter, which is why the cast
            // back to String[] there succeeds.
            new CategoryLoadTask().execute(new String[]{this.categoriesUrl});
        } else {
            Toast.makeText(getActivity(), getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
        }

        // The task's result is posted to the main thread, which cannot run it until this method
        // returns, so the layout manager is in place before setAdapter runs.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        return view;
    }

    // Method to load category
    // by implementing AsyncTask
    private class CategoryLoadTask extends AsyncTask {
        // Fetches the response for the given url
        protected String fetchInBackground(String... url) {
            return NetworkUtils.fetchUrl(url[0]);
        }

        // Method to parse the response
        protected void parseResult(String s) {
            super.onPostExecute(s);
            // The bar is hidden before the empty check so it also goes away when the fetch
            // returned nothing.
            CategoryFragment.this.progressBar.setVisibility(View.INVISIBLE);
            // A null or empty response leaves the list and the current adapter untouched.
            if ((s == null || s.length() == 0)) {
                Toast.makeText(CategoryFragment.this.getActivity(), CategoryFragment.this.getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
                return;
            }
            try {
                // Expects an object whose "Json" array holds objects with category_name, an
                // integer cid and category_image; a JSONException ends the loop but keeps entries
                // already added, e.g. a bad third entry keeps the first two.
                JSONArray jsonArray = new JSONObject(s).getJSONArray("Json");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    ItemCategory itemCategory = new ItemCategory();
                    itemCategory.setCategoryName(jsonObject.getString("category_name"));
                    itemCategory.setCategoryId(jsonObject.getInt("cid"));
                    itemCategory.setCategoryImage(jsonObject.getString("category_image"));
                    CategoryFragment.this.categories.add(itemCategory);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Added after the catch, so partial results from a failed parse are copied and shown
            // too.
            CategoryFragment.this.allCategories.addAll(CategoryFragment.this.categories);

            CategoryFragment.this.setAdapter();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return fetchInBackground((String[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            parseResult((String) o);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            CategoryFragment.this.progressBar.setVisibility(View.VISIBLE);
        }
    }

    // Method to refresh category
    // by swiping down
    class CategoryRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
        @Override
        public void onRefresh() {
            // Both lists are emptied at once so the grid clears while the delay runs.
            CategoryFragment.this.allCategories.clear();
            CategoryFragment.this.clearCategories();

            // The Handler is created on the main thread, so the delayed runnable also runs there,
            // where AsyncTask must be started.
            new Handler().postDelayed(new CategoryRefreshRunnable(), 1500);
        }

        // Method to refresh recycler view
        // by implementing Runnable
        class CategoryRefreshRunnable implements Runnable {
            @Override
            public void run() {
                // The swipe spinner stops before the load; the progress bar then shows during the
                // fetch.
                CategoryFragment.this.refreshLayout.setRefreshing(false);
                new CategoryLoadTask().execute(new String[]{CategoryFragment.this.categoriesUrl});
            }
        }
    }

}
