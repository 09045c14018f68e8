/*
 * Shows a screen with two banners and a join link. Tapping the link opens the link stored in
 * AppPreferences when the messenger package named in the click handler is installed, or that
 * package's store details page otherwise; a missing handler for either becomes a toast.
 */
package all.india.radio.station.Activity;

import all.india.radio.station.R;
import all.india.radio.station.util.AppPreferences;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class TelegramActivity extends AppCompatActivity {

    private LinearLayout bottomLayout;
    private AppPreferences preferences;
    private AdView bottomAdView;
    private LinearLayout topLayout;
    private AdView topAdView;
    private TextView joinLinkText;
    private Context context;

    /**
     * A NameNotFoundException from getApplicationInfo means the package is absent; flags 0 ask for
     * no extra information. Where the platform filters package visibility, a package this app
     * cannot see is also reported as absent.
     */
    public static boolean isAppInstalled(Context context, String packagename) {
        try {
            context.getApplicationContext().getPackageManager().getApplicationInfo(packagename, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Unlike the other screens, this one loads the banner without checking for an empty ad code,
     * and it tags the request with a fixed test-device id, so that device receives test ads. The
     * banner spans the full width.
     */
    public void loadTopAd() {
        topAdView = new AdView(this.context);
        topAdView.setAdSize(AdSize.BANNER);
        topAdView.setAdUnitId(this.preferences.getAdsCode());

        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        adRequestBuilder.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");

        topAdView.loadAd(adRequestBuilder.build());

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        topLayout.addView(topAdView, params);
    }


    /**
     * Same as loadTopAd, except that the banner wraps its content instead of filling the width.
     */
    public void loadBottomAd() {

        bottomAdView = new AdView(this.context);
        bottomAdView.setAdSize(AdSize.BANNER);
        bottomAdView.setAdUnitId(this.preferences.getAdsCode());

        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        adRequestBuilder.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");

        bottomAdView.loadAd(adRequestBuilder.build());

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        bottomLayout.addView(bottomAdView, params);

    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_telegram);
        getSupportActionBar().hide();
        // The activity itself; the ad views and the click listener use it as their Context.
        this.context = this;

        preferences = new AppPreferences(context);

        bottomLayout = (LinearLayout) findViewById(R.id.linearlayout);
        topLayout = (LinearLayout) findViewById(R.id.toplinearlayout);
        joinLinkText = (TextView) findViewById(R.id.tvJoinLink);

        // Both banners load before the listener is set, so ad loading does not wait on the link.
        loadBottomAd();
        loadTopAd();


        joinLinkText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (isAppInstalled(context, "org.telegram.messenger")) {
                    try {
                        // Uses the link from AppPreferences as stored.
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(preferences.getLink())));
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(context, "No app found to open the link", Toast.LENGTH_LONG).show();
                    }
                } else {
                    try {
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=org.telegram.messenger")));
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(context, "No app found to open the link", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

    }
}
