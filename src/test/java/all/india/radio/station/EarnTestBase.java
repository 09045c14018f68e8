package all.india.radio.station;

import static org.robolectric.Shadows.shadowOf;

import all.india.radio.station.Activity.LoginActivity;
import all.india.radio.station.Activity.MainActivity;
import all.india.radio.station.Activity.RegistrationActivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.function.BooleanSupplier;

import standin.AppHost;

/**
 * Screens opened as a user opens them, and a user registered and logged in through them.
 */
public abstract class EarnTestBase extends AppTestBase {
    /**
     * Ten digits and seven characters, so both pass the form checks that shorter values fail.
     */
    static final String MOBILE = "9876543210";
    static final String PASSWORD = "secret1";

    /** The activity that the given one started, created and resumed. */
    protected ActivityController<? extends Activity> startedController(Activity from) throws Exception {
        Intent intent = nextStarted(from);
        // The class is loaded from the intent's name, so any target activity works; asSubclass
        // throws if the class is not an Activity.
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
    }

    protected Activity started(Activity from) throws Exception {
        return startedController(from).get();
    }

    protected void selectDrawerItem(MainActivity main, int id) {
        // This calls the listener directly, without opening the drawer.
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.navigation_view)).getMenu().findItem(id));
    }

    protected Activity fromDrawer(MainActivity main, int id) throws Exception {
        selectDrawerItem(main, id);
        return started(main);
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static String error(Activity activity, int id) {
        CharSequence error = ((EditText) activity.findViewById(id)).getError();
        // Null when the field shows no error.
        return error == null ? null : error.toString();
    }

    /** Opens the sign-up screen from the login screen, fills it and presses Register. */
    protected RegistrationActivity signUp(LoginActivity login, String name, String mobile, String password,
            String retype, boolean terms) throws Exception {
        login.findViewById(R.id.signup).performClick();
        RegistrationActivity registration = (RegistrationActivity) started(login);
        fill(registration, name, mobile, password, retype, terms);
        return registration;
    }

    protected static void fill(RegistrationActivity registration, String name, String mobile, String password,
            String retype, boolean terms) {
        type(registration, R.id.username, name);
        type(registration, R.id.mobileno, mobile);
        type(registration, R.id.password, password);
        type(registration, R.id.confirmpassword, retype);
        ((CheckBox) registration.findViewById(R.id.check)).setChecked(terms);
        registration.findViewById(R.id.register).performClick();
    }

    protected static void signIn(LoginActivity login, String mobile, String password) {
        type(login, R.id.mobile_login, mobile);
        type(login, R.id.password_login, password);
        login.findViewById(R.id.signin).performClick();
    }

    /** Registers a user and logs in from the drawer's Login item; answers the MainActivity login opens. */
    protected MainActivity loggedIn() throws Exception {
        LoginActivity login = (LoginActivity) fromDrawer(startApp(), R.id.drawer_login);
        signUp(login, "Asha", MOBILE, PASSWORD, PASSWORD, true);
        // Signing in before the server has answered the registration would find no such user.
        waitForToast("Registration successful, please login");
        signIn(login, MOBILE, PASSWORD);
        // A successful login starts MainActivity.
        return (MainActivity) started(login);
    }

    protected void waitForToast(final String text) throws Exception {
        waitFor("toast " + text, new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    protected void waitForDialog(final String message) throws Exception {
        waitFor("dialog " + message, dialogShown(message));
    }

    /** Whether the latest alert dialog shows the message. */
    protected static BooleanSupplier dialogShown(final String message) {
        return new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
                // String.valueOf turns a missing message into "null" instead of throwing.
                return dialog != null && dialog.isShowing() && message.equals(String.valueOf(shadowOf(dialog).getMessage()));
            }
        };
    }

    /** Records tasks of the logged-in user (the first registered, id 1) on the server, as finished tasks would. */
    protected void recordTasks(int settingId, int times) throws Exception {
        for (int i = 0; i < times; i++) {
            // userid 1 is the first user registered on the fresh server, which loggedIn creates.
            post("operation.php", "userid=1&setting_id=" + settingId);
        }
    }

    protected void post(String page, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + page).openConnection();
        // Writing a body makes the request a POST.
        connection.setDoOutput(true);
        connection.getOutputStream().write(form.getBytes("UTF-8"));
        // Reading waits for the server's answer, so the record exists before the next step; an
        // error status throws and fails the test.
        connection.getInputStream().close();
        connection.disconnect();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected void waitForText(final Activity activity, final int id, final String text) throws Exception {
        waitFor("text " + text, new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return text.equals(text(activity, id));
            }
        });
    }

    /** Taps the row as a finger does, through the list's touch listeners. */
    protected static void tapRow(RecyclerView list, int position) {
        AppHost.rowTexts(list); // lays the rows out
        // getChildAt counts laid-out children, so it matches the adapter position only while the
        // list starts at the top.
        View row = list.getChildAt(position);
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The press lasts 50 ms, well under the long-press timeout, so it counts as a tap.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    protected void waitForRows(final RecyclerView list, final int rows) throws Exception {
        waitFor(rows + " rows", new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // The check needs an exact match; more rows than expected keep waiting until the
                // timeout.
                return AppHost.rowCount(list) == rows;
            }
        });
    }

    // ---- the task screen ----

    /** Opens Task from the drawer; answers once it shows the given view, install and click counts. */
    protected ActivityController<? extends Activity> taskScreen(MainActivity main, String views, String installs,
            String clicks) throws Exception {
        selectDrawerItem(main, R.id.drawer_task);
        ActivityController<? extends Activity> task = startedController(main);
        // The counts load from the server, so the screen is returned only once they show.
        waitForCounts(task.get(), views, installs, clicks);
        return task;
    }

    /** Presses Next and answers the task screen it opened. */
    protected Activity next(ActivityController<? extends Activity> task) throws Exception {
        task.get().findViewById(R.id.nextbtn).performClick();
        return started(task.get());
    }

    /** The user comes back to the task screen; it reloads the counts. */
    protected void refresh(ActivityController<? extends Activity> task, String views, String installs, String clicks)
            throws Exception {
        // Pausing and resuming runs onResume again, which reloads the counts.
        task.pause().resume();
        waitForCounts(task.get(), views, installs, clicks);
    }

    protected void waitForCounts(final Activity task, final String views, final String installs, final String clicks)
            throws Exception {
        waitFor("counts " + views + installs + clicks, new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return views.equals(text(task, R.id.txtsuccessview)) && installs.equals(text(task, R.id.txtsucessinstall))
                        && clicks.equals(text(task, R.id.txtsucessclick));
            }
        });
    }
}
