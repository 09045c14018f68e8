/*
 * Shows recently added radios in a vertical list, loaded as JSON from a URL in preferences.
 * onCreate builds an intent for RadioPlayerService, and onCreateView wires the views and starts a
 * RecentLoadTask only when the network check passes. The task shows the progress bar, fetches off
 * the main thread, parses the "Json" array into radios, copies it into allRadios and builds a new
 * adapter over radios. A swipe refresh empties both lists, waits 1.5 seconds, stops the spinner
 * and starts another load.
 */
package all.india.radio.station.fragment;

import all.india.radio.station.Model.ItemRadio;
import all.india.radio.station.R;
import all.india.radio.station.Utils.RadioPlayerService;
import all.india.radio.station.adapter.RadioAdapter;
import all.india.radio.station.common.NetworkUtils;
import all.india.radio.station.util.AppPreferences;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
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

public class RecentFragment
        extends Fragment {

    /**
     * Replaced on each finished load; clearRadios uses it only when radios is non-empty, which
     * happens only after setAdapter has run.
     */
    RadioAdapter adapter;
    List<ItemRadio> radios;
    /**
     * Built in onCreate with the fragment's activity as context, which is set because onAttach
     * runs first.
     */
    Intent serviceIntent;
    ProgressBar progressBar;
    /**
     * Receives a copy of radios after each parse and is cleared on each refresh.
     */
    private ArrayList<ItemRadio> allRadios;
    private String primaryUrl;
    private String secondaryUrl;
    private RecyclerView recyclerView;
    private AppPreferences prefs;
    SwipeRefreshLayout refreshLayout = null;

    // Method to clear recycler view
    public void clearRadios() {
        // The size is taken first because removals shift the list; e.g. 4 items means four
        // remove(0) calls, then one notification for positions 0 to 3.
        int size = this.radios.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                this.radios.remove(0);
            }

            this.adapter.notifyItemRangeRemoved(0, size);
        }
    }

    // Method for setting recycler view
    public void setAdapter() {
        // The adapter shares the radios list, so clearRadios' in-place removals match what it
        // shows.
        this.adapter = new RadioAdapter(getActivity(), this.radios);
        recyclerView.setAdapter(this.adapter);
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
    }

    // Prepares the intent for the player service
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.serviceIntent = new Intent(getActivity(), RadioPlayerService.class);
    }

    // Inflates the layout, sets up the list
    // and starts the first load
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.fragment_recent, viewGroup, false);
        setHasOptionsMenu(true);

        prefs = new AppPreferences(getActivity());

        // primaryUrl (link 5) is used for the first load and for every swipe refresh.
        this.secondaryUrl = prefs.getLink4();
        this.primaryUrl = prefs.getLink5();

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        this.progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        this.refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);

        this.refreshLayout.setColorSchemeResources(R.color.orange, R.color.green, R.color.blue);

        this.radios = new ArrayList<>();

        this.allRadios = new ArrayList<>();

        this.refreshLayout.setOnRefreshListener(new RecentRefreshListener());

        // When offline, nothing is loaded. A swipe refresh later reloads, from primaryUrl,
        // without checking the network.
        if (NetworkUtils.isNetworkConnected(getActivity())) {
            // The String[] arrives in doInBackground as Object[], which is why the cast back to
            // String[] there succeeds.
            new RecentLoadTask().execute(new String[]{primaryUrl});
        } else {
            // Shown with LENGTH_LONG, while a failed fetch inside the task uses LENGTH_SHORT.
            Toast.makeText(getActivity(), getString(R.string.no_internet_connection), Toast.LENGTH_LONG).show();
        }

        // The task's result is posted to the main thread and cannot run before this method
        // returns, so the layout manager is set before the adapter.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        return view;
    }

    // Method to load recent radios
    // by implementing AsyncTask
    private class RecentLoadTask extends AsyncTask {
        // Fetches the response for the given url
        protected String fetchInBackground(String... url) {
            return NetworkUtils.fetchUrl(url[0]);
        }

        // Method to parse the response
        protected void parseResult(String s) {
            super.onPostExecute(s);
            // The bar is hidden before the empty check so it also goes away on a failed fetch.
            RecentFragment.this.progressBar.setVisibility(View.INVISIBLE);
            // A null or empty response leaves the list and current adapter as they are.
            if (s == null || s.length() == 0) {
                Toast.makeText(RecentFragment.this.getActivity(), RecentFragment.this.getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
                return;
            }
            try {
                // Each entry must have radio_name, category_name, id, radio_image and radio_url as
                // strings; a JSONException ends the loop and keeps entries already added, which
                // are still copied and shown below.
                JSONArray jsonArray = new JSONObject(s).getJSONArray("Json");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    ItemRadio radio = new ItemRadio();
                    radio.setRadioName(jsonObject.getString("radio_name"));
                    radio.setCategoryName(jsonObject.getString("category_name"));
                    radio.setRadioId(jsonObject.getString("id"));
                    radio.setImageUrl(jsonObject.getString("radio_image"));
                    radio.setStreamUrl(jsonObject.getString("radio_url"));
                    RecentFragment.this.radios.add(radio);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            RecentFragment.this.allRadios.addAll(RecentFragment.this.radios);
            RecentFragment.this.setAdapter();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // Works because execute was always given a String[].
            return fetchInBackground((String[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            parseResult((String) o);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(ProgressBar.VISIBLE);
        }
    }

    // Method to refresh recycler view
    class RecentRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
        @Override
        public void onRefresh() {
            // Both lists are emptied before the delay so the list clears at once.
            RecentFragment.this.allRadios.clear();
            RecentFragment.this.clearRadios();

            // The Handler is made on the main thread, so the runnable runs there after 1500 ms,
            // where AsyncTask must be started.
            new Handler().postDelayed(new RecentRefreshRunnable(), 1500);
        }

        // Method to refresh recycler view
        // by implementing Runnable
        class RecentRefreshRunnable implements Runnable {
            @Override
            public void run() {
                // The swipe spinner is stopped here; the progress bar takes over while the fetch
                // runs.
                RecentFragment.this.refreshLayout.setRefreshing(false);
                new RecentLoadTask().execute(new String[]{RecentFragment.this.primaryUrl});
            }
        }
    }
}
