/*
 * Hosts a two-page pager, a password login page and a registration page, and drives password
 * login, registration with an image captcha, SMS-based one-key registration and browser-based
 * third-party OAuth login against a remote account service. Click handlers check the input and
 * then start worker threads that call PsUserServerToolkitL. Results come back through
 * runOnUiThread or MyHandler messages as inline errors, toasts or the numbered dialogs built in
 * onCreateDialog. The threads and the dialogs' retry buttons read the shared fields username,
 * password, processDialog, rid and mDeadFlag, so each flow uses whatever those fields hold when it
 * runs. A finished login goes through finishLogin, which reports to the static callback and closes
 * the activity; third-party login comes back through onNewIntent on the scheme built by getScheme.
 */
package com.lenovo.lsf.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.provider.Settings;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebSettings.ZoomDensity;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.lenovo.lsf.account.view.AlertDialogBuilder;
import com.lenovo.lsf.account.view.KeyboardLayout;
import com.lenovo.lsf.util.DES;
import com.lenovo.lsf.util.PsDeviceInfo;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

/**
 * One onClick handles every clickable view registered in initViews by comparing the clicked view's
 * id with ids resolved by name, so a new clickable view needs both a setOnClickListener call and a
 * branch there.
 */
public class PsLoginActivity extends Activity implements OnClickListener {

	private static final String TAG = "PsLoginActivity";
	/**
	 * Ids passed to Activity.showDialog and switched on in onCreateDialog. The platform creates a
	 * managed dialog only on the first showDialog for an id and reuses it afterwards, so a choice
	 * made at creation, such as the wording picked by whether username contains "@", stays fixed
	 * for later showings of that id.
	 */
	private static final int DIALOG_LOGIN_FAILURE = 1;
	private static final int DIALOG_LOGIN_RESEND = 2;
	private static final int DIALOG_LOGIN_RESENDS = 3;
	private static final int DIALOG_LOGIN_RESENDF = 4;
	private static final int DIALOG_REGISTER_FAILURE = 5;
	private static final int DIALOG_REGISTER_RESENDS = 6;
	private static final int DIALOG_REGISTER_RESENDF = 7;
	private static final int DIALOG_REGISTER_REGISTERLEGAL = 10;
	private static final int DIALOG_LOGIN_ONEKEYRESENDS = 11;

	/**
	 * List positions of the two pages, set in onCreate. Login is 0 and register is 1 because they
	 * are added in that order, and onPageSelected relies on that when it treats any position other
	 * than 0 as the register page.
	 */
	private int LoginPageIndex;
	private int RegisterPageIndex;

	/**
	 * Whether the activity has been destroyed.
	 */
	private boolean mDeadFlag = false;

	/**
	 * Message codes handled by MyHandler. They are instance finals with constant initializers, so
	 * they still count as compile-time constants and can be used as case labels.
	 */
	private final int MSG_LOGIN = 0;
	private final int MSG_TIMEOUT = 1;
	private final int MSG_REGISTERED = 2;
	/**
	 * Slot indexes passed to ToolUtil.getIMSI when isSimReady checks both SIM slots.
	 */
	private static final int GEMINI_SIM_1 = 0;
	private static final int GEMINI_SIM_2 = 1;
	private final int MSG_WAIT_FOR_SOFT_KEYBOARD = 5;
	private final int MSG_GET_OLD_LOGIN_DATA = 6;
	private final int MSG_INIT_WEBVIEW = 7;

	/**
	 * Column names used to build the selection string in getValue.
	 */
	private static final String COLUMN_SID = "sid";
	private static final String COLUMN_CONFNAME = "confname";

	/**
	 * If either package is installed, onCreate queues MSG_GET_OLD_LOGIN_DATA, which reads saved
	 * credentials from the provider at EX_USERDATA_URI through getValue.
	 */
	private static String EX_PACKAGE_NAME_OLD = "com.lenovo.leos.pushsetting";
	private static String EX_PACKAGE_NAME = "com.lenovo.leos.pushengine";
	private static Uri EX_USERDATA_URI = Uri.parse("content://com.android.provider.pushsetting/userdata");

	/**
	 * Set to the newest instance in onCreate and used for resource lookups everywhere. Because it
	 * is static, every instance shares it and it holds whichever activity ran onCreate last.
	 */
	private static Context mContext;
	private boolean isRegistPage = false;

	/** External cooperation the data comes from rid */
	private static String rid = null;
	/**
	 * Only ever written in this class, set true after a successful st fetch or when an account
	 * already exists in onResume, and set false for the USS-0999 login result.
	 */
	protected boolean mRequestNewAccount = true;
	/**
	 * Set by onPause when it hides a showing progress dialog, so onResume can show the same dialog
	 * object again and clear the flag.
	 */
	private boolean isProcessDialogPause = false;
	/**
	 * Id of the captcha image last requested by refreshVerifyImage. It is sent with VerifyCode on
	 * registration, which lets the server match the typed code to that image.
	 */
	private String VerifyId;
	private String VerifyCode;
	/**
	 * Cleared when a one-key result has "0" in its fourth field. A later successful login then
	 * stores the generated password under LenovoUser/onkey.
	 */
	private boolean isPasswordSet = true;
	/**
	 * One-key registration data, shared between threads. startInitOneKeyRegister prefetches it,
	 * and startOneKeyRegisterProgress uses it, fetches it itself if it is still null, and resets
	 * it to null after use.
	 */
	private ToolUtil.OneKeyInfo oneKeyInfo = null;
	/**
	 * Locale country sent with registration. onClick sets it only when the device language is not
	 * zh-CN and sets it to null otherwise.
	 */
	private String CountryCode;
	/**
	 * True while the prefetch thread of startInitOneKeyRegister runs; its finally block clears it.
	 * startOneKeyRegisterProgress waits for it to clear before deciding whether to fetch the data
	 * itself.
	 */
	private boolean OnkeyPreStart = false;
	/**
	 * Settings.System key under which MSG_REGISTERED stores the phone number returned by one-key
	 * registration.
	 */
	public static final String LENOVO_PHONE_NUMBER_TAG = "lenovo_phone_number_tag";
	public static final String LENOVOID_HAS_LOGIN = "lenovoid_has_login";
	public static final String SERVICE_SETTING_TAG = "lenovo_service_setting_tag";
	/*
	 * 屏幕方向标志，在MSG_WAIT_FOR_SOFT_KEYBOARD处理时判断是否横竖屏切换，是则不进行滚动动作
	 */
	private int oldOrientation = -1;
	/**
	 * Top offset of the window content view, read lazily by getTopHeight and subtracted when a
	 * focused field is scrolled into view. Zero or less means it has not been read yet.
	 */
	private int topHeight = 0;

	// -------------UI属性
	private ImageView mPhoneLoginInfo;// 号码登录图标
	private ScrollView loginScrollView;// 登录界面scrollview
	private ScrollView registScrollView;// 注册界面scrollview
	private Button LoginButton;// 登录按钮
	private Button RegisterButton;// 注册按钮
	private ImageView sinaLoginButton;
	private ImageView qqLoginButton;
	private TextView mLoginPage;// 切换到登录界面按钮
	private TextView mRegisterPage;// 切换到注册界面按钮
	private TextView mProtocolMore;// “更多”协议
	private TextView mForgetPassword;// 忘记密码按钮
	private ImageButton ChangeoneButton;// 换一个试试按钮、
	private TextView mLoginHaveNoid;// 登录界面“没有乐商”
	private TextView mRegisterHaveid;// 注册界面已有乐商ID
	private TextView mError;// 错误信息显示视图
	private ImageView VerifyImage;// 验证码图片
	private EditText LoginAccountEdit;// 登录界面账号输入框
	private EditText LoginPasswordEdit;// 登录界面密码输入框
	private EditText RegisterAccountEdit;
	private EditText RegisterPasswordEdit;
	private EditText RegisterPasswordAgainEdit;
	private EditText RegisterVerifyCodeEdit;
	private ImageView mCheckbox;
	private TextView mLenovoProtocol;
	private boolean agreeProtocol;
	/**
	 * Set by startThirdLogin. It only chooses analytics labels: "qqsns" gets the qq labels and any
	 * other value, including the initial empty string, gets the sina labels.
	 */
	private String thirdLoginType = "";// 区分新浪、qq登录
	/**
	 * A new 32-character hex value from a random UUID without dashes for each third-party request.
	 * onNewIntent goes on only when the callback's ctx equals it and then clears it, so each
	 * request's callback is accepted once.
	 */
	private String thirdLoginCtx;// 本次第三方登录请求的ctx，回调须带回
	private LinearLayout thirdLoginLayout;// 第三方登录
	/**
	 * Built by getScheme on first use and then reused by every instance.
	 */
	private static String SCHEME = null;

	/**
	 * True while the background st-data fetch of a third-party login runs, so that onResume, which
	 * may run in between, does not also call finishLogin.
	 */
	private boolean isThirdLogining = false;

	/**
	 * Built on the first showProtocolDialog and kept, together with webView, for later calls.
	 */
	private AlertDialog mProtocolDialog;

	private String mProtocolUrl;

	private LinearLayout ErrorLinearLayout;

	// ---------

	private Object sendSms;
	/**
	 * Account name shared by the login, register and resend flows and read by worker threads and
	 * dialog buttons. It is overwritten by onClick, onPause, onResume, incoming intents,
	 * third-party callbacks and one-key results, so a thread reads the value current when it runs,
	 * not when it was started.
	 */
	private String username;
	private String password;
	private ProgressDialog processDialog;
	/**
	 * Created in onCreate on the main thread, so it is bound to the main looper and its messages
	 * are handled on the UI thread even when sent from worker threads.
	 */
	private MyHandler mHandler;
	/**
	 * Set on the UI thread by MSG_TIMEOUT and read by the one-key worker loop, which stops polling
	 * once it sees it true.
	 */
	private boolean isTimeout;
	private WebView webView;
	private LinearLayout PhoneloginLinearLayout;
	ViewPager viewPager;
	ArrayList<View> list;
	private View LoginPage;
	private View RegisterPage;
	ViewGroup group;
	ViewGroup main;
	TextView textView;

	/**
	 * Keys of the query parameters in the third-party login callback, read by
	 * startThirdLoginProcess and onNewIntent, and of the extras that startBindingActivity passes
	 * on.
	 */
	public static interface ThirdPartyLoginConstants {
		public static final String APPKEY = "appkey";// String,第三方OauthServer
														// 请求端标识,
		public static final String ACCESSTOKEN = "accesstoken";// String,AccessToken
		public static final String REFRESHTOKEN = "refreshtoken";// String,RefreshToken
		public static final String OAUTHVERSION = "oauthversion";// int,Oauth协议号（1或2）
		public static final String SCREENNAME = "screenname";// String 授权用户的昵称
		public static final String TID = "tid";// String,第三方用户UserId
		public static final String ERRORS = "errors";// errors(int,Error号)
		public static final String THIRDDESC = "thirddesc";// String,第三方帐号信息（json字符串）
		public static final String PROFILEIMAGEURL = "profileimageurl";
		public static final String EMAIL = "email";
		public static final String UN = "un";
		public static final String NAME = "name";
		public static final String LPSUTGT = "lpsutgt";// String,UTGT
		public static final String TTL = "ttl";// String,lpsutgt票保存时间
		public static final String USERID = "Userid";// String,用户ID
		public static final String EXISTED = "existed";// int,是否绑定过（0，1）
		public static final String ISBD = "isbd";
		public static final String CTX = "ctx";
		public static final String OTHERINFO = "otherInfo";
		public static final String REVEAL_SCREENNAME = "reveal_ScreenName";

	}

