// Stand-in for the crash/feedback SDK's helper com.baidu.batsdk.util.DisplayUtils
// (outside code, not in the repository).
package com.baidu.batsdk.util;

import android.content.Context;

public final class DisplayUtils {

    private DisplayUtils() {
    }

    /** dp to pixels, rounded. */
    public static int dipToPx(Context context, int dip) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dip * density + 0.5f);
    }
}
