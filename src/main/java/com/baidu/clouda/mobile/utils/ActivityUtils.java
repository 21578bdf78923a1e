/*
 * Launches the app's screens by building intents and starting activities. Most start methods pass
 * a theme, a layer and a target type to buildIntent, which puts the theme and layer in as string
 * extras through FrwIntent.Builder and sets the target class resolved by parseValueForType.
 * startCommonActivity, or startActivityForResult for the for-result variants, then launches the
 * intent. When a Fragment is given, the for-result variants start through it so the result comes
 * back to that fragment. The class also times the double back-key exit with a static timestamp,
 * releases the database and image cache in killProcess, and restarts the app into a cleared task
 * on logout, setting a static flag first.
 */
package com.baidu.clouda.mobile.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.baidu.android.imbclient.mgr.MsgNotifyManager;
import com.baidu.android.imsdk.account.AccountManager;
import com.baidu.clouda.mobile.bundle.jssdk.CRMBrowser;
import com.baidu.clouda.mobile.bundle.jssdk.JssdkActivity;
import com.baidu.clouda.mobile.component.selector.MultiImageSelectorActivity;
import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.framework.FrwIntent;
import com.baidu.clouda.mobile.template.AccountBeginActivity;
import com.baidu.clouda.mobile.template.StartActivity;
import com.baidu.clouda.mobile.template.activity.TplDialogActivity;
import com.baidu.clouda.mobile.template.activity.TplGeneralActivity;
import com.baidu.clouda.mobile.template.activity.TplHoriSlidrActivity;
import com.baidu.clouda.mobile.template.activity.TplSimpleActivity;
import com.baidu.clouda.mobile.template.activity.TplSlidrActivity;
import com.baidu.clouda.mobile.template.activity.TplSlidrChatActivity;
import com.baidu.clouda.mobile.template.activity.TplSlidrContactActivity;
import com.baidu.clouda.mobile.template.activity.TplSlidrSearchActivity;
import com.baidu.clouda.mobile.template.activity.TplSlidrThirdActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 提供Activity管理的相关操作
 */
public class ActivityUtils {

    /**
     * 按两次返回键退出的间隔时间。
     */
    private static final long BACK_KEY_EXIT_INTERVAL = 2000;

    /**
     * 最近一次点击返回键的时间
     */
    private static long mLastBackKeyTime = 0;

    /**
     * The constants under the Activity heading map to activity classes in parseValueForType. Every
     * other constant resolves to its own name, and that name is what buildIntent stores as the
     * theme or layer extra.
     */
    public enum FrwBusType {
        // Activity
        tplGeneralActivity,
        tplSlidrActivity,
        tplDialogActivity,
        tplHoriSlidrActivity,
        tplSimpleActivity,
        jssdkActivity,
        tplSlidrSearchActivity,
        crmBrowser,
        tplSlidrChatActivity,
        tplSlidrContactActivity,
        tplSlidrThirdActivity,

        // Page
        raw_pager_drawer,
        raw_slidr_quick_pwd_setting,
        raw_slidr_personal_about,
        raw_pager_slidingmenu,
        raw_with_webview_content,
        raw_pager_normal,
        raw_pager_layer,
        raw_pager_style,
        raw_zhida_site_list_select,
        raw_plugin_list_select,
        raw_stat_list_select,
        raw_slidr_notify_setting,
        raw_slidr_plugin_order_list,
        raw_slidr_plugin_order_search,
        raw_slidr_plugin_order_detail_list,
        raw_slidr_im_chat,
        raw_slidr_customer_order_list,
        raw_slidr_quick_msg_more,
        raw_slidr_plugin_report_summary,
        raw_slidr_plugin_report_analyse,
        raw_slidr_plugin_report_analyse_detail,
        raw_slidr_report_summary_help,
        raw_jssdk,
        raw_slidr_plugin_commodity,
        raw_slidr_plugin_commodity_edit,
        raw_slidr_plugin_commodity_search,
        raw_slidr_plugin_commodity_tag,
        raw_slidr_plugin_commodity_category,
        raw_slidr_plugin_commodity_group_select,
        raw_slidr_plugin_commodity_list,
        raw_slidr_customer_detail,
        raw_slidr_customer_search,
        raw_slidr_zhida_list,
        raw_slidr_zhida_search,
        raw_slidr_zhida_list_from_login,
        raw_slidr_im_coupon_list,
        raw_slidr_customer_list,
        raw_slidr_plugin_coupon_create,
        raw_slidr_plugin_coupon_next_chose,
        raw_slidr_plugin_coupon_shop,
        raw_slidr_plugin_shop2map_list,
        raw_slidr_shop2map_preview,
        raw_slidr_plugin_customer_distribute,
        
