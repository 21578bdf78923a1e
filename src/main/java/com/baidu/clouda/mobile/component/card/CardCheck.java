/*
 * A two-option selector card. updateData fills the two check views either from a CardEntity,
 * keeping string resource ids as Integer tags, or from the first two options of a
 * CardDynamicEntity, keeping the option objects as tags. It then marks the first check selected. A
 * shared click listener selects the tapped check and clears the other. Readers depend on the mode:
 * getCheckId and setCheck work with Integer tags, while getContent and updateContent work with
 * option keys.
 */
package com.baidu.clouda.mobile.component.card;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.baidu.clouda.mobile.crm.R;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

/**
 * 可通过设置id实现双选一
 */
public class CardCheck extends CardBaser {

    @ViewInject(R.id.topLine)
    protected TextView mTopLine;

    @ViewInject(R.id.bottomLine)
    protected TextView mBottomLine;

    @ViewInject(R.id.mainTitle)
    protected TextView mMainTitle;

    @ViewInject(R.id.check1)
    protected TextView mCheck1;

    @ViewInject(R.id.check2)
    protected TextView mCheck2;

    public CardCheck(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public CardCheck(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CardCheck(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CardCheck(Context context) {
        super(context);
    }

    @Override
    protected int layoutId() {
        return R.layout.widget_card_check;
    }

    /**
     * Each branch marks the first check selected without clearing the second.
     */
    @Override
    public void updateData(Object data) {
        if (null != data) {
            if (data instanceof CardEntity) {
                CardEntity entity = (CardEntity) data;
                if (mMainTitle != null && entity.mainTitleId > 0) {
                    mMainTitle.setText(entity.mainTitleId);
                }

                if (mCheck1 != null) {
                    if (entity.subTitleId > 0) {
                        mCheck1.setText(entity.subTitleId);
                    }
                    // The tag is set even when the id is 0, so getCheckId can return 0 for an
                    // option with no text.
                    mCheck1.setTag(entity.subTitleId);
                    mCheck1.setSelected(true);
                    mCheck1.setOnClickListener(checkClickListener);
                }

                if (mCheck2 != null) {
                    if (entity.thirdTitleId > 0) {
                        mCheck2.setText(entity.thirdTitleId);
                    }
                    mCheck2.setOnClickListener(checkClickListener);
                    mCheck2.setTag(entity.thirdTitleId);
                }
            } else if (data instanceof CardDynamicEntity) {
                CardDynamicEntity entity = (CardDynamicEntity)data;
                if (mMainTitle != null) {
                    mMainTitle.setText(entity.dynTitle);
                }
                // With fewer than two options both checks stay untouched, and options past index 1
                // are ignored.
                if (null != entity.dynOptions && entity.dynOptions.size() > 1) {
                    if (mCheck1 != null) {
                        CardDynamicEntity.CardOptionEntity optionEntity1 =
                                entity.dynOptions.get(0);
                        mCheck1.setText(optionEntity1.optValue);
                        mCheck1.setTag(optionEntity1);
                        mCheck1.setSelected(true);
                        mCheck1.setOnClickListener(checkClickListener);
                    }
                    if (mCheck2 != null) {
                        CardDynamicEntity.CardOptionEntity optionEntity2 =
                                entity.dynOptions.get(1);
                        mCheck2.setText(optionEntity2.optValue);
                        mCheck2.setTag(optionEntity2);
                        mCheck2.setOnClickListener(checkClickListener);
                    }
                }
            }
        }
    }

    /**
     * Returns the first check's tag id when it is selected, otherwise the second's whatever its
     * state. For example, with subTitleId 7 and thirdTitleId 9 it gives 7 after updateData and 9
     * after a tap on the second check. Option-entity tags give 0.
     */
    public int getCheckId() {
        int result = 0;
        if (mCheck1 != null && mCheck1.isSelected()) {
            result = tagId(mCheck1.getTag());
        } else if (mCheck2 != null) {
            result = tagId(mCheck2.getTag());
        }
        return result;
    }

    /** The Integer id of a CardEntity tag; 0 for an option-entity tag or none. */
    private static int tagId(Object tag) {
        return tag instanceof Integer ? (Integer) tag : 0;
    }

    /**
     * Makes the same choice as getCheckId but returns the raw tag. The Integer 0 default stands
     * when neither view was injected.
     */
    private Object getSelectedTag() {
        Object result = 0;
        if (mCheck1 != null && mCheck1.isSelected()) {
            result = mCheck1.getTag();
        } else if (mCheck2 != null) {
            result = mCheck2.getTag();
        }
        return result;
    }

    @Override
    public String getContent() {
        String result = null;
        Object tag = getSelectedTag();
        // Only option-entity tags yield a key, so a card bound to a CardEntity returns null.
        if (null != tag && tag instanceof CardDynamicEntity.CardOptionEntity) {
            result = ((CardDynamicEntity.CardOptionEntity)tag).optKey;
        }
        return result;
    }

    @Override
    public void updateList(List<?> dataList) {

    }

    /**
     * Listeners passed here are dropped. The only click handling is the selection listener that
     * updateData installs on the two checks.
     */
    @Override
    public void setOnClickListener(OnClickListener listener) {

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

    /**
     * Any view other than the first check counts as the second, so this listener is tied to these
     * two views.
     */
    private OnClickListener checkClickListener = new OnClickListener() {

        @Override
        public void onClick(View v)
        {
            if (mCheck1 == v)  {
                mCheck1.setSelected(true);
                mCheck2.setSelected(false);
            } else {
                mCheck1.setSelected(false);
                mCheck2.setSelected(true);
            }
        }
    };

    /**
     * Compares id with the first tag before the second, so when both tags are equal the first
     * wins. An id matching neither leaves the selection as it is. Dynamic-mode tags read as 0, so
     * there only id 0 matches.
     */
    public void setCheck(int id) {
        int checkId1 = 0;
        int checkId2 = 0;

        if (mCheck1 != null) {
            checkId1 =  tagId(mCheck1.getTag());
        }

        if (mCheck2 != null) {
            checkId2 = tagId(mCheck2.getTag());
        }

        if (checkId1 == id) {
            mCheck1.setSelected(true);
            mCheck2.setSelected(false);
        } else if (checkId2 == id) {
            mCheck1.setSelected(false);
            mCheck2.setSelected(true);
        }
    }

    /**
     * Selects the second check only when its option key equals content; TextUtils.equals also
     * treats two nulls as equal. Anything else, including Integer tags, selects the first.
     */
    @Override
    public void updateContent(String content) {
        if (mCheck1 != null && mCheck2 != null) {
            boolean isSel = false;
            Object tag = mCheck2.getTag();
            if (null != tag && tag instanceof CardDynamicEntity.CardOptionEntity) {
                isSel = TextUtils.equals(((CardDynamicEntity.CardOptionEntity) tag).optKey, content);
            }
            mCheck1.setSelected(!isSel);
            mCheck2.setSelected(isSel);
        }
    }
}
