/*
 * Collects registration details, checks them on the device, and posts them to the server with
 * device identifiers. onCreate wires the fields, builds the coloured terms label, and reads a
 * prefix from ApiConstants.getAppName and a suffix from AppPreferences.getRegString. Each click of
 * the register button copies the form and device details into fields, builds registrationKey, and
 * runs validateForm. If the form passes and the network is up, it starts RegisterTask behind a
 * spinner. RegisterTask builds a signature around the hexDigest of the key, posts the form, and
 * closes the screen only when the server reports success.
 */
package all.india.radio.station.Activity;

import all.india.radio.station.R;
import all.india.radio.station.util.ApiConstants;
import all.india.radio.station.util.AppPreferences;
import all.india.radio.station.util.NetworkHelper;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.security.SecureRandom;
import java.util.UUID;

import org.json.JSONObject;

public class RegistrationActivity extends AppCompatActivity {
    private NetworkHelper networkClient;
    private String username = "", mobileNumber = "", password = "", signature, confirmPassword = "", deviceModel = "";
    private ProgressDialog progressDialog;
    private EditText usernameEditText, mobileEditText, passwordEditText, confirmPasswordEditText, refCodeEditText;
    private Button registerButton;
    private AppPreferences prefManager;
    private ApiConstants constants;
    private String prefixKey, suffixKey, registrationKey, baseUrl;
    private CheckBox termsCheckBox;
    private TextView termsTextView;
    private Context context;
    private String imei = "", uuid = "", androidId = "", imsi = "";


