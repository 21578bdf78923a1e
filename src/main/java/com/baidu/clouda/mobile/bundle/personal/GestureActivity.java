/*
 * Hosts the gesture-lock screen and decides what surrounds it. parseIntent reads the status, type
 * and chat extras, setupView passes them to GestureLayout, and onOnceComplete turns the layout's
 * 301 or 300 outcome into an activity result or a chat launch. The lifecycle methods share a
 * stored foreground flag: onStop clears it when the app leaves the foreground, and the next
 * onStart or onResume relocks through lockIfNeeded. Screen-off events take a similar path through
 * onScreenOff, gated by the static sLockAlreadyOnScreenOff flag and the stored quick-password
 * mode.
 */
package com.baidu.clouda.mobile.bundle.personal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;

import com.baidu.android.imsdk.chatuser.ChatUser;
import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.login.LoginConstants;
import com.baidu.clouda.mobile.login.LoginManager;
import com.baidu.clouda.mobile.template.CrmApplication;
import com.baidu.clouda.mobile.template.activity.TplSlidrChatActivity;
import com.baidu.clouda.mobile.utils.ActivityUtils;
import com.baidu.clouda.mobile.utils.InstanceUtils;
import com.baidu.clouda.mobile.utils.LogUtils;
import com.baidu.clouda.mobile.utils.ScreenObserver;
import com.baidu.clouda.mobile.utils.TinyDB;
import com.baidu.clouda.mobile.utils.ToastUtils;

/**
 * 手势密码界面：创建(201)、解锁(200)、先验证再重设(202)，界面本身由 GestureLayout 完成
 */
