/*
 * Lists the stored user's notifications from the server, with banner ads shown when an ad code is
 * set. onCreate reads the user id and name, and if the network is up it shows a spinner and starts
 * NotificationsLoadTask. The task posts the id with a hash of the id joined to the name, and
 * parses the reply's "notification" array into HistoryModel entries. On the UI thread it then
 * binds them to a vertical list. Without a network only a toast appears, and no list is bound.
 */
package all.india.radio.station.Activity;

import all.india.radio.station.Model.HistoryModel;
import all.india.radio.station.R;
import all.india.radio.station.adapter.NotificationAdapter;
import all.india.radio.station.util.ApiConstants;
import all.india.radio.station.util.AppPreferences;
import all.india.radio.station.util.NetworkHelper;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotificationActivity extends AppCompatActivity {

    private NetworkHelper apiClient;
    private String baseUrl, userId, userName, sessionKey;
    private AppPreferences preferences;
    /**
     * Written by the task on the background thread and handed to the adapter in
     * displayNotifications.
     */
    private ArrayList<HistoryModel> notifications = new ArrayList<>();
    private RecyclerView recyclerView;
    private ProgressDialog progressDialog;
    private LinearLayout topContainer, bottomContainer;
    private AdView topAd, bottomAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        getSupportActionBar().setTitle("Notification");

        topContainer = (LinearLayout) findViewById(R.id.nottop);
        bottomContainer = (LinearLayout) findViewById(R.id.notbottom);

        recyclerView = (RecyclerView) findViewById(R.id.notirec);

        apiClient = new NetworkHelper(this);

        preferences = new AppPreferences(this);
        baseUrl = preferences.getDecrypted();

        // Each banner is added only when the stored ad code is not empty; the two checks read the
        // same value.
        if (!preferences.getAdsCode().equalsIgnoreCase("")) {
            // Top banner add mob
            topAd = new AdView(this);
            topAd.setAdSize(AdSize.BANNER);
            topAd.setAdUnitId(preferences.getAdsCode());
            topContainer.addView(topAd);
            AdRequest adTop = new AdRequest.Builder().build();
            topAd.loadAd(adTop);
        }

        if (!preferences.getAdsCode().equalsIgnoreCase("")) {
            //bottom banner add moob
            bottomAd = new AdView(this);
            bottomAd.setAdSize(AdSize.BANNER);
            bottomAd.setAdUnitId(preferences.getAdsCode());
            bottomContainer.addView(bottomAd);
            AdRequest adBot = new AdRequest.Builder().build();
            bottomAd.loadAd(adBot);
        }

        userId = preferences.getUserId();
        userName = preferences.getName();

        // The user id followed by the name, for example "42" and "abc" give "42abc". The task
        // hashes it and sends it with the plain user id.
        sessionKey = userId + userName;
        // With no network, no task starts and the list never gets an adapter.
        if (apiClient.isNetworkConnected()) {
            showProgress("Please Wait...");
            new NotificationsLoadTask().execute();
        } else {
            Toast.makeText(this, "network is not available", Toast.LENGTH_LONG).show();
        }
    }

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
        hideProgress();
        super.onDestroy();
    }

    public class NotificationsLoadTask extends AsyncTask<Void, Void, Void> {

        String responseBody = "";

        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected Void fetchNotifications(Void... params) {
            // The hash of the user id joined to the name goes in the body next to the plain user
            // id, through formatUserIdAndSkey.
            String hashedKey = preferences.hexDigest(sessionKey);
            responseBody = apiClient.postRequest(baseUrl + ApiConstants.pageNotification,
                    String.format(ApiConstants.formatUserIdAndSkey, userId, hashedKey));

            try {
                hideProgress();
                // Any failure here, such as a null or malformed reply or a missing key, is caught
                // below and printed. The list keeps whatever entries were added before the
                // failure.
                JSONObject jsonObject = new JSONObject(responseBody);

                // Entries are read only when "Success" equals "true", ignoring case.
                if (jsonObject.getString("Success").equalsIgnoreCase("true")) {

                    JSONArray data = jsonObject.getJSONArray("notification");

                    for (int i = 0; i < data.length(); i++) {
                        JSONObject obj = data.getJSONObject(i);

                        HistoryModel notification = new HistoryModel();

                        // Only the datetime and notification text are filled on each entry.
                        notification.setDateTime(obj.getString("datetime"));
                        notification.setNotification(obj.getString("notification"));

                        notifications.add(notification);
                    }
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected Void doInBackground(Void... params) {
            return fetchNotifications(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            displayNotifications(result);
        }

        protected void displayNotifications(Void result) {
            super.onPostExecute(result);
            try {
                // The adapter is attached whenever a reply arrived, even if parsing failed, so an
                // empty list can be shown.
                if (responseBody != null) {
                    NotificationAdapter adapter;
                    // A new layout manager and adapter are built each time the task finishes.
                    LinearLayoutManager layoutManager = new LinearLayoutManager(NotificationActivity.this);
                    recyclerView.setLayoutManager(layoutManager);
                    adapter = new NotificationAdapter(NotificationActivity.this, notifications);
                    recyclerView.setAdapter(adapter);
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

}
