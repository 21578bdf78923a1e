/*
 * A LinearLayout that inflates a gesture-lock screen and runs it in one of three status codes: 200
 * checks a drawn pattern against the saved one, 202 checks it and then switches itself to 201, and
 * 201 runs a draw-then-confirm flow that saves a new pattern. LockPatternView events reach
 * mChooseNewLockPatternListener, which routes each finished drawing by gestureStatus; creation
 * moves through the Stage enum, and updateStage applies each stage's header, button and input
 * settings. Failed checks share a per-user failure count and window start in TinyDB, and a fifth
 * failure inside the window clears the stored lock and logs out. Results go to
 * onInputFinishListener as 300 or 301, so setInputFinishListener and setStatus must be called
 * before the user draws.
 */
package com.baidu.clouda.mobile.bundle.personal;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.login.LoginManager;
import com.baidu.clouda.mobile.mdui.widget.WarringDialog;
import com.baidu.clouda.mobile.template.CrmApplication;
import com.baidu.clouda.mobile.utils.ActivityUtils;
import com.baidu.clouda.mobile.utils.InstanceUtils;
import com.baidu.clouda.mobile.utils.LockPatternView;
import com.baidu.clouda.mobile.utils.LockPatternView.Cell;
import com.baidu.clouda.mobile.utils.LockPatternView.DisplayMode;
import com.baidu.clouda.mobile.utils.LockPatternView.OnPatternListener;
import com.baidu.clouda.mobile.utils.LogUtils;
import com.baidu.clouda.mobile.utils.StatUtils;
import com.baidu.clouda.mobile.utils.TinyDB;
import com.baidu.clouda.mobile.utils.ToastUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

/**
 * 操作手势类 
 * 
 */
public class GestureLayout extends LinearLayout implements View.OnClickListener {

    /**
     * Marker for "not set" in gestureStatus and gestureType until setStatus runs; while
     * gestureStatus holds it, onPatternDetected ignores every drawing. ButtonLeftState.Gone also
     * uses it as its label.
     */
    private static final int NO_VALUE = -1;
    /**
     * 手势密码输入完成时监听器
     * 
     */
    public interface onInputFinishListener {

        /**
         * Called with 301 after a successful non-resume status-200 check or a saved new pattern,
         * and with 300 on a resume check, a failed save or the default cancel path.
         */
        void onOnceComplete(int lockType);

        /**
         * Called from onClick when the switch button is tapped; setStatus shows that button only
         * for status 201 with type 501.
         */
        void onSwitchToShortpwd();
    }

    /**
     * Clears a wrong drawing 2 seconds after a failed check, unless a new drawing has started by
     * then.
     */
    ClearPatternHandler clearHandler;
    /**
     * 手势密码当前状态
     */
    private int gestureStatus = NO_VALUE;
    /**
     * 手势密码类型
     */
    private int gestureType = NO_VALUE;

    private onInputFinishListener inputListener;
    /**
     * Mirrored in TinyDB under userId + "gesture_fail_counts"; unlockFailMethod reads the stored
     * value back, so the count carries across instances of this layout.
     */
    int failCount = 0;

    /**
     * A failure within this many milliseconds (30 s) of the stored LoginTimeStarted adds to the
     * stored count; a later failure starts the count again at 1.
     */
    private long failWindowMillis = 30000L;
    /**
     * Chooses between the reset title and the normal title in setStatus and setResetType.
     */
    private boolean isReset;
    private boolean forgetPwd;
    /**
     * Set true when a drawing starts and false after a failed check; ClearPatternHandler clears
     * the view only while it is still false, so a drawing begun during the 2-second delay is not
     * wiped.
     */
    private boolean patternChecked = false;

    /**
     * 当前的Context
     */
    private Context context;
    /**
     * 当前手势密码用到的Activity
     */
    private Activity activity;
    /**
     * 简单的本地存储类
     */
    TinyDB tinyDB;
    /**
     * 手势密码预览界面左上角文本
     */
    @ViewInject(R.id.gesturepwd_create_text)
    TextView createText;

    /**
     * 手势密码标题文本
     */
    @ViewInject(R.id.gesturepwd_creat_gap1)
    TextView gap1Text;

    /**
     * 取消/跳过手势密码设置button
     */
    @ViewInject(R.id.gesturepwd_cancel)
    TextView cancelText;

    /**
     * 点选手势密码大小的 LockPatternView
     */
    @ViewInject(R.id.gesturepwd_create_lockview)
    LockPatternView lockView;