        // Dialog
        raw_dialog_clear_cache,
        raw_dialog_reset_to_original,
        raw_dialog_lastest_version,
        raw_dialog_logout,
        raw_dialog_install_confirm,
        raw_dialog_quick_msg_more_add,
        raw_dialog_quick_msg_more_modify,
        raw_dialog_quick_msg_more_delete,
        raw_dialog_quick_msg_more_same,
        raw_dialog_commodity_tag_del,
        raw_dialog_commodity_tag_modify,
        raw_dialog_commodity_tag_add,
        raw_dialog_upgrade_confirm, 
        raw_dialog_bduss_invalid,
        raw_dialog_remark_name,
        raw_dialog_send_coupon,

    }

    /**
     * Turns a type into the string buildIntent stores. For example, tplSlidrActivity gives the
     * fully qualified name of TplSlidrActivity, while raw_dialog_logout gives "raw_dialog_logout".
     * Switching on a null enum throws NullPointerException, so callers must pass a non-null type,
     * as both buildIntent overloads already do.
     */
    public static String parseValueForType(FrwBusType type) {
        String ret = null;
        switch (type) {
        case tplGeneralActivity:
            ret = TplGeneralActivity.class.getName();
            break;
        case tplSlidrActivity:
            ret = TplSlidrActivity.class.getName();
            break;
        case tplHoriSlidrActivity:
            ret = TplHoriSlidrActivity.class.getName();
            break;
        case tplDialogActivity:
            ret = TplDialogActivity.class.getName();
            break;
        case tplSimpleActivity:
            ret = TplSimpleActivity.class.getName();
            break;
        case jssdkActivity:
            ret = JssdkActivity.class.getName();
            break;
        case crmBrowser:
            ret = CRMBrowser.class.getName();
            break;
        case tplSlidrSearchActivity:
            ret = TplSlidrSearchActivity.class.getName();
            break;
        case tplSlidrChatActivity:
            ret = TplSlidrChatActivity.class.getName();
            break;
        case tplSlidrContactActivity:
            ret = TplSlidrContactActivity.class.getName();
            break;
        case tplSlidrThirdActivity:
            ret = TplSlidrThirdActivity.class.getName();
            break;
        // Any constant without a case, including a newly added activity constant, falls here and
        // yields its bare name. Passing such a constant as respageType would hand setClassName a
        // name that is not a class, so each new activity constant needs its own case above.
        default:
            ret = type.name();
            break;
        }
        return ret;
    }

    @Deprecated
    public static void startUrlActivity(Context context, String url) {
        // A null context or an empty url returns without starting anything and without any signal
        // to the caller.
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        // The url goes under intent_url, and the general activity is opened with
        // raw_with_webview_content as its theme and no layer.
        Intent intent= new FrwIntent.Builder(context, null).setString(
        		                                             FrwIntent.FrwIntentType. intent_url, url).build();
        ActivityUtils.startGeneralActivity(context, FrwBusType.raw_with_webview_content, null,
                intent);
    }
    
    public static void startJssdkActivity(Context context, String url, String titleName) {
        // Same guard as startUrlActivity. An empty url is dropped silently.
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        // The title is stored under the literal key "user_name". The empty theme and layer strings
        // passed below are not null, so the String buildIntent still writes both extras, with
        // empty values.
        Intent intent= new FrwIntent.Builder(context, null).setString(
        		"user_name",titleName).setString(
        		                                             FrwIntent.FrwIntentType.intent_url, url).build();
        ActivityUtils.startFrwActivity(context, "", "", FrwBusType.jssdkActivity, intent);
    }
    
    public static void startCrmBrowser(Context context, String url, String titleName) {
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        // Builds the same extras as startJssdkActivity but targets CRMBrowser.
        Intent intent= new FrwIntent.Builder(context, null).setString(
        		"user_name",titleName).setString(
        		                                             FrwIntent.FrwIntentType.intent_url, url).build();
        ActivityUtils.startFrwActivity(context, "", "", FrwBusType.crmBrowser, intent);
    }

