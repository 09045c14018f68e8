/*
 * Startup screen that prepares stored settings before opening MainActivity. onCreate reads key
 * material with loadKeys and builds the cipher object from it. restoreValues then passes the
 * stored value to cipher.c and saves the result with setDecrypted, and that result becomes the URL
 * prefix for requests. Next the screen asks for phone-state and storage permissions. Once they are
 * settled, saveDeviceInfo stores device identifiers and starts ConfigTask. ConfigTask posts to the
 * ads-account page, copies the returned settings and ad codes into AppPreferences, and opens
 * MainActivity 3 seconds later only if the reply reports success. The order matters: cipher must
 * exist before restoreValues, and decryptedValue must be set before ConfigTask builds its URL.
 */
package all.india.radio.station.Activity;

import all.india.radio.station.R;
import all.india.radio.station.util.ApiConstants;
import all.india.radio.station.util.AppPreferences;
import all.india.radio.station.util.NetworkHelper;
import all.india.radio.station.util.PackageAddedReceiver;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.view.WindowManager;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONObject;

public class SplashScreen extends AppCompatActivity {
    /**
     * The 3000 ms delay starts only after the config request finishes, so the splash lasts the
     * network time plus 3 seconds.
     */
    private static int splashDelayMillis = 3000;
    private AppPreferences prefManager;
    private NetworkHelper networkClient;
    private PackageAddedReceiver packageAddedReceiver;
    /**
     * Computed once in onCreate; ConfigTask sends its hexDigest as the request key.
     */
    private String configKey;
    private Context context;
    private ApiConstants constants;
    /**
     * Created in onCreate from passphrase and salt; restoreValues depends on it being set first.
     */
    private b.a.a.a_2 cipher;
    private String passphrase;
    private String salt;
    private String decryptedValue;
    private String storedValue;

    /**
     * Must run before the cipher is built, since both values are passed to b.a.a.a_2.a.
     */
    private void loadKeys() {
        passphrase = constants.loadDecodedKey(context);
        salt = networkClient.getDecodedSecret(context);
    }

    /**
     * If cipher.c throws, the exception is swallowed and decryptedValue stays null. ConfigTask's
     * URL then begins with the text "null", because Java string concatenation turns null into
     * "null".
     */
    private void restoreValues() {
        storedValue = prefManager.getDecodedKey(context);
        try {
            decryptedValue = cipher.c(storedValue);
            prefManager.setDecrypted(decryptedValue);
        } catch (Exception e) {
        }
    }


    /**
     * If either permission is missing, both are requested together under code 1001 and the work
     * goes on in onRequestPermissionsResult. Otherwise saveDeviceInfo runs at once. Below Lollipop
     * no request is made.
     */
    public void checkPermissions() {
        int writePermission = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int readPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (readPermission != PackageManager.PERMISSION_GRANTED || writePermission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{
                        Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        1001);
            } else {
                try {
                    saveDeviceInfo();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            try {
                saveDeviceInfo();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Stores the device id with setImDevice and the subscriber id with setImmi, falling back to
     * the device id when getSubscriberId returns null; the "" + prefix turns a null id into
     * "null". This is the only place ConfigTask is started, so leaving the splash screen depends
     * on reaching the network step at the end.
     */
    public void saveDeviceInfo() {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Returning early here also skips the ConfigTask start below, so without
                // READ_PHONE_STATE the splash screen stays up.
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                String imei = telephonyManager.getDeviceId();
                prefManager.setImDevice("" + imei);
                String imsi = telephonyManager.getSubscriberId();
                if (imsi != null) {
                    prefManager.setImmi("" + imsi);
                } else {
                    prefManager.setImmi("" + imei);
                }
            } else {
                String imei = telephonyManager.getDeviceId();
                prefManager.setImDevice("" + imei);
                String imsi = telephonyManager.getSubscriberId();
                if (imsi != null) {
                    prefManager.setImmi("" + imsi);
                } else {
                    prefManager.setImmi("" + imei);
                }
            }
        } catch (Exception e) {

        }

        // With no network only a toast is shown; nothing retries, and the splash screen stays up.
        if (networkClient.isNetworkConnected()) {
            new SplashScreen.ConfigTask().execute();
        } else {
            Toast.makeText(SplashScreen.this, "network is not available", Toast.LENGTH_LONG).show();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        getSupportActionBar().hide();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);


        constants = new ApiConstants();
        packageAddedReceiver = new PackageAddedReceiver();
        prefManager = new AppPreferences(this);
        networkClient = new NetworkHelper(this);
        context = this;

        configKey = packageAddedReceiver.buildNumber(context);

        loadKeys();
        byte[] iv = new byte[16];
        // The cipher object is built from the passphrase, the salt and a new 16-byte array.
        cipher = b.a.a.a_2.a(passphrase, salt, iv);

        // This has to follow the line above, because restoreValues calls cipher.c.
        restoreValues();


        // Runs last; its outcome decides whether saveDeviceInfo and ConfigTask run now or after
        // the permission callback.
        checkPermissions();

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only code 1001 is handled, which is the code used both by checkPermissions and by the
        // repeat request below.
        if (requestCode == 1001) {
            int writePermission = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int readPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Asks again only while the system still shows the request; a permission denied for
                // good goes on to saveDeviceInfo, which needs READ_PHONE_STATE.
                if ((readPermission != PackageManager.PERMISSION_GRANTED || writePermission != PackageManager.PERMISSION_GRANTED)
                        && (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE)
                        || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))) {
                    ActivityCompat.requestPermissions(this, new String[]{
                            Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            1001);
                } else {
                    saveDeviceInfo();
                }
            } else {
                saveDeviceInfo();
            }
        }
    }

