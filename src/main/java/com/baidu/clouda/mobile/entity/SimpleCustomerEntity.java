/*
 * Holds a compact customer record stored in the customers table and passed between Android
 * components as a Parcelable. The two from factories build or refresh a record from an IM chat
 * session or from a customer list entry, equals decides identity from id, appId, uid and imId, and
 * writeToParcel and the private Parcel constructor must keep the same field order.
 */
package com.baidu.clouda.mobile.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.baidu.android.imbclient.entity.ChildListInfo;
import com.baidu.android.imsdk.chatmessage.ChatSession;
import com.baidu.clouda.mobile.manager.data.DataEntity;
import com.baidu.clouda.mobile.utils.JsonUtils;
import com.lidroid.xutils.db.annotation.Table;

@Table(name = "customers")
public class SimpleCustomerEntity extends DataEntity implements Parcelable {

    @JsonUtils.JsonIgnore
    public static final Parcelable.Creator<SimpleCustomerEntity> CREATOR = new Parcelable.Creator<SimpleCustomerEntity>() {

        @Override
        public SimpleCustomerEntity createFromParcel(Parcel source) {
            return new SimpleCustomerEntity(source);
        }

        @Override
        public SimpleCustomerEntity[] newArray(int size) {
            return new SimpleCustomerEntity[size];
        }

    };

    public String uid;

    public String crmId;

    public String appId;

    public String imId;

    public String portrait;

    public String displayName;

    public String remarkName;

    /**
     * Stored as 1 for starred and 0 otherwise; getStarFlag and setStarFlag convert to and from
     * boolean.
     */
    public int starFlag;

    public int chatFlag;

    public String chatDate;

    public SimpleCustomerEntity() {

    }

    /**
     * Returns the given customer unchanged, possibly null, when chatSession is null; a null
     * customer yields a new one keyed by appId, with the contacter as imId. The display name is
     * overwritten from the session, but the portrait is filled only while still empty, so an
     * existing avatar is kept.
     */
    public static SimpleCustomerEntity fromChatSession(SimpleCustomerEntity customer, String appId,
            ChatSession chatSession) {
        if (chatSession != null) {
            if (customer == null) {
                customer = new SimpleCustomerEntity();
                customer.appId = appId;
                customer.imId = String.valueOf(chatSession.getContacter());
            }

            customer.displayName = chatSession.getName();
            if (TextUtils.isEmpty(customer.portrait)) {
                customer.portrait = chatSession.getIconUrl();
            }
        }

        return customer;
    }

    /**
     * Unlike fromChatSession, this overwrites crmId, uid, portrait, displayName and remarkName on
     * an existing customer; appId and imId are set only when a new record is created.
     */
    public static SimpleCustomerEntity fromCustomerEntity(SimpleCustomerEntity customer,
            ChildListInfo.CustomerEntity customerEntity) {
        if (customerEntity != null) {
            if (customer == null) {
                customer = new SimpleCustomerEntity();
                customer.appId = customerEntity.appId;
                customer.imId = customerEntity.uk;
            }
            customer.crmId = customerEntity.id;
            customer.uid = customerEntity.uid;
            customer.portrait = customerEntity.portrait;
            customer.displayName = customerEntity.displayName;
            customer.remarkName = customerEntity.remarkName;
        }

        return customer;
    }

    public String getPortrait() {
        return portrait;
    }

    /**
     * A null portrait is ignored so a missing value cannot erase a known one.
     */
    public void setPortrait(String portrait) {
        if (portrait != null) {
            this.portrait = portrait;
        }
    }

    public String getRemarkName() {
        return remarkName;
    }

    public void setRemarkName(String remarkName) {
        this.remarkName = remarkName;
    }

    public boolean getStarFlag() {
        return starFlag == 1;
    }

    public void setStarFlag(boolean starFlag) {
        this.starFlag = starFlag ? 1 : 0;
    }

    public boolean getChatFlag() {
        return chatFlag == 1;
    }

    public String getChatDate() {
        return chatDate;
    }

    public void setChatFlag(boolean chatFlag, String chatDate) {
        this.chatFlag = chatFlag ? 1 : 0;
        this.chatDate = chatDate;
    }

    /**
     * Equal ids win outright; otherwise, with matching appId, a matching uid or imId is enough,
     * and TextUtils.equals counts two nulls as equal, so two records with the same appId and both
     * uids null compare equal. Other types fall back to super.equals.
     */
    @Override
    public boolean equals(Object o) {
        boolean result = super.equals(o);
        if (o instanceof SimpleCustomerEntity) {
            SimpleCustomerEntity other = (SimpleCustomerEntity) o;
            if (other.id == this.id) {
                return true;
            } else if (TextUtils.equals(other.appId, this.appId)) {
                result = TextUtils.equals(other.uid, this.uid)
                        || TextUtils.equals(other.imId, this.imId);
            }
        }

        return result;

    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match the Parcel constructor's read order exactly, since Parcel values
     * carry no names.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.imId);
        dest.writeString(this.uid);
        dest.writeString(this.crmId);
        dest.writeString(this.appId);
        dest.writeString(this.portrait);
        dest.writeString(this.displayName);
        dest.writeString(this.remarkName);
        dest.writeInt(this.starFlag);
        dest.writeInt(this.chatFlag);
        dest.writeString(this.chatDate);
    }

    private SimpleCustomerEntity(Parcel in) {
        this.id = in.readInt();
        this.imId = in.readString();
        this.uid = in.readString();
        this.crmId = in.readString();
        this.appId = in.readString();
        this.portrait = in.readString();
        this.displayName = in.readString();
        this.remarkName = in.readString();
        this.starFlag = in.readInt();
        this.chatFlag = in.readInt();
        this.chatDate = in.readString();
    }

}