    public static void startSlidrActivity(Context context, String themeType, String layerType,
            Intent intent) {
        startFrwActivity(context, themeType, layerType, FrwBusType.tplSlidrActivity, intent);
    }

    /**
     * String overload: the theme and layer strings are stored verbatim instead of being resolved
     * through parseValueForType.
     */
    public static void startFrwActivity(Context context, String themeType, String layerType,
            FrwBusType respageType, Intent intent) {
        startCommonActivity(context, buildIntent(context, intent, themeType, layerType,
                respageType));
    }

    /**
     * A null theme or layer leaves that extra unset. A null respageType leaves whatever class the
     * builder produced from the incoming intent.
     */
    private static Intent buildIntent(Context context, Intent intent,
            String themeType, String layerType, FrwBusType respageType) {
		FrwIntent.Builder builder = new FrwIntent.Builder(context, intent);

		if (themeType != null) {
			builder.setString(FrwIntent.FrwIntentType.intent_theme_json,
					themeType);
		}
		if (layerType != null) {
			builder.setString(FrwIntent.FrwIntentType.intent_layer_json,
					layerType);
		}
		if (respageType != null) {
			builder.setClassName(parseValueForType(respageType));
		}
		return builder.build();
	}

    /**
     * startSlidrActivity has both a String and a FrwBusType overload, so a call passing the null
     * literal for both theme and layer is ambiguous and will not compile. Callers need typed
     * values or casts.
     */
    public static void startSlidrActivity(Context context, FrwBusType themeType,
            FrwBusType layerType, Intent intent) {
        startFrwActivity(context, themeType, layerType, FrwBusType.tplSlidrActivity, intent);
    }

    /**
     * Each wrapper from here on only fixes the target activity and delegates to the FrwBusType
     * startFrwActivity.
     */
    public static void startSlidrContactActivity(Context context, FrwBusType themeType,
            FrwBusType layerType, Intent intent) {
        startFrwActivity(context, themeType, layerType, FrwBusType.tplSlidrContactActivity, intent);
    }

    public static void startSlidrThirdActivity(Context context, FrwBusType themeType,
            FrwBusType layerType, Intent intent) {
        startFrwActivity(context, themeType, layerType, FrwBusType.tplSlidrThirdActivity, intent);
    }

    public static void startSimpleActivity(Context context, FrwBusType themeType,
            FrwBusType layerType, Intent intent) {
        startFrwActivity(context, themeType, layerType, FrwBusType.tplSimpleActivity, intent);
    }

    public static void startSlidrSearchActivity(Context context, FrwBusType themeType,
            FrwBusType layerType, Intent intent) {
        startFrwActivity(context, themeType, layerType, FrwBusType.tplSlidrSearchActivity, intent);
    }

    public static void startSlidrChatActivity(Context context, FrwBusType themeType,
            FrwBusType layerType, Intent intent) {
        startFrwActivity(context, themeType, layerType, FrwBusType.tplSlidrChatActivity, intent);
    }
    
    public static void startGeneralActivity(Context context, FrwBusType themeType,
            FrwBusType layerType, Intent intent) {
        startFrwActivity(context, themeType, layerType, FrwBusType.tplGeneralActivity, intent);
    }

    public static void startDialogActivity(Context context, FrwBusType themeType,
            FrwBusType layerType, Intent intent) {
        startFrwActivity(context, themeType, layerType, FrwBusType.tplDialogActivity, intent);
    }

    public static void startFrwActivity(Context context, FrwBusType themeType,
            FrwBusType layerType, FrwBusType respageType, Intent intent) {
        // The FrwBusType path: all three types are resolved to strings by the public buildIntent
        // before launch.
        startCommonActivity(context, buildIntent(context, intent, themeType, layerType,
                respageType));
    }

    /* 统一跳转接口 */
    public static void startCommonActivity(Context context, Intent intent) {
        // Only the context is checked. A null context skips the launch silently.
        if (context != null) {
            context.startActivity(intent);
        }
    }

    @Deprecated
    public static void startHoriSlidrActivity(Context context, FrwBusType themeType,
            FrwBusType layerType, Intent intent) {
        startFrwActivity(context, themeType, layerType, FrwBusType.tplHoriSlidrActivity, intent);
    }

