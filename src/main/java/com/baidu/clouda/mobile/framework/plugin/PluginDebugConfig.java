/*
 * Holds a debug fragment name, null until a caller assigns one.
 */
package com.baidu.clouda.mobile.framework.plugin;

public class PluginDebugConfig {
	
	public String debugFragment;
	
	public PluginDebugConfig() {
		debugFragment = null;
	}
}
