/*
 * Plain mutable holders for statistics records, each nested static class pairing an appid with
 * counts, a time or device details. Nothing is validated: fields stay null or zero until their
 * setters are called, and any value is accepted.
 */
package com.baidu.sumeru.lightapp.stat;

public class LightAction {

	/**
	 * Pairs an appid with a single long time value.
	 */
	public static class CommodityAddTimeModuleInfo {
		private String	appid;

		public String getAppid() {
			return appid;
		}

		public void setAppid(String appid) {
			this.appid = appid;
		}

		public long getCommodityTime() {
			return commodityTime;
		}

		public void setCommodityTime(long commodityTime) {
			this.commodityTime = commodityTime;
		}

		private long	commodityTime;
	}

	/**
	 * Holds the same three fields as DataModuleInfo (appid, module type, count) under a separate
	 * type.
	 */
	public static class CommodityModuleInfo {
		private String	appid;

		public String getAppid() {
			return appid;
		}

		public void setAppid(String appid) {
			this.appid = appid;
		}

		public int getModuleType() {
			return moduleType;
		}

		public void setModuleType(int moduleType) {
			this.moduleType = moduleType;
		}

		public int getModuleCount() {
			return moduleCount;
		}

		public void setModuleCount(int moduleCount) {
			this.moduleCount = moduleCount;
		}

		private int	moduleType;
		private int	moduleCount;
	}

	/* 模块点击统计 */
	public static class DataModuleInfo {
		private String	appid;

		public String getAppid() {
			return appid;
		}

		public void setAppid(String appid) {
			this.appid = appid;
		}

		public int getModuleType() {
			return moduleType;
		}

		public void setModuleType(int moduleType) {
			this.moduleType = moduleType;
		}

		public int getModuleCount() {
			return moduleCount;
		}

		public void setModuleCount(int moduleCount) {
			this.moduleCount = moduleCount;
		}

		private int	moduleType;
		private int	moduleCount;
	}

	/**
	 * Describes one start event together with device and app details, all held as strings.
	 */
	public static class StartTimeInfo {
		private String	appid;

		public String getAppid() {
			return appid;
		}

		public void setAppid(String appid) {
			this.appid = appid;
		}

		/**
		 * The timestamp is kept as a String, unlike the long used by CommodityAddTimeModuleInfo.
		 */
		public String getTimestamp() {
			return timestamp;
		}

		public void setTimestamp(String timestamp) {
			this.timestamp = timestamp;
		}

		public String getPhoneModel() {
			return phoneModel;
		}

		public void setPhoneModel(String phoneModel) {
			this.phoneModel = phoneModel;
		}

		public String getAppVersion() {
			return appVersion;
		}

		public void setAppVersion(String appVersion) {
			this.appVersion = appVersion;
		}

		public String getOSName() {
			return osName;
		}

		public void setOSName(String osName) {
			this.osName = osName;
		}

		public String getOSVersion() {
			return osVersion;
		}

		public void setOSVersion(String osVersion) {
			this.osVersion = osVersion;
		}

		private String	timestamp;

		/**
		 * Explicit no-arg constructor; every field starts null until set.
		 */
		public StartTimeInfo() {
		}

		private String	phoneModel;
		private String	appVersion;
		private String	osName;
		private String	osVersion;
	}

}
