/*
 * Routes a tap on a message notification: it copies the "user" and "user_name" extras into a fresh
 * intent, then picks where to go from the login state and the current user's stored quick-password
 * mode. It always finishes itself, so it never stays behind in the back stack.
 */
package com.baidu.clouda.mobile.template;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import com.baidu.clouda.mobile.bundle.personal.GestureActivity;
import com.baidu.clouda.mobile.bundle.personal.ShortPwdActivity;
import com.baidu.clouda.mobile.login.LoginManager;
import com.baidu.clouda.mobile.utils.ActivityUtils;
import com.baidu.clouda.mobile.utils.InstanceUtils;

/**
 * 点击消息通知后进入：未登录时回到启动页；开启了锁屏时先解锁（解锁界面随后打开会话）；否则直接打开会话
 */
public class MsgNotifyActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent source = getIntent();
        Intent target = new Intent();
        target.putExtra("user", (Parcelable) source.getParcelableExtra("user"));
        target.putExtra("user_name", source.getStringExtra("user_name"));

        // The key is the current user id followed by "QUICK_PASSWORD_MODE", so each account keeps
        // its own mode; the value is null when none is stored.
        String mode = InstanceUtils.getTinyDBInstance(this).getString(
                LoginManager.getInstance().getUserId() + "QUICK_PASSWORD_MODE", null);
        boolean lockEnabled = CrmApplication.getInstance().getLockPatternUtils().isLockEnabled();
        // Login is checked first: a signed-out user goes to StartActivity, and the copied extras
        // are not passed on.
        if (!LoginManager.getInstance().isLogin()) {
            startActivity(new Intent(this, StartActivity.class));
        } else if (lockEnabled && "short".equals(mode)) {
            startVerifyActivity(target, ShortPwdActivity.class, 204);
        } else if (lockEnabled && "gesture".equals(mode)) {
            startVerifyActivity(target, GestureActivity.class, 200);
        } else {
            // This branch is also reached when the lock is enabled but the mode is null or is
            // neither "short" nor "gesture".
            ActivityUtils.startSlidrChatActivity(this, ActivityUtils.FrwBusType.raw_slidr_im_chat, null, target);
        }
        finish();
    }

    /**
     * Reuses the intent that already holds the user extras, so the verify screen gets them
     * together with status and type.
     */
    private void startVerifyActivity(Intent intent, Class<?> clazz, int status) {
        intent.setClass(this, clazz);
        intent.putExtra("status", status);
        intent.putExtra("type", 503);
        startActivity(intent);
    }
}
