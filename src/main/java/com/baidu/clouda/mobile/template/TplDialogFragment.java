/*
 * Base for confirm-style dialog fragments. buildSelfContent inflates a fixed layout and injects
 * its views. Clicks on OK and Cancel are routed to overridable hooks, and protected setters let
 * subclasses fill in text and toggle the progress bar and buttons. The setters use the injected
 * fields, so they work only after buildSelfContent has run.
 */
package com.baidu.clouda.mobile.template;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.framework.FrwFragment;
import com.baidu.clouda.mobile.mdui.widget.progress.RotateProgress;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public abstract class TplDialogFragment extends FrwFragment implements View.OnClickListener {

    @ViewInject(R.id.hintTitle)
    private TextView hintTitleView;
    @ViewInject(R.id.hintContent)
    private TextView hintContentView;
    @ViewInject(R.id.buttonOk)
    private Button okButton;
    @ViewInject(R.id.buttonCancel)
    private Button cancelButton;
    @ViewInject(R.id.progressBar)
    private RotateProgress progressBar;
    @ViewInject(R.id.vertLine)
    private View vertLine;

    @Override
    @SuppressLint("InflateParams")
    protected void buildSelfContent() {
        // Inflated with a null parent, so the root's layout parameters from XML are not applied
        // here.
        mFragmentView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_dialog_normal, null);
        ViewUtils.inject(TplDialogFragment.this, mFragmentView, true);
    }

    @OnClick({ R.id.buttonOk, R.id.buttonCancel })
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buttonOk:
                onButtonOkClick();
                break;
            case R.id.buttonCancel:
                onButtonCancelClick();
                break;
            default:
                break;
        }
    }

    /**
     * Empty by default, so OK has no effect unless a subclass overrides it.
     */
    protected void onButtonOkClick() {
    }

    /**
     * The default cancel acts like pressing Back in the host activity.
     */
    protected void onButtonCancelClick() {
        getActivity().onBackPressed();
    }

    protected void setHintTitle(int resId) {
        hintTitleView.setText(resId);
        hintTitleView.setVisibility(View.VISIBLE);
    }

    protected void setHintContent(int resId) {
        hintContentView.setText(resId);
        hintContentView.setVisibility(View.VISIBLE);
    }

    protected void setHintContent(String str) {
        hintContentView.setText(str);
        hintContentView.setVisibility(View.VISIBLE);
    }

    protected void setProgressBarVisibility(int visibility) {
        progressBar.setVisibility(visibility);
        // Buttons are disabled exactly while the bar is VISIBLE; INVISIBLE or GONE re-enables
        // both.
        boolean enabled = visibility != View.VISIBLE;
        okButton.setEnabled(enabled);
        cancelButton.setEnabled(enabled);
    }

    protected void startProgressBar() {
        progressBar.start();
    }

    protected void stopProgressBar() {
        // Stop is called only when the bar reports it has started, so calling this twice, or
        // before start, does nothing.
        if (progressBar.isStart()) {
            progressBar.stop();
        }
    }

    protected boolean isProgressBarShowing() {
        return progressBar.getVisibility() == View.VISIBLE;
    }

    protected void setVertLineVisibility(int visibility) {
        vertLine.setVisibility(visibility);
    }

    protected void setButtonOkVisibility(int visibility) {
        okButton.setVisibility(visibility);
        // Hiding either button also hides the divider; showing a button again does not restore it,
        // so callers must call setVertLineVisibility themselves.
        if (visibility != View.VISIBLE) {
            setVertLineVisibility(View.GONE);
        }
    }

    protected void setButtonCancelVisibility(int visibility) {
        cancelButton.setVisibility(visibility);
        if (visibility != View.VISIBLE) {
            setVertLineVisibility(View.GONE);
        }
    }

    protected void setButtonOkText(int resId) {
        okButton.setText(resId);
    }

    protected void setButtonCancelText(int resId) {
        cancelButton.setText(resId);
    }
}
