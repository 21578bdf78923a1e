/*
 * Displays a text taken from the fragment's properties and handles four buttons: one asks the
 * framework to switch styles, one opens a web page, one starts a slide test activity and one
 * launches an activity from a plugin APK. ViewUtils.inject both fills centerText and binds the
 * buttons listed in @OnClick to onClick.
 */
package com.baidu.clouda.mobile.bundle.sample;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.framework.FrwFragment;
import com.baidu.clouda.mobile.framework.FrwProp;
import com.baidu.clouda.mobile.framework.FrwUtils;
import com.baidu.clouda.mobile.template.demo.SlidrTestActivity;
import com.baidu.clouda.mobile.utils.ActivityUtils;
import com.baidu.clouda.mobile.utils.PluginReflect;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class SlidrSimpleFragment extends FrwFragment implements View.OnClickListener {

    @ViewInject(R.id.centerText)
    private TextView centerText;

    @Override
    public void buildSelfContent() {
        LayoutInflater inflater = LayoutInflater.from(getFrwContext().getContext());
        mFragmentView = inflater.inflate(R.layout.fragment_sample_simple, null);

        ViewUtils.inject(this, mFragmentView);

        // The text is set only when properties exist; otherwise the layout's own text stays.
        if (mFrwProp != null && centerText != null) {
            centerText.setText(mFrwProp.getString(FrwProp.FrwPropType.text));
        }
    }

    @Override
    public void applySelfStyle() {
        super.applySelfStyle();
        FrwProp styleProp = mFrwProp != null ? mFrwProp.getSytle() : null;
        if (styleProp != null) {
            FrwUtils.applyStyleToView(mFragmentView, FrwProp.FrwPropType.backgroundColor, styleProp);
        }
    }

    @Override
    @OnClick({R.id.buttonStyle, R.id.buttonUrl, R.id.buttonSlidr, R.id.buttonPlugin})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.buttonStyle:
                // The change request goes through the framework context as an action carrying a
                // style id, rather than being applied to this fragment directly.
                FrwProp actionChangeStyle = new FrwProp.Builder().setTag(FrwProp.FrwActionType.change_style).
                        setString(FrwProp.FrwActionType.style_id, "raw_pager_style").build();
                getFrwContext().notifyAction(actionChangeStyle);
                break;
            case R.id.buttonUrl:
                ActivityUtils.startUrlActivity(view.getContext(), "http://www.baidu.com");
                break;
            case R.id.buttonSlidr:
                Intent intent = new Intent(getActivity(), SlidrTestActivity.class);
                ActivityUtils.startCommonActivity(view.getContext(), intent);
                break;
            case R.id.buttonPlugin:
                //插件的路径
                String apkPath = PluginReflect.getApkPath(getActivity(), "PluginDemo", "1.0.0.1");
                // The activity is given by its fully qualified class name together with the APK
                // path found above, not by a class reference.
                ActivityUtils.startPluginActivity(getActivity(), apkPath, "com.baidu.clouda.mobile.plugin.demo.PluginDemoActivity");
                break;
        }
    }
}
