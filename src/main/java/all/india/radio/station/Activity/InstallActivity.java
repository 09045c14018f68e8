/*
 * Shows an install screen with a blinking logo and optional banners, and reports one installed
 * package to the server. Receivers are registered lazily: the first time either banner reports
 * onAdOpened, registerReceivers hooks a system package receiver and a local "Package_added"
 * receiver. When the local broadcast arrives, installReceiver stores the package name and, if
 * canInstall is still true and the network is up, clears canInstall and runs InstallTask. The task
 * posts the user id, ad id, package name and a digest of the session key. It then shows a dialog
 * whose button closes the activity.
 */
package all.india.radio.station.Activity;

import all.india.radio.station.R;
import all.india.radio.station.util.ApiConstants;
import all.india.radio.station.util.AppPreferences;
import all.india.radio.station.util.NetworkHelper;
import all.india.radio.station.util.PackageAddedReceiver;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import org.json.JSONException;
import org.json.JSONObject;

public class InstallActivity extends AppCompatActivity {
    private ImageView logoImage;
    private TextView statusText;
    private NetworkHelper service;
    private String baseUrl;
    private String userId;
    private String referralCode;
    private String adsId;
    private String sessionKey;
    private AppPreferences session;
    private String packageName;
    private PackageAddedReceiver packageReceiver;
    private int installStatus;
    private LinearLayout topLayout;
    private LinearLayout bottomLayout;
    private AdView topAdView;
    private AdView bottomAdView;
    /**
     * One-shot gate: true from onCreate until the first accepted broadcast, so later broadcasts
     * during the same activity never start a second task.
     */
    private boolean canInstall = true;
    /**
     * Shared by both banner listeners, so opening the top ad and then the bottom ad registers
     * receivers only once. A second registration would build another PackageAddedReceiver and
     * overwrite the field that onDestroy uses to unregister.
     */
    private boolean adOpenedHandled = false;

    /**
     * Must run at most once per activity, because onDestroy unregisters only the receiver objects
     * held in the fields; failures are printed and not rethrown.
     */
    public void registerReceivers() {
        try {
            // In-app only: PackageAddedReceiver sends it through the same LocalBroadcastManager.
            LocalBroadcastManager.getInstance(this).registerReceiver(installReceiver, new IntentFilter("Package_added"));
            packageReceiver = new PackageAddedReceiver();
            IntentFilter intentFilter = new IntentFilter();
            // Both actions deliver a package: URI, so without the "package" data scheme the filter
            // would match neither.
            intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
            intentFilter.addAction(Intent.ACTION_PACKAGE_INSTALL);
            intentFilter.addDataScheme("package");
            registerReceiver(packageReceiver, intentFilter);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_install_activity);
        getSupportActionBar().setTitle("Install");

        topLayout = (LinearLayout) findViewById(R.id.instop);
        bottomLayout = (LinearLayout) findViewById(R.id.insbottom);

        statusText = (TextView) findViewById(R.id.install_fragment);
        logoImage = (ImageView) findViewById(R.id.insimg);
        Animation fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.blink);

        logoImage.setAnimation(fadeInAnimation);
        // Re-armed on every create, so a recreated activity can accept one more install.
        canInstall = true;
        service = new NetworkHelper(this);
        session = new AppPreferences(this);
        baseUrl = session.getDecrypted();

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
        referralCode = session.getReferralCode();
        adsId = session.getAdsId();
        // The key joins the station resource string, the user id, a second resource string and the
        // referral code in that order. InstallTask hashes it when it sends, so changing the order
        // or any part changes the digest.
        sessionKey = (getResources().getString(R.string.station)
            + userId
            + getResources().getString(R.string.allindration)
            + referralCode);

        // ad views are only created when an ad unit id is configured
        if (topAdView != null) {
        // Only onAdOpened does work; watching for installs starts when the user opens an ad, not
        // when it loads.
        topAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdFailedToLoad(int i) {

            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                if (!adOpenedHandled) {
                    adOpenedHandled = true;
                    registerReceivers();
                }
            }

            @Override
            public void onAdClosed() {

            }

            @Override
            public void onAdLeftApplication() {

            }
        });
        }

        if (bottomAdView != null) {
        // Mirrors the top listener; the shared adOpenedHandled flag means whichever banner opens
        // first does the registration.
        bottomAdView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {

                }

                @Override
                public void onAdFailedToLoad(int i) {

                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    if (!adOpenedHandled) {
                        adOpenedHandled = true;
                        registerReceivers();
                    }
                }

                @Override
                public void onAdClosed() {

                }

                @Override
                public void onAdLeftApplication() {

                }
            }
        );
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // packageReceiver is set only after the local registration succeeded, so this check skips
        // unregistering when no ad was opened. Unregistering a receiver that was never registered
        // would throw.
        if (packageReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(installReceiver);
            unregisterReceiver(packageReceiver);
        }
    }

    /**
     * Handles the in-app "Package_added" broadcast and expects the package name in the "pName"
     * extra.
     */
    BroadcastReceiver installReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(
            Context context,
            Intent intent) {
            try {
                // canInstall is cleared before the task starts, so a second broadcast arriving
                // while the first request is pending is dropped.
                if (canInstall) {
                    installStatus = 1;
                    packageName = intent.getStringExtra("pName");
                    // When offline, canInstall stays true, so a later broadcast can still trigger
                    // the report.
                    if (service.isNetworkConnected()) {
                        try {
                            canInstall = false;
                            new InstallTask().execute();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Task which runs in background and calls web services for install
     *
     */
    public class InstallTask extends AsyncTask<Void, Void, Void> {
        String response = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            String hashedKey = session.hexDigest(sessionKey);
            // Fills formatSettingParams in order: user id, 1, adsId, 1, the package name, an empty
            // string, then the digest.
            response = service
                .postRequest(
                    baseUrl + ApiConstants.pageOperation, String
                        .format(ApiConstants.formatSettingParams, userId,
                            1, adsId, 1,
                            packageName,
                            "", hashedKey));
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                // A null or empty reply shows nothing and leaves the screen open; canInstall stays
                // false, so no retry happens.
                if (response != null && !response.equalsIgnoreCase("")) {
                    JSONObject jsonObject = new JSONObject(response);
                    String success = jsonObject.getString("Success");
                    // The toast appears only for "True" in any case, but the dialog below shows
                    // for any reply that parses, including a failure.
                    if (success
                        .equalsIgnoreCase("True")) {
                        Toast.makeText(
                            InstallActivity.this,
                            "INSTALLED...!",
                            Toast.LENGTH_LONG).show();
                    }

                    AlertDialog.Builder builder = new AlertDialog.Builder(
                        InstallActivity.this);
                    builder.setMessage("Install Task Complete");
                    builder.setPositiveButton(
                        "ok",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(
                                DialogInterface dialog,
                                int which) {
                                dialog.dismiss();
                                // Closes the screen once the user acknowledges the result.
                                finish();
                            }
                        });
                    AlertDialog alertDialog = builder
                        .create();
                    alertDialog.show();

                }
            } catch (JSONException e) {
                // A reply that is not JSON or lacks "Success" is only printed, and no dialog
                // appears.
                e.printStackTrace();
            }
        }
    }

}
