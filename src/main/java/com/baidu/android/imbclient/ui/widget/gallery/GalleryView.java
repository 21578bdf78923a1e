/*
 * Full-screen image gallery that hosts a GalleryViewPager with a title bar showing
 * "current/total", a return button and a delete button, and reports user actions and animation
 * phases to a GalleryDeleteListener. show() builds a fresh GalleryPagerAdapter for the data and
 * jumps to the start page; each page change updates currentPosition and the title. zoomAnimator
 * grows the gallery out of a source view, or shrinks it back into it, by animating translation and
 * scale about its top-left corner. The source recorded by a zoom-in becomes the adapter's anchor
 * in show(), so zoomAnimator(view, true) must run before show() for that snapshot to be used.
 */
package com.baidu.android.imbclient.ui.widget.gallery;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.clouda.mobile.crm.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class GalleryView extends RelativeLayout {
    /**
     * Status codes passed to animationChanged at the start and end of each zoom direction.
     */
    public static final int GALLERY_ZOOM_IN_START = 0;
    public static final int GALLERY_ZOOM_IN_END = 1;
    public static final int GALLERY_ZOOM_OUT_START = 2;
    public static final int GALLERY_ZOOM_OUT_END = 3;
    
    private static final long ANIMATION_DURATION_MS = 300;
    
    /**
     * hideGallery answers the return button, deleteGalleryView gets the current item and its
     * index, titleChanged gets each new "n/total" title, and animationChanged gets the status
     * codes above.
     */
    public interface GalleryDeleteListener {
        public void hideGallery();
        public void deleteGalleryView(Object obj, int index);
        public void titleChanged(String title);
        public void animationChanged(int status);
    }
    
    /**
     * Filled by ViewUtils.inject from the layout inflated in init; every use of these views is
     * guarded against null.
     */
    @ViewInject(R.id.deleteImg)
    private View deleteButton;
    @ViewInject(R.id.view_pager)
    private GalleryViewPager viewPager;
    @ViewInject(R.id.gallery_titlebar)
    private View titleBar;
    @ViewInject(R.id.itemReturn)
    private View returnButton;
    @ViewInject(R.id.itemTitle)
    private TextView titleView;

    private GalleryDeleteListener deleteListener;
    private GalleryPagerAdapter pagerAdapter;
    
    /**
     * Source view of the last zoom-in; it is kept after zoom-out and only replaced by the next
     * zoom-in.
     */
    private View zoomSource = null;
    private boolean animating = false;
    private int currentPosition = 0;
    private int totalCount = 0;

    public GalleryView(Context context) {
        super(context);
        init(context);
    }
    
    public GalleryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GalleryView(Context context, AttributeSet attrs, int theme) {
        super(context, attrs, theme);
        init(context);
    }
    
    @SuppressLint("NewApi")
    public GalleryView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        init(context);
    }
    
    private void init(Context context) {
        // Inflating into this view has to come before inject, which looks up the annotated ids
        // among the inflated children.
        LayoutInflater.from(context).inflate(R.layout.widget_commondityeditfrw_gallery, this);
        ViewUtils.inject(this);
        
        if (deleteButton != null) {
            deleteButton.setOnClickListener(itemClickListener);
        }
        if (returnButton != null) {
            returnButton.setOnClickListener(itemClickListener);
        }
        if (viewPager != null) {
            viewPager.setOnPageChangeListener(pageChangeListener);
        }
    }
    
    private void updateTitle(int positon) {
        // Positions are 0-based, so position 2 of 5 items shows "3/5"; totalCount comes from the
        // last show() call.
        String title = (positon + 1) + "/" + totalCount;
        if (titleView != null) {
            titleView.setText(title);
        }
        if (deleteListener != null) {
            deleteListener.titleChanged(title);
        }
    }
    
    public void show(ViewGroup rootView, List<Object> dataList, List<Object> selectedItems,
            int position, GalleryDeleteListener listener, boolean showToolbar, View.OnClickListener checkBoxListener) {
        // specified position range
        if (position < 0) {
            // Only negative values are clamped; a position past the end is passed on unchanged.
            position = 0;
        }
  
        if (titleBar != null) {
            titleBar.setVisibility(showToolbar ? View.VISIBLE : View.GONE);
        }
        if (deleteButton != null) {
            deleteButton.setVisibility(showToolbar ? View.VISIBLE : View.GONE);
        }
        
        if (viewPager != null) {
            // A new adapter is built on each call, so selection state lives in the caller's
            // selectedItems list rather than in the gallery.
            pagerAdapter = new GalleryPagerAdapter(getContext(), dataList, selectedItems);
            pagerAdapter.setAnchor(position, zoomSource);
            pagerAdapter.setOnCheckBoxClickListener(checkBoxListener);
            viewPager.setAdapter(pagerAdapter);
            viewPager.setCurrentItem(position);
        }    

        deleteListener = listener;
        currentPosition = position;
        // totalCount is set before updateTitle, which builds the title from it.
        totalCount = dataList == null ? 0 : dataList.size();
        updateTitle(currentPosition);
    }
    
    public boolean selectItem(Object object) {
        boolean result = false;
        if (pagerAdapter != null) {
            result = pagerAdapter.select(object);
        }
        return result;
    }
    
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int arg0) {
  
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int arg0) {
            currentPosition = arg0;
            updateTitle(currentPosition);
        }
    };
    
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.itemReturn:
                if (deleteListener != null) {
                    deleteListener.hideGallery();
                }
                break;
            case R.id.deleteImg:
                if (deleteListener != null && pagerAdapter != null) {
                    // Reports the item on the current page together with its index; getItem gives
                    // null when the index is out of range.
                    deleteListener.deleteGalleryView(pagerAdapter.getItem(currentPosition), currentPosition);
                }
                break;
            }
        }
    };

    public boolean isAnimating() {
        return animating;
    }
    
    public void zoomAnimator(View view, boolean zoomIn) {
        // source view used for start the gallery view
        if (zoomIn) {
            zoomSource = view;
        }
        
        if (zoomSource == null) {
            this.setVisibility(zoomIn ? View.VISIBLE : View.GONE);
            this.setClickable(zoomIn ? true : false);
        } else {
            // animation from zoomSource to target
            Rect fromRect = new Rect();
            zoomSource.getGlobalVisibleRect(fromRect);
                        
            Rect toRect = new Rect();
            this.getGlobalVisibleRect(toRect);
            // Example: a 200x150 source at (40,300) and a 1080x1920 gallery at (0,0) give scale
            // 0.185 by 0.078 and translation (40,300), which places the gallery's corner on the
            // source's corner at the source's size.
            float scaleX = (float)fromRect.width() / toRect.width(); 
            float scaleY = (float)fromRect.height() / toRect.height();
            float transX = fromRect.left - toRect.left;
            float transY = fromRect.top - toRect.top;
            
            // The pivot sits at the top-left corner so scaling shrinks toward the same corner that
            // the translation is measured for.
            this.setPivotX(0);
            this.setPivotY(0);
            
            AnimatorSet set = new AnimatorSet();
            set.setDuration(ANIMATION_DURATION_MS);
            if (zoomIn) {
                set.playTogether(ObjectAnimator.ofFloat(this, "translationX", transX, 0), 
                        ObjectAnimator.ofFloat(this, "translationY", transY, 0),
                        ObjectAnimator.ofFloat(this, "scaleX", scaleX, 1),
                        ObjectAnimator.ofFloat(this, "scaleY", scaleY, 1));
            } else {
                set.playTogether(ObjectAnimator.ofFloat(this, "translationX", 0, transX), 
                        ObjectAnimator.ofFloat(this, "translationY", 0, transY),
                        ObjectAnimator.ofFloat(this, "scaleX", 1, scaleX),
                        ObjectAnimator.ofFloat(this, "scaleY", 1, scaleY));
            }
            // The listener sets animating, clickability and visibility around the run and sends
            // the matching status codes.
            set.addListener(zoomIn ? zoomInListener : zoomOutListener);
            set.start();
        }
    }
    
    private Animator.AnimatorListener zoomInListener = new Animator.AnimatorListener() {

        @Override
        public void onAnimationCancel(Animator arg0) {

        }

        @Override
        public void onAnimationEnd(Animator arg0) {
            setClickable(true);
            animating = false;
            if (deleteListener != null) {
                deleteListener.animationChanged(GALLERY_ZOOM_IN_END);
            }
        }

        @Override
        public void onAnimationRepeat(Animator arg0) {

        }

        @Override
        public void onAnimationStart(Animator arg0) {
            // Made visible at the start of a zoom-in, so the gallery appears already scaled down
            // over the source view.
            setVisibility(View.VISIBLE);
            animating = true;
            if (deleteListener != null) {
                deleteListener.animationChanged(GALLERY_ZOOM_IN_START);
            }
        }
        
    };
    
    private Animator.AnimatorListener zoomOutListener = new Animator.AnimatorListener() {

        @Override
        public void onAnimationCancel(Animator arg0) {

        }

        @Override
        public void onAnimationEnd(Animator arg0) {
            // Scale and translation are reset after hiding, so the next zoom-in or show without a
            // source starts from the identity transform.
            setVisibility(View.INVISIBLE);
            setScaleX(1);
            setScaleY(1);
            setTranslationX(0);
            setTranslationY(0);
            animating = false;
            if (deleteListener != null) {
                deleteListener.animationChanged(GALLERY_ZOOM_OUT_END);
            }
        }

        @Override
        public void onAnimationRepeat(Animator arg0) {

        }

        @Override
        public void onAnimationStart(Animator arg0) {
            setClickable(false);
            animating = true;
            if (deleteListener != null) {
                deleteListener.animationChanged(GALLERY_ZOOM_OUT_START);
            }
       }
        
    };
}
