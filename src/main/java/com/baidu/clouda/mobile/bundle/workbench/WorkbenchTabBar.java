/*
 * Bottom tab bar that switches which page container is visible. A tab check is mapped through
 * TAB_IDS to an index, and showPage shows only the container at that index in the pages list and
 * hides the others. Every switch also publishes a toolbar action saying whether the IM page is the
 * one shown. Until buildSelfContent reads the properties, pages is empty, so showPage changes no
 * views but still publishes the message.
 */
package com.baidu.clouda.mobile.bundle.workbench;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioGroup;

import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.framework.FrwFragment;
import com.baidu.clouda.mobile.framework.FrwProp;
import com.baidu.clouda.mobile.template.TplEventHub;
import com.baidu.clouda.mobile.utils.CrmConstants;
import com.baidu.clouda.mobile.utils.ResHelper;

/**
 * 主页面底部标签：工作台、消息、我的（CrmConstants.PAGE_INDEX_*）。
 * 属性 pages 按下标列出各页的容器 id 名（逗号分隔），选中一页时只显示它的容器；
 * 选中消息页时通知标题栏显示 Logo 和分段按钮（notifyRadioBtnShow）。
 */
public class WorkbenchTabBar extends FrwFragment implements RadioGroup.OnCheckedChangeListener {

    /**
     * The order matters: a tab's position here is the page index passed to showPage, so it must
     * match the order of names in the pages property.
     */
    private static final int[] TAB_IDS = {R.id.tabWorkbench, R.id.tabIm, R.id.tabMine};

    /**
     * Starts empty, so showPage touches no views when there is no pages property.
     */
    private String[] pages = new String[0];

    @SuppressLint("InflateParams")
    @Override
    protected void buildSelfContent() {
        mFragmentView = LayoutInflater.from(getContext()).inflate(R.layout.workbench_tab_bar, null);
        if (mFrwProp != null && !TextUtils.isEmpty(mFrwProp.getString("pages"))) {
            // For example, "a, b ,c" splits to "a", " b " and "c"; showPage trims the spaces.
            pages = mFrwProp.getString("pages").split(",");
        }
        RadioGroup group = (RadioGroup) mFragmentView.findViewById(R.id.tabGroup);
        group.setOnCheckedChangeListener(this);
    }

    @Override
    public void onActivityCreated(android.os.Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Shows the workbench page at start, before any tab change has fired.
        showPage(CrmConstants.PAGE_INDEX_WORKBENCH);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        for (int i = 0; i < TAB_IDS.length; i++) {
            if (TAB_IDS[i] == checkedId) {
                showPage(i);
            }
        }
    }

    private void showPage(int index) {
        Activity activity = getActivity();
        for (int i = 0; i < pages.length; i++) {
            // Each name is resolved to an id on every switch, and a name with no matching view in
            // the activity is skipped.
            View page = activity.findViewById(ResHelper.getIdByName(activity, pages[i].trim()));
            if (page != null) {
                page.setVisibility(i == index ? View.VISIBLE : View.GONE);
            }
        }
        // This is published on every switch, the first one included, so the toolbar shows its logo
        // and segment buttons only while the IM page is shown.
        TplEventHub.OnToolbarAction msg = new TplEventHub.OnToolbarAction(getFrwContext());
        msg.params = new FrwProp.Builder().setTag(TplEventHub.CrmParamType.notifyRadioBtnShow)
                .setBoolean(TplEventHub.CrmParamType.logoAndRadioButtonShow, index == CrmConstants.PAGE_INDEX_IM)
                .build();
        msg.publish();
    }
}
