package all.india.radio.station;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import all.india.radio.station.Activity.ClickActivity;
import all.india.radio.station.Activity.InstallActivity;
import all.india.radio.station.Activity.LoginActivity;
import all.india.radio.station.Activity.MainActivity;
import all.india.radio.station.Activity.RegistrationActivity;
import all.india.radio.station.util.AppPreferences;

import android.app.Activity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The rules the earn-side jobs rest on: form checks, the Next routing, refused logins and payments.
 */
public class EarnRulesTest extends EarnTestBase {

    @Test
    public void registrationFormChecksEachFieldThenTheTermsBox() throws Exception {
        LoginActivity login = (LoginActivity) fromDrawer(startApp(), R.id.drawer_login);
        RegistrationActivity registration = signUp(login, "As", MOBILE, PASSWORD, PASSWORD, true);
        assertEquals("username must have 3 character!", error(registration, R.id.username));
        fill(registration, "Asha", "98765", PASSWORD, PASSWORD, true);
        assertEquals("enter valid mobile number!", error(registration, R.id.mobileno));
        fill(registration, "Asha", MOBILE, "12345", "12345", true);
        assertEquals("password must have 5 character long!", error(registration, R.id.password));
        fill(registration, "Asha", MOBILE, PASSWORD, "secret2", true);
        assertEquals("retype your password correctly!", error(registration, R.id.confirmpassword));
        fill(registration, "Asha", MOBILE, PASSWORD, PASSWORD, false);
        assertEquals("Please apply terms and privacy policy", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void loginFormChecksMobileThenPassword() throws Exception {
        LoginActivity login = (LoginActivity) fromDrawer(startApp(), R.id.drawer_login);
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
        assertFalse(new AppPreferences(login).isLoggedIn());
        assertFalse(login.isFinishing());
    }

    @Test
    public void nextOpensTheTaskWithRoomOnceViewsAreDoneThenSaysSuccess() throws Exception {
        MainActivity main = loggedIn();
        recordTasks(0, 5);
        recordTasks(1, 1);
        recordTasks(2, 1);
        ActivityController<? extends Activity> task = taskScreen(main, "5", "1", "1");
        assertEquals(ClickActivity.class.getName(), nextScreen(task));
        recordTasks(2, 1);
        refresh(task, "5", "1", "2");
        assertEquals(InstallActivity.class.getName(), nextScreen(task));
        recordTasks(1, 1);
        refresh(task, "5", "2", "2");
        task.get().findViewById(R.id.nextbtn).performClick();
        assertEquals("Success", ShadowToast.getTextOfLatestToast());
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

    /** Presses Next; answers the screen it opened, without opening it. */
    private String nextScreen(ActivityController<? extends Activity> task) throws Exception {
        task.get().findViewById(R.id.nextbtn).performClick();
        return nextStarted(task.get()).getComponent().getClassName();
    }
}
