/*
 * Shows the user's task limits and success counts and sends the Next button to the screen for a
 * task kind that still has work. On a resume with pendingFetch set, fetchTasks starts TaskFetcher,
 * which writes the limits, successes and per-task seconds into the labels and into AppPreferences.
 * openNextScreen reads those preference values back, so it works from the last successful fetch.
 * When interstitialFlag is "0" and an interstitial unit is configured, Next shows an interstitial
 * first; its close listener sets adClosed, and the next onResume that sees it opens the next
 * screen. pendingFetch is set again after navigating, so a later resume refetches the counts.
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
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskActivity extends AppCompatActivity {
    private LinearLayout bottomLayout;
    private AdView bottomAdView;
    private Button nextButton;

    private LinearLayout topLayout;
    private AdView topAdView;

    private NetworkHelper networkClient;
    private AppPreferences preferences;
    private String baseUrl;

    private String userId;
    private String userName;
    /**
     * userId followed by userName, e.g. "12" and "abc" give "12abc"; only its hexDigest is sent.
     */
    private String sessionKey;
    private String adsId;
    private String typeId;

    private TextView viewLimitText;
    private TextView viewSuccessText;
    private TextView installLimitText;
    private TextView installSuccessText;
    private TextView clickLimitText;
    private TextView clickSuccessText;

    /**
     * Parsed from preferences on every openNextScreen call; the *Second values go to the task
     * screen as intent extras.
     */
    private int viewSecond;
    private int installSecond;
    private int clickSecond;
    private int viewLimit;
    private int installLimit;
    private int clickLimit;
    private int viewSuccess;
    private int installSuccess;
    private int clickSuccess;
    /**
     * Sum of the three success counts; openNextScreen matches it as a string against the two id
     * lists.
     */
    private int totalSuccess;

    /**
     * Comma-separated id lists read from preferences. split always returns at least one element
     * for a non-null string (an empty string gives one empty element), so openNextScreen always
     * has a list to search.
     */
    private String installIds = "";
    private String clickIds = "";
    /**
     * Parsed once in onCreate, so a later change to the preference strings is seen only after the
     * activity is recreated.
     */
    private String[] installIdList;
    private String[] clickIdList;

    private ProgressDialog progressDialog;
    /**
     * True when the next onResume should refetch; it starts true so the first resume loads the
     * counts.
     */
    private boolean pendingFetch = true;
    /**
     * Null unless onCreate saw the flag "0" and a unit code; reloadInterstitial replaces it after
     * each close or failed load.
     */
    private InterstitialAd interstitialAd;
    /**
     * "0" puts an interstitial before navigation; any other value navigates directly.
     */
    private String interstitialFlag;
    /**
     * Set by the interstitial's close listener and cleared by onResume after it navigates.
     */
    private boolean adClosed = false;
    /**
     * Read by showInterstitial to decide whether to replace the ad before moving on.
     */
    private boolean adLoadFailed = false;

    /**
     * Runs only when online. Offline, nothing happens and the labels keep their previous text. The
     * spinner cannot be cancelled and is dismissed in TaskFetcher.onPostExecute or onDestroy.
     */
    private void fetchTasks() {
        try {
            if (networkClient.isNetworkConnected()) {
                showProgress("Wait.....");
                new TaskFetcher().execute();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The listener ties the ad to this activity's state: closing suppresses the next refetch,
     * replaces the spent ad and marks navigation as pending, while load results toggle
     * adLoadFailed.
     */
    private InterstitialAd createInterstitial() {
        InterstitialAd ad = new InterstitialAd(this);
        ad.setAdUnitId(this.preferences.getInterstitialAdsCode());
        ad.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Keeps the resume that follows the ad from refetching before it navigates;
                // openNextScreen sets the flag back.
                pendingFetch = false;
                // A shown interstitial cannot be shown again, so a new instance is created and
                // loaded.
                reloadInterstitial();
                adClosed = true;
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                adLoadFailed = true;
            }

            @Override
            public void onAdLoaded() {
                adLoadFailed = false;
            }
        });
        return ad;
    }

    /**
     * Starts a request only when none is loading or loaded, so repeated calls don't overlap.
     */
    private void loadInterstitial() {
        if (!this.preferences.getInterstitialAdsCode().equalsIgnoreCase("")) {
            try {
                if (!this.interstitialAd.isLoading()) {
                    if (!this.interstitialAd.isLoaded()) {
                        this.interstitialAd.loadAd(new AdRequest.Builder().build());
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * If an ad is ready it is shown, and navigation happens later in onResume after it closes.
     * Otherwise the user moves on at once, with a failed ad replaced first. With no interstitial
     * unit configured, the user moves on at once too.
     */
    private void showInterstitial() {
        if (!this.preferences.getInterstitialAdsCode().equalsIgnoreCase("")) {
            try {
                if (this.interstitialAd != null && this.interstitialAd.isLoaded()) {
                    this.interstitialAd.show();
                } else if (adLoadFailed) {
                    reloadInterstitial();
                    openNextScreen();
                } else {
                    openNextScreen();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            openNextScreen();
        }
    }

    /**
     * The new instance has no load state, and adLoadFailed keeps its old value until the new load
     * reports back.
     */
    private void reloadInterstitial() {
        if (!this.preferences.getInterstitialAdsCode().equalsIgnoreCase("")) {
            try {
                this.interstitialAd = createInterstitial();
                loadInterstitial();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Does nothing when no dialog has been created.
     */
    protected void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Each call creates a new dialog and overwrites the field, so dismissProgress can only reach
     * the latest one.
     */
    protected void showProgress(String msg) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(msg);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    protected void onDestroy() {
        // Dismisses the spinner so a fetch still running at destroy does not leave its dialog on a
        // finished activity.
        dismissProgress();
        super.onDestroy();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task);
        adClosed = false;
        this.viewLimitText = (TextView) findViewById(R.id.txttaskview);
        this.viewSuccessText = (TextView) findViewById(R.id.txtsuccessview);
        this.installLimitText = (TextView) findViewById(R.id.txttaskinstall);
        this.installSuccessText = (TextView) findViewById(R.id.txtsucessinstall);
        this.clickLimitText = (TextView) findViewById(R.id.txttaskclick);
        this.clickSuccessText = (TextView) findViewById(R.id.txtsucessclick);
        this.nextButton = (Button) findViewById(R.id.nextbtn);
        this.topLayout = (LinearLayout) findViewById(R.id.tasktop);
        this.bottomLayout = (LinearLayout) findViewById(R.id.taskbottom);
        getSupportActionBar().setTitle("Task");
        this.networkClient = new NetworkHelper(this);
        this.preferences = new AppPreferences(this);
        // Base URL for API calls; TaskFetcher appends the endpoint path to it.
        this.baseUrl = this.preferences.getDecrypted();
        this.installIds = this.preferences.getViewCnt();
        this.clickIds = this.preferences.getViewClick();
        this.installIdList = this.installIds.split(",");
        this.clickIdList = this.clickIds.split(",");
        this.userId = this.preferences.getUserId();
        this.userName = this.preferences.getName();
        this.adsId = this.preferences.getAdsId();
        this.typeId = this.preferences.getTypeId();
        this.sessionKey = this.userId + this.userName;
        // With an empty ad code no banner is created; both banners use the same unit.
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
        // Ensures the onResume that follows onCreate loads the counts.
        pendingFetch = true;
        this.interstitialFlag = this.preferences.getInterstitialTypeId();
        // Both conditions are required; otherwise interstitialAd stays null and Next with flag "0"
        // still moves on through showInterstitial's fallbacks.
        if (this.interstitialFlag.equalsIgnoreCase("0") && !this.preferences.getInterstitialAdsCode().equalsIgnoreCase("")) {
            try {
                this.interstitialAd = createInterstitial();
                loadInterstitial();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        this.nextButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Offline, Next only shows a toast; neither the ad nor navigation happens.
                if (networkClient.isNetworkConnected()) {
                    if (interstitialFlag.equalsIgnoreCase("0")) {
                        showInterstitial();
                    } else {
                        openNextScreen();
                    }
                } else {
                    Toast.makeText(TaskActivity.this, "Network is not available..!", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    // Opens the screen of the next unfinished task, or reports success when all are done.
    public void openNextScreen() {
        Intent intent;
        try {
            // A non-numeric preference value throws NumberFormatException, caught below: nothing
            // opens and pendingFetch is not set again.
            this.viewSecond = Integer.parseInt(this.preferences.getViewSecond());
            this.installSecond = Integer.parseInt(this.preferences.getInstallSecond());
            this.clickSecond = Integer.parseInt(this.preferences.getClickSecond());
            this.viewSuccess = Integer.parseInt(this.preferences.getSuccessView());
            this.installSuccess = Integer.parseInt(this.preferences.getSuccessInstall());
            this.clickSuccess = Integer.parseInt(this.preferences.getSuccessClick());
            this.totalSuccess = this.viewSuccess + this.installSuccess + this.clickSuccess;
            // The *Limit fields hold the server limits and the *Success fields the successes so
            // far. "limit > success" therefore means work remains: view_limit 5 and success_view 3
            // give 5 > 3.
            this.viewLimit = Integer.parseInt(this.preferences.getViewLimit());
            this.installLimit = Integer.parseInt(this.preferences.getInstallLimit());
            this.clickLimit = Integer.parseInt(this.preferences.getClickLimit());
            if (this.viewLimit > this.viewSuccess || this.installLimit > this.installSuccess || this.clickLimit > this.clickSuccess) {
                // Click and install tasks are placed by position. For example, clickIds "2,5" with
                // successes view 1, install 0, click 1 gives totalSuccess 2, so ClickActivity
                // opens if clicks remain. When both lists hold the number, click is checked first.
                if (Arrays.asList(this.clickIdList).contains(String.valueOf(this.totalSuccess)) && this.clickLimit > this.clickSuccess) {
                    intent = new Intent(this, ClickActivity.class);
                    intent.putExtra("clicksecond", this.clickSecond);
                    startActivity(intent);
                } else if (Arrays.asList(this.installIdList).contains(String.valueOf(this.totalSuccess)) && this.installLimit > this.installSuccess) {
                    intent = new Intent(this, InstallActivity.class);
                    intent.putExtra("installsecond", this.installSecond);
                    startActivity(intent);
                } else if (this.viewLimit == this.viewSuccess || this.viewLimit <= this.viewSuccess) {
                    if (this.clickLimit == this.clickSuccess || this.clickLimit <= this.clickSuccess) {
                        if (this.installLimit == this.installSuccess || this.installLimit <= this.installSuccess) {
                            if (this.viewLimit != this.viewSuccess && this.viewLimit > this.viewSuccess) {
                                startActivity(new Intent(this, ViewActivity.class).putExtra("viewsecond", this.viewSecond));
                            }
                        } else {
                            startActivity(new Intent(this, InstallActivity.class).putExtra("installsecond", this.installSecond));
                        }
                    } else {
                        startActivity(new Intent(this, ClickActivity.class).putExtra("clicksecond", this.clickSecond));
                    }
                } else {
                    // Views remain and no list matched, e.g. limits 5/2/2 with successes 3/0/0
                    // give totalSuccess 3, which opens the view task.
                    intent = new Intent(this, ViewActivity.class);
                    intent.putExtra("viewsecond", this.viewSecond);
                    startActivity(intent);
                }
            } else {
                Toast.makeText(this, "Success", Toast.LENGTH_SHORT).show();
            }
            // Also set when only the toast was shown, so the next resume refetches.
            pendingFetch = true;
        } catch (Exception ex) {
        }
    }

    /**
     * Handles the deferred refetch and the deferred navigation independently; either, both or
     * neither can run.
     */
    public void onResume() {
        super.onResume();
        if (pendingFetch) {
            fetchTasks();
            // Cleared after starting the fetch, so later resumes don't refetch until
            // openNextScreen sets it again.
            pendingFetch = false;
        }
        // The navigation that showInterstitial skipped while the ad was showing happens here.
        if (adClosed) {
            openNextScreen();
            adClosed = false;
        }
    }

    /**
     * Posts the ids with the hashed session key; on a "True" Success it copies the nine limit,
     * second and success values into preferences and six of them into the labels.
     */
    public class TaskFetcher extends AsyncTask<Void, Void, Void> {
        String response = "";

        protected Void doInBackground(Void... voids) {
            String encryptedKey = preferences.hexDigest(sessionKey);
            // Form parameters, in order: adsId, typeId, userId and the hashed session
            // key.
            response = networkClient.postRequest(baseUrl + ApiConstants.pageAdsLimit, String.format(ApiConstants.formatAdsTypeParams, adsId, typeId, userId, encryptedKey));
            return null;
        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                dismissProgress();
                // With a null or empty response, a Success other than "True" or malformed JSON,
                // nothing changes, but the spinner has already been dismissed.
                if (response != null && !response.equalsIgnoreCase("")) {
                    JSONObject jsonObject = new JSONObject(response);
                    // getString throws JSONException for a missing key, which stops the copy
                    // partway, and values written before it keep their new contents.
                    if (jsonObject.getString("Success").equalsIgnoreCase("True")) {
                        viewLimitText.setText(jsonObject.getString("view_limit"));
                        viewSuccessText.setText(jsonObject.getString("success_view"));
                        preferences.setViewLimit(jsonObject.getString("view_limit"));
                        // The *_second values are only stored, not shown; openNextScreen reads
                        // them.
                        preferences.setViewSecond(jsonObject.getString("view_second"));
                        preferences.setSuccessView(jsonObject.getString("success_view"));
                        installLimitText.setText(jsonObject.getString("install_limit"));
                        installSuccessText.setText(jsonObject.getString("success_install"));
                        preferences.setInstallLimit(jsonObject.getString("install_limit"));
                        preferences.setInstallSecond(jsonObject.getString("install_second"));
                        preferences.setSuccessInstall(jsonObject.getString("success_install"));
                        clickLimitText.setText(jsonObject.getString("click_limit"));
                        clickSuccessText.setText(jsonObject.getString("success_click"));
                        preferences.setClickLimit(jsonObject.getString("click_limit"));
                        preferences.setClickSecond(jsonObject.getString("click_second"));
                        preferences.setSuccessClick(jsonObject.getString("success_click"));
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
}
