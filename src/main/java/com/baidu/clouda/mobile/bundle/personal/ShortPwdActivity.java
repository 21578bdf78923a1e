/*
 * Runs the short numeric lock-password screen, which can set a new password (203 and then 206 to
 * confirm it), unlock (204), or verify the old password before a change (205). ShortPwdView
 * reports each finished entry through onOnceComplete, and pageStatus decides what that entry means
 * and which status the view shows next. The failure count and the start of its time window are
 * stored in TinyDB under keys prefixed with the current user ID. Five failures clear both the
 * saved pattern and the saved password, then log out. The lifecycle callbacks and the screen
 * observer track a foreground flag in TinyDB, and when the app returns or the screen turns off
 * they switch the view to unlock or hand off to GestureActivity.
 */
package com.baidu.clouda.mobile.bundle.personal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.baidu.android.imsdk.chatuser.ChatUser;
import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.login.LoginConstants;
import com.baidu.clouda.mobile.login.LoginManager;
import com.baidu.clouda.mobile.template.CrmApplication;
import com.baidu.clouda.mobile.template.activity.TplSlidrChatActivity;
import com.baidu.clouda.mobile.utils.ActivityUtils;
import com.baidu.clouda.mobile.utils.InstanceUtils;
import com.baidu.clouda.mobile.utils.LockPasswordUtils;
import com.baidu.clouda.mobile.utils.LogUtils;
import com.baidu.clouda.mobile.utils.ScreenObserver;
import com.baidu.clouda.mobile.utils.StatUtils;
import com.baidu.clouda.mobile.utils.TinyDB;
import com.baidu.clouda.mobile.utils.ToastUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * Receives the view's callbacks: one call per completed entry, plus cancel, skip, relogin and
 * switch-to-gesture requests.
 */
