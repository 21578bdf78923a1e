/* Stand-in for the IM SDK's TodoAfterLogin. */
package com.baidu.android.imsdk.account;

public interface TodoAfterLogin {
    void todo(boolean loginStatus);
}
