/*
 * Shows a single centered TextView with the app name and version name joined by a space, and hands
 * it to the framework through mFragmentView.
 */
package com.baidu.clouda.mobile.bundle.personal;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.framework.FrwFragment;
import com.baidu.clouda.mobile.utils.CommonUtils;

/**
 * The about page of the settings drawer: the app's name and version.
 */
public class AboutFragment extends FrwFragment {

    @Override
    public void buildSelfContent() {
        final Context context = getContext();
        TextView about = new TextView(context);
        about.setGravity(Gravity.CENTER);
        about.setText(context.getString(R.string.app_name) + " " + CommonUtils.getVersionName(context));
        // The view is handed over by assigning this field, since the method returns nothing.
        mFragmentView = about;
    }
}
