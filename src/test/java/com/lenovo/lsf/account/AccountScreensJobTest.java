/*
 * Drives the account screens end to end against the StandInServer that StandInHost starts, acting
 * as a user would: typing, tapping and reading the captcha image. Several tests open the login
 * screen through getStData, whose callback writes "success:ticket" into result, and keep that
 * screen's controller in loginScreen so that intents coming back from other screens can be
 * delivered to it with newIntent. A flow is walked through its refusals, checking the error text
 * each one shows, before it succeeds and yields a ticket starting "ST-" or a signed-in status.
 */
package com.lenovo.lsf.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicReference;

/** The sign-in screens' jobs: register, forgotten password, change password, QQ/Sina, binding, one-key. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensJobTest extends StandInHost {
    /**
     * Stays null until a pending sign-in ends, which is what the tests await; it then holds
     * "true:ST-..." or "false:...".
     */
    final AtomicReference<String> result = new AtomicReference<>();
    /**
     * Controller of the login screen opened most recently by openLoginScreen; signInWithQq and the
     * forgotten-password test hand it the intents other screens send back.
     */
    ActivityController<PsLoginActivity> loginScreen;

    /** The app asks for a ticket while signed out; the SDK's login screen opens. */
    PsLoginActivity openLoginScreen() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // While signed out, this call starts the login screen from host instead of answering, and
        // the lambda runs later, when that screen's sign-in ends.
        PsAuthenServiceL.getStData(host, "rid1", (success, st) -> result.set(success + ":" + st));
        loginScreen = Robolectric.buildActivity(PsLoginActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        return loginScreen.get();
    }

    /** The code on the captcha the screen shows, read off its image as a person would, once it is the one the screen sends. */
    String shownCaptcha(Activity screen, String image, String sentId) throws Exception {
        // sentId names the private field holding the captcha id the screen will submit; reflection
        // reads it so the code shown can be checked against what the server issued for that id.
        java.lang.reflect.Field id = screen.getClass().getDeclaredField(sentId);
        id.setAccessible(true);
        AtomicReference<String> shown = new AtomicReference<>();
        // Waits for a bitmap whose code matches the server's, which passes over an older captcha
        // still on screen while its replacement loads.
        await(() -> {
            Drawable drawable = ((ImageView) screen.findViewById(PsLoginActivity.getIdentifier(screen, "id", image))).getDrawable();
            if (!(drawable instanceof BitmapDrawable)) {
                return false;
            }
            Bitmap bars = ((BitmapDrawable) drawable).getBitmap(); // one gray bar a digit, darker for larger digits
            StringBuilder code = new StringBuilder();
            // Samples the middle of each 16-pixel bar: a red channel of 130 gives (255 - 130) / 25
            // = 5, and a bitmap 80 pixels wide is sampled at x = 8, 24, 40, 56 and 72, giving five
            // digits.
            for (int x = 8; x < bars.getWidth(); x += 16) {
                code.append((255 - Color.red(bars.getPixel(x, bars.getHeight() / 2))) / 25);
            }
            shown.set(code.toString());
            try {
                return shown.get().equals(server.captchaCode((String) id.get(screen)));
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        return shown.get();
    }

    void register(PsLoginActivity login, String account, String password, String again, String code) {
        type(login, "register_edit_account", account);
        type(login, "register_edit_setpwd", password);
        type(login, "register_edit_confirmpwd", again);
        type(login, "register_edit_verifycode", code);
        tap(login, "register_button_register");
    }

    @Test
    public void registerPageRegistersAndSignsIn() throws Exception {
        PsLoginActivity login = openLoginScreen();
        tap(login, "login_text_registration");
        String code = shownCaptcha(login, "register_image_verify", "VerifyId");

        // Passwords that differ are refused at once, without waiting for a reply, so the error is
        // read with no await.
        register(login, "13900000000", "goodpass1", "goodpass2", code);
        assertEquals(string("lenovouser_register_error4"), text(login, "login_text_error"));

        // The server refuses a wrong captcha; the screen then loads a new one, and the server
        // holds just that one open.
        register(login, "13900000000", "goodpass1", "goodpass1", "00000");
        await(() -> text(login, "login_text_error").equals(string("lenovouser_register_error5")));
        code = shownCaptcha(login, "register_image_verify", "VerifyId");
        assertEquals("the refused captcha is replaced by one new one", 1, server.openCaptchas());

        register(login, "13900000000", "aaaa", "aaaa", code);
        await(() -> text(login, "login_text_error").equals(string("lenovouser_register_error3")));

        // NAME is already an account on the server, added by StandInHost, so registering it again
        // gives error2.
        register(login, NAME, "goodpass1", "goodpass1", shownCaptcha(login, "register_image_verify", "VerifyId"));
        await(() -> text(login, "login_text_error").equals(string("lenovouser_register_error2")));

        // Once every rule is met, registration signs the new user in: a toast appears, the pending
        // callback gets a ticket, and the number becomes the user name.
        register(login, "13900000000", "goodpass1", "goodpass1", shownCaptcha(login, "register_image_verify", "VerifyId"));
        await(() -> result.get() != null);
        assertEquals(string("registersuccess_string_success"), ShadowToast.getTextOfLatestToast());
        assertTrue(result.get(), result.get().startsWith("true:ST-"));
        assertEquals("13900000000", PsAuthenServiceL.getUserName(app));
    }

    @Test
    public void forgottenPasswordResetsItAndReturnsToLogin() throws Exception {
        PsLoginActivity login = openLoginScreen();
        type(login, "login_edit_account", "13911111111");
        tap(login, "login_text_forgetpwd");
        Intent intent = shadowOf(login).getNextStartedActivity();
        ForgetPasswordActivity forget = Robolectric.buildActivity(ForgetPasswordActivity.class, intent).setup().get();
        assertEquals("13911111111", text(forget, "forget_edit_account"));

        // 13911111111 has no account on the server, so even a correct captcha ends in
        // psauthen_error3.
        type(forget, "forget_edit_verifycode", shownCaptcha(forget, "forget_image_verify", "mVerifyId"));
        tap(forget, "forget_button_reset");
        await(() -> text(forget, "forgetfail_text_reason").equals(string("psauthen_error3")));

        // resend brings back the form; the account is switched to NAME and the captcha is left
        // wrong so the reply is error5.
        tap(forget, "forgetfail_button_resend");
        type(forget, "forget_edit_account", NAME);
        type(forget, "forget_edit_verifycode", "00000");
        tap(forget, "forget_button_reset");
        await(() -> text(forget, "forgetfail_text_reason").equals(string("lenovouser_register_error5")));

        tap(forget, "forgetfail_button_resend");
        // A new captcha follows the refusal, so it is read again; on success the server no longer
        // accepts PASSWORD.
        type(forget, "forget_edit_verifycode", shownCaptcha(forget, "forget_image_verify", "mVerifyId"));
        tap(forget, "forget_button_reset");
        await(() -> text(forget, "forgetsuccess_text_account").equals(NAME));
        assertFalse(server.passwordMatches(NAME, PASSWORD));

        type(login, "login_edit_password", "typed");
        tap(forget, "forgetsuccess_button_login");
        Intent back = shadowOf(forget).getNextStartedActivity();
        assertTrue(back.getBooleanExtra("fromFindPassword", false));
        // The intent flagged fromFindPassword reaches the still-open login screen as a new intent,
        // which empties the password typed into it above.
        loginScreen.newIntent(back);
        assertEquals("", text(login, "login_edit_password"));
        type(login, "login_edit_account", NAME);
        type(login, "login_edit_password", server.sentPassword(NAME));
        tap(login, "login_button_login");
        await(() -> result.get() != null);
        assertTrue(result.get(), result.get().startsWith("true:ST-"));
    }

    @Test
    public void changePasswordChecksAndSetsTheNewOne() throws Exception {
        signIn();
        Intent intent = new Intent(app, ChangePasswordActivity.class).putExtra("isPasswordSet", true);
        ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class, intent).setup().get();
        type(change, "change_edit_oldpassword", PASSWORD);
        // A new password and a confirmation that differ are refused on the screen at once with
        // change_error2.
        type(change, "change_edit_newpassword", "pass+99&%");
        type(change, "change_edit_confirmpassword", "newpass98");
        tap(change, "change_button_confirm");
        assertEquals(string("lenovouser_change_error2"), text(change, "change_text_error"));

        type(change, "change_edit_oldpassword", "wrongpass");
        type(change, "change_edit_confirmpassword", "pass+99&%");
        tap(change, "change_button_confirm");
        await(() -> text(change, "change_text_error").equals(string("lenovouser_change_error1")));

        type(change, "change_edit_oldpassword", PASSWORD);
        tap(change, "change_button_confirm");
        // The new password holds +, & and %, so the server matching it exactly shows the request
        // carried those characters unchanged; the screen then shows a dialog.
        await(() -> server.passwordMatches(NAME, "pass+99&%"));
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());

        ChangePasswordActivity again = Robolectric.buildActivity(ChangePasswordActivity.class, intent).setup().get();
        type(again, "change_edit_oldpassword", "pass+99&%");
        type(again, "change_edit_newpassword", "newpass99");
        type(again, "change_edit_confirmpassword", "newpass99");
        tap(again, "change_button_confirm");
        await(() -> server.passwordMatches(NAME, "newpass99"));
    }

    /** Taps the QQ button and plays the browser view on the sign-in service's answer; the callback the screen got. */
    Intent signInWithQq(PsLoginActivity login) throws Exception {
        // With activity checks on, Robolectric will not start an intent that no installed activity
        // answers, so the next started activity is the SDK's own ThirdLoginWebView.
        shadowOf(app).checkActivities(true); // no browser takes the sign-in page
        tap(login, "login_qq");
        Intent web = shadowOf(login).getNextStartedActivity();
        ThirdLoginWebView view = Robolectric.buildActivity(ThirdLoginWebView.class, web).setup().get();
        WebView webView = (WebView) view.findViewById(PsLoginActivity.getIdentifier(view, "id", "webview"));
        String page = shadowOf(webView).getLastLoadedUrl();
        assertTrue(page, page.startsWith(server.address() + "wauthen/oauth?") && page.contains("n=qqsns"));
        // DES works on 8-byte blocks and PKCS5 padding always fills a whole block, so the hex is
        // one or more groups of 16 digits; a 15-byte id, for example, pads to 16 bytes and gives
        // 32 digits.
        assertTrue(page, page.matches(".*&edi=([0-9A-F]{16})+&.*")); // the device id, DES-encrypted
        assertTrue(page, page.contains("&cv=1.0&"));
        // Spaces are escaped so the request line is valid, and redirects are turned off so the
        // server's redirect target is read from Location instead of being followed.
        HttpURLConnection connection = (HttpURLConnection) new URL(page.replace(" ", "%20")).openConnection();
        connection.setInstanceFollowRedirects(false);
        String callback = connection.getHeaderField("Location");
        // The web view client must claim the callback URL by returning true, and while handling it
        // the view starts the intent that carries the result back to the login screen.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, callback));
        Intent back = shadowOf(view).getNextStartedActivity();
        loginScreen.newIntent(back);
        return back;
    }

    @Test
    public void qqSignInBindsThenSignsIn() throws Exception {
        PsLoginActivity login = openLoginScreen();
        // No third-party user is known to the server yet, so the first attempt ends in the binding
        // error toast.
        signInWithQq(login);
        await(() -> string("account_binding_error").equals(ShadowToast.getTextOfLatestToast()));

        // The screen name mixes CJK, a space, & and =, so the equality check below proves it
        // passes through the callback URL and the intent unchanged.
        server.signInThirdParty("qqsns", "qq-4242", "枫叶 Zoe&Co=1");
        signInWithQq(login);
        Intent binding = shadowOf(login).getNextStartedActivity();
        assertEquals(AccountBindingActivity.class.getName(), binding.getComponent().getClassName());
        assertEquals("枫叶 Zoe&Co=1", binding.getStringExtra("screenname"));
        AccountBindingActivity bind = Robolectric.buildActivity(AccountBindingActivity.class, binding).setup().get();
        // The account field can start hidden; binding_another brings it up before typing.
        if (!bind.findViewById(PsLoginActivity.getIdentifier(bind, "id", "account_binging_edit_account")).isShown()) {
            tap(bind, "binding_another");
        }
        type(bind, "account_binging_edit_account", NAME);
        type(bind, "account_binging_edit_password", PASSWORD);
        tap(bind, "account_binding_ok");
        await(bind::isFinishing);
        assertEquals(2, PsAuthenServiceL.getStatus(app));

        PsUserServerToolkitL.logout(app);
        PsLoginActivity again = openLoginScreen();
        // Now that the third-party user is bound, the same flow signs straight in as NAME and ends
        // the pending getStData.
        Intent callback = signInWithQq(again);
        await(() -> result.get() != null);
        assertTrue(result.get(), result.get().startsWith("true:ST-"));
        assertEquals(NAME, PsAuthenServiceL.getUserName(app));

        PsUserServerToolkitL.logout(app);
        openLoginScreen();
        // openLoginScreen replaced loginScreen, so this old callback reaches a new screen that did
        // not start the sign-in, and the status stays signed out.
        loginScreen.newIntent(callback); // a callback for a sign-in this screen did not start
        assertEquals(1, PsAuthenServiceL.getStatus(app));
    }

    @Test
    public void oneKeyBindingSendsAnSmsAndBinds() throws Exception {
        server.signInThirdParty("sina", "sina-7", "weibo-user");
        Intent intent = new Intent(app, AccountBindingActivity.class).putExtra("name", "sina").putExtra("tid", "sina-7")
                .putExtra("thirddesc", "weibo-user").putExtra("rid", "rid1");
        AccountBindingActivity bind = Robolectric.buildActivity(AccountBindingActivity.class, intent).setup().get();
        tap(bind, "account_binding_ok");
        await(() -> shadowOf(android.telephony.SmsManager.getDefault()).getLastSentTextMessageParams() != null);
        ShadowSmsManager.TextSmsParams sms = shadowOf(android.telephony.SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("10690000", sms.getDestinationAddress());
        assertTrue("Android 12 refuses a PendingIntent without a mutability flag", sms.getSentIntent().isImmutable());
        // Delivers the sent text to the server as if from that number; the binding then completes,
        // the screen finishes and the number becomes the user name.
        server.receiveSms("13700000000", sms.getText());
        await(bind::isFinishing);
        assertEquals("13700000000", PsAuthenServiceL.getUserName(app));
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void oneKeyButtonRegistersByTheSmsAndSignsIn() throws Exception {
        PsLoginActivity login = openLoginScreen();
        tap(login, "login_phoneloginin_image");
        await(() -> shadowOf(android.telephony.SmsManager.getDefault()).getLastSentTextMessageParams() != null);
        server.receiveSms("13600000000", shadowOf(android.telephony.SmsManager.getDefault()).getLastSentTextMessageParams().getText());
        await(() -> result.get() != null);
        assertTrue(result.get(), result.get().startsWith("true:ST-"));
        assertEquals("13600000000", PsAuthenServiceL.getUserName(app));
    }

    @Test
    public void autoOneKeyOptionStaysBehindTheCertificateCheck() {
        Bundle noUi = new Bundle();
        // With both flags set, the callback has already run by the time getStData returns,
        // carrying false and the no-permissions message.
        noUi.putBoolean(PsAuthenServiceL.PRE_AUTO_ONEKEY_LOGIN, true);
        noUi.putBoolean("auto_onekey_login_no_ui_sso", true);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        try {
            PsAuthenServiceL.getStData(host, "rid1", (success, text) -> result.set(success + ":" + text), false, noUi);
            assertEquals("false:" + string("auto_oneKeyLogin_application_no_permissions"), result.get());
        } finally {
            // isNoUi is static, so it is put back even when an assertion fails, which keeps it
            // from carrying into later tests in the same process.
            OldPsAuthenServiceL.isNoUi = false;
        }

        Bundle withUi = new Bundle();
        withUi.putBoolean(PsAuthenServiceL.PRE_AUTO_ONEKEY_LOGIN, true);
        PsAuthenServiceL.getStData(host, "rid1", (success, text) -> result.set(success + ":" + text), false, withUi);
        assertEquals(PsLoginActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }
}
