/*
 * Builds a row of equal-width tabs, one CptCardSelecterItem per CardEntity, inside mMainContainer,
 * and tracks the selected tab in selectedItem. Tab clicks arrive at onClick. Unless
 * setLoading(true) is in force, onClick moves the selection and then forwards the click to the
 * listener stored by setOnClickListener. setInitialId must be called before updateList to choose
 * which tab starts selected. showCardSelecter and hideCardSelecter slide the container vertically,
 * and the visible flag stops the same animation from running twice in a row.
 */
package com.baidu.clouda.mobile.component.card;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.utils.ToastUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

/**
 * 顶部的标签选择器组件
 */
public class CardSelecter extends CardBaser implements View.OnClickListener {

    // 标签容器
    @ViewInject(R.id.mainContainer)
    protected LinearLayout mMainContainer;

    // 标签的样式布局
    private LinearLayout.LayoutParams itemLayoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);

    // 当前选中项
    private CptCardSelecterItem selectedItem;

    // 当前点击事件处理
    private View.OnClickListener clickListener;

    // 标签列表
    private List<CptCardSelecterItem> cardItems = new ArrayList<CptCardSelecterItem>();

    // 选择器容器状态 true显示 false隐藏
    private boolean visible = true;

    // 数据加载中
    private boolean loading = false;

    // 初始化选中的资源ID
    private int initialId = 0;

    public CardSelecter(Context context) {
        super(context);
    }

    public CardSelecter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CardSelecter(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CardSelecter(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    @Override
    protected int layoutId() {
        return R.layout.widget_card_selecter;
    }

    @Override
    public void updateData(Object object) {
        // 标签更新 不做处理
    }

    /**
     * 外部调用设置数据加载状态
     * 
     * @param loading 加载中
     */
    public synchronized void setLoading(boolean loading) {
        this.loading = loading;
    }

    /**
     * 获取标签列表
     */
    public List<CptCardSelecterItem> getmCardItemList() {
        return cardItems;
    }

    @Override
    public void updateList(List<?> mainTitleIdList) {
        // Each entity becomes a new tab appended to both cardItems and the container. Nothing
        // already there is removed, so a second call adds further tabs after the existing ones.
        if (mMainContainer == null || mainTitleIdList == null) {
            return;
        }
        for (int index = 0; index < mainTitleIdList.size(); index++) {
            // Every element must be a CardEntity, otherwise the cast throws ClassCastException.
            // Its mainTitleId serves as the tab's string resource, its view ID and the key
            // compared with initialId.
            CardEntity entity = (CardEntity) mainTitleIdList.get(index);
            CptCardSelecterItem cardSelecterItem = new CptCardSelecterItem(getContext());
            cardSelecterItem.setItemText(entity.mainTitleId); // 设置资源标签
            cardSelecterItem.setId(entity.mainTitleId); // 设置资源ID
            cardSelecterItem.setTag(entity); // 缓存数据
            cardSelecterItem.setOnClickListener(this); // 添加点击
            cardSelecterItem.setSelected(index == 0); // 第一个标签选中
            // && binds tighter than ||, so a tab is selected when initialId is positive and equals
            // its mainTitleId, or when initialId is 0 and it is the first tab. This overrides the
            // line above: initialId 0 with three entities selects index 0, while an initialId
            // matching no entity leaves every tab unselected and selectedItem unchanged.
            if (initialId > 0 && initialId == entity.mainTitleId || initialId == 0 && index == 0) {
                cardSelecterItem.setSelected(true);
                selectedItem = cardSelecterItem;
            } else {
                cardSelecterItem.setSelected(false);
            }
            // The last tab has no right divider, so dividers only appear between tabs.
            if (index == mainTitleIdList.size() - 1) {
                cardSelecterItem.setRightLineVisibility(View.GONE);
            }
            cardItems.add(cardSelecterItem);
            mMainContainer.addView(cardSelecterItem, itemLayoutParams);
        }

    }

    /**
     * 更新标签内容
     * 
     * @param titles 按标签次序排列的标题
     */
    public void updateCardTitleList(List<String> titles) {
        if (mMainContainer == null || titles == null || cardItems == null || cardItems.size() <= 0) {
            return;
        }
        // 下面仅做简单实现 即根据坐标次序进行赋值
        for (int index = 0; index < cardItems.size(); index++) {
            // Titles are matched to tabs by position, so titles must hold at least as many entries
            // as cardItems; any extra titles are ignored.
            cardItems.get(index).setItemText(titles.get(index));
        }
    }

    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        // Overrides the View method so the listener is kept rather than attached to this view.
        // Each tab uses this class as its own listener, and onClick forwards to the stored one
        // after updating the selection.
        clickListener = listener;
    }

    @Override
    public void onClick(View view) {
        // Clicking the tab that is already selected does nothing, so the listener is not called
        // again for the same tab.
        if (view.isSelected()) {
            // 如果已经是选中状态 则不响应
            return;
        }
        // While loading is true, the selection stays where it is and only a toast is shown.
        if (!loading) {
            if (selectedItem != null) {
                selectedItem.setSelected(false);
            }
            selectedItem = (CptCardSelecterItem)view;
            selectedItem.setSelected(true);

            // 将操作权外抛
            if (clickListener != null) {
                // The forwarded view carries its CardEntity as tag and its mainTitleId as ID,
                // which the listener can use to tell tabs apart.
                clickListener.onClick(view);
            }
        } else {
            ToastUtils.showToast(getContext(), "操作过快");
        }
    }

    /**
     * 外部进行初始化定位
     * 
     * @param resMainTitleId 初始选中标签的资源ID
     */
    public void setInitialId(int resMainTitleId) {
        // Read only by updateList, so it affects only tabs built after this call. A value of 0
        // means the first tab is selected.
        initialId = resMainTitleId;
    }

    /**
     * 显示动画
     */
    public void showCardSelecter() {
        if (!visible) {
            // Slides the container from one container height above its place back to 0 over 500
            // ms; for example, a 120 px container moves from -120 to 0. The flag is set when the
            // animation starts, not when it ends.
            ObjectAnimator showAnim = ObjectAnimator.ofFloat(mMainContainer, View.TRANSLATION_Y, -mMainContainer.getHeight(), 0);
            showAnim.setDuration(500);
            showAnim.start();
            visible = true;
        }
    }

    /**
     * 隐藏动画
     */
    public void hideCardSelecter() {
        if (visible) {
            // The reverse of the show animation: it moves from 0 to minus the current container
            // height, so the container slides up out of its place.
            ObjectAnimator hideAnim = ObjectAnimator.ofFloat(mMainContainer, View.TRANSLATION_Y, 0, -mMainContainer.getHeight());
            hideAnim.setDuration(500);
            hideAnim.start();
            visible = false;
        }
    }
}
