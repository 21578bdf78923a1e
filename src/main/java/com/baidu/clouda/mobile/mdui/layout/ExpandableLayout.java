/*
 * Shows or hides every child after the first as one group, driven by the opened flag.
 * onFinishInflate puts a click listener on child 0 that switches between show() and hide(). Both
 * of those set the flag, reapply visibility and only then notify the callback, so the callback
 * sees the new state already in place. The content starts hidden because opened is still false
 * when inflation finishes and the visibility is first applied.
 */
package com.baidu.clouda.mobile.mdui.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A header with collapsible content below it. In XML the first child is the header and the other
 * children are the content, which starts hidden. A tap on the header opens or closes the content;
 * show() and hide() do the same from code. Each change is told to the OnExpandableClickCallback.
 */
public class ExpandableLayout extends LinearLayout {

    public interface OnExpandableClickCallback {
        void expandableShow(ExpandableLayout expandableLayout);

        void expandableHide(ExpandableLayout expandableLayout);
    }

    /**
     * The one source of truth for content visibility: applyContentVisibility reads it, so it must
     * be set before that call.
     */
    private boolean opened;
    private OnExpandableClickCallback callback;

    public ExpandableLayout(Context context) {
        this(context, null);
    }

    public ExpandableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        View header = getHeaderView();
        if (header != null) {
            header.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (opened) {
                        hide();
                    } else {
                        show();
                    }
                }
            });
        }
        // Applies the starting closed state once the XML children exist; the constructors run
        // before there are any children to hide.
        applyContentVisibility();
    }

    public void setOnExpandableClickCallback(OnExpandableClickCallback callback) {
        this.callback = callback;
    }

    public View getHeaderView() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    public boolean isOpened() {
        return opened;
    }

    /**
     * There is no check for an already open layout, so a repeated call reapplies visibility and
     * fires expandableShow again.
     */
    public void show() {
        opened = true;
        applyContentVisibility();
        if (callback != null) {
            callback.expandableShow(this);
        }
    }

    public void hide() {
        opened = false;
        applyContentVisibility();
        if (callback != null) {
            callback.expandableHide(this);
        }
    }

    private void applyContentVisibility() {
        // Starts at 1 so the header (child 0) always stays visible; children added later by
        // addView keep their own visibility until the next show or hide.
        for (int i = 1; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(opened ? View.VISIBLE : View.GONE);
        }
    }
}
