/*
 * Parcelable report row carrying a view type, a resource id for its name and up to four string
 * values. The newEntity overloads fill a leading subset of these fields and leave the rest at 0 or
 * null. writeToParcel and newEntity(Parcel) copy all six fields in the same order, so CREATOR can
 * rebuild the row on the other side of a Parcel.
 */
package com.baidu.clouda.mobile.bundle.report.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.clouda.mobile.manager.data.DataEntity;

public class ReportEntity extends DataEntity implements Parcelable {
    public int viewType;
    public int nameId;
    public String value1;
    public String value2;
    public String value3;
    public String value4;

    /**
     * Leaves viewType at its default 0 and value2 to value4 null.
     */
    public static ReportEntity newEntity(int nameId, String value1) {

        ReportEntity entity = new ReportEntity();

        entity.nameId = nameId;
        entity.value1 = value1;

        return entity;
    }

    public static ReportEntity newEntity(int viewType, int nameId, String value1) {

        ReportEntity entity = new ReportEntity();

        entity.viewType = viewType;
        entity.nameId = nameId;
        entity.value1 = value1;

        return entity;
    }

    public static ReportEntity newEntity(int viewType, int nameId, String value1, String value2) {

        ReportEntity entity = new ReportEntity();
        entity.viewType = viewType;
        entity.nameId = nameId;
        entity.value1 = value1;
        entity.value2 = value2;

        return entity;
    }

    public static ReportEntity newEntity(int viewType, int nameId, String value1, String value2,
                                         String value3, String value4) {

        ReportEntity entity = new ReportEntity();
        entity.viewType = viewType;
        entity.nameId = nameId;
        entity.value1 = value1;
        entity.value2 = value2;
        entity.value3 = value3;
        entity.value4 = value4;

        return entity;
    }

    /**
     * No file descriptors or other special objects are written, so the content flags are 0.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // The write order must match the read order in newEntity(Parcel) exactly. Swapping two
        // writes of the same type would put values into the wrong fields when read back.
        dest.writeInt(viewType);
        dest.writeInt(nameId);
        dest.writeString(value1);
        dest.writeString(value2);
        dest.writeString(value3);
        dest.writeString(value4);
    }

    /**
     * Reads the fields back in the order writeToParcel wrote them; CREATOR uses this to rebuild
     * entities.
     */
    public static ReportEntity newEntity(Parcel source) {

        ReportEntity entity = new ReportEntity();

        entity.viewType = source.readInt();
        entity.nameId = source.readInt();
        entity.value1 = source.readString();
        entity.value2 = source.readString();
        entity.value3 = source.readString();
        entity.value4 = source.readString();

        return entity;
    }

    public static final Parcelable.Creator<ReportEntity> CREATOR = new Parcelable.Creator<ReportEntity>() {
        @Override
        public ReportEntity createFromParcel(Parcel source) {
            return ReportEntity.newEntity(source);
        }

        @Override
        public ReportEntity[] newArray(int size) {
            return new ReportEntity[size];
        }
    };
}