    /**
     * 手势密码预览View
     */
    @ViewInject(R.id.gesturepwd_setting_preview)
    RelativeLayout previewLayout;

    /**
     * 预览手势密码操作view
     */
    private View[][] previewCells = new View[3][3];

    /**
     * 左下角可以点击的button
     */
    @ViewInject(R.id.reset_btn)
    Button resetButton;
    /**
     * 右下角可以点击的button
     */
    @ViewInject(R.id.right_btn)
    Button rightButton;

    /**
     * 绘制完手势密码后确认/重输/关闭界面
     */
    @ViewInject(R.id.create_btn)
    LinearLayout createBtnLayout;

    /**
     * Visible for statuses 200 and 202; opens the relogin dialog.
     */
    @ViewInject(R.id.gesturepwd_unlock_forget)
    Button forgetButton;

    /**
     * Shown only for status 201 with type 501.
     */
    @ViewInject(R.id.gesturepwd_switch_to_shortpwd)
    Button switchButton;

    /**
     * Title text that setResetType uses for status 200.
     */
    private final static String NOT_YET = "";
    /**
     * 手势密码设置的不同阶段，根据不同的状态而生成
     */
    private Stage stage = Stage.Introduction;

    /**
     * 手势密码点选状态
     */
    protected List<Cell> mChosenPattern = null;

    /**
     * Demo path (0,0), (0,1), (1,1), (2,1), (2,2), animated by updateStage in the HelpScreen
     * stage.
     */
    private final List<Cell> helpPattern = new ArrayList<Cell>();

    /**
     * 动态登录的时候还需要使用用户原本手势密码，并不是真正关闭手势密码
     */
    public boolean isResume = false;

    /**
     * Animation used to make the text shake indicating errors
     */
    private Animation shakeAnimation;

    /**
     * Posted by scheduleClearPattern. It always clears the drawing, but it returns the stage to
     * Introduction only from Introduction or ConfirmWrong; after ChoiceTooShort or SameWithFirst
     * the pattern goes but that stage and its header stay until the next drawing.
     */
    private Runnable clearRunnable = new Runnable() {
	@Override
	public void run() {
	    lockView.clearPattern();
	    if (stage == Stage.Introduction || stage == Stage.ConfirmWrong) {
		updateStage(Stage.Introduction);
	    }
	}
    };

    /**
     * When true, a successful status-200 check reports 300 and skips recording the start time and
     * PRE_LOCKED_TIME.
     */
    public void setResume(boolean isResume) {
	this.isResume = isResume;
    }

    /**
     * 手势密码构造函数
     * 
     * @param context
     * @param activity
     */
    public GestureLayout(Context context, Activity activity) {
	super(context);
	this.context = context;
	this.activity = activity;
	// Must be set before any callback reads or writes the failure count.
	tinyDB = InstanceUtils.getTinyDBInstance(this.context);
	clearHandler = new ClearPatternHandler();
	// Inflation fills every @ViewInject field, so initPreviewCells and the lockView calls below
	// must come after it.
	inflateLayout();
	initHelpPattern();
	initPreviewCells();
	lockView.setTactileFeedbackEnabled(true);
	// From here on, each finished drawing goes through onPatternDetected.
	lockView.setOnPatternListener(mChooseNewLockPatternListener);
	shakeAnimation = AnimationUtils.loadAnimation(GestureLayout.this.context, R.anim.shake_x);
    }

    public void setInputFinishListener(GestureLayout.onInputFinishListener listener) {
	this.inputListener = listener;
    }

