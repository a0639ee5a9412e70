/*
 * Shows the signed-in account's name, login time, verification state and password state, and lets
 * the user set a password, open a verification page in a browser, or log out. onResume finishes
 * the activity when no user name is stored; otherwise it calls refreshStatus, which reads stored
 * values through PsPushUserData and, unless a cached flag marks the account verified, starts
 * Getverificationstatus to ask the server. A title-bar button, the menu key, back, pause and
 * touches on the content show or hide a logout item that opens a confirm dialog. Confirming runs
 * the logout on a worker thread, guarded by a two-minute timeout message on MyHandler, and then
 * finishes the activity.
 */
package com.lenovo.lsf.account;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.lenovo.lsf.account.view.AlertDialogBuilder;

import java.util.Calendar;

public class MyAccountActivity extends Activity implements
        View.OnClickListener, View.OnTouchListener {

    private final String TAG = "MyAccountActivity";
    /**
     * Dialog id passed to showDialog and matched in onCreateDialog.
     */
    private static final int DIALOG_LOGOUT = 1;
    /**
     * Message code for the logout timeout; MyHandler also handles code 2, which finishes the
     * activity.
     */
    private static final int MSG_LOGOUT_TIMEOUT = 1;
    /**
     * Static, so it is shared by every instance. The timeout message sets it, and the logout
     * thread reads it to decide whether the pending timeout still needs removing.
     */
    private static boolean isLogoutTimeout = false;
    /**
     * Filled from the "rid" intent extra in onCreate; being static, a later instance overwrites
     * it.
     */
    private static String rid = null;
    private TextView LoginTimeText;
    private TextView StatusText;
    private TextView PasswordText;
    private TextView AccountText;
    private Button PasswordButton;
    private Button VerifyButton;
    private TextView mLogoutMenu;

    /**
     * Read from the "isFinish" extra; when true, onResume schedules message 2 so the activity
     * closes itself 1.5 s later.
     */
    private boolean isFinish;

    /**
     * Set in onDestroy so the logout thread can return early instead of touching a destroyed
     * activity.
     */
    private boolean mDeadFlag = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, and setFeatureInt after it, for
        // the custom title layout to be applied.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        // Layouts, ids and strings throughout are looked up by name through
        // PsLoginActivity.getIdentifier rather than through compile-time constants.
        int layout = PsLoginActivity.getIdentifier(this, "layout", "myaccount");
        setContentView(layout);

        int titleLayout = PsLoginActivity.getIdentifier(this, "layout", "title");
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, titleLayout);
        
        Intent intent = this.getIntent();
        MyAccountActivity.rid = intent.getStringExtra("rid");
        isFinish = intent.getBooleanExtra("isFinish", false);
        initViews();
    }

    /**
     * Binds the views and listeners. The verify button starts hidden and only appears when
     * Getverificationstatus reports an unverified account.
     */
    void initViews() {
        AccountText = (TextView) findViewById(PsLoginActivity.getIdentifier(
                this, "id", "myaccount_text_accountinfo"));
        StatusText = (TextView) findViewById(PsLoginActivity.getIdentifier(
                this, "id", "myaccount_text_statusinfo"));
        PasswordText = (TextView) findViewById(PsLoginActivity.getIdentifier(
                this, "id", "myaccount_text_passwordinfo"));
        LoginTimeText = (TextView) findViewById(PsLoginActivity.getIdentifier(
                this, "id", "myaccount_text_timeinfo"));
        PasswordButton = (Button) findViewById(PsLoginActivity.getIdentifier(
                this, "id", "myaccount_button_setpassword"));
        VerifyButton = (Button) findViewById(PsLoginActivity.getIdentifier(
                this, "id", "myaccount_button_verify"));

        // The title-bar menu button toggles the logout item, and its two divider lines are made
        // visible alongside it.
        ImageButton mLogoutButton = (ImageButton) findViewById(PsLoginActivity.getIdentifier(
                this, "id", "title_menu"));
        mLogoutMenu = (TextView) findViewById(PsLoginActivity.getIdentifier(
                this, "id", "logout"));
        findViewById(PsLoginActivity.getIdentifier(
                this, "id", "left_line")).setVisibility(View.VISIBLE);
        findViewById(PsLoginActivity.getIdentifier(
                this, "id", "right_line")).setVisibility(View.VISIBLE);
        mLogoutButton.setVisibility(View.VISIBLE);
        mLogoutButton.setOnClickListener(this);
        VerifyButton.setVisibility(View.GONE);

        PasswordButton.setOnClickListener(this);
        VerifyButton.setOnClickListener(this);

        mLogoutMenu.setOnClickListener(this);
        // The content scroll view takes focus and this activity's touch listener, so a touch on
        // the content hides an open logout item.
        ScrollView view = (ScrollView) findViewById(PsLoginActivity.getIdentifier(this, "id",
                    "view_content"));
        view.setFocusable(true);
        view.requestFocus();
        view.setOnTouchListener(this);
    }

    /**
     * The stored IsLogon value counts as logged in only when it is present and parses to a
     * non-zero integer. For example, "1" gives true, while "0" or a missing value gives false.
     */
    private boolean isLogon() {
        String loginstatus = PsPushUserData.getValue(this,
                "LenovoUser", "IsLogon");
        if (loginstatus != null && Integer.valueOf(loginstatus) != 0)
            return true;
        else
            return false;
    }

    /**
     * A non-empty "onkey" value means no password is set. So a logged-in user with onkey "abc"
     * gives false, while a missing or empty onkey gives true. When not logged in, the result is
     * always true.
     */
    private boolean isPasswordSet() {
        if (isLogon()) {
            String passwordstatus = PsPushUserData.getValue(
                    this, "LenovoUser",
                    "onkey");
            if (passwordstatus != null
                    && !passwordstatus.equalsIgnoreCase(""))
                return false;
            else
                return true;
        } else {
            return true;
        }
    }

    private String getAccountName() {
        String username = PsPushUserData.getValue(this,
                "LenovoUser", "UserName");
        return username;
    }

    /**
     * Falls back to the current time when no LoginTime is stored. It formats the date and the time
     * with the device's user formats and joins them as date, space, time.
     */
    private String getLoginTime() {
        String time = PsPushUserData.getValue(this,
                "LenovoUser", "LoginTime");
        Calendar calendar = Calendar.getInstance();
        long timestamp = (time == null ? System.currentTimeMillis() : Long
                .valueOf(time));
        calendar.setTimeInMillis(timestamp);
        java.text.DateFormat df;
        df = DateFormat.getTimeFormat(this);
        String timeString = df.format(calendar.getTime());
        df = DateFormat.getDateFormat(this);
        String dateString = df.format(calendar.getTime());
        return dateString + " " + timeString;
    }

    /**
     * Called on every resume, so returning from the password screen shows the updated state.
     */
    private void refreshStatus() {
        if (isLogon()) {
            AccountText.setText(getAccountName());
            LoginTimeText.setText(getLoginTime());
            PasswordButton.setEnabled(true);
            // a cached "1" means the account is already verified; otherwise ask the server
            String verificationstatus = PsPushUserData.getValue(this,
                    "verificationstatus", getAccountName());
            if (verificationstatus != null && verificationstatus.equals("1")) {
                StatusText.setText(PsLoginActivity.getIdentifier(this, "string", "myaccount_string_statusinfo_verified"));
                VerifyButton.setVisibility(View.GONE);
            } else {
                new Getverificationstatus().execute();
            }
        } else {
            // When logged out, only the account and time fields are cleared; the status text and
            // verify button keep whatever they last showed.
            AccountText.setText("");
            LoginTimeText.setText("");
            PasswordButton.setEnabled(false);
        }

        // Because isPasswordSet is true when logged out, a logged-out screen shows the "password
        // set" text and the change label on a disabled button.
        if (isPasswordSet()) {
            PasswordText
                    .setText(PsLoginActivity.getIdentifier(this, "string", "myaccount_string_passwordyes"));
            PasswordButton.setText(PsLoginActivity.getIdentifier(this, "string",
                    "myaccount_string_changepassword"));
        } else {
            PasswordText
                    .setText(PsLoginActivity.getIdentifier(this, "string", "myaccount_string_passwordno"));
            PasswordButton.setText(PsLoginActivity.getIdentifier(this, "string",
                    "myaccount_string_setpassword"));
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        // The menu key is consumed here and toggles the logout item instead of opening an options
        // menu.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            processLogoutMenu();
            ret = true;
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    /**
     * Toggles the logout item: hidden if it is visible, shown otherwise.
     */
    private void processLogoutMenu() {
        if (isLogoutButtonShow()) {
            showLogout(View.GONE);
        } else {
            showLogout(View.VISIBLE);
        }
    }

    private void showLogout(int visible) {
        if (null != mLogoutMenu) {
            mLogoutMenu.setVisibility(visible);
        }
    }

    private boolean isLogoutButtonShow() {
        if (null != mLogoutMenu) {
            int vis = mLogoutMenu.getVisibility();
            return (vis == View.VISIBLE);
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        // Each branch compares the clicked view's id with an id resolved by name. The title menu
        // button and the logout item are handled in the last two branches.
        if (v.getId() == PsLoginActivity.getIdentifier(this, "id", "myaccount_button_logout")) {
            showDialog(DIALOG_LOGOUT);
        } else if (v.getId() == PsLoginActivity.getIdentifier(this, "id",
                "myaccount_button_setpassword")) {
            Intent intent = new Intent(this, ChangePasswordActivity.class);
            // Passes the current password state so the next screen knows whether it is setting or
            // changing the password.
            intent.putExtra("isPasswordSet", isPasswordSet());
            startActivity(intent);
        } else if (v.getId() == PsLoginActivity.getIdentifier(this, "id",
                "myaccount_button_verify")) {
            // With no stored uss server URL, the click is only logged and nothing opens.
            String ussUrl = PsServerInfo.queryServerUrl(this, "uss");
            if (ussUrl == null) {
                Log.e(TAG, " queryServerUrl is null");
            } else {
                // When the server URL equals one specific default value, a separate fixed
                // verification page is used. Otherwise the page path is appended directly to
                // ussUrl, so ussUrl needs a trailing slash to form a valid address.
                String verifyUrl = "https://uss.vendor.example/".equals(ussUrl) ? "https://passport.vendor.example/wauthen/verifyaccount.jsp" : ussUrl + "wauthen/verifyaccount.jsp";
                // If no app can handle the view intent, the exception is caught and a toast
                // reports that the browser could not open.
                try {
                    Uri uri = Uri.parse(verifyUrl);
                    Intent i = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(i);
                } catch (Exception e) {
                    Toast.makeText(this,
                            PsLoginActivity.getIdentifier(this, "string", "open_browser_error"),
                            Toast.LENGTH_LONG).show();
                }
            }
        } else if (v.getId() == PsLoginActivity.getIdentifier(this, "id", "title_menu")) {
            processLogoutMenu();
        } else if (v.getId() == PsLoginActivity.getIdentifier(this, "id", "logout")) {
            showDialog(DIALOG_LOGOUT);
        }
    }

    /**
     * The framework calls this once per dialog id and reuses the created dialog on later
     * showDialog calls.
     */
    protected Dialog onCreateDialog(int id) {
        if (id == DIALOG_LOGOUT) {
            return new AlertDialogBuilder(this)
                    .setTitle(
                            PsLoginActivity.getIdentifier(this, "string",
                                    "lenovouser_userinfo_text16"))
                    .setMessage(
                            PsLoginActivity.getIdentifier(this, "string",
                                    "lenovouser_userinfo_text17"))
                    .setPositiveButton(
                            PsLoginActivity.getIdentifier(this, "string",
                                    "lenovouser_btn_ok"),
                            new Button.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Records the logout click before any work starts; the same
                                    // parameter is set before each tracker call in this file.
                                    AnalyticsTracker.getInstance().setParam(
                                            5,
                                            "SPECIAL_TOKEN", "YOUR_SPECIAL_TOKEN");
                                    AnalyticsTracker.getInstance().trackEvent(
                                            "lenovoid_logout",
                                            "clk_logout", null, 0);

                                    final String logouting = getResources()
                                            .getString(
                                                    PsLoginActivity.getIdentifier(MyAccountActivity.this,
                                                            "string",
                                                            "lenovouser_userinfo_logouting"));
                                    // The progress dialog is shown before the worker thread starts
                                    // and is dismissed by that thread when the logout ends.
                                    final ProgressDialog progress = new ProgressDialog(
                                            MyAccountActivity.this);
                                    PsLoginActivity.showDialog(MyAccountActivity.this, progress,
                                            logouting);
                                    final Toast toast = Toast.makeText(
                                            MyAccountActivity.this, "",
                                            Toast.LENGTH_LONG);

                                    // Created here on the UI thread, so the timeout message is
                                    // handled on the main thread while the worker thread waits.
                                    final MyHandler handler = new MyHandler();
                                    // Reset before each logout so a timeout from an earlier
                                    // attempt does not stop this one's pending message from being
                                    // removed.
                                    isLogoutTimeout = false;
                                    // 120 * 1000 = 120000 ms, a two-minute limit on the logout.
                                    handler.sendEmptyMessageDelayed(MSG_LOGOUT_TIMEOUT,
                                            120 * 1000);
                                    new Thread() {
                                        public void run() {
                                            // Runs the logout call off the UI thread.
                                            PsUserServerToolkitL
                                                    .logout(MyAccountActivity.this);
                                            // If the activity was destroyed during the logout
                                            // call, the thread exits without dismissing the
                                            // progress dialog, showing a toast or finishing.
                                            if (mDeadFlag) {
                                                return;
                                            }
                                            // wait until the logout finishes or the timeout message clears the flag
                                            while (PsUserServerToolkitL.isLogoutting) {

                                            }
                                            // The timeout message is cancelled only when it has
                                            // not fired yet for this logout.
                                            if (!isLogoutTimeout) {
                                                handler.removeMessages(MSG_LOGOUT_TIMEOUT);
                                            }
                                            // Reached after either a completed logout or a
                                            // timeout, and both paths report the same result event
                                            // and toast.
                                            progress.dismiss();
                                            AnalyticsTracker.getInstance().setParam(
                                                    5,
                                                    "SPECIAL_TOKEN", "YOUR_SPECIAL_TOKEN");
                                            AnalyticsTracker
                                                    .getInstance()
                                                    .trackEvent(
                                                            "lenovoid_logout",
                                                            "clk_logout_r_s",
                                                            null, 1);
                                            toast.setText(getResources()
                                                    .getString(
                                                            PsLoginActivity.getIdentifier(MyAccountActivity.this,
                                                                    "string",
                                                                    "lenovouser_userinfo_logouts")));
                                            toast.show();

                                            // Closes the account screen once logout has ended.
                                            MyAccountActivity.this.finish();
                                        }
                                    }.start();
                                }
                            })
                    .setNegativeButton(
                            PsLoginActivity.getIdentifier(this, "string",
                                    "lenovouser_btn_cancel"),
							null)
                    .create();
        }
        // Other ids fall through to the default, which creates no dialog.
        return super.onCreateDialog(id);
    }

    /**
     * onPreExecute and onPostExecute run on the UI thread, and only doInBackground runs on a
     * worker thread.
     */
    private class Getverificationstatus extends
            AsyncTask<Void, Void, String> {

        /**
         * Shows a "getting" status and hides the verify button while the request is in flight.
         */
        protected void onPreExecute() {
            StatusText.setText(PsLoginActivity.getIdentifier(MyAccountActivity.this, "string",
                    "myaccount_string_statusinfo_getting"));
            VerifyButton.setVisibility(View.GONE);
        }

        protected String doInBackground(Void... p) {
            return PsUserServerToolkitL.getverificationstatus(MyAccountActivity.this);
        }

        /**
         * Maps the server reply to a status. A null reply means not verified, an "USS" prefix is
         * an error, 0 means not verified with the verify button shown, 1 means verified and is
         * cached, and any other number is an error.
         */
        protected void onPostExecute(String res) {
            Log.d(TAG, "Getverificationstatus result == " + res);
            if (res == null) {
                // On a null reply, the verify button stays hidden from onPreExecute, so only the
                // text changes.
                StatusText.setText(PsLoginActivity.getIdentifier(MyAccountActivity.this, "string",
                        "myaccount_string_statusinfo_not_verify"));
            } else if (res.startsWith("USS")) {
                VerifyButton.setVisibility(View.GONE);
                StatusText.setText(PsLoginActivity.getIdentifier(MyAccountActivity.this, "string",
                        "myaccount_string_statusinfo_getting_error"));
            } else {
                int verstatus = Integer.valueOf(res);
                if (verstatus == 0) {
                    StatusText
                            .setText(PsLoginActivity.getIdentifier(MyAccountActivity.this,
                                    "string",
                                    "myaccount_string_statusinfo_not_verify"));
                    VerifyButton.setEnabled(true);
                    VerifyButton.setVisibility(View.VISIBLE);
                } else if (verstatus == 1) {
                    StatusText.setText(PsLoginActivity.getIdentifier(MyAccountActivity.this,
                            "string",
                            "myaccount_string_statusinfo_verified"));
                    // Caches "1" under the account name, so the next refreshStatus shows
                    // "verified" without asking the server.
                    PsPushUserData
                            .setValue(MyAccountActivity.this,
                                    "verificationstatus",
                                    getAccountName(), "1");
                    VerifyButton.setVisibility(View.GONE);
                } else {
                    // Any status other than 0 or 1 shows the error text and leaves the verify
                    // button hidden.
                    StatusText.setText(PsLoginActivity.getIdentifier(MyAccountActivity.this,
                            "string",
                            "myaccount_string_statusinfo_getting_error"));
                }
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // A missing stored user name, for example after a logout, closes this screen instead of
        // showing empty data.
        if (PsPushUserData.getValue(this, "LenovoUser",
                "UserName") == null) {
            finish();
        } else {
            AnalyticsTracker.getInstance().setParam(
                    5, "SPECIAL_TOKEN",
                    "YOUR_SPECIAL_TOKEN");
            AnalyticsTracker.getInstance().trackResume(MyAccountActivity.this);
            if (isFinish) {
                MyHandler handler = new MyHandler();
                // 500 * 3 = 1500 ms delay before message 2 finishes the activity.
                handler.sendEmptyMessageDelayed(2, 500 * 3);
            }
            refreshStatus();
        }
    }
    
    /**
     * Handles the two delayed messages: MSG_LOGOUT_TIMEOUT and code 2 for a delayed finish.
     */
    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case MSG_LOGOUT_TIMEOUT:
                Log.w(TAG, "  logout time out ");
                // Clearing this flag is what releases the logout thread's waiting loop after two
                // minutes.
                PsUserServerToolkitL.isLogoutting = false;
                // Tells the logout thread that the timeout message has already fired, so there is
                // nothing to remove.
                isLogoutTimeout = true;
                AnalyticsTracker.getInstance().trackEvent(
                        "lenovoid_logout", "clk_logout_r_timeout",
                        null, 1);
                break;
            case 2:
                MyAccountActivity.this.finish();
                break;
            }
        }
    }

	@Override
	public void onBackPressed() {
		// Back closes an open logout item first, and only a second press leaves the activity.
		if (isLogoutButtonShow()) {
			showLogout(View.GONE);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		AnalyticsTracker.getInstance().setParam(5, "SPECIAL_TOKEN","YOUR_SPECIAL_TOKEN");
		AnalyticsTracker.getInstance().trackPause(MyAccountActivity.this);
		// Hides the logout item on pause so it is closed when the screen returns.
		if (isLogoutButtonShow()) {
			showLogout(View.GONE);
		}
	}

	@Override
	protected void onDestroy() {
		// Set before super.onDestroy so a running logout thread sees it after its logout call
		// returns.
		mDeadFlag = true;
		super.onDestroy();
	}

	@Override
    public boolean onTouch(View v, MotionEvent event) {
        // Any touch outside the logout item hides it. Returning false lets the scroll view still
        // handle the touch.
        if (v != mLogoutMenu) {
            if (isLogoutButtonShow()) {
                showLogout(View.GONE);
            }
        }
        return false;
    }

}
