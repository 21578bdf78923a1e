/*
 * Lets the user pick a numeric short password or a gesture as the quick password, reset the chosen
 * one, and turn the app lock on or off. buildSelfContent restores the chosen mode from TinyDB
 * under a per-user key and syncs the two check boxes and the lock switch. Choosing a mode switches
 * to it at once when a saved gesture or password already exists. Otherwise it starts
 * GestureActivity or ShortPwdActivity for a result, and onActivityResult then records the mode.
 * updateLockEnabled keeps the stored lock flag on only while the switch is checked and a quick
 * password mode is set.
 */
package com.baidu.clouda.mobile.bundle.personal;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.framework.FrwFragment;
import com.baidu.clouda.mobile.login.LoginManager;
import com.baidu.clouda.mobile.mdui.button.leaking.SlideSwitch;
import com.baidu.clouda.mobile.template.CrmApplication;
import com.baidu.clouda.mobile.utils.InstanceUtils;
import com.baidu.clouda.mobile.utils.LogUtils;
import com.baidu.clouda.mobile.utils.TinyDB;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 安全设置界面
 */
public class SecuritySettingFragment extends FrwFragment implements View.OnClickListener {

    /**
     * Values of quickPwdMode: SHORT and GESTURE each check exactly one box, and NO_QUICK_PWD
     * checks neither.
     */
    public static final int NO_QUICK_PWD = 0;
    public static final int SHORT = 1;
    public static final int GESTURE = 2;

    @ViewInject(R.id.lockSwitch)
    private SlideSwitch     lockSwitch;
    @ViewInject(R.id.lockContainer)
    ViewGroup               lockContainer;

    @ViewInject(R.id.gesture_setting)
    private View            gestureSetting;
    @ViewInject(R.id.shot_pwd_setting)
    private View            shortPwdSetting;
    @ViewInject(R.id.reset_pwd)
    private View            resetPwd;

    @ViewInject(R.id.check_gesture)
    private CheckBox        checkGesture;
    @ViewInject(R.id.check_short_pwd)
    private CheckBox        checkShortPwd;

    private TinyDB          tinyDb;

    // 未设置数字密码或手势密码时为 NO_QUICK_PWD
    private int             quickPwdMode     = NO_QUICK_PWD;

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult; setting and
     * resetting a password use the same set code.
     */
    public static final int REQUEST_FOR_SET_SHORT_PWD = 1004;
    public static final int REQUEST_FOR_VERIFY_GESTURE = 1001;
    public static final int REQUEST_FOR_SET_GESTURE = 1002;
    public static final int REQUEST_FOR_VERIFY_SHORT_PWD = 1003;

    @Override
    protected void buildSelfContent() {
        super.buildSelfContent();
        mFragmentView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_quick_pwd_setting, null);
        ViewUtils.inject(this, mFragmentView);

        if (tinyDb == null) {
            tinyDb = InstanceUtils.getTinyDBInstance(getContext());
        }
        // The key is prefixed with the logged-in user id, so each user keeps a separate mode. Only
        // the strings short and gesture change the mode; a missing or other value leaves
        // NO_QUICK_PWD.
        String quickPwd = tinyDb.getString(LoginManager.getInstance().getUserId() + "QUICK_PASSWORD_MODE", null);

        if ("short".equals(quickPwd)) {
            quickPwdMode = SHORT;
        } else if ("gesture".equals(quickPwd)) {
            quickPwdMode = GESTURE;
        }

        // Must run after injection, since updateCheckBoxes uses both check boxes without a null
        // check.
        updateCheckBoxes();

