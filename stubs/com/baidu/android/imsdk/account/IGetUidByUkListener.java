/* Stand-in for the IM SDK's IGetUidByUkListener. */
package com.baidu.android.imsdk.account;

import com.baidu.android.imsdk.IMListener;

import java.util.Map;

public interface IGetUidByUkListener extends IMListener {
    void onGetUidByUkResult(int errorCode, String msg, long[] uks, Map<Long, Long> ukToUid);
}
