/*
 * Models one response of per-date order statistics: a few top-level counters plus an array of row
 * entities whose figures are all kept as raw strings. Each row can be read or written generically
 * through a HummerOrderType constant with getValue and setValue, so callers can pick a column by
 * enum value instead of by field. Rows are also Parcelable, and they survive an Android Parcel
 * round trip only because writeToParcel and the private Parcel constructor use the same field
 * sequence. ORDER_DESC and ORDER_ASC are plain int codes 0 and 1 defined alongside.
 */
package com.baidu.clouda.mobile.manager.protocol.zhida.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.clouda.mobile.utils.JsonUtils.JsonField;

public class ZhiDaHummerOrderList extends ZhiDaEntity {

    public int pn;
    public int ps;
    public String info;
    public int total;
    public int success;
    /**
     * Holds the row entries; it stays null until assigned, since nothing here initialises it.
     */
    public ZhiDaHummerOrderEntity[] list;

    /**
     * One statistics row; every metric, counts and amounts alike, is a string, so nothing here
     * parses numbers and a null field stays null through getValue and the Parcel round trip.
     */
    public static class ZhiDaHummerOrderEntity extends ZhiDaEntity implements Parcelable {

        @JsonField(value = "date")
        public String date;

        @JsonField(value = "total_num")
        public String totalNum;

        @JsonField(value = "completed_num")
        public String completedNum;

        @JsonField(value = "refund_num")
        public String refundNum;

        @JsonField(value = "closed_num")
        public String closedNum;

        @JsonField(value = "conversion")
        public String conversion;

        @JsonField(value = "total_amount")
        public String totalAmount;

        @JsonField(value = "completed_amount")
        public String completedAmount;

        @JsonField(value = "refund_amount")
        public String refundAmount;

        @JsonField(value = "closed_amount")
        public String closedAmount;

        @JsonField(value = "uv")
        public String uv;

        @JsonField(value = "paid_num")
        public String paidNum;

        @JsonField(value = "paid_amount")
        public String paidAmount;

        /**
         * Returns the field that the given constant names; every HummerOrderType constant has a
         * case, so the default branch is reached only if a constant is added without a case, and
         * it then returns null, which looks the same as an unset field. A null type makes the enum
         * switch throw NullPointerException.
         */
        public String getValue(HummerOrderType type) {
            String value = null;
            switch (type) {
                case TYPE_DATE:
                    value = date;
                    break;
                case TYPE_UV:
                    value = uv;
                    break;
                case TYPE_TOTAL_NUM:
                    value = totalNum;
                    break;
                case TYPE_TOTAL_AMOUNT:
                    value = totalAmount;
                    break;
                case TYPE_COMPLETED_NUM:
                    value = completedNum;
                    break;
                case TYPE_COMPLETED_AMOUNT:
                    value = completedAmount;
                    break;
                case TYPE_REFUND_NUM:
                    value = refundNum;
                    break;
                case TYPE_REFUND_AMOUNT:
                    value = refundAmount;
                    break;
                case TYPE_CLOSED_NUM:
                    value = closedNum;
                    break;
                case TYPE_CLOSED_AMOUNT:
                    value = closedAmount;
                    break;
                case TYPE_CONVERSION:
                    value = conversion;
                    break;
                case TYPE_PAID_NUM:
                    value = paidNum;
                    break;
                case TYPE_PAID_AMOUNT:
                    value = paidAmount;
                    break;
                default:
                    break;
            }
            return value;
        }