    /**
     * Handles the drawn pattern according to the current gesture status.
     */
    protected OnPatternListener mChooseNewLockPatternListener = new OnPatternListener() {

	// Cancels any pending clear so it cannot wipe the new drawing, hides the preview dots, marks
	// the drawing as unchecked and disables both footer buttons while recording.
	@Override
	public void onPatternStart() {
	    lockView.removeCallbacks(clearRunnable);
	    hidePreviewCells();
	    patternChecked = true;
	    updateRecordingUi();
	}

	@Override
	public void onPatternCleared() {
	    // A pending delayed clear is dropped once the view clears itself.
	    lockView.removeCallbacks(clearRunnable);
	}

	@Override
	public void onPatternCellAdded(List<Cell> pattern) {
	    // Lights the preview dot for each cell; dots add up until the next onPatternStart hides
	    // them.
	    showPatternCells(pattern);
	}

	@Override
	public void onPatternDetected(List<Cell> pattern) {

	    // Ignores null drawings and any drawing made before setStatus.
	    if (pattern != null && gestureStatus != NO_VALUE) {
		LogUtils.d1("mGestureStatus is %s", gestureStatus);
		// Status 200 is the login check; a match resets failures, a miss goes to unlockFailMethod.
		if (gestureStatus == 200) {
		    // 登录，包括App的第一次登录和动态登录
		    tinyDB.getLong(LoginManager.getInstance().getUserId() + "LoginTimeStarted",
			    System.currentTimeMillis());

		    // 判断手势密码是否正确
		    if (CrmApplication.getInstance().getLockPatternUtils().checkPattern(pattern)) {
			lockView.setDisplayMode(DisplayMode.Correct);

			// 恢复登录相关的错误信息
			failCount = 0;
			// A success stores a zero count and restarts the failure window at the current time.
			tinyDB.putInt(LoginManager.getInstance().getUserId() + "gesture_fail_counts", failCount);
			tinyDB.putLong(LoginManager.getInstance().getUserId() + "LoginTimeStarted",
				System.currentTimeMillis());

			// Resume checks report 300; other checks also record the start time and lock time and
			// then report 301.
			if (isResume) {
			    inputListener.onOnceComplete(300);
			} else {
			    // 登录成功后的操作
			    StatUtils.insertStartTime(context);
			    tinyDB.putLong("PRE_LOCKED_TIME", System.currentTimeMillis());
			    inputListener.onOnceComplete(301);
			}
		    } else {
			// Both statuses 200 and 202 share unlockFailMethod for counting and lockout.
			unlockFailMethod(pattern);
		    }
		} else if (gestureStatus == 201) {
		    // 创建手势密码
		    createGestureMethod(pattern);
		} else if (gestureStatus == 202) {
		    // 手势密码解锁
		    if (CrmApplication.getInstance().getLockPatternUtils().checkPattern(pattern)) {
			// Status 202 resets failures the same way as status 200 on a match.
			lockView.setDisplayMode(DisplayMode.Correct);
			failCount = 0;

			// 更新系统时间到本地
			tinyDB.putInt(LoginManager.getInstance().getUserId() + "gesture_fail_counts", failCount);
			tinyDB.putLong(LoginManager.getInstance().getUserId() + "LoginTimeStarted",
				System.currentTimeMillis());

			// 提取成功，跳转到输入新手势密码界面
			setStatus(201, 500);
		    } else {
			// A wrong old pattern is counted like a failed login check.
			unlockFailMethod(pattern);
		    }
		}
	    }
	}

	// Shows the recording header while a drawing is in progress and disables both footer buttons.
	private void updateRecordingUi() {
	    createText.setText(R.string.lockpattern_recording_inprogress);
	    resetButton.setEnabled(false);
	    rightButton.setEnabled(false);
	}
    };

    /**
     * Keep all the logic for the different states of patterns creation in one place.
     */
    public enum Stage {

	/**
	 * Each constant holds the header string, the left and right button states and whether drawing
	 * is allowed. For example, FirstChoiceValid disables input and enables Continue, and
	 * createGestureMethod clicks that button at once, moving to NeedToConfirm.
	 */
	Introduction(R.string.lockpattern_recording_intro_header, ButtonLeftState.Cancel, ButtonRightState.ContinueDisabled, true),

	HelpScreen(R.string.lockpattern_settings_help_how_to_record, ButtonLeftState.Gone, ButtonRightState.Ok, false),

	ChoiceTooShort(R.string.lockpattern_recording_incorrect_too_short, ButtonLeftState.Retry, ButtonRightState.ContinueDisabled, true),

	FirstChoiceValid(R.string.lockpattern_pattern_entered_header, ButtonLeftState.Retry, ButtonRightState.Continue, false),

	NeedToConfirm(R.string.lockpattern_need_to_confirm, ButtonLeftState.Cancel, ButtonRightState.ConfirmDisabled, true),

	ConfirmWrong(R.string.lockpattern_need_to_unlock_wrong, ButtonLeftState.Retry, ButtonRightState.ConfirmDisabled, true),

	ChoiceConfirmed(R.string.lockpattern_pattern_confirmed_header, ButtonLeftState.Retry, ButtonRightState.Confirm, false),

	/**
	 * Its header, like ChoiceTooShort's, is formatted with the minimum length 4 in updateStage.
	 */
	SameWithFirst(R.string.lockpattern_pattern_same_with_old, ButtonLeftState.Retry, ButtonRightState.ContinueDisabled, true);

