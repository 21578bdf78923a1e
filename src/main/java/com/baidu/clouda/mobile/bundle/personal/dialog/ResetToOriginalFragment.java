/*
 * Confirmation dialog that wipes local app data and sends the user back to the account start
 * screen. Pressing OK starts a SimpleTask: onPreExecute shows and starts the progress bar,
 * doInBackground runs clearAllData, and onPostExecute calls finishReset. finishReset hides the
 * bar, logs out through LoginManager and opens the account start activity. While the progress bar
 * is showing, onBackPressed consumes back presses, so the dialog stays up until the reset has
 * finished.
 */
package com.baidu.clouda.mobile.bundle.personal.dialog;

import android.content.Context;
import android.view.View;

import com.baidu.android.imbclient.mgr.MsgNotifyManager;
import com.baidu.android.imsdk.account.AccountManager;
import com.baidu.clouda.mobile.bundle.workbench.ZhiDaHelper;
import com.baidu.clouda.mobile.bundle.workbench.focusdata.PluginEntity;
import com.baidu.clouda.mobile.bundle.workbench.focusdata.StatisticsEntity;
import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.entity.AccountEntity;
import com.baidu.clouda.mobile.entity.QuickMsgEntity;
import com.baidu.clouda.mobile.entity.SimpleCustomerEntity;
import com.baidu.clouda.mobile.framework.FrwProp;
import com.baidu.clouda.mobile.login.LoginManager;
import com.baidu.clouda.mobile.template.TplDialogFragment;
import com.baidu.clouda.mobile.template.TplEventHub;
import com.baidu.clouda.mobile.utils.ActivityUtils;
import com.baidu.clouda.mobile.utils.FileUtils;
import com.baidu.clouda.mobile.utils.ImageHelper;
import com.baidu.clouda.mobile.utils.InstanceUtils;
import com.baidu.clouda.mobile.utils.LogUtils;
import com.baidu.clouda.mobile.utils.TinyDB;
import com.lidroid.xutils.DbUtils;
import com.litesuits.android.async.SimpleTask;

/**
 * 重置为初始状态
 */
public class ResetToOriginalFragment extends TplDialogFragment {

    @Override
    protected void buildSelfContent() {
        super.buildSelfContent();
        setHintTitle(R.string.reset_title_text);
        setHintContent(R.string.reset_content_text);
    }

    @Override
    public boolean onBackPressed(FrwProp prop) {
        // Returning true marks the back press as handled, so it cannot dismiss the dialog
        // mid-reset. Once finishReset hides the bar, back presses go to the base class again.
        if(isProgressBarShowing()){//加载数据时不处理返回键，避免对话框消失
            return true;
        }
        return super.onBackPressed(prop);
    }

    @Override
    protected void onButtonOkClick() {
        new SimpleTask(){

            @Override
            protected void onPreExecute() {
                setProgressBarVisibility(View.VISIBLE);
                startProgressBar();
            }

            @Override
            protected Object doInBackground() {
                return clearAllData();
            }

            @Override
            protected void onPostExecute(Object result) {
                finishReset();
            }
        }.execute();
    }

    /**
     * Always returns null, and onPostExecute ignores the result. Any exception is caught and
     * logged, so a failure partway through skips the remaining steps but still ends in
     * finishReset.
     */
    private Void clearAllData() {
        try {
            long start = System.currentTimeMillis();
            Context context = getContext();
            DbUtils db = InstanceUtils.getDbUtilsInstance(context);
            //删除缓存
            if (db != null) {
                // The database tables, the image disk cache and the cache and download folders are
                // cleared only when a DbUtils instance is available. The notification, token,
                // disconnect, broadcast and TinyDB steps below run either way.
                db.deleteAll(StatisticsEntity.class);
                db.deleteAll(PluginEntity.class);
                //并清空图片缓存
                ImageHelper.getImageLoader().clearDiscCache();
                //清理缓存及下载目录文件
                FileUtils.clearCachePath();
                FileUtils.clearDownloadPath();
                db.deleteAll(AccountEntity.class);
                db.deleteAll(QuickMsgEntity.class);
                db.deleteAll(SimpleCustomerEntity.class);
            }
            //清除通知栏的通知信息
            MsgNotifyManager.getInstance(context).cancelNotification();
            //清除tocken
            AccountManager.clearToken(context);
            //注销当前用户
            AccountManager.disconnect(context);

            // 发送通知更新聊天界面数据的广播
            ZhiDaHelper.publishSimpleGlobalAction(context, TplEventHub.CrmParamType.notifyClearChatRecord);
            //清除Tiny
            TinyDB tinyDB = InstanceUtils.getTinyDBInstance(context);
            if(tinyDB != null)
                tinyDB.clear();
            long end = System.currentTimeMillis();
            // Pads the reset to at least 2000 ms so the progress animation is seen. If clearing
            // took 500 ms, the thread sleeps 1500 ms; at 2000 ms or more there is no sleep.
            long gapTime = end - start;
            //如果少于2秒,不隐藏进度动画
            if (gapTime < 2000) Thread.sleep(2000 - gapTime);
        }catch(Exception e){
            LogUtils.e1("e=" + e);
        }
        return null;
    }

    /**
     * Runs after the background step whether or not it failed. The progress bar is stopped before
     * logout, so onBackPressed no longer blocks back presses; then the account start activity is
     * opened from the dialog's context.
     */
    private void finishReset() {
        setProgressBarVisibility(View.GONE);
        stopProgressBar();
        LoginManager.getInstance().logout();
        ActivityUtils.startAccountBeginActivity(getContext());
    }

}
