/*
 * Report plugin screen: buildSelfContent inflates the report layout and injects it, so the
 * @OnClick annotation binds button01 to onClick. Clicking that button shows a short toast with the
 * app name string; no other view id is handled.
 */
package com.baidu.clouda.mobile.plugin.report;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.framework.plugin.PluginActivityBase;
import com.baidu.clouda.mobile.framework.plugin.PluginFragmentBase;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * @name PluginReportFragment
 * @description 插件：报表
 */
public class PluginReportFragment extends PluginFragmentBase implements
        View.OnClickListener {

    /**
     * 无参构造函数
     */
    public PluginReportFragment() {
        super();
    }

    /**
     * 构造函数
     *
     * @param activity 插件基类
     */
    public PluginReportFragment(PluginActivityBase activity) {
        super(activity);
    }

    @Override
    protected void buildSelfContent() {
        // The layout is inflated with no parent, and the result is kept in mFragmentView for the
        // base class to hold.
        mFragmentView = LayoutInflater.from(getActivity()).inflate(
                R.layout.fragment_plugin_report, null);
        // This injection runs after inflation and is what wires button01 to onClick; without it
        // the annotation has no effect.
        ViewUtils.inject(this, mFragmentView);
    }

    @Override
    @OnClick({R.id.button01})
    public void onClick(View v) {
        // Only button01 is handled; any other id falls through to the default case and does
        // nothing.
        switch (v.getId()) {
            case R.id.button01:
                // Test case. You can delete it on purpose.
                Toast.makeText(getActivity(), R.string.app_name, Toast.LENGTH_SHORT).show();
                break;

            default:
                break;
        }
    }

}
