/*
 * Signs the user in with a mobile number and password, and stores the returned account details.
 * The sign-up button opens RegistrationActivity. The sign-in button reads the inputs and device
 * identifiers into fields, builds the login key and validates, then starts LoginTask if the
 * network is up. LoginTask wraps a digest of the login key in random characters to form a token
 * and posts everything to the login page. On success it saves user id, name, referral code and
 * mobile to AppPreferences, marks the session logged in, and replaces itself with MainActivity.
 */
package all.india.radio.station.Activity;

import all.india.radio.station.R;
import all.india.radio.station.util.ApiConstants;
import all.india.radio.station.util.AppPreferences;
import all.india.radio.station.util.NetworkHelper;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.security.SecureRandom;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {
    private EditText mobileInput;
    private EditText passwordInput;
    private String mobile = "";
    private String password = "";
    private Button signInButton;
    private Button signUpButton;
    private NetworkHelper service;
    private String baseUrl;
    private AppPreferences session;
    private ProgressDialog progressDialog;
    private String deviceModel = "";
    private String androidId = "";
    private String uniqueId = "";
    private String token;
    private String imei = "";
    private String imsi;
    private String loginKey;

    // picks len random characters from moreRandom
    public String randomString(
        int len,
        String moreRandom) {
        StringBuilder sb = new StringBuilder();
        // Characters are drawn independently, so repeats can occur; an empty moreRandom makes
        // nextInt throw. For example, len 2 over a UUID string yields two of its hex digits or
        // hyphens.
        for (int i = 0; i < len; i++) {
            int index = new SecureRandom().nextInt(moreRandom.length());
            sb.append(moreRandom.substring(index, index + 1));
        }
        return sb.toString();
    }

    protected void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    protected void showProgress(String progressMessage) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(progressMessage);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    protected void onDestroy() {
        hideProgress();
        super.onDestroy();
    }

    /**
     * Returns the strings "true" or "false", which the caller compares with equalsIgnoreCase.
     * Mobile must be exactly 10 characters of any kind, and password at least 6. Only the first
     * failing field gets an error, since each check returns early.
     */
    public String validateInput() {
        if (mobile.isEmpty() || mobile.length() < 10 || mobile.length() > 10) {
            mobileInput.setError("enter valid mobile number!");
            return "false";
        }
        if (password.isEmpty() || password.length() < 6) {
            passwordInput.setError("password must have 5 character long!");
            return "false";
        }
        return "true";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        getSupportActionBar().setTitle("Login");

        service = new NetworkHelper(this);
        session = new AppPreferences(this);
        baseUrl = session.getDecrypted();
        mobileInput = (EditText) findViewById(R.id.mobile_login);
        passwordInput = (EditText) findViewById(R.id.password_login);
        signInButton = (Button) findViewById(R.id.signin);
        signUpButton = (Button) findViewById(R.id.signup);

        signUpButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent signupIntent = new Intent(LoginActivity.this, RegistrationActivity.class);
                    startActivity(signupIntent);
                }
            }
        );

        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    mobile = mobileInput.getText().toString();
                    password = passwordInput.getText().toString();
                    deviceModel = android.os.Build.MODEL;
                    androidId = Settings.Secure.getString(getApplicationContext().
                            getContentResolver(), Settings.Secure.ANDROID_ID);
                    // A fresh UUID on each click supplies the character pool for the token's
                    // random padding.
                    uniqueId = UUID.randomUUID().toString();

                    imsi = session.getImmi();
                    imei = session.getImDevice();

                    // A resource string, the raw mobile and a second resource string are joined;
                    // LoginTask hashes the result when it builds the token.
                    loginKey = getResources().getString(R.string.ind) + mobile + getResources().getString(R.string.allstnlogin);

                    // The key is built before validation, so an invalid entry still sets loginKey,
                    // but no task starts and no request is sent.
                    if (validateInput().equalsIgnoreCase("true")) {
                        if (service.isNetworkConnected()) {
                            showProgress("Login....");
                            new LoginTask().execute();
                        } else {
                            Toast.makeText(LoginActivity.this, "network is not available", Toast.LENGTH_LONG).show();
                        }
                    }
                } catch (Exception ex) {

                }
            }
        });
    }

    public class LoginTask extends AsyncTask<Void, Void, Void> {
        String response = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            String hashedKey = session.hexDigest(loginKey);
            // Token layout is two random characters, the digest, then one more, so its length is
            // the digest length plus three; a 32-character digest gives a 35-character token.
            token = randomString(2, uniqueId) + hashedKey + randomString(1, uniqueId);
            // Fills formatMobileLogin in order: mobile, password, model, token, imei, "temp",
            // android id, imsi.
            response = service.postRequest(baseUrl + ApiConstants.pageLogin, String.format(ApiConstants.formatMobileLogin, mobile, password, deviceModel, token, imei, "temp", androidId, imsi));
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                // Dismissed before parsing, so the spinner closes even when the reply is empty or
                // not JSON.
                hideProgress();
                // A null or empty reply just closes the spinner with no message.
                if (response != null && !response.equalsIgnoreCase("")) {
                    JSONObject jsonObject = new JSONObject(response);
                    String success = jsonObject.getString("Success");
                    // On success five preference writes happen before MainActivity starts; finish
                    // removes this screen, so Back does not return to it.
                    if (success.equalsIgnoreCase("True")) {
                        session.setUserId(jsonObject.getString("UserId"));
                        session.setName(jsonObject.getString("Name"));
                        session.setReferralCode(jsonObject.getString("ref_code"));
                        session.setMobile(mobile);
                        session.setLoggedIn(true);
                        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        // Any other Success value shows the server's "Message"; if that key is
                        // missing, getString throws and no toast appears.
                        Toast.makeText(LoginActivity.this, "" + jsonObject.getString("Message"), Toast.LENGTH_LONG).show();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
