/*
 * Completes a switch to a zhida account once its info lookup returns. A failed lookup is turned
 * into success when the caller already supplied a ZhidaInfo whose paid is not -1, and that
 * supplied info is then used. On success the zhida app id and the info's paid are saved in
 * IMConfigInternal. The possibly rewritten code and message then go to the switch listener, if
 * there is one.
 */
package com.baidu.android.imsdk;

import android.util.Log;

import com.baidu.android.imsdk.account.AccountManagerImpl;
import com.baidu.android.imsdk.account.ISwitchZhidaListener;
import com.baidu.android.imsdk.internal.IMConfigInternal;
import com.baidu.android.imsdk.utils.LogUtils;
import com.baidu.android.imsdk.zhida.IGetZhidaInfoListener;
import com.baidu.android.imsdk.zhida.ZhidaInfo;

public class SwitchZhidaCallback implements IGetZhidaInfoListener {
	
	final AccountManagerImpl accountManager;
	final ZhidaInfo zhidaInfo;
	final ISwitchZhidaListener listener;
	final long zhidaAppid;
	
	public SwitchZhidaCallback(AccountManagerImpl accountManager, ZhidaInfo zhidaInfo, ISwitchZhidaListener listener, long zhidaAppid) {
		this.accountManager = accountManager;
		this.zhidaInfo = zhidaInfo;
		this.listener = listener;
		this.zhidaAppid = zhidaAppid;
	}

	@Override
	public void onGetZhidaInfoResult(int errorCode, String errorMessage, long paId, ZhidaInfo zhidaInfo) {
		Log.d(AccountManagerImpl.getTag(), "----onSwitchZhidaResult--- errorCode:" + errorCode);
        // Example: code 500 with a supplied info whose paid is 7 becomes code 0, and 7 is saved;
        // with no supplied info the 500 reaches the listener and nothing is saved.
        if (errorCode != 0 && this.zhidaInfo != null && this.zhidaInfo.getPaid() != -1) {
            errorCode = 0;
            errorMessage = "Sucess!";
            zhidaInfo = this.zhidaInfo;
        }
	    LogUtils.d(AccountManagerImpl.getTag(), "listener=" + listener + "  zhidaInfo="
                + (zhidaInfo == null ? "null" : zhidaInfo.toString()));
        // On a real success the lookup's own zhidaInfo is used, and it is dereferenced without a
        // null check.
        if (errorCode == 0) {
            IMConfigInternal.getInstance().setZhidaAppid(AccountManagerImpl.getAppContext(), zhidaAppid);
            IMConfigInternal.getInstance().setPaid(AccountManagerImpl.getAppContext(), zhidaInfo.getPaid());
        }
	    LogUtils.d(AccountManagerImpl.getTag(), "listener=" + listener);
	    if (listener != null) {
	        listener.onSwitchZhidaResult(errorCode, errorMessage);
	    }
	}

}
