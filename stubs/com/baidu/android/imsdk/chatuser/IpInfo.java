/* Stand-in for the IM SDK's IpInfo: where an anonymous user is (used to name them). */
package com.baidu.android.imsdk.chatuser;

public class IpInfo {
    private String mProv;
    private String mCity;

    public String getProv() {
        return mProv;
    }

    public String getCity() {
        return mCity;
    }
}