	/**
	 * @param headerMessage
	 *            The message displayed at the top.
	 * @param leftMode
	 *            The mode of the left button.
	 * @param rightMode
	 *            The mode of the right button.
	 * @param patternEnabled
	 *            Whether the pattern widget is enabled.
	 */
	Stage(int headerMessage, ButtonLeftState leftMode, ButtonRightState rightMode, boolean patternEnabled) {
	    this.textRes = headerMessage;
	    this.leftButton = leftMode;
	    this.rightButton = rightMode;
	    // Every stage gets NO_VALUE here, whatever its arguments.
	    this.defaultCode = NO_VALUE;
	    this.inputEnabled = patternEnabled;
	}

	final boolean inputEnabled;
	final int textRes;
	final int defaultCode;
	final ButtonLeftState leftButton;
	final ButtonRightState rightButton;
    }

    /**
     * The states of the left button.
     */
    enum ButtonLeftState {
	/**
	 * Gone has no label; updateStage leaves the reset button's enabled state as it was for Gone,
	 * and onClick throws for any left state other than Retry or Cancel.
	 */
	Cancel(android.R.string.cancel, true), CancelDisabled(android.R.string.cancel, false), Retry(R.string.lockpattern_retry_button_text, true), RetryDisabled(R.string.lockpattern_retry_button_text,
	        false), Gone(NO_VALUE, false);

	/**
	 * @param text
	 *            The displayed text for this mode. 用户屏幕显示的字体
	 * @param enabled
	 *            Whether the button should be enabled.
	 */
	ButtonLeftState(int text, boolean enabled) {
	    this.labelRes = text;
	    this.enabled = enabled;
	}

	final int labelRes;
	final boolean enabled;
    }

    /**
     * The states of the right button.
     */
    enum ButtonRightState {
	/**
	 * onClick accepts Continue only in FirstChoiceValid, Confirm only in ChoiceConfirmed and Ok
	 * only in HelpScreen, and throws otherwise; the disabled states do nothing when clicked.
	 */
	Continue(R.string.lockpattern_continue_button_text, true), ContinueDisabled(R.string.lockpattern_continue_button_text, false), Confirm(R.string.lockpattern_confirm_button_text,
	        true), ConfirmDisabled(R.string.lockpattern_confirm_button_text, false), Ok(android.R.string.ok, true);

	ButtonRightState(int text, boolean enabled) {
	    this.labelRes = text;
	    this.enabled = enabled;
	}

	final int labelRes;
	final boolean enabled;

    }

    public Stage getStage() {
	return this.stage;
    }

    /**
     * Returns NO_VALUE until setStatus has run.
     */
    public int getStatus() {
	return gestureStatus;
    }

    public int getType() {
	return gestureType;
    }

    private void inflateLayout() {
	// Inflates with attachToRoot true, so the returned view is this layout, and xUtils injects its
	// @ViewInject fields and binds the @OnClick handler.
	ViewUtils.inject(LayoutInflater.from(GestureLayout.this.context).inflate(R.layout.activity_gesture, this, true));
    }

    private void initHelpPattern() {
	// Called once from the constructor; another call would append the same cells again.
	helpPattern.add(Cell.of(0, 0));
	helpPattern.add(Cell.of(0, 1));
	helpPattern.add(Cell.of(1, 1));
	helpPattern.add(Cell.of(2, 1));
	helpPattern.add(Cell.of(2, 2));
    }

    private void initPreviewCells() {
	// Maps grid row r and column c to preview view 3r+c in row-major order, e.g. Cell(1,2) to
	// preview_5; showPatternCells indexes this array directly with each cell's row and column.
	previewCells = new View[3][3];
	previewCells[0][0] = findViewById(R.id.gesturepwd_setting_preview_0);
	previewCells[0][1] = findViewById(R.id.gesturepwd_setting_preview_1);
	previewCells[0][2] = findViewById(R.id.gesturepwd_setting_preview_2);
	previewCells[1][0] = findViewById(R.id.gesturepwd_setting_preview_3);
	previewCells[1][1] = findViewById(R.id.gesturepwd_setting_preview_4);
	previewCells[1][2] = findViewById(R.id.gesturepwd_setting_preview_5);
	previewCells[2][0] = findViewById(R.id.gesturepwd_setting_preview_6);
	previewCells[2][1] = findViewById(R.id.gesturepwd_setting_preview_7);
	previewCells[2][2] = findViewById(R.id.gesturepwd_setting_preview_8);
    }

