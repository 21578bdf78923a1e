/*
 * Shows a main title plus two optional rows, second and third level, each with a text and an icon,
 * filled from a CardEntity by updateData. Rows whose resource ID is not positive are hidden. Each
 * row container is tagged with its title resource ID, so a listener set through
 * setOnClickListener, which goes on both containers, can tell the rows apart. updateContent and
 * getContent replace and read a row's text by matching a view ID.
 */
package com.baidu.clouda.mobile.component.card;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.clouda.mobile.crm.R;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

/**
 * 二级列表项
 */
public class CardTwoLabel extends CardBaser {

    @ViewInject(R.id.mainTitle)
    protected TextView mMainTitle; // 一级条目

    @ViewInject(R.id.subContainer)
    protected LinearLayout mSubContainer;

    @ViewInject(R.id.subTitle)
    protected TextView mSubTitle; // 二级条目

    @ViewInject(R.id.subDrawable)
    protected TextView mSubDrawable; // 二级条目的图标

    @ViewInject(R.id.thirdContainer)
    protected LinearLayout mThirdContainer;

    @ViewInject(R.id.thirdTitle)
    protected TextView mThirdTitle; // 第三级条目

    @ViewInject(R.id.thirdDrawable)
    protected TextView mThirdDrawable; // 第三级条目的图标

    @ViewInject(R.id.topLine)
    protected TextView mTopLine;

    @ViewInject(R.id.bottomLine)
    protected TextView mBottomLine;

    public CardTwoLabel(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public CardTwoLabel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CardTwoLabel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CardTwoLabel(Context context) {
        super(context);
    }

    @Override
    protected int layoutId() {
        return R.layout.widget_card_two_label;
    }

    @Override
    public void updateData(Object object) {
        // Anything other than a CardEntity, including null, is ignored and leaves the views as
        // they are.
        if (object == null || !(object instanceof CardEntity)) {
            return;
        }
        CardEntity data = (CardEntity)object;

        // A mainTitleId of 0 or less keeps whatever text the title already has.
        if (mMainTitle != null && data.mainTitleId > 0) {
            mMainTitle.setText(data.mainTitleId);
        }
        if (mSubContainer != null) {
            // The container tag is the title resource ID as an Integer and is set even when it is
            // 0, so click handlers reading the tag see 0 for an absent row.
            mSubContainer.setTag(data.subTitleId);
        }
        if (mSubTitle != null) {
            if (data.subTitleId > 0) {
                mSubTitle.setText(data.subTitleId);
                // The title and icon views are tagged with the whole entity, unlike their
                // container, which holds only the ID.
                mSubTitle.setTag(object);
            } else {
                // Views hidden here are never made visible again in this class, so a later call
                // with a positive ID sets the text but the view stays GONE.
                mSubTitle.setVisibility(View.GONE);
            }
        }
        if (mSubDrawable != null) {
            if (data.subDrawableId > 0) {
                mSubDrawable.setBackgroundResource(data.subDrawableId);
                mSubDrawable.setTag(object);
            } else {
                mSubDrawable.setVisibility(View.GONE);
            }
        }
        if (mThirdContainer != null) {
            mThirdContainer.setTag(data.thirdTitleId);
        }
        if (mThirdTitle != null) {
            if (data.thirdTitleId > 0) {
                mThirdTitle.setText(data.thirdTitleId);
                mThirdTitle.setTag(object);
            } else {
                mThirdTitle.setVisibility(View.GONE);
            }
        }
        if (mThirdDrawable != null) {
            if (data.thirdDrawableId > 0) {
                mThirdDrawable.setBackgroundResource(data.thirdDrawableId);
                mThirdDrawable.setTag(object);
            } else {
                mThirdDrawable.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void updateList(List<?> images) {
        // 该组件不支持
    }

    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        if (mSubContainer != null) {
            // Only the two row containers become clickable; the main title gets no listener.
            mSubContainer.setOnClickListener(listener);
        }
        if (mThirdContainer != null) {
            mThirdContainer.setOnClickListener(listener);
        }
    }

    public void setTopLineVisibility(int visibility) {
        if (mTopLine != null) {
            mTopLine.setVisibility(visibility);
        }
    }

    public void setBottomLineVisibility(int visibility) {
        if (mBottomLine != null) {
            mBottomLine.setVisibility(visibility);
        }
    }

    @Override
    public void updateContent(int resId, String content) {
        // resId is compared with the view's own ID, not with the entity's string resource. A resId
        // matching neither view changes nothing.
        if (mSubTitle != null && mSubTitle.getId() == resId) {
            mSubTitle.setText(content);
        } else if (mThirdTitle != null && mThirdTitle.getId() == resId) {
            mThirdTitle.setText(content);
        }
    }

    @Override
    public String getContent(int resId) {
        // Starts from the base class result, so an ID matching neither title returns whatever the
        // base returns.
        String content = super.getContent(resId);
        if (mSubTitle != null && mSubTitle.getId() == resId) {
            content = String.valueOf(mSubTitle.getText());
        } else if (mThirdTitle != null && mThirdTitle.getId() == resId) {
            content = String.valueOf(mThirdTitle.getText());
        }
        return content;
    }

}