public class GestureActivity extends ActionBarActivity implements
		GestureLayout.onInputFinishListener {

	/**
	 * A TinyDB key that onStop writes false and onStart and onResume read and set back to true.
	 */
	private static final String foregroundKey = "ISFOREGROUND_KEY";
	/**
	 * A TinyDB key set true after a successful unlock and false on screen-off or on leaving the
	 * foreground.
	 */
	private static final String msgNotifyKey = "MSG_NOTIFY_KEY";
	/** The ChatUser for im chat notification. */
	private ChatUser chatUser;
	/** The userName for im chat notification. */
	private String userName;
	private ScreenObserver screenObserver;

	private Activity activity;
	private boolean foreground = true;
	GestureLayout gestureLayout;
	/**
	 * Comes from the "reset" extra and is given to the layout before its status.
	 */
	private boolean resetType = false;
	// Page status: 201 create, 200 unlock, 202 verify the old pattern before creating a new one.
	int pageStatus = 0;
	// Page type: 500 settings, 501 login, 503 resume.
	int pageType = -1;
	// True while an unlock covers a setup flow that was interrupted by a relock.
	boolean pendingResume = false;
	// Means this gesture screen is being shown, if not to set it false
	public static boolean sGestureIsShow = false;
	TinyDB tinyDb;
	/**
	 * Gates lockIfNeeded in onStart and onResume. setVerify can turn that relock off.
	 */
	private boolean verify = true;
	/**
	 * Starting at 0 means the first back press is always more than 2000 ms later, so it only shows
	 * the toast.
	 */
	private long lastBackTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		// Obtained before setupView and the lifecycle callbacks, which all read it.
		tinyDb = InstanceUtils.getTinyDBInstance(this);
		// GestureLayout inflates activity_gesture into itself.
		gestureLayout = new GestureLayout(this, this);
		setContentView(gestureLayout);
		// Registered before the intent check, so the observer exists even when onCreate finishes
		// early and onDestroy stops it.
		screenObserver = new ScreenObserver(this);
		screenObserver.requestScreenStateUpdate(
				new ScreenObserver.ScreenStateListener() {

					@Override
					public void onScreenStateChange(boolean isOn) {
						if (isOn) {
							LogUtils.d1("Screen is on");
						} else {
							onScreenOff();
						}
					}
				});

		// Static flag, true from creation until onDestroy.
		GestureActivity.sGestureIsShow = true;

		if (!parseIntent(getIntent())) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		setupView();
	}

	/**
	 * Returns false unless a positive "status" extra is present, and onCreate then cancels and
	 * finishes.
	 */
	private boolean parseIntent(Intent intent) {
		boolean result = false;
		if (intent != null) {
			// A missing extra gives -1, which fails the positive check below.
			pageStatus = intent.getIntExtra("status", -1);
			pageType = intent.getIntExtra("type", -1);
			resetType = intent.getBooleanExtra("reset", false);
			chatUser = (ChatUser) intent.getParcelableExtra("user");
			userName = intent.getStringExtra("user_name");
			// Only the status decides validity. A missing type stays -1 and falls to the default
			// branches of onKeyDown.
			result = pageStatus > 0;
		}
		return result;
	}

	private void setupView() {
		gestureLayout.setInputFinishListener(this);
		// The stored count carries failures over from an earlier lock screen.
		gestureLayout.failCount = tinyDb.getInt(LoginManager.getInstance().getUserId()
				+ "gesture_fail_counts", 0);
		LogUtils.d1("unlockErrorCount=%d", gestureLayout.failCount);
		// The reset flag is set first, so setStatus shows the reset title.
		gestureLayout.setResetType(resetType);
		gestureLayout.setStatus(pageStatus, pageType);
	}

	@Override
	public void onOnceComplete(int lockType) {
		LogUtils.d1("lockType=" + lockType + ",pageStatus=" + pageStatus
				+ ",status=" + gestureLayout.getStatus() + ",pendingResume=" + pendingResume);
		// Only 301 counts as success. Every other code ends with a cancel.
		if (lockType == 301) {
			// A pattern was created, or an unlock succeeded.
			if (gestureLayout.getStatus() == 200 && chatUser != null && userName != null) {
				LogUtils.d1("notification");
				openChat();
			} else {
				if (gestureLayout.getStatus() == 200) {
					// Set only after an unlock, status 200, not after creating a pattern.
					tinyDb.putBoolean(msgNotifyKey, true);
				}
				Intent data = new Intent();
				// Tells the caller whether the layout went through its forgot-password path.
				data.putExtra("forget", gestureLayout.isForgetPwd());
				setResult(RESULT_OK, data);
			}
			finish();
		} else {
			// 300: an unlock that interrupted a setup flow, a cancel, or a pattern that could not
			// be saved. The setup flow is not finished, so the caller sees a cancel.
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	private void openChat() {
		Intent CRMintent = new Intent(this, TplSlidrChatActivity.class);
		// CLEAR_TOP brings back an existing chat activity in the task instead of stacking a new
		// one.
		CRMintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		CRMintent.putExtra("user", chatUser);
		CRMintent.putExtra("user_name", userName);
		ActivityUtils.FrwBusType tpb = ActivityUtils.FrwBusType.tplSlidrChatActivity;
		Intent imIntent = ActivityUtils.buildIntent(this, CRMintent,
				ActivityUtils.FrwBusType.raw_slidr_im_chat, null, tpb);
		ActivityUtils.startSlidrChatActivity(this,
				ActivityUtils.FrwBusType.raw_slidr_im_chat, null, imIntent);
	}

	@Override
	public void onSwitchToShortpwd() {
		if (CrmApplication.getInstance().getLockPasswordUtils().savedPasswordExists()) {
			// With a short password already saved, a toast is shown and this screen stays open.
			ToastUtils.showToast(activity, "存在数字密码");
		} else {
			// Result code 601 is returned only when no short password is saved.
			setResult(601);
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		LogUtils.d1("pageStatus is " + gestureLayout.getStatus() + " pageType is " + pageType);
		// On the login page, back during unlock needs a double press to exit. In any other status,
		// back logs out and returns to the account start page.
		if (pageType == 501) {
			// Requiring a repeat count of 0 means a held key acts only once.
			if (gestureLayout.getStatus() == 200
					&& keyCode == KeyEvent.KEYCODE_BACK
					&& event.getRepeatCount() == 0) {
				return exitOnBack();
			} else {
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
					LoginManager.getInstance().logout();
					ActivityUtils.startAccountBeginActivity(this);
				}
				// Every other key on the login page is consumed too, not only back.
				return true;
			}
		} else if (pageType == 503) {
			if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
				return exitOnBack();
			} else {
				return super.onKeyDown(keyCode, event);
			}
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Two presses within 2000 ms are needed. The first shows a toast, the second finishes every
	 * activity.
	 */
	private boolean exitOnBack() {
		// For example, a press at 10000 ms with lastBackTime 0 shows the toast and stores 10000. A
		// press at 11500 (1500 ms later) finishes every activity. A press at 12500 (2500 ms later)
		// would show the toast again.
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

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Only the fields are refreshed here. The layout keeps its current status.
		parseIntent(intent);
	}

	@Override
	protected void onStart() {
		super.onStart();
		foreground = tinyDb.getBoolean(foregroundKey);
		LogUtils.d1("sGestureIsShow" + sGestureIsShow);
		// A false value means the app is returning from background. Storing true afterwards keeps
		// onStart and onResume from both locking.
		if (!foreground) {
			if (isVerify()) {
				lockIfNeeded();
			}
			tinyDb.putBoolean(foregroundKey, true);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		foreground = tinyDb.getBoolean(foregroundKey);
		if (!foreground) {
			// Reads the same flag that onStart reads through isVerify.
			if (verify) {
				lockIfNeeded();
			}
			tinyDb.putBoolean(foregroundKey, true);
		}
	}

	/**
	 * Switches a setup status on screen to unlock. If only a short password is saved, control
	 * passes to ShortPwdActivity and this activity finishes.
	 */
	private void lockIfNeeded() {
		// When both a pattern and a short password are saved, the pattern wins.
		if (CrmApplication.getInstance().getLockPatternUtils().savedPatternExists()) {
			relock();
		} else if (CrmApplication.getInstance().getLockPasswordUtils().savedPasswordExists()) {
			launchActivity(this, ShortPwdActivity.class);
		}
	}

	/**
	 * Covers a setup status (201/202) on screen with a resume unlock. That unlock reports 300 and
	 * ends with RESULT_CANCELED, since the setup was not finished. An unlock on screen stays.
	 */
	private void relock() {
		int status = gestureLayout.getStatus();
		// The pattern is checked again here because onScreenOff calls relock without going through
		// lockIfNeeded.
		if ((status == 201 || status == 202)
				&& CrmApplication.getInstance().getLockPatternUtils().savedPatternExists()) {
			pendingResume = true;
			pageType = 503;
			// The resume flag is set before the status, so the layout already knows it is a resume
			// when it switches to unlock.
			gestureLayout.setResume(true);
			gestureLayout.setStatus(200, pageType);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Moving between this app's own activities leaves the stored flag true, so no lock
		// follows.
		foreground = CrmApplication.getInstance().isRunningForeground(this);
		if (!foreground) {
			// Written only as false here. It becomes true again only in onStart or onResume.
			tinyDb.putBoolean(foregroundKey, foreground);
			tinyDb.putBoolean(msgNotifyKey, foreground);
		}
	}

	@Override
	protected void onDestroy() {
		// Cleared before super.onDestroy, so the flag is false while the activity is destroyed.
		GestureActivity.sGestureIsShow = false;
		LogUtils.d1("sGestureIsShow" + sGestureIsShow);
		screenObserver.stopScreenStateUpdate();
		super.onDestroy();
	}

	public boolean isVerify() {
		return verify;
	}

	public void setVerify(boolean verify) {
		this.verify = verify;
	}

	final void launchActivity(Context context, Class<?> cls) {
		if (context != null) {
			final Intent unlock = new Intent();
			// The target gets status 204 and resume type 503. Chat extras are forwarded only when
			// both exist, the same check onOnceComplete uses.
			unlock.putExtra("status", 204);
			unlock.putExtra("type", 503);
			if (chatUser != null && userName != null) {
				unlock.putExtra("user", chatUser);
				unlock.putExtra("user_name", userName);
			}
			unlock.setClass(context, cls);
			context.startActivity(unlock);
			// This screen finishes right after starting the target, so the target takes its place.
			finish();
		}
	}

	private void onScreenOff() {
		LogUtils.d1("Screen is off mLockAlreadyOnScreenOff "
				+ LoginConstants.sLockAlreadyOnScreenOff);
		// Set false on every screen-off, even when the lock step below is skipped.
		tinyDb.putBoolean(msgNotifyKey, false);
		// The static flag makes the first screen-off lock the page and makes later screen-offs
		// skip it.
		if (!LoginConstants.sLockAlreadyOnScreenOff) {
			String quickPasswordMode = tinyDb.getString(LoginManager.getInstance().getUserId()
					+ "QUICK_PASSWORD_MODE", null);
			if ("gesture".equals(quickPasswordMode)) {
				LogUtils.d1("Gesture has pattern, pageStatus is " + gestureLayout.getStatus()
						+ " pageType is " + pageType);
				LoginConstants.sLockAlreadyOnScreenOff = true;
				// relock changes only a setup status. The static flag is set even when the screen
				// already shows an unlock.
				relock();
			} else if ("short".equals(quickPasswordMode)) {
				LogUtils.d1("Gesture has shortpasswd ====");
				// This branch leaves the static flag unset and finishes this activity through
				// launchActivity.
				launchActivity(this, ShortPwdActivity.class);
			}
		}
	}
}