	/**
	 * Reads rid, source and optional username/password extras; when both credentials are present a
	 * login starts at once. Then it builds the pager from the inflated login and register layouts
	 * inside a KeyboardLayout root and wires the views. Requests that arrive later while the
	 * activity exists go through onNewIntent, not here.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "HHH onCreate ========== ");
		if (!AnalyticsTracker.getInstance().isTrackerInitialized()) {
			AnalyticsTracker.getInstance().initialize(this);
		}
		AnalyticsTracker.getInstance().setUserId(
				PsAuthenServiceL.getUserId(this));
		// Prefetches the one-key data on a background thread at once, so it is more likely to be
		// ready when the phone login icon is tapped.
		startInitOneKeyRegister();
		mContext = this;
		Intent intent = getIntent();
		rid = intent.getStringExtra("rid");
		String source = intent.getStringExtra("source");
		ToolUtil.setSource(source);
		String usernameTemp = intent.getStringExtra("username");
		String passwordTemp = intent.getStringExtra("password");
		// Auto-login needs a non-blank username and a non-empty password. A username alone is only
		// kept in the field, and onResume then writes it into the account box.
		if (usernameTemp != null && usernameTemp.trim().length() > 0) {
			username = usernameTemp;
			if (passwordTemp != null && passwordTemp.length() > 0) {
				password = passwordTemp;
				startLoginProcess(false);
			}
		}
		// The terms start out accepted, which matches the "check" drawable set in initViews and
		// the enabled register button.
		agreeProtocol = true;

		mHandler = new MyHandler();
		// The message is handled only after onCreate returns. It can then start a login with
		// credentials read from the other package's provider.
		if (isInstalled(mContext) || isInstalledOld(mContext)) {// 获取老版本数据
			mHandler.sendEmptyMessage(MSG_GET_OLD_LOGIN_DATA);
		}
		sendSms = new Object();
		LayoutInflater inflater = getLayoutInflater();
		LoginPage = inflater.inflate(getIdentifier(this, "layout", "login"),
				null);
		RegisterPage = inflater.inflate(
				getIdentifier(this, "layout", "register"), null);
		list = new ArrayList<View>();
		list.add(LoginPage);
		list.add(RegisterPage);
		// Index lookups on the two-element list give 0 and 1; onClick and onResume use them to
		// switch pages.
		LoginPageIndex = list.indexOf(LoginPage);
		RegisterPageIndex = list.indexOf(RegisterPage);
		KeyboardLayout main = (KeyboardLayout) inflater.inflate(
				getIdentifier(this, "layout", "uilayout"), null);
		/**
		 * 监听软键盘，使输入框都显示能出来
		 */
		main.setOnkbdStateListener(new KeyboardLayout.onKybdsChangeListener() {

			@Override
			public void onKeyBoardStateChange(int state) {
				// Scrolling is asked for only when the orientation is the same as at the previous
				// callback, and only for state -3. The 100 ms delay lets
				// MSG_WAIT_FOR_SOFT_KEYBOARD measure the field positions after the layout has
				// changed.
				int currentOrientation = getResources().getConfiguration().orientation;
				if (oldOrientation == currentOrientation) {
					switch (state) {
					case -3:
						mHandler.sendEmptyMessageDelayed(
								MSG_WAIT_FOR_SOFT_KEYBOARD, 100);
						break;
					}
				}
				oldOrientation = currentOrientation;
			}
		});

