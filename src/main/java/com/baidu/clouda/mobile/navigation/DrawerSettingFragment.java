/*
 * Runs the drawer's settings screen: it shows the signed-in user's name, email and portrait,
 * routes taps on the settings rows to other screens or dialogs, signs the user out, and drives the
 * app-update flow. A tap on the update row first asks isUpdateInstalled whether a verified package
 * is already recorded in TinyDB; if not, updateRequest sends a version check through DataManager,
 * and dataLoadListener passes the answer on to ZhiDaHelper. Separately, the fragment subscribes to
 * TplEventHub global actions; notifyNewVersion events are posted to handler, and onNewVersionProp
 * updates the red dot and opens the update dialog. Confirming that dialog starts a DownloadManager
 * download whose ApkDownloadCallback updates a progress notification, checks the file's MD5 and
 * saves its path and version. The static tinyDb, downloadVersion and downloadManager are shared
 * with the static helpers, so onCreate must have run before any of them is used.
 */
package com.baidu.clouda.mobile.navigation;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.android.imbclient.mgr.MsgNotifyManager;
import com.baidu.android.imsdk.account.AccountManager;
import com.baidu.android.imsdk.account.ILoginListener;
import com.baidu.clouda.mobile.bundle.workbench.ZhiDaHelper;
import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.framework.FrwFragment;
import com.baidu.clouda.mobile.framework.FrwProp;
import com.baidu.clouda.mobile.framework.FrwUtils;
import com.baidu.clouda.mobile.login.LoginManager;
import com.baidu.clouda.mobile.manager.data.DataManager;
import com.baidu.clouda.mobile.manager.data.DataParam;
import com.baidu.clouda.mobile.manager.download.DownloadInfo;
import com.baidu.clouda.mobile.manager.download.DownloadManager;
import com.baidu.clouda.mobile.manager.download.DownloadService;
import com.baidu.clouda.mobile.manager.protocol.zhida.ZhiDaUpdateEntity;
import com.baidu.clouda.mobile.mdui.widget.WarringDialog;
import com.baidu.clouda.mobile.template.CrmApplication;
import com.baidu.clouda.mobile.template.TplEventHub;
import com.baidu.clouda.mobile.utils.ActivityUtils;
import com.baidu.clouda.mobile.utils.FileUtils;
import com.baidu.clouda.mobile.utils.ImageHelper;
import com.baidu.clouda.mobile.utils.InstanceUtils;
import com.baidu.clouda.mobile.utils.LogUtils;
import com.baidu.clouda.mobile.utils.RsaUtils;
import com.baidu.clouda.mobile.utils.Subscribe;
import com.baidu.clouda.mobile.utils.SysPropUtils;
import com.baidu.clouda.mobile.utils.TinyDB;
import com.baidu.clouda.mobile.utils.ToastUtils;
import com.baidu.clouda.mobile.utils.WidgetUtils;
import com.baidu.sapi2.SapiAccount;
import com.baidu.sapi2.SapiAccountManager;
import com.baidu.sapi2.shell.callback.GetUserInfoCallBack;
import com.baidu.sapi2.shell.response.GetUserInfoResponse;
import com.baidu.sapi2.shell.response.SapiResponse;
import com.baidu.ufosdk.UfoSDK;
import com.litesuits.android.async.SimpleTask;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.util.List;

/**
 * 设置主页面
 *
 */
public class DrawerSettingFragment extends FrwFragment implements View.OnClickListener {
    /**
     * 新版本更新提示类型
     */
    private  static final int MSG_NEW_VERSION = 1;

    /**
     * 版本检测请求
     */
    private static final int UPDATE_REQUEST_ID = 0x501;

    @ViewInject(R.id.toolbar)
    private Toolbar toolbar;

    @ViewInject(R.id.message_notify_setting)
    private RelativeLayout messageNotifyItem;

    @ViewInject(R.id.security_setting)
    private RelativeLayout securityItem;

    @ViewInject(R.id.clear_cache)
    private RelativeLayout clearCacheItem;

    @ViewInject(R.id.setting_init)
    private RelativeLayout resetItem;

    @ViewInject(R.id.check_update)
    private RelativeLayout checkUpdateItem;

    @ViewInject(R.id.about)
    private RelativeLayout aboutItem;

    @ViewInject(R.id.logout)
    private TextView logoutButton;

