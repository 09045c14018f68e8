package all.india.radio.station;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import all.india.radio.station.Activity.LoginActivity;
import all.india.radio.station.Activity.MainActivity;
import all.india.radio.station.Activity.RegistrationActivity;
import all.india.radio.station.Activity.ViewActivity;
import all.india.radio.station.util.AppPreferences;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import standin.AppHost;

/**
 * Each earn-side job from the drawer, through the app's screens and the stand-in server.
 */
public class EarnJobsTest extends EarnTestBase {

    @Test
    public void registrationRegistersOnServerAndRefusesTheSameMobileAgain() throws Exception {
        LoginActivity login = (LoginActivity) fromDrawer(startApp(), R.id.drawer_login);
        RegistrationActivity registration = signUp(login, "Asha", MOBILE, PASSWORD, PASSWORD, true);
        waitForToast("Registration successful, please login");
        // A finishing screen means registration closed after success.
        assertTrue(registration.isFinishing());

        // Same mobile, different name and password, so the refusal rests on the mobile number
        // alone.
        registration = signUp(login, "Ravi", MOBILE, "other12", "other12", true);
        waitForToast("This mobile number is already registered");
        // When refused, the registration screen stays open.
        assertFalse(registration.isFinishing());
    }

    @Test
    public void loginStoresTheSessionAndTheDrawerShowsTheAccountItems() throws Exception {
        MainActivity main = loggedIn();
        AppPreferences preferences = new AppPreferences(main);
        assertTrue(preferences.isLoggedIn());
        // The first user registered on a fresh server gets id "1"; recordTasks relies on the same
        // id.
        assertEquals("1", preferences.getUserId());
        assertEquals("Asha", preferences.getName());
        Menu menu = ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu();
        assertTrue(menu.findItem(R.id.drawer_task).isVisible());
        assertTrue(menu.findItem(R.id.drawer_wallet).isVisible());
        assertFalse(menu.findItem(R.id.drawer_login).isVisible());
    }

    @Test
    public void taskScreenShowsLimitsAndCountsAndNextOpensTheDueViewTask() throws Exception {
        ActivityController<? extends Activity> task = taskScreen(loggedIn(), "0", "0", "0");
        // The limits are 5 views, 2 installs and 2 clicks; the other tests rely on these numbers.
        assertEquals("5", text(task.get(), R.id.txttaskview));
        assertEquals("2", text(task.get(), R.id.txttaskinstall));
        assertEquals("2", text(task.get(), R.id.txttaskclick));
        task.get().findViewById(R.id.nextbtn).performClick();
        Intent next = nextStarted(task.get());
        assertEquals(ViewActivity.class.getName(), next.getComponent().getClassName());
        // The view task gets its length in seconds as the "viewsecond" extra.
        assertEquals(10, next.getIntExtra("viewsecond", 0));
    }

    @Test
    public void viewTaskWaitsItsSecondsThenReportsTheView() throws Exception {
        ActivityController<? extends Activity> task = taskScreen(loggedIn(), "0", "0", "0");
        // The time is taken before Next, so the 10000 ms check below covers the full 10 second
        // countdown.
        long opened = SystemClock.uptimeMillis();
        Activity view = next(task);
        waitForDialog("View Task Complete");
        assertTrue(SystemClock.uptimeMillis() - opened >= 10000);
        assertEquals("1", new AppPreferences(view).getSuccessView());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs the button's handler, which closes the view screen.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(view.isFinishing());
        refresh(task, "1", "0", "0");
    }

