/*
 * Runs the forgotten-password flow in one activity by swapping layouts: a form with the account
 * and a captcha, then a success or a failure screen. The captcha image and the reset request each
 * run on a worker thread and post their results back with runOnUiThread. The reset sends the
 * account, the id of the captcha on show and the typed code to
 * PsUserServerToolkitL.forgetPassword. One onClick serves the buttons of all three layouts. The
 * success screen leads back to login, and the failure screen leads back to a fresh form.
 */
package com.lenovo.lsf.account;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.UUID;

/**
 * Forgotten password: the account and a captcha go to USS, which sends the account a new password;
 * then a success or failure screen, and back to the login screen.
 */
public class ForgetPasswordActivity extends Activity implements View.OnClickListener {
    private EditText mAccountEdit;
    private EditText mVerifyCodeEdit;
    private ImageView mVerifyImage;
    private TextView mError;
    /**
     * Id of the captcha image last requested; it is sent with the typed code, so it must match the
     * picture the user read.
     */
    private String mVerifyId;
    private String mAccount;
    private ProgressDialog processDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAccount = getIntent().getStringExtra("username");
        showForm();
    }

    /**
     * Views are resolved by resource name at run time, so this returns views of whichever layout
     * is currently set.
     */
    private View find(String id) {
        return findViewById(PsLoginActivity.getIdentifier(this, "id", id));
    }

    private void showForm() {
        // Called again from the failure screen; it rebuilds the form, rebinds the view fields to
        // the new views and asks for a new captcha.
        setContentView(PsLoginActivity.getIdentifier(this, "layout", "forget"));
        mAccountEdit = (EditText) find("forget_edit_account");
        mVerifyCodeEdit = (EditText) find("forget_edit_verifycode");
        mVerifyImage = (ImageView) find("forget_image_verify");
        mError = (TextView) find("forget_text_error");
        // A missing "username" extra leaves mAccount null, which TextView shows as empty.
        mAccountEdit.setText(mAccount);
        find("forget_button_changeanother").setOnClickListener(this);
        find("forget_button_reset").setOnClickListener(this);
        refreshVerifyImage();
    }

    private void refreshVerifyImage() {
        new Thread() {
            @Override
            public void run() {
                // The UUID's 36 characters lose their four dashes, leaving 32 hex digits; the
                // first 20 become the captcha id.
                final String verifyId = UUID.randomUUID().toString().replaceAll("-", "").substring(0, 20);
                final Drawable drawable = CaptImageLoader.captGetImage(ForgetPasswordActivity.this, verifyId);
                runOnUiThread(new Runnable() {
                    public void run() {
                        // The id is stored even when no image came back, so a reset still sends
                        // the latest id.
                        mVerifyId = verifyId;
                        if (drawable != null) {
                            mVerifyImage.setImageDrawable(drawable);
                        } else {
                            mError.setText(PsLoginActivity.getIdentifier(ForgetPasswordActivity.this, "string",
                                    "lenovouser_register_error6"));
                        }
                    }
                });
            }
        }.start();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == PsLoginActivity.getIdentifier(this, "id", "forget_button_changeanother")) {
            refreshVerifyImage();
        } else if (id == PsLoginActivity.getIdentifier(this, "id", "forget_button_reset")) {
            // The account is checked before the code, so when both are empty only the account
            // message shows.
            mAccount = mAccountEdit.getText().toString().trim();
            final String code = mVerifyCodeEdit.getText().toString().trim();
            if (mAccount.length() == 0) {
                mError.setText(PsLoginActivity.getIdentifier(this, "string", "username_not_null"));
            } else if (code.length() == 0) {
                mError.setText(PsLoginActivity.getIdentifier(this, "string", "forgetfail_string_empty_verify_code"));
            } else {
                resetPassword(code);
            }
        } else if (id == PsLoginActivity.getIdentifier(this, "id", "forgetfail_button_resend")) {
            showForm();
        } else if (id == PsLoginActivity.getIdentifier(this, "id", "forgetsuccess_button_login")) {
            backToLogin();
        }
    }

    private void resetPassword(final String code) {
        // A new dialog is made for each reset; the UI-thread answer dismisses it before swapping
        // the layout.
        processDialog = new ProgressDialog(this);
        PsLoginActivity.showDialog(this, processDialog,
                getString(PsLoginActivity.getIdentifier(this, "string", "lenovouser_forget_progess")));
        new Thread() {
            @Override
            public void run() {
                final int ret = PsUserServerToolkitL.forgetPassword(ForgetPasswordActivity.this, mAccount, mVerifyId, code);
                runOnUiThread(new Runnable() {
                    public void run() {
                        processDialog.dismiss();
                        // 0 is success; 140 has its own message; any other code is looked up as
                        // text, e.g. 203 becomes "203".
                        if (ret == 0) {
                            setContentView(PsLoginActivity.getIdentifier(ForgetPasswordActivity.this, "layout", "forgetsuccess"));
                            ((TextView) find("forgetsuccess_text_account")).setText(mAccount);
                            find("forgetsuccess_button_login").setOnClickListener(ForgetPasswordActivity.this);
                        } else {
                            setContentView(PsLoginActivity.getIdentifier(ForgetPasswordActivity.this, "layout", "forgetfail"));
                            ((TextView) find("forgetfail_text_reason")).setText(ret == 140
                                    ? getString(PsLoginActivity.getIdentifier(ForgetPasswordActivity.this, "string",
                                            "lenovouser_register_error5"))
                                    : PsErrorInfo.getErrorString(ForgetPasswordActivity.this, String.valueOf(ret)));
                            // Resend goes to showForm, so the user retries with a new captcha
                            // rather than the used one.
                            find("forgetfail_button_resend").setOnClickListener(ForgetPasswordActivity.this);
                        }
                    }
                });
            }
        }.start();
    }

    private void backToLogin() {
        // When binding, the caller only gets RESULT_OK. Otherwise CLEAR_TOP|SINGLE_TOP brings an
        // existing login screen forward, passing "rid" on. finish() runs in both cases.
        if (getIntent().getBooleanExtra("isBinding", false)) {
            setResult(RESULT_OK);
        } else {
            Intent intent = new Intent(this, PsLoginActivity.class);
            intent.putExtra("fromFindPassword", true);
            intent.putExtra("rid", getIntent().getStringExtra("rid"));
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }
        finish();
    }
}
