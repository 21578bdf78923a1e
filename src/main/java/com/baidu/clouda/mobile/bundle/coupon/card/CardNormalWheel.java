/*
 * Shows a card row with a title and a chosen option, and lets the user pick that option from a
 * scrolling wheel in a dialog that rises from the bottom of the screen. updateData binds the
 * CardEntity and wires the row's click, and bindCardOptionList supplies the options. A tap opens
 * the wheel through showPopup, scrolling moves the current item onto the finish button's tag, and
 * pressing finish stores it as selectedOption, shows its value and closes the dialog. getContent
 * reports the chosen option's key, and updateContent or updateContentFromNet select an option from
 * a key.
 */
package com.baidu.clouda.mobile.bundle.coupon.card;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.clouda.mobile.component.card.CardBaser;
import com.baidu.clouda.mobile.component.card.CardDynamicEntity.CardOptionEntity;
import com.baidu.clouda.mobile.component.card.CardEntity;
import com.baidu.clouda.mobile.component.card.CardRadioWheelAdapter;
import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.mdui.wheel.kankan.OnWheelChangedListener;
import com.baidu.clouda.mobile.mdui.wheel.kankan.WheelView;
import com.baidu.clouda.mobile.utils.WidgetUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class CardNormalWheel extends CardBaser {
    /**
     * Number of wheel rows shown at once in the popup, passed to setVisibleItems.
     */
    private static final int VISIBLE_ITEM_COUNT = 3;
    @ViewInject(R.id.mainTitle)
    protected TextView mMainTitle;
    @ViewInject(R.id.subTitle)
    protected TextView mSubTitle;
    @ViewInject(R.id.subContainer)
    protected LinearLayout mSubContainer;
    @ViewInject(R.id.subDrawable)
    protected TextView mSubDrawable;
    @ViewInject(R.id.topLine)
    protected TextView mTopLine;
    @ViewInject(R.id.bottomLine)
    protected TextView mBottomLine;

    /**
     * Options shown in the wheel. They must be bound before the first tap, or createPopupView
     * returns null and no dialog is built.
     */
    private List<CardOptionEntity> optionList = null;
    //save the card,used to reset 'thirdLevel' title
    private CardEntity cardEntity;

    /**
     * Built lazily on the first tap and then reused, so the wheel, adapter and finish button below
     * are only set once it exists.
     */
    private Dialog popupDialog;
    private WheelView wheelView;
    private CardRadioWheelAdapter wheelAdapter;
    private Button finishButton;

    /**
     * Option last committed through the finish button or found by key. It decides both
     * getContent's result and the row the wheel starts on.
     */
    private CardOptionEntity selectedOption;

    /**
     * Shared by the row container and the finish button, which differ only in their tag: the
     * container carries the CardEntity and opens the popup, while the finish button carries the
     * wheel's current item and commits it.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        public final void onClick(View view) {
            // Guards against repeated taps, for example opening the dialog twice from a double
            // tap.
            if (WidgetUtils.isFastClick()) {
                // prevent to click more than once
                return;
            }
            Object tag = view.getTag();

            if (tag != null) {
                if (tag instanceof CardEntity) {
                    showPopup();
                } else if (tag instanceof CardOptionEntity) {
                    selectedOption = (CardOptionEntity) tag;
                    showSubTitle(selectedOption.optValue);
                    dismissPopup();
                }
            }
        }
    };

    public CardNormalWheel(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public CardNormalWheel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CardNormalWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CardNormalWheel(Context context) {
        super(context);
    }

    @Override
    protected int layoutId() {
        return R.layout.widget_card_label;
    }

    @Override
    public void updateData(Object o) {
        // Caches the entity for the popup's wheel title, shows the main title and hint, and tags
        // the container with the entity so its click opens the wheel.
        if (o != null && o instanceof CardEntity) {
            CardEntity cardEntity = (CardEntity) o;
            this.cardEntity = cardEntity;
            if (mMainTitle != null) {
                mMainTitle.setText(cardEntity.mainTitleId);
            }
            if (mSubContainer != null) {
                mSubContainer.setTag(o);
                mSubContainer.setOnClickListener(itemClickListener);
            }

            if (mSubTitle != null) {
                mSubTitle.setHint(cardEntity.subTitleId);
                mSubTitle.setTag(o);
            }
            if (mSubDrawable != null) {
                mSubDrawable.setBackgroundResource(R.drawable.card_step_to_selector);
                mSubDrawable.setTag(o);
            }
        }
    }

    public void bindCardOptionList(List<CardOptionEntity> list) {
        optionList = list;
    }

    private void bindEntity(Object o) {
        CardEntity cardEntity = (CardEntity) o;
        this.cardEntity = cardEntity;
        if (mMainTitle != null) {
            mMainTitle.setText(cardEntity.mainTitleId);
        }
        if (mSubContainer != null) {
            mSubContainer.setTag(o);
            mSubContainer.setOnClickListener(itemClickListener);
        }

        if (mSubTitle != null) {
            mSubTitle.setHint(cardEntity.subTitleId);
            mSubTitle.setTag(o);
        }
        if (mSubDrawable != null) {
            mSubDrawable.setBackgroundResource(R.drawable.card_step_to_selector);
            mSubDrawable.setTag(o);
        }
    }

    @Override
    public void updateList(List<?> arg0) {

    }

    public TextView getSubDrawable() {
        return mSubDrawable;
    }

    @Override
    public void setOnClickListener(View.OnClickListener listener) {

    }

    public void setTopLineVisibility(int visibility) {
        if (mTopLine != null) {
            mTopLine.setVisibility(visibility);
        }
    }

    public void setWheelClickable(boolean enable) {
        if (mSubContainer != null) {
            if (enable) {
                mSubContainer.setOnClickListener(null);
            } else {
                mSubContainer.setOnClickListener(itemClickListener);
            }
        }
    }

    public void setSubDrawble(int resId) {
        mSubDrawable.setBackgroundResource(resId);
    }

    public void setBottomLineVisibility(int visibility) {
        if (mBottomLine != null) {
            mBottomLine.setVisibility(visibility);
        }
    }

    @Override
    public void updateContent(String key) {
        // Looks the key up in optionList and shows the matching option's value. A key with no
        // match is shown as the key itself.
        showSubTitle(selectOptionByKey(key));
    }

    private void showSubTitle(String title) {
        if (mSubTitle != null) {
            mSubTitle.setText(selectOptionByKey(title));
        }
    }

    private String selectOptionByKey(String key) {
        // Linear search by optKey. A match also becomes selectedOption as a side effect, and the
        // first match wins if keys repeat.
        for (int i = 0; i < optionList.size(); i++) {
            CardOptionEntity option = optionList.get(i);
            if (TextUtils.equals(option.optKey, key)) {
                selectedOption = option;
                return selectedOption.optValue;
            }
        }
        return key;
    }

    @Override
    public String getContent() {
        // Falls back to the base card's content until an option has been chosen.
        String optKey = super.getContent();
        if (selectedOption != null) {
            optKey = selectedOption.optKey;
        }
        return optKey;
    }

    public void updateContentFromNet(int optKey) {
        // Converts the numeric key to text so it can be compared with the string optKey. For
        // example, 4 becomes "4", which matches the option keyed "4" and selects it. If no option
        // matches, neither the selection nor the subtitle changes.
        String key = String.valueOf(optKey);
        for (int i = 0; i < optionList.size(); i++) {
            CardOptionEntity item = optionList.get(i);
            if (TextUtils.equals(item.optKey, key)) {
                selectedOption = item;
                showSubTitle(key);
                break;
            }
        }
    }

    private void dismissPopup() {
        if (popupDialog != null) {
            popupDialog.dismiss();
        }
    }

    private void showPopup() {
        // Builds the dialog only once. cardEntity must already be set by updateData, because
        // createPopupView reads its thirdTitleId.
        if (popupDialog == null) {
            View view = createPopupView();
            if (view != null) {
                popupDialog = new Dialog(getContext(), R.style.FullScreenDialog);
                popupDialog.setContentView(view);
                Window dialogWindow = popupDialog.getWindow();
                WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                dialogWindow.setGravity(Gravity.BOTTOM);
                dialogWindow.setWindowAnimations(R.style.AnimationFromBottom);
                // Stretches the dialog to the full screen width. Together with bottom gravity and
                // a transparent background, this makes it appear as a bottom sheet.
                lp.width = getResources().getDisplayMetrics().widthPixels;
                dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
                dialogWindow.setAttributes(lp);
            }
        }

        if (popupDialog != null) {

            // Starts the wheel on the committed option, or on the first row when nothing is
            // selected yet. The finish tag is reset so that pressing finish without scrolling
            // commits that same row.
            int currentIndext = 0;
            if (optionList != null && selectedOption != null) {
                currentIndext = optionList.indexOf(selectedOption);
            }

            if (wheelView != null) {
                wheelView.setCurrentItem(currentIndext);
            }

            if (wheelAdapter != null) {
                wheelAdapter.setCurrentIndex(currentIndext);
                if (finishButton != null) {
                    finishButton.setTag(wheelAdapter.getCurrentItem());
                }
            }
            popupDialog.show();
        }
    }

    private void syncWheelToSelection() {
        int currentIndext = 0;
        if (optionList != null && selectedOption != null) {
            currentIndext = optionList.indexOf(selectedOption);
        }

        if (wheelView != null) {
            wheelView.setCurrentItem(currentIndext);
        }

        if (wheelAdapter != null) {
            wheelAdapter.setCurrentIndex(currentIndext);
            if (finishButton != null) {
                finishButton.setTag(wheelAdapter.getCurrentItem());
            }
        }
    }

    @SuppressLint("InflateParams")
    private View createPopupView() {
        View view = null;
        Context context = getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View inflated = inflater.inflate(R.layout.widget_popup_wheel, null);
        if (inflated != null && optionList != null) {
            TextView wheelTitle = (TextView) inflated.findViewById(R.id.wheelTitle);
            // Keeps the layout's default title unless the entity has a positive string resource id
            // for the third-level title.
            if (cardEntity.thirdTitleId > 0) {
                wheelTitle.setText(cardEntity.thirdTitleId);
            }
            finishButton = (Button) inflated.findViewById(R.id.wheelFinish);
            finishButton.setOnClickListener(itemClickListener);
            wheelView = (WheelView) inflated.findViewById(R.id.wheelView);
            wheelView.setWheelForeground(R.drawable.popup_wheel_frame);
            wheelAdapter = new CardRadioWheelAdapter(context, optionList);
            wheelView.setViewAdapter(wheelAdapter);
            // Lets the finish button follow the wheel while it scrolls.
            wheelView.addChangingListener(wheelChangedListener);
            wheelView.setVisibleItems(VISIBLE_ITEM_COUNT);
            view = inflated;
        }
        return view;
    }

    private OnWheelChangedListener wheelChangedListener = new OnWheelChangedListener() {

        @Override
        public final void onChanged(com.baidu.clouda.mobile.mdui.wheel.kankan.WheelView wheel,
                int oldValue, int newValue) {
            // Keeps the adapter's highlighted index and the finish button's tag on the row now
            // under the frame. Nothing is committed until finish is pressed.
            if (wheelAdapter != null) {
                wheelAdapter.setCurrentIndex(newValue);
                if (finishButton != null) {
                    finishButton.setTag(wheelAdapter.getCurrentItem());
                }
            }
        }
    };
}