    /**
     * Stores both codes, then resets titles, button labels and visibility; statuses other than
     * 200, 201 and 202 only change the title and cancel text.
     */
    public void setStatus(int status, int type) {
	gestureStatus = status;
	gestureType = type;
	// 界面左上角文本设置
	if (gestureStatus == 200) {
	    // Status 200 uses its own title; every other status uses the reset or normal title chosen
	    // by isReset.
	    gap1Text.setText(R.string.lockpattern_or_shortpwd_unlock);
	} else {
	    gap1Text.setText(isReset ? R.string.lockpattern_reset_title : R.string.lockpattern_title);
	}

	// 跳过手势密码设置button设置
	if (gestureStatus == 201 && gestureType == 501) {
	    // Only status 201 with type 501 turns the cancel control into a skip control, matching the
	    // branch in onClick.
	    cancelText.setText(R.string.button_skip);
	} else {
	    cancelText.setText(R.string.button_cancel);
	}

	switch (gestureStatus) {
	case 201:

	    hidePreviewCells();
	    previewLayout.setVisibility(View.VISIBLE);
	    createText.setText(R.string.lockpattern_need_to_unlock);

	    forgetButton.setVisibility(View.GONE);

	    if (getType() == 501) {
		switchButton.setVisibility(View.VISIBLE);
	    } else {
		switchButton.setVisibility(View.GONE);
	    }

	    createBtnLayout.setVisibility(View.VISIBLE);
	    // Every entry into status 201 starts creation from a clean Introduction stage.
	    updateStage(Stage.Introduction);
	    break;
	case 200:
	case 202:
	    hidePreviewCells();
	    previewLayout.setVisibility(View.VISIBLE);
	    createText.setText(R.string.lockpattern_need_to_draw);

	    forgetButton.setVisibility(View.VISIBLE);
	    switchButton.setVisibility(View.GONE);

	    // Check statuses have no creation buttons, only the forget button.
	    createBtnLayout.setVisibility(View.GONE);
	    break;
	}

    }

    public void updateStage(Stage newStage) {
	// The switch below reads the field, so ConfirmWrong can change it after its own settings are
	// applied.
	stage = newStage;

	// header text
	if (newStage == Stage.ChoiceTooShort || newStage == Stage.SameWithFirst) {
	    // These two headers are format strings; 4 matches the minimum pattern size checked in
	    // createGestureMethod.
	    createText.setText(getResources().getString(newStage.textRes, 4));
	} else {
	    createText.setText(newStage.textRes);
	}

	// same for whether the left button is enabled
	if (newStage.leftButton != ButtonLeftState.Gone) {
	    resetButton.setEnabled(newStage.leftButton.enabled);
	}

	// same for whether the right button is enabled
	rightButton.setEnabled(newStage.rightButton.enabled);

	// pattern
	if (newStage.inputEnabled) {
	    lockView.enableInput();
	} else {
	    lockView.disableInput();
	}

	// Resets to Correct first so that only the wrong stages below show Wrong.
	lockView.setDisplayMode(DisplayMode.Correct);
	switch (stage) {
	case Introduction:
	    lockView.clearPattern();
	    break;
	case HelpScreen:
	    lockView.setPattern(DisplayMode.Animate, helpPattern);
	    break;
	case ChoiceTooShort:
	    lockView.setDisplayMode(DisplayMode.Wrong);
	    scheduleClearPattern();
	    break;
	case SameWithFirst:
	    lockView.setDisplayMode(DisplayMode.Wrong);
	    scheduleClearPattern();
	    break;
	case NeedToConfirm:
	    lockView.clearPattern();
	    // Shows the first choice as preview dots while the user redraws it to confirm.
	    showPatternCells(mChosenPattern);

	    break;
	case ConfirmWrong:
	    lockView.setDisplayMode(DisplayMode.Wrong);
	    scheduleClearPattern();
	    // After showing the wrong header, the stage becomes Introduction at once, so the next
	    // drawing is treated as a new first choice, not another confirmation.
	    stage = Stage.Introduction;
	    break;
	}
    }

    private void scheduleClearPattern() {
	// Removing first keeps at most one clear pending, and its 2-second delay restarts on each
	// call.
	lockView.removeCallbacks(clearRunnable);
	lockView.postDelayed(clearRunnable, 2000);
    }

    private void showPatternCells(List<LockPatternView.Cell> result) {
	// Null-tolerant, because NeedToConfirm can call it with mChosenPattern; each cell's row and
	// column must be 0 to 2.
	if (result != null) {
	    LogUtils.d1("result = " + result.toString());
	    for (LockPatternView.Cell cell : result) {
		LogUtils.d1("cell.getRow() = " + cell.getRow() + ", cell.getColumn() = " + cell.getColumn());
		previewCells[cell.getRow()][cell.getColumn()].setVisibility(View.VISIBLE);
	    }
	}
    }

