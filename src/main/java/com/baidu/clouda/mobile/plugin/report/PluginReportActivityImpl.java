/*
 * Hosts the report plugin: it loads the report activity layout, then puts a PluginReportFragment
 * bound to this activity into the container view.
 */
package com.baidu.clouda.mobile.plugin.report;

import android.os.Bundle;

import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.framework.plugin.PluginActivityBase;

/**
 * @name PluginReportActivityImpl
 * @description 插件：报表
 */
public class PluginReportActivityImpl extends PluginActivityBase {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plugin_report);

        // Passing this activity gives the fragment its plugin host, and the container must exist,
        // so setContentView has to run first.
        replaceFragment(R.id.container, new PluginReportFragment(this), null);
    }
}