    /**
     * Red dot for a pending new version; its visibility follows the flag stored by SysPropUtils,
     * and the code checks it for null before every use.
     */
    @ViewInject(R.id.flagNewVersion)
    private View newVersionFlag;

    /**
     * 用户信息展示
     */
    @ViewInject(R.id.name)
    private TextView userNameView;

    @ViewInject(R.id.portrait)
    private ImageView portraitView;

    @ViewInject(R.id.email)
    private TextView emailView;

    /**
     * Set in onCreate and used as the context for dialogs, toasts and helper calls; it is null
     * before that.
     */
    Activity activity;

    /**
     * Encrypted checksum from the last new-version event; ApkDownloadCallback decrypts it and
     * compares it with the downloaded file's MD5, and when it is empty the download is treated as
     * unverified.
     */
    String downloadCodeName;

    /**
     * Static because the static update helpers read it, and reassigned by each onCreate;
     * isUpdateInstalled and saveUpdateState need an instance to have been created first, otherwise
     * tinyDb is null.
     */
    static TinyDB tinyDb;

    /**
     * 通知管理器对象
     */
    private NotificationManager notificationManager;

    /**
     * 通知生成器实例
     */
    private NotificationCompat.Builder notificationBuilder;

    /**
     * Non-null only while an update package is downloading; updateRequest refuses a new check in
     * that state, and cancelDownloadNotification or clearDownloadState reset it.
     */
    private DownloadInfo downloadInfo = null;

