/*
 * Fragment whose entire content is the fragment_waiting layout, inflated without a parent in
 * buildSelfContent.
 */
package com.baidu.clouda.mobile.template;

import android.view.LayoutInflater;

import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.framework.FrwFragment;

public class TplWaitingFragment extends FrwFragment {

    protected void buildSelfContent() {
        mFragmentView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_waiting, null);
    }
}