    private void hidePreviewCells() {
	for (int i = 0; i < previewCells.length; i++) {
	    for (int j = 0; j < previewCells[i].length; j++) {
		// INVISIBLE, not GONE, keeps the 3x3 preview grid in place.
		previewCells[i][j].setVisibility(View.INVISIBLE);
	    }
	}
    }

    /**
     * 界面按钮点击事件处理函数
     * @param v
     */
    @Override
    @OnClick({ R.id.reset_btn, R.id.right_btn, R.id.gesturepwd_cancel, R.id.gesturepwd_unlock_forget, R.id.gesturepwd_switch_to_shortpwd })
    public void onClick(View v) {
	switch (v.getId()) {
	case R.id.reset_btn:
	    // Retry drops the first choice and restarts creation.
	    if (stage.leftButton == ButtonLeftState.Retry) {
		mChosenPattern = null;
		lockView.clearPattern();
		updateStage(Stage.Introduction);
	    } else if (stage.leftButton == ButtonLeftState.Cancel) {
		// 设置的时候，它代表取消
		LoginManager.getInstance().logout();
		ActivityUtils.startAccountBeginActivity(activity);
	    } else {
		throw new IllegalStateException("left footer button pressed, but stage of " + stage + " doesn't make sense");
	    }
	    break;
	case R.id.right_btn:
	    if (stage.rightButton == ButtonRightState.Continue) {
		// Continue is only reached from FirstChoiceValid, normally through the click that
		// createGestureMethod sends.
		if (stage != Stage.FirstChoiceValid) {
		    throw new IllegalStateException("expected ui stage " + Stage.FirstChoiceValid + " when button is " + ButtonRightState.Continue);
		}
		updateStage(Stage.NeedToConfirm);
	    } else if (stage.rightButton == ButtonRightState.Confirm) {
		if (stage != Stage.ChoiceConfirmed) {
		    throw new IllegalStateException("expected ui stage " + Stage.ChoiceConfirmed + " when button is " + ButtonRightState.Confirm);
		}
		// Reached by the click that createGestureMethod sends after the confirmation matches.
		saveNewPattern();

	    } else if (stage.rightButton == ButtonRightState.Ok) {
		if (stage != Stage.HelpScreen) {
		    throw new IllegalStateException("Help screen is only mode with ok button, but stage is " + stage);
		}
		lockView.clearPattern();
		lockView.setDisplayMode(DisplayMode.Correct);
		updateStage(Stage.Introduction);
	    }
	    break;

	case R.id.gesturepwd_cancel:
	    // Same condition as the skip label set in setStatus.
	    if (gestureStatus == 201 && gestureType == 501) {
		// 取消按钮作为跳过手势密码设置按钮
		skipLockSetup();
	    } else {
		handleCancelClick();
	    }
	    break;
	case R.id.gesturepwd_unlock_forget:
	    showForgetDialog();
	    break;
	case R.id.gesturepwd_switch_to_shortpwd:
	    LogUtils.d1("switch to shortpwd===========");
	    // The listener must be set before this button is tapped.
	    inputListener.onSwitchToShortpwd();
	    break;
	}
    }

    protected void createGestureMethod(List<Cell> pattern) {
	// Trace: a 3-cell drawing gives ChoiceTooShort; a 5-cell drawing that is not the saved pattern
	// is stored and, through two performClick calls, reaches NeedToConfirm; redrawing it gives
	// ChoiceConfirmed and a save, while a different drawing gives ConfirmWrong.
	if (stage == Stage.NeedToConfirm || stage == Stage.ConfirmWrong) {
	    if (mChosenPattern == null) {
		throw new IllegalStateException("null chosen pattern in stage 'need to confirm");
	    }
	    // List.equals compares cells in order, so the same cells drawn in another order do not
	    // confirm.
	    if (mChosenPattern.equals(pattern)) {
		tinyDB.putLong("PRE_LOCKED_TIME", System.currentTimeMillis());
		updateStage(Stage.ChoiceConfirmed);
		// 模拟点击确认创建手势密码，方便简化流程
		rightButton.performClick();
	    } else {
		updateStage(Stage.ConfirmWrong);
		hidePreviewCells();
	    }
	} else if (stage == Stage.Introduction || stage == Stage.ChoiceTooShort || stage == Stage.SameWithFirst) {
	    // Patterns shorter than 4 cells are refused.
	    if (pattern.size() < 4) {
		updateStage(Stage.ChoiceTooShort);
	    } else if (CrmApplication.getInstance().getLockPatternUtils().savedPatternExists() && CrmApplication.getInstance().getLockPatternUtils().checkPattern(pattern)) {
		// 防止手势密码和原有登录密码相同
		updateStage(Stage.SameWithFirst);
		hidePreviewCells();
	    } else {
		// Stores its own ArrayList copy of the first drawing for the confirmation step.
		mChosenPattern = new ArrayList<Cell>(pattern);
		updateStage(Stage.FirstChoiceValid);
		// 模拟点击确定创建手势密码，方便简化流程
		rightButton.performClick();

	    }
	} else {
	    // Thrown for FirstChoiceValid, HelpScreen and ChoiceConfirmed, whose input is disabled in
	    // updateStage.
	    throw new IllegalStateException("Unexpected stage " + stage + " when " + "entering the pattern.");
	}
    }

