/*
 * Carries what one data request needs: the class to parse into, optional entities, the result
 * listener, a request id and a data source. Typed settings from FrwParamBase are keyed by
 * DataParamType. Builder fills these fields in place, and build returns the same instance.
 */
package com.baidu.clouda.mobile.manager.data;

import com.baidu.clouda.mobile.framework.FrwParamBase;

import java.util.List;

public class DataParam extends FrwParamBase {

	/**
	 * When dpt_is_array is true, the value parsed with this class is cast to Object[], so it must
	 * be an array class then.
	 */
	public Class<?> clazz;
	public List<?> entities;

	public DataManager.OnLoadDataListener listener;

	/**
	 * Key under which DataNetworkImpl tracks and cancels the request, and the id passed back to
	 * the listener.
	 */
	public int id;
	public int dataSource;

	public static enum DataParamType {
		dpt_server, dpt_type, dpt_method, dpt_url, dpt_is_array, dpt_where, dpt_order_by, dpt_order_desc, dpt_id
	}

	public static class Builder {

		private DataParam param = null;

		/**
		 * Wraps an existing param, so every setter edits that object in place.
		 */
		public Builder(DataParam param) {
			this.param = param;
		}

		public Builder() {
			this(new DataParam());
		}

		public Builder setString(String key, String value) {
			BuilderHelper.setString(param, key, value);
			return this;
		}

		public Builder setString(Enum<?> key, String value) {
			BuilderHelper.setString(param, key.name(), value);
			return this;
		}

		/**
		 * The enum value is stored as a string setting holding its name, not as an int.
		 */
		public Builder setInt(Enum<?> key, Enum<?> value) {
			BuilderHelper.setString(param, key, value.name());
			return this;
		}

		public Builder setInt(Enum<?> key, int value) {
			BuilderHelper.setInt(param, key, value);
			return this;
		}

		/**
		 * A long goes through setLong, so it is stored as a long despite the setInt name.
		 */
		public Builder setInt(Enum<?> key, long value) {
			BuilderHelper.setLong(param, key, value);
			return this;
		}

		public Builder setBoolean(Enum<?> key, boolean value) {
			BuilderHelper.setBoolean(param, key, value);
			return this;
		}

		public Builder setId(int id) {
			param.id = id;
			return this;
		}

		public Builder setClass(Class<?> clazz) {
			param.clazz = clazz;
			return this;
		}

		public Builder setEntities(List<?> entities) {
			param.entities = entities;
			return this;
		}

		public Builder setOnLoadDataListener(DataManager.OnLoadDataListener listener) {
			param.listener = listener;
			return this;
		}

		/**
		 * Returns the wrapped param itself, not a copy, so later setter calls still change it.
		 */
		public DataParam build() {
			return param;
		}
	}
}
