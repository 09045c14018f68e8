package all.india.radio.station;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import all.india.radio.station.Activity.ClickActivity;
import all.india.radio.station.Activity.InstallActivity;
import all.india.radio.station.Activity.LoginActivity;
import all.india.radio.station.Activity.MainActivity;
import all.india.radio.station.Activity.RegistrationActivity;
import all.india.radio.station.Activity.ViewActivity;
import all.india.radio.station.util.AppPreferences;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import standin.AppHost;

/**
 * The rules the earn-side jobs rest on: form checks, the Next routing, refused logins and payments.
 */
public class EarnRulesTest extends EarnTestBase {

    @Test
    public void registrationFormChecksEachFieldThenTheTermsBox() throws Exception {
        LoginActivity login = (LoginActivity) fromDrawer(startApp(), R.id.drawer_login);
        // "As" has two characters; three are needed.
        RegistrationActivity registration = signUp(login, "As", MOBILE, PASSWORD, PASSWORD, true);
        assertEquals("username must have 3 character!", error(registration, R.id.username));
        // A five-digit mobile number is refused; MOBILE has ten digits.
        fill(registration, "Asha", "98765", PASSWORD, PASSWORD, true);
        assertEquals("enter valid mobile number!", error(registration, R.id.mobileno));
        // A five-character password is refused, while the seven-character PASSWORD passes.
        fill(registration, "Asha", MOBILE, "12345", "12345", true);
        assertEquals("password must have 5 character long!", error(registration, R.id.password));
        fill(registration, "Asha", MOBILE, PASSWORD, "secret2", true);
        assertEquals("retype your password correctly!", error(registration, R.id.confirmpassword));
        // An unchecked terms box gives a toast, not a field error.
        fill(registration, "Asha", MOBILE, PASSWORD, PASSWORD, false);
        assertEquals("Please apply terms and privacy policy", ShadowToast.getTextOfLatestToast());
        // No dialog at all: each refusal stopped before a request and its progress dialog.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void loginFormChecksMobileThenPassword() throws Exception {
        LoginActivity login = (LoginActivity) fromDrawer(startApp(), R.id.drawer_login);
        // Eleven digits are refused as well as five.
        signIn(login, "98765432101", PASSWORD);
        assertEquals("enter valid mobile number!", error(login, R.id.mobile_login));
        signIn(login, MOBILE, "12345");
        assertEquals("password must have 5 character long!", error(login, R.id.password_login));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void wrongPasswordIsRefusedWithTheServersMessage() throws Exception {
        LoginActivity login = (LoginActivity) fromDrawer(startApp(), R.id.drawer_login);
        signUp(login, "Asha", MOBILE, PASSWORD, PASSWORD, true);
        waitForToast("Registration successful, please login");
        signIn(login, MOBILE, "wrong12");
        waitForToast("Invalid mobile number or password");
        // A refused login stores no session and leaves the login screen open.
        assertFalse(new AppPreferences(login).isLoggedIn());
        assertFalse(login.isFinishing());
    }

    @Test
    public void nextOpensTheTaskWithRoomOnceViewsAreDoneThenSaysSuccess() throws Exception {
        MainActivity main = loggedIn();
        recordTasks(0, 5);
        recordTasks(1, 1);
        recordTasks(2, 1);
        // With views at their limit of 5 and installs and clicks both at 1, Next picks Click
        // before Install.
        ActivityController<? extends Activity> task = taskScreen(main, "5", "1", "1");
        assertEquals(ClickActivity.class.getName(), nextScreen(task));
        recordTasks(2, 1);
        refresh(task, "5", "1", "2");
        assertEquals(InstallActivity.class.getName(), nextScreen(task));
        recordTasks(1, 1);
        refresh(task, "5", "2", "2");
        task.get().findViewById(R.id.nextbtn).performClick();
        assertEquals("Success", ShadowToast.getTextOfLatestToast());
        // Earlier starts were already taken by nextStarted, so null means this press started
        // nothing.
        assertNull(shadowOf(task.get()).getNextStartedActivity());
    }

    @Test
    public void paymentRefusesAnEmptyAmountAndOneBeyondTheWallet() throws Exception {
        MainActivity main = loggedIn();
        recordTasks(1, 1);
        Activity payment = fromDrawer(main, R.id.drawer_payment);
        payment.findViewById(R.id.submit).performClick();
        assertEquals("Enter Valid Amount", ShadowToast.getTextOfLatestToast());
        type(payment, R.id.enteramount, "5");
        payment.findViewById(R.id.submit).performClick();
        waitForToast("Amount is more than your balance of 0.50");
    }

    @Test
    public void nextWithNoInterstitialUnitOpensTheTaskAtOnce() throws Exception {
        MainActivity main = loggedIn();
        new AppPreferences(main).setInterstitialAdsCode("");
        assertEquals(ViewActivity.class.getName(), nextScreen(taskScreen(main, "0", "0", "0")));
    }

    @Test
    public void viewAndClickCountdownsWaitWhileTheUserIsAwayAndStartAgainOnReturn() throws Exception {
        MainActivity main = loggedIn();
        ActivityController<? extends Activity> task = taskScreen(main, "0", "0", "0");
        awayAndBack(task, "View Task Complete");
        recordTasks(0, 1);
        recordTasks(1, 1);
        // The view finished in awayAndBack makes 1, and one more recorded view makes 2.
        refresh(task, "2", "1", "0");
        awayAndBack(task, "Click Task Complete");
    }

    @Test
    public void progressDialogsCloseWithTheirScreen() throws Exception {
        MainActivity main = loggedIn();
        // Commands given to this executor never run, so every request's progress dialog stays up
        // until its screen closes.
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
                // the server's answers never come
            }
        });
        for (int item : new int[] {R.id.drawer_task, R.id.drawer_wallet, R.id.drawer_history, R.id.drawer_noti, R.id.drawer_more,
                R.id.drawer_payment}) {
            selectDrawerItem(main, item);
            ActivityController<? extends Activity> screen = startedController(main);
            // Payment shows its dialog only after a valid amount is submitted; an empty amount is
            // refused with a toast first.
            if (item == R.id.drawer_payment) {
                type(screen.get(), R.id.enteramount, "0.50");
                screen.get().findViewById(R.id.submit).performClick();
            }
            assertClosesWithScreen(screen);
        }
        // Login and registration are built directly; their requests also never get an answer.
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        signIn(login.get(), MOBILE, PASSWORD);
        assertClosesWithScreen(login);
        ActivityController<RegistrationActivity> registration = Robolectric.buildActivity(RegistrationActivity.class).setup();
        fill(registration.get(), "Ravi", "9876500000", PASSWORD, PASSWORD, true);
        assertClosesWithScreen(registration);
    }

    @Test
    public void aLinkNoAppCanOpenShowsAMessage() throws Exception {
        MainActivity main = loggedIn();
        // With this set, starting an intent no activity can handle throws, which leads the app to
        // show its message.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        selectDrawerItem(main, R.id.drawer_policy);
        assertEquals("No app found to open the link", ShadowToast.getTextOfLatestToast());
        Activity telegram = fromDrawer(main, R.id.drawer_telegram);
        // The reset keeps the earlier, identical toast from satisfying the next check.
        ShadowToast.reset();
        telegram.findViewById(R.id.tvJoinLink).performClick();
        assertEquals("No app found to open the link", ShadowToast.getTextOfLatestToast());
        RecyclerView apps = (RecyclerView) fromDrawer(main, R.id.drawer_more).findViewById(R.id.moreapprec);
        waitForRows(apps, 3);
        ShadowToast.reset();
        tapRow(apps, 0);
        assertEquals("No app found to open the link", ShadowToast.getTextOfLatestToast());
    }

    /** Opens the task that Next leads to, leaves it for longer than its countdown, then comes back. */
    private void awayAndBack(ActivityController<? extends Activity> task, String done) throws Exception {
        task.get().findViewById(R.id.nextbtn).performClick();
        ActivityController<? extends Activity> screen = startedController(task.get());
        // Three seconds pass inside a countdown of 10 s or more before the user leaves.
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        screen.pause().stop();
        // Thirty seconds away is longer than the whole countdown.
        shadowOf(Looper.getMainLooper()).idleFor(30, TimeUnit.SECONDS);
        // While stopped, the task must not complete.
        assertFalse(AppHost.idleUntil(dialogShown(done), 2000));
        screen.restart().start().resume();
        waitForDialog(done);
        // The screen is closed, so its dialogs do not stay up during later steps.
        screen.pause().stop().destroy();
    }

    private static void assertClosesWithScreen(ActivityController<? extends Activity> screen) {
        // The latest dialog is the progress dialog of the request just made.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        screen.pause().stop().destroy();
        assertFalse(progress.isShowing());
    }

    /** Presses Next; answers the screen it opened, without opening it. */
    private String nextScreen(ActivityController<? extends Activity> task) throws Exception {
        task.get().findViewById(R.id.nextbtn).performClick();
        // nextStarted takes the intent off the queue, so the screen is never built.
        return nextStarted(task.get()).getComponent().getClassName();
    }
}
