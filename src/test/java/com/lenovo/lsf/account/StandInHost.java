/*
 * Base class of the sign-in tests. Before each test it starts a new StandInServer with one
 * account, points the SDK at it through the cached lds address, and stops it after the test. Its
 * static helpers find views by resource name, so tests act on screens the way a user would.
 */
package com.lenovo.lsf.account;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import standin.StandInServer;

/** The host of the sign-in tests: the stand-in servers, found through the `lds` setting, and the user's actions. */
public abstract class StandInHost {
    static final String NAME = "13800000000";
    static final String PASSWORD = "secret123";

    StandInServer server;
    Application app;

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new StandInServer();
        server.addAccount(NAME, PASSWORD);
        // commit writes synchronously, so the SDK sees the address on its very first request.
        app.getSharedPreferences("ldsCache", 0).edit().putString("lds", server.address()).commit();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper, its clock going with real time, until the condition holds. */
    public static void await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Up to 500 rounds, each with 10 ms of looper time and 10 ms of sleep (at least about 5 s
        // in all), give other threads time to post back before the final check.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(10, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        ShadowLooper.idleMainLooper();
        assertTrue("timed out", condition.getAsBoolean());
    }

    static void type(Activity screen, String id, String text) {
        ((EditText) screen.findViewById(PsLoginActivity.getIdentifier(screen, "id", id))).setText(text);
    }

    static void tap(Activity screen, String id) {
        screen.findViewById(PsLoginActivity.getIdentifier(screen, "id", id)).performClick();
    }

    static String text(Activity screen, String id) {
        TextView view = (TextView) screen.findViewById(PsLoginActivity.getIdentifier(screen, "id", id));
        // A view missing from the screen reads as empty text instead of failing with a null
        // pointer.
        return view == null ? "" : view.getText().toString();
    }

    String string(String name) {
        return app.getString(PsLoginActivity.getIdentifier(app, "string", name));
    }

    void signIn() {
        // loginUser answers synchronously, so callers may rely on being signed in as soon as this
        // returns.
        assertNotEquals('U', PsUserServerToolkitL.loginUser(app, NAME, PASSWORD, true, false, "rid1").charAt(0));
    }
}
