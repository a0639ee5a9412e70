/*
 * Links a third-party sign-in to a local account, reading the third-party tokens and profile
 * fields from the launching Intent. The screen runs in one of two modes, chosen in initViews. In
 * one-key mode a background thread sends a request message, then polls the server once a second
 * until a result arrives or a 90-second timeout message flips isTimeout. That result goes to
 * MyHandler on the UI thread, which calls startBinding. In manual mode onClick checks the typed
 * username and password and calls startBinding directly. startBinding runs the binding call on a
 * worker thread and either shows a server error or stores the username and finishes.
 */
package com.lenovo.lsf.account;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.lenovo.lsf.account.view.AlertDialogBuilder;

import java.io.InputStream;
import java.net.URL;

/**
 * Acts as the single click listener for the OK button, the forgot-password link and both "bind
 * another" views, so onClick tells them apart by comparing the clicked view's id with each
 * resource id.
 */
public class AccountBindingActivity extends Activity implements
        View.OnClickListener {
    private static final String TAG = "AccountBindingActivity";

    /**
     * Set from the Intent extra "email", then overwritten by the account field on OK in manual
     * mode or by MyHandler in one-key mode; the binding thread reads whatever value is current
     * when it runs.
     */
    private String username;
    /**
     * Stays null until OK is pressed in manual mode or MyHandler copies the one-key password out
     * of the message bundle.
     */
    private String password;
    private String tid;
    private String thirdName;
    private String thirdDes;
    private String screenname;
    private String appkey;
    private String accesstoken;
    private String refreshtoken;
    private String oauthversion;
    private String profileimageurl;
    /**
     * Only the exact string "0" selects the view that shows the username as a fixed account name;
     * null or any other value shows the prefilled, locked account field instead.
     */
    private String existed;
    private String acitivities;
    private String revealScreenname;
    /**
     * Static, so every instance shares it, and each onCreate overwrites it from the Intent. When
     * it is non-null, a successful binding also fetches data for it before finishing.
     */
    private static String rid = null;

    private static final int DIALOG_LOGIN_FAILURE = 1;

    /**
     * Set in onDestroy and checked by the binding callbacks so they stop touching views and
     * dialogs once the activity is gone.
     */
    private boolean mDeadFlag = false;
    private TextView accountBindingWelcome;

    private EditText mAccountEdit;
    private EditText mPasswordEdit;
    private TextView mError;
    private LinearLayout mErrorLinearLayout;
    private LinearLayout mAccountInputLinearLayout;
    private TextView mBinging_account_name;
    private TextView mBinging_account_description;
    private TextView mBinging_account_input_description;
    private TextView mBingingAcitivities;
    private TextView mBingingAcitivitiesDetails;
    private TextView mBindingAnother;
    private TextView mBindingForgetpwd;
    private ImageView mPhoto;
    /**
     * True while the one-key view is showing. It decides whether OK starts the message-based flow
     * or checks the typed fields, and whether a retry from the failure dialog binds in one-key
     * mode.
     */
    private boolean oneKey = false;

    private LinearLayout mBindingAnotherLayout;

    private LinearLayout mAccountLinearLayout;

    /**
     * Message codes for MyHandler only; they overlap with the dialog ids in value but are never
     * passed to showDialog.
     */
    private final int MSG_TIMEOUT = 1;
    private final int MSG_STARTBINDING = 2;

    /**
     * Volatile because MyHandler sets it on the UI thread while the polling thread reads it as its
     * loop condition.
     */
    private volatile boolean isTimeout = false;

    /**
     * Written by the polling thread from the fourth field of the server result. The binding thread
     * reads it later: when it is false, the one-key password is saved after a successful binding.
     */
    private boolean isPasswordSet = true;
    private static final int DIALOG_LOGIN_ONEKEYRESENDS = 11;

    /**
     * Created in onCreate on the main thread, so its messages, including the delayed timeout, are
     * handled on the UI thread.
     */
    private MyHandler myHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The custom title feature has to be requested before setContentView, because the window
        // refuses feature requests once content is set; the title layout can only be applied after
        // the content is set.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(PsLoginActivity.getIdentifier(this, "layout",
                "account_binding"));
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
                PsLoginActivity.getIdentifier(this, "layout", "title"));

        Log.d(TAG, "onCreate");

        // Each extra may be absent, and absent extras stay null; initViews and the analytics
        // branches test thirdName, username and existed against null before comparing them.
        Intent intent = getIntent();
        appkey = intent.getStringExtra("appkey");
        accesstoken = intent.getStringExtra("accesstoken");
        refreshtoken = intent.getStringExtra("refreshtoken");
        oauthversion = intent.getStringExtra("oauthversion");
        screenname = intent.getStringExtra("screenname");
        tid = intent.getStringExtra("tid");
        username = intent.getStringExtra("email");
        thirdName = intent.getStringExtra("name");
        thirdDes = intent.getStringExtra("thirddesc");
        existed = intent.getStringExtra("existed");
        profileimageurl = intent.getStringExtra("profileimageurl");
        acitivities = intent.getStringExtra("otherInfo");
        revealScreenname = intent.getStringExtra("reveal_ScreenName");
        rid = intent.getStringExtra("rid");

        // Has to exist before any one-key flow starts, because the polling thread posts to it and
        // schedules the timeout through it.
        myHandler = new MyHandler();

        initViews();

        // The avatar download runs off the UI thread; if no URL was passed, the photo view keeps
        // its layout default.
        if (profileimageurl != null) {
            new GetPhotoTask().execute(profileimageurl);
        }
    }

    private String url1 = "http://www.d5qq.com/uploads/allimg/101203/01001LU7-3.jpg";

    private String url2 = "http://data.qyu.cn/file/fzl/photo/201103/2aa996dd2b85dac0c8e879bce6faf8c8.jpg";

    /**
     * Returns null for a malformed URL, a failed connection or an undecodable stream, because
     * every exception is caught and mapped to null. Callers must therefore test for null before
     * using the bitmap.
     */
    private static Bitmap getImage(String pUrl) {
        Bitmap bm = null;
        URL url = null;
        try {
            url = new URL(pUrl);
            // Header field 0 is the HTTP status line, for example "HTTP/1.1 404 Not Found". A line
            // without "200" is only logged, and decoding is still attempted on a second connection
            // opened by openStream.
            String header = url.openConnection().getHeaderField(0);
            if (header != null && header.indexOf("200") < 0) {
                Log.d(TAG, "getPhoto error：" + header);
            }
            // try-with-resources closes the stream even when decodeStream throws.
            try (InputStream in = url.openStream()) {
                bm = BitmapFactory.decodeStream(in);
            }
        } catch (Exception e) {
            Log.d(TAG, "getImage  error");
            bm = null;
        }
        return bm;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The tracker parameter is set again before each tracker call, here just before the resume
        // and pause calls that pair up per visible period.
        AnalyticsTracker.getInstance().setParam(5, "SPECIAL_TOKEN",
                "YOUR_SPECIAL_TOKEN");
        AnalyticsTracker.getInstance().trackResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AnalyticsTracker.getInstance().setParam(5, "SPECIAL_TOKEN",
                "YOUR_SPECIAL_TOKEN");
        AnalyticsTracker.getInstance().trackPause(this);
    }

    @Override
    protected void onDestroy() {
        // Set before super.onDestroy so that UI runnables already queued by the binding thread see
        // it and skip their view updates.
        mDeadFlag = true;
        super.onDestroy();
    }

    /**
     * Looks up every view by name-based resource id, then picks the starting layout. A ready SIM
     * gives one-key mode, a known username gives a fixed or locked account, and anything else
     * gives an empty input form.
     */
    private void initViews() {

        mAccountLinearLayout = (LinearLayout) findViewById(PsLoginActivity
                .getIdentifier(this, "id", "account_binding_layout"));
        mAccountInputLinearLayout = (LinearLayout) findViewById(PsLoginActivity
                .getIdentifier(this, "id", "account_binging_input_layout"));

        mBindingAnotherLayout = (LinearLayout) findViewById(PsLoginActivity
                .getIdentifier(this, "id", "binding_another_layout"));
        mBindingAnotherLayout.setOnClickListener(this);

        accountBindingWelcome = (TextView) findViewById(PsLoginActivity
                .getIdentifier(this, "id", "binding_welcome"));

        mBinging_account_name = (TextView) findViewById(PsLoginActivity
                .getIdentifier(this, "id", "binging_account_name"));
        mBinging_account_description = (TextView) findViewById(PsLoginActivity
                .getIdentifier(this, "id", "account_binding_description"));
        mBinging_account_input_description = (TextView) findViewById(PsLoginActivity
                .getIdentifier(this, "id", "account_binding_input_textview"));
        
        mBingingAcitivities = (TextView) findViewById(PsLoginActivity
                .getIdentifier(this, "id", "binding_acitivities"));
        mBingingAcitivitiesDetails = (TextView) findViewById(PsLoginActivity
                .getIdentifier(this, "id", "binding_acitivities_details"));
        mBindingAnother = (TextView) findViewById(PsLoginActivity
                .getIdentifier(this, "id", "binding_another"));
        mBindingAnother.setOnClickListener(this);

        mBindingForgetpwd = (TextView) findViewById(PsLoginActivity
                .getIdentifier(this, "id", "binding_text_forgetpwd"));
        mBindingForgetpwd.setOnClickListener(this);

        mAccountEdit = (EditText) findViewById(PsLoginActivity.getIdentifier(
                this, "id", "account_binging_edit_account"));
        mPasswordEdit = (EditText) findViewById(PsLoginActivity.getIdentifier(
                this, "id", "account_binging_edit_password"));

        // Prefers the reveal_ScreenName extra and falls back to screenname; if both are null the
        // welcome text is set to null.
        accountBindingWelcome
                .setText(revealScreenname == null ? screenname
                        : revealScreenname);

        mPhoto = (ImageView) findViewById(PsLoginActivity.getIdentifier(this,
                "id", "photo"));

        // A ready SIM wins over a username passed in the Intent, so one-key mode shows even when
        // an email was supplied.
        if (PsLoginActivity.isSimReady(this)) {
            oneKey = true;
            mBindingAnotherLayout.setVisibility(View.VISIBLE);
            mAccountLinearLayout.setVisibility(View.VISIBLE);
            mAccountInputLinearLayout.setVisibility(View.GONE);

            mBinging_account_name.setText(PsLoginActivity.getIdentifier(this,
                    "string", "binding_account_phone_num"));
            String thirdPartyName;
            // Only the exact value "qqsns" picks the QQ label; null, "sina" or anything else gets
            // the Sina label.
            if(thirdName != null && thirdName.equals("qqsns")){
                thirdPartyName = getString(PsLoginActivity.getIdentifier(this,
                        "string", "binding_account_name_qq"));
              }else{
                  thirdPartyName = getString(PsLoginActivity.getIdentifier(this,
                          "string", "binding_account_name_sina"));
              }
            mBinging_account_description.setText(getResources().getString(
                    PsLoginActivity.getIdentifier(this, "string",
                            "account_binding_description"), thirdPartyName));
        } else if (username != null) {
            // Shows the username as a fixed account name with the "bind another" link, and hides
            // the input fields.
            if (existed != null && existed.equals("0")) {
                mAccountLinearLayout.setVisibility(View.VISIBLE);
                mBindingAnotherLayout.setVisibility(View.VISIBLE);
                mAccountInputLinearLayout.setVisibility(View.GONE);
                mBinging_account_name.setText(username);

            }else {
                mAccountLinearLayout.setVisibility(View.GONE);
                mBindingAnotherLayout.setVisibility(View.GONE);
                // The account field is prefilled and locked, so the user can only type the
                // password for this account.
                mAccountEdit.setText(username);
                mAccountEdit.setEnabled(false);
                String thirdPartyName;
                if(thirdName != null && thirdName.equals("qqsns")){
                    thirdPartyName = getString(PsLoginActivity.getIdentifier(this,
                            "string", "binding_account_name_qq"));
                  }else{
                      thirdPartyName = getString(PsLoginActivity.getIdentifier(this,
                              "string", "binding_account_name_sina"));
                  }
                mBinging_account_description.setText(getResources().getString(
                        PsLoginActivity.getIdentifier(this, "string",
                                "account_binding_description"), thirdPartyName));
                mBinging_account_input_description.setText(getResources().getString(PsLoginActivity.getIdentifier(this, "string",
                        "account_binding_exists_account_description"),
                        thirdPartyName));
            }

        } else {
            // Nothing is known about the account, so only the empty input form is shown.
            mAccountInputLinearLayout.setVisibility(View.VISIBLE);
            mAccountLinearLayout.setVisibility(View.GONE);
            mBindingAnotherLayout.setVisibility(View.GONE);
        }

        mErrorLinearLayout = (LinearLayout) findViewById(PsLoginActivity
                .getIdentifier(this, "id", "layout_error"));
        mError = (TextView) findViewById(PsLoginActivity.getIdentifier(this,
                "id", "text_error"));
        // The error view starts detached from its container; showErrorMessage attaches it and
        // hideErrorMessage detaches it, which shows and hides it without changing visibility.
        mErrorLinearLayout.removeView(mError);

        final Button okButton = (Button) findViewById(PsLoginActivity
                .getIdentifier(this, "id", "account_binding_ok"));
        okButton.setOnClickListener(this);

    }

    /**
     * Detaching first matters, because adding a view that already has a parent throws
     * IllegalStateException. The removal makes repeated calls safe.
     */
    private void showErrorMessage(String errorMessage) {
        mErrorLinearLayout.removeView(mError);
        mError.setText(errorMessage);
        mErrorLinearLayout.addView(mError);
    }

    /**
     * Same detach, set, attach order as the String version, but the text comes from a resource id.
     */
    private void showErrorMessage(int resId) {
        mErrorLinearLayout.removeView(mError);
        mError.setText(resId);
        mErrorLinearLayout.addView(mError);
    }

    /**
     * Removing a view that is not attached does nothing, so this is safe to call when no error is
     * showing.
     */
    private void hideErrorMessage() {
        mErrorLinearLayout.removeView(mError);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == PsLoginActivity.getIdentifier(this, "id",
                "account_binding_ok")) {
            // In one-key mode there is nothing to check locally; airplane mode blocks the flow
            // because the request message could not be sent.
            if (oneKey) {
                if (PsLoginActivity.isAirplaneModeOn(this)) {
                    Toast.makeText(
                            this,
                            PsLoginActivity.getIdentifier(this, "string",
                                    "onekey_airplanemode"), Toast.LENGTH_LONG)
                            .show();
                } else {
                    AnalyticsTracker.getInstance().setParam(5, "SPECIAL_TOKEN",
                            "YOUR_SPECIAL_TOKEN");
                    // The click event is recorded only for "qqsns" or "sina"; any other provider
                    // name starts the flow without an event.
                    if(thirdName != null && thirdName.equals("qqsns")){
                        AnalyticsTracker.getInstance().trackEvent(
                                "lenovoid_login",
                                "clk_login_qq_bind_phone_onekey", null, 0);
                      }else if(thirdName != null && thirdName.equals("sina")){
                          AnalyticsTracker.getInstance().trackEvent(
                                  "lenovoid_login",
                                  "clk_login_sina_bind_phone_onekey", null, 0);
                      }
                    startOneKeyAccountBindingProgress();
                }
            } else {
                // Checks run in order and stop at the first failure, which also moves focus to the
                // field at fault.
                username = mAccountEdit.getText().toString();
                password = mPasswordEdit.getText().toString();
                // Do client side validation
                if (username.length() == 0) {
                    showErrorMessage(PsLoginActivity.getIdentifier(this,
                            "string", "lenovouser_login_error5"));
                    mAccountEdit.requestFocus();
                } else if (password.length() == 0) {
                    showErrorMessage(PsLoginActivity.getIdentifier(this,
                            "string", "lenovouser_login_error4"));
                    mPasswordEdit.requestFocus();
                } else if (!username.contains("@") && username.length() != 11) {
                    showErrorMessage(PsLoginActivity.getIdentifier(this,
                            "string", "lenovouser_login_error7"));
                    mAccountEdit.requestFocus();
                } else if (password.length() < 4
                        || password.length() > 20) {
                    showErrorMessage(PsLoginActivity.getIdentifier(this,
                            "string", "lenovouser_register_error3"));
                    mPasswordEdit.requestFocus();
                } else {
                    startBinding(false);
                }
            }
        } else if (id == PsLoginActivity.getIdentifier(this, "id",
                "binding_text_forgetpwd")) {
            // Passes the current account text and a binding flag; a username returned from that
            // screen is handled in onActivityResult.
            Intent intent = new Intent(this, ForgetPasswordActivity.class);
            intent.putExtra("username", mAccountEdit.getText().toString());
            intent.putExtra("isBinding", true);
            startActivityForResult(intent, 0);
        } else if (id == PsLoginActivity.getIdentifier(this, "id",
                "binding_another")) {
            // Switches from the one-key view to an empty manual form. isBindAnother lets Back
            // return to the one-key view instead of leaving the screen.
            hideErrorMessage();
            mAccountInputLinearLayout.setVisibility(View.VISIBLE);
            mAccountLinearLayout.setVisibility(View.GONE);
            mBindingAnotherLayout.setVisibility(View.GONE);
            mAccountEdit.setText("");
            mPasswordEdit.setText("");
            oneKey = false;
            isBindAnother = true;
        }
    }
    

    /**
     * After the forgot-password screen returns OK with a username, that name fills the account
     * field, the password is cleared and the cursor is moved to the end of the name.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            String fillInAccount = data.getStringExtra("username");
            if (fillInAccount != null) {
                mPasswordEdit.setText("");
                mAccountEdit.setText(fillInAccount);
                mAccountEdit.setSelection(fillInAccount.length());
                hideErrorMessage();
            }
        }
    }
    
    /**
     * True only while the manual form was opened from the one-key view through "bind another".
     */
    private boolean isBindAnother = false;
    @Override
    public void onBackPressed() {
        // Undoes the "bind another" switch: it hides the form, shows the one-key views again and
        // sets oneKey back to true.
        if (isBindAnother) {
            hideErrorMessage();
            mAccountInputLinearLayout.setVisibility(View.GONE);
            mAccountLinearLayout.setVisibility(View.VISIBLE);
            mBindingAnotherLayout.setVisibility(View.VISIBLE);
            oneKey = true;
            isBindAnother = false;
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Builds the two managed dialogs this activity shows; the Activity caches each one by id after
     * first creation and returns it on later showDialog calls.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        final Dialog dialog;
        if (id == DIALOG_LOGIN_FAILURE) {
            String failureType = getString(PsLoginActivity.getIdentifier(this,
                    "string", "lenovouser_login_networkfailure"));
            dialog = new AlertDialogBuilder(this)
                    .setTitle(
                            PsLoginActivity.getIdentifier(this, "string",
                                    "lenovouser_login_failure"))
                    .setMessage(failureType)
                    .setPositiveButton(
                            PsLoginActivity.getIdentifier(this, "string",
                                    "lenovouser_btn_retry"),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Retries with the current oneKey flag and whatever username
                                    // and password the fields currently hold.
                                    startBinding(oneKey);
                                }
                            })
                    .setNegativeButton(
                            PsLoginActivity.getIdentifier(this, "string",
                                    "lenovouser_btn_cancel"), null).create();

        } else if (id == DIALOG_LOGIN_ONEKEYRESENDS) {
            String message = getString(PsLoginActivity.getIdentifier(this,
                    "string", "lenovouser_register_sendfailure1"));
            dialog = new AlertDialogBuilder(this)
                    .setTitle(
                            PsLoginActivity.getIdentifier(this, "string",
                                    "lenovouser_onekey_error_titlt"))
                    .setMessage(message)
                    .setPositiveButton(
                            PsLoginActivity.getIdentifier(this, "string",
                                    "lenovouser_btn_retry"),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Restarts the whole one-key request, including sending a new
                                    // message and a new timeout.
                                    startOneKeyAccountBindingProgress();
                                }
                            })
                    .setNegativeButton(
                            PsLoginActivity.getIdentifier(this, "string",
                                    "lenovouser_btn_cancel"), null).create();
        } else {
            dialog = super.onCreateDialog(id);
        }

        return dialog;
    }

    /**
     * onekey is passed to the server call and selects the analytics event names. The worker reads
     * the fields username, password, rid and the token fields at run time, so changes made after
     * this call are seen by the thread.
     */
    private void startBinding(final boolean onekey) {

        // The manual attempt is counted as email or phone based on the username, and only for the
        // "qqsns" and "sina" providers.
        if(!onekey){
        if(thirdName != null && thirdName.equals("qqsns")){
        	AnalyticsTracker.getInstance().trackEvent("lenovoid_login", PsLoginActivity.isEmailName(username) ?
            "clk_login_qq_bind_email" : "clk_login_qq_bind_phone", username, 0);
          }else if(thirdName != null && thirdName.equals("sina")){
        	  AnalyticsTracker.getInstance().trackEvent("lenovoid_login", PsLoginActivity.isEmailName(username) ?
                      "clk_login_sina_bind_email" : "clk_login_sina_bind_phone", username, 0);
          }
        }

        // The progress dialog is created and shown on the UI thread before the worker starts. The
        // worker and its UI callback both dismiss it only if it is still showing.
        String bindingTitleStr = getResources().getString(
                PsLoginActivity.getIdentifier(this, "string",
                        "account_binding_progress_description"));
        final ProgressDialog progressDialog = new ProgressDialog(this);
        PsLoginActivity.showDialog(AccountBindingActivity.this,
                progressDialog, bindingTitleStr);

        // Created here on the UI thread so the worker can later set its text and show it without
        // creating a Toast off the main thread.
        final Toast toast = Toast.makeText(this, "", Toast.LENGTH_LONG);

        Thread binding = new Thread() {
            @Override
            public void run() {

                // Blocks this worker thread for the network round trip, so it must never be called
                // on the UI thread.
                final String result = PsUserServerToolkitL
                        .bindingThirdPartyAccount(AccountBindingActivity.this,
                                rid, username, password, appkey, accesstoken,
                                refreshtoken, oauthversion, screenname, tid,
                                thirdName, thirdDes, onekey);
                Log.d(TAG, "HHHHHHHHHHHHH startBinding  result = " + result);
                // Any result beginning with "USS", in any case, is treated as an error code. Every
                // other result counts as a successful binding.
                if (result.substring(0, 3).equalsIgnoreCase("USS")) {
                    if(onekey){
                    	if(thirdName != null && thirdName.equals("qqsns")){
                        AnalyticsTracker.getInstance().setParam(5, "SPECIAL_TOKEN","YOUR_SPECIAL_TOKEN");
                        AnalyticsTracker.getInstance().trackEvent(
                                "lenovoid_login", 
                                "clk_login_qq_bind_phone_onekey_r_f", null, 0);
                        AnalyticsTracker.getInstance().setParam(5, "SPECIAL_TOKEN","YOUR_SPECIAL_TOKEN");
                        AnalyticsTracker.getInstance().trackEvent("lenovoid_clk_login_qq_bind_phone_onekey_r_f", "error_"+ result, username, 0);
                    	}
                        else if(thirdName != null && thirdName.equals("sina")){
                        	AnalyticsTracker.getInstance().setParam(5, "SPECIAL_TOKEN","YOUR_SPECIAL_TOKEN");
                            AnalyticsTracker.getInstance().trackEvent(
                                    "lenovoid_login", 
                                    "clk_login_sina_bind_phone_onekey_r_f", null, 0);
                            AnalyticsTracker.getInstance().setParam(5, "SPECIAL_TOKEN","YOUR_SPECIAL_TOKEN");
                            AnalyticsTracker.getInstance().trackEvent("lenovoid_clk_login_sina_bind_phone_onekey_r_f", "error_"+ result, username, 0);
                        }
                    }else
                    {
                    	if(thirdName != null && thirdName.equals("qqsns")){
                    	AnalyticsTracker.getInstance().setParam(5, "SPECIAL_TOKEN","YOUR_SPECIAL_TOKEN");
                        AnalyticsTracker.getInstance().trackEvent(
                                "lenovoid_login", PsLoginActivity.isEmailName(username) ?
                                "clk_login_qq_bind_email_r_f" : 
                                "clk_login_qq_bind_phone_r_f", username, 0);
                        AnalyticsTracker.getInstance().setParam(5, "SPECIAL_TOKEN","YOUR_SPECIAL_TOKEN");
                        AnalyticsTracker.getInstance().trackEvent("lenovoid_"
                                +(PsLoginActivity.isEmailName(username) ? "clk_login_qq_bind_email_r_f" : 
                                "clk_login_qq_bind_phone_r_f"), "error_"+ result, username, 0);
                    	}else if(thirdName != null && thirdName.equals("sina")){
                    	 AnalyticsTracker.getInstance().setParam(5, "SPECIAL_TOKEN","YOUR_SPECIAL_TOKEN");
                            AnalyticsTracker.getInstance().trackEvent(
                                    "lenovoid_login", PsLoginActivity.isEmailName(username) ?
                                    "clk_login_sina_bind_email_r_f" : 
                                    "clk_login_sina_bind_phone_r_f", username, 0);
                            AnalyticsTracker.getInstance().setParam(5, "SPECIAL_TOKEN","YOUR_SPECIAL_TOKEN");
                            AnalyticsTracker.getInstance().trackEvent("lenovoid_"
                                    +(PsLoginActivity.isEmailName(username) ? "clk_login_sina_bind_email_r_f" : 
                                    "clk_login_sina_bind_phone_r_f"), "error_"+ result, username, 0);
                    	}
                    }
                    // Error text has to be shown on the UI thread. Each known code maps to a field
                    // message or a toast, for example "USS-0101" shows error2 and focuses the
                    // password field.
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // Skips all view work when the activity was destroyed while the
                            // request was running.
                            if (!mDeadFlag) {
                                if (result.equalsIgnoreCase("USS-0100")) {
                                    showErrorMessage(PsLoginActivity
                                            .getIdentifier(
                                                    AccountBindingActivity.this,
                                                    "string",
                                                    "lenovouser_login_error7"));
                                    mAccountEdit.requestFocus();
                                } else if (result.equalsIgnoreCase("USS-0101")) {
                                    showErrorMessage(PsLoginActivity
                                            .getIdentifier(
                                                    AccountBindingActivity.this,
                                                    "string",
                                                    "lenovouser_login_error2"));
                                    mPasswordEdit.requestFocus();
                                } else if (result.equalsIgnoreCase("USS-0103")) {
                                    showErrorMessage(PsLoginActivity
                                            .getIdentifier(
                                                    AccountBindingActivity.this,
                                                    "string",
                                                    "lenovouser_login_error1"));
                                    mAccountEdit.requestFocus();
                                } else if (result.equalsIgnoreCase("USS-0151")) {
                                    showErrorMessage(PsLoginActivity
                                            .getIdentifier(
                                                    AccountBindingActivity.this,
                                                    "string",
                                                    "lenovouser_login_error6"));
                                } else if (result.equalsIgnoreCase("USS-0111")) {
                                    showErrorMessage(PsLoginActivity
                                            .getIdentifier(
                                                    AccountBindingActivity.this,
                                                    "string",
                                                    "lenovouser_login_error8"));
                                } else if (result.equalsIgnoreCase("USS-0105")) {
                                    showErrorMessage(PsLoginActivity
                                            .getIdentifier(
                                                    AccountBindingActivity.this,
                                                    "string",
                                                    "lenovouser_login_error3"));
                                } else if (result.equalsIgnoreCase("USS-0110")) {
                                    Toast.makeText(
                                            AccountBindingActivity.this,
                                            getResources()
                                                    .getString(
                                                            PsLoginActivity
                                                                    .getIdentifier(
                                                                            AccountBindingActivity.this,
                                                                            "string",
                                                                            "lenovouser_onekey_imeiinvalid")),
                                            Toast.LENGTH_SHORT).show();
                                } else if (result.equalsIgnoreCase("USS-0999")) {
                                    Toast.makeText(
                                            AccountBindingActivity.this,
                                            getResources()
                                                    .getString(
                                                            PsLoginActivity
                                                                    .getIdentifier(
                                                                            AccountBindingActivity.this,
                                                                            "string",
                                                                            "psauthen_text20")),
                                            Toast.LENGTH_SHORT).show();
                                } else if (result.equalsIgnoreCase("USS-0193")) {
                                    showErrorMessage(PsLoginActivity
                                            .getIdentifier(
                                                    AccountBindingActivity.this,
                                                    "string",
                                                    "account_binding_error"));
                                } else if (result.equalsIgnoreCase("USS-0194")) {
                                    showErrorMessage(PsLoginActivity
                                            .getIdentifier(
                                                    AccountBindingActivity.this,
                                                    "string",
                                                    "account_has_binding_antheor"));
                                } else if (result.equalsIgnoreCase("USS-0195")) {
                                    showErrorMessage(PsLoginActivity
                                            .getIdentifier(
                                                    AccountBindingActivity.this,
                                                    "string",
                                                    "thirdaccount_has_binding_antheor_lenovoid"));
                                } else {
                                    // Any code not listed, such as "USS-0500", opens the
                                    // network-failure dialog, whose retry button calls
                                    // startBinding again.
                                    showDialog(DIALOG_LOGIN_FAILURE);
                                }

                                if (progressDialog != null
                                        && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                            }
                        }
                    });

                    // Also dismisses from the worker, so the dialog can close before the queued UI
                    // runnable runs.
                    if (!mDeadFlag && progressDialog != null
                            && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                } else {
                    // Success events mirror the failure events: one-key versus manual, then
                    // "qqsns" versus "sina", with email or phone chosen by isEmailName.
                    if(onekey){
                    	AnalyticsTracker.getInstance().setParam(5, "SPECIAL_TOKEN","YOUR_SPECIAL_TOKEN");
                    	if(thirdName != null && thirdName.equals("qqsns")){
                        AnalyticsTracker.getInstance().trackEvent(
                                "lenovoid_login", 
                                "clk_login_qq_bind_phone_onekey_r_s", username, 0);
                    	}
                        else if(thirdName != null && thirdName.equals("sina")){
                        AnalyticsTracker.getInstance().trackEvent(
                                "lenovoid_login", 
                                "clk_login_sina_bind_phone_onekey_r_s", username, 0);
                        }
                    }else
                    {
                    	AnalyticsTracker.getInstance().setParam(5, "SPECIAL_TOKEN","YOUR_SPECIAL_TOKEN");
                    	if(thirdName != null && thirdName.equals("qqsns")){
                    	AnalyticsTracker.getInstance().trackEvent(
                                "lenovoid_login", PsLoginActivity.isEmailName(username) ?
                                "clk_login_qq_bind_email_r_s" : 
                                "clk_login_qq_bind_phone_r_s", username, 0);
                    }else if(thirdName != null && thirdName.equals("sina")){
                    	AnalyticsTracker.getInstance().trackEvent(
                                "lenovoid_login", PsLoginActivity.isEmailName(username) ?
                                "clk_login_sina_bind_email_r_s" : 
                                "clk_login_sina_bind_phone_r_s", username, 0);
                    }
                    }
                    // In one-key mode the server reported no password set, so the generated
                    // one-key password is stored locally.
                    if (!isPasswordSet) {
                        PsPushUserData.setValue(AccountBindingActivity.this,
                                "LenovoUser", "onkey", password);
                    }
                    // With a rid the flow fetches data for it before finishing, and finishes only
                    // if that fetch does not return a "USS" error.
                    if (rid != null) {
                        String stData = PsUserServerToolkitL
                                .getStData(AccountBindingActivity.this, rid);

                        if (!mDeadFlag && progressDialog != null
                                && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }

                        // The error code after the prefix is looked up. For "USS-0101",
                        // substring(5) gives "101", and that string is what getErrorString
                        // receives.
                        if (stData.substring(0, 3).equalsIgnoreCase("USS")) {
                            String errorMessage = PsErrorInfo
                                    .getErrorString(AccountBindingActivity.this,
                                            stData.substring(5));

                            toast.setText(errorMessage);
                            toast.show();
                        } else {
                            // The bound username is cached before finishing, so whatever reads
                            // DataCache next sees the new account.
                            PsPushUserData.setValue(
                                    AccountBindingActivity.this, "DataCache",
                                    "UserName", username);
                            AccountBindingActivity.this.finish();
                        }
                    } else {
                        if (!mDeadFlag && progressDialog != null
                                && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        // Without a rid there is no follow-up fetch; a success toast is shown, the
                        // username is cached and the screen closes.
                        toast.setText(PsLoginActivity.getIdentifier(
                                AccountBindingActivity.this, "string",
                                "lenovouser_login_text7"));
                        toast.show();
                        PsPushUserData.setValue(
                                AccountBindingActivity.this, "DataCache",
                                "UserName", username);
                        AccountBindingActivity.this.finish();
                    }
                }
            }
        };
        binding.start();
    }

    /**
     * Runs on the main thread and connects the one-key polling thread to the UI: a result starts
     * binding, and the delayed timeout stops the polling loop.
     */
    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case MSG_STARTBINDING:
                    Bundle data = msg.getData();
                    // The polling thread put these values as CharSequence; getString reads them
                    // back because they were String values.
                    username = data.getString("username");
                    password = data.getString("password");
                    // The isPasswordSet string is only logged here; the polling thread already set
                    // the isPasswordSet field itself.
                    String isPasswordSetString = data
                            .getString("isPasswordSet");

                    Log.d(TAG, "isPasswordSet " + isPasswordSetString);
                    // Saves the returned username into a system setting before binding; writing
                    // system settings needs the app to hold the matching permission.
                    Settings.System.putString(getContentResolver(),
                            "lenovo_phone_number_tag", username);
                    // Binding with onekey true marks the attempt as one-key for the server and for
                    // the analytics names.
                    startBinding(true);
                    break;
                case MSG_TIMEOUT:
                    AnalyticsTracker.getInstance().setParam(5, "SPECIAL_TOKEN","YOUR_SPECIAL_TOKEN");
                    AnalyticsTracker.getInstance().trackEvent("lenovoid_login", "clk_login_onekey_query_sms_timeout", null, 0);
                    // Makes the polling loop exit at its next check, at most about one second
                    // later; the thread then dismisses its progress dialog.
                    isTimeout = true;
                    showErrorMessage(getResources().getString(
                            PsLoginActivity.getIdentifier(
                                    AccountBindingActivity.this, "string",
                                    "register_time_out")));
                    break;
                default:
                    break;
            }

            // Passing the message on to the base Handler after the switch has no effect on these
            // two codes.
            super.handleMessage(msg);

        }
    }

    /**
     * Runs the message-based one-key flow. It sends a request, waits up to 90 s for a server
     * result and hands success to MyHandler; every failure path ends in the resend dialog, and
     * airplane mode stops the flow before it starts.
     */
    private void startOneKeyAccountBindingProgress() {
        if (PsLoginActivity.isAirplaneModeOn(this)) {
            Toast.makeText(
                    this,
                    PsLoginActivity.getIdentifier(this, "string",
                            "onekey_airplanemode"), Toast.LENGTH_LONG).show();
        } else {
            // One progress dialog covers the send and the whole wait; each exit path dismisses it.
            final ProgressDialog processDialog = new ProgressDialog(this);
            String requestString = getString(PsLoginActivity.getIdentifier(this,
                    "string", "login_string_sendrequest"));
            PsLoginActivity.showDialog(this, processDialog, requestString);
            // Ends the wait: the progress goes and the resend dialog offers a retry.
            final Runnable offerResend = new Runnable() {
                public void run() {
                    if (processDialog != null
                            && processDialog.isShowing()) {
                        processDialog.dismiss();
                    }
                    showDialog(DIALOG_LOGIN_ONEKEYRESENDS);
                }
            };

            // Sending the message and polling both block, so they run off the UI thread. UI
            // changes go through runOnUiThread or myHandler.
            new Thread() {
                public void run() {
                    try {
                        ToolUtil.OneKeyInfo requestData = ToolUtil
                                .getOneKeyRegisterDataNew(AccountBindingActivity.this
                                        .getApplicationContext());
                        // Both a non-empty body and at least one number are needed; otherwise the
                        // server's error message is logged and the resend dialog is offered.
                        if (!requestData.getSendBody().equals("")
                                && requestData.getNumberSendList().size() > 0) {
                            // 发送消息
                            ToolUtil.sendMessage(AccountBindingActivity.this,
                                    requestData.getSendBody(),
                                    requestData.getNumberSendList());
                            // 开始计时
                            myHandler.sendEmptyMessageDelayed(MSG_TIMEOUT,
                                    90000L);

                            // Reset after the timeout is scheduled so a flag left from an earlier
                            // timed-out attempt cannot end this loop at once.
                            isTimeout = false;
                            while (!isTimeout) {
                                // 强制停1秒后再继续往下执行
                                sleep(1000);

                                // Each pass asks the server once for the one-key result, using the
                                // query message held in ToolUtil.oneKeyInfo.
                                String data = ToolUtil
                                        .getOneKeyRegisterResultNew(
                                                AccountBindingActivity.this
                                                        .getApplicationContext(),
                                                ToolUtil.oneKeyInfo
                                                        .getQueryMessage());
                                if (data != null) {
                                    // "USS-0-1" means keep waiting and goes to the next poll. Any
                                    // other "USS-0" code closes the progress and offers a resend,
                                    // then reaches the return below.
                                    if (data.startsWith("USS-0")) {
                                        Log.i(TAG, "Uss Exception");
                                        if ("USS-0-1"
                                                .equals(data)) {
                                            continue;
                                        } else {
                                            if (processDialog != null
                                                    && processDialog
                                                            .isShowing()) {
                                                processDialog.dismiss();
                                            }
                                            runOnUiThread(new Runnable() {
                                                public void run() {
                                                    showDialog(DIALOG_LOGIN_ONEKEYRESENDS);
                                                }
                                            });
                                        }
                                    } else {
                                        // A non-error result is colon-separated: field 0 is the
                                        // username, field 2 the status and field 3 the
                                        // password-set flag. For example "u:x:1:0" gives status 1
                                        // with no password set. Fewer than three fields, or a
                                        // non-numeric status, throws and is caught below.
                                        int status = Integer.valueOf(data
                                                .split(":")[2]);
                                        // Statuses 0, 1 and 2 mean success, -1 means poll again in
                                        // a second and -2 means the server-side registration
                                        // failed; any other status leaves the switch and stops
                                        // polling.
                                        switch (status) {
                                            case 0:
                                            case 1:
                                            case 2:
                                                if (processDialog != null
                                                        && processDialog
                                                                .isShowing()) {
                                                    processDialog.dismiss();
                                                }
                                                // The bundle carries the username and generated
                                                // password to the UI thread, where MyHandler calls
                                                // startBinding(true).
                                                Message m = myHandler
                                                        .obtainMessage();
                                                Bundle b = new Bundle();
                                                b.putCharSequence("username", data
                                                        .split(":")[0]);
                                                b.putCharSequence("password",
                                                        requestData.getPassword());

                                                // Only a field 3 of "0", in any case, marks the
                                                // password as not set; any other value counts as
                                                // set.
                                                if (data.split(":")[3] != null
                                                        && data.split(":")[3]
                                                                .equalsIgnoreCase("0")) {
                                                    b.putCharSequence(
                                                            "isPasswordSet",
                                                            "false");
                                                    isPasswordSet = false;
                                                } else {
                                                    b.putCharSequence(
                                                            "isPasswordSet",
                                                            "true");
                                                    isPasswordSet = true;
                                                }
                                                m.setData(b);
                                                m.what = MSG_STARTBINDING;
                                                myHandler.sendMessage(m);
                                                break;
                                            // continue skips the timeout removal and return below,
                                            // so the loop sleeps and polls again.
                                            case -1:
                                                Log.d(TAG, "retry 1s later");
                                                continue;
                                            case -2:
                                                if (processDialog != null
                                                        && processDialog
                                                                .isShowing()) {
                                                    processDialog.dismiss();
                                                }
                                                Log.d(TAG,
                                                        "register progress at server failed");
                                                runOnUiThread(new Runnable() {
                                                    public void run() {
                                                        showDialog(DIALOG_LOGIN_ONEKEYRESENDS);
                                                    }
                                                });
                                                break;
                                        }
                                    }
                                } else {
                                    // A null result ends the wait at once; the pending timeout is
                                    // removed so it does not later show the timeout error under
                                    // the dialog.
                                    if (processDialog != null
                                            && processDialog.isShowing()) {
                                        processDialog.dismiss();
                                    }
                                    Log.i(TAG, "Uss Exception");
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            myHandler
                                                    .removeMessages(MSG_TIMEOUT);
                                            showDialog(DIALOG_LOGIN_ONEKEYRESENDS);
                                        }
                                    });
                                    return;
                                }

                                // Reached after any handled result except a continue; the timeout
                                // is cancelled and the thread ends.
                                myHandler.removeMessages(MSG_TIMEOUT);
                                Log.d(TAG, "getOneKeyRegisterResult received");
                                return;
                            }
                            // Reached only when the timeout ended the loop.
                            if (processDialog != null
                                    && processDialog.isShowing()) {
                                processDialog.dismiss();
                            }
                        } else {
                            // Both error branches lead to the same resend prompt; the message is
                            // only logged.
                            String errorMsg = requestData.getErrorMessage();
                            Log.d(TAG,
                                    "One Key Login: get key value from server error!--"
                                            + errorMsg);
                            if ("USS-0190".equals(errorMsg)) {
                                runOnUiThread(offerResend);
                            } else {
                                runOnUiThread(offerResend);
                            }
                        }
                    } catch (Exception ex) {
                        // Any exception in sending, polling or parsing dismisses the progress
                        // through offerResend and offers a retry.
                        ex.printStackTrace();
                        runOnUiThread(offerResend);
                    }
                }
            }.start();
        }
    }

    /**
     * Loads the avatar through getImage on a background thread and applies it on the UI thread.
     */
    private class GetPhotoTask extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(String... params) {
            Log.d(TAG, "doInBackground");
            // Only the first URL is used; execute is always given exactly one in this class.
            return getImage(params[0]);
        }

        protected void onPostExecute(Bitmap result) {
            Log.d(TAG, "onPostExecute : result === " + result);
            // A null bitmap from a failed download leaves the photo view unchanged.
            if (result != null) {
                mPhoto.setImageBitmap(result);
            }
        }

    }

}