public class ShortPwdActivity extends ActionBarActivity implements
		ShortPwdView.onInputFinishListener {

	private static final String spNameKey = "SPNAME";

	/**
	 * TinyDB key for whether the app was last seen in the foreground. onStop writes false, and
	 * onStart or onResume read it and put it back to true.
	 */
	private static final String foregroundKey = "ISFOREGROUND_KEY";
	/**
	 * TinyDB key set true after an unlock with no chat target, and set false on screen-off or when
	 * the app leaves the foreground.
	 */
	private static final String msgNotifyKey  = "MSG_NOTIFY_KEY";
	/** The ChatUser for im chat notification.  */
	private ChatUser chatUser;
	/** The userName for im chat notification.  */
	private String userName;
	private ScreenObserver screenObserver;

	private Activity activity;
	private boolean foreground = true;
	private LockPasswordUtils lockPasswordUtils;
	@ViewInject(R.id.short_pwd_view)
	ShortPwdView pwdView;
	private boolean resetType = false;
	private String lockPassword;
	private String confirmPassword;
	// Page status: 203 set up new password, 204 unlock, 205 verify old password
	// before setting a new one, 206 confirm new password.
	int pageStatus = 0;
	// Page type: 501 login, 503 resume.
	int pageType = -1;
	/**
	 * Set when a lock interrupts a set-up flow. While it is set, onOnceComplete takes the status
	 * reported by the view, and a successful unlock returns RESULT_CANCELED instead of RESULT_OK.
	 */
	boolean pendingResume = false;
    //Means this shortPwd is being shown ,if not to set it false
	public static boolean sPwdIsShow = false;
	TinyDB tinyDb;
	/**
	 * Gates lockIfNeeded in onStart and onResume; setVerify changes it.
	 */
	private boolean verify = true;

	/**
	 * In-memory copy of the stored "<userId>shortpwd_fail_counts" value.
	 */
	private int failCount = 0;
	private long lastBackTime = 0;
	private long failWindowMillis = 30000; // 30s
	/**
	 * Set by onRelogin so that status 203 accepts a new password equal to the saved one.
	 */
	private boolean relogin = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		setContentView(R.layout.activity_short_pwd);
		tinyDb = InstanceUtils.getTinyDBInstance(this);
		screenObserver = new ScreenObserver(this);
		screenObserver.requestScreenStateUpdate(
				new ScreenObserver.ScreenStateListener() {

					@Override
					public void onScreenStateChange(boolean isOn) {
						if (isOn) {

							onScreenOn();

						} else {

							onScreenOff();

						}
					}
				});

		failCount = tinyDb.getInt(LoginManager.getInstance().getUserId()
				+ "shortpwd_fail_counts", 0);
		LogUtils.d1("unlockErrorCount=%d", failCount);

		ShortPwdActivity.sPwdIsShow = true;
		// Must run before setupView, because pwdView is filled from the @ViewInject annotation.
		ViewUtils.inject(activity);

		// finish() does not return. setupView still runs, but with pageStatus at zero or below its
		// switch falls to default and the view is left untouched.
		if (!parseIntent(getIntent())) {
			setResult(RESULT_CANCELED);
			finish();
		}
		setupView();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		LogUtils.d1("pageStatus is " + pageStatus+" pageType is "+pageType );
		// On login pages, back on the unlock status uses the double-press exit. Back on any other
		// login status logs out and opens the account start screen. Every key on a login page is
		// consumed.
		if (pageType == 501) {
			if (pageStatus == 204
					&& keyCode == KeyEvent.KEYCODE_BACK
					&& event.getRepeatCount() == 0) {
				return exitOnBack();
			} else {
				if ((keyCode == KeyEvent.KEYCODE_BACK )
						&& event.getRepeatCount() == 0) {
					LoginManager.getInstance().logout();
					ActivityUtils.startAccountBeginActivity(this);
				}
				return true;
			}
		} else if (pageType == 503) {
			if ((keyCode == KeyEvent.KEYCODE_BACK ) && event.getRepeatCount() == 0) {
               return exitOnBack();
			} else {
				return super.onKeyDown(keyCode, event);
			}

		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	private boolean exitOnBack(){
		// Double-press exit. Presses at t=0 and t=1500 ms close all activities. Presses at t=0 and
		// t=2500 ms only show the toast again and restart the timer.
		if (System.currentTimeMillis() - lastBackTime > 2000) {
			ToastUtils.showToast(activity, R.string.action_exit);
			lastBackTime = System.currentTimeMillis();
		} else {
			ActivityUtils.finishAllActivity(this);
			setResult(RESULT_CANCELED);
			finish();
		}

		return true; 
	}

	private boolean parseIntent(Intent intent) {
		// Missing extras default to -1, so the method returns true only when a positive "status"
		// extra exists. onNewIntent ignores the result.
		boolean result = false;
		if (intent != null) {

			pageStatus = intent.getIntExtra("status", -1);
			pageType = intent.getIntExtra("type", -1);
			resetType = intent.getBooleanExtra("reset", false);
			chatUser = (ChatUser) intent.getParcelableExtra("user");
			userName = intent.getStringExtra("user_name");
			result = pageStatus > 0;
		}
		return result;

	}

	private void setupView() {

		pwdView.setInputFinishListener(this);
		pwdView.setResetType(resetType);
		// The second argument is 2 for set-up and 1 for unlock or verify. Any other status leaves
		// the view as it is.
		switch (pageStatus) {
		case 203:
			pwdView.setStatus(203, 2, null,
					pageType);
			break;
		case 204:
			pwdView.setStatus(204, 1, null,
					pageType);
			break;
		case 205:
			pwdView.setStatus(205, 1, null,
					pageType);
			break;
		default:
			break;
		}

	}

	@Override
	public void onOnceComplete(String result, int status) {
		// After a lock interruption, the view's own status is the source of truth, because
		// pageStatus may still hold the set-up status.
		if (pendingResume) {
			pageStatus = status;
		}
		LogUtils.d1("pageStatus=" + pageStatus
				+ ",status=" + status);
		if (lockPasswordUtils == null) {
			lockPasswordUtils = CrmApplication.getInstance()
					.getLockPasswordUtils();
		}
		switch (pageStatus) {
		case 203:
			// A new password equal to the saved one is refused unless onRelogin ran. Otherwise it
			// is kept in lockPassword for confirmation in 206.
			if (lockPasswordUtils.savedPasswordExists()
					&& lockPasswordUtils.checkPassword(result)&&!relogin) {
				pageStatus = 203;
				pwdView.setStatus(
						pageStatus,
						2,getString(R.string.lockpattern_pattern_same_with_old)
						, pageType);
			} else {
				lockPassword = result;
				pageStatus = 206;
				pwdView.setStatus(pageStatus, 3, null, pageType);
			}
			break;
		case 204: {
			// If no window start is stored, "now" is used, so the first failure falls inside the
			// window.
			long beginTimeMilli = tinyDb.getLong(LoginManager.getInstance()
					.getUserId() + "LoginTimeStarted", System.currentTimeMillis());
			if (lockPasswordUtils.checkPassword(result)) {
				LogUtils.d1("check is true");
					// The chat user and name come from parseIntent. When both are present, a
					// successful unlock opens that chat instead of setting a result.
					if (chatUser != null && userName != null) {
						LogUtils.d1("notification");
						Intent CRMintent = new Intent(this,
								TplSlidrChatActivity.class);
						CRMintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						CRMintent.putExtra("user",
								chatUser);
						CRMintent.putExtra(
								"user_name", userName);
						ActivityUtils.FrwBusType tpb = ActivityUtils.FrwBusType.tplSlidrChatActivity;
						Intent imIntent = ActivityUtils.buildIntent(
								this,
								CRMintent,
								ActivityUtils.FrwBusType.raw_slidr_im_chat,
								null, tpb);
						ActivityUtils.startSlidrChatActivity(
								this,
								ActivityUtils.FrwBusType.raw_slidr_im_chat,
								null, imIntent);
					} else {
						if (pendingResume) {
							setResult(RESULT_CANCELED);
						} else {
							tinyDb.putBoolean(msgNotifyKey, true);
							setResult(RESULT_OK);
						}

					}

				// Success zeroes the stored failure count, restarts the window and records
				// PRE_LOCKED_TIME.
				StatUtils.insertStartTime(getApplicationContext());
				failCount = 0;
				tinyDb.putLong("PRE_LOCKED_TIME",
						System.currentTimeMillis());
				tinyDb.putInt(LoginManager.getInstance().getUserId()
						+ "shortpwd_fail_counts", 0);
				tinyDb.putLong(LoginManager.getInstance().getUserId()
						+ "LoginTimeStarted", System.currentTimeMillis());
				failCount = 0;
				finish();

			} else {
				long cur = System.currentTimeMillis();
				failCount++;
				long long1 = cur - beginTimeMilli;
				// Failures count only within 30000 ms of the stored "LoginTimeStarted". Inside the
				// window the stored count plus one replaces the in-memory count. After it, the
				// stored count is zeroed, the window restarts and this failure counts as the first.
				// For example, with 2 stored and a failure 10 s into the window, the count becomes
				// 3 and 2 tries are left.
				if (long1 <= failWindowMillis) {
					failCount = tinyDb.getInt(
							LoginManager.getInstance().getUserId()
									+ "shortpwd_fail_counts", 0) + 1;
				} else {
					failCount = 1;
					tinyDb.putInt(LoginManager.getInstance().getUserId()
							+ "shortpwd_fail_counts", 0);
					tinyDb.putLong(LoginManager.getInstance().getUserId()
							+ "LoginTimeStarted", System.currentTimeMillis());
				}
				tinyDb.putInt(LoginManager.getInstance().getUserId()
						+ "shortpwd_fail_counts", failCount);
				// The fifth failure zeroes the counter and window, clears both the pattern and the
				// password, logs out and opens the account start screen.
				if (failCount >= 5) {
					failCount = 0;
					tinyDb.putInt(LoginManager.getInstance().getUserId()
							+ "shortpwd_fail_counts", failCount);
					tinyDb.putLong(LoginManager.getInstance().getUserId()
							+ "LoginTimeStarted", System.currentTimeMillis());

					CrmApplication.getInstance().getLockPatternUtils()
							.clearLock();
					CrmApplication.getInstance().getLockPasswordUtils()
							.clearPassword();
					LoginManager.getInstance().logout();
					ActivityUtils.startAccountBeginActivity(activity);

				} else {
					pageStatus = 204;
					// For example, failCount 4 leaves 1 try in the error text.
					int leftCount = 5 - failCount;
					pwdView.setStatus(pageStatus, 4, "密码错误，还可以再输入"
							+ leftCount + "次", pageType);
				}

			}
			break;
		}
		case 205:
			// On a match, the flow moves to 203 so a new password can be entered. Unlike 204,
			// failures here use no time window: the stored count plus one is the new count.
			if (lockPasswordUtils.checkPassword(result)) {
				pageStatus = 203;
				pwdView.setStatus(pageStatus, 2, null, pageType);
				tinyDb.putInt(LoginManager.getInstance().getUserId()
						+ "shortpwd_fail_counts", 0);
				tinyDb.putLong(LoginManager.getInstance().getUserId()
						+ "LoginTimeStarted", System.currentTimeMillis());
			} else {
				failCount = tinyDb.getInt(LoginManager.getInstance()
						.getUserId() + "shortpwd_fail_counts", 0) + 1;
				if (failCount >= 5) {

					CrmApplication.getInstance().getLockPatternUtils()
							.clearLock();
					CrmApplication.getInstance().getLockPasswordUtils()
							.clearPassword();
					LoginManager.getInstance().logout();
					ActivityUtils.startAccountBeginActivity(activity);

				} else {
					pageStatus = 205;
					int leftCount = 5 - failCount;
					pwdView.setStatus(pageStatus, 4, "密码错误，还可以再输入"
							+ leftCount + "次", pageType);
					tinyDb.putInt(LoginManager.getInstance().getUserId()
							+ "shortpwd_fail_counts", failCount);
				}

			}
			break;
		case 206:
			confirmPassword = result;
			// Compares against the password entered in 203. On an empty value or a mismatch the
			// flow returns to 203 with a message. On a match the password is saved with its
			// computed quality.
			if (TextUtils.isEmpty(lockPassword)
					|| !lockPassword.equals(confirmPassword)) {
				pageStatus = 203;
				pwdView.setStatus(pageStatus, 2,
						getString(R.string.shortpwd_password_not_equal), pageType);

			} else {
				int quality = LockPasswordUtils
						.computePasswordQuality(lockPassword);
				lockPasswordUtils.saveLockPassword(lockPassword, quality, false);
				tinyDb.putLong("PRE_LOCKED_TIME",
						System.currentTimeMillis());
				tinyDb.putInt(LoginManager.getInstance().getUserId()
						+ "shortpwd_fail_counts", 0);
				setResult(RESULT_OK);
				finish();
			}

			break;

		default:
			break;
		}
	}

	@Override
	public void onRelogin() {
		// The relogin flag stays set for the rest of this activity, so every later 203 entry skips
		// the same-as-old check.
		relogin = true;
		pageStatus = 203;
		pwdView.setStatus(pageStatus, 2, this
				.getString(R.string.shortpwd_input_new_password), pageType);
	}

	@Override
	public void onSwitchToGesture() {
		// If a gesture pattern already exists, a toast is shown and the screen stays. Otherwise
		// the activity finishes with result code 600.
		if (CrmApplication.getInstance().getLockPatternUtils()
				.savedPatternExists()) {
			ToastUtils.showToast(activity, "存在手势密码");
		} else {
			setResult(600);
			finish();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {

		super.onNewIntent(intent);
		// Only the fields are refreshed; setupView is not called, so the view keeps its current
		// status until the next change.
		parseIntent(intent);

	}

	@Override
	protected void onResume() {
		super.onResume();
		LogUtils.d1("IS_SHOW" + ShortPwdActivity.sPwdIsShow);
		// The same check runs in onStart. Whichever runs first after the app comes back sees false
		// and sets the flag to true, so the lock is applied only once per return.
		foreground = tinyDb.getBoolean(foregroundKey);

		if (!foreground) {

			if (verify) {
				lockIfNeeded();
			}
		}

		if (!foreground) {
			tinyDb.putBoolean(foregroundKey, true);
		}
	}

	@Override
	public void onCancel() {
		LogUtils.d1("===========onCancel==========");
		// On login pages, cancelling outside the unlock status logs out and returns without
		// finishing. Resume pages close all activities before cancelling.
		if (pageType == 501) {
			LogUtils.d1("===========TYPE_LOGIN==========");
			if (pageStatus == 204) {
				LogUtils.d1("===========LoginConstants.STAUS_UNLOCK_SHORTPWD==========");
			} else {
				LoginManager.getInstance().logout();
				ActivityUtils.startAccountBeginActivity(this);
				return;
			}
		} else if (pageType == 503) {
			LogUtils.d1("===========TYPE_RESUME==========");
			ActivityUtils.finishAllActivity(this);
		}
		setResult(RESULT_CANCELED);
		finish();
	}

	@Override
	public void onSkip() {
		LogUtils.d1("===========onSkip==========");
		// Acts only while setting up a password on a login page. It disables the pattern lock and
		// reports success.
		if (pageType == 501
				&& (pageStatus == 203 || pageStatus == 206)) {
			CrmApplication.getInstance().getLockPatternUtils()
					.setLockEnabled(false);
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		foreground = tinyDb.getBoolean(foregroundKey);
		LogUtils.d1("sPwdIsShow" + sPwdIsShow);
		if (!foreground) {

			if (isVerify()) {
				lockIfNeeded();
			}
		}

		if (!foreground) {
			tinyDb.putBoolean(foregroundKey, true);
		}
	}

	private void lockIfNeeded() {
		// With a saved password, only the set-up statuses are replaced by the unlock view. An
		// unlock or unknown status is left alone. With no saved password but a saved pattern,
		// control goes to GestureActivity.
		if (CrmApplication.getInstance().getLockPasswordUtils()
				.savedPasswordExists()) {
			if (pageStatus == 205
					|| pageStatus == 203
					|| pageStatus == 206) {
				pendingResume = true;
				pageType = 503;
				pwdView.setStatus(204, 1,
						null, pageType);
			}
		} else if (CrmApplication.getInstance().getLockPatternUtils()
				.savedPatternExists()) {
			int pageType = ShortPwdActivity.this.pageType;
			launchActivity(this, GestureActivity.class);

		}
	}

	@Override
	protected void onStop() {
		LogUtils.d1("sPwdIsShow" + sPwdIsShow);
		super.onStop();
		// The flags are written only when the whole app has left the foreground, so moving between
		// its own screens changes nothing.
		foreground = CrmApplication.getInstance().isRunningForeground(this);
		if (!foreground) {
			tinyDb.putBoolean(foregroundKey, foreground);
			tinyDb.putBoolean(msgNotifyKey, foreground);
		}

	}

	@Override
	protected void onDestroy() {
		// Clears the static shown-flag and releases the screen observer created in onCreate.
		ShortPwdActivity.sPwdIsShow = false;
		LogUtils.d1("sPwdIsShow" + sPwdIsShow);
		screenObserver.stopScreenStateUpdate();
		super.onDestroy();
	}

	public boolean isVerify() {
		return verify;
	}

	public void setVerify(boolean verify) {
		this.verify = verify;
	}

	/**
	 * Starts the target with status 200 and type 503, then finishes this activity. A null context
	 * does nothing.
	 */
	final void launchActivity(Context context, Class<?> cls) {

		if (context != null) {
			final Intent unlock = new Intent();
			unlock.putExtra("status", 200);
			unlock.putExtra("type", 503);
			unlock.setClass(context, cls);
			context.startActivity(unlock);
			finish();
		}
	}

	private void startScreenObserver() {
		// Replaces the screenObserver field with a new observer wired to the same screen handlers
		// as in onCreate.
		screenObserver = new ScreenObserver(this);
		screenObserver.requestScreenStateUpdate(
				new ScreenObserver.ScreenStateListener() {

					@Override
					public void onScreenStateChange(boolean isOn) {
						if (isOn) {

							onScreenOn();

						} else {

							onScreenOff();

						}
					}
				});
	}

	private  static void onScreenOn() {
		LogUtils.d1("Screen is on");

	}

	private void onScreenOff() {
		LogUtils.d1("Screen is off mLockAlreadyOnScreenOff "
				+ LoginConstants.sLockAlreadyOnScreenOff);
		tinyDb.putBoolean(msgNotifyKey, false);
		// The global flag makes only the first screen-off apply the lock. The mode is read per
		// user: "short" switches to unlock, and "gesture" launches GestureActivity.
		if (!LoginConstants.sLockAlreadyOnScreenOff) {
			String quickPasswordMode = tinyDb.getString(LoginManager
					.getInstance().getUserId() + "QUICK_PASSWORD_MODE", null);

			if ("short".equals(quickPasswordMode)) {
				LogUtils.d1("ShortPwd Has shortpasswd"+"pageStatus is "+pageStatus+"pageType is "+pageType);
				// pendingResume is set only when a type was given and it is not a login page. In
				// every case the page type becomes resume.
				if (this.pageType != -1 && this.pageType != 501 )
					pendingResume = true;
				pageType = 503;
				LoginConstants.sLockAlreadyOnScreenOff = true;
				if(pwdView!=null){
					pwdView.setStatus(204, 1, null,
							pageType);
				}
			} else {
				if ("gesture".equals(quickPasswordMode)) {
					LogUtils.d1("ShortPwd Has gesture ====");

					launchActivity(this, GestureActivity.class);
				}
			}
		}
	}
}
