/* Stand-in for the IM SDK's chatuser.Utility (naming anonymous users). */
package com.baidu.android.imsdk.chatuser;

import android.text.TextUtils;

public class Utility {
    public static String createAnonyMousUserName(IpInfo info) {
        if (info == null) {
            return "匿名用户";
        }
        String place = !TextUtils.isEmpty(info.getCity()) ? info.getCity()
                : !TextUtils.isEmpty(info.getProv()) ? info.getProv() : "";
        return place + "匿名用户";
    }
}
