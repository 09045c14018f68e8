/*
 * Shows the user's earnings. When the device is online, onCreate shows a spinner and starts
 * WalletLoader, which posts the user id and hashed session key to the earning-count endpoint. Its
 * onPostExecute fills the balance and the four earning labels from the Data object, or shows the
 * server's Msg as a toast when Success is not "True". Offline, only a toast appears and the labels
 * keep their layout text.
 */
package all.india.radio.station.Activity;

import all.india.radio.station.R;
import all.india.radio.station.util.ApiConstants;
import all.india.radio.station.util.AppPreferences;
import all.india.radio.station.util.NetworkHelper;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import org.json.JSONException;
import org.json.JSONObject;

public class WalletActivity extends AppCompatActivity {
    private TextView totalAmountText;
    private NetworkHelper networkClient;
    private AppPreferences preferences;
    private TextView clickEarnText;
    private TextView viewEarnText;
    private ProgressDialog progressDialog;
    private TextView installEarnText;
    private TextView referalEarnText;
    private LinearLayout bottomLayout;
    private AdView bottomAdView;
    private LinearLayout topLayout;
    private AdView topAdView;
    private String baseUrl;
    private String userId;
    private String userName;
    private String sessionKey;

    /**
     * Runs once per onCreate; the screen is not refreshed on resume.
     */
    public class WalletLoader extends AsyncTask<Void, Void, Void> {
        String response = "";

        protected Void doInBackground(Void... voids) {
            // sessionKey is userId followed by userName; only its hexDigest is sent.
            String encryptedKey = WalletActivity.this.preferences.hexDigest(sessionKey);
            response = networkClient.postRequest(baseUrl + ApiConstants.pageEarningCount, String.format(ApiConstants.formatUserAndSessionKey, userId, encryptedKey));
            return null;
        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                // Dismissed first, so every outcome, including bad JSON, removes the spinner.
                dismissProgress();
                if (response != null && !response.equalsIgnoreCase("")) {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("Success").equalsIgnoreCase("True")) {
                        // Data must hold all five keys; a missing one throws JSONException and
                        // leaves the later labels unchanged.
                        JSONObject data = jsonObject.getJSONObject("Data");
                        totalAmountText.setText(data.getString("current_balance"));
                        viewEarnText.setText(data.getString("view_earn"));
                        clickEarnText.setText(data.getString("click_earn"));
                        installEarnText.setText(data.getString("install_earn"));
                        referalEarnText.setText(data.getString("referal_earn"));
                    } else {
                        // Msg is required here; without it the JSONException is caught and no
                        // message appears.
                        Toast.makeText(WalletActivity.this, "" + jsonObject.getString("Msg"), Toast.LENGTH_LONG).show();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Does nothing when no dialog has been created.
     */
    protected void dismissProgress() {
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
        }
    }

    /**
     * Each call replaces the field, so dismissProgress reaches only the latest dialog.
     */
    protected void showProgress(String msg) {
        this.progressDialog = new ProgressDialog(this);
        this.progressDialog.setMessage(msg);
        this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        this.progressDialog.setCancelable(false);
        this.progressDialog.show();
    }

    @Override
    protected void onDestroy() {
        // Removes a spinner still showing if the activity is destroyed before WalletLoader
        // finishes.
        dismissProgress();
        super.onDestroy();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet);

        this.bottomLayout = (LinearLayout) findViewById(R.id.linbottom);
        this.topLayout = (LinearLayout) findViewById(R.id.lintop);
        this.totalAmountText = (TextView) findViewById(R.id.txttotalamount);
        this.clickEarnText = (TextView) findViewById(R.id.txtclick);
        this.viewEarnText = (TextView) findViewById(R.id.txtview);
        this.installEarnText = (TextView) findViewById(R.id.txtinstall);
        this.referalEarnText = (TextView) findViewById(R.id.txtreferal);
        getSupportActionBar().setTitle("Wallet");
        this.networkClient = new NetworkHelper(this);
        this.preferences = new AppPreferences(this);
        this.baseUrl = this.preferences.getDecrypted();
        // With an empty ad code neither banner is created; both banners use the same unit.
        if (!this.preferences.getAdsCode().equalsIgnoreCase("")) {
            this.topAdView = new AdView(this);
            topAdView.setAdSize(AdSize.BANNER);
            topAdView.setAdUnitId(this.preferences.getAdsCode());

            topLayout.addView(topAdView);
            AdRequest adRequestTop = new AdRequest.Builder()
                    .build();
            topAdView.loadAd(adRequestTop);

        }
        if (!this.preferences.getAdsCode().equalsIgnoreCase("")) {
            this.bottomAdView = new AdView(this);
            bottomAdView.setAdSize(AdSize.BANNER);
            bottomAdView.setAdUnitId(this.preferences.getAdsCode());

            bottomLayout.addView(bottomAdView);

            AdRequest adRequestBottom = new AdRequest.Builder()
                    .build();
            bottomAdView.loadAd(adRequestBottom);
        }
        this.userId = this.preferences.getUserId();
        this.userName = this.preferences.getName();
        this.sessionKey = this.userId + this.userName;
        // Online, the request starts and the return skips the offline toast below.
        if (this.networkClient.isNetworkConnected()) {
            showProgress("Please Wait...");
            new WalletLoader().execute();
            return;
        }
        Toast.makeText(this, "network is not available", Toast.LENGTH_LONG).show();
    }
}
