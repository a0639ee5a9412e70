/*
 * Checks the SDK's sign-in state and tickets through its static calls, through the login and
 * account screens, and through the AccountManager path, with each test starting from the new
 * server StandInHost sets up. The status reads 1 when signed out and 2 when signed in. getStData
 * either gives a cached "ST-" ticket, renews the TGT it rests on, or returns null and records an
 * error code.
 */
package com.lenovo.lsf.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.atomic.AtomicReference;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SignInJobTest extends StandInHost {
    @Test
    public void stateFollowsSignIn() {
        assertEquals(1, PsAuthenServiceL.getStatus(app));
        assertNull(PsAuthenServiceL.getUserName(app));
        signIn();
        assertEquals(2, PsAuthenServiceL.getStatus(app));
        assertEquals(NAME, PsAuthenServiceL.getUserName(app));
        assertEquals("10000", PsAuthenServiceL.getUserId(app));
    }

    @Test
    public void serviceTicketIsCachedRenewedAndRefused() {
        // Signed out, the form without a callback returns null and leaves error 202, with its
        // message, to be read afterwards.
        assertNull(PsAuthenServiceL.getStData(app, "rid1"));
        assertEquals("202", PsAuthenServiceL.getLastError(app));
        assertEquals(string("psauthen_error2"), PsAuthenServiceL.getLastErrorString(app));

        signIn();
        String st = PsAuthenServiceL.getStData(app, "rid1");
        assertTrue(st, st.startsWith("ST-"));
        // A second request for the same rid returns the same ticket, so it comes from the cache.
        assertEquals(st, PsAuthenServiceL.getStData(app, "rid1"));

        // Past half the TGT's ttl on the client's clock, the next ticket renews the TGT first.
        String tgt = PsPushUserData.getValue(app, "LenovoUser", "TgtData");
        long issued = Long.parseLong(PsPushUserData.getValue(app, "LenovoUser", "TgtDatatime"));
        // Moving the stored issue time back one past half the ttl (by 501 for a ttl of 1000, say)
        // puts the TGT past the renewal point without any waiting.
        PsPushUserData.setValue(app, "LenovoUser", "TgtDatatime", String.valueOf(issued - StandInServer.TGT_TTL / 2 - 1));
        assertNotEquals(st, PsAuthenServiceL.getStData(app, "rid1", true));
        assertNotEquals(tgt, PsPushUserData.getValue(app, "LenovoUser", "TgtData"));

        // A TGT the server no longer knows signs the user out.
        server.advanceClock(StandInServer.TGT_TTL + 1);
        assertNull(PsAuthenServiceL.getStData(app, "rid1", true));
        assertEquals("120", PsAuthenServiceL.getLastError(app));
        assertEquals(1, PsAuthenServiceL.getStatus(app));
    }

    @Test
    public void loginScreenSignsInAndShowsErrors() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AtomicReference<String> result = new AtomicReference<>();
        PsAuthenServiceL.getStData(host, "rid1", (success, st) -> result.set(success + ":" + st));
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(PsLoginActivity.class.getName(), intent.getComponent().getClassName());
        PsLoginActivity login = Robolectric.buildActivity(PsLoginActivity.class, intent).setup().get();

        tap(login, "login_button_login");
        // An empty form is refused on the screen at once, so no await is needed.
        assertEquals(string("lenovouser_login_error5"), text(login, "login_text_error"));

        type(login, "login_edit_account", NAME);
        type(login, "login_edit_password", "wrong-pass");
        tap(login, "login_button_login");
        // A wrong password has to go to the server, so its error is awaited.
        await(() -> text(login, "login_text_error").equals(string("lenovouser_login_error2")));

        type(login, "login_edit_password", PASSWORD);
        tap(login, "login_button_login");
        await(() -> result.get() != null);
        assertTrue(result.get(), result.get().startsWith("true:ST-"));
        await(login::isFinishing); // the screen calls back first, then finishes, on its worker thread
    }

    @Test
    public void accountPageShowsTheAccountAndLogsOut() throws Exception {
        signIn();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PsAuthenServiceL.showAccountPage(host, "rid1");
        // Once created, the setting screen starts MyAccountActivity, whose account text appears
        // only later and is therefore awaited.
        Activity setting = Robolectric.buildActivity(PsUserSettingActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        Intent next = shadowOf(setting).getNextStartedActivity();
        assertEquals(MyAccountActivity.class.getName(), next.getComponent().getClassName());
        MyAccountActivity page = Robolectric.buildActivity(MyAccountActivity.class, next).setup().get();
        await(() -> text(page, "myaccount_text_accountinfo").contains(NAME));

        tap(page, "logout");
        // Runs the looper so the confirmation dialog is showing before its ok button is clicked.
        ShadowLooper.idleMainLooper();
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        dialog.findViewById(PsLoginActivity.getIdentifier(page, "id", "dialog_button_ok")).performClick();
        await(() -> PsAuthenServiceL.getStatus(app) == 1);
        assertNull(PsAuthenServiceL.getUserName(app));
    }

    @Test
    public void md5AuthTokenHashesNamePasswordAndTime() throws Exception {
        // While signed out there is no name or password to hash, so the token is null.
        assertNull(PsAuthenServiceL.getMD5AuthToken(app, "1234"));
        signIn();
        byte[] md5 = java.security.MessageDigest.getInstance("MD5").digest((NAME + PASSWORD + "1234").getBytes("UTF-8"));
        // The token is the MD5 of name, password and time joined with nothing between; %032x keeps
        // the leading zeros that BigInteger drops, and equalsIgnoreCase accepts hex in either
        // case.
        assertTrue(String.format("%032x", new java.math.BigInteger(1, md5)).equalsIgnoreCase(PsAuthenServiceL.getMD5AuthToken(app, "1234")));
    }

    @Test
    public void installedAccountAppIsAskedThroughAccountManager() {
        android.content.pm.PackageInfo lsf = new android.content.pm.PackageInfo();
        lsf.packageName = "com.lenovo.lsf";
        lsf.versionName = "V4.1.0.1";
        // The installed account app's package makes the SDK answer from AccountManager rather than
        // from its own store.
        shadowOf(app.getPackageManager()).installPackage(lsf);
        android.accounts.AccountManager am = android.accounts.AccountManager.get(app);
        android.accounts.Account account = new android.accounts.Account(NAME, "com.lenovo.lsf.account");
        // Cleared before and after, so the check runs again within this test and its result does
        // not carry over to the next one.
        PsCheckEnvUtil.bInstallICS = 0; // the SDK checks for the account app once a process
        try {
            // With the package installed but no account added yet, the status still reads signed
            // out.
            assertEquals(1, PsAuthenServiceL.getStatus(app));
            shadowOf(am).addAccount(account);
            am.setUserData(account, "LenovoUser#Userid", "777");
            // The user data key and the token stored here are what the SDK reads back as the user
            // id and the ticket for rid1.
            am.setAuthToken(account, "rid1", "ST-from-account-app");
            assertEquals(2, PsAuthenServiceL.getStatus(app));
            assertEquals(NAME, PsAuthenServiceL.getUserName(app));
            assertEquals("777", PsAuthenServiceL.getUserId(app));
            assertEquals("ST-from-account-app", PsAuthenServiceL.getStData(app, "rid1"));
        } finally {
            PsCheckEnvUtil.bInstallICS = 0;
        }
    }
}
