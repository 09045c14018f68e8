/*
 * Shows a grid of other apps loaded from the server, with banner ads above and below it. onCreate
 * shows a spinner and starts MoreAppsLoadTask. The task posts a hash of a key built from two
 * string resources and parses the JSON reply into moreApps on the background thread. It then binds
 * a three-column staggered grid on the UI thread. moreApps is the one list shared by the task, the
 * adapter and the tap handler, so a cell's position is its index in that list.
 */
package all.india.radio.station.Activity;

import all.india.radio.station.Model.MoreAppModel;
import all.india.radio.station.R;
import all.india.radio.station.adapter.MoreAppAdapter;
import all.india.radio.station.util.ApiConstants;
import all.india.radio.station.util.AppPreferences;
import all.india.radio.station.util.NetworkHelper;
import all.india.radio.station.util.RecyclerItemClickListener;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MoreAppActivity extends AppCompatActivity {

    private NetworkHelper apiClient;
    private String apiBaseUrl, serverKey;
    private AppPreferences preferences;

    private RecyclerView recyclerView;
    private LinearLayout topContainer, bottomContainer;

    /**
     * Filled only by the load task; the adapter and the click handler both read this same list.
     */
    private ArrayList<MoreAppModel> moreApps = new ArrayList<MoreAppModel>();

    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_app);
        getSupportActionBar().setTitle("More App");

        recyclerView = (RecyclerView) findViewById(R.id.moreapprec);

        preferences = new AppPreferences(this);
        apiClient = new NetworkHelper(this);
        // The two string resources are joined into one key. The task hashes it with hexDigest
        // before sending.
        serverKey = getResources().getString(R.string.Nishant) + getResources().getString(R.string.bha);

        topContainer = (LinearLayout) findViewById(R.id.moretop);
        bottomContainer = (LinearLayout) findViewById(R.id.morebottom);

        // Used as the prefix for the application-list page path in the task.
        apiBaseUrl = preferences.getDecrypted();
        if (moreApps.size() == 0) {
            // The spinner cannot be cancelled by the user; the task dismisses it once the response
            // has arrived.
            showProgress("Please Wait...");
            new MoreAppsLoadTask().execute();
        } else {
            setupRecyclerView();
        }

        // position indexes moreApps directly, matching the adapter's order. If no app can open the
        // link, a toast is shown.
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getApplicationContext(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse(moreApps.get(position).getLink())));
                } catch (ActivityNotFoundException anfe) {
                    Toast.makeText(MoreAppActivity.this, "No app found to open the link", Toast.LENGTH_LONG).show();
                }
            }
        }));

        // Top banner add mob
        AdView top = new AdView(this);
        top.setAdSize(AdSize.BANNER);
        // The ad unit id comes from preferences; the top and bottom banners each get their own
        // request.
        top.setAdUnitId(preferences.getAdsCode());
        topContainer.addView(top);
        AdRequest adTop = new AdRequest.Builder().build();
        top.loadAd(adTop);


        //bottom banner add moob
        AdView bottom = new AdView(this);
        bottom.setAdSize(AdSize.BANNER);
        bottom.setAdUnitId(preferences.getAdsCode());
        bottomContainer.addView(bottom);
        AdRequest adBot = new AdRequest.Builder().build();
        bottom.loadAd(adBot);


    }

    private void setupRecyclerView() {
        // Three columns, scrolling vertically. A new adapter over moreApps is created on each
        // call.
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));

        MoreAppAdapter adapter = new MoreAppAdapter(this, moreApps);
        recyclerView.setAdapter(adapter);
    }

    /**
     * The null check covers a destroy that happens before any spinner was created.
     */
    protected void hideProgress() {
        if (progressDialog != null)
            progressDialog.dismiss();
    }

    protected void showProgress(String message) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(message);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    protected void onDestroy() {
        // Dismisses the spinner so it is not left attached to a window that is being destroyed.
        hideProgress();
        super.onDestroy();
    }

    /**
     * doInBackground delegates to fetchMoreApps, and onPostExecute delegates to displayMoreApps,
     * so the parsing runs off the UI thread and the binding runs on it.
     */
    public class MoreAppsLoadTask extends AsyncTask<Void, Void, Void> {

        String responseBody = "";

        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected Void fetchMoreApps(Void... params) {

            // The hashed key is formatted into the request body through ApiConstants.formatSkey.
            String hashedKey = preferences.hexDigest(serverKey);

            responseBody = apiClient.postRequest(apiBaseUrl
                    + ApiConstants.pageApplicationList,
                    String.format(ApiConstants.formatSkey, hashedKey));

            try {
                hideProgress();
                // A null or empty reply skips parsing, so the grid is later bound to an empty
                // list.
                if (responseBody != null && !responseBody.equalsIgnoreCase("")) {
                    JSONObject jsonObject = new JSONObject(responseBody);
                    // Entries are read only when "Success" equals "True", ignoring case. A missing
                    // key throws; the catch below prints it, and items added before the failure
                    // stay in the list.
                    if (jsonObject.getString("Success").equalsIgnoreCase("True")) {

                        JSONArray data = jsonObject.getJSONArray("data");

                        for (int i = 0; i < data.length(); i++) {
                            JSONObject jsonObj = data.getJSONObject(i);
                            MoreAppModel obj = new MoreAppModel();

                            obj.setName(jsonObj.getString("name"));
                            obj.setLink(jsonObj.getString("link"));
                            obj.setPackageName(jsonObj.getString("package_name"));
                            obj.setLogo(jsonObj.getString("logo"));

                            // Each entry writes the same preference slots, so after the loop they
                            // hold the values of the last entry.
                            preferences.setAppName(jsonObj.getString("name"));
                            preferences.setPackageName(jsonObj.getString("package_name"));
                            preferences.setAppLink(jsonObj.getString("link"));
                            preferences.setAppLogo(jsonObj.getString("logo"));

                            moreApps.add(obj);
                        }

                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        protected void displayMoreApps(Void result) {
            // Calls the base class's post-execute before binding the grid with whatever moreApps
            // now holds.
            super.onPostExecute(result);

            setupRecyclerView();

        }

        @Override
        protected Void doInBackground(Void... params) {
            return fetchMoreApps(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            displayMoreApps(result);
        }

    }

}