    /**
     * Passed to AccountManager.logout by the logout dialog; when the logout result arrives it
     * clears the IM token, disconnects and cancels message notifications, whatever errorCode it
     * reports.
     */
    ILoginListener loginListener = new ILoginListener() {

        @Override
        public final void onLogoutResult(int errorCode, String arg1) {
            LogUtils.d1("errorCode=" + errorCode + ",arg1=" + arg1);
            AccountManager.clearToken(getActivity());
            AccountManager.disconnect(getContext());
            MsgNotifyManager.getInstance(getContext()).cancelNotification();
        }

        @Override
        public final void onLoginResult(int arg0, String arg1) {
            LogUtils.d1("arg0=" + arg0 + ",arg1=" + arg1);
        }
    };
    /**
     * 数据加载
     */
    private DataManager.OnLoadDataListener dataLoadListener = new DataManager.OnLoadDataListener() {
        @Override
        public final void onLoadDataComplete(int id, List<?> dataList) {
            // Any exception in handling, such as a failed cast of the list element, is logged and
            // swallowed rather than propagated to DataManager.
            try {
                LogUtils.d1("id=" + id + ",dataList=" + dataList);
                // 分发
                switch (id) {
                    case UPDATE_REQUEST_ID:
                        // 更新版本请求
                        if (dataList != null && dataList.size() == 1) {
                            ZhiDaUpdateEntity mUpdateEntity = (ZhiDaUpdateEntity) dataList.get(0);
                            // Success needs a non-null result and errorCode "0"; any other
                            // response shows an error toast built from the entity.
                            if (mUpdateEntity != null && mUpdateEntity.result != null
                                    && TextUtils.equals(mUpdateEntity.errorCode, "0")) {
                                // Only update "1" counts as a newer version; any other value, for
                                // example "0", opens the latest-version dialog.
                                boolean hasNewVersion = TextUtils.equals(mUpdateEntity.result.update, "1");
                                boolean force = mUpdateEntity.result.isForce();
                                if (!hasNewVersion) {
                                    ActivityUtils.startDialogActivity(activity,
                                            ActivityUtils.FrwBusType.raw_dialog_lastest_version, null, null);
                                }
                                // Called for both outcomes, so the version, url, hint, force flag
                                // and checksum name always reach ZhiDaHelper when the server
                                // answered successfully.
                                ZhiDaHelper.publishNewVersionAction(activity,
                                        hasNewVersion, mUpdateEntity.result.cur_version,
                                        mUpdateEntity.result.url,
                                        mUpdateEntity.result.hint,
                                        force,
                                        mUpdateEntity.result.codename);
                            } else {
                                // 版本更新失败
                                ZhiDaHelper.showErrorToast(activity,
                                        mUpdateEntity, "id=" + id);
                            }
                        }
                        ZhiDaHelper.hideWaitingDialog();
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                LogUtils.e1("e=" + e);
            }
        }

        // The error toast is shown for every request id, but the waiting dialog is hidden only for
        // the version check that showed it.
        @Override
        public final void onLoadDataError(int id, DataManager.DataError dataError) {
            ZhiDaHelper.showErrorToast(activity, dataError, "id=" + id);
            switch (id) {
                case UPDATE_REQUEST_ID:
                    // 版本检测更新
                    ZhiDaHelper.hideWaitingDialog();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 事件订阅者
     */
    private final Subscribe<TplEventHub.OnGlobalAction> eventSubscriber = new Subscribe<TplEventHub.OnGlobalAction>() {
        @Override
        public final void onPublish(TplEventHub.OnGlobalAction msg) {
            TplEventHub.OnGlobalAction globalAction = (TplEventHub.OnGlobalAction) msg;
            // 分发
            dispatchGlobalAction(globalAction);
        }
    };

    /**
     * 处理器
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            // The Handler is built with no explicit looper, so messages run on the thread that
            // created the fragment; dispatchGlobalAction posts through it so that onNewVersionProp
            // touches views on that thread.
            switch (msg.what) {
                case MSG_NEW_VERSION:
                    FrwProp frwProp = (FrwProp) msg.obj;
                    // A message whose obj is null is ignored.
                    if (frwProp != null) {
                        onNewVersionProp(frwProp);
                    }
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * activity is captured first because tinyDb and initUfoSdk use it; the subscription uses the
     * application context and is paired with unsubscribe in onDestroy.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        tinyDb = InstanceUtils.getTinyDBInstance(activity);
        initNotification();
        initUfoSdk();
        eventSubscriber.subsribe(getContext().getApplicationContext());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Leaving the fragment abandons an unfinished download, removing its partial file, its
        // download record and its notification.
        clearDownloadState();
        eventSubscriber.unsubscribe();
    }

    

    /**
     * When showUpdateDialog is called while the fragment is not resumed, these fields hold its
     * arguments so onResume can replay the dialog once.
     */
    private boolean hasPendingUpdateDialog = false;
    private String pendingUrl;
    private String pendingHint;
    private boolean pendingForce = false;

    /**
     * 清除下载状态
     */
    private void clearDownloadState() {
        // Does nothing when no download is tracked; the success and failure callbacks already
        // reset downloadInfo, so only unfinished downloads reach the deletion below.
        if (downloadInfo != null) {
            try {
                LogUtils.d1("mDownloadInfo=" + downloadInfo);
                File file = new File(downloadInfo.getFileSavePath());
                if (file.exists()) {
                    file.delete();
                }
                if (downloadManager != null) {
                    downloadManager.removeDownload(downloadInfo);
                }
                cancelDownloadNotification();
            } catch (DbException e) {
                LogUtils.e1("e=" + e);
            }
            downloadInfo = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting, container, true);
        // Injection must come before the red-dot check below, because it fills newVersionFlag.
        ViewUtils.inject(this, view);
        if (newVersionFlag != null) {
            // The flag is read from persisted storage, so the red dot survives recreation of the
            // view.
            boolean hasNewVersion = SysPropUtils.getHasNewVersion(getContext());
            newVersionFlag.setVisibility(hasNewVersion ? View.VISIBLE : View.GONE);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // When an email is already known, the cached portrait is loaded, but only if the image
        // loader is initialised; without an email getUserPortrait asks the account service, and
        // its callback fills the portrait and email.
        LoginManager instance = LoginManager.getInstance();
        userNameView.setText(instance.getUserName());
        if (!TextUtils.isEmpty(instance.getEmail())) {
            emailView.setText(instance.getEmail());
            if (ImageHelper.getImageLoader().isInited()) {
                ImageHelper.getImageLoader().displayImage(instance.getPortrait(), portraitView);
            }
        }else {
            getUserPortrait();
        }

        // The pending flag is cleared before the call, so a deferred update dialog is replayed at
        // most once.
        if (hasPendingUpdateDialog) {
            hasPendingUpdateDialog = false;
            showUpdateDialog(pendingUrl, pendingHint, pendingForce);
        }
    }

    private void refreshUserInfo(){
        LoginManager instance = LoginManager.getInstance();
        userNameView.setText(instance.getUserName());
        if (!TextUtils.isEmpty(instance.getEmail())) {
            emailView.setText(instance.getEmail());
            if (ImageHelper.getImageLoader().isInited()) {
                ImageHelper.getImageLoader().displayImage(instance.getPortrait(), portraitView);
            }
        }else {
            getUserPortrait();
        }
    }

    @Override
    @OnClick({R.id.message_notify_setting, R.id.security_setting, R.id.clear_cache,
            R.id.setting_init, R.id.feedback, R.id.check_update, R.id.about, R.id.logout})
    public void onClick(View v) {
        // Rapid repeated taps are dropped, so one tap cannot open the same screen or dialog twice.
        if (WidgetUtils.isFastClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.message_notify_setting:
                // 消息通知设置
                ActivityUtils.startSlidrActivity(activity,
                        ActivityUtils.FrwBusType.raw_slidr_notify_setting, null, null);
                break;
            case R.id.security_setting:
                // 安全设置
                Intent intent = new Intent();
                // The NEW_TASK flag is carried on the intent handed to ActivityUtils for the
                // security screen.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ActivityUtils.startSlidrActivity(activity,
                        ActivityUtils.FrwBusType.raw_slidr_quick_pwd_setting, null, intent);
                break;
            case R.id.clear_cache:
                // 清除缓存
                ActivityUtils.startDialogActivity(getContext(),
                        ActivityUtils.FrwBusType.raw_dialog_clear_cache, null, null);
                break;
            case R.id.setting_init:
                // 设置还原出厂设置
                ActivityUtils.startDialogActivity(getContext(),
                        ActivityUtils.FrwBusType.raw_dialog_reset_to_original, null, null);
                break;
            case R.id.feedback:
                // 意见反馈
                Intent ufoSdkIntent = UfoSDK.getStartFaqIntent(activity);
                // UfoSDK colours are set globally before the feedback screen is launched, with
                // feedback_channel set to 1 on its intent.
                UfoSDK.setTitleTextColor(getResources().getColor(R.color.white));
                UfoSDK.setRightBtnTextColor(getResources().getColor(R.color.white));
                ufoSdkIntent.putExtra("feedback_channel", 1);
                startActivity(ufoSdkIntent);
                break;
            case R.id.check_update:
                // 检测更新
                if (!isUpdateInstalled(activity)) {
                    updateRequest();
                }
                break;
            case R.id.about:
                // 打开关于的页面
                Intent aboutIntent = new Intent();
                aboutIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ActivityUtils.startSlidrActivity(activity,
                        ActivityUtils.FrwBusType.raw_slidr_personal_about, null, aboutIntent);
                break;
            case R.id.logout:
                showLogoutDialog();//退出登录清除用户数据
                break;
            default:
                break;
        }
    }

    /**
     * 打开关于页面
     */
    private void openAboutPage() {
        Intent aboutIntent = new Intent();
        aboutIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ActivityUtils.startSlidrActivity(activity,
                ActivityUtils.FrwBusType.raw_slidr_personal_about, null, aboutIntent);
    }

    /**
     * 打开安全设置页面
     */
    private void openSecurityPage() {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ActivityUtils.startSlidrActivity(activity,
                ActivityUtils.FrwBusType.raw_slidr_quick_pwd_setting, null, intent);
    }

    /**
     * 打开反馈页面
     */
    private void openFeedback() {
        // 意见反馈
        Intent ufoSdkIntent = UfoSDK.getStartFaqIntent(activity);
        UfoSDK.setTitleTextColor(getResources().getColor(com.baidu.clouda.mobile.crm.R.color.white));
        UfoSDK.setRightBtnTextColor(getResources().getColor(com.baidu.clouda.mobile.crm.R.color.white));
        ufoSdkIntent.putExtra("feedback_channel", 1);
        startActivity(ufoSdkIntent);
    }

    /**
     * 反馈系统初始化
     */
    private void initUfoSdk() {
        // The user id is handed to UfoSDK before init, so feedback from this session carries it.
        UfoSDK.setCurrentUserName(LoginManager.getInstance().getUserId());
        UfoSDK.init(activity);
        LogUtils.d("debug_api", "ufo sdk init");
    }

    /**
     * 设置页退出登陆
     */
    private void showLogoutDialog() {
        // The dialog is built once and reused on later taps; the instance kept is the one returned
        // by builder.create.
        if (logoutDialog == null) {
            logoutDialog = new WarringDialog(activity);
            WarringDialog.Builder builder = new WarringDialog.Builder(activity);
            builder.setTitle(R.string.logout_title_text)
                    .setMessage(R.string.logout_content_text)
                    .setMessageGravity(Gravity.CENTER)
                    .setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    })
                    .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // 退出登录
                            LoginManager.getInstance().logout();
                            AccountManager.logout(getActivity(),loginListener);
                            ActivityUtils.startAccountBeginActivity(getContext());

                            dialog.cancel();
                        }
                    });
            logoutDialog = builder.create();
        }
        logoutDialog.show();
    }

    /**
     * One fixed id, so each progress update replaces the same notification and cancel removes it.
     */
    private static final int NOTIFICATION_ID = 111;
    private WarringDialog logoutDialog;

    private void onCheckUpdateClick() {
        if (!isUpdateInstalled(activity)) {
            updateRequest();
        }
    }

    /**
     * Obtained from DownloadService when the user confirms an update; clearDownloadState also uses
     * it to remove an unfinished download.
     */
    private static DownloadManager downloadManager;

    /**
     * 获取最新版本信息
     */
    public void updateRequest() {
        // While a download is running, a toast is shown instead of a second version check.
        if (downloadInfo != null) {
            ToastUtils.showToast(activity, R.string.update_downloading);
        } else {
            // Without a network connection only a toast is shown, and no waiting dialog appears.
            if (CrmApplication.isNetworkConnected()) {
                ZhiDaHelper.showWaitingDialog(activity,
                        activity.getString(R.string.update_check_waiting));

                // 请求最新版本信息
                DataParam dataParam = ZhiDaHelper.buildVersionCheckDataParam(activity, dataLoadListener);
                // UPDATE_REQUEST_ID tags the request so that DataManager's answer is routed to the
                // matching case in dataLoadListener.
                if (getFrwContext() != null && getFrwContext().getDataManager() != null) {
                    // 数据加载
                    getFrwContext().getDataManager().loadData(UPDATE_REQUEST_ID, dataParam, 2);
                }
            } else {
                ToastUtils.showToast(activity, R.string.network_invalid_retry_later);
            }
        }
    }

    /**
     * 判断新版本安装包是否存在。
     * @param context The context.
     * @return 如果存在，返回true
     */
    public static boolean isUpdateInstalled(Context context) {
        // Reads the three keys written by saveUpdateState; a package counts as ready only when its
        // file exists, the tag is true and the version is not empty. For example, a saved path to
        // an existing 2.1-download-crm.apk with version "2.1" shows the install dialog and returns
        // true; once that file is deleted, all three keys are reset and it returns false.
        boolean result = false;
        hasDownloadedUpdate = tinyDb.getBoolean("crm_update_tag");
        downloadedUpdatePath = tinyDb.getString("crm_update_path");
        downloadedUpdateVersion = tinyDb.getString("crm_update_version");
        if (new File(downloadedUpdatePath).exists() && hasDownloadedUpdate &&
                !TextUtils.isEmpty(downloadedUpdateVersion)) {
            result = true;
            ActivityUtils.showInstallDialog(context, downloadedUpdatePath, downloadedUpdateVersion);
        } else {
            tinyDb.putString("crm_update_path", "");
            tinyDb.putBoolean("crm_update_tag", false);
            tinyDb.putString("crm_update_version", "");
        }
        return result;
    }

    private static void clearUpdateState() {
        tinyDb.putString("crm_update_path", "");
        tinyDb.putBoolean("crm_update_tag", false);
        tinyDb.putString("crm_update_version", "");
    }

    /**
     * Called only after the MD5 check passes, so isUpdateInstalled later finds only verified
     * packages.
     */
    private static void saveUpdateState(String path, String version) {
        tinyDb.putString("crm_update_path", path);
        tinyDb.putBoolean("crm_update_tag", true);
        tinyDb.putString("crm_update_version", version);
    }

    private WarringDialog updateDialog;

    /**
     * Cached copies of the TinyDB values, refreshed on every isUpdateInstalled call.
     */
    private static boolean hasDownloadedUpdate = false;

    private static String downloadedUpdatePath = "";

    /**
     * Version from the last notifyNewVersion event; it names the package file, fills the
     * notification title and is saved with the update state.
     */
    static String downloadVersion = "";

    private static String downloadedUpdateVersion = "";

    /**
     * The waiting dialog is always hidden first; an empty url shows nothing.
     */
    private void showUpdateDialog(final String url, final String hint, final boolean force) {
        // 对话框显示
        ZhiDaHelper.hideWaitingDialog();
        if (!TextUtils.isEmpty(url)) {
            // While the fragment is not resumed, the arguments are stored and onResume shows the
            // dialog later.
            if (!isResumed()) {
                hasPendingUpdateDialog = true;
                pendingUrl = url;
                pendingHint = hint;
                pendingForce = force;
            } else {
                // Only one update dialog exists at a time; while it exists it keeps the url and
                // hint it was built with, and dismissListener drops it so the next call builds a
                // fresh one.
                if (updateDialog == null || !updateDialog.isShowing()) {
                    if (updateDialog == null) {
                        // 版本, 提取文本
                        String downloadHint = !TextUtils.isEmpty(hint)
                                ? hint : activity.getString(R.string.update_message);
                        // 构建对话框
                        WarringDialog.Builder builder = new WarringDialog.Builder(activity);
                        builder.setTitle(R.string.update_title)
                                .setMessage(downloadHint)
                                .setMessageGravity(Gravity.CENTER)
                                .setPositiveButton(R.string.update_confirm,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // The file name comes from the static
                                                // downloadVersion; for version 2.1 it is
                                                // "2.1-download-crm.apk" in the external download
                                                // directory.
                                                String installPath = FileUtils.getExternalDownloadPath()
                                                        + "/" + downloadVersion + "-download-crm.apk";
                                                try {
                                                    downloadManager =
                                                            DownloadService.getDownloadManager(activity);
                                                    if (downloadManager != null) {
                                                        // The title is set before the download starts, so
                                                        // the first progress notification already carries
                                                        // the version.
                                                        updateNotificationTitle();
                                                        // The returned DownloadInfo marks a download as
                                                        // running, which blocks further update checks until
                                                        // it is reset.
                                                        downloadInfo = downloadManager.addNewDownload(url,
                                                                "crm_android",
                                                                installPath, true, false,
                                                                new ApkDownloadCallback());
                                                        Toast.makeText(activity, com.baidu.clouda.mobile.crm.R.string.update_downloading,
                                                                Toast.LENGTH_LONG).show();
                                                    }
                                                } catch (DbException e) {
                                                    e.printStackTrace();
                                                }

                                                dialog.cancel();
                                            }
                                        });
                        // A forced update has no cancel button and cannot be dismissed with back
                        // or by touching outside the dialog.
                        final boolean cancelable = !force;
                        if (cancelable) {
                            builder.setNegativeButton(R.string.update_cancle,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.cancel();
                                        }
                                    });
                        }
                        updateDialog = builder.create();
                        updateDialog.setCancelable(cancelable);
                        // Dismissal clears updateDialog, so a later event with a new url or hint
                        // builds a new dialog rather than reusing the old one.
                        updateDialog.setOnDismissListener(dismissListener);
                    }
                    updateDialog.show();
                }
            }
        }
    }

    private DialogInterface.OnDismissListener dismissListener =
            new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            updateDialog = null;
        }
    };

    /**
     * An inner class, so its callbacks use the fragment's notification builder, downloadInfo,
     * downloadCodeName and activity.
     */
    final class ApkDownloadCallback extends RequestCallBack<File> {

        @Override
        public void onLoading(long total, long current, boolean isUploading) {
            // 百分比
            int percents = (int) (current * 100.0f / total);
            LogUtils.d("debug_api", "Download onLoading percents is " + percents);
            showDownloadProgress(percents);
        }

        @Override
        public void onSuccess(ResponseInfo<File> responseInfo) {
            // Verification and installation start only when the result file exists.
            if (responseInfo.result.exists()) {
                // The progress notification is cancelled and downloadInfo is reset before the
                // check, so a new update check can begin.
                cancelDownloadNotification();
                final String installPath = responseInfo.result.getPath();
                // The MD5 check runs in SimpleTask's background step, and its result is handled in
                // onPostExecute.
                new SimpleTask<Boolean>() {
                    @Override
                    protected void onPreExecute() {
                    }

                    @Override
                    protected Boolean doInBackground() {
                        Boolean result = false;
                        try {
                            //服务端没有摘要信息时不做校验，结果视为失败
                            LogUtils.d1("mDownloadCodeName=" + downloadCodeName
                                    + ",installPath=" + installPath);
                            if (!TextUtils.isEmpty(downloadCodeName)) {
                                // The decrypted code must equal the file's MD5 string, ignoring
                                // case; an empty MD5 fails, and a mismatch deletes the file so it
                                // cannot be installed later.
                                String decryptCodeName = RsaUtils.decryptCode(downloadCodeName);
                                //如果验证不匹配，则删除下载的安装包
                                String md5 = FileUtils.getFileMD5(installPath);
                                result = !TextUtils.isEmpty(md5) &&
                                        md5.equalsIgnoreCase(decryptCodeName);
                                LogUtils.e1("decryptCode=" + decryptCodeName + ",md5=" + md5 +
                                        ",result=" + result);
                                if (!result) {
                                    FileUtils.deleteFile(installPath);
                                }
                            }
                        } catch (Exception e) {
                            LogUtils.e1("e=" + e);
                        }
                        return result;
                    }

                    @Override
                    protected void onPostExecute(Boolean result) {
                        try {
                            LogUtils.d1("result=" + result + ",mDownloadVersion=" +
                                    downloadVersion);
                            // A null or false result only shows the invalid-package toast, and
                            // nothing is saved.
                            if (result == null || !result) {
                                //显示错误
                                ToastUtils.showToast(getContext(), R.string.download_apk_code_invalid);
                            } else {
                                // The path and version are saved so that later taps on the update
                                // row go straight to installation through isUpdateInstalled.
                                saveUpdateState(installPath, downloadVersion);
                                ActivityUtils.showInstallDialog(activity,
                                        installPath, downloadVersion);
                            }
                        } catch (Exception e) {
                            LogUtils.e1("e=" + e);
                        }
                    }
                }.execute();
            }
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            // On failure the notification is cancelled and downloadInfo is reset, so the user can
            // start a new check.
            cancelDownloadNotification();
            Toast.makeText(activity, R.string.update_fail, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 获取用户头像
     */
    public void getUserPortrait(){
        // Without a session, or with an empty bduss, no request is sent and the portrait and email
        // stay as they are.
        SapiAccount session = SapiAccountManager.getInstance().getSession();
        String bduss = null;
        if (session != null) {
            bduss = session.bduss;
        }

        if (!TextUtils.isEmpty(bduss)) {
            SapiAccountManager.getInstance().getAccountService().getUserInfo(userInfoCallBack, bduss);
        }
    }

    private GetUserInfoCallBack userInfoCallBack = new GetUserInfoCallBack() {

        @Override
        public void onNetworkFailed() {
            LogUtils.d1("");
        }

        @Override
        public void onFinish() {
            LogUtils.d1("");
        }

        @Override
        public void onSystemError(int errorCode) {
            LogUtils.d1("arg0=" + errorCode);
        }

        @Override
        public void onBdussInvalid() {
            LogUtils.d1("");
            // An invalid login credential falls back to the launcher icon as the portrait.
            portraitView.setImageResource(R.drawable.ic_launcher);
        }

        @Override
        public void onSuccess(SapiResponse response) {
            GetUserInfoResponse infoResponse = (GetUserInfoResponse) response;
            LogUtils.d1("response=" + infoResponse);
            updateUserInfo(infoResponse);
        }

        private void updateUserInfo(GetUserInfoResponse resp) {
            LogUtils.d1("response=" + resp);
            if (resp != null) {
                String portrait = resp.portrait;
                // An empty portrait URL also falls back to the launcher icon; the email view takes
                // the response's secureEmail.
                if (TextUtils.isEmpty(portrait)) {
                    portraitView.setImageResource(R.drawable.ic_launcher);
                } else {
                    ImageHelper.getImageLoader().displayImage(portrait, portraitView);
                }

                emailView.setText(resp.secureEmail);
            }
        }
    };


    /**
     * 刷新版本更新红点
     */
    private void refreshNewVersionFlag() {
        if (newVersionFlag != null) {
            boolean hasNewVersion = SysPropUtils.getHasNewVersion(getContext());
            newVersionFlag.setVisibility(hasNewVersion ? View.VISIBLE : View.GONE);
        }
    }


    /**
     * 调度全局操作事件
     * @param msg 消息事件
     */
    private void dispatchGlobalAction(TplEventHub.OnGlobalAction msg) {
        LogUtils.d1("msg=" + msg);
        // The params tag is mapped to a CrmParamType constant; a missing params object or an
        // unknown tag that maps to null is ignored, and only notifyNewVersion is acted on.
        if (msg.params != null) {
            TplEventHub.CrmParamType paramType = FrwUtils.convertStringToEnum(
                    TplEventHub.CrmParamType.class, msg.params.getTag());
            if (paramType != null) {
                switch (paramType) {
                    case notifyNewVersion:
                        // 发送消息
                        Message.obtain(handler, MSG_NEW_VERSION, msg.params).sendToTarget();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * 响应新版本相关
     * @param frwProp 属性集合
     */
    private void onNewVersionProp(FrwProp frwProp) {
        // 是否新版本
        boolean hasNewVersion = frwProp.getBoolean(TplEventHub.CrmParamType.hasNewVersion, false);
        // 确定新版本号
        String downloadVersion = frwProp.getString(TplEventHub.CrmParamType.newVersion);
        // 下载地址
        String downloadUrl = frwProp.getString(TplEventHub.CrmParamType.newUrl);
        // 提示
        String newHint = frwProp.getString(TplEventHub.CrmParamType.newHint);
        // 强制
        boolean force = frwProp.getBoolean(TplEventHub.CrmParamType.force, false);
        // 校验码
        String codeName = frwProp.getString(TplEventHub.CrmParamType.codename);
        // Missing boolean keys default to false, so an event without hasNewVersion only clears the
        // red dot.
        Context ctx = getContext();
        // 获取旧版
        boolean oldHasNewVersion = SysPropUtils.getHasNewVersion(ctx);
        LogUtils.d1("oldHasNewVersion=" + oldHasNewVersion + ",hasNewVersion=" + hasNewVersion +
                ",mFlagNewVersion=" + newVersionFlag + ",downloadVersion=" + downloadVersion +
                ",downloadUrl=" + downloadUrl + ",newHint=" + newHint + ",codename=" + codeName);
        // The red dot, the stored flag and the red-point event change only when the flag changes;
        // for example, stored false and event true shows the dot, saves true and publishes once.
        if (hasNewVersion != oldHasNewVersion) {
            // 新版标识
            if (newVersionFlag != null) {
                newVersionFlag.setVisibility(hasNewVersion ? View.VISIBLE : View.GONE);
            }
            SysPropUtils.setHasNewVersion(ctx, hasNewVersion);
            ZhiDaHelper.publishRedPointChangedAction(ctx);
        }
        // 新版本
        if (hasNewVersion) {
            // The static version must be set before the dialog is shown, because the confirm
            // button and the notification title read it later.
            DrawerSettingFragment.downloadVersion = downloadVersion;
            // Kept for ApkDownloadCallback, which verifies the downloaded file against this value.
            this.downloadCodeName = codeName;
            showUpdateDialog(downloadUrl, newHint, force);
        }
    }

    /**
     * Called once from onCreate, so the manager and builder exist before any download reports
     * progress.
     */
    private void initNotification() {
        Context ctx = getContext();
        // 创建通知管理器的实例。
        notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        // 实例化通知生成器的实例。
        notificationBuilder = new NotificationCompat.Builder(ctx);
        // The notification is not ongoing, so it can be cleared while its progress is reused
        // across updates.
        notificationBuilder.setWhen(System.currentTimeMillis()).setOngoing(false);
        // API 21 and newer get a separate small icon resource; older versions use the launcher
        // icon.
        if(Build.VERSION.SDK_INT >= 21){
            notificationBuilder.setSmallIcon(R.drawable.ic_launcher_v11);
        }else{
            notificationBuilder.setSmallIcon(R.drawable.ic_launcher);
        }
    }

    @SuppressLint("StringFormatMatches")
    private void updateNotificationTitle() {
        Context ctx = getContext();
        String formatString = ctx.getString(R.string.download_notify_title_format);
        // The format string receives the app name first and downloadVersion second.
        String title = String.format(formatString, ctx.getString(R.string.app_name), downloadVersion);
        notificationBuilder.setContentTitle(title);
    }

    /**
     * 显示下载进度
     * @param progress 进度位置
     */
    private void showDownloadProgress(int progress) {
        // The maximum is 100, matching the percentage computed in onLoading; the bar is
        // determinate.
        notificationBuilder.setProgress(100, progress, false);
        notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
    }

    /**
     * 取消下载通知
     */
    private void cancelDownloadNotification() {
        // Also resets downloadInfo, which lets updateRequest start a new check after success or
        // failure.
        notificationManager.cancel(NOTIFICATION_ID);
        downloadInfo = null;

    }
}
