/*
 * A four-digit numeric code entry widget. Keypad buttons fill four EditText boxes in order, and
 * four dot icons show how many digits are in. When the fourth box fills, the joined string and the
 * current status go to the registered listener. The host drives each round through setStatus,
 * which stores status and mode, sets the title, tip, cancel label and the forget and switch
 * buttons, then clears the input 200 ms later. The forget button opens a confirmation dialog.
 * Confirming resets per-user TinyDB entries (keys prefixed with the user id) and the saved
 * passwords, logs out and opens the account start screen.
 */
package com.baidu.clouda.mobile.bundle.personal;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.login.LoginManager;
import com.baidu.clouda.mobile.mdui.widget.WarringDialog;
import com.baidu.clouda.mobile.template.CrmApplication;
import com.baidu.clouda.mobile.utils.ActivityUtils;
import com.baidu.clouda.mobile.utils.InstanceUtils;
import com.baidu.clouda.mobile.utils.LogUtils;
import com.baidu.clouda.mobile.utils.TinyDB;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class ShortPwdView extends RelativeLayout implements
        View.OnClickListener {

    /**
     * The fields below are filled by ViewUtils.inject from the inflated widget_short_pwd_view
     * layout, so they are null until initView has run.
     */
    @ViewInject(R.id.tip)
    TextView tipView;
    @ViewInject(R.id.password1)
    EditText passwordBox1;
    @ViewInject(R.id.password2)
    EditText passwordBox2;
    @ViewInject(R.id.password3)
    EditText passwordBox3;
    @ViewInject(R.id.password4)
    EditText passwordBox4;
    @ViewInject(R.id.point1)
    ImageView pointIcon1;
    @ViewInject(R.id.point2)
    ImageView pointIcon2;
    @ViewInject(R.id.point3)
    ImageView pointIcon3;
    @ViewInject(R.id.point4)
    ImageView pointIcon4;
    @ViewInject(R.id.one)
    Button oneButton;
    @ViewInject(R.id.two)
    Button twoButton;
    @ViewInject(R.id.three)
    Button threeButton;
    @ViewInject(R.id.four)
    Button fourButton;
    @ViewInject(R.id.five)
    Button fiveButton;
    @ViewInject(R.id.six)
    Button sixButton;
    @ViewInject(R.id.seven)
    Button sevenButton;
    @ViewInject(R.id.eight)
    Button eightButton;
    @ViewInject(R.id.nine)
    Button nineButton;
    @ViewInject(R.id.zero)
    Button zeroButton;

    @ViewInject(R.id.shortpwd_unlock_forget)
    Button forgetButton;

    @ViewInject(R.id.shortpwd_switch_to_gesturepwd)
    Button switchToGestureButton;

    @ViewInject(R.id.shortpwd_cancel)
    TextView cancelText;

    @ViewInject(R.id.textView1)
    TextView titleText;

    @ViewInject(R.id.del)
    ImageButton deleteButton;

    /**
     * Delay between setStatus and the automatic clear() of the entered digits.
     */
    private static final long CLEAR_DELAY_MS = 200L;
    /**
     * Receives completed codes and button actions; onClick calls it without a null check for the
     * switch and cancel buttons, so it must be set before those can be pressed.
     */
    private onInputFinishListener inputFinishListener;

    /**
     * Per-user storage for fail counts, start time and quick-password mode, written only by the
     * relogin dialog actions.
     */
    TinyDB tinyDb;


    public void setInputFinishListener(onInputFinishListener inputFinishListener) {
        this.inputFinishListener = inputFinishListener;
    }

    public ShortPwdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Both constructors share initView, so inflation and injection happen the same way whether
        // the view comes from XML or from code.
        initView(context);
    }

    public ShortPwdView(Context context) {
        super(context);
        initView(context);
    }

    @SuppressLint("InflateParams")
    private void initView(Context context) {
        // context is stored first because the TinyDB lookup, the inflater and later the dialogs
        // and setStatus all read this field.
        this.context = context;
        tinyDb = InstanceUtils.getTinyDBInstance(this.context);
        // With attachToRoot true, inflate returns the root, which is this view, so the injection
        // below fills this object's annotated fields and binds its click handler.
        View v = LayoutInflater.from(this.context).inflate(R.layout.widget_short_pwd_view,
                this, true);
        ViewUtils.inject(v);
    }

    @OnClick({ R.id.one, R.id.two, R.id.three, R.id.four, R.id.five, R.id.six, R.id.seven, R.id.eight,
            R.id.nine, R.id.zero, R.id.del, R.id.shortpwd_switch_to_gesturepwd,
            R.id.shortpwd_unlock_forget, R.id.shortpwd_cancel })
    @Override
    public void onClick(View v) {
        // Stays empty unless a digit button was pressed; only the digit cases read it.
        CharSequence num = "";

        switch (v.getId()) {
            case R.id.one:
            case R.id.two:
            case R.id.three:
            case R.id.four:
            case R.id.five:
            case R.id.six:
            case R.id.seven:
            case R.id.eight:
            case R.id.nine:
            case R.id.zero:
                // The digit comes from the button's own label, so the digit appended is whatever
                // text the layout gives that button.
                num = ((Button) v).getText();
                inputDigit(num);
                break;
            case R.id.del:
                deleteLastDigit();
                break;
            case R.id.shortpwd_switch_to_gesturepwd:
                LogUtils.d1("switch clicked ============");
                inputFinishListener.onSwitchToGesture();
                break;
            case R.id.shortpwd_cancel:
                // Must stay in step with setStatus, which labels this button as skip for exactly
                // these two mode and status pairs; all other combinations report onCancel.
                if (mode == 501 && status == 203) {
                    inputFinishListener.onSkip();

                } else if (mode == 501 && status == 206) {
                    inputFinishListener.onSkip();
                } else {
                    inputFinishListener.onCancel();
                }
                break;
            case R.id.shortpwd_unlock_forget:
                try {
                    if (context != null) {
                        // do not show the dialog on a destroyed activity
                        if (Build.VERSION.SDK_INT >= 17 && context instanceof Activity
                                && ((Activity) context).isDestroyed()) {
                            return;
                        }
                        new WarringDialog(context);
                        WarringDialog.Builder builder = new WarringDialog.Builder(context);
                        builder.setMessage(R.string.shortpwd_relogin)
                                .setMessageGravity(Gravity.CENTER)
                                .setNegativeButton("取消",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.cancel();
                                            }
                                        })
                                .setPositiveButton("重新登录",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                // 重置错误次数
                                                tinyDb.putInt(LoginManager.getInstance().getUserId() + "shortpwd_fail_counts", 0);
                                                // 重置开始尝试时间
                                                tinyDb.putLong(LoginManager.getInstance().getUserId() + "LoginTimeStarted", System.currentTimeMillis());
                                                // 重置密码
                                                CrmApplication.getInstance().getLockPasswordUtils().clearPassword();
                                                // 重置图案密码
                                                CrmApplication.getInstance().getLockPatternUtils().clearLock();
                                                // 重置快捷密码模式
                                                String patternMode = CrmApplication.getInstance().getLockPatternUtils().savedPatternExists() ? "gesture" : "";
                                                tinyDb.putString(LoginManager.getInstance().getUserId() + "QUICK_PASSWORD_MODE", patternMode);
                                                LoginManager.getInstance().logout();

                                                ActivityUtils.startAccountBeginActivity(context);
                                                dialog.cancel();
                                            }
                                        });
                        builder.create().show();
                    }
                } catch (Exception e) {
                    LogUtils.e1("e=" + e);
                }
                break;
        }
    }

    @SuppressLint("NewApi")
    private void showReloginDialogIfAlive() {
        if (context != null) {
            try {
                // do not show the dialog on a destroyed activity
                if (Build.VERSION.SDK_INT >= 17 && context instanceof Activity
                        && ((Activity) context).isDestroyed()) {
                    return;
                }
                new WarringDialog(context);
                WarringDialog.Builder builder = new WarringDialog.Builder(context);
                builder.setMessage(R.string.shortpwd_relogin)
                        .setMessageGravity(Gravity.CENTER)
                        .setNegativeButton("取消",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                })
                        .setPositiveButton("重新登录",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // 重置错误次数
                                        tinyDb.putInt(LoginManager.getInstance().getUserId() + "shortpwd_fail_counts", 0);
                                        // 重置开始尝试时间
                                        tinyDb.putLong(LoginManager.getInstance().getUserId() + "LoginTimeStarted", System.currentTimeMillis());
                                        // 重置密码
                                        CrmApplication.getInstance().getLockPasswordUtils().clearPassword();
                                        // 重置图案密码
                                        CrmApplication.getInstance().getLockPatternUtils().clearLock();
                                        // 重置快捷密码模式
                                        String patternMode = CrmApplication.getInstance().getLockPatternUtils().savedPatternExists() ? "gesture" : "";
                                        tinyDb.putString(LoginManager.getInstance().getUserId() + "QUICK_PASSWORD_MODE", patternMode);
                                        LoginManager.getInstance().logout();

                                        ActivityUtils.startAccountBeginActivity(context);
                                        dialog.cancel();
                                    }
                                });
                builder.create().show();

            } catch (Exception e) {
                LogUtils.e1("e=" + e);
            }

        }
    }

    /**
     * Builds and shows the relogin dialog directly, with no destroyed-activity check and no
     * exception handling, so a failure here propagates to the caller.
     */
    private void showReloginDialog() {
        new WarringDialog(context);
        WarringDialog.Builder builder = new WarringDialog.Builder(context);
        builder.setMessage(R.string.shortpwd_relogin)
                .setMessageGravity(Gravity.CENTER)
                .setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        })
                .setPositiveButton("重新登录",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // 重置错误次数
                                tinyDb.putInt(LoginManager.getInstance().getUserId() + "shortpwd_fail_counts", 0);
                                // 重置开始尝试时间
                                tinyDb.putLong(LoginManager.getInstance().getUserId() + "LoginTimeStarted", System.currentTimeMillis());
                                // 重置密码
                                CrmApplication.getInstance().getLockPasswordUtils().clearPassword();
                                // 重置图案密码
                                CrmApplication.getInstance().getLockPatternUtils().clearLock();
                                // 重置快捷密码模式
                                String patternMode = CrmApplication.getInstance().getLockPatternUtils().savedPatternExists() ? "gesture" : "";
                                tinyDb.putString(LoginManager.getInstance().getUserId() + "QUICK_PASSWORD_MODE", patternMode);
                                LoginManager.getInstance().logout();

                                ActivityUtils.startAccountBeginActivity(context);
                                dialog.cancel();
                            }
                        });
        builder.create().show();
    }

    /**
     * Puts the digit into the first empty box, so boxes always fill left to right. For example,
     * with "1" and "2" entered, pressing 7 fills box three and shows three dots. When all four
     * boxes are full, further digits are ignored until deleteLastDigit or clear runs.
     */
    private void inputDigit(CharSequence num) {

        if (TextUtils.isEmpty(passwordBox1.getText())) {
            passwordBox1.setText(num);
            updatePoints(1);
        } else if (TextUtils.isEmpty(passwordBox2.getText())) {
            passwordBox2.setText(num);
            updatePoints(2);
        } else if (TextUtils.isEmpty(passwordBox3.getText())) {
            passwordBox3.setText(num);
            updatePoints(3);
        } else if (TextUtils.isEmpty(passwordBox4.getText())) {
            passwordBox4.setText(num);
            updatePoints(4);
            // Reached only when the fourth box fills, so the listener fires once per complete
            // four-digit entry.
            notifyInputComplete();
        }
    }

    /**
     * Concatenates the four boxes in order; entries 1, 2, 7 and 5 give "1275". Nothing is reported
     * when no listener is set.
     */
    private void notifyInputComplete() {
        if (inputFinishListener != null) {
            String s1 = passwordBox1.getText().toString();
            String s2 = passwordBox2.getText().toString();
            String s3 = passwordBox3.getText().toString();
            String s4 = passwordBox4.getText().toString();

            String newPassword = s1 + s2 + s3 + s4;
            // status is whatever the last setStatus stored, or 0 if setStatus was never called.
            inputFinishListener.onOnceComplete(newPassword, status);
        }
    }

    /**
     * Shows the first count dots and hides the rest; any count outside 0 to 4 leaves the dots
     * unchanged.
     */
    private void updatePoints(int count) {
        switch (count) {
            case 0:
                pointIcon1.setVisibility(View.GONE);
                pointIcon2.setVisibility(View.GONE);
                pointIcon3.setVisibility(View.GONE);
                pointIcon4.setVisibility(View.GONE);
                break;
            case 1:
                pointIcon1.setVisibility(View.VISIBLE);
                pointIcon2.setVisibility(View.GONE);
                pointIcon3.setVisibility(View.GONE);
                pointIcon4.setVisibility(View.GONE);
                break;
            case 2:
                pointIcon2.setVisibility(View.VISIBLE);
                pointIcon1.setVisibility(View.VISIBLE);
                pointIcon3.setVisibility(View.GONE);
                pointIcon4.setVisibility(View.GONE);
                break;
            case 3:
                pointIcon3.setVisibility(View.VISIBLE);
                pointIcon1.setVisibility(View.VISIBLE);
                pointIcon2.setVisibility(View.VISIBLE);
                pointIcon4.setVisibility(View.GONE);
                break;
            case 4:
                pointIcon4.setVisibility(View.VISIBLE);
                pointIcon1.setVisibility(View.VISIBLE);
                pointIcon2.setVisibility(View.VISIBLE);
                pointIcon3.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Empties the last filled box, scanning from box four back to box one, and shows one fewer
     * dot. With all boxes empty it does nothing.
     */
    private void deleteLastDigit() {

        if (!TextUtils.isEmpty(passwordBox4.getText())) {
            passwordBox4.setText("");
            updatePoints(3);
        } else if (!TextUtils.isEmpty(passwordBox3.getText())) {
            passwordBox3.setText("");
            updatePoints(2);
        } else if (!TextUtils.isEmpty(passwordBox2.getText())) {
            passwordBox2.setText("");
            updatePoints(1);
        } else if (!TextUtils.isEmpty(passwordBox1.getText())) {
            passwordBox1.setText("");
            updatePoints(0);
        }
    }

    /**
     * status and mode are raw values from the host; onClick and setStatus compare them with 203,
     * 204, 206 and 501.
     */
    private int status;
    private int mode;

    /**
     * Values for setStatus's statusCode argument, which picks the tip text and the buttons shown.
     * They are separate from the status field.
     */
    public static final int UNLOCK = 1;
    public static final int CREATE = 2;
    public static final int CONFIRM = 3;
    public static final int ERROR = 4;

    /**
     * Each call prepares one entry round. ERROR turns the tip red, and any other code uses the
     * normal color. Status 204 gets the unlock title; otherwise resetType picks the title. A null
     * or empty tipString falls back to a default prompt for the code. An unknown code leaves the
     * tip and button visibility unchanged.
     */
    public void setStatus(int status, int statusCode, String tipString, int mode) {
        this.status = status;
        this.mode = mode;
        if (statusCode == ShortPwdView.ERROR) {
            tipView.setTextColor(Color.RED);
        } else {
            tipView.setTextColor(context.getResources().getColor(R.color.pwd_setting_text_color));
        }
        LogUtils.d1("-----------Status is " + this.status);
        if (this.status == 204) {
            titleText.setText(R.string.lockpattern_or_shortpwd_unlock);
        } else {
            titleText.setText(resetType ? R.string.shortpwd_reset_title : R.string.shortpwd_title);
        }
        if (this.mode == 501 && this.status == 203) {
            cancelText.setText(R.string.button_skip);
        } else if (this.mode == 501 && this.status == 206) {
            cancelText.setText(R.string.button_skip);
        } else {
            cancelText.setText(R.string.button_cancel);
        }
        switch (statusCode) {
            case ShortPwdView.UNLOCK:
                forgetButton.setVisibility(View.VISIBLE);
                switchToGestureButton.setVisibility(View.GONE);
                tipView.setText(TextUtils.isEmpty(tipString) ? context.getString(R.string.shortpwd_input_old_password)
                        : tipString);
                break;
            case ShortPwdView.CREATE:
                forgetButton.setVisibility(View.GONE);
                // Uses the mode parameter, which was just copied into this.mode, so both give the
                // same result.
                if (mode == 501) {
                    switchToGestureButton.setVisibility(View.VISIBLE);
                } else {
                    switchToGestureButton.setVisibility(View.GONE);
                }
                tipView.setText(TextUtils.isEmpty(tipString) ? context.getString(R.string.shortpwd_input_new_password)
                        : tipString);
                break;
            case ShortPwdView.CONFIRM:
                forgetButton.setVisibility(View.GONE);
                if (mode == 501) {
                    switchToGestureButton.setVisibility(View.VISIBLE);
                } else {
                    switchToGestureButton.setVisibility(View.GONE);
                }
                tipView.setText(TextUtils.isEmpty(tipString) ? context
                        .getString(R.string.shortpwd_input_new_password_again) : tipString);
                break;
            case ShortPwdView.ERROR:
                forgetButton.setVisibility(View.VISIBLE);
                switchToGestureButton.setVisibility(View.GONE);
                tipView.setText(TextUtils.isEmpty(tipString) ? "重新输入" : tipString);
                break;
            default:
                break;
        }
        // The entered digits and dots stay as they are for CLEAR_DELAY_MS, then clearRunnable
        // empties them for the next attempt. A digit typed within that window is cleared too.
        postDelayed(clearRunnable, CLEAR_DELAY_MS);
    }

    private Runnable clearRunnable = new Runnable() {
        @Override
        public void run() {
            clear();
        }
    };

    Context context;

    /**
     * Empties the boxes from last to first and hides all dots. It is public so the host can reset
     * input, and clearRunnable runs it after setStatus.
     */
    public void clear() {
        passwordBox4.setText("");
        passwordBox3.setText("");
        passwordBox2.setText("");
        passwordBox1.setText("");
        updatePoints(0);
    }

    /**
     * Chooses between the reset title and the normal title; setStatus reads it again for every
     * status except 204.
     */
    private boolean resetType = false;

    public void setResetType(boolean isResetType) {
        resetType = isResetType;
        // The title changes at once, without waiting for the next setStatus call.
        titleText.setText(resetType ? R.string.shortpwd_reset_title : R.string.shortpwd_title);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Logs each key and then defers to the default RelativeLayout handling, so key behaviour
        // is otherwise unchanged.
        LogUtils.d1("keyCode is " + keyCode + " event is " + event);

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Host callbacks. onCancel, onSkip and onSwitchToGesture come from the matching buttons in
     * onClick. onOnceComplete delivers the four-digit string with the current status.
     */
    public interface onInputFinishListener {
        void onCancel();

        void onOnceComplete(String password, int status);

        void onSwitchToGesture();

        void onSkip();

        void onRelogin();
    }
}
