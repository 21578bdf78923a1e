/* Stand-in for the IM SDK's IQuerySubscribedZhidaListListener. */
package com.baidu.android.imsdk.zhida;

import com.baidu.android.imsdk.IMListener;

import java.util.List;

public interface IQuerySubscribedZhidaListListener extends IMListener {
    void onQuerySubscribedZhidaResult(int errorCode, String msg, List<ZhidaInfo> list);
}
