/* Stand-in for the IM SDK's IMListener marker interface. */
package com.baidu.android.imsdk;

public interface IMListener {
}
