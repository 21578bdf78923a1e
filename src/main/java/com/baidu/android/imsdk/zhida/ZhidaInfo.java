/*
 * Parcelable record of one Zhida account: its ids, display strings, subscription and notification
 * flags, status and a soft expiry time. Instances cross process boundaries through Parcel, with
 * CREATOR delegating to ZhidaInfoCreator, and can be sorted by the pinyin of their name through
 * PinYinObject. PERIOD_OF_VALIDITY equals 15 days in milliseconds (15*24*3600*1000 =
 * 1,296,000,000). Strings start empty, paid and status start at -1, and softTtl starts at 0, so a
 * fresh instance reports expired until a TTL is set.
 */
package com.baidu.android.imsdk.zhida;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.baidu.android.imsdk.ZhidaInfoCreator;
import com.baidu.android.imsdk.utils.PinYinUtils;

/**
 * <p>Title: ZhidaInfo</p>
 */
public class ZhidaInfo implements Parcelable, PinYinUtils.PinYinObject {
    /**
     * 公众账号失效长期时间
     */
    public static final long PERIOD_OF_VALIDITY = 15L * 24 * 3600 * 1000;
    /** 公众Id. */
    private long appid;
    private String apiKey = "";
    private String logoUrl = "";
    /** 公众号名称. */
    private String name = "";
    /** 公众号描述. */
    private String summary = "";
    private String entry = "";
    /**
     * -1 is the unset value here and survives a Parcel round trip unchanged.
     */
    private long paid = -1;
    /** 是否订阅. */
    private boolean subscribe = false;
    /** 是否接收通知. */
    private boolean acceptMsg = false;
    /** 帐号状态. */
    private int status = -1;
    /**
     * Cached pinyin of name, filled lazily by getUserNamePy. It is not written to the Parcel, so
     * an unparceled copy recomputes it on first use.
     */
    private String namePy = null;
    /** 到期时间. */
    private long softTtl;

    public long getAppid() {
        return appid;
    }

    public void setAppid(long appid) {
        this.appid = appid;
    }

    public String getApiKey() {
        return apiKey;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getEntry() {
        return entry;
    }

    public void setEntry(String entry) {
        this.entry = entry;
    }

    public long getPaid() {
        return paid;
    }

    public void setPaid(long paid) {
        this.paid = paid;
    }

    public boolean isSubscribe() {
        return subscribe;
    }

    public void setIsSubscribe(boolean subscribe) {
        this.subscribe = subscribe;
    }

    public boolean isAcceptMsg() {
        return acceptMsg;
    }

    public void setIsAcceptMsg(boolean acceptMsg) {
        this.acceptMsg = acceptMsg;
    }

    /**
     * softTtl is treated as a wall-clock time in milliseconds. With the default of 0 it is always
     * earlier than now, so this returns true.
     */
    public boolean isExpire() {
        return softTtl < System.currentTimeMillis();
    }

    public long getSoftTtl() {
        return softTtl;
    }

    public void setSoftTtl(long softTtl) {
        this.softTtl = softTtl;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public ZhidaInfo() {
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them; adding or reordering a field
     * on only one side shifts every later read. A boolean comes back true only when the stored int
     * is 1.
     */
    public ZhidaInfo(Parcel in) {
        appid = in.readLong();
        apiKey = in.readString();
        logoUrl = in.readString();
        name = in.readString();
        summary = in.readString();
        entry = in.readString();
        paid = in.readLong();
        subscribe = (in.readInt() == 1) ? true : false;
        acceptMsg = (in.readInt() == 1) ? true : false;
        status = in.readInt();
        softTtl = in.readLong();
    }

    /**
     * Android looks up this static field by name when unparceling.
     */
    public static final Parcelable.Creator<ZhidaInfo> CREATOR = new ZhidaInfoCreator();

    /**
     * logoUrl is printed under the label iconUrl and summary under desc; status and softTtl are
     * not printed.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("ZhidaInfo [ ");

        builder.append(" appid=").append(appid).append(",");
        builder.append(" apiKey=").append(apiKey).append(", ");
        builder.append(" iconUrl=").append(logoUrl).append(", ");
        builder.append(" name=").append(name).append(", ");
        builder.append(" desc=").append(summary).append(", ");
        builder.append(" entry=").append(entry).append(", ");
        builder.append(" paid=").append(paid).append(", ");
        builder.append(" isSubscribe=").append(subscribe).append(", ");
        builder.append(" isAcceptMsg=").append(acceptMsg).append("]");

        return builder.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Booleans are written as 1 or 0 ints to match the reads in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(appid);
        out.writeString(apiKey);
        out.writeString(logoUrl);
        out.writeString(name);
        out.writeString(summary);
        out.writeString(entry);
        out.writeLong(paid);
        out.writeInt(subscribe ? 1 : 0);
        out.writeInt(acceptMsg ? 1 : 0);
        out.writeInt(status);
        out.writeLong(softTtl);
    }

    /**
     * Pinyin is computed on the first call, or whenever the cached value is empty, and then kept.
     * A null result from PinYinUtils is stored as an empty string, so this never returns null and
     * an empty result is tried again on the next call.
     */
    @Override
    public String getUserNamePy() {
        if (TextUtils.isEmpty(namePy)) {
            namePy = PinYinUtils.getPy(name);
        }
        if (namePy == null) {
            namePy = "";
        }
        return namePy;
    }
}
