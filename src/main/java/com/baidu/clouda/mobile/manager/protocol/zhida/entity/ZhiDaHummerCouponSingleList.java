/*
 * Models a paged list of per-template coupon statistics, each entry identified by rule id and
 * title. HummerCouponSingleType lets getValue and setValue address the eight string fields
 * generically. The Parcelable code writes and reads those same eight fields in one shared order,
 * so entries survive a parcel round trip. nextPn is tagged with the next_pn key.
 */
package com.baidu.clouda.mobile.manager.protocol.zhida.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.clouda.mobile.utils.JsonUtils;

public class ZhiDaHummerCouponSingleList extends ZhiDaEntity {
    /**
     * Each constant maps to one field in both switches. A constant added without extending both
     * would make getValue return null and setValue do nothing for it.
     */
    public static enum HummerCouponSingleType {
        TYPE_RULE_ID,
        TYPE_TITLE,
        TYPE_PV,
        TYPE_UV,
        TYPE_RECV_NUM,
        TYPE_RECV_RATE,
        TYPE_USED_NUM,
        TYPE_USED_RATE;
    }

    /**
     * The list and page counters are plain fields; nothing here checks that the list length agrees
     * with ps or total.
     */
    public ZhiDaHummerCouponSingleEntity[] list;
    public int success;
    public String info;
    public int pn;
    public int ps;
    public int total;
    @JsonUtils.JsonField("next_pn")
    public int nextPn;

    /**
     * 单个模板数据的统计
     */
    public static class ZhiDaHummerCouponSingleEntity extends ZhiDaEntity implements Parcelable {// 单个模板统计数据
        @JsonUtils.JsonField("rule_id")
        public String ruleId;
        public String title;
        public String pv;
        public String uv;
        @JsonUtils.JsonField("recv_num")
        public String recvNum;
        @JsonUtils.JsonField("recv_rate")
        public String recvRate;
        @JsonUtils.JsonField("used_num")
        public String usedNum;
        @JsonUtils.JsonField("used_rate")
        public String usedRate;

        /**
         * 根据不同的类型获取对应的数据
         * 
         * @param type 数据类型
         * @return 对应类型的值
         */
        public String getValue(final HummerCouponSingleType type) {
            // A null type throws NullPointerException at the switch. Every constant has a case, so
            // default is only a guard, and an unset field yields null.
            String result = null;
            switch (type) {
                case TYPE_RULE_ID:
                    result = ruleId;
                    break;
                case TYPE_TITLE:
                    result = title;
                    break;
                case TYPE_PV:
                    result = pv;
                    break;
                case TYPE_UV:
                    result = uv;
                    break;
                case TYPE_RECV_NUM:
                    result = recvNum;
                    break;
                case TYPE_RECV_RATE:
                    result = recvRate;
                    break;
                case TYPE_USED_NUM:
                    result = usedNum;
                    break;
                case TYPE_USED_RATE:
                    result = usedRate;
                    break;
                default:
                    break;
            }
            return result;
        }

        /**
         * 根据不同的类型设置对应的数据
         * 
         * @param type 数据类型
         * @param s 要设置的值
         */
        public void setValue(final HummerCouponSingleType type, final String s) {
            // Stores s as given, null included and without parsing, so numeric fields stay strings
            // such as "12"; a null type throws at the switch.
            switch (type) {
                case TYPE_RULE_ID:
                    ruleId = s;
                    break;
                case TYPE_TITLE:
                    title = s;
                    break;
                case TYPE_PV:
                    pv = s;
                    break;
                case TYPE_UV:
                    uv = s;
                    break;
                case TYPE_RECV_NUM:
                    recvNum = s;
                    break;
                case TYPE_RECV_RATE:
                    recvRate = s;
                    break;
                case TYPE_USED_NUM:
                    usedNum = s;
                    break;
                case TYPE_USED_RATE:
                    usedRate = s;
                    break;
                default:
                    break;
            }
        }

        @Override
        public int describeContents() {
            // Returns 0 because only strings are written, with no file descriptors.
            return 0;
        }

        @Override
        public void writeToParcel(final Parcel parcel, final int i) {
            // Writes in the order ruleId, title, pv, uv, recvNum, recvRate, usedNum, usedRate,
            // which must match the parcel constructor. Inherited error fields are not written and
            // come back null.
            parcel.writeString(ruleId);
            parcel.writeString(title);
            parcel.writeString(pv);
            parcel.writeString(uv);
            parcel.writeString(recvNum);
            parcel.writeString(recvRate);
            parcel.writeString(usedNum);
            parcel.writeString(usedRate);
        }

        /**
         * Static creator through which Android rebuilds single entries and entry arrays from a
         * parcel.
         */
        public static final Creator<ZhiDaHummerCouponSingleEntity> CREATOR = new Creator<ZhiDaHummerCouponSingleEntity>() {

            @Override
            public ZhiDaHummerCouponSingleEntity createFromParcel(Parcel source) {
                return new ZhiDaHummerCouponSingleEntity(source);
            }

            @Override
            public ZhiDaHummerCouponSingleEntity[] newArray(int size) {
                return new ZhiDaHummerCouponSingleEntity[size];
            }
        };

        /**
         * Reads back in writeToParcel's order; reading title before ruleId would swap the two
         * values.
         */
        private ZhiDaHummerCouponSingleEntity(final Parcel parcel) {
            ruleId = parcel.readString();
            title = parcel.readString();
            pv = parcel.readString();
            uv = parcel.readString();
            recvNum = parcel.readString();
            recvRate = parcel.readString();
            usedNum = parcel.readString();
            usedRate = parcel.readString();
        }

        /**
         * Public empty constructor for building entries outside parceling, since the parcel
         * constructor is private.
         */
        public ZhiDaHummerCouponSingleEntity() {
        }
    }
}