    protected void unlockFailMethod(List<Cell> pattern) {
	// Falls back to the current time when no window start is stored, so a first failure counts as
	// inside the window.
	long loginTimeStarted = tinyDB.getLong(LoginManager.getInstance().getUserId() + "LoginTimeStarted", System.currentTimeMillis());
	lockView.setDisplayMode(DisplayMode.Wrong);
	// An empty drawing shows a toast and changes no count.
	if (pattern.size() > 0) {
	    failCount++;
	    // 上次输入超过三十秒后，开始输入错误之前的连续失败次数清零
	    if ((System.currentTimeMillis() - loginTimeStarted) <= failWindowMillis) {
		// 更新连续失败次数
		failCount = tinyDB.getInt(LoginManager.getInstance().getUserId() + "gesture_fail_counts", 0) + 1;
	    } else {
		// Outside the window the stored count and the window start are both reset, so this
		// failure is stored as the first one.
		failCount = 1;
		// Outside the window the stored count is zeroed and the window restarts now before the new
		// count of 1 is written.
		tinyDB.putInt(LoginManager.getInstance().getUserId() + "gesture_fail_counts", 0);
		tinyDB.putLong(LoginManager.getInstance().getUserId() + "LoginTimeStarted",
		        System.currentTimeMillis());
	    }

	    tinyDB.putInt(LoginManager.getInstance().getUserId() + "gesture_fail_counts", failCount);
	    // Trace: stored count 2 and window start 10 s ago give failCount 3 and 2 tries left; at
	    // stored count 4 a failure gives 5 and 0 tries left, which starts the lockout.
	    int leftFailCount = 5 - failCount;
	    if (leftFailCount > 0) {
		createText.setText("密码错误，还可以再输入" + leftFailCount + "次");
		createText.startAnimation(shakeAnimation);
		patternChecked = false;
		// The handler clears the wrong drawing after 2 seconds unless a new drawing has begun.
		clearHandler.sendEmptyMessageDelayed(0, 2000);
	    } else {
		// Lockout resets the stored count and window, clears the gesture lock and short password,
		// records the short-password mode, logs out and opens the account start screen.
		failCount = 0;
		tinyDB.putInt(LoginManager.getInstance().getUserId() + "gesture_fail_counts", failCount);
		tinyDB.putLong(LoginManager.getInstance().getUserId() + "LoginTimeStarted",
		        System.currentTimeMillis());
		CrmApplication.getInstance().getLockPatternUtils().clearLock();
		CrmApplication.getInstance().getLockPasswordUtils().clearPassword();
		// Stores "short" only if a saved password still exists after clearPassword, otherwise an
		// empty mode.
		String shortpwdMode = CrmApplication.getInstance().getLockPasswordUtils().savedPasswordExists() ? "short" : "";
		tinyDB.putString(LoginManager.getInstance().getUserId() + "QUICK_PASSWORD_MODE", shortpwdMode);
		// 要正常登出，删除本地存储的登录信息、注销推送和删除登录用的Token等
		LoginManager.getInstance().logout();
		ActivityUtils.startAccountBeginActivity(getContext());
	    }
	} else {
	    ToastUtils.showToast(activity, "输入长度不够，请重试");
	}
    }

    private void handleCancelClick() {
	// Type 501 outside status 200 acts as a reset-button click; type 503 closes all activities
	// with RESULT_CANCELED; all other cases, including 501 with status 200, report 300.
	if (getType() == 501) {
	    if (getStatus() != 200) {
		resetButton.performClick();
		return;
	    }
	} else if (getType() == 503) {
	    ActivityUtils.finishAllActivity(activity);
	    activity.setResult(Activity.RESULT_CANCELED);
	    activity.finish();
	    return;
	}
	inputListener.onOnceComplete(300);
    }