    public class ConfigTask extends AsyncTask<Void, Void, Void> {
        String response = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // The hexDigest of configKey is posted to decryptedValue plus pageAdsAccount. Parsing
            // and the preference writes below also run here on the worker thread, not in
            // onPostExecute.
            String payloadString = prefManager.hexDigest(configKey);
            response = networkClient.postRequest(decryptedValue + ApiConstants.pageAdsAccount,
                    String.format(ApiConstants.formatSkey, payloadString));
            try {
                if (response != null && !response.equalsIgnoreCase("")) {
                    JSONObject jsonObject = new JSONObject(response);
                    // A missing key throws and is caught below, so settings written before it stay
                    // saved and the ones after it are skipped.
                    if (jsonObject.getString("Success").equalsIgnoreCase("True")) {
                        prefManager.setInactiveAll("" + jsonObject.getString("inactive_all"));
                        prefManager.setTop("" + jsonObject.getString("top"));
                        prefManager.setBottom("" + jsonObject.getString("bottom"));
                        prefManager.setLink("" + jsonObject.getString("link"));
                        prefManager.setLink1("" + jsonObject.getString("link1"));
                        prefManager.setLink2("" + jsonObject.getString("link2"));
                        prefManager.setLink3("" + jsonObject.getString("link3"));
                        prefManager.setLink4("" + jsonObject.getString("link4"));
                        prefManager.setLink5("" + jsonObject.getString("link5"));
                        prefManager.setPrivacyPolicyLink("" + jsonObject.getString("privacy_policy_link"));
                        prefManager.setChangeType("" + jsonObject.getString("change_type"));
                        prefManager.setMagicNumber("" + jsonObject.getString("megic_number"));
                        prefManager.setVersion("" + jsonObject.getString("Version"));
                        prefManager.setViewCnt("" + jsonObject.getString("view_cnt"));
                        prefManager.setViewClick("" + jsonObject.getString("view_click"));
                        prefManager.setDate("" + jsonObject.getString("Date"));
                        // Each entry's ads_title, compared case-insensitively, chooses the slot:
                        // "Interstial" fills the interstitial fields and "Banner" fills the fields
                        // that PaymentActivity reads through getAdsCode. Other titles are ignored,
                        // and a later entry with the same title overwrites an earlier one.
                        JSONArray jsonArray = jsonObject.getJSONArray("Data");
                        for (int j = 0; j < jsonArray.length(); j++) {
                            JSONObject object = jsonArray.getJSONObject(j);
                            if (object.getString("ads_title").equalsIgnoreCase("Interstial")) {
                                prefManager.setInterstitialAdsId("" + object.getString("ads_id"));
                                prefManager.setInterstitialTypeId("" + object.getString("type_id"));
                                prefManager.setInterstitialAdsCode("" + object.getString("ads_code"));
                            } else if (object.getString("ads_title").equalsIgnoreCase("Banner")) {
                                prefManager.setAdsId("" + object.getString("ads_id"));
                                prefManager.setTypeId("" + object.getString("type_id"));
                                prefManager.setAdsCode("" + object.getString("ads_code"));
                            }
                        }
                    } else {
                        // On a failure reply the server's "Message" is shown, and the screen stays
                        // because onPostExecute moves on only when "Success" is "True".
                        final String message = jsonObject.getString("Message");
                        // Toasts must be shown on the UI thread
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(SplashScreen.this, "" + message, Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // A Handler built without a Looper uses the calling thread's, and onPostExecute runs
            // on the main thread, so run() does too. The reply is parsed again here to decide
            // whether to leave.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (response != null && !response.equalsIgnoreCase("")) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.getString("Success").equalsIgnoreCase("True")) {
                                Intent intent = new Intent(getBaseContext(), MainActivity.class);
                                startActivity(intent);
                                // finish() takes the splash out of the back stack, so Back from
                                // MainActivity does not return to it.
                                finish();
                            }
                        } catch (Exception ignore) {
                            // Only a reply that is not JSON or has no "Success" key reaches this
                            // toast; a well-formed failure reply shows nothing more here.
                            Toast.makeText(SplashScreen.this, "Something wrong", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(SplashScreen.this, "Something wrong", Toast.LENGTH_LONG).show();
                    }
                }
            }, splashDelayMillis);
        }
    }

}