    @Test
    public void installTaskReportsThePackageAddedAfterTheBannerIsTapped() throws Exception {
        MainActivity main = loggedIn();
        // Setting 0 counts views, 1 installs and 2 clicks, as the counts checked after each call
        // show.
        recordTasks(0, 2);
        ActivityController<? extends Activity> task = taskScreen(main, "2", "0", "0");
        Activity install = next(task);
        ((ViewGroup) install.findViewById(R.id.instop)).getChildAt(0).performClick();
        // another app's broadcast of the app's own action reports no install
        install.sendBroadcast(new Intent("Package_added").putExtra("pName", "com.example.fake"));
        // This 2 s wait must time out: a broadcast from another app must not complete the task.
        assertFalse(AppHost.idleUntil(dialogShown("Install Task Complete"), 2000));
        // The system's package-added broadcast, with a package URI and sent through the
        // application context, is what completes the task.
        install.getApplicationContext().sendBroadcast(
                new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.x")));
        waitForDialog("Install Task Complete");
        assertEquals("INSTALLED...!", ShadowToast.getTextOfLatestToast());
        // Installs go from 0 to 1; views stay at the 2 recorded above.
        refresh(task, "2", "1", "0");
    }

    @Test
    public void clickTaskWaitsItsSecondsThenReportsTheClick() throws Exception {
        MainActivity main = loggedIn();
        recordTasks(0, 2);
        recordTasks(1, 1);
        ActivityController<? extends Activity> task = taskScreen(main, "2", "1", "0");
        Activity click = next(task);
        waitForDialog("Click Task Complete");
        assertEquals("1", new AppPreferences(click).getSuccessClick());
        refresh(task, "2", "1", "1");
    }

    @Test
    public void walletShowsTheEarningsOfTheRecordedTasks() throws Exception {
        MainActivity main = loggedIn();
        recordTasks(0, 1);
        recordTasks(1, 1);
        recordTasks(2, 1);
        Activity wallet = fromDrawer(main, R.id.drawer_wallet);
        // The total is 0.80 = 0.10 view + 0.50 install + 0.20 click + 0.00 referral. The wallet
        // loads from the server, so the test waits for it.
        waitForText(wallet, R.id.txttotalamount, "0.80");
        assertEquals("0.10", text(wallet, R.id.txtview));
        assertEquals("0.50", text(wallet, R.id.txtinstall));
        assertEquals("0.20", text(wallet, R.id.txtclick));
        assertEquals("0.00", text(wallet, R.id.txtreferal));
    }

    @Test
    public void paymentRequestIsRecordedAndTakenFromTheWallet() throws Exception {
        MainActivity main = loggedIn();
        // One install gives a balance of 0.50.
        recordTasks(1, 1);
        Activity payment = fromDrawer(main, R.id.drawer_payment);
        // The request asks for the whole 0.50 balance, so the wallet drops to 0.00.
        type(payment, R.id.enteramount, "0.50");
        payment.findViewById(R.id.submit).performClick();
        waitForToast("Recharge request of 0.50 received");
        waitForText(fromDrawer(main, R.id.drawer_wallet), R.id.txttotalamount, "0.00");
    }

    @Test
    public void historyListsThePaymentRequests() throws Exception {
        MainActivity main = loggedIn();
        recordTasks(1, 1);
        // The request is posted straight to the server; method 1 is listed as Mobile Recharge with
        // status Pending.
        post("recharge_request.php", "userid=1&method=1&contact=" + MOBILE + "&amount=0.30");
        RecyclerView list = (RecyclerView) fromDrawer(main, R.id.drawer_history).findViewById(R.id.historyrec);
        waitForRows(list, 1);
        String row = AppHost.rowTexts(list).get(0);
        assertTrue(row, row.contains("Mobile Recharge") && row.contains("Asha") && row.contains(MOBILE)
                && row.contains("Pending") && row.contains("0.30"));
    }

    @Test
    public void notificationsAreListed() throws Exception {
        RecyclerView list = (RecyclerView) fromDrawer(loggedIn(), R.id.drawer_noti).findViewById(R.id.notirec);
        waitForRows(list, 3);
        List<String> rows = AppHost.rowTexts(list);
        // Each row joins the notification's time and text with " | ".
        assertEquals("2024-06-03 18:30:00 | New stations added in the Devotional category.", rows.get(0));
    }

    @Test
    public void moreAppsListsTheAppsAndATapOpensTheStorePage() throws Exception {
        Activity more = fromDrawer(startApp(), R.id.drawer_more);
        RecyclerView list = (RecyclerView) more.findViewById(R.id.moreapprec);
        waitForRows(list, 3);
        // Row 1 is the second app in the list.
        tapRow(list, 1);
        Intent store = nextStarted(more);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.example.dailyquiz", store.getDataString());
    }

    @Test
    public void telegramLinkOpensTheChannelWhenTelegramIsInstalledElseItsStorePage() throws Exception {
        Activity telegram = fromDrawer(loggedIn(), R.id.drawer_telegram);
        telegram.findViewById(R.id.tvJoinLink).performClick();
        // Telegram is not installed yet, so the link opens its store page.
        assertEquals("https://play.google.com/store/apps/details?id=org.telegram.messenger",
                nextStarted(telegram).getDataString());

        PackageInfo info = new PackageInfo();
        info.packageName = "org.telegram.messenger";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        // Once the package is installed on the shadow package manager, the same tap opens the
        // channel link instead.
        shadowOf(telegram.getPackageManager()).installPackage(info);
        telegram.findViewById(R.id.tvJoinLink).performClick();
        // The store-page intent was taken at the first nextStarted, so this one is the second
        // start.
        Intent open = nextStarted(telegram);
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://t.me/placeholder_radio", open.getDataString());
    }
}
