/*
 * Carries a compact summary of a ZhiDa app, its query text, status and app details, that can be
 * passed between Android components as a Parcelable. The from and fromEntity factories copy fields
 * out of two different protocol responses, equals identifies entries by app_id alone, and the
 * Parcel writer and constructor must keep the same field order.
 */
package com.baidu.clouda.mobile.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.baidu.clouda.mobile.manager.protocol.zhida.entity.ZhiDaAtSiteList;
import com.baidu.clouda.mobile.manager.protocol.zhida.entity.ZhiDaEntity;
import com.baidu.clouda.mobile.manager.protocol.zhida.entity.ZhiDaGetByAppId;
import com.baidu.clouda.mobile.utils.JsonUtils;

public class SimpleZhiDaEntity extends ZhiDaEntity implements Parcelable {

    @JsonUtils.JsonIgnore
    public static final Parcelable.Creator<SimpleZhiDaEntity> CREATOR = new Parcelable.Creator<SimpleZhiDaEntity>() {
        @Override
        public SimpleZhiDaEntity createFromParcel(Parcel source) {
            return new SimpleZhiDaEntity(source);
        }

        @Override
        public SimpleZhiDaEntity[] newArray(int size) {
            return new SimpleZhiDaEntity[size];
        }
    };

    public String query;

    public int status;

    public String sid;

    public String app_id;

    public String name;

    public String app_url;

    public String logo90;

    public String logo75;

    public String summary;

    /**
     * Marked JsonIgnore and not parcelled, so a parcel round trip resets it to 0.
     */
    @JsonUtils.JsonIgnore
    public int position;

    public SimpleZhiDaEntity() {

    }

    /**
     * Returns null for a null site; a missing queryinfo or appinfo leaves those fields at their
     * defaults, null strings and status 0, rather than failing.
     */
    public static SimpleZhiDaEntity from(ZhiDaAtSiteList.ZhiDaAtSiteListInfo site) {
        SimpleZhiDaEntity entity = null;
        if (site != null) {
            entity = new SimpleZhiDaEntity();
            if (site.queryinfo != null) {
                entity.query = site.queryinfo.query;
                entity.status = site.queryinfo.status;
            }

            if (site.appinfo != null) {
                entity.sid = site.appinfo.sid;
                entity.app_id = site.appinfo.appId;
                entity.name = site.appinfo.name;
                entity.app_url = site.appinfo.appUrl;
                entity.logo90 = site.appinfo.logo90;
                entity.logo75 = site.appinfo.logo75;
                entity.summary = site.appinfo.summary;
            }
        }

        return entity;
    }

    /**
     * Same mapping as from, but the source holds every field flat, so no nested null checks are
     * needed; a null source gives null.
     */
    public static SimpleZhiDaEntity fromEntity(ZhiDaGetByAppId zhiDaEntity) {
        SimpleZhiDaEntity entity = null;
        if (zhiDaEntity != null) {
            entity = new SimpleZhiDaEntity();
            entity.query = zhiDaEntity.query;
            entity.status = zhiDaEntity.status;

            entity.sid = zhiDaEntity.sid;
            entity.app_id = zhiDaEntity.appId;
            entity.name = zhiDaEntity.name;
            entity.app_url = zhiDaEntity.appUrl;
            entity.logo90 = zhiDaEntity.logo90;
            entity.logo75 = zhiDaEntity.logo75;
            entity.summary = zhiDaEntity.summary;
        }

        return entity;
    }

    /**
     * Two entries with the same app_id are equal whatever their other fields, which
     * SimpleZhiDaList.contains and findEntity rely on; two null app_ids also compare equal under
     * TextUtils.equals.
     */
    @Override
    public boolean equals(Object o) {
        if (o != null && o instanceof SimpleZhiDaEntity) {
            SimpleZhiDaEntity entity = (SimpleZhiDaEntity) o;
            return TextUtils.equals(this.app_id, entity.app_id);
        }

        return super.equals(o);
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
     * position is not written, and the order here must match the private constructor's reads.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.query);
        dest.writeInt(this.status);
        dest.writeString(this.sid);
        dest.writeString(this.app_id);
        dest.writeString(this.name);
        dest.writeString(this.app_url);
        dest.writeString(this.logo90);
        dest.writeString(this.logo75);
        dest.writeString(this.summary);
    }

    private SimpleZhiDaEntity(Parcel in) {
        this.query = in.readString();
        this.status = in.readInt();
        this.sid = in.readString();
        this.app_id = in.readString();
        this.name = in.readString();
        this.app_url = in.readString();
        this.logo90 = in.readString();
        this.logo75 = in.readString();
        this.summary = in.readString();
    }

    @Override
    public String toString() {
        return "SimpleZhiDaEntity [query=" + query + ", status=" + status + ", app_id=" + app_id + "]";
    }

}
