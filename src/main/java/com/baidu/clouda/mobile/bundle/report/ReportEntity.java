/*
 * A parcelable report row made of a view type, a name resource id and up to four string values.
 * The static newEntity overloads fill a growing number of these fields. writeToParcel and
 * newEntity(Parcel) write and read the fields in one fixed order, which CREATOR uses to rebuild
 * instances.
 */
package com.baidu.clouda.mobile.bundle.report;

import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.clouda.mobile.manager.data.DataEntity;

public class ReportEntity extends DataEntity implements Parcelable {

    /**
     * viewType stays 0 and value2 to value4 stay null.
     */
    public static ReportEntity newEntity(int resId, String value) {
        ReportEntity entity = new ReportEntity();
        entity.nameId = resId;
        entity.value1 = value;

        return entity;
    }

    public static ReportEntity newEntity(int viewType, int resId, String value) {
        ReportEntity entity = new ReportEntity();
        entity.viewType = viewType;
        entity.nameId = resId;
        entity.value1 = value;

        return entity;
    }

    public static ReportEntity newEntity(int viewType, int resId, String value, String value1) {
        ReportEntity entity = new ReportEntity();
        entity.viewType = viewType;
        entity.nameId = resId;
        entity.value1 = value;
        entity.value2 = value1;

        return entity;
    }

    /**
     * Parameter names are offset by one: value goes to value1, value1 to value2, value2 to value3
     * and value3 to value4.
     */
    public static ReportEntity newEntity(int viewType, int resId, String value, String value1, String value2, String value3) {
        ReportEntity entity = new ReportEntity();
        entity.viewType = viewType;
        entity.nameId = resId;
        entity.value1 = value;
        entity.value2 = value1;
        entity.value3 = value2;
        entity.value4 = value3;

        return entity;
    }

    /**
     * Parcel order is viewType, nameId, value1 to value4; any new field must be added at the same
     * position in both writeToParcel and newEntity(Parcel).
     */
    public int viewType;
    public int nameId;
    public String value1;
    public String value2;
    public String value3;
    public String value4;

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(viewType);
        dest.writeInt(nameId);
        dest.writeString(value1);
        dest.writeString(value2);
        dest.writeString(value3);
        dest.writeString(value4);
    }

    public static final Creator<ReportEntity> CREATOR = new Creator<ReportEntity>() {

        @Override
        public ReportEntity createFromParcel(Parcel source) {
            return ReportEntity.newEntity(source);
        }

        @Override
        public ReportEntity[] newArray(int size) {
            return new ReportEntity[size];
        }
    };

    /**
     * Reads the fields in exactly the order writeToParcel wrote them; reordering either side mixes
     * up values.
     */
    public static ReportEntity newEntity(final Parcel in) {
        final ReportEntity entity = new ReportEntity();
        entity.viewType = in.readInt();
        entity.nameId = in.readInt();
        entity.value1 = in.readString();
        entity.value2 = in.readString();
        entity.value3 = in.readString();
        entity.value4 = in.readString();

        return entity;
    }
}
