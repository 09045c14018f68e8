package all.india.radio.station;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import all.india.radio.station.Activity.MainActivity;
import all.india.radio.station.Activity.SplashScreen;

import android.app.Activity;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

import standin.AppHost;
import standin.StandInServer;

/**
 * Each test gets a fresh stand-in server on a free port, with the app pointed at it as AppHost does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected StandInServer server;

    @Before
    public void startHost() throws Exception {
        // Each test gets a fresh server, so users, recorded tasks and payments never carry over
        // from one test to the next.
        server = AppHost.setUpHost();
    }

    @After
    public void stopHost() {
        server.stop();
    }

    /** Lets time pass until the condition holds; fails the test after 20 s. */
    protected void waitFor(String what, BooleanSupplier condition) throws Exception {
        // idleUntil answers false when 20000 ms pass without the condition holding.
        if (!AppHost.idleUntil(condition, 20000)) {
            throw new AssertionError("timed out waiting for " + what);
        }
    }

    /** The activity that the given one started, once it has started one. */
    protected Intent nextStarted(final Activity from) throws Exception {
        waitFor("a started activity", new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // The wait only peeks, so it does not use up the started intent.
                return shadowOf(from).peekNextStartedActivity() != null;
            }
        });
        // This call takes the intent off the queue, so the next call waits for a later start.
        return shadowOf(from).getNextStartedActivity();
    }

    /** Starts the app as a user does: SplashScreen reads the config, then opens MainActivity. */
    protected MainActivity startApp() throws Exception {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        Intent intent = nextStarted(splash);
        assertNotNull(intent);
        // MainActivity is built with the splash's own intent, so any extras it carries reach
        // MainActivity.
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }
}
