/* Stand-in for the IM SDK's ZhidaSyncManager: holds the zhida manager the sync listener calls back. */
package com.baidu.android.imsdk;

import android.content.Context;

import com.baidu.android.imsdk.zhida.ZhidaManagerImpl;

class ZhidaSyncManager {
    final ZhidaManagerImpl zhidaManager;

    ZhidaSyncManager(Context context) {
        zhidaManager = ZhidaManagerImpl.getInstance(context);
    }

    void sync() {
        zhidaManager.querySubscribedZhidaList(new SubscribedZhidaSyncListener(this));
    }
}
