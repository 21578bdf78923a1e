/*
 * Models one response of statistics rows: a total plus an array of row entities whose metrics are
 * all raw strings. Each row can be read or written generically through a ReportType constant with
 * getValue and setValue, so callers can address a column by enum value. Rows are Parcelable, and a
 * Parcel round trip works only because writeToParcel and the private Parcel constructor keep the
 * same field sequence. The class also defines int codes for sort order and for a date-or-hour
 * flag, and a ReportCategory enum with two values.
 */
package com.baidu.clouda.mobile.manager.protocol.zhida.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.clouda.mobile.utils.JsonUtils.JsonField;

public class ZhiDaReportList extends ZhiDaEntity {

    public int total;
    /**
     * Null until assigned; nothing here initialises it.
     */
    public ZhiDaReportEntity[] list;

    /**
     * One statistics row; date, pv and uv carry no JsonField annotation, while the remaining
     * fields name their keys explicitly.
     */
    public static class ZhiDaReportEntity extends ZhiDaEntity implements Parcelable {

        public String date;
        public String pv;
        public String uv;

        @JsonField(value = "add_customer")
        public String addCustomer;

        @JsonField(value = "total_customer")
        public String totalCustomer;

        /**
         * A rate kept as a string exactly as stored; nothing here parses it or computes it from
         * other fields.
         */
        @JsonField(value = "pv_rate")
        public String pvRate;

        @JsonField(value = "at_pv")
        public String atPv;

        @JsonField(value = "wise_pv")
        public String wisePv;

        @JsonField(value = "at_uv")
        public String atUv;

        @JsonField(value = "wise_uv")
        public String wiseUv;

        /**
         * Returns the field named by the constant; all ten ReportType constants have cases, so the
         * default branch, which returns null, is reached only if a constant is added without a
         * case. A null type makes the enum switch throw NullPointerException.
         */
        public String getValue(ReportType type) {
            String value = null;
            switch (type) {
                case TYPE_DATE:
                    value = date;
                    break;
                case TYPE_PV:
                    value = pv;
                    break;
                case TYPE_UV:
                    value = uv;
                    break;
                case TYPE_ADD_CUSTOMER:
                    value = addCustomer;
                    break;
                case TYPE_TOTAL_CUSTOMER:
                    value = totalCustomer;
                    break;
                case TYPE_PV_RATE:
                    value = pvRate;
                    break;
                case TYPE_AT_PV:
                    value = atPv;
                    break;
                case TYPE_WISE_PV:
                    value = wisePv;
                    break;
                case TYPE_AT_UV:
                    value = atUv;
                    break;
                case TYPE_WISE_UV:
                    value = wiseUv;
                    break;
                default:
                    break;
            }
            return value;
        }

        /**
         * Mirror of getValue: each constant writes the field getValue reads, e.g.
         * setValue(TYPE_PV_RATE, "0.5") followed by getValue(TYPE_PV_RATE) returns "0.5"; a
         * constant without a case is silently ignored, so both switches must grow together.
         */
        public void setValue(ReportType type, String value) {
            switch (type) {
                case TYPE_DATE:
                    date = value;
                    break;
                case TYPE_PV:
                    pv = value;
                    break;
                case TYPE_UV:
                    uv = value;
                    break;
                case TYPE_ADD_CUSTOMER:
                    addCustomer = value;
                    break;
                case TYPE_TOTAL_CUSTOMER:
                    totalCustomer = value;
                    break;
                case TYPE_PV_RATE:
                    pvRate = value;
                    break;
                case TYPE_AT_PV:
                    atPv = value;
                    break;
                case TYPE_WISE_PV:
                    wisePv = value;
                    break;
                case TYPE_AT_UV:
                    atUv = value;
                    break;
                case TYPE_WISE_UV:
                    wiseUv = value;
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
            // Ten strings written in declaration order; the private Parcel constructor reads them
            // in the same sequence, so a new or reordered field must change both places or values
            // shift into the wrong fields.
            parcel.writeString(date);
            parcel.writeString(pv);
            parcel.writeString(uv);
            parcel.writeString(addCustomer);
            parcel.writeString(totalCustomer);
            parcel.writeString(pvRate);
            parcel.writeString(atPv);
            parcel.writeString(wisePv);
            parcel.writeString(atUv);
            parcel.writeString(wiseUv);
        }

        /**
         * Required by Parcelable for unmarshalling; createFromParcel delegates to the private
         * constructor, and newArray builds typed arrays.
         */
        public static final Parcelable.Creator<ZhiDaReportEntity> CREATOR =
                new Parcelable.Creator<ZhiDaReportEntity>() {

                    @Override
                    public ZhiDaReportEntity createFromParcel(Parcel source) {
                        return new ZhiDaReportEntity(source);
                    }

                    @Override
                    public ZhiDaReportEntity[] newArray(int size) {
                        return new ZhiDaReportEntity[size];
                    }

                };

        /**
         * Reads fields back in exactly the sequence writeToParcel wrote them.
         */
        private ZhiDaReportEntity(Parcel parcel) {
            date = parcel.readString();
            pv = parcel.readString();
            uv = parcel.readString();
            addCustomer = parcel.readString();
            totalCustomer = parcel.readString();
            pvRate = parcel.readString();
            atPv = parcel.readString();
            wisePv = parcel.readString();
            atUv = parcel.readString();
            wiseUv = parcel.readString();
        }

        /**
         * Public no-argument constructor, needed because the Parcel constructor is private; fields
         * start null.
         */
        public ZhiDaReportEntity() {
        }

    }

    /**
     * Sort direction codes: 0 for descending, 1 for ascending.
     */
    public static final int ORDER_DESC = 0;
    public static final int ORDER_ASC = 1;

    /**
     * Granularity codes 0 and 1, named for date and hour; this class only defines them.
     */
    public static final int FLAG_DATE = 0;
    public static final int FLAG_HOUR = 1;

    public enum ReportCategory {
        CATEGORY_SUMMARY, // 综合统计
        CATEGORY_AT_ZHIDA, // 仅直搭
    }

    /**
     * One constant per row field, in the same order as the Parcel sequence; the two switches in
     * the row class are the only link between constants and fields.
     */
    public enum ReportType {
        TYPE_DATE,
        TYPE_PV,
        TYPE_UV,
        TYPE_ADD_CUSTOMER,
        TYPE_TOTAL_CUSTOMER,
        TYPE_PV_RATE,
        TYPE_AT_PV,
        TYPE_WISE_PV,
        TYPE_AT_UV,
        TYPE_WISE_UV
    }

}