        /**
         * Mirror of getValue: each constant writes the same field that getValue reads, e.g.
         * setValue(TYPE_PAID_NUM, "5") followed by getValue(TYPE_PAID_NUM) returns "5"; a constant
         * without a case is silently ignored, so both switches must be extended together.
         */
        public void setValue(HummerOrderType type, String value) {
            switch (type) {
                case TYPE_DATE:
                    date = value;
                    break;
                case TYPE_UV:
                    uv = value;
                    break;
                case TYPE_TOTAL_NUM:
                    totalNum = value;
                    break;
                case TYPE_TOTAL_AMOUNT:
                    totalAmount = value;
                    break;
                case TYPE_COMPLETED_NUM:
                    completedNum = value;
                    break;
                case TYPE_COMPLETED_AMOUNT:
                    completedAmount = value;
                    break;
                case TYPE_REFUND_NUM:
                    refundNum = value;
                    break;
                case TYPE_REFUND_AMOUNT:
                    refundAmount = value;
                    break;
                case TYPE_CLOSED_NUM:
                    closedNum = value;
                    break;
                case TYPE_CLOSED_AMOUNT:
                    closedAmount = value;
                    break;
                case TYPE_CONVERSION:
                    conversion = value;
                    break;
                case TYPE_PAID_NUM:
                    paidNum = value;
                    break;
                case TYPE_PAID_AMOUNT:
                    paidAmount = value;
                    break;
                default:
                    break;
            }
        }

        /**
         * No file descriptors are written, so the content description is 0.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            // Thirteen strings are written in a fixed sequence that differs from declaration order
            // (conversion comes before the amounts, uv near the end); the private Parcel
            // constructor reads them in this same sequence, so any reorder or new field must
            // change both places or values land in the wrong fields.
            parcel.writeString(date);
            parcel.writeString(totalNum);
            parcel.writeString(completedNum);
            parcel.writeString(refundNum);
            parcel.writeString(closedNum);
            parcel.writeString(conversion);
            parcel.writeString(totalAmount);
            parcel.writeString(completedAmount);
            parcel.writeString(refundAmount);
            parcel.writeString(closedAmount);
            parcel.writeString(uv);
            parcel.writeString(paidNum);
            parcel.writeString(paidAmount);
        }

        /**
         * Required by Parcelable for unmarshalling; createFromParcel delegates to the private
         * constructor, and newArray lets the platform build typed arrays of rows.
         */
        public static final Parcelable.Creator<ZhiDaHummerOrderEntity> CREATOR =
                new Parcelable.Creator<ZhiDaHummerOrderEntity>() {

                    @Override
                    public ZhiDaHummerOrderEntity createFromParcel(Parcel source) {
                        return new ZhiDaHummerOrderEntity(source);
                    }

                    @Override
                    public ZhiDaHummerOrderEntity[] newArray(int size) {
                        return new ZhiDaHummerOrderEntity[size];
                    }

                };

        /**
         * Reads fields back in exactly the sequence writeToParcel wrote them.
         */
        private ZhiDaHummerOrderEntity(Parcel parcel) {
            date = parcel.readString();
            totalNum = parcel.readString();
            completedNum = parcel.readString();
            refundNum = parcel.readString();
            closedNum = parcel.readString();
            conversion = parcel.readString();
            totalAmount = parcel.readString();
            completedAmount = parcel.readString();
            refundAmount = parcel.readString();
            closedAmount = parcel.readString();
            uv = parcel.readString();
            paidNum = parcel.readString();
            paidAmount = parcel.readString();
        }

        /**
         * Public no-argument constructor, needed because the Parcel constructor is private; all
         * fields start null until assigned directly or through setValue.
         */
        public ZhiDaHummerOrderEntity() {
        }

    }

    /**
     * Sort direction codes: 0 for descending, 1 for ascending.
     */
    public static final int ORDER_DESC = 0;
    public static final int ORDER_ASC = 1;

    /**
     * One constant per row field; the two switches in the row class are the only link between
     * constants and fields, and the constant order matches neither the declaration order nor the
     * Parcel order.
     */
    public enum HummerOrderType {
        TYPE_DATE,
        TYPE_UV,
        TYPE_TOTAL_NUM,
        TYPE_COMPLETED_NUM,
        TYPE_REFUND_NUM,
        TYPE_CLOSED_NUM,
        TYPE_CONVERSION,
        TYPE_TOTAL_AMOUNT,
        TYPE_COMPLETED_AMOUNT,
        TYPE_REFUND_AMOUNT,
        TYPE_CLOSED_AMOUNT,
        TYPE_PAID_NUM,
        TYPE_PAID_AMOUNT
    }

}
