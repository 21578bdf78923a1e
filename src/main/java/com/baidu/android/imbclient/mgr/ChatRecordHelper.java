/*
 * Static glue between login state, IM settings and the event hub. clearAndReLogin switches the IM
 * account to a lapp id using the current login's bduss. updateIMSetting turns a boolean array into
 * ring and vibrate preferences. publishChatAppIdChangedAction announces an app-id change to the
 * whole application.
 */
package com.baidu.android.imbclient.mgr;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.util.SparseBooleanArray;

import com.baidu.android.imbclient.utils.IMConfigUtils;
import com.baidu.android.imsdk.account.AccountManager;
import com.baidu.android.imsdk.account.ISwitchZhidaListener;
import com.baidu.clouda.mobile.framework.FrwProp;
import com.baidu.clouda.mobile.login.LoginManager;
import com.baidu.clouda.mobile.template.TplEventHub;
import com.baidu.clouda.mobile.utils.LogUtils;

public class ChatRecordHelper {

	public static void clearAndReLogin(Context context, FragmentActivity activity, String appid,
			ISwitchZhidaListener callback) {
		try {
			String uid = LoginManager.getInstance().getUserId();
			LogUtils.d1("msg.id is " + appid + " passport uid is " + uid);
			// A null or non-numeric appid throws here; the catch only logs it, so setZhidaAppid is
			// not reached and the callback is never handed on.
			long lappId = Long.parseLong(appid);
			String bduss = LoginManager.getInstance().getBduss();
			LogUtils.d1("@@@@@@@@@@@@@@ appid is %s", lappId);
			AccountManager.setZhidaAppid(context, lappId, bduss, callback);
		} catch (Exception e) {
			LogUtils.d1("e=" + e);
		}
	}

	public static void updateIMSetting(Context context, SparseBooleanArray result) {
		LogUtils.d1("result=" + result);
		boolean enable = false;
		// Slot 0 is the master switch, and slots 1 and 2 hold ring and vibrate. Missing keys
		// default to true, so a null array turns both off while an empty array turns both on.
		if (null != result) {
			enable = result.get(0, true);
		}
		IMConfigUtils config = IMConfigUtils.getInstance(context);
		if (enable) {
			boolean isRing = result.get(1, true);
			boolean isVibrate = result.get(2, true);
			config.setRingTip(isRing);
			config.setVibrateTip(isVibrate);
		} else {
			config.setRingTip(false);
			config.setVibrateTip(false);
		}
	}

	public static void publishChatAppIdChangedAction(Context ctx, final int errCode, final long lappId) {
		// A zero lappId or a null context publishes nothing.
		if (ctx != null && lappId != 0) {
			TplEventHub.OnGlobalAction action = new TplEventHub.OnGlobalAction(ctx.getApplicationContext());
			action.params = new FrwProp.Builder()
					.setTag(TplEventHub.CrmParamType.notifyChatAppIdChanged)
					.setInt(TplEventHub.CrmParamType.errorCode, errCode)
					.setLong(TplEventHub.CrmParamType.appId, lappId)
					.build();
			action.publish();
		}
	}
}