		viewPager = (ViewPager) main.findViewById(getIdentifier(this, "id",
				"viewPager"));
		// requestWindowFeature must run before setContentView and setFeatureInt after it, or the
		// custom title layout is not applied.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(main);

		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				getIdentifier(this, "layout", "title"));
		viewPager.setAdapter(new MyAdapter());
		viewPager.setOnPageChangeListener(new MyListener());
		initViews();

		oldOrientation = getResources().getConfiguration().orientation; // 初始化屏幕状态变量

	}

	/**
	 * Looks up every widget in the two inflated pages, colors part of two labels, registers this
	 * activity as click listener and decides whether the phone login row is shown. mError starts
	 * detached from its parent, and showErrorMessage attaches it to whichever error container is
	 * current.
	 */
	private void initViews() {
		ErrorLinearLayout = (LinearLayout) LoginPage.findViewById(getIdentifier(
				this, "id", "login_layout_error"));
		mError = (TextView) LoginPage.findViewById(getIdentifier(this, "id",
				"login_text_error"));
		ErrorLinearLayout.removeView(mError);
		PhoneloginLinearLayout = (LinearLayout) LoginPage.findViewById(getIdentifier(
				this, "id", "login_layout_phonelogin"));
		thirdLoginLayout = (LinearLayout) LoginPage.findViewById(getIdentifier(this, "id",
				"third_login_layout"));
		loginScrollView = (ScrollView) LoginPage.findViewById(getIdentifier(this, "id",
				"login_scrollview"));
		mPhoneLoginInfo = (ImageView) LoginPage.findViewById(getIdentifier(
				this, "id", "login_phoneloginin_image"));
		registScrollView = (ScrollView) RegisterPage.findViewById(getIdentifier(
				this, "id", "regist_scrollview"));
		mRegisterPage = (TextView) LoginPage.findViewById(getIdentifier(this,
				"id", "login_text_registration"));
		mLoginPage = (TextView) RegisterPage.findViewById(getIdentifier(this,
				"id", "register_text_login"));
		mForgetPassword = (TextView) LoginPage.findViewById(getIdentifier(this,
				"id", "login_text_forgetpwd"));
		mLenovoProtocol = (TextView) RegisterPage.findViewById(getIdentifier(
				this, "id", "register_text_protocol"));
		// Colors the register_string_agree text inside the protocol label, and only when the label
		// is longer than that text. Example: a 6-character agree text found at index 0 of a
		// 20-character label colors characters 0 to 5.
		String str = getResources().getString(
				getIdentifier(this, "string", "register_string_agree"));
		CharSequence style = mLenovoProtocol.getText();
		int len = str.length();
		if (style.length() > len) {
			int start = style.toString().indexOf(str);
			Spannable spanText = new SpannableStringBuilder(
					mLenovoProtocol.getText());
			spanText.setSpan(new ForegroundColorSpan(Color.parseColor("#2E2E2E")),
					start, start + len,
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			mLenovoProtocol.setText(spanText);
		}
		mCheckbox = (ImageView) RegisterPage.findViewById(getIdentifier(this,
				"id", "register_image_frame"));
		mCheckbox.setBackgroundResource(getIdentifier(this, "drawable", "check"));

		LoginButton = (Button) LoginPage.findViewById(getIdentifier(this, "id",
				"login_button_login"));
		sinaLoginButton = (ImageView) LoginPage.findViewById(getIdentifier(this, "id",
				"login_sina"));
		qqLoginButton = (ImageView) LoginPage.findViewById(getIdentifier(this, "id",
				"login_qq"));
		ChangeoneButton = (ImageButton) RegisterPage.findViewById(getIdentifier(
				this, "id", "register_button_changeanother"));
		RegisterButton = (Button) RegisterPage.findViewById(getIdentifier(
				this, "id", "register_button_register"));
		LoginAccountEdit = (EditText) LoginPage.findViewById(getIdentifier(
				this, "id", "login_edit_account"));
		LoginPasswordEdit = (EditText) LoginPage.findViewById(getIdentifier(
				this, "id", "login_edit_password"));
		RegisterAccountEdit = (EditText) RegisterPage.findViewById(getIdentifier(
				this, "id", "register_edit_account"));
		RegisterPasswordEdit = (EditText) RegisterPage.findViewById(getIdentifier(
				this, "id", "register_edit_setpwd"));
		RegisterPasswordAgainEdit = (EditText) RegisterPage.findViewById(getIdentifier(
				this, "id", "register_edit_confirmpwd"));
		RegisterVerifyCodeEdit = (EditText) RegisterPage.findViewById(getIdentifier(
				this, "id", "register_edit_verifycode"));
		VerifyImage = (ImageView) RegisterPage.findViewById(getIdentifier(
				this, "id", "register_image_verify"));
		mProtocolMore = (TextView) LoginPage.findViewById(getIdentifier(
				this, "id", "login_protocol"));
		
		// Same coloring for the login page's terms link, using the login_string_agree text and a
		// different color.
		String protocolMore = getResources().getString(
				getIdentifier(this, "string", "login_string_agree"));
		CharSequence styleMore = mProtocolMore.getText();
		int lenMore = protocolMore.length();
		if (styleMore.length() > lenMore) {
			int start = styleMore.toString().indexOf(protocolMore);
			Spannable spanText = new SpannableStringBuilder(
					mProtocolMore.getText());
			spanText.setSpan(new ForegroundColorSpan(Color.parseColor("#878787")),
					start, start + lenMore,
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			mProtocolMore.setText(spanText);
		}
		
		mLoginHaveNoid = (TextView) LoginPage.findViewById(getIdentifier(this,
				"id", "login_text_havenoid"));
		mRegisterHaveid = (TextView) RegisterPage.findViewById(getIdentifier(
				this, "id", "register_text_haveid"));
		mRegisterPage.setOnClickListener(this);
		mLoginPage.setOnClickListener(this);
		mForgetPassword.setOnClickListener(this);
		mLenovoProtocol.setOnClickListener(this);
		mCheckbox.setOnClickListener(this);
		mPhoneLoginInfo.setOnClickListener(this);
		LoginButton.setOnClickListener(this);
		sinaLoginButton.setOnClickListener(this);
		qqLoginButton.setOnClickListener(this);
		ChangeoneButton.setOnClickListener(this);
		RegisterButton.setOnClickListener(this);
		mProtocolMore.setOnClickListener(this);
		mLoginHaveNoid.setOnClickListener(this);
		mRegisterHaveid.setOnClickListener(this);
		RegisterButton.setEnabled(true);
		String language = PsDeviceInfo.getLanguage(this);
		// The phone one-key icon is shown only with a usable SIM and language zh-CN. Otherwise
		// removePhoneLogin takes the icon out, and it also hides the third-party row and terms
		// link when the language is not zh-CN.
		if (isSimReady(this) && language.equalsIgnoreCase("zh-CN")) {
			showPhoneLogin();
		} else {
			removePhoneLogin();
		}

	}

	/**
	 * Returns true when TelephonyManager reports SIM_STATE_READY. Otherwise it reads the IMSI of
	 * each of the two slots through ToolUtil and returns true if either is non-null and non-empty.
	 */
	public static boolean isSimReady(Context context) {
		boolean flag;
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		if (telephonyManager.getSimState() != TelephonyManager.SIM_STATE_READY) {
			String imsi1 = ToolUtil.getIMSI(context, GEMINI_SIM_1);
			String imsi2 = ToolUtil.getIMSI(context, GEMINI_SIM_2);
			flag = (imsi1 != null && !imsi1.equals(""))
					|| (imsi2 != null && !imsi2.equals(""));
		} else {
			flag = true;
		}
		return flag;
	}

	/**
	 * Resolves resource names at runtime in the host package. Every type except "id" and null gets
	 * the fixed library prefix, so ("layout", "login") looks up the prefixed name while ("id",
	 * "login_text_error") is used unchanged. It returns -1 for a null context and, as
	 * Resources.getIdentifier does, 0 when nothing matches.
	 */
	public static int getIdentifier(Context ctx, String defType, String resName) {

		if (ctx == null) {
			Log.e(TAG, " getIdentifier : context is null");
			return -1;
		}
		int result;

		String newResId = resName;
		if (defType != null && !defType.equals("id")) {
			newResId = "com_lenovo_lsf_" + resName;
			result = ctx.getResources().getIdentifier(newResId, defType,
					ctx.getPackageName());
			return result;
		} else {
			result = ctx.getResources().getIdentifier(newResId, defType,
					ctx.getPackageName());
		}

		return result;
	}

	// 判断飞行模式是否开启
	static boolean isAirplaneModeOn(Context context) {
		// Any non-zero airplane-mode setting counts as on; an unset value defaults to 0, which
		// counts as off.
		return Settings.System.getInt(context.getContentResolver(),
				Settings.System.AIRPLANE_MODE_ON, 0) != 0;
	}

	/**
	 * Removes mError and then adds it again so it is attached once to the current
	 * ErrorLinearLayout. onPageSelected detaches it from the old container before switching, so
	 * addView here does not find it still attached to the other page.
	 */
	private void showErrorMessage(String str) {
		ErrorLinearLayout.removeView(mError);
		mError.setText(str);
		ErrorLinearLayout.addView(mError);
	}

	/**
	 * Same as the String overload, but takes a string resource id.
	 */
	private void showErrorMessage(int id) {
		ErrorLinearLayout.removeView(mError);
		mError.setText(id);
		ErrorLinearLayout.addView(mError);
	}

	private void hideErrorMessage() {
		ErrorLinearLayout.removeView(mError);
	}

	// 显示号码一键登录图标（区分是否具有打开号码一键登录的条件）
	private void showPhoneLogin() {
		// Removes the icon first so it is never added twice to PhoneloginLinearLayout.
		removePhoneLogin();
		PhoneloginLinearLayout.addView(mPhoneLoginInfo);
		thirdLoginLayout.setVisibility(View.VISIBLE);
		mProtocolMore.setVisibility(View.VISIBLE);
	}

	// 隐藏号码一键登录图标（区分是否具有打开号码一键登录的条件）
	private void removePhoneLogin() {
		PhoneloginLinearLayout.removeView(mPhoneLoginInfo);
		String language = PsDeviceInfo.getLanguage(this);
		if (!language.equalsIgnoreCase("zh-CN")) {
			thirdLoginLayout.setVisibility(View.GONE);
			mProtocolMore.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows the dialog first and then puts in the custom progress layout with the message. The
	 * swap comes after show because ProgressDialog sets up its own content when it is first shown.
	 * The dialog cannot be cancelled, so the flow that opened it has to dismiss it.
	 */
	public static void showDialog(Context context, ProgressDialog dialog,
			String str) {
		dialog.setMessage(str);
		dialog.setTitle("");
		dialog.setIndeterminate(true);
		dialog.setCancelable(false);
		dialog.show();
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View tempView = inflater.inflate(
				getIdentifier(context, "layout", "progress_dialog_holo"), null);
		((TextView) tempView.findViewById(getIdentifier(context, "id",
				"message"))).setText(str);
		dialog.setContentView(tempView);
	}

	private void showDialog(ProgressDialog dialog, int id) {
		showDialog(this, dialog, getResources().getString(id));
	}

	/**
	 * Builds the message from mHandler itself so it goes to that handler after the delay; the
	 * one-key flow uses it for its timeout.
	 */
	private void sendMessageDelayed(int what, long delay) {
		Message msg = mHandler.obtainMessage();
		msg.what = what;
		mHandler.sendMessageDelayed(msg, delay);
	}

	/**
	 * Each branch resolves resource ids by name at click time. For login the username is trimmed
	 * and must contain "@" or be exactly 11 characters, and the password must be 4 to 20
	 * characters. Example: "12345678901" with "abcd" starts a login, while "abc" is rejected with
	 * lenovouser_login_error7.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == getIdentifier(this, "id", "login_text_registration")
				|| id == getIdentifier(this, "id", "login_text_havenoid")) {
			viewPager.setCurrentItem(RegisterPageIndex, true);
		} else if (id == getIdentifier(mContext, "id", "register_text_login")
				|| id == getIdentifier(mContext, "id", "register_text_haveid")) {
			viewPager.setCurrentItem(LoginPageIndex, true);
		} else if (id == getIdentifier(mContext, "id",
				"register_image_frame")) {
			// Flips the terms acceptance. Turning it off disables the register button and grays
			// its text; turning it on restores the check drawable and the button.
			agreeProtocol = !agreeProtocol;
			if (agreeProtocol) {
				mCheckbox
						.setBackgroundResource(getIdentifier(mContext, "drawable", "check"));
				RegisterButton.setEnabled(true);
				RegisterButton.setTextColor(-13750738);
			} else {
				mCheckbox.setBackgroundResource(getIdentifier(mContext, "drawable",
						"frame"));
				RegisterButton.setEnabled(false);
				RegisterButton.setTextColor(Color.GRAY);
			}
		} else if (id == getIdentifier(mContext, "id",
				"login_text_forgetpwd")) {
			// Passes the typed account and rid on to ForgetPasswordActivity. A return carrying
			// fromFindPassword is handled in onNewIntent.
			Intent intent = new Intent(PsLoginActivity.this,
					ForgetPasswordActivity.class);
			intent.putExtra("username", LoginAccountEdit.getText().toString());
			intent.putExtra("rid", rid);
			startActivity(intent);
		} else if (id == getIdentifier(mContext, "id",
				"register_text_protocol")) {
			showProtocolDialog();
		} else if (id == getIdentifier(mContext, "id", "login_button_login")) {
			hideErrorMessage();
			username = LoginAccountEdit.getText().toString().trim();
			password = LoginPasswordEdit.getText().toString();
			if (username.length() == 0) {
				showErrorMessage(getIdentifier(mContext, "string",
						"lenovouser_login_error5"));
				LoginAccountEdit.requestFocus();
				return;
			}
			if (password.length() == 0) {
				showErrorMessage(getIdentifier(mContext, "string",
						"lenovouser_login_error4"));
				LoginPasswordEdit.requestFocus();
				return;
			}
			if (password.length() < 4 || password.length() > 20) {
				showErrorMessage(getIdentifier(mContext, "string",
						"lenovouser_register_error3"));
				LoginPasswordEdit.requestFocus();
				return;
			}
			if (username.contains("@") || username.length() == 11) {
				startLoginProcess(false);
			} else {
				showErrorMessage(getIdentifier(mContext, "string",
						"lenovouser_login_error7"));
				LoginAccountEdit.requestFocus();
			}
		} else if (id == getIdentifier(mContext, "id",
				"register_button_register")) {
			hideErrorMessage();
			// The registration username is kept as typed; only the blank check trims it.
			username = RegisterAccountEdit.getText().toString();
			password = RegisterPasswordEdit.getText().toString();
			if (username.trim().length() == 0) {
				showErrorMessage(getIdentifier(mContext, "string",
						"username_not_null"));
				RegisterAccountEdit.requestFocus();
				return;
			}
			if (password.length() == 0) {
				showErrorMessage(getIdentifier(mContext, "string",
						"password_not_null"));
				RegisterPasswordEdit.requestFocus();
				return;
			}
			String passwordAgain = RegisterPasswordAgainEdit.getText()
					.toString();
			if (passwordAgain.length() == 0) {
				showErrorMessage(getIdentifier(mContext, "string",
						"senced_password_not_null"));
				RegisterPasswordAgainEdit.requestFocus();
				return;
			}
			if (password.length() < 4 || password.length() > 20) {
				RegisterPasswordEdit.setText("");
				showErrorMessage(getIdentifier(mContext, "string",
						"lenovouser_register_error3"));
				RegisterPasswordEdit.requestFocus();
				return;
			}
			if (!password.equals(passwordAgain)) {
				showErrorMessage(getIdentifier(mContext, "string",
						"lenovouser_register_error4"));
				RegisterPasswordAgainEdit.requestFocus();
				return;
			}
			// A code of length 1 to 4 is rejected as too short, so at least five characters are
			// needed. Both rejects clear the field and call onResume, which fetches a new captcha
			// while the register page is selected.
			VerifyCode = RegisterVerifyCodeEdit.getText().toString();
			if (VerifyCode.length() == 0) {
				showErrorMessage(getIdentifier(mContext, "string",
						"forgetfail_string_empty_verify_code"));
				RegisterVerifyCodeEdit.setText("");
				RegisterVerifyCodeEdit.requestFocus();
				onResume();
				return;
			}
			if (VerifyCode.length() <= 4) {
				showErrorMessage(getIdentifier(mContext, "string",
						"lenovouser_register_error5"));
				RegisterVerifyCodeEdit.setText("");
				RegisterVerifyCodeEdit.requestFocus();
				onResume();
				return;
			}
			// Only non-Chinese-language devices send their locale country with registration.
			if (!PsDeviceInfo.getLanguage(this).equalsIgnoreCase("zh-CN")) {
				CountryCode = getCountryCode();
				Log.d(TAG, "CountryCode == " + CountryCode);
			} else {
				CountryCode = null;
			}
			startRegisterProgress();
		} else if (id == getIdentifier(mContext, "id",
				"register_button_changeanother")) {
			// Turns on the title bar spinner; refreshVerifyImage turns it off when the new image
			// has been handled.
			setProgressBarIndeterminateVisibility(true);
			AnalyticsTracker.getInstance().setParam(
					5,
					"SPECIAL_TOKEN", "YOUR_SPECIAL_TOKEN");
			AnalyticsTracker.getInstance().trackEvent("lenovoid_signup",
					"clk_captcha", null, 0);
			refreshVerifyImage();
		} else if (id == getIdentifier(mContext, "id", "login_phoneloginin_image")) {
			// SMS one-key registration is refused in airplane mode with a toast; otherwise the
			// one-key flow starts.
			boolean isAirplane = isAirplaneModeOn(this);
			if (isAirplane) {
				Toast.makeText(
						this,
						getIdentifier(mContext, "string",
								"onekey_airplanemode"), Toast.LENGTH_LONG)
						.show();
			} else {
				Log.i("do","=++++++===================---------------------=====================----------------------------====================-----------------===================-");
				startOneKeyRegisterProgress();
			}
		}else if (id == getIdentifier(mContext, "id", "login_sina")) {
			// The type string goes into the OAuth URL as the n parameter and decides the analytics
			// labels.
			startThirdLogin("sina");
		}else if (id == getIdentifier(mContext, "id", "login_qq")) {
			startThirdLogin("qqsns");
		}else if (id == getIdentifier(mContext, "id", "login_protocol")) {
			showProtocolDialog();
		}

	}

	/**
	 * Builds the OAuth entry URL on the service base from PsServerInfo and opens it outside the
	 * activity. The flow comes back when the provider redirects to getScheme(), which reaches
	 * onNewIntent. The device id is DES-encrypted; if encryption throws, eid keeps the unencrypted
	 * value.
	 */
	private void startThirdLogin(String type) {
		thirdLoginType = type;

		AnalyticsTracker.getInstance().setParam(
				5,
				"SPECIAL_TOKEN", "YOUR_SPECIAL_TOKEN");
		AnalyticsTracker.getInstance().trackEvent("lenovoid_login",
				"qqsns".equals(thirdLoginType) ? "clk_login_qq"
						: "clk_login_sina", null, 0);

		// String.valueOf turns a null base URL into the text "null" instead of throwing.
		StringBuffer sb = new StringBuffer(
				String.valueOf(PsServerInfo.queryServerUrl(this, "uss")));
		sb.append("wauthen/oauth?");
		String eid = PsDeviceInfo.getDeviceId(this);
		try {
			eid = DES.encryptDES(eid);
		} catch (Exception e1) {
		}
		sb.append("source=")
				.append(ToolUtil.getSource(this))
				.append("&dit=")
				.append(PsDeviceInfo.getDeviceidType(this))
				.append("&edi=")
				.append(eid)
				.append("&dc=")
				.append(PsDeviceInfo.getDeviceCategory(this))
				.append("&dv=")
				.append(PsDeviceInfo.getDeviceVendor(this))
				.append("&dm=")
				.append(PsDeviceInfo.getDeviceModel(this))
				.append("&os=")
				.append("android")
				.append("&ov=")
				.append(PsDeviceInfo.getOsVersion(this))
				.append("&cn=")
				.append(this.getPackageName())
				.append("&cv=")
				.append(PsDeviceInfo.getAppVersion(this))
				.append("&d=").append("small").append("&n=")
				.append(type).append("&redirect.uri=")
				.append(getScheme(this))
				.append("&ctx=").append(thirdLoginCtx = UUID.randomUUID().toString().replaceAll("-", ""))
				.append("&lang=").append(PsDeviceInfo.getLanguage(this));

		String url = sb.toString();
		Log.d(TAG, "HHHHHHHHHH url == " + url);
		Uri uri = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		// An sdkVersion below 16, including -1 when no version is known, together with a non-null
		// package lookup, sends the intent explicitly to the stock browser activity. Any exception
		// on the way, such as a non-numeric version or no activity for the intent, falls back to
		// the in-app ThirdLoginWebView with the same URL.
		Package pk = Package.getPackage("com.android.browser");
		int sdkVersion = -1;
		String versionValue = PsDeviceInfo.getOsSdkVersion(this);
		Log.d(TAG, "HHHHHHHHHH sdk version  ==== " + versionValue);
		try{
			if(versionValue!=null){
				sdkVersion = Integer.valueOf(versionValue);
			}
			if (pk != null && sdkVersion < 16) {
				Log.d(TAG, "HHHHHHHHHH pk!=null ");
				intent.setClassName("com.android.browser",
						"com.android.browser.BrowserActivity");
			} else {
				Log.d(TAG, "HHHHHHHHHH pk==null ");
			}
			startActivity(intent);
		}catch(Exception e){
			Intent webLogingIntent = new Intent(this,ThirdLoginWebView.class);
			webLogingIntent.putExtra("url", url);
			startActivity(webLogingIntent);
		}

	}

	/**
	 * Runs when the callback reports an already bound account (isbd "1"). It stores the returned
	 * ticket data, adds the system account when SSO login is possible, records the user name and,
	 * only when rid is set, fetches st data in the background before calling finishLogin.
	 */
	private void startThirdLoginProcess(final HashMap<String, String> map) {

		processDialog = new ProgressDialog(this);
		showDialog(
				processDialog,
				getIdentifier(mContext, "string",
						"lenovouser_login_progess"));

		username = map.get(ThirdPartyLoginConstants.UN);
		if (PsCheckEnvUtil.canSsoLogin(this)) {
			PsUserServerToolkitL.addLenovoAccount2(mContext, rid,
					map.get(ThirdPartyLoginConstants.USERID), username, null,
					map.get(ThirdPartyLoginConstants.LPSUTGT),
					map.get(ThirdPartyLoginConstants.TTL));
		}
		PsUserServerToolkitL.saveLoginInfo(PsLoginActivity.this,
				map.get(ThirdPartyLoginConstants.UN), null,
				map.get(ThirdPartyLoginConstants.LPSUTGT),
				map.get(ThirdPartyLoginConstants.TTL),
				map.get(ThirdPartyLoginConstants.USERID), true);

		AnalyticsTracker.getInstance().setParam(
				5,
				"SPECIAL_TOKEN", "YOUR_SPECIAL_TOKEN");
		AnalyticsTracker.getInstance().trackEvent(
				"lenovoid_login",
				"qqsns".equals(thirdLoginType) ? "clk_login_qq_r_s"
						: "clk_login_sina_r_s", username, 0);

		PsPushUserData.setValue(this, "DataCache", "UserName", username);

		String flag = map.get("flag");
		// A callback carrying flag=0 stores the current password field, or the fixed fallback when
		// it is null, under LenovoUser/onkey.
		if (flag != null && flag.equals("0")) {
			Log.d(TAG, "HHHHHHHHHHHHHHHHHHHHHH flag =====================" + " 0");
			PsPushUserData.setValue(this, "LenovoUser", "onkey",
					password == null ? "1234" : password);
		}

		if (rid != null) {
			isThirdLogining = true;
			// doInBackground makes the network call off the UI thread, and onPostExecute runs on
			// the UI thread, so the dismiss and finishLogin calls happen there. isThirdLogining is
			// cleared only after finishLogin.
			new AsyncTask<String, Void, String>() {
				@Override
				protected String doInBackground(String... rids) {
					String rid = rids[0];
					return PsUserServerToolkitL.getStData(PsLoginActivity.this, rid);
				}

				@Override
				protected void onPostExecute(String result) {
					if(processDialog!=null && processDialog.isShowing()){
						processDialog.dismiss();
					}
					finishLogin(true, result);
					isThirdLogining = false;
				}
			}.execute(rid);
		}
	}

	/**
	 * The scheme is the package name followed by a fixed suffix. onNewIntent recognises callbacks
	 * by this prefix, so the redirect URI sent in startThirdLogin and the check there must use the
	 * same value.
	 */
	private static String getScheme(Context context) {
		if (SCHEME == null) {
			SCHEME = context.getPackageName() + ".openapp.lenovoid";
		}
		return SCHEME;
	}

	/**
	 * Returns false for null; any "@" counts. It is used only to choose analytics labels.
	 */
	public static boolean isEmailName(String input) {
		if (input != null && input.contains("@")) {
			return true;
		}
		return false;
	}

	/**
	 * 获取当前系统区域的国家代码，用英文字母表示
	 */
	private String getCountryCode() {
		// Country part of the configuration locale, for example "US" for en_US. Locale.getCountry
		// gives an empty string when the locale has no country.
		String country = getResources().getConfiguration().locale.getCountry();
		Log.d(TAG, " getCountryCode ===  " + country);
		return country;
	}

	/**
	 * Fetches one-key data in the background into oneKeyInfo. The finally block clears
	 * OnkeyPreStart whether the fetch succeeds or throws, and an exception leaves oneKeyInfo null,
	 * which makes startOneKeyRegisterProgress fetch it again.
	 */
	private void startInitOneKeyRegister() {
		new Thread() {
			@Override
			public void run() {
				try {
					OnkeyPreStart = true;
					oneKeyInfo = ToolUtil.getOneKeyRegisterDataNew(getApplicationContext());
				} catch (Exception e) {
				} finally {
					OnkeyPreStart = false;
				}
			}
		}.start();
	}

	/**
	 * Runs SMS one-key registration on a worker: gets the one-key data, sends its body by SMS to
	 * the listed numbers, then polls the result once a second until there is a final answer or
	 * MSG_TIMEOUT fires after 90 s. Success posts MSG_REGISTERED, which logs in with the returned
	 * number and generated password. The failure paths cancel the dialog and show
	 * DIALOG_LOGIN_ONEKEYRESENDS, whose retry button calls this method again.
	 */
	private void startOneKeyRegisterProgress() {
		Log.i("do","begin====");
		AnalyticsTracker.getInstance().setParam(
				5,
				"SPECIAL_TOKEN", "YOUR_SPECIAL_TOKEN");
		AnalyticsTracker.getInstance().trackEvent("lenovoid_login", 
				"clk_login_onekey", null, 0);
		processDialog = new ProgressDialog(this);
		// Keeps this run's dialog so the finally block cancels it only while processDialog still
		// points to it, and leaves alone a dialog that a later flow has put in processDialog.
		final ProgressDialog oneKeyDialog = processDialog;
		showDialog(
				processDialog,
				getIdentifier(mContext, "string",
						"login_string_sendrequest"));
		new Thread() {
			@Override
			public void run() {
				try {
					Log.i("do","thread============---------------------=====================----------------------------====================-----------------======");
					Log.d(TAG, " startOneKeyRegisterProgress: oneKeyInfo == "
							+ String.valueOf(oneKeyInfo));
					// Waits for the prefetch from onCreate to finish, sleeping a second on each
					// pass while no data has arrived. If it still produced nothing, the data is
					// fetched here.
					while (OnkeyPreStart) {
						if (oneKeyInfo == null) {
							sleep(1000);
						}
					}
					if (oneKeyInfo == null) {
						oneKeyInfo = ToolUtil.getOneKeyRegisterDataNew(getApplicationContext());
					}
					// Goes on only with a non-empty SMS body and at least one target number.
					// Otherwise the error that oneKeyInfo carries is logged and the failure dialog
					// is shown.
					if (!oneKeyInfo.getSendBody().equals("") && oneKeyInfo.getNumberSendList().size() > 0) {
						ToolUtil.sendMessage(PsLoginActivity.this, oneKeyInfo.getSendBody(),
								oneKeyInfo.getNumberSendList());
						// 90000 ms is 90 s. When it fires, MSG_TIMEOUT sets isTimeout on the UI
						// thread, which ends the loop below at its next check.
						sendMessageDelayed(
								MSG_TIMEOUT,
								90000);
						isTimeout = false;
						String result = null;
						while (!isTimeout) {
							sleep(1000);
							// Queries with the query message held by ToolUtil's own static
							// oneKeyInfo, not with this class's field.
							result = ToolUtil.getOneKeyRegisterResultNew(getApplicationContext(),
									ToolUtil.oneKeyInfo.getQueryMessage());
							if (result != null) {
								// Results starting with "USS-0" are errors: "USS-0-1" keeps
								// polling and any other code shows the failure dialog. Other
								// results are colon-separated, with the user name in field 0, a
								// status in field 2 and the password-set flag in field 3. Example:
								// "u:x:1:0" gives status 1, a success, with isPasswordSet false.
								if(result.startsWith("USS-0")){
									Log.i(TAG, "Uss Exception");
									if("USS-0-1".equals(result)){
										continue;
									}else{
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												Log.i("do","3===========---------------------=====================----------------------------====================-----------------=======");
												if (processDialog != null
														&& processDialog.isShowing()) {
													processDialog.cancel();
													processDialog = null;
												}
												Log.i("do","3.1===========---------------------=====================----------------------------====================-----------------=======");
												showDialog(DIALOG_LOGIN_ONEKEYRESENDS);
											}
										});
									}
								}else{
									int status = Integer.parseInt(
										result.split(":")[2]);
									// Status -1 polls again; 0 to 2 is success; -2 shows the
									// failure dialog. Any other value ends polling with only the
									// cleanup in finally.
									if (status == -1) {
										Log.d(TAG, "retry 1s later");
										continue;
									} else if (status >= 0 && status <= 2) {
										if (processDialog != null
												&& processDialog.isShowing()) {
											processDialog.dismiss();
										}
										Message msg = mHandler
												.obtainMessage();
										Bundle data = new Bundle();
										data.putCharSequence(
												"username",
												result.split(":")[0]);
										data.putCharSequence(
												"password",
												oneKeyInfo.getPassword());
										if (result.split(":")[3] != null
												&& result.split(":")[3]
														.equalsIgnoreCase("0")) {
											data.putCharSequence(
													"isPasswordSet",
													"false");
											isPasswordSet = false;
										} else {
											data.putCharSequence(
													"isPasswordSet",
													"true");
											isPasswordSet = true;
										}
										msg.setData(data);
										msg.what = MSG_REGISTERED;
										mHandler.sendMessage(msg);
										// Clears the used data so the next attempt fetches fresh
										// one-key data.
										oneKeyInfo = null;
									} else if (status == -2) {
										Log.d(TAG,
												"register progress at server failed");
										runOnUiThread(new Runnable() {
													@Override
													public void run() {
														Log.i("do","4==========---------------------=====================----------------------------====================-----------------========");
														if (processDialog != null) {
															processDialog.cancel();
															processDialog = null;
														}
														showDialog(DIALOG_LOGIN_ONEKEYRESENDS);
													}
												});
									}
								}

								// Any non-null result that did not go back to polling ends the
								// flow here. The pending timeout is removed so it cannot fire
								// afterwards.
								mHandler.removeMessages(MSG_TIMEOUT);
								Log.d(TAG, "getOneKeyRegisterResult=" + result);
								return;
							} else {
								Log.i(TAG, "Uss Exception");
								runOnUiThread(new Runnable() {
											@Override
											public void run() {
												Log.i("do","5====");
												mHandler.removeMessages(MSG_TIMEOUT);
												Log.i("do","5.1===========---------------------=====================----------------------------====================-----------------=======");
												if (processDialog != null) {
													processDialog.cancel();
													processDialog = null;
												}
												showDialog(DIALOG_LOGIN_ONEKEYRESENDS);
											}
										});
								return;
							}

						}

						// Reached only after isTimeout was set, so the timeout message has already
						// been shown.
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								Log.i("do","6===========---------------------=====================----------------------------====================-----------------=======");
								if (processDialog != null) {
									processDialog.cancel();
									processDialog = null;
								}
							}
						});

					} else {
						String error = oneKeyInfo.getErrorMessage();
						oneKeyInfo = null;
						Log.d(TAG,
								"One Key Login: get key value from server error!--"
										+ error);
						// USS-0190 and the other error codes both lead to the same retry dialog
						// here.
						if ("USS-0190".equals(error)) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Log.i("do","1==========---------------------=====================----------------------------====================-----------------=======");
									if (processDialog != null) {
										processDialog.cancel();
										processDialog = null;
									}
									showDialog(DIALOG_LOGIN_ONEKEYRESENDS);
								}
							});
						} else {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Log.i("do","2==========---------------------=====================----------------------------====================-----------------========");
									if (processDialog != null) {
										processDialog.cancel();
										processDialog = null;
									}
									showDialog(DIALOG_LOGIN_ONEKEYRESENDS);
								}
							});

						}

					}
				} catch (Exception e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showDialog(DIALOG_LOGIN_ONEKEYRESENDS);
						}
					});
				}finally{
					Log.i("do","8===========---------------------=====================----------------------------====================-----------------=======");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (processDialog != null && processDialog == oneKeyDialog) {
								processDialog.cancel();
								processDialog = null;
							}
						}
					});
				}
			}
		}.start();

	}

	/**
	 * Logs in with the shared username and password on a worker thread. A result starting with
	 * "USS" is a failure, and its code chooses an inline message, a toast or a dialog. On success,
	 * with rid set it fetches st data and finishes through finishLogin; without rid it opens
	 * MyAccountActivity and finishes. isFromOneKeyLogin changes only the progress text, the
	 * analytics labels and the flag passed to loginUser.
	 */
	private void startLoginProcess(final boolean isFromOneKeyLogin) {
		// Nothing starts once onDestroy has set the flag, for example when a delayed MSG_LOGIN
		// arrives after the activity is gone.
		if (mDeadFlag) {
			return;
		}
		if(!isFromOneKeyLogin){
			AnalyticsTracker.getInstance().setParam(
					5,
					"SPECIAL_TOKEN", "YOUR_SPECIAL_TOKEN");
			AnalyticsTracker.getInstance().trackEvent(
					"lenovoid_login",
					isEmailName(username) ? "clk_login_n_email" : "clk_login_n_phone", username, 0);
		}
		processDialog = new ProgressDialog(this);
		if (isFromOneKeyLogin) {
			showDialog(
					processDialog,
					getIdentifier(mContext, "string",
							"login_string_verifing"));
		} else {
			showDialog(
					processDialog,
					getIdentifier(mContext, "string",
							"lenovouser_login_progess"));
		}
		// The toast is created here on the UI thread, because a Toast needs a looper thread to be
		// created; the worker only changes its text and shows it.
		final Toast toast = Toast.makeText(this, "", Toast.LENGTH_LONG);
		new Thread() {
			@Override
			public void run() {
				final String ret = PsUserServerToolkitL.loginUser(
						PsLoginActivity.this, username, password, true,
						isFromOneKeyLogin, rid);
				// Expects ret to have at least three characters; the first three decide failure
				// versus success.
				if (ret.substring(0, 3).equalsIgnoreCase("USS")) {
					if(isFromOneKeyLogin){
						AnalyticsTracker.getInstance().setParam(
								5,
								"SPECIAL_TOKEN", "YOUR_SPECIAL_TOKEN");
						AnalyticsTracker.getInstance().trackEvent(
								"lenovoid_login",
								"clk_login_onekey_r_f", username, -1);
						AnalyticsTracker.getInstance().setParam(
								5,
								"SPECIAL_TOKEN", "YOUR_SPECIAL_TOKEN");
						AnalyticsTracker.getInstance().trackEvent(
								"lenovoid_clk_login_onekey_r_f",
								"error_"+ret, username, -1);
					}else{
						AnalyticsTracker.getInstance().setParam(
								5,
								"SPECIAL_TOKEN", "YOUR_SPECIAL_TOKEN");
						AnalyticsTracker.getInstance().trackEvent(
								"lenovoid_login",
								isEmailName(username) ? "clk_login_n_email_r_f"
										: "clk_login_n_phone_r_f", username, -1);
						AnalyticsTracker.getInstance().setParam(
								5,
								"SPECIAL_TOKEN", "YOUR_SPECIAL_TOKEN");
						AnalyticsTracker.getInstance().trackEvent(
								"lenovoid_"+(isEmailName(username) ? "clk_login_n_email_r_f"
										: "clk_login_n_phone_r_f"),
								"error_"+ret, username, -1);
					}
					if (!mDeadFlag) {
						if (processDialog != null) {
							processDialog.dismiss();
						}
					}
					runOnUiThread(new Runnable() {
						public void run() {
							if (mDeadFlag) {
								return;
							}
							// Maps each failure code to its own feedback. USS-0105 shows an inline
							// message and the resend dialog. USS-0999 counts as finished, and
							// finishLogin closes the activity with RESULT_OK. Codes not listed
							// show DIALOG_LOGIN_FAILURE, whose retry logs in again with the same
							// fields.
							if (ret.equalsIgnoreCase("USS-0100")) {
								showErrorMessage(getIdentifier(mContext,
										"string", "lenovouser_login_error7"));
								LoginAccountEdit.requestFocus();
							} else if (ret.equalsIgnoreCase("USS-0101")) {
								// For USS-0101 the password message depends on whether phone login
								// is offered, that is, a ready SIM and language zh-CN.
								String language = PsDeviceInfo.getLanguage(PsLoginActivity.this);
								if (isSimReady(PsLoginActivity.this) && language.equalsIgnoreCase("zh-CN")) {
									showErrorMessage(getIdentifier(mContext, "string",
											"login_password_error"));
								} else {
									showErrorMessage(getIdentifier(mContext, "string",
											"lenovouser_login_error2"));
								}
								LoginPasswordEdit.requestFocus();
							} else if (ret.equalsIgnoreCase("USS-0103")) {
								showErrorMessage(getIdentifier(mContext,
										"string", "lenovouser_login_error1"));
								LoginAccountEdit.requestFocus();
							} else if (ret.equalsIgnoreCase("USS-0151")) {
								showErrorMessage(getIdentifier(mContext,
										"string", "lenovouser_login_error6"));
							} else if (ret.equalsIgnoreCase("USS-0111")) {
								showErrorMessage(getIdentifier(mContext,
										"string", "lenovouser_login_error8"));
							} else if (ret.equalsIgnoreCase("USS-0105")) {
								showErrorMessage(getIdentifier(mContext,
										"string", "lenovouser_login_error3"));
								showDialog(DIALOG_LOGIN_RESEND);
							} else if(ret.equalsIgnoreCase("USS-0110")){
								Toast.makeText(
										PsLoginActivity.this,
										getResources()
												.getString(
														getIdentifier(
																mContext,
																"string",
																"lenovouser_onekey_imeiinvalid")),
										Toast.LENGTH_SHORT).show();
							} else if (ret.equalsIgnoreCase("USS-0999")) {
								mRequestNewAccount = false;
								Toast.makeText(
										PsLoginActivity.this,
										getResources()
												.getString(
														getIdentifier(
																mContext,
																"string",
																"psauthen_text20")),
										Toast.LENGTH_SHORT).show();
								finishLogin(true, ret);
							} else {
								showDialog(DIALOG_LOGIN_FAILURE);
							}
						}
					});
				} else { // 登录成功
					if(isFromOneKeyLogin){
						AnalyticsTracker.getInstance().setParam(
								5,
								"SPECIAL_TOKEN", "YOUR_SPECIAL_TOKEN");
						AnalyticsTracker.getInstance().trackEvent("lenovoid_login",
								"clk_login_onekey_r_s", username, 1);
					}else{
						AnalyticsTracker.getInstance().setParam(
								5,
								"SPECIAL_TOKEN", "YOUR_SPECIAL_TOKEN");
						AnalyticsTracker.getInstance().trackEvent("lenovoid_login",
								isEmailName(username) ? "clk_login_n_email_r_s"
										: "clk_login_n_phone_r_s", username, 1);
					}

					// After a one-key registration that reported no password set, the generated
					// password used for this login is kept under LenovoUser/onkey.
					if (!isPasswordSet) {
						PsPushUserData.setValue(PsLoginActivity.this,
								"LenovoUser", "onkey", password);
					}
					Log.d(TAG, "rid =========== " + rid);
					if (rid != null) {
						String stData = PsUserServerToolkitL.getStData(
								PsLoginActivity.this, rid);
						if (!mDeadFlag) {
							if (processDialog != null) {
								processDialog.dismiss();
							}
						}
						// An st result starting with "USS" is an error. PsErrorInfo turns the part
						// after the first five characters into text, so "USS-0100" looks up "100".
						// The activity still finishes with success true and passes the error
						// string to the callback.
						if (stData
								.substring(0, 3)
								.equalsIgnoreCase("USS")) {
							String returnMessage = PsErrorInfo.getErrorString(
									PsLoginActivity.this,
									stData.substring(5));
							toast.setText(returnMessage);
							toast.show();
							finishLogin(true, stData);
						} else {
							PsPushUserData.setValue(PsLoginActivity.this,
									"DataCache", "UserName", username);
							mRequestNewAccount = true;
							finishLogin(true, stData);
						}
					} else {
						// With no rid there is no st data to return. The user is taken to
						// MyAccountActivity, reordered to the front if it already exists, and this
						// activity finishes.
						if (!mDeadFlag) {
							if (processDialog != null
									&& processDialog.isShowing()) {
								processDialog.dismiss();
							}
						}
						toast.setText(getIdentifier(mContext, "string",
								"lenovouser_login_text7"));
						toast.show();

						PsPushUserData.setValue(PsLoginActivity.this,
								"DataCache", "UserName", username);
						Intent accountIntent = new Intent(
								PsLoginActivity.this,
								MyAccountActivity.class);
						accountIntent
								.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						startActivity(accountIntent);
						finish();
					}
				}

			}
		}.start();
	}

	/**
	 * Sends username, password, captcha id, typed code and CountryCode on a worker. Result 0 saves
	 * the user name and queues MSG_LOGIN one second later, so the new account logs in with the
	 * same credentials. Other codes (100, 104, 140, 170) become field errors, and any remaining
	 * code shows DIALOG_REGISTER_FAILURE.
	 */
	private void startRegisterProgress() {
		AnalyticsTracker.getInstance().setParam(
				5,
				"SPECIAL_TOKEN", "YOUR_SPECIAL_TOKEN");
		AnalyticsTracker.getInstance().trackEvent(
				"lenovoid_signup", "clk_signup", username, 0);
		processDialog = new ProgressDialog(this);
		showDialog(
				processDialog,
				getIdentifier(mContext, "string",
						"lenovouser_register_progess"));
		new Thread() {
			@Override
			public void run() {
				final int ret = PsUserServerToolkitL.registerAccountNew(
						PsLoginActivity.this, username, password, VerifyId,
						VerifyCode, CountryCode);
				// Once the activity is destroyed nothing is reported, not even the success toast.
				if (!mDeadFlag) {
					if (processDialog != null && processDialog.isShowing()) {
						processDialog.dismiss();
					}
					if (ret == 0) {
						AnalyticsTracker.getInstance().setParam(
								5,
								"SPECIAL_TOKEN", "YOUR_SPECIAL_TOKEN");
						AnalyticsTracker.getInstance().trackEvent(
								"lenovoid_signup", "clk_signup_r_s", username, 1);
						runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(
										PsLoginActivity.this,
										getIdentifier(mContext, "string",
												"registersuccess_string_success"),
										Toast.LENGTH_SHORT).show();
							}
						});
						PsPushUserData.setValue(PsLoginActivity.this,
								"DataCache", "UserName", username);
						mHandler.sendEmptyMessageDelayed(MSG_LOGIN, 1000);
					} else {
						AnalyticsTracker.getInstance().setParam(
								5,
								"SPECIAL_TOKEN", "YOUR_SPECIAL_TOKEN");
						AnalyticsTracker.getInstance().trackEvent(
								"lenovoid_signup", "clk_signup_r_f", username, -1);
						
						AnalyticsTracker.getInstance().setParam(
								5,
								"SPECIAL_TOKEN", "YOUR_SPECIAL_TOKEN");
						// The error label joins the text "USS-0" with the code, so 104 becomes
						// "error_USS-0104".
						AnalyticsTracker.getInstance().trackEvent(
								"lenovoid_clk_signup_r_f",
								"error_USS-0"+ret, username, -1);
						runOnUiThread(new Runnable() {
							public void run() {
								if (ret == 100) {
									showErrorMessage(getIdentifier(mContext,
											"string", "lenovouser_register_error1"));
									RegisterAccountEdit.requestFocus();
								} else if (ret == 104) {
									showErrorMessage(getIdentifier(mContext,
											"string", "lenovouser_register_error2"));
									RegisterAccountEdit.requestFocus();
								} else if (ret == 170) {
									showErrorMessage(getIdentifier(mContext,
											"string", "lenovouser_register_error3"));
									RegisterPasswordEdit.requestFocus();
									RegisterPasswordEdit.setText("");
									RegisterPasswordAgainEdit.setText("");
								} else if (ret == 140) {
									showErrorMessage(getIdentifier(mContext,
											"string", "lenovouser_register_error5"));
									RegisterVerifyCodeEdit.requestFocus();
								} else {
									showDialog(DIALOG_REGISTER_FAILURE);
								}
								// After any failure except -1 the code field is cleared and
								// onResume fetches a new captcha; for -1 the captcha is refreshed
								// directly and the typed code is kept.
								if(ret!=-1){
									RegisterVerifyCodeEdit.setText("");
									onResume();
								} else {
									refreshVerifyImage();
								}
							}
						});
					}
				}
			}
		}.start();
	}

	/**
	 * Asks the server to resend verification for the current username and password. Result 0 shows
	 * DIALOG_LOGIN_RESENDS; anything else shows DIALOG_LOGIN_RESENDF, whose retry button calls
	 * this method again. Neither dialog is shown once the activity is destroyed.
	 */
	private void startLoginResendProcess(String str) {
		processDialog = new ProgressDialog(this);
		showDialog(this, processDialog, str);
		new Thread() {
			public void run() {
				int ret = PsUserServerToolkitL.getVerifyInfo(PsLoginActivity.this,
						username, password);
				if (!mDeadFlag && processDialog != null
						&& processDialog.isShowing()) {
					processDialog.dismiss();
				}
				if (ret == 0) {
					runOnUiThread(new Runnable() {
						public void run() {
							if (mDeadFlag) {
								return;
							}
							showDialog(DIALOG_LOGIN_RESENDS);
						}
					});
				} else {
					runOnUiThread(new Runnable() {
						public void run() {
							if (mDeadFlag) {
								return;
							}
							showDialog(DIALOG_LOGIN_RESENDF);
						}
					});
				}
			}
		}.start();
	}

	/**
	 * Same request as startLoginResendProcess, but with registration texts and dialogs. "@" in the
	 * username picks the email-style progress text instead of the other one.
	 */
	private void startRegisterResendProgress() {
		processDialog = new ProgressDialog(this);
		if (username.contains("@")) {
			showDialog(
					processDialog,
					getIdentifier(mContext, "string",
							"lenovouser_register_sendprogess"));
		} else {
			showDialog(
					processDialog,
					getIdentifier(mContext, "string",
							"lenovouser_register_sendprogess1"));
		}
		new Thread() {
			public void run() {
				int ret = PsUserServerToolkitL.getVerifyInfo(PsLoginActivity.this,
						username, password);
				if (!mDeadFlag) {
					if (processDialog != null && processDialog.isShowing()) {
						processDialog.dismiss();
					}
					if (ret == 0) {
						runOnUiThread(new Runnable() {
							public void run() {
								showDialog(DIALOG_REGISTER_RESENDS);
							}
						});
					} else {
						runOnUiThread(new Runnable() {
							public void run() {
								showDialog(DIALOG_REGISTER_RESENDF);
							}
						});
					}
				}
			}
		}.start();
	}

	/**
	 * Makes a 20-character id from a random UUID, downloads the captcha for it through
	 * CaptImageLoader on a worker, and then on the UI thread stores the id in VerifyId even when
	 * the download failed. After a download, the error is hidden only if it is the captcha failure
	 * message; a failed download shows that message only while the register page is selected.
	 */
	private void refreshVerifyImage() {
		new Thread() {
			@Override
			public void run() {
				// A dashless UUID has 32 hex characters, and the first 20 become the captcha id.
				final String verifyId = UUID.randomUUID().toString().replaceAll("-", "")
						.substring(0, 20);
				final Drawable drawable = CaptImageLoader.captGetImage(
						PsLoginActivity.this, verifyId);
				runOnUiThread(new Runnable() {
					public void run() {
						VerifyId = verifyId;
						if (drawable != null) {
							VerifyImage.setImageDrawable(drawable);
							VerifyImage.invalidate();
							// Compares the text with the captcha failure string so that errors of
							// other kinds stay visible.
							if(mError.getText().toString().equals(getResources().getString(
									getIdentifier(mContext, "string", "lenovouser_register_error6")))){
								hideErrorMessage();
							}
						} else {
							if (isRegistPage) {
								showErrorMessage(getIdentifier(mContext,
										"string", "lenovouser_register_error6"));
							}
						}
						// Turns off the title bar spinner turned on by the captcha refresh button,
						// whether or not the image arrived.
						setProgressBarIndeterminateVisibility(false);
					}
				});
			}
		}.start();

	}

	/**
	 * Two kinds of intent arrive here: the OAuth redirect, whose data starts with getScheme(), and
	 * ordinary launches that carry rid, source or credentials like those read in onCreate. For the
	 * redirect, the scheme plus three more characters are cut off and the rest is parsed as a
	 * query string. Example: "<scheme>://errors=191" leaves "errors=191", which maps errors to
	 * "191".
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		Log.d(TAG, "HHH onNewIntent ========== ");
		if (!AnalyticsTracker.getInstance().isTrackerInitialized()) {
			AnalyticsTracker.getInstance().initialize(this);
		}
		AnalyticsTracker.getInstance().setUserId(
				PsAuthenServiceL.getUserId(this));
		
		String data = intent.getDataString();
		Log.d(TAG, "HHH data received ========== " + (data != null));
		String SCHEME = getScheme(this);
		if (data != null && data.startsWith(SCHEME)) {
			data = data.substring(data.indexOf(SCHEME) + SCHEME.length() + 3);

			HashMap<String, String> map = parseCallBackData(data);
			String error = map.get(ThirdPartyLoginConstants.ERRORS);
			Log.d(TAG, "HHH errors ==========+++++++++++ " + error);
			// An errors parameter counts as failure. Errors containing "191" or "193" get a toast;
			// other errors are only sent to analytics.
			if (error != null) {
				
				AnalyticsTracker.getInstance().setParam(
						5,
						"SPECIAL_TOKEN", "YOUR_SPECIAL_TOKEN");
				AnalyticsTracker.getInstance().trackEvent("lenovoid_login",
						"qqsns".equals(thirdLoginType) ? "clk_login_qq_r_f"
								: "clk_login_sina_r_f", username, 0);
				AnalyticsTracker.getInstance().setParam(
						5,
						"SPECIAL_TOKEN", "YOUR_SPECIAL_TOKEN");
				AnalyticsTracker.getInstance().trackEvent(
						"lenovoid_"+("qqsns".equals(thirdLoginType) ? "clk_login_qq_r_f"
								: "clk_login_sina_r_f"), 
						"error_"+error, username, 0);

				if (error.contains("191")) {
					Toast.makeText(
							this,
							getIdentifier(mContext, "string",
									"account_link_third_accout_timeout"),
							Toast.LENGTH_LONG).show();
				} else if (error.contains("193")) {
					Toast.makeText(this, getIdentifier(mContext, "string",
								"account_binding_error"), Toast.LENGTH_LONG)
								.show();
				}
			} else if (thirdLoginCtx != null && thirdLoginCtx.equals(map.get(ThirdPartyLoginConstants.CTX))) {
				thirdLoginCtx = null;
				String isbd = map.get(ThirdPartyLoginConstants.ISBD);
				if ("0".equals(isbd)) {
					startBindingActivity(map);
				} else if ("1".equals(isbd)) {
					startThirdLoginProcess(map);
				} else {
					Log.w(TAG, "get bing status is wrong : " + isbd);
				}

			}
		} else {
			rid = intent.getStringExtra("rid");
			String source = intent.getStringExtra("source");
			// Unlike onCreate, an incoming intent changes the source only when it carries one.
			if (source != null) {
				ToolUtil.setSource(source);
			}
			String usernameTemp = intent.getStringExtra("username");
			String passwordTemp = intent.getStringExtra("password");
			if (usernameTemp != null && usernameTemp.trim().length() > 0) {
				username = usernameTemp;
				if (passwordTemp != null && passwordTemp.length() > 0) {
					password = passwordTemp;
					startLoginProcess(false);
				}
			}
		}
		// A return from the password recovery flow clears the old password and any shown error.
		boolean fromFindPassword = intent.getBooleanExtra("fromFindPassword", false);
		if (fromFindPassword) {
			LoginPasswordEdit.setText("");
			hideErrorMessage();
		}
		super.onNewIntent(intent);
	}

	/**
	 * Splits on "&" and each pair on the first "=" only, so values may contain "=". Pairs without
	 * "=" are dropped, keys are trimmed, values are URL-decoded (a plus becomes a space) and a
	 * repeated key keeps its last value. Example: "ctx=ab&isbd=1&x" gives {ctx=ab, isbd=1}.
	 */
	private HashMap<String, String> parseCallBackData(String datas) {
		HashMap<String, String> map = new HashMap<String, String>();
		String callbackDatas[] = datas.split("&");
		if (callbackDatas != null && callbackDatas.length > 0) {
			for (int i = 0; i < callbackDatas.length; i++) {
				String b[] = callbackDatas[i].split("=", 2);
				if (b != null && b.length > 1) {
					Log.d(TAG, "map: " + b[0]);
					map.put(b[0].trim(), URLDecoder.decode(b[1]));
				}
			}
		}
		return map;
	}

	/**
	 * Passes each known callback field on as a String extra; a key missing from the map becomes a
	 * null extra. rid goes along so the binding screen can finish the same request.
	 */
	private void startBindingActivity(HashMap map) {
		Log.d(TAG, "HHH ========== startBindingActivity");
		Intent intent = new Intent(this, AccountBindingActivity.class);
		intent.putExtra(ThirdPartyLoginConstants.APPKEY,
				(String) map.get(ThirdPartyLoginConstants.APPKEY));
		intent.putExtra(ThirdPartyLoginConstants.ACCESSTOKEN,
				(String) map.get(ThirdPartyLoginConstants.ACCESSTOKEN));
		intent.putExtra(ThirdPartyLoginConstants.REFRESHTOKEN,
				(String) map.get(ThirdPartyLoginConstants.REFRESHTOKEN));
		intent.putExtra(ThirdPartyLoginConstants.OAUTHVERSION,
				(String) map.get(ThirdPartyLoginConstants.OAUTHVERSION));
		intent.putExtra(ThirdPartyLoginConstants.SCREENNAME,
				(String) map.get(ThirdPartyLoginConstants.SCREENNAME));
		intent.putExtra(ThirdPartyLoginConstants.TID,
				(String) map.get(ThirdPartyLoginConstants.TID));
		intent.putExtra(ThirdPartyLoginConstants.EMAIL,
				(String) map.get(ThirdPartyLoginConstants.EMAIL));
		intent.putExtra(ThirdPartyLoginConstants.NAME,
				(String) map.get(ThirdPartyLoginConstants.NAME));
		intent.putExtra(ThirdPartyLoginConstants.EXISTED,
				(String) map.get(ThirdPartyLoginConstants.EXISTED));
		intent.putExtra(ThirdPartyLoginConstants.THIRDDESC,
				(String) map.get(ThirdPartyLoginConstants.THIRDDESC));
		intent.putExtra(ThirdPartyLoginConstants.PROFILEIMAGEURL,
				(String) map.get(ThirdPartyLoginConstants.PROFILEIMAGEURL));
		intent.putExtra(ThirdPartyLoginConstants.OTHERINFO, (String) map.get(ThirdPartyLoginConstants.OTHERINFO));
		intent.putExtra(ThirdPartyLoginConstants.REVEAL_SCREENNAME, (String) map.get(ThirdPartyLoginConstants.REVEAL_SCREENNAME));
		intent.putExtra("rid", rid);
		startActivity(intent);
	}

	/**
	 * Shows again a progress dialog that onPause hid, and fetches a captcha on the register page.
	 * If PsAuthenServiceL already has a user, the st stored for rid goes to finishLogin unless a
	 * third-party login is still fetching, and without rid MyAccountActivity is started with
	 * isFinish. Then it fills the account box and applies the autonLoginTimeout and isLoginPage
	 * extras.
	 */
	protected void onResume() {
		super.onResume();
		// Cleared here because onDestroy is the only place that sets it.
		mDeadFlag = false;
		Log.d(TAG, "HHH onResume ========== ");
		if (isProcessDialogPause) {
			if (processDialog != null) {
				processDialog.show();
				isProcessDialogPause = false;
			}
		}
		if (isRegistPage) {
			refreshVerifyImage();
		}
		AnalyticsTracker.getInstance().setParam(
				5,
				"SPECIAL_TOKEN", "YOUR_SPECIAL_TOKEN");
		AnalyticsTracker.getInstance().trackResume(this);
		
		String username_temp = PsAuthenServiceL.getUserName(mContext);
		if (username_temp != null) {
			Log.d(TAG, "HHHHHHHHHHHHHHHHHHHH   rid == " + rid);
			username = username_temp;
			mRequestNewAccount = true;
			// The key is rid followed by "st", so rid "abc" reads "abcst", and a null rid reads
			// "nullst" because string concatenation turns null into "null".
			String st = PsPushUserData.getValue(this, "LenovoUser", rid + "st");

			if(!isThirdLogining){
				finishLogin(true, st);
			}

			if (rid == null) {
				Intent intent = new Intent(this, MyAccountActivity.class);
				intent.putExtra("isFinish", true);
				startActivity(intent);
			}

		}
		// Prefers the in-memory username, such as the one saved by onPause. Otherwise it falls
		// back to the name cached under DataCache/UserName by earlier successful logins and
		// registrations.
		if (username != null && username.trim().length() > 0) {
			LoginAccountEdit.setText(username);
			LoginAccountEdit.setSelection(username.length());
		} else {
			username = PsPushUserData.getValue(this, "DataCache", "UserName");
			LoginAccountEdit.setText(username);
			LoginAccountEdit
					.setSelection(LoginAccountEdit.getText().length());
		}
		// onNewIntent does not call setIntent, so these extras come from the intent that first
		// launched the activity.
		Intent intent = getIntent();
		if (intent.getBooleanExtra("autonLoginTimeout", false)) {
			Toast.makeText(this,
					getIdentifier(mContext, "string", "register_time_out"),
					Toast.LENGTH_SHORT).show();
		}
		if (!intent.getBooleanExtra("isLoginPage", true)) {
			viewPager.setCurrentItem(RegisterPageIndex, false);
		}
	}

	/**
	 * Saves the typed account into username so onResume can restore it. A showing progress dialog
	 * is dismissed and marked to be shown again on resume.
	 */
	protected void onPause() {
		super.onPause();
		Log.d(TAG, "HHH onPause ========== ");
		AnalyticsTracker.getInstance().setParam(
				5,
				"SPECIAL_TOKEN", "YOUR_SPECIAL_TOKEN");
		AnalyticsTracker.getInstance().trackPause(this);
		username = LoginAccountEdit.getText().toString();
		if (processDialog != null && processDialog.isShowing()) {
			isProcessDialogPause = true;
			processDialog.dismiss();
		}
	}

	/**
	 * Builds the terms page URL from the service base and stores it in mProtocolUrl. One
	 * particular base is mapped to a fixed terms address; any other base gets
	 * "wauthen/serviceterms/" added. The language then picks the page: "zh-CN" gives
	 * "zh.html?lang=zh-CN&version=" plus the version name, and "fr-FR" gives
	 * "en.html?lang=fr-FR&version=" plus it. It returns "" when no base is known.
	 */
	private String getProtocolUrl() {
		mProtocolUrl = PsServerInfo.queryServerUrl(this, "uss");
		if (mProtocolUrl == null) {
			Log.e(TAG, " queryServerUrl is null");
			return "";
		}
		// 判断是否是预查询的url
		if (mProtocolUrl.equals("https://uss.account.example/")) {
			
			mProtocolUrl = "http://passport.account.example/wauthen/serviceterms/";
		} else {
			
			mProtocolUrl = mProtocolUrl + "wauthen/serviceterms/";
		}

		String language = PsDeviceInfo.getLanguage(getApplicationContext());
		if (language != null && language.length() > 1) {
			String langPrefix = language.substring(0, 2);
			if (!langPrefix.equals("zh")) {
				langPrefix = "en";
			}
			mProtocolUrl += langPrefix + ".html?lang=" + language + "&version="
					+ getVersionName();
		}
		
		Log.d(TAG, "url ======================= " + mProtocolUrl);
		return mProtocolUrl;
	}

	/**
	 * Sets mDeadFlag first so worker threads that finish later skip their UI work, and releases
	 * the WebView. When SSO login is possible and a system account exists, the locally stored
	 * LenovoUser and st values are deleted.
	 */
	protected void onDestroy() {
		Log.d(TAG, "HHH onDestroy ========== ");
		mDeadFlag = true;

		if (webView != null) {
			webView.destroy();
			webView = null;
		}

		if (PsCheckEnvUtil.canSsoLogin(this) && UserAuthen.getAccount(this) != null) {
			PsPushUserData.delAllValue(this, "LenovoUser");
			PsPushUserData.delAllStValue(this);
		}
		super.onDestroy();
	}

	/**
	 * Reports a cancel to the callback and clears it, so the caller hears about the request once.
	 */
	public void onBackPressed() {
		super.onBackPressed();
		if (callback != null) {
			callback.onFinished(false, "cancel");
			callback = null;
		}
	}

	/**
	 * Builds the numbered dialogs. Once the activity is destroyed, and for unknown ids, it returns
	 * what the base Activity gives, which is null by default. The retry buttons start flows that
	 * read the shared fields as they are when the button is pressed.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		if (mDeadFlag) {
			return super.onCreateDialog(id);
		} else if (id == DIALOG_LOGIN_FAILURE) {
			String message = getString(getIdentifier(mContext, "string",
					"lenovouser_login_networkfailure"));
			dialog = new AlertDialogBuilder(this)
					.setTitle(
							getIdentifier(mContext, "string",
									"lenovouser_login_failure"))
					.setMessage(message)
					.setPositiveButton(
							getIdentifier(mContext, "string",
									"lenovouser_btn_retry"),
							new OnClickListener() {
								@Override
								public void onClick(View v) {
									startLoginProcess(false);
								}
							})
					.setNegativeButton(
							getIdentifier(mContext, "string",
									"lenovouser_btn_cancel"), null).create();
		} else if (id == DIALOG_REGISTER_FAILURE) {
			String message = getString(getIdentifier(mContext, "string",
					"lenovouser_register_failure"));
			dialog = new AlertDialogBuilder(this)
					.setTitle(
							getIdentifier(mContext, "string",
									"lenovouser_register_failuret"))
					.setMessage(message)
					.setPositiveButton(
							getIdentifier(mContext, "string",
									"lenovouser_btn_retry"),
							new OnClickListener() {
								@Override
								public void onClick(View v) {
									startRegisterProgress();
								}
							})
					.setNegativeButton(
							getIdentifier(mContext, "string",
									"lenovouser_btn_cancel"), null).create();
		} else if (id == DIALOG_LOGIN_RESEND) {
			// "@" in the username picks the email wording and email progress text; anything else
			// gets the other variant, and the same test is used in the resend dialogs below.
			if (username.contains("@")) {
				dialog = new AlertDialogBuilder(this)
						.setTitle(
								getIdentifier(mContext, "string",
										"lenovouser_login_failure"))
						.setMessage(
								getIdentifier(mContext, "string",
										"lenovouser_login_resendfailure"))
						.setPositiveButton(
								getIdentifier(mContext, "string",
										"lenovouser_btn_ok"),
								new OnClickListener() {
									@Override
									public void onClick(View v) {
										String str = getResources().getString(
												getIdentifier(mContext,
														"string",
														"lenovouser_login_rprogess"));
										startLoginResendProcess(str);
									}
								})
						.setNegativeButton(
								getIdentifier(mContext, "string",
										"lenovouser_btn_cancel"), null)
						.create();
			} else {
				dialog = new AlertDialogBuilder(this)
						.setTitle(
								getIdentifier(mContext, "string",
										"lenovouser_login_failure"))
						.setMessage(
								getIdentifier(mContext, "string",
										"lenovouser_login_resendfailure1"))
						.setPositiveButton(
								getIdentifier(mContext, "string",
										"lenovouser_btn_ok"),
								new OnClickListener() {
									@Override
									public void onClick(View v) {
										String str = getResources().getString(
												getIdentifier(mContext,
														"string",
														"lenovouser_login_rprogess1"));
										startLoginResendProcess(str);
									}
								})
						.setNegativeButton(
								getIdentifier(mContext, "string",
										"lenovouser_btn_cancel"), null)
						.create();
			}
		} else if (id == DIALOG_LOGIN_RESENDS) {
			if (username.contains("@")) {
				dialog = new AlertDialogBuilder(this)
						.setTitle(
								getIdentifier(mContext, "string",
										"lenovouser_login_resendst"))
						.setMessage(
								getIdentifier(mContext, "string",
										"lenovouser_login_resends"))
						.setPositiveButton(
								getIdentifier(mContext, "string",
										"lenovouser_btn_ok"), null).create();
			} else {
				dialog = new AlertDialogBuilder(this)
						.setTitle(
								getIdentifier(mContext, "string",
										"lenovouser_login_resendst1"))
						.setMessage(
								getIdentifier(mContext, "string",
										"lenovouser_login_resends1"))
						.setPositiveButton(
								getIdentifier(mContext, "string",
										"lenovouser_btn_ok"), null).create();
			}
		} else if (id == DIALOG_LOGIN_RESENDF) {
			if (username.contains("@")) {
				dialog = new AlertDialogBuilder(this)
						.setTitle(
								getIdentifier(mContext, "string",
										"lenovouser_login_resendft"))
						.setMessage(
								getIdentifier(mContext, "string",
										"lenovouser_login_resendf"))
						.setPositiveButton(
								getIdentifier(mContext, "string",
										"lenovouser_btn_retry"),
								new OnClickListener() {
									@Override
									public void onClick(View v) {
										String str = getResources().getString(
												getIdentifier(mContext,
														"string",
														"lenovouser_login_rprogess"));
										startLoginResendProcess(str);
									}
								})
						.setNegativeButton(
								getIdentifier(mContext, "string",
										"lenovouser_btn_cancel"), null)
						.create();
			} else {
				dialog = new AlertDialogBuilder(this)
						.setTitle(
								getIdentifier(mContext, "string",
										"lenovouser_login_resendft1"))
						.setMessage(
								getIdentifier(mContext, "string",
										"lenovouser_login_resendf1"))
						.setPositiveButton(
								getIdentifier(mContext, "string",
										"lenovouser_btn_retry"),
								new OnClickListener() {
									@Override
									public void onClick(View v) {
										String str = getResources().getString(
												getIdentifier(mContext,
														"string",
														"lenovouser_login_rprogess1"));
										startLoginResendProcess(str);
									}
								})
						.setNegativeButton(
								getIdentifier(mContext, "string",
										"lenovouser_btn_cancel"), null)
						.create();
			}
		} else if (id == DIALOG_REGISTER_RESENDS) {
			if (username.contains("@")) {
				dialog = new AlertDialogBuilder(this)
						.setTitle(
								getIdentifier(mContext, "string",
										"lenovouser_register_sendsuccesst"))
						.setMessage(
								getIdentifier(mContext, "string",
										"lenovouser_register_sendsuccess"))
						.setPositiveButton(
								getIdentifier(mContext, "string",
										"lenovouser_btn_ok"), null).create();
			} else {
				dialog = new AlertDialogBuilder(this)
						.setTitle(
								getIdentifier(mContext, "string",
										"lenovouser_register_sendsuccesst1"))
						.setMessage(
								getIdentifier(mContext, "string",
										"lenovouser_register_sendsuccess1"))
						.setPositiveButton(
								getIdentifier(mContext, "string",
										"lenovouser_btn_ok"), null).create();
			}

		} else if (id == DIALOG_REGISTER_RESENDF) {
			if (username.contains("@")) {
				String message = getString(getIdentifier(mContext, "string",
						"lenovouser_register_sendfailure"));
				dialog = new AlertDialogBuilder(this)
						.setTitle(
								getIdentifier(mContext, "string",
										"lenovouser_register_sendfailuret"))
						.setMessage(message)
						.setPositiveButton(
								getIdentifier(mContext, "string",
										"lenovouser_btn_retry"),
								new OnClickListener() {
									@Override
									public void onClick(View v) {
										startRegisterResendProgress();
									}
								})
						.setNegativeButton(
								getIdentifier(mContext, "string",
										"lenovouser_btn_cancel"), null).create();
			} else {
				String message = getString(getIdentifier(mContext, "string",
						"lenovouser_register_sendfailure1"));
				dialog = new AlertDialogBuilder(this)
						.setTitle(
								getIdentifier(mContext, "string",
										"lenovouser_register_sendfailuret1"))
						.setMessage(message)
						.setPositiveButton(
								getIdentifier(mContext, "string",
										"lenovouser_btn_retry"),
								new OnClickListener() {
									@Override
									public void onClick(View v) {
										startRegisterResendProgress();
									}
								})
						.setNegativeButton(
								getIdentifier(mContext, "string",
										"lenovouser_btn_cancel"), null).create();
			}

		} else if (id == DIALOG_REGISTER_REGISTERLEGAL) {
			// Uses the same webView field as showProtocolDialog and MSG_INIT_WEBVIEW, creating and
			// loading it only if none exists yet.
			if (webView == null) {
				initWebView();
				webView.loadUrl(getProtocolUrl());
			}
			dialog = new AlertDialogBuilder(this)
					.setTitle(
							getIdentifier(mContext, "string",
									"lenovouser_userinfo_registerlegalt"))
					.setView(webView)
					.setPositiveButton(
							getIdentifier(mContext, "string",
									"lenovouser_btn_ok"),
							new OnClickListener() {
								@Override
								public void onClick(View v) {
									// Scrolls the terms page back to the top on OK, so it opens at
									// the start the next time.
									webView.scrollTo(0, 0);
								}
							}).create();
		} else if (id == DIALOG_LOGIN_ONEKEYRESENDS) {
			String message = getString(getIdentifier(mContext, "string",
					"lenovouser_register_sendfailure1"));
			dialog = new AlertDialogBuilder(this)
					.setTitle(
							getIdentifier(mContext, "string",
									"lenovouser_onekey_error_titlt"))
					.setMessage(message)
					.setPositiveButton(
							getIdentifier(mContext, "string",
									"lenovouser_btn_retry"),
							new OnClickListener() {
								@Override
								public void onClick(View v) {
									Log.i("do","===================---------------------=====================----------------------------====================-----------------===================-");
									startOneKeyRegisterProgress();
								}
							})
					.setNegativeButton(
							getIdentifier(mContext, "string",
									"lenovouser_btn_cancel"), null).create();

		} else {
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	/**
	 * Queries the push-settings provider with a selection built from quoted values, so sid "A" and
	 * confname "B" give (sid="A") AND (confname="B"). It returns column index 3 of the first row,
	 * or null when the query throws, returns no cursor or finds no rows.
	 */
	private String getValue(String sid, String confname) {
		String selection = "(" + COLUMN_SID + "=" + "\"" + sid + "\"" + ") AND ("
				+ COLUMN_CONFNAME + "=" + "\"" + confname + "\"" + ")";
		Cursor c = null;
		ContentResolver cr = getContentResolver();
		try {
			c = cr.query(EX_USERDATA_URI, null, selection, null, null);
			if (c == null) {
				return null;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
		if (c.getCount() == 0) {
			c.close();
			return null;
		}
		c.moveToFirst();
		String str = c.getString(3);
		c.close();
		return str;
	}

	/**
	 * Only page selection matters here; scroll callbacks are ignored.
	 */
	class MyListener implements OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// Any position other than 0 counts as the register page. Entering it fetches a captcha
			// and, when the terms WebView does not exist yet, builds it 500 ms later through
			// MSG_INIT_WEBVIEW.
			isRegistPage = position!=0;
			if(isRegistPage){
				refreshVerifyImage();
				if(webView==null){
					mHandler.sendEmptyMessageDelayed(MSG_INIT_WEBVIEW, 500);
				}
			}
			if (viewPager == null) {
				Log.e(TAG, "HHHHHHHHHHHH onPageSelected : viewPager === " + viewPager);
			}
			
			// Detaches mError from the old page's container before pointing ErrorLinearLayout at
			// the selected page. Both page layouts use the id login_layout_error for that
			// container.
			ErrorLinearLayout.removeView(mError);
			// getChildAt indexes the pager's current children, which follow the order in which
			// instantiateItem added them. When it returns null, only the register page has a
			// fallback lookup.
			View view = viewPager.getChildAt(position);
			if(view!=null){
				ErrorLinearLayout = (LinearLayout) view.findViewById(getIdentifier(
					PsLoginActivity.this, "id", "login_layout_error"));
			}else{
				if(isRegistPage){
					ErrorLinearLayout = (LinearLayout) RegisterPage.findViewById(getIdentifier(
							PsLoginActivity.this, "id", "login_layout_error"));
				}
			}
		}
	}

	/**
	 * Serves the two prebuilt views in list. The page object is the view itself, so
	 * isViewFromObject compares identity. Both the View and the ViewGroup overloads are
	 * overridden; only the ViewGroup ones add and remove pages.
	 */
	class MyAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			// Always 2, the login and register pages added in onCreate.
			return list.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
        //view 是  container    
		public void finishUpdate(View container) {

		}

		//view 是  container    
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(list.get(position));
			return list.get(position);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		//view 是  container
		@Override
		public void startUpdate(View container) {
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			
		}
		
		  //view 是  container 
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Adds the stored page view to the pager and returns that same view as the page's key
			// object.
			container.addView(list.get(position));
			return list.get(position);
		}

		  //view 是  container 
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the page's view when the pager drops it; the view stays in list, so it can
			// be added again later.
			container.removeView(list.get(position));
		}

		  //view 是  container
		@Override
		public void setPrimaryItem(View container, int position, Object object) {
			
		}

	}

	class MyHandler extends Handler {

		public MyHandler() {
		}

		public MyHandler(Looper L) {
			super(L);
		}

		@Override
		public void handleMessage(Message msg) {
			// Runs on the UI thread. Worker threads post MSG_TIMEOUT and MSG_REGISTERED, the
			// register flow posts MSG_LOGIN, and the rest come from onCreate, the keyboard
			// listener and page changes.
			switch (msg.what) {
			case MSG_LOGIN:
				startLoginProcess(false);
				break;
			case MSG_TIMEOUT:
				// The one-key worker sees this flag on its next loop check and stops polling.
				isTimeout = true;
				AnalyticsTracker.getInstance().setParam(
						5,
						"SPECIAL_TOKEN", "YOUR_SPECIAL_TOKEN");
				AnalyticsTracker.getInstance().trackEvent(
						"lenovoid_login",
						"clk_login_onekey_query_sms_timeout", null,0);
				showErrorMessage(getResources().getString(
						getIdentifier(mContext, "string", "register_time_out")));
				break;
			// Stores the registered number in system settings under LENOVO_PHONE_NUMBER_TAG, then
			// logs in as a one-key login with the returned name and generated password.
			case MSG_REGISTERED:
				Bundle data = msg.getData();
				username = data.getString("username");
				password = data.getString("password");
				String isPasswordSet = data.getString("isPasswordSet");
				Log.d(TAG, "username " + username
						+ " isPasswordSet " + isPasswordSet);
				Settings.System.putString(getContentResolver(),
						LENOVO_PHONE_NUMBER_TAG, username);
				startLoginProcess(true);
				break;
			case MSG_WAIT_FOR_SOFT_KEYBOARD:
				// Scrolls so the chosen field sits just below the content top and the error area:
				// fieldScreenY minus topHeight minus error height minus a margin. Example: a field
				// at y 900 with topHeight 75, an error area of 40 and margin 10 scrolls by 775 px.
				// On the register page the code field is used when it has focus, and the account
				// field unless confirm-password has focus, in which case there is no scroll.
				if(topHeight<=0){
					topHeight = getTopHeight();
				}
				int[] temp = {
						-1, -1
				};
				if (isRegistPage) {
					if (RegisterVerifyCodeEdit.isFocused()) {
						RegisterVerifyCodeEdit.getLocationOnScreen(temp);
						registScrollView.scrollBy(0, temp[1] - topHeight
								- ErrorLinearLayout.getHeight() - 10);
					} else if (!RegisterPasswordAgainEdit.isFocused()) {
						RegisterAccountEdit.getLocationOnScreen(temp);
						registScrollView.scrollBy(0, temp[1] - topHeight
								- ErrorLinearLayout.getHeight() - 45);
					}
				} else {
					LoginAccountEdit.getLocationOnScreen(temp);
					loginScrollView.scrollBy(0, temp[1] - topHeight
							- ErrorLinearLayout.getHeight() - 10);
				}
				break;
			case MSG_GET_OLD_LOGIN_DATA:
				// A stored IsLogon of 1 starts a login with the user name and password kept by the
				// push-settings package.
				String isLogon = getValue("LenovoUser", "IsLogon");
				if (isLogon != null) {
					int x = Integer.parseInt(isLogon);
					if (x == 1) {
						username = getValue("LenovoUser", "UserName");
						password = getValue("LenovoUser", "Password");
						startLoginProcess(false);
					}
				}
				break;
			// Builds and loads the terms WebView ahead of time; showProtocolDialog then finds
			// webView set and reuses it.
			case MSG_INIT_WEBVIEW:
				initWebView();
				webView.loadUrl(getProtocolUrl());
				break;
			default:
				break;
			}
		}

	}

	public class SmsReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (context == null || intent == null)
				return;
			int errorCode = this.getResultCode();
			// For the "SMS_SEND_ACTIOIN" action with RESULT_OK, notify wakes one thread waiting on
			// sendSms; other result codes are only logged.
			if ("SMS_SEND_ACTIOIN".equals(intent.getAction())) {
				if (errorCode != Activity.RESULT_OK) {
					Log.d(TAG, "send msg to SmsService failed" + "(error is !"
							+ errorCode + ")");
				} else {
					synchronized (sendSms) {
						sendSms.notify();
					}
				}
			}
		}
	}

	// 判断推送服务是否安装（旧版本）
	static boolean isInstalledOld(Context context) {
		String PackageName = EX_PACKAGE_NAME_OLD;
		// getPackageInfo throws NameNotFoundException when the package is not installed, which
		// becomes false here.
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(PackageName, PackageManager.GET_ACTIVITIES);
			if (packageInfo == null || packageInfo.packageName == null)
				return false;

		} catch (NameNotFoundException e) {
			return false;
		}
		return true;
	}

	// 判断推送服务是否安装（新版本）
	static boolean isInstalled(Context context) {
		String PackageName = EX_PACKAGE_NAME;
		// Same check as isInstalledOld for the newer package name.
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(PackageName, PackageManager.GET_ACTIVITIES);
			if (packageInfo == null || packageInfo.packageName == null)
				return false;

		} catch (NameNotFoundException e) {
			return false;
		}
		return true;
	}

	// 获取屏幕头部高度位置
	private int getTopHeight() {
		// The content view's top offset inside its parent, stored in topHeight. The caller reads
		// it again only while topHeight is 0 or less.
		topHeight = getWindow().findViewById(Window.ID_ANDROID_CONTENT).getTop();
		return topHeight;
	}

	/**
	 * Both branches dismiss the progress dialog, pass ctg to the static callback and then null it
	 * so it is not told twice, set RESULT_OK or RESULT_CANCELED and finish. Depending on the
	 * caller, ctg holds st data or a USS error string.
	 */
	private void finishLogin(boolean success, String ctg) {
		Intent returnData = new Intent();
		if (success) {
			if (processDialog != null) {
				processDialog.dismiss();
			}
			
			if (callback != null) {
				callback.onFinished(success, ctg);
			}
			callback = null;
			setResult(RESULT_OK, returnData);
			finish();
		} else {
			if (processDialog != null) {
				processDialog.dismiss();
			}
			if (callback != null) {
				callback.onFinished(success, ctg);
			}
			callback = null;
			setResult(RESULT_CANCELED, returnData);
			finish();
		}
	}

	private String getVersionName() {
		// Stays "0" when the package lookup throws.
		String versionName = "0";
		try {
			PackageManager packageManager = this.getPackageManager();
			PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
			versionName = packageInfo.versionName;
		} catch (Exception e) {
		}
		return versionName;
	}

	/**
	 * Static listener shared by all instances and set through setCallback. finishLogin and
	 * onBackPressed report to it and then null it, so each listener set here is told at most once.
	 */
	private static OldPsAuthenServiceL.OnAuthenListener callback;

	public static void  setCallback(
			OldPsAuthenServiceL.OnAuthenListener callback) {
		PsLoginActivity.callback = callback;
	}

	/**
	 * Links containing "wauthen/serviceterms/" load inside the WebView, and any other link opens
	 * through an ACTION_VIEW intent, with a toast if that throws. Returning true keeps the WebView
	 * from handling navigation on its own. Long clicks are consumed, so no text selection starts.
	 */
	private WebView initWebView() {
		webView = new WebView(this);
		WebSettings websettings = webView.getSettings();
		websettings.setDefaultZoom(ZoomDensity.FAR);
		websettings.setDefaultFontSize(22);
		webView.enablePlatformNotifications();
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.d(TAG, "HHHHHHHHHHH shouldOverrideUrlLoading : url = "
						+ url);
				if (url != null && url.contains("wauthen/serviceterms/")) {
					view.loadUrl(url);
				} else {
					try {
						Uri uri = Uri.parse(url);
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(intent);
					} catch (Exception e) {
						Toast.makeText(
								PsLoginActivity.this,
								getIdentifier(PsLoginActivity.this, "string",
										"open_browser_error"),
								Toast.LENGTH_LONG).show();
					}
				}
				return true;
			}

		});
		webView.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});
		return webView;
	}

	/**
	 * Later calls reuse the cached dialog and its WebView, so the terms page keeps its scroll
	 * position except after OK has scrolled it back to the top.
	 */
	private void showProtocolDialog() {
		if (webView == null) {
			initWebView();
			webView.loadUrl(getProtocolUrl());
		}

		if (mProtocolDialog == null) {
			mProtocolDialog = new AlertDialogBuilder(this)
					.setTitle(
							getIdentifier(mContext, "string",
									"lenovouser_userinfo_registerlegalt"))
					.setView(webView)
					.setPositiveButton(
							getIdentifier(mContext, "string",
									"lenovouser_btn_ok"),
							new OnClickListener() {
								@Override
								public void onClick(View v) {
									webView.scrollTo(0, 0);
								}
							}).create();
		} else {
			mProtocolDialog.show();
		}
	}

}
