/*
 * Listener for the result of a type lookup for a paid.
 */
package com.baidu.android.imsdk.zhida;

import com.baidu.android.imsdk.IMListener;

public interface IGetPaTypeListener extends IMListener {

    void onGetPaType(int errorCode, String msg, long paid,  int type);
}
