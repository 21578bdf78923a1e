/*
 * Helpers for views: a global throttle for fast clicks, a money-unit list parsed once from a JSON
 * string resource, and publishing a toolbar enable or disable event through TplEventHub.
 */
package com.baidu.clouda.mobile.utils;

import android.content.Context;

import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.framework.FrwProp;
import com.baidu.clouda.mobile.framework.IFrwExt;
import com.baidu.clouda.mobile.template.TplEventHub;

/**
 * 控件相关工具
 */
public class WidgetUtils {
    /** 两次点击的最短间隔 */
    private static final long FAST_CLICK_INTERVAL = 500L;
    /**
     * Time of the last click that was let through; shared by every caller, so a click in one place
     * can throttle a click in another.
     */
    private static long sLastClickTime;

    private static CommonUtils.MoneyUnit[] sMoneyUnits;

    /**
     * 距上次点击不足500ms时为快速点击（时钟回拨后不算）
     */
    public static synchronized boolean isFastClick() {
        long now = System.currentTimeMillis();
        // Example: last 1000, now 1300 is fast and leaves the stored time at 1000; now 1600 is not
        // fast and stores 1600. A clock earlier than the stored time counts as not fast and resets
        // it.
        if (now >= sLastClickTime && now - sLastClickTime < FAST_CLICK_INTERVAL) {
            return true;
        }
        sLastClickTime = now;
        return false;
    }

    /**
     * 金额单位，按factor从大到小排列
     */
    public static CommonUtils.MoneyUnit[] getMoneyUnits(Context context) {
        // Parsed on first use. On failure the error is logged and null is returned, and parsing is
        // tried again on the next call.
        if (sMoneyUnits == null) {
            try {
                sMoneyUnits = JsonUtils.fromJson(context.getString(R.string.money_units),
                        CommonUtils.MoneyUnit[].class);
            } catch (Exception e) {
                LogUtils.e1("e=" + e);
            }
        }
        return sMoneyUnits;
    }

    /**
     * 显示或隐藏当前页面CptSimpleToolbar的操作按钮
     */
    public static void showCptToolbar(Context context, boolean enabled) {
        // Contexts that are not IFrwExt publish nothing.
        if (context instanceof IFrwExt) {
            TplEventHub.OnToolbarAction action = new TplEventHub.OnToolbarAction(
                    ((IFrwExt) context).getFrwContext());
            action.params = new FrwProp.Builder().setTag(TplEventHub.CrmParamType.notifyToolbarAction)
                    .setBoolean(TplEventHub.CrmParamType.enabled, enabled).build();
            action.publish();
        }
    }
}