    /**
     * Starts a plugin host activity that is named by a string, so a rename of that class is not
     * caught at compile time. The extras pass act type 0, the implementation class name and the
     * apk path under fixed keys.
     */
    public static void startPluginActivity(Context context, String path, String className) {
        if (context != null) {
            Intent intent = new Intent();
            intent.putExtra("_act_type", 0);
            intent.putExtra("_act_impl", className);
            intent.putExtra("_plugin_apkpath", path);
            intent.setComponent(new ComponentName(context,
                    "com.baidu.clouda.mobile.framework.plugin.PluginHostActivity"));
            context.startActivity(intent);
        }
    }

    /**
     * Unlike the private String overload, each non-null type here is first mapped by
     * parseValueForType. Activity constants become class names and all others become their
     * constant names.
     */
    public static Intent buildIntent(Context context, Intent intent, FrwBusType themeType,
            FrwBusType layerType, FrwBusType respageType) {
        FrwIntent.Builder builder = new FrwIntent.Builder(context, intent);

        if (themeType != null) {
            builder.setString(FrwIntent.FrwIntentType.intent_theme_json,
                    ActivityUtils.parseValueForType(themeType));
        }
        if (layerType != null) {
            builder.setString(FrwIntent.FrwIntentType.intent_layer_json,
                    ActivityUtils.parseValueForType(layerType));
        }
        if (respageType != null) {
            builder.setClassName(ActivityUtils.parseValueForType(respageType));
        }

        return builder.build();
    }

    /**
     * Always targets tplGeneralActivity. The activity is still required as the builder's context
     * even when a fragment is given. A null activity means nothing is started, even if a fragment
     * is present.
     */
    public static void startActivityForResult(Activity activity, Fragment fragment,
            FrwBusType themeType, FrwBusType layerType, Intent intent,
            int requestCode) {
        if (activity != null) {
            Intent startIntent = buildIntent(activity, intent, themeType, layerType,
                    FrwBusType.tplGeneralActivity);
            if (fragment != null) {
                fragment.startActivityForResult(startIntent, requestCode);
            } else {
                activity.startActivityForResult(startIntent, requestCode);
            }
        }
    }

    /**
     * Null and empty selectedImages are treated the same: default_list is only added when the list
     * has at least one entry. The other three options are always written.
     */
    public static void startMultiImageSelectorActivityForResult(Activity activity,
            Fragment fragment, int requestCode, int selectCountMode, boolean showCamera,
            int maxSelectCount,
            ArrayList<String> selectedImages) {
        if (activity != null) {
            Intent intent = new Intent(activity, MultiImageSelectorActivity.class);
            intent.putExtra("show_camera", showCamera);
            intent.putExtra("max_select_count", maxSelectCount);
            intent.putExtra("select_count_mode", selectCountMode);
            if (selectedImages != null && selectedImages.size() > 0) {
                intent.putExtra("default_list", selectedImages);
            }

            if (fragment != null) {
                fragment.startActivityForResult(intent, requestCode);
            } else {
                activity.startActivityForResult(intent, requestCode);
            }
        }
    }

    public static void startSlidrActivityForResult(Activity activity, Fragment fragment,
            FrwBusType themeType,
            FrwBusType layerType, Intent intent,
            int requestCode) {
        if (activity != null) {
            Intent startIntent = ActivityUtils.buildIntent(activity, intent, themeType, layerType,
                    FrwBusType.tplSlidrActivity);
            // setFlags replaces all flags on the built intent rather than adding to them, so any
            // flags the builder carried over are dropped in favour of FLAG_ACTIVITY_CLEAR_TOP
            // alone.
            startIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            if (fragment != null) {
                fragment.startActivityForResult(startIntent, requestCode);
            } else {
                activity.startActivityForResult(startIntent, requestCode);
            }
        }
    }

    public static void startThirdActivityForResult(Activity activity, Fragment fragment,
            FrwBusType themeType, FrwBusType layerType, Intent intent,
            int requestCode) {
        // Same pattern as startActivityForResult, but targets tplSlidrThirdActivity and leaves the
        // flags untouched.
        if (activity != null) {
            Intent startIntent = ActivityUtils.buildIntent(activity, intent, themeType, layerType,
                    FrwBusType.tplSlidrThirdActivity);
            if (fragment != null) {
                fragment.startActivityForResult(startIntent, requestCode);
            } else {
                activity.startActivityForResult(startIntent, requestCode);
            }
        }
    }

