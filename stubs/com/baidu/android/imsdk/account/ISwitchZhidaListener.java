/* Stand-in for the IM SDK's ISwitchZhidaListener. */
package com.baidu.android.imsdk.account;

import com.baidu.android.imsdk.IMListener;

public interface ISwitchZhidaListener extends IMListener {
    void onSwitchZhidaResult(int errorCode, String msg);
}
