package com.baidu.clouda.mobile.crm;

public final class BuildConfig {
	public final static boolean DEBUG = false;
}