        initLockSwitch();

    }

    /**
     * 初始化锁定开关
     */
    private void initLockSwitch() {
        // The listener is registered before the stored lock state is applied, so a change
        // notification raised by that setChecked is not missed.
        if (lockSwitch != null) {
            lockSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    postLockVisibility(isChecked);
                }
            });
            boolean enable = CrmApplication.getInstance().getLockPatternUtils().isLockEnabled();
            lockSwitch.setChecked(enable);
        }
    }

    /**
     * Posting to the container's queue defers both the visibility change and updateLockEnabled
     * until after the current callback returns, running them on the UI thread.
     */
    private void postLockVisibility(final boolean isVisible) {
        if (lockContainer != null) {
            lockContainer.post(new Runnable() {
                @Override
                public void run() {
                    lockContainer.setVisibility(isVisible ? View.VISIBLE : View.GONE);
                    updateLockEnabled();
                }
            });
        }
    }

    private void updateCheckBoxes() {
        checkShortPwd.setChecked(quickPwdMode == SHORT);
        checkGesture.setChecked(quickPwdMode == GESTURE);
    }

    @Override
    @OnClick( { R.id.gesture_setting, R.id.shot_pwd_setting, R.id.reset_pwd, R.id.check_gesture, R.id.check_short_pwd })
    public void onClick(View v) {

        Intent intent;

        switch (v.getId()) {

            case R.id.gesture_setting:
            case R.id.check_gesture:
                // Tapping the mode that is already active only resyncs the boxes. Otherwise an
                // existing saved pattern is reused by switching the preference at once. Without
                // one, GestureActivity is started, and the mode changes only later in
                // onActivityResult.
                if (quickPwdMode != GESTURE) {

                    if (CrmApplication.getInstance().getLockPatternUtils().savedPatternExists()) {
                        CrmApplication.getInstance().getLockPatternUtils().setGestureModeInPreference();
                        quickPwdMode = GESTURE;
                    } else {
                        intent = new Intent(getActivity(), GestureActivity.class);
                        intent.putExtra("status", 201);
                        intent.putExtra("type", 500);
                        startActivityForResult(intent, REQUEST_FOR_SET_GESTURE);
                    }
                }
                // Runs even when the mode did not change, undoing the check box's own toggle on
                // click so the boxes keep showing quickPwdMode.
                updateCheckBoxes();
                break;

            case R.id.shot_pwd_setting:
            case R.id.check_short_pwd:
                // Same flow as the gesture branch, using the saved numeric password and
                // ShortPwdActivity.
                if (quickPwdMode != SHORT) {

                    if (CrmApplication.getInstance().getLockPasswordUtils().savedPasswordExists()) {
                        CrmApplication.getInstance().getLockPasswordUtils().setShortModeInPreference();
                        quickPwdMode = SHORT;
                    } else {
                        intent = new Intent(getActivity(), ShortPwdActivity.class);
                        intent.putExtra("status", 203);
                        intent.putExtra("type", 500);
                        startActivityForResult(intent, REQUEST_FOR_SET_SHORT_PWD);
                    }
                }
                updateCheckBoxes();
                break;

            case R.id.reset_pwd:
                intent = null;
                // Reset opens the activity for the current mode with reset set to true. With
                // NO_QUICK_PWD a toast asks the user to set a password first, and nothing is
                // started.
                switch (quickPwdMode) {
                    case SHORT:
                        intent = new Intent(getActivity(), ShortPwdActivity.class);
                        intent.putExtra("status", 205);
                        intent.putExtra("type", 500);
                        intent.putExtra("reset", true);
                        startActivityForResult(intent, REQUEST_FOR_SET_SHORT_PWD);
                        break;
                    case GESTURE:
                        intent = new Intent(getActivity(), GestureActivity.class);
                        intent.putExtra("status", 202);
                        intent.putExtra("type", 500);
                        intent.putExtra("reset", true);
                        startActivityForResult(intent, REQUEST_FOR_SET_GESTURE);
                        break;
                    default:
                        Toast.makeText(getContext(), "您还没有设置过密码，请先设置", Toast.LENGTH_SHORT).show();
                        break;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        LogUtils.d1("requestCode is " + requestCode + " resultCode is " + resultCode);

        Intent intent;
        switch (requestCode) {
            case REQUEST_FOR_VERIFY_GESTURE:
                if (resultCode == Activity.RESULT_OK) {
                    quickPwdMode = GESTURE;
                    updateCheckBoxes();
                    // A null result intent counts as forget being false, so the user goes on to
                    // create a new gesture unless the result carried forget set to true.
                    if (data != null ? !data.getBooleanExtra("forget", false) : true) {
                        LogUtils.d("GestureActivity", "Goto CREATE_GESTURE");

                        intent = new Intent(getActivity(), GestureActivity.class);
                        intent.putExtra("status", 201);
                        intent.putExtra("type", 500);
                        intent.putExtra("reset", true);
                        startActivityForResult(intent, REQUEST_FOR_SET_GESTURE);
                    }
                }
                break;
            case REQUEST_FOR_SET_GESTURE:
                // A successful set records the mode and then recomputes the lock flag, which can
                // now turn true if the switch is on.
                if (resultCode == Activity.RESULT_OK) {
                    quickPwdMode = GESTURE;
                    updateCheckBoxes();

                    updateLockEnabled();
                    Toast.makeText(getContext(), "手势密码设置成功", Toast.LENGTH_SHORT).show();
                }
                break;
            case REQUEST_FOR_SET_SHORT_PWD:
                if (resultCode == Activity.RESULT_OK) {

                    quickPwdMode = SHORT;
                    updateCheckBoxes();
                    updateLockEnabled();

                    Toast.makeText(getContext(), "数字密码设置成功", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 根据开关状态和快捷密码模式更新锁定状态
     */
    final void updateLockEnabled() {
        // For example, switch on with GESTURE stores true, switch on with NO_QUICK_PWD stores
        // false, and a missing switch counts as off.
        boolean enable = lockSwitch != null ? lockSwitch.isChecked() : false;
        CrmApplication.getInstance().getLockPatternUtils().setLockEnabled(enable && quickPwdMode != NO_QUICK_PWD);
    }

}
