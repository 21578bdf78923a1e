/*
 * Holds a list of ZhiDa entries plus an overall total, so hasMoreData can tell whether entries
 * remain beyond those held; lookups rely on SimpleZhiDaEntity matching by app_id.
 */
package com.baidu.clouda.mobile.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.clouda.mobile.manager.protocol.zhida.entity.ZhiDaEntity;
import com.baidu.clouda.mobile.utils.JsonUtils;

import java.util.ArrayList;

/**
 * 智搭列表
 */
public class SimpleZhiDaList extends ZhiDaEntity implements Parcelable {

	@JsonUtils.JsonIgnore
	public static final Parcelable.Creator<SimpleZhiDaList> CREATOR = new Parcelable.Creator<SimpleZhiDaList>() {
		@Override
		public SimpleZhiDaList createFromParcel(Parcel source) {
			return new SimpleZhiDaList(source);
		}

		@Override
		public SimpleZhiDaList[] newArray(int size) {
			return new SimpleZhiDaList[size];
		}
	};

	public int total;

	public ArrayList<SimpleZhiDaEntity> firstEntities;

	public SimpleZhiDaList() {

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
	 * Writes total, then the entry count, then the array only when the count is above zero; the
	 * constructor reads the array only for a positive count, keeping both sides aligned.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.total);

		if (firstEntities != null && firstEntities.size() > 0) {
			Parcelable[] array = new Parcelable[firstEntities.size()];

			for (int i = 0; i < firstEntities.size(); i++) {
				array[i] = firstEntities.get(i);
			}

			dest.writeInt(firstEntities.size());
			dest.writeParcelableArray(array, flags);
		} else {
			dest.writeInt(0);
		}
	}

	private SimpleZhiDaList(Parcel in) {
		this.total = in.readInt();

		int size = in.readInt();
		if (size > 0) {
			// Passes the entity class loader so the framework can rebuild SimpleZhiDaEntity items
			// through their CREATOR.
			Parcelable[] array = in.readParcelableArray(SimpleZhiDaEntity.class
					.getClassLoader());

			if (array != null && array.length > 0) {
				firstEntities = new ArrayList<>();
				for (int i = 0; i < array.length; i++) {
					firstEntities.add((SimpleZhiDaEntity) array[i]);
				}
			}
		}
	}

	public boolean contains(ZhiDaEntity entity) {
		return firstEntities != null && firstEntities.contains(entity);
	}

	public SimpleZhiDaEntity findEntity(SimpleZhiDaEntity entity) {
		SimpleZhiDaEntity findEntity = null;

		if (firstEntities != null) {
			int index = firstEntities.indexOf(entity);
			if (index >= 0) {
				findEntity = firstEntities.get(index);
			}
		}

		return findEntity;
	}

	/**
	 * Compares total against entries held, e.g. total 25 with 10 entries returns true; a null list
	 * counts as 0.
	 */
	public boolean hasMoreData() {
		int requestCount = (firstEntities != null) ? firstEntities.size() : 0;
		return total > requestCount;
	}

}