    /**
     * 跳过手势密码设置
     */
    private void skipLockSetup() {
	// Repeats the caller's check; it turns the gesture lock off and finishes the activity with
	// RESULT_OK.
	if (getType() == 501 && getStatus() == 201) {
	    CrmApplication.getInstance().getLockPatternUtils().setLockEnabled(false);
	    activity.setResult(Activity.RESULT_OK);
	    activity.finish();
	}
    }

    /**
     * 系统提示重新登录对话框
     */
    @SuppressLint("NewApi")
    private void showForgetDialog() {
	if (activity != null) {
	    try {
		// Activity.isDestroyed exists from API 17, so older versions show the dialog without that
		// check; any exception is only logged.
		if (Build.VERSION.SDK_INT < 17 || !(activity instanceof Activity) || !activity.isDestroyed()) {
		    showReloginDialog();
		}
	    } catch (Exception e) {
		LogUtils.e1("e=" + e);
	    }
	}
    }

    /**
     * 重新登录确认对话框
     */
    private void showReloginDialog() {
	new WarringDialog(activity);
	WarringDialog.Builder customBuilder = new WarringDialog.Builder(activity);
	customBuilder
	        .setMessage(R.string.lockpattern_relogin)
	        .setMessageGravity(Gravity.CENTER)
	        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int which) {
		        dialog.cancel();
		    }
	        })
	        .setPositiveButton("重新登录", new DialogInterface.OnClickListener() {
		    // Confirming runs the same cleanup as the fifth-failure lockout in unlockFailMethod,
		    // then closes the dialog.
		    public void onClick(DialogInterface dialog, int which) {
		        // 重置忘记密码错误次数
		        failCount = 0;
		        tinyDB.putInt(LoginManager.getInstance().getUserId() + "gesture_fail_counts",
		                failCount);
		        tinyDB.putLong(LoginManager.getInstance().getUserId() + "LoginTimeStarted",
		                System.currentTimeMillis());
		        // 清除旧的手势密码和短密码
		        CrmApplication.getInstance().getLockPatternUtils().clearLock();
		        CrmApplication.getInstance().getLockPasswordUtils().clearPassword();
		        String shortpwdMode = CrmApplication.getInstance().getLockPasswordUtils().savedPasswordExists() ? "short" : "";
		        tinyDB.putString(LoginManager.getInstance().getUserId() + "QUICK_PASSWORD_MODE",
		                shortpwdMode);
		        // 要正常登出，删除本地存储的登录信息、注销推送和删除登录用的Token等
		        LoginManager.getInstance().logout();
		        ActivityUtils.startAccountBeginActivity(getContext());
		        dialog.cancel();
		    }
	        });

	WarringDialog dialog = customBuilder.create();
	dialog.show();
    }

    /**
     * Yes button, to validate.
     */
    private void saveNewPattern() {
	// Reports 301 after a successful save and 300 after a failed one; unlike other callers, both
	// calls check the listener for null.
	if (CrmApplication.getInstance().getLockPatternUtils().saveLockPattern(mChosenPattern)) { // Saved
	                                                                                          // successfully
	    CrmApplication.getInstance().getLockPatternUtils().setGestureModeInPreference();
	    if (inputListener != null) {
		inputListener.onOnceComplete(301);
	    }
	} else {
	    if (inputListener != null) {
		inputListener.onOnceComplete(300);
	    }
	}
    }

    /**
     * Looks up the title view itself; status 200 gets an empty title here. Called before
     * setStatus, it only picks the title setStatus will use; called after, it rewrites the current
     * title.
     */
    public void setResetType(boolean isReset) {
	this.isReset = isReset;
	TextView gap1Text = (TextView) findViewById(R.id.gesturepwd_creat_gap1);
	if (gap1Text != null) {
	    if (getStatus() == 200) {
		gap1Text.setText(NOT_YET);
	    } else {
		gap1Text.setText(isReset ? R.string.lockpattern_reset_title : R.string.lockpattern_title);
	    }
	}
    }

    public boolean isForgetPwd() {
	return forgetPwd;
    }

    /**
     * Bound to the Looper of the thread that built this layout, so handleMessage touches lockView
     * on that thread.
     */
    @SuppressLint("HandlerLeak")
    final class ClearPatternHandler extends Handler {

	@Override
	public void handleMessage(Message msg) {
	    Bundle bundle = msg.getData();
	    bundle.getByteArray("pattern");
	    // 解锁错误时，让手势密码显示2秒钟
	    if (!patternChecked) {
		lockView.clearPattern();
	    }
	}
    }

}