    public static void startDialogActivityForResult(Activity activity, Fragment fragment,
            FrwBusType themeType, FrwBusType layerType, Intent intent,
            int requestCode) {
        // Dialog variant: the theme normally names a raw_dialog_* constant, whose name is passed
        // through unchanged.
        if (activity != null) {
            Intent startIntent = buildIntent(activity, intent, themeType, layerType,
                    FrwBusType.tplDialogActivity);
            if (fragment != null) {
                fragment.startActivityForResult(startIntent, requestCode);
            } else {
                activity.startActivityForResult(startIntent, requestCode);
            }
        }
    }
    
    /**
     * There is no null check here. A null context reaches startCommonActivity, which skips the
     * launch.
     */
    public static void showInstallDialog(Context context, String path, String version) {
        Intent intent = new Intent();
        intent.putExtra("extra_path", path);
        intent.putExtra("extra_version", version);
        // The install-confirm dialog is the theme and there is no layer. The path and version
        // travel as the extra_path and extra_version extras.
        ActivityUtils.startDialogActivity(context, FrwBusType.raw_dialog_install_confirm, null, intent);
    }

    public static void openSettingMenu(Activity activity) {
        // Only a TplGeneralActivity can open the menu; any other activity is ignored.
        if (activity != null && activity instanceof TplGeneralActivity) {
            ((TplGeneralActivity) activity).openSettingMenu();
        }
    }

    /**
     * Press back key twice within 2000 ms to exit the application.
     */
    public static boolean canExitOnBackKey(Context context) {
        // Worked example: with mLastBackKeyTime at 0, a press at 10000 ms has a gap of 10000,
        // which is at least 2000, so it records 10000, shows the toast and returns false. A press
        // at 11500 has a gap of 1500, so it clears the token, disconnects, cancels notifications,
        // releases resources and returns true. The method finishes no activity itself; the caller
        // acts on the true result.
        long curTime = System.currentTimeMillis();
        boolean canExit = false;
        if (curTime - mLastBackKeyTime < BACK_KEY_EXIT_INTERVAL) {
            canExit = true;
            AccountManager.clearToken(context);
            AccountManager.disconnect(context);
            if (MsgNotifyManager.getInstance(context) != null) {
                MsgNotifyManager.getInstance(context).cancelNotification();
            }
            killProcess();
        } else {
            // The timestamp is only updated on a first press, so after an exit a further press
            // within 2000 ms also takes the exit branch.
            mLastBackKeyTime = curTime;
            ToastUtils.showToast(context, R.string.action_exit);
        }

        return canExit;
    }

    /**
     * 释放资源后，在新任务中跳转到AccountBeginActivity
     */
    public static void startAccountBeginActivity(Context context) {
        if (context != null) {
            // Resources are released before the new task starts. NEW_TASK lets a non-activity
            // context launch the activity, and CLEAR_TASK removes the screens left in the old
            // task.
            killProcess();
            Intent intent = new Intent(context, AccountBeginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        }
    }
    
    /**
     * Set to true only by finishAllActivity in this class. Nothing here resets it except
     * setFinishAllAcvitiy.
     */
    private static boolean mFinishAllActivity = false;
    public static boolean isFinishAllActivity(){
    	return mFinishAllActivity;
    }
    
    public static void setFinishAllAcvitiy(boolean finish){
    	mFinishAllActivity = finish;
    }
    
    /**
     * Runs the same account teardown as the back-key exit. It then sets the flag before starting
     * StartActivity in a cleared new task, so the flag is already true when the old screens are
     * torn down.
     */
    public static void finishAllActivity(Context context) {
    	if(context != null) {
    		AccountManager.clearToken(context);
	        AccountManager.disconnect(context);
	        MsgNotifyManager.getInstance(context).cancelNotification();
	        Intent intent = new Intent(context, StartActivity.class);    	
	        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
	        ActivityUtils.setFinishAllAcvitiy(true);
	        context.startActivity(intent);
    	}    	
    }

    /**
     * Releases the database helper, then the image loader. The isInited check leaves a loader that
     * was never initialized alone.
     */
    public static void killProcess() {
        LogUtils.d1("###exit, close db.");
        InstanceUtils.realeaseDbUtilsInstance();
        LogUtils.d1("###exit, close cache.");
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().destroy();
        }
    }
    
    public static void gotoSettingUi(Context context) {
        if (context != null) {
            // Opens the system Settings screen. A null context is skipped.
            Intent intent = new Intent(Settings.ACTION_SETTINGS);
            context.startActivity(intent);
        }
    }
}
