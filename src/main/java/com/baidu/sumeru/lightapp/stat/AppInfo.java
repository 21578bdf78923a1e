/*
 * Plain data holder for one app's name, version, OS name and OS version, written to and read back
 * from the app table by DBManager. The name acts as the key: DBManager skips a record whose name
 * is empty and matches existing rows by it, while the other three fields may stay null and are
 * stored as such.
 */
package com.baidu.sumeru.lightapp.stat;

public class AppInfo {
	private String appName;
	/**
	 * app版本号
	 */
	private String appVersion;
	
	/**
	 * 手机系统名  android  ios
	 */
	private String appOSName;
	
	/**
	 * 手机系统版本
	 */
	private String appOSVersion;
	
	public AppInfo() {
	}
	
	public AppInfo(String appName) {
		this.appName = appName;
	}
	
	/**
	 * The parameter order is name, version, OS name, OS version, which is the same order DBManager
	 * uses for the app table's columns.
	 */
	public AppInfo(String appName, String appVersion,String appOSName, String appOSVersion) {
		this.appName = appName;
		this.appVersion = appVersion;
		this.appOSName=appOSName;
		this.appOSVersion=appOSVersion;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public String getAppOSName() {
		return appOSName;
	}

	public void setAppOSName(String appOSName) {
		this.appOSName = appOSName;
	}

	public String getAppOSVersion() {
		return appOSVersion;
	}

	public void setAppOSVersion(String appOSVersion) {
		this.appOSVersion = appOSVersion;
	}
}
