/* Stand-in for the IM SDK's IZhidaSubChangeListener. */
package com.baidu.android.imsdk.zhida;

import com.baidu.android.imsdk.IMListener;

public interface IZhidaSubChangeListener extends IMListener {
}
