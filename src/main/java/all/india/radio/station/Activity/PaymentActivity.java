/*
 * Shows a payment screen where the user types an amount that is posted to the server with the
 * stored user details. onCreate reads the request prefix, the ad unit code and the user fields
 * from AppPreferences, adds banner ads when an ad code is stored, and wires the submit button. A
 * click checks connectivity and a non-empty amount, shows a spinner the user cannot cancel, and
 * starts PaymentTask. The task posts in the background, then closes the spinner and toasts the
 * server's "Msg" field. showProgress, dismissProgress and onDestroy share the one progressDialog
 * field.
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
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentActivity extends AppCompatActivity {
    private AppPreferences prefManager;
    private EditText amountEditText;
    private Button submitButton;
    /**
     * Holds only the dialog from the latest showProgress call, so dismissProgress can close that
     * one and no earlier one.
     */
    private ProgressDialog progressDialog;
    private String sessionKey, baseUrl;
    private String userId, mobile, userName;
    /**
     * Refilled from the text field on each click and read later by PaymentTask on its worker
     * thread; it starts as an empty string rather than null.
     */
    private String amount = "";
    private AdView topAdView, bottomAdView;
    private LinearLayout topLayout, bottomLayout;
    private NetworkHelper networkClient;

    /**
     * The null check matters because onDestroy calls this even when no dialog was ever shown.
     */
    protected void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    protected void showProgress(String msg) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(msg);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Not cancelable, so the spinner stays until onPostExecute dismisses it or the activity is
        // destroyed.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    protected void onDestroy() {
        // Dismissing before the window goes away keeps a dialog from a request still in flight
        // from being left on a destroyed activity.
        dismissProgress();
        super.onDestroy();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);
        getSupportActionBar().setTitle("Payment");

        amountEditText = (EditText) findViewById(R.id.enteramount);
        submitButton = (Button) findViewById(R.id.submit);

        topLayout = (LinearLayout) findViewById(R.id.paytop);
        bottomLayout = (LinearLayout) findViewById(R.id.paybottom);

        networkClient = new NetworkHelper(this);
        prefManager = new AppPreferences(PaymentActivity.this);
        // Holds the value SplashScreen saved with setDecrypted; PaymentTask puts it in front of
        // the page path to form the request URL.
        baseUrl = prefManager.getDecrypted();


        // An empty stored ad code skips the banner. Both blocks test the same value, so either
        // both banners appear or neither does.
        if (!prefManager.getAdsCode().equalsIgnoreCase("")) {
            topAdView = new AdView(PaymentActivity.this);
            topAdView.setAdSize(AdSize.BANNER);
            topAdView.setAdUnitId(prefManager.getAdsCode());
            topLayout.addView(topAdView);
            AdRequest adRequest = new AdRequest.Builder().build();
            topAdView.loadAd(adRequest);
        }

        if (!prefManager.getAdsCode().equalsIgnoreCase("")) {
            bottomAdView = new AdView(PaymentActivity.this);
            bottomAdView.setAdSize(AdSize.BANNER);
            bottomAdView.setAdUnitId(prefManager.getAdsCode());
            bottomLayout.addView(bottomAdView);
            AdRequest adRequest = new AdRequest.Builder().build();
            bottomAdView.loadAd(adRequest);
        }


        userId = prefManager.getUserId();
        userName = prefManager.getName();
        mobile = prefManager.getMobile();
        // The user id and name are joined with no separator, e.g. id "42" and name "ab" give
        // "42ab"; PaymentTask passes this through hexDigest before sending.
        sessionKey = userId + userName;

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an empty string is rejected below, so any non-empty text, including
                // non-numeric text, reaches the task.
                amount = amountEditText.getText().toString();
                // Connectivity is checked first, so with no network the user sees the network
                // toast even when the amount field is empty.
                if (networkClient.isNetworkConnected()) {
                    if (!amount.equalsIgnoreCase("")) {
                        showProgress("Please Wait....");
                        new PaymentTask().execute();
                    } else {
                        Toast.makeText(PaymentActivity.this, "Enter Valid Amount", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(PaymentActivity.this, "network is not available", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    public class PaymentTask extends AsyncTask<Void, Void, Void> {
        String resultResponse = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            String payloadString = prefManager.hexDigest(sessionKey);
            // The form gets the user id, the constant 1, the mobile number, the amount and the
            // hexDigest result, in that order, for the placeholders of formatContactParams. The
            // reply is kept for onPostExecute.
            resultResponse = networkClient.postRequest(baseUrl + ApiConstants.pageRechargeRequest, String.format(ApiConstants.formatContactParams, userId, 1, mobile, amount, payloadString));
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {
                // Dismissing before parsing means the spinner closes even when the JSON below
                // fails.
                dismissProgress();
                // A null or empty reply shows no message at all; the user only sees the spinner
                // close.
                if (resultResponse != null && !resultResponse.equalsIgnoreCase("")) {
                    JSONObject jsonObject = new JSONObject(resultResponse);
                    // "Success" is compared to "True" case-insensitively, but both branches show
                    // the same "Msg" text. A missing key throws JSONException, which is only
                    // logged.
                    if (jsonObject.getString("Success").equalsIgnoreCase("True")) {
                        Toast.makeText(PaymentActivity.this, "" + jsonObject.getString("Msg"), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(PaymentActivity.this, "" + jsonObject.getString("Msg"), Toast.LENGTH_LONG).show();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}
