/*
 * Models a paged list of daily coupon statistics. Each entry's getValue and setValue use
 * HummerCouponType to read or write one of ten string fields, so callers can address columns
 * generically. Entries are Parcelable, and writeToParcel and the private parcel constructor must
 * keep the same field order so that a round trip restores each value.
 */
package com.baidu.clouda.mobile.manager.protocol.zhida.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.clouda.mobile.utils.JsonUtils;

public class ZhiDaHummerCouponList extends ZhiDaEntity {
	/**
	 * Each constant selects one field in getValue and setValue; those switches match by constant,
	 * so reordering constants changes nothing there.
	 */
	public enum HummerCouponType {
		TYPE_DATE, TYPE_PV, TYPE_UV, TYPE_TOTAL_NUM, TYPE_RECV_NUM, TYPE_RECV_RATE, TYPE_USED_NUM, TYPE_USED_RATE, TYPE_TOTAL_AMOUNT, TYPE_TOTAL_ORDER_AMOUNT,
	}

	public static final int ORDER_DESC = 0;
	public static final int ORDER_ASC = 1;

	public ZhiDaHummerCouponEntity[] list;
	public int success;
	public String info;
	public int pn;
	public int ps;
	public int total;
	public int next_pn;

	public static class ZhiDaHummerCouponEntity extends ZhiDaEntity implements Parcelable {// 优惠券统计信息
		public String date;
		public String pv;
		public String uv;
		@JsonUtils.JsonField("total_num")
		public String totalNum;
		@JsonUtils.JsonField("recv_num")
		public String recvNum;
		@JsonUtils.JsonField("recv_rate")
		public String recvRate;
		@JsonUtils.JsonField("used_num")
		public String usedNum;
		@JsonUtils.JsonField("used_rate")
		public String usedRate;
		@JsonUtils.JsonField("total_amount")
		public String totalAmount;
		@JsonUtils.JsonField("total_order_amount")
		public String totalOrderAmount;

		/**
		 * 根据不同的类型获取对应的数据
		 * 
		 * @param type 数据类型
		 * @return 对应类型的值
		 */
		public String getValue(final HummerCouponType type) {
			// A null type throws NullPointerException at the switch. Every constant has a case, so
			// default is only a guard; a field that was never set comes back null.
			String result = null;
			switch (type) {
			case TYPE_DATE:
				result = date;
				break;
			case TYPE_PV:
				result = pv;
				break;
			case TYPE_UV:
				result = uv;
				break;
			case TYPE_TOTAL_NUM:
				result = totalNum;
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
			case TYPE_TOTAL_AMOUNT:
				result = totalAmount;
				break;
			case TYPE_TOTAL_ORDER_AMOUNT:
				result = totalOrderAmount;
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
		public void setValue(final HummerCouponType type, final String s) {
			// Stores the given string, null included, into the field chosen by type; a null type
			// throws at the switch, as in getValue.
			switch (type) {
			case TYPE_DATE:
				date = s;
				break;
			case TYPE_PV:
				pv = s;
				break;
			case TYPE_UV:
				uv = s;
				break;
			case TYPE_TOTAL_NUM:
				totalNum = s;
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
			case TYPE_TOTAL_AMOUNT:
				totalAmount = s;
				break;
			case TYPE_TOTAL_ORDER_AMOUNT:
				totalOrderAmount = s;
				break;
			default:
				break;
			}
		}

		@Override
		public int describeContents() {
			// Returns 0 because only strings are written, with no file descriptors to flag.
			return 0;
		}

		@Override
		public void writeToParcel(final Parcel parcel, final int i) {
			// Writes all ten fields as strings in a fixed order that the parcel constructor must
			// read back identically. Inherited error fields are not written, so they come back
			// null.
			parcel.writeString(date);
			parcel.writeString(pv);
			parcel.writeString(uv);
			parcel.writeString(totalNum);
			parcel.writeString(recvNum);
			parcel.writeString(recvRate);
			parcel.writeString(usedNum);
			parcel.writeString(usedRate);
			parcel.writeString(totalAmount);
			parcel.writeString(totalOrderAmount);
		}

		/**
		 * Android uses this creator to rebuild single entries and entry arrays from a parcel.
		 */
		public static final Creator<ZhiDaHummerCouponEntity> CREATOR = new Creator<ZhiDaHummerCouponEntity>() {

			@Override
			public ZhiDaHummerCouponEntity createFromParcel(Parcel source) {
				return new ZhiDaHummerCouponEntity(source);
			}

			@Override
			public ZhiDaHummerCouponEntity[] newArray(int size) {
				return new ZhiDaHummerCouponEntity[size];
			}
		};

		/**
		 * Reads in exactly the order writeToParcel wrote; swapping two reads would silently put pv
		 * into uv, for example.
		 */
		private ZhiDaHummerCouponEntity(final Parcel parcel) {
			date = parcel.readString();
			pv = parcel.readString();
			uv = parcel.readString();
			totalNum = parcel.readString();
			recvNum = parcel.readString();
			recvRate = parcel.readString();
			usedNum = parcel.readString();
			usedRate = parcel.readString();
			totalAmount = parcel.readString();
			totalOrderAmount = parcel.readString();
		}

		/**
		 * Kept public so that entries can be built without a parcel, since the parcel constructor
		 * is private.
		 */
		public ZhiDaHummerCouponEntity() {
		}
	}
}
