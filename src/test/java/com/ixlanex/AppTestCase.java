package com.ixlanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.ixlanex.activity.MainActivity;
import com.ixlanex.activity.WelcomeActivity;
import com.ixlanex.partner.SkypeHelper;
import com.ixlanex.stub.ServiceStandIn;
import com.ixlanex.util.AppConfig;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Each test starts as a fresh process would, with the app pointed at the service stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected ServiceStandIn service;
    protected Application app;

    @Before
    public void startService() throws Exception {
        // Clears these singletons so each test gets fresh defaults; each class must keep its field
        // named "instance".
        for (Class<?> singleton : new Class<?>[] {AppConfig.class, SkypeHelper.class}) {
            Field instance = singleton.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        app = RuntimeEnvironment.getApplication();
        service = ServiceStandIn.start();
        // Must follow the reset, because getInstance() now builds a new AppConfig with the default
        // URL.
        AppConfig.getInstance().serviceUrl = service.url();
    }

    @After
    public void stopService() {
        service.stop();
    }

    /** Launches WelcomeActivity and waits out its splash; the next activity is not started yet. */
    protected WelcomeActivity splash() throws InterruptedException {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Returns the intent that the splash started once it finished waiting.
        Intent next = StartApp.waitOutSplash(welcome);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(welcome.isFinishing());
        return welcome;
    }

    /** Starts the app at its launcher and returns the MainActivity that the splash opens. */
    protected ActivityController<MainActivity> startApp() throws InterruptedException {
        splash();
        // Built by hand, because Robolectric records the started intent without launching
        // MainActivity.
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** Lets the pages' 1500 ms guard against repeat taps pass, on the clock they read. */
    protected static void waitOutTapInterval() throws InterruptedException {
        // Both clocks are advanced by 1600 ms, 100 ms past the 1500 ms guard, whichever one the
        // pages read.
        Thread.sleep(1600);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
    }

    /** Runs the main looper until the condition holds, giving the stand-in time to answer. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; !condition.getAsBoolean(); i++) {
            // Fails after about 500 rounds of 20 ms, roughly 10 s.
            assertTrue("timed out", i < 500);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
