/*
 * Runs the view task. Once either banner reports a loaded ad, a countdown of the viewsecond
 * extra's seconds starts, and when it ends ViewSubmitter posts the view. A "True" response stores
 * total_cnt as the view success count and shows a dialog whose OK finishes the activity, returning
 * to the screen that opened it. Leaving the screen cancels a running countdown; onRestart then
 * starts a full new one if an ad had loaded.
 */
package all.india.radio.station.Activity;

import all.india.radio.station.R;
import all.india.radio.station.util.ApiConstants;
import all.india.radio.station.util.AppPreferences;
import all.india.radio.station.util.NetworkHelper;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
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

public class ViewActivity extends AppCompatActivity {
    private LinearLayout topAdLayout;
    private LinearLayout bottomAdLayout;
    private AdView topAdView;
    private AdView bottomAdView;
    private NetworkHelper networkClient;
    private TextView viewFragmentText;
    private AppPreferences preferences;
    private ImageView blinkImage;
    /**
     * Ensures only the first banner load, top or bottom, starts the countdown. onStop clears it
     * when it cuts a running countdown short, and onRestart then starts the countdown again.
     */
    private boolean timerStarted = false;
    private String userId;
    private String userName;
    private String adsId;
    private String sessionKey;
    /**
     * Countdown length in seconds, e.g. 30 gives a 30000 ms timer.
     */
    private int viewSeconds;
    private String apiBaseUrl;
    /**
     * Set when either banner loads; onRestart needs it so only a screen that has shown an ad
     * restarts the countdown.
     */
    private boolean adLoaded = false;
    /**
     * Non-null only while a countdown runs; onFinish clears it so onStop and onBackPressed don't
     * act on a finished timer.
     */
    private CountDownTimer viewTimer;
    private String adUnitId;

    /**
     * Reports one finished view; it is started only from the countdown's onFinish.
     */
    public class ViewSubmitter extends AsyncTask<Void, Void, Void> {
        String response = "";

        protected Void doInBackground(Void... voids) {
            String encryptedParam = ViewActivity.this.preferences.hexDigest(sessionKey);
            // Form parameters: userId, 0, adsId, 1, two empty strings and the hashed
            // sessionKey.
            response = networkClient.postRequest(apiBaseUrl + ApiConstants.pageOperation, String.format(ApiConstants.formatSettingParams, userId, 0, adsId, 1, "", "", encryptedParam));
            return null;
        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                if (response != null && !response.equalsIgnoreCase("")) {
                    JSONObject jsonObject = new JSONObject(response);
                    // On any other Success value, an empty response or bad JSON, no dialog appears
                    // and the activity stays open with its countdown spent.
                    if (jsonObject.getString("Success").equalsIgnoreCase("True")) {
                        // total_cnt is optional; when present it becomes the stored view success
                        // count that TaskActivity's openNextScreen reads.
                        if (jsonObject.has("total_cnt")) {
                            preferences.setSuccessView(jsonObject.getString("total_cnt"));
                        }
                        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ViewActivity.this);
                        dialogBuilder.setMessage("View Task Complete");
                        dialogBuilder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                finish();
                            }
                        });
                        dialogBuilder.create().show();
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

    public void startCountdown() {
        // onTick does nothing; only onFinish acts.
        this.viewTimer = new CountDownTimer((long) (this.viewSeconds * 1000), 1000) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                viewTimer = null;
                try {
                    // The network is checked at finish time. Offline, the view is not reported,
                    // and because timerStarted stays true, no countdown runs again on this screen.
                    if (networkClient.isNetworkConnected()) {
                        new ViewSubmitter().execute();
                    } else {
                        Toast.makeText(ViewActivity.this, "network is not available", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * The countdown is cancelled after super finishes the activity, so onFinish cannot post a view
     * for a closed screen.
     */
    public void onBackPressed() {
        super.onBackPressed();
        if (timerStarted && viewTimer != null) {
            viewTimer.cancel();
            viewTimer = null;
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_activity);
        getSupportActionBar().setTitle("View");
        networkClient = new NetworkHelper(this);
        preferences = new AppPreferences(this);
        bottomAdLayout = (LinearLayout) findViewById(R.id.linads);
        topAdLayout = (LinearLayout) findViewById(R.id.linadstop);
        viewFragmentText = (TextView) findViewById(R.id.view_fragment);
        blinkImage = (ImageView) findViewById(R.id.viewimg);

        adUnitId = preferences.getAdsCode();
        apiBaseUrl = preferences.getDecrypted();
        // The screen must be started with extras; a missing viewsecond key gives 0 and a
        // zero-length countdown.
        viewSeconds = getIntent().getExtras().getInt("viewsecond");

        Animation blinkAnim = AnimationUtils.loadAnimation(this, R.anim.blink);
        blinkImage.setAnimation(blinkAnim);

        // Without an ad code no banner and no listener exist, so no countdown ever starts.
        if (!preferences.getAdsCode().equalsIgnoreCase("")) {
            topAdView = new AdView(this);
            topAdView.setAdSize(AdSize.BANNER);
            topAdView.setAdUnitId(adUnitId);
            topAdLayout.addView(topAdView);

            AdRequest adRequestTop = new AdRequest.Builder()
                    .build();
            topAdView.loadAd(adRequestTop);
        }

        if (!preferences.getAdsCode().equalsIgnoreCase("")) {
            bottomAdView = new AdView(this);
            bottomAdView.setAdSize(AdSize.BANNER);
            bottomAdView.setAdUnitId(adUnitId);
            bottomAdLayout.addView(bottomAdView);

            AdRequest adRequestBottom = new AdRequest.Builder()
                    .build();
            bottomAdView.loadAd(adRequestBottom);
        }

        userId = preferences.getUserId();
        userName = preferences.getName();
        adsId = preferences.getAdsId();
        // Built as the "station" string resource, userId, the "allindration" resource and
        // userName. Only its hexDigest is sent.
        sessionKey = getResources().getString(R.string.station) + userId
                + getResources().getString(R.string.allindration) + userName;
        // The banners only exist when an ad unit is configured
        if (topAdView != null) {
            topAdView.setAdListener(new AdListener() {

                public void onAdClosed() {
                }

                public void onAdFailedToLoad(int errorCode) {
                }

                public void onAdLeftApplication() {
                }

                // Whichever banner loads first starts the countdown; a later load or a refresh of
                // either only sets adLoaded again.
                public void onAdLoaded() {
                    adLoaded = true;
                    if (!timerStarted) {
                        timerStarted = true;
                        startCountdown();
                    }
                }

                public void onAdOpened() {
                    super.onAdOpened();
                }
            });
        }
        if (bottomAdView != null) {
            bottomAdView.setAdListener(new AdListener() {

                public void onAdClosed() {
                }

                public void onAdFailedToLoad(int errorCode) {
                }

                public void onAdLeftApplication() {
                }

                public void onAdLoaded() {
                    adLoaded = true;
                    if (!timerStarted) {
                        timerStarted = true;
                        startCountdown();
                    }
                }

                public void onAdOpened() {
                    super.onAdOpened();
                }
            });
        }
    }

    /**
     * A stop cuts a running countdown short, and clearing timerStarted lets onRestart start over,
     * e.g. 30 seconds stopped after 20 restarts at 30.
     */
    public void onStop() {
        super.onStop();
        if (timerStarted && viewTimer != null) {
            viewTimer.cancel();
            viewTimer = null;
            timerStarted = false;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (adLoaded && !timerStarted) {
            timerStarted = true;
            startCountdown();
        }
    }
}
