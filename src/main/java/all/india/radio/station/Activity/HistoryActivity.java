/*
 * Fetches the signed-in user's history from the server and lists it, with optional banner ads
 * above and below. onCreate reads stored preferences, builds the ads and, when a network is
 * available, shows a spinner and starts HistoryTask. The task posts the user id with a digest of
 * the user id joined to the referral code. It parses the JSON reply into HistoryModel items in the
 * shared historyItems list. onPostExecute then either hands that list to a HistoryAdapter or shows
 * an empty-history message.
 */
package all.india.radio.station.Activity;

import all.india.radio.station.Model.HistoryModel;
import all.india.radio.station.R;
import all.india.radio.station.adapter.HistoryAdapter;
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
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class HistoryActivity extends AppCompatActivity {
    private AppPreferences session;
    private TextView emptyText;
    private RecyclerView historyList;
    private NetworkHelper service;
    private String userId;
    private String baseUrl;
    private String refCode;
    private String sessionKey;
    private LinearLayout topLayout;
    private LinearLayout bottomLayout;
    private ProgressDialog progressDialog;
    private AdView topAdView;
    private AdView bottomAdView;
    /**
     * Starts empty for each activity instance; HistoryTask.doInBackground appends to it and
     * onPostExecute reads it, so the task must finish before the list is used.
     */
    private ArrayList<HistoryModel> historyItems = new ArrayList<HistoryModel>();

    /**
     * The null check covers the path where no network was found, showProgress never ran, and
     * onDestroy still calls this.
     */
    protected void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Each call replaces the field with a new dialog. It is not cancelable, so the user cannot
     * back out of the wait; it stays up until hideProgress dismisses it.
     */
    protected void showProgress(String progressMessage) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(progressMessage);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    protected void onDestroy() {
        // Dismissing before the activity goes away keeps a showing dialog from outliving its
        // window.
        hideProgress();
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        getSupportActionBar().setTitle("History");

        topLayout = (LinearLayout) findViewById(R.id.histop);
        bottomLayout = (LinearLayout) findViewById(R.id.hisbottom);
        historyList = (RecyclerView) findViewById(R.id.historyrec);
        emptyText = (TextView) findViewById(R.id.settxt);
        service = new NetworkHelper(this);
        session = new AppPreferences(this);
        // The decrypted value from preferences is the prefix of every request URL this screen
        // builds.
        baseUrl = session.getDecrypted();

        // An empty ad code disables both banners. The top and bottom slots each get their own
        // AdView and AdRequest, since one view can sit in only one parent.
        if (!session.getAdsCode().equalsIgnoreCase("")) {
            topAdView = new AdView(this);
            topAdView.setAdSize(AdSize.BANNER);
            topAdView.setAdUnitId(session.getAdsCode());
            topLayout.addView(topAdView);
            AdRequest adRequest = new AdRequest.Builder().build();
            topAdView.loadAd(adRequest);
        }

        if (!session.getAdsCode().equalsIgnoreCase("")) {
            bottomAdView = new AdView(this);
            bottomAdView.setAdSize(AdSize.BANNER);
            bottomAdView.setAdUnitId(session.getAdsCode());
            bottomLayout.addView(bottomAdView);
            AdRequest adRequest = new AdRequest.Builder().build();
            bottomAdView.loadAd(adRequest);
        }

        userId = session.getUserId();
        refCode = session.getReferralCode();
        // Plain concatenation, so user id "42" with code "AB1" gives "42AB1"; the task hashes this
        // string and sends the digest beside the user id.
        sessionKey = userId + refCode;

        // With no network no task starts, so neither the list nor the empty-history text is set.
        if (service.isNetworkConnected()) {
            showProgress("Please Wait...");
            new HistoryTask().execute();
        } else {
            Toast.makeText(this, "network is not available", Toast.LENGTH_LONG)
                .show();
        }
    }

    /**
     * Runs the history request off the main thread. It reads session, service, baseUrl, userId and
     * sessionKey from the activity, so it must only start after onCreate has set them.
     */
    public class HistoryTask extends AsyncTask<Void, Void, Void> {
        String response = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            String key = session.hexDigest(sessionKey);
            response = service
                .postRequest(
                    baseUrl + ApiConstants.pageRechargeHistory, String
                        .format(ApiConstants.formatUserIdKeyPair, userId,
                            key));
            // Any failure while parsing lands in the catch, such as invalid JSON or a missing
            // "Success", "Data" or item field; items added before the failure stay in the list.
            try {
                hideProgress();
                JSONObject jsonObject = new JSONObject(response);
                String success = jsonObject.getString("Success");
                // The comparison ignores case, so "true" and "True" both count; any other value
                // adds nothing and the screen later shows the empty message.
                if (success.equalsIgnoreCase("true")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("Data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                        HistoryModel historyModel = new HistoryModel();
                        // Each item must carry all six keys; a missing key throws, which stops the
                        // loop at that item and keeps the earlier ones.
                        historyModel.setMethod(jsonObject1.getString("method"));
                        historyModel.setDate(jsonObject1.getString("date"));
                        historyModel.setName(jsonObject1.getString("name"));
                        historyModel.setContact(jsonObject1.getString("contact"));
                        historyModel.setStatus(jsonObject1.getString("status"));
                        historyModel.setAmount(jsonObject1.getString("amount"));
                        historyItems.add(historyModel);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                // The choice rests on the list size alone, so a failed request, a false Success
                // and an empty Data array all end in the same "No Record In History" text.
                if (historyItems.size() > 0) {
                    if (response != null) {
                        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(
                            HistoryActivity.this);
                        historyList.setLayoutManager(linearLayoutManager);
                        HistoryAdapter historyAdapter = new HistoryAdapter(
                            HistoryActivity.this, historyItems);
                        historyList.setAdapter(historyAdapter);
                    }
                } else {
                    emptyText.setText("No Record In History");
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
