/*
 * Runs the radio app's main screen: a navigation drawer whose items open other activities, swap
 * the fragment container between home tabs and favorites, share, rate or open the privacy policy,
 * plus a now-playing bar driven by the RadioPlayerService singleton. onCreate loads preferences,
 * builds the drawer menu, registers a call listener and adds the home fragment on a fresh start.
 * onResume then shows or hides the bar from the service's playing state. The pause button, a
 * ringing call and the quit dialog each stop the service, and the checked drawer index is kept in
 * a static field saved across recreation.
 */
package all.india.radio.station.Activity;

import all.india.radio.station.Model.ItemRadio;
import all.india.radio.station.R;
import all.india.radio.station.Utils.RadioPlayerService;
import all.india.radio.station.fragment.FavoriteFragment;
import all.india.radio.station.home.HomeTabsFragment;
import all.india.radio.station.util.AppPreferences;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener {
    /**
     * Position of the last tapped top-level drawer item. Being static, every instance shares it.
     * It is written into the saved state and reset to 0 only when onCreate runs without saved
     * state.
     */
    private static int selectedIndex;
    private ActionBarDrawerToggle drawerToggle;
    private DrawerLayout drawerLayout;
    private ImageView logoView;
    private AppPreferences preferences;
    private RelativeLayout mainBar;
    private NavigationView navigationView;
    private ImageView pauseButton;
    private TextView stationName;
    private RelativeLayout volumeBar;
    /**
     * baseUrl is joined with each station's image path in showNowPlaying. changeType is read again
     * from preferences each time the menu is built for a logged-out user.
     */
    private String baseUrl, changeType;
    /**
     * Kept in a field so onDestroy can unregister the same listener object that onCreate
     * registered.
     */
    private CallStateListener callStateListener;

    /**
     * When logged in, shows the six account items and hides login. Otherwise it hides those six
     * and shows login only when the stored change type equals "0", ignoring case. navigationView
     * and preferences must already be set, as onCreate does before calling this.
     */
    private void updateDrawerMenu() {
        Menu menu = navigationView.getMenu();

        if (preferences.isLoggedIn()) {
            menu.findItem(R.id.drawer_task).setVisible(true);
            menu.findItem(R.id.drawer_wallet).setVisible(true);
            menu.findItem(R.id.drawer_history).setVisible(true);
            menu.findItem(R.id.drawer_payment).setVisible(true);
            menu.findItem(R.id.drawer_noti).setVisible(true);
            menu.findItem(R.id.drawer_telegram).setVisible(true);
            menu.findItem(R.id.drawer_login).setVisible(false);
        } else {
            menu.findItem(R.id.drawer_task).setVisible(false);
            menu.findItem(R.id.drawer_wallet).setVisible(false);
            menu.findItem(R.id.drawer_history).setVisible(false);
            menu.findItem(R.id.drawer_payment).setVisible(false);
            menu.findItem(R.id.drawer_noti).setVisible(false);
            menu.findItem(R.id.drawer_telegram).setVisible(false);

            // getChangeType() must not return null here, or equalsIgnoreCase throws before any login
            // item is set.
            changeType = preferences.getChangeType();
            if (changeType.equalsIgnoreCase("0")) {
                menu.findItem(R.id.drawer_login).setVisible(true);
            } else {
                menu.findItem(R.id.drawer_login).setVisible(false);
            }
        }

    }

    public void showNowPlaying() {
        // The station comes from the service singleton; onResume calls this only when the service
        // reports that it is playing.
        ItemRadio currentStation = RadioPlayerService.getInstance().getPlayingStation();

        // The bar's views are looked up on every call rather than once in onCreate, so this must
        // run after setContentView.
        logoView = (ImageView) findViewById(R.id.main_bar_logo);
        stationName = (TextView) findViewById(R.id.main_bar_station);

        pauseButton = (ImageView) findViewById(R.id.main_pause);
        pauseButton.setOnClickListener(this);
        // The image URL is plain concatenation: a base of "b/" and a path of "a.png" give
        // "b/a.png". The launcher icon shows until the image loads.
        Picasso.get().load(baseUrl + currentStation.getImageUrl())
                .placeholder(R.mipmap.ic_launcher)
                .into(logoView);
        stationName.setText(currentStation.getRadioName());

        mainBar.setVisibility(View.VISIBLE);

    }

    /**
     * Builds the toolbar's drawer toggle; both overrides only call the default behavior. syncState
     * after adding the listener makes the toolbar icon match the drawer's current open or closed
     * state.
     */
    public void setupDrawerToggle(Toolbar toolbar) {
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.drawer_open, R.string.drawer_close) {

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);

            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);

            }
        };
        drawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.syncState();
    }

    /**
     * true starts RadioPlayerService. false stops it and hides the bar at once, without waiting
     * for the service to finish.
     */
    public void togglePlayback(boolean showNowPlaying) {
        if (showNowPlaying) {
            startService(new Intent(this, RadioPlayerService.class));
        } else {
            stopService(new Intent(this, RadioPlayerService.class));
            mainBar.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        // Finds the tapped item's position by identity so it can be saved. Only top-level items
        // are counted, so an item inside a submenu never matches and leaves the index unchanged.
        for (int index = 0; index < navigationView.getMenu().size(); index++) {
            if (navigationView.getMenu().getItem(index) == menuItem) {
                selectedIndex = index;
            }
        }
        // Each handled id returns true, which lets NavigationView show the item as selected; any
        // other id falls through to false.
        switch (menuItem.getItemId()) {
            case R.id.drawer_task:
                startActivity(new Intent(MainActivity.this, TaskActivity.class));
                return true;
            case R.id.drawer_wallet:
                startActivity(new Intent(MainActivity.this, WalletActivity.class));
                return true;
            case R.id.drawer_noti:
                startActivity(new Intent(MainActivity.this, NotificationActivity.class));
                return true;
            case R.id.drawer_telegram:
                startActivity(new Intent(MainActivity.this, TelegramActivity.class));
                return true;
            case R.id.drawer_login:
                startActivity(new Intent(this, LoginActivity.class));
                return true;
            case R.id.drawer_recent:
                // replace removes whatever fragment is in the container. Home and favorites use
                // the same tag.
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new HomeTabsFragment(), "collapsing_toolbar").commit();
                return true;
            case R.id.drawer_favorite:
                menuItem.setChecked(true);
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new FavoriteFragment(), "collapsing_toolbar").commit();
                return true;

            case R.id.drawer_payment:
                startActivity(new Intent(MainActivity.this, PaymentActivity.class));
                return true;

            case R.id.drawer_history:
                startActivity(new Intent(MainActivity.this, HistoryActivity.class));
                return true;

            case R.id.drawer_share:
                // The share sheet opens only while this item is unchecked, and the item is checked
                // before the chooser starts.
                if (!menuItem.isChecked()) {
                    menuItem.setChecked(true);

                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);

                    // Logged-in users share a message with their referral code plus a store link
                    // built from this package name; others share the store link alone.
                    shareIntent.putExtra(Intent.EXTRA_TEXT, preferences.isLoggedIn() ? ("You have listen amzing FM Radio using this refer code "+preferences.getReferralCode() +
                            "\n http://play.google.com/store/apps/details?id=" + getPackageName()) :
                            "You have listen amzing FM Radio using this app download link \n" +
                                    "http://play.google.com/store/apps/details?id=" + getPackageName());
                    shareIntent.setType("text/plain");
                    startActivity(Intent.createChooser(shareIntent, "share"));
                }
                return true;


            case R.id.drawer_about:
                startActivity(new Intent(MainActivity.this, Aboutus.class));
                return true;

            case R.id.drawer_policy:
                // The link comes from preferences. If no app can view it, a toast is shown instead
                // of letting the exception escape.
                try {
                    startActivity(
                            new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(preferences.getPrivacyPolicyLink())));
                } catch (android.content.ActivityNotFoundException anfe) {
                    Toast.makeText(this, "No app found to open the link", Toast.LENGTH_LONG).show();
                }
                return true;

            case R.id.drawer_more:
                startActivity(new Intent(MainActivity.this, MoreAppActivity.class));
                return true;
            case R.id.drawer_rate:
                String currentAppPackage = getPackageName();
                // Tries the store app's market scheme first. If no app handles it, the same page
                // is opened over http instead.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + currentAppPackage)));
                } catch (android.content.ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + currentAppPackage)));
                }
                return true;

        }
        return false;
    }

    /**
     * Quit finishes the activity and stops the service. Minimize sends the user home while the
     * service keeps running. The neutral button only closes the dialog.
     */
    public void showQuitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setTitle(R.string.app_name);
        builder.setMessage(getResources().getString(R.string.message));
        builder.setPositiveButton(getResources().getString(R.string.quit), new QuitClickListener());
        builder.setNegativeButton(getResources().getString(R.string.minimize), new MinimizeClickListener());
        builder.setNeutralButton(getResources().getString(R.string.cancel), new NeutralClickListener());

        AlertDialog alert = builder.create();
        alert.show();
    }

    public void goToHomeScreen() {
        // Brings up the home screen in a new task; this activity goes to the background instead of
        // finishing.
        Intent homeIntent = new Intent(Intent.ACTION_MAIN);
        homeIntent.addCategory(Intent.CATEGORY_HOME);
        homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(homeIntent);
    }

    public void onBackPressed() {
        // An open drawer takes the first back press. Otherwise the quit dialog is shown instead of
        // the default finish.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            showQuitDialog();
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_pause:
                    // The bar's button stops the service outright through togglePlayback rather
                    // than pausing the stream.
                    togglePlayback(false);
                break;
            default:
                return;
        }
    }

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // preferences must exist before baseUrl is read and before updateDrawerMenu runs below.
        preferences = new AppPreferences(MainActivity.this);
        baseUrl = preferences.getLink2();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.navigationView = (NavigationView) findViewById(R.id.navigation_view);
        this.navigationView.setNavigationItemSelectedListener(this);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        this.volumeBar = (RelativeLayout) findViewById(R.id.lyt_volumeBar);
        // Depends on navigationView having been found just above.
        this.updateDrawerMenu();
        callStateListener = new CallStateListener();
        ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        this.mainBar = (RelativeLayout) findViewById(R.id.main_bar);
        // On recreation the fragment manager restores the container's fragment itself, so only the
        // checked item is reapplied. A fresh start resets the index, adds the home tabs and hides
        // the volume bar.
        if (savedInstanceState != null) {
            // The saved value is a top-level menu position, the same way onNavigationItemSelected
            // computes it.
            navigationView.getMenu().getItem(savedInstanceState.getInt("selected_index")).setChecked(true);
        } else {
            selectedIndex = 0;
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, new HomeTabsFragment(), "collapsing_toolbar").commit();

            volumeBar.setVisibility(View.GONE);
        }
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    protected void onDestroy() {
        ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(callStateListener, PhoneStateListener.LISTEN_NONE);
        super.onDestroy();
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    protected void onPause() {
        super.onPause();
    }

    protected void onResume() {
        super.onResume();
        // The bar is brought back in line with the service each time the activity returns to the
        // foreground.
        if (RadioPlayerService.getInstance().isPlaying()) {
            this.showNowPlaying();

        } else {
            this.mainBar.setVisibility(View.GONE);
        }

    }

    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("selected_index", selectedIndex);
    }

    public void onStart() {
        super.onStart();

    }

    public void onStop() {
        // Tells the service singleton that the activity is leaving the foreground, before the
        // framework's own stop handling runs.
        RadioPlayerService.getInstance().onActivityStopped();
        super.onStop();

    }

    /**
     * A ringing call stops playback, as the bar's pause button does.
     */
    class CallStateListener extends PhoneStateListener {
        /**
         * Acts only on the ringing state, and only while the service is playing. The number is not
         * used, and nothing here restarts playback after the call.
         */
        public void onCallStateChanged(int state, String incomingNumber) {
            if (state == TelephonyManager.CALL_STATE_RINGING && RadioPlayerService.getInstance().isPlaying()) {
                togglePlayback(false);
            }
        }
    }

    class MinimizeClickListener implements DialogInterface.OnClickListener {
        public void onClick(DialogInterface dialog, int which) {
            MainActivity.this.goToHomeScreen();
        }
    }

    class NeutralClickListener implements DialogInterface.OnClickListener {
        /**
         * Empty on purpose: the dialog closes after any button, so cancel needs no action.
         */
        public void onClick(DialogInterface dialog, int which) {
        }
    }

    class QuitClickListener implements DialogInterface.OnClickListener {
        public void onClick(DialogInterface dialog, int which) {
            // The service is stopped as well as the activity, so playback does not go on after
            // quitting.
            MainActivity.this.finish();
            MainActivity.this.stopService(new Intent(MainActivity.this, RadioPlayerService.class));
        }
    }

}