    /**
     * Each of the length rounds draws a fresh SecureRandom index in the range 0 to salt.length() -
     * 1 and appends that one character, so characters can repeat. For example, length 2 with salt
     * "ab12" could give "1a". An empty salt makes nextInt throw IllegalArgumentException.
     */
    public String randomString(int length, String salt) {
        // Picks `length` random characters from `salt`
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < length; i++) {
            int rndCurrentPos = new SecureRandom().nextInt(salt.length());
            builder.append(salt.substring(rndCurrentPos, rndCurrentPos + 1));
        }
        return builder.toString();
    }


    protected void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    protected void showProgress(String msg) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(msg);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    protected void onDestroy() {
        dismissProgress();
        super.onDestroy();
    }

    /**
     * The checks run in a fixed order and stop at the first failure, marking only that field; the
     * terms box is checked only after all four text fields pass. The result is the string "true"
     * or "false", which the caller compares as text.
     */
    public String validateForm() {
        if (username.isEmpty() || username.length() < 3) {
            usernameEditText.setError("username must have 3 character!");
            return "false";
        } else if (mobileNumber.isEmpty() || mobileNumber.length() < 10 || mobileNumber.length() > 10) {
            mobileEditText.setError("enter valid mobile number!");
            return "false";
        } else if (password.isEmpty() || password.length() < 6) {
            passwordEditText.setError("password must have 5 character long!");
            return "false";
        } else if ((confirmPassword.isEmpty() || !confirmPassword.equals(password))) {
            confirmPasswordEditText.setError("retype your password correctly!");
            return "false";
        }

        // An unticked terms box is reported by toast, and only after every text field has passed.
        if (!termsCheckBox.isChecked()) {
            Toast.makeText(getApplicationContext(), "Please apply terms and privacy policy", Toast.LENGTH_LONG).show();
            return "false";
        }
        return "true";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);
        getSupportActionBar().setTitle("Registration");
        context = this;
        networkClient = new NetworkHelper(this);
        prefManager = new AppPreferences(this);
        constants = new ApiConstants();
        usernameEditText = (EditText) findViewById(R.id.username);
        mobileEditText = (EditText) findViewById(R.id.mobileno);
        passwordEditText = (EditText) findViewById(R.id.password);
        confirmPasswordEditText = (EditText) findViewById(R.id.confirmpassword);
        refCodeEditText = (EditText) findViewById(R.id.ref_code);
        termsCheckBox = (CheckBox) findViewById(R.id.check);
        termsTextView = (TextView) findViewById(R.id.checkper);

        // The prefix and suffix are read once per activity, and each click joins them around
        // whatever mobile number was typed.
        prefixKey = constants.getAppName(context);
        suffixKey = prefManager.getRegString(context);

        Spannable leftText = new SpannableString("I accept the");
        leftText.setSpan(new ForegroundColorSpan(Color.BLACK), 0, leftText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        termsTextView.setText(leftText);

        Spannable middleText = new SpannableString(" Terms of Use &");
        middleText.setSpan(new ForegroundColorSpan(Color.WHITE), 0, middleText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        termsTextView.append(middleText);

        Spannable rightText = new SpannableString(" Privacy Policy.");
        rightText.setSpan(new ForegroundColorSpan(Color.WHITE), 0, rightText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        termsTextView.append(rightText);

        baseUrl = prefManager.getDecrypted();
        registerButton = (Button) findViewById(R.id.register);
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    username = usernameEditText.getText().toString();
                    mobileNumber = mobileEditText.getText().toString();
                    password = passwordEditText.getText().toString();
                    confirmPassword = confirmPasswordEditText.getText().toString();
                    // Device details are read again on every click, and a new UUID is made each
                    // time, so every attempt sends a new signature.
                    deviceModel = Build.MODEL;
                    androidId = Settings.Secure.getString(getApplicationContext().getContentResolver(),
                            Settings.Secure.ANDROID_ID);
                    uuid = UUID.randomUUID().toString();

                    // These are the values SplashScreen.saveDeviceInfo stored with setImmi and
                    // setImDevice.
                    imsi = prefManager.getImmi();
                    imei = prefManager.getImDevice();
                    // The key is built before validation from the number being submitted; e.g.
                    // prefix "P", mobile "9876543210" and suffix "S" give "P9876543210S".
                    registrationKey = prefixKey + mobileNumber + suffixKey;

                    // Validation runs before the network check, so field errors show even when
                    // offline.
                    if (validateForm().equalsIgnoreCase("true")) {
                        if (networkClient.isNetworkConnected()) {
                            showProgress("Register.....");
                            new RegistrationActivity.RegisterTask().execute();
                        } else {
                            Toast.makeText(RegistrationActivity.this, "network is not available", Toast.LENGTH_LONG).show();
                        }
                    }
                } catch (Exception e) {
                    // Any exception while reading fields or starting the task is only logged, so
                    // that click does nothing visible.
                    e.printStackTrace();
                }
            }
        });
    }

    public class RegisterTask extends AsyncTask<Void, Void, Void> {
        String resultResponse = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // The signature is one character picked from the UUID, then this digest, then two more
            // picked characters. A UUID string contains hyphens, so a hyphen can be among them.
            String payloadString = prefManager.hexDigest(registrationKey);
            // The encoded payload is wrapped in random characters taken from the UUID
            signature = randomString(1, uuid) + payloadString + randomString(2, uuid);
            // The arguments fill formatDeviceParams in order: username, mobile, an empty string,
            // password, model, trimmed referral code, signature, IMEI value, Android ID and IMSI
            // value.
            resultResponse = networkClient.postRequest(baseUrl + ApiConstants.pageRegistration,
                    String.format(ApiConstants.formatDeviceParams, username, mobileNumber, "", password, deviceModel, refCodeEditText.getText().toString().trim(), signature, imei, androidId, imsi));
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {
                // Dismissing before parsing means the spinner closes even if the reply is not
                // valid JSON.
                dismissProgress();
                if (resultResponse != null && !resultResponse.equalsIgnoreCase("")) {
                    JSONObject jsonObject = new JSONObject(resultResponse);
                    // On success the screen closes with finish(). On failure the form stays open
                    // for another try. Both cases toast the "Message" field.
                    if (jsonObject.getString("Success").equalsIgnoreCase("True")) {
                        Toast.makeText(RegistrationActivity.this, "" + jsonObject.getString("Message"), Toast.LENGTH_LONG).show();
                        finish();
                    } else {
                        Toast.makeText(RegistrationActivity.this, "" + jsonObject.getString("Message"), Toast.LENGTH_LONG).show();
                    }
                }
            } catch (Exception e) {
                // Any exception is caught here, not just JSON errors, so a bad reply only gets
                // logged and the form stays open.
                e.printStackTrace();
            }
        }
    }
}
