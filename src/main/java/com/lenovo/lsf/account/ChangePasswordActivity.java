/*
 * Hosts a screen that either changes an existing account password or sets a first one, chosen by
 * the isPasswordSet intent extra read in onCreate. A click on the confirm button runs the
 * validator for that mode, which stores the accepted old and new values in fields, and then
 * startChangeProgress sends them from a worker thread to PsUserServerToolkitL.setPasswdInfo. The
 * worker records analytics events and posts the result back to the UI thread. A zero result there
 * clears cached ticket data and starts a background login refresh before the success dialog is
 * shown. A KeyboardLayout listener and MyHandler scroll the form so the first password field stays
 * visible when the soft keyboard opens.
 */
package com.lenovo.lsf.account;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.lenovo.lsf.account.view.AlertDialogBuilder;
import com.lenovo.lsf.account.view.KeyboardLayout;

/**
 * Registers itself as the click listener of the confirm button only, and onClick ignores every
 * other view id.
 */
public class ChangePasswordActivity extends Activity implements
		View.OnClickListener {
	private final String TAG = "ChangePasswordActivity";
	private static final int DIALOG_SUCCESS = 0;
	private static final int DIALOG_FAILURE = 1;
	private EditText OldPasswordEdit;
	private EditText NewPasswordAgainEdit;
	private EditText NewPasswordEdit;
	private Button ChangeButton;

	// The Old password
	private String OldPassword;
	// The New Password
	private String NewPassword;

	private RelativeLayout OldPasswordLayout;
	private LinearLayout PasswordLinearLayout;

	private TextView Title;
	/**
	 * Static, so MyHandler and the worker threads read the mode set by the most recent onCreate;
	 * true selects change mode, false selects set mode.
	 */
	private static boolean isPasswordSet;

	private LinearLayout ErrorLinearLayout;
	private TextView mError;
	private MyHandler mHandler;

	private static Context con;
	/**
	 * Value stored under the onkey key, loaded in set mode; isSetPasswordValid passes it as the
	 * old password, and a successful change deletes the stored key.
	 */
	private static String OnekeyPassword;
	/**
	 * Set in onDestroy; the worker thread checks it after the server call returns and then skips
	 * dismissing the dialog and all result handling.
	 */
	private boolean mDeadFlag = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Static context used by every resource lookup, including those made on background threads
		// after this method has returned.
		con = this;
		// The custom-title feature must be requested before setContentView, and setFeatureInt must
		// come after it, because the platform rejects a feature requested once content is set.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(PsLoginActivity.getIdentifier(con, "layout", "change"));
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				PsLoginActivity.getIdentifier(con, "layout", "title"));

		mHandler = new MyHandler();

		// A missing extra defaults to change mode.
		isPasswordSet = getIntent().getBooleanExtra("isPasswordSet", true);
		Log.d(TAG, "is PasswordSet " + isPasswordSet);
		initViews(isPasswordSet);
		changeLayout
				.setOnkbdStateListener(new KeyboardLayout.onKybdsChangeListener() {
					public void onKeyBoardStateChange(int state) {
						int current = getResources().getConfiguration().orientation;
						// Reacts only when the orientation matches the previous callback, so a
						// keyboard state change that arrives together with a rotation does not
						// trigger a scroll.
						if (oldOrientation == current) {
							switch (state) {
							// keyboard shown
							case -3:
								// Waits 100 ms before MyHandler measures field positions and
								// scrolls.
								mHandler.sendEmptyMessageDelayed(
										MSG_WAIT_FOR_SOFT_KEYBOARD, 100);
								break;
							default:
								break;
							}
						}
						oldOrientation = current;
					}
				});
		// Seeds oldOrientation so the first keyboard callback after creation can pass the
		// orientation check.
		oldOrientation = getResources().getConfiguration().orientation;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The analytics parameter is set again before every tracking call in this class, not only
		// once.
		AnalyticsTracker.getInstance().setParam(5, "SPECIAL_TOKEN",
				"YOUR_PROJECT_TOKEN");
		AnalyticsTracker.getInstance().trackResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		AnalyticsTracker.getInstance().setParam(5, "SPECIAL_TOKEN",
				"YOUR_PROJECT_TOKEN");
		AnalyticsTracker.getInstance().trackPause(this);
	}

	private KeyboardLayout changeLayout;
	private ScrollView changeScrollView;
	private final int MSG_WAIT_FOR_SOFT_KEYBOARD = 1;

	// Scrolls the first password field into view once the soft keyboard is up
	private class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_WAIT_FOR_SOFT_KEYBOARD:
				// topHeight is cached after the first positive lookup and is looked up again while
				// it is still 0 or less.
				if (topHeight <= 0)
					topHeight = getTopHeight();
				final int EXTRA_SPACE = 10;
				int[] location = { -1, -1 };
				// In set mode the old-password row has been removed, so the new-password field is
				// the first field on screen.
				if (isPasswordSet)
					OldPasswordEdit.getLocationOnScreen(location);
				else
					NewPasswordEdit.getLocationOnScreen(location);
				// Scrolls by the field's screen Y minus the content top, the error area height and
				// a 10 px margin; for example, a field at y=600 with a top of 75 and a 40 px error
				// area gives scrollBy(0, 475), which leaves the field at y=125, just below the
				// error area.
				changeScrollView.scrollBy(0,
						location[1] - topHeight - ErrorLinearLayout.getHeight()
								- EXTRA_SPACE);
				break;
			}
		}
	}

	private int topHeight = 0;
	private int oldOrientation = -1;

	private int getTopHeight() {
		// Reads the top offset of the window's content view and stores it in topHeight as well as
		// returning it.
		topHeight = getWindow().findViewById(android.R.id.content).getTop();
		return topHeight;
	}

	private void showErrorMessage(int res) {
		// Removing first keeps addView from failing when the message view is already attached, so
		// repeated calls just replace the text.
		ErrorLinearLayout.removeView(mError);
		mError.setText(res);
		ErrorLinearLayout.addView(mError);
	}

	private void hideErrorMessage() {
		// Hiding means detaching mError from the error area; showErrorMessage reattaches it.
		ErrorLinearLayout.removeView(mError);
	}

	// init the change / set password page
	private void initViews(boolean isPasswordSet) {
		changeLayout = (KeyboardLayout) findViewById(PsLoginActivity
				.getIdentifier(con, "id", "change_keyboardLayout"));
		changeScrollView = (ScrollView) findViewById(PsLoginActivity
				.getIdentifier(con, "id", "change_scrollview"));

		ErrorLinearLayout = (LinearLayout) findViewById(PsLoginActivity
				.getIdentifier(con, "id", "change_layout_error"));
		mError = (TextView) findViewById(PsLoginActivity.getIdentifier(con,
				"id", "change_text_error"));
		// The form starts with no error text attached.
		hideErrorMessage();
		PasswordLinearLayout = (LinearLayout) findViewById(PsLoginActivity
				.getIdentifier(con, "id", "change_layout_password"));
		OldPasswordLayout = (RelativeLayout) findViewById(PsLoginActivity
				.getIdentifier(con, "id", "change_layout_oldpassword"));
		Title = (TextView) findViewById(PsLoginActivity.getIdentifier(con,
				"id", "change_text_changepassword"));
		OldPasswordEdit = (EditText) findViewById(PsLoginActivity
				.getIdentifier(con, "id", "change_edit_oldpassword"));
		NewPasswordEdit = (EditText) findViewById(PsLoginActivity
				.getIdentifier(con, "id", "change_edit_newpassword"));
		NewPasswordAgainEdit = (EditText) findViewById(PsLoginActivity
				.getIdentifier(con, "id", "change_edit_confirmpassword"));
		ChangeButton = (Button) findViewById(PsLoginActivity.getIdentifier(con,
				"id", "change_button_confirm"));
		ChangeButton.setOnClickListener(this);
		// Set mode drops the old-password row, relabels the button and title, and loads the stored
		// onkey value to send as the old password.
		if (!isPasswordSet) {
			PasswordLinearLayout.removeView(OldPasswordLayout);
			ChangeButton.setText(PsLoginActivity.getIdentifier(con, "string",
					"change_string_confirmset"));
			Title.setText(PsLoginActivity.getIdentifier(con, "string",
					"change_string_setpassword"));
			OnekeyPassword = PsPushUserData.getValue(this, "LenovoUser",
					"onkey");
		}
	}

	/**
	 * Checks in order: old password empty, old blank, new empty, new blank, confirmation blank,
	 * old length 4 to 20, new length 4 to 20, then new equal to confirmation. The first failure
	 * shows its message, focuses its field and returns false. Example: an old password of "abc"
	 * with valid new fields fails the length check, clears the old field and shows error3.
	 */
	private boolean isChangePasswordValid() {
		hideErrorMessage();
		OldPassword = OldPasswordEdit.getText().toString();
		NewPassword = NewPasswordEdit.getText().toString();
		String ConfirmNewPassword = NewPasswordAgainEdit.getText().toString();

		// Empty input and whitespace-only input get different messages.
		if (OldPassword.length() == 0) {
			showErrorMessage(PsLoginActivity.getIdentifier(con, "string",
					"change_string_please_input_oldpassword"));
			OldPasswordEdit.requestFocus();
		} else if (OldPassword.trim().length() == 0) {
			showErrorMessage(PsLoginActivity.getIdentifier(con, "string",
					"password_cannot_be_blank"));
			OldPasswordEdit.requestFocus();
		} else if (NewPassword.length() == 0) {
			showErrorMessage(PsLoginActivity.getIdentifier(con, "string",
					"change_string_please_input_newpassword"));
			NewPasswordEdit.requestFocus();
		} else if (NewPassword.trim().length() == 0) {
			showErrorMessage(PsLoginActivity.getIdentifier(con, "string",
					"password_cannot_be_blank"));
			NewPasswordEdit.requestFocus();
		} else {
			// The confirmation is tested only after trimming, so an empty and a whitespace-only
			// confirmation get the same prompt.
			if (ConfirmNewPassword.trim().length() == 0) {
				showErrorMessage(PsLoginActivity.getIdentifier(con, "string",
						"change_string_please_input_newpassword_senced"));
				NewPasswordAgainEdit.requestFocus();
			} else {
				// Lengths count the untrimmed text, so leading or trailing spaces count toward the
				// 4 to 20 range.
				if (OldPassword.length() >= 4 && OldPassword.length() <= 20) {
					if (NewPassword.length() >= 4
							&& NewPassword.length() <= 20) {
						if (!NewPassword.equals(ConfirmNewPassword)) {
							showErrorMessage(PsLoginActivity.getIdentifier(con,
									"string", "lenovouser_change_error2"));
							NewPasswordAgainEdit.requestFocus();
						} else {
							return true;
						}
					} else {
						NewPasswordEdit.setText("");
						showErrorMessage(PsLoginActivity.getIdentifier(con,
								"string", "lenovouser_change_error3"));
						NewPasswordEdit.requestFocus();
					}
				} else {
					OldPasswordEdit.setText("");
					showErrorMessage(PsLoginActivity.getIdentifier(con,
							"string", "lenovouser_change_error3"));
					OldPasswordEdit.requestFocus();
				}
			}
		}
		return false;
	}

	/**
	 * Runs the same checks as change mode minus every old-password check; OldPassword is taken
	 * from the stored onkey value, which is not validated here.
	 */
	private boolean isSetPasswordValid() {
		hideErrorMessage();
		NewPassword = NewPasswordEdit.getText().toString();
		OldPassword = OnekeyPassword;
		String ConfirmNewPassword = NewPasswordAgainEdit.getText().toString();

		// Empty and whitespace-only new passwords share one prompt in this mode.
		if (NewPassword.trim().length() == 0) {
			showErrorMessage(PsLoginActivity.getIdentifier(con, "string",
					"change_string_please_input_newpassword"));
			NewPasswordEdit.requestFocus();
		} else {
			if (ConfirmNewPassword.trim().length() == 0) {
				showErrorMessage(PsLoginActivity.getIdentifier(con, "string",
						"change_string_please_input_newpassword_senced"));
				NewPasswordAgainEdit.requestFocus();
			} else {
				if (NewPassword.length() >= 4 && NewPassword.length() <= 20) {
					if (!NewPassword.equals(ConfirmNewPassword)) {
						showErrorMessage(PsLoginActivity.getIdentifier(con,
								"string", "lenovouser_change_error2"));
						NewPasswordAgainEdit.requestFocus();
					} else {
						return true;
					}
				} else {
					NewPasswordEdit.setText("");
					showErrorMessage(PsLoginActivity.getIdentifier(con,
							"string", "lenovouser_change_error3"));
					NewPasswordEdit.requestFocus();
				}
			}
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		// Read on every click for use as the analytics label.
		String mUserName = PsPushUserData.getValue(con, "LenovoUser",
				"UserName");
		if (v.getId() == PsLoginActivity.getIdentifier(con, "id",
				"change_button_confirm")) {
			// Short-circuit evaluation means only the validator for the current mode runs, so only
			// that mode's errors can appear.
			if (isPasswordSet && isChangePasswordValid()) {
				AnalyticsTracker.getInstance().setParam(5, "SPECIAL_TOKEN",
						"YOUR_PROJECT_TOKEN");
				AnalyticsTracker.getInstance().trackEvent("lenovoid_changePwd",
						"clk_change_pwd", mUserName, 0);
				startChangeProgress(OldPassword, NewPassword);
			} else if (!isPasswordSet && isSetPasswordValid()) {
				AnalyticsTracker.getInstance().setParam(5, "SPECIAL_TOKEN",
						"YOUR_PROJECT_TOKEN");
				AnalyticsTracker.getInstance().trackEvent("lenovoid_setPwd",
						"clk_set_pwd", mUserName, 0);
				startChangeProgress(OldPassword, NewPassword);
			}
		}

	}

	/**
	 * showDialog builds each id once through this method and then reuses it. OK on the success
	 * dialog finishes the activity; Retry on the failure dialog resends the last stored
	 * OldPassword and NewPassword.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_SUCCESS:
			dialog = new AlertDialogBuilder(this).setMessage(
					PsLoginActivity.getIdentifier(con, "string",
							"lenovouser_change_success")).setPositiveButton(
					PsLoginActivity.getIdentifier(con, "string",
							"lenovouser_btn_ok"), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ChangePasswordActivity.this.finish();
				}
			}).create();
			break;
		case DIALOG_FAILURE:
			String msg = getString(PsLoginActivity.getIdentifier(con, "string",
					"lenovouser_change_failure"));
			// The failure text is used as both the title and the message.
			dialog = new AlertDialogBuilder(this).setTitle(msg).setMessage(msg)
					.setPositiveButton(
							PsLoginActivity.getIdentifier(con, "string",
									"lenovouser_btn_retry"),
							new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									startChangeProgress(OldPassword,
											NewPassword);
								}
							})
					.setNegativeButton(
							PsLoginActivity.getIdentifier(con, "string",
									"lenovouser_btn_cancel"), null).create();
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	// Send the password change to the server; on success clear the cached
	// tickets, refresh the login and show the success dialog
	private void startChangeProgress(final String oldPasswd,
			final String newPasswd) {
		// The progress dialog is shown on the UI thread before the worker starts, and the worker
		// dismisses it directly.
		final ProgressDialog dialog = new ProgressDialog(this);
		PsLoginActivity.showDialog(
				this,
				dialog,
				getResources().getString(
						PsLoginActivity.getIdentifier(con, "string",
								"lenovouser_forget_progess")));
		// The server call runs off the UI thread; its int result drives both analytics and the UI:
		// 0 is success, 101 and 170 show inline errors, and any other value shows the failure
		// dialog.
		new Thread() {
			public void run() {
				final int ret = PsUserServerToolkitL.setPasswdInfo(
						ChangePasswordActivity.this, oldPasswd, newPasswd);
				if (mDeadFlag) {
					return;
				}
				dialog.dismiss();
				String mUserName = PsPushUserData.getValue(con, "LenovoUser",
						"UserName");
				if (isPasswordSet) {
					if (ret == 0) {
						AnalyticsTracker.getInstance().setParam(5,
								"SPECIAL_TOKEN", "YOUR_PROJECT_TOKEN");
						AnalyticsTracker.getInstance().trackEvent(
								"lenovoid_changePwd", "clk_change_pwd_r_s",
								mUserName, 0);
					} else {
						AnalyticsTracker.getInstance().setParam(5,
								"SPECIAL_TOKEN", "YOUR_PROJECT_TOKEN");
						AnalyticsTracker.getInstance().trackEvent(
								"lenovoid_changePwd", "clk_change_pwd_r_f",
								mUserName, 0);
						AnalyticsTracker.getInstance().setParam(5,
								"SPECIAL_TOKEN", "YOUR_PROJECT_TOKEN");
						// The error label appends ret to a fixed prefix, for example ret 101 gives
						// "error_USS-0101".
						AnalyticsTracker.getInstance().trackEvent(
								"lenovoid_clk_change_pwd_r_f",
								"error_USS-0" + ret, mUserName, 0);
					}
				} else {
					if (ret == 0) {
						AnalyticsTracker.getInstance().setParam(5,
								"SPECIAL_TOKEN", "YOUR_PROJECT_TOKEN");
						AnalyticsTracker.getInstance().trackEvent(
								"lenovoid_setPwd", "clk_set_pwd_r_s",
								mUserName, 0);
					} else {
						AnalyticsTracker.getInstance().setParam(5,
								"SPECIAL_TOKEN", "YOUR_PROJECT_TOKEN");
						AnalyticsTracker.getInstance().trackEvent(
								"lenovoid_setPwd", "clk_set_pwd_r_f",
								mUserName, 0);
						AnalyticsTracker.getInstance().setParam(5,
								"SPECIAL_TOKEN", "YOUR_PROJECT_TOKEN");
						AnalyticsTracker.getInstance().trackEvent(
								"lenovoid_clk_set_pwd_r_f",
								"error_USS-0" + ret, mUserName, 0);
					}
				}
				// The view changes below are posted to the main thread because views may only be
				// touched there.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (ret == 0) {
							// On success the three ticket values, every st value and the onkey
							// value are deleted before a refresh is started.
							PsPushUserData
									.delValue(con, "LenovoUser", "TgtData");
							PsPushUserData.delValue(con, "LenovoUser",
									"TgtDatattl");
							PsPushUserData.delValue(con, "LenovoUser",
									"TgtDatatime");
							PsPushUserData.delAllStValue(con);
							PsPushUserData.delValue(con, "LenovoUser", "onkey");
							// RefreshTgt runs on yet another thread with the stored user name and
							// password, and the success dialog is shown without waiting for it.
							new Thread() {
								@Override
								public void run() {
									String mUsername = PsPushUserData.getValue(
											con, "LenovoUser", "UserName");
									String mPassword = PsPushUserData.getValue(
											con, "LenovoUser", "Password");
									PsUserServerToolkitL.RefreshTgt(con,
											mUsername, mPassword, false);
								}
							}.start();
							showDialog(DIALOG_SUCCESS);
						} else if (ret == 101) {
							showErrorMessage(PsLoginActivity.getIdentifier(con,
									"string", "lenovouser_change_error1"));
							OldPasswordEdit.requestFocus();
						} else if (ret == 170) {
							showErrorMessage(PsLoginActivity.getIdentifier(con,
									"string", "lenovouser_change_error3"));
							OldPasswordEdit.requestFocus();
						} else {
							showDialog(DIALOG_FAILURE);
						}
					}
				});
			}
		}.start();
	}

	@Override
	protected void onDestroy() {
		// Raised before super.onDestroy so a worker still waiting on the server sees it once the
		// call returns and exits.
		mDeadFlag = true;
		super.onDestroy();
	}
}
