/*
 * Shows a sample plugin page whose centre text comes from the fragment's properties and whose
 * buttons either run a chained animation or open another screen. onCreate builds the content at
 * once, so the root view and injected text view exist before any click. For the menu button,
 * onClick morphs the icon to an X, slides the floating button to fixed coordinates, hides it,
 * plays a radial transition from an anchor view and, when that ends, puts the floating button back
 * where it started. The floating button itself opens a general activity.
 */
package com.baidu.clouda.mobile.bundle.sample;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.framework.FrwFragment;
import com.baidu.clouda.mobile.framework.FrwProp;
import com.baidu.clouda.mobile.framework.FrwProp.FrwPropType;
import com.baidu.clouda.mobile.framework.FrwUtils;
import com.baidu.clouda.mobile.mdui.menu.balysv.materialmenu.MaterialMenuDrawable;
import com.baidu.clouda.mobile.mdui.menu.balysv.materialmenu.MaterialMenuView;
import com.baidu.clouda.mobile.mdui.reveal.carbon.widget.TransitionLayout;
import com.baidu.clouda.mobile.mdui.reveal.carbon.widget.TransitionLayout.TransitionType;
import com.baidu.clouda.mobile.utils.ActivityUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.Animator.AnimatorListener;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

public class SplPluginFragment extends FrwFragment implements View.OnClickListener {

    /**
     * Set in buildSelfContent and used to inflate the layout.
     */
    private Context context;

    @ViewInject(R.id.centerText)
    private TextView centerTextView;

    @Override
    public void buildSelfContent() {
        context = getContext();
        // 获取LayoutInflater
        LayoutInflater inflater = LayoutInflater.from(context);
        // 加载资源，实例化根节点View
        mFragmentView = inflater.inflate(context.getResources().getLayout(R.layout.fragment_sample_plugin), null);
        ViewUtils.inject(this, mFragmentView);

        // The centre text is set only when both the properties and the view are present.
        if (mFrwProp != null && centerTextView != null) {
            centerTextView.setText(mFrwProp.getString(FrwPropType.text));
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Builds the view hierarchy during onCreate so the click handler can find its views in
        // mFragmentView.
        this.buildSelfContent();
    }

    /**
     * xUtils binds this method to the listed view ids; the switch acts only on materialButton and
     * floatButton, and any other id falls through without action.
     */
    @OnClick({ 2131493487, 2131493490, 2131493491 })
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.materialButton: {
            // This cast holds only because this branch runs for the material button's own id.
            final MaterialMenuView materialMenu = (MaterialMenuView) v;
            materialMenu.animatePressedState(MaterialMenuDrawable.IconState.X);

            final View floatView = mFragmentView.findViewById(R.id.floatButton);
            // The "x" and "y" properties set absolute positions, so the button moves to (300, 600)
            // wherever it starts, not by that offset.
            ObjectAnimator translationX = ObjectAnimator.ofFloat(floatView, "x", 300);
            ObjectAnimator translationY = ObjectAnimator.ofFloat(floatView, "y", 600);

            // Captured before the slide starts, because afterwards getX and getY would report 300
            // and 600.
            final float startX = floatView.getX();
            final float startY = floatView.getY();

            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(translationX, translationY);
            // Only onAnimationEnd acts; the other callbacks are empty.
            animatorSet.addListener(new AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Hidden so it does not show during the radial transition.
                    floatView.setVisibility(View.INVISIBLE);

                    TransitionLayout vertAnimContainer = (TransitionLayout) mFragmentView.findViewById(R.id.transitionLayout);
                    // The anchor view is the hotspot the radial transition grows from.
                    vertAnimContainer.setHotspot(mFragmentView.findViewById(R.id.anchor));
                    vertAnimContainer.setListener(new AnimatorListener() {

                        @Override
                        public void onAnimationStart(Animator animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // Undoes the slide: a button that started at (40, 900) and was moved
                            // to (300, 600) returns to (40, 900) and becomes visible again.
                            floatView.setX(startX);
                            floatView.setY(startY);
                            floatView.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                        }
                    });
                    vertAnimContainer.startTransition(TransitionType.Radial, true);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }
            });
            animatorSet.start();

            break;
        }
        case R.id.floatButton: {
            // Opens the raw_pager_slidingmenu screen with both extra arguments null.
            ActivityUtils.startGeneralActivity(v.getContext(), ActivityUtils.FrwBusType.raw_pager_slidingmenu, null, null);
            break;
        }
        }
    }

    /**
     * Same style step as the list sample: the background colour is applied only if a style is
     * present.
     */
    @Override
    public void applySelfStyle() {
        super.applySelfStyle();

        FrwProp prop = mFrwProp != null ? mFrwProp.getSytle() : null;
        if (prop != null) {
            FrwUtils.applyStyleToView(mFragmentView, FrwPropType.backgroundColor, prop);
        }
    }
}
