/*
 * Stacks three full-size FrameLayouts: the left menu, the right (secondary) menu and, on top, the
 * content. A menu is revealed only by shifting the content frame's translationX: positive for the
 * left menu, negative for the right one, zero for the content alone. That translation is the whole
 * open state; isMenuShowing, the fade and canStartDrag all read it instead of keeping a flag.
 * slideTo is the path for moves made from code. The touch handlers set the translation directly
 * during a drag, then call a show method on release to settle at one of the three resting
 * positions.
 */
package com.baidu.clouda.mobile.mdui.menu.jeremyfeinstein.slidingmenu;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Content with a menu behind it on the left and/or right. The content slides aside to show a menu
 * (by a drag, or showMenu / showSecondaryMenu) and back (showContent, or a tap on the content
 * while a menu shows). The menus are as wide as this view less the behind offset; a menu is darker
 * the less it is uncovered (fade degree).
 */
public class SlidingMenu extends FrameLayout {

    /**
     * LEFT allows only a positive content translation, RIGHT only a negative one, and LEFT_RIGHT
     * both.
     */
    public static final int LEFT = 0;
    public static final int RIGHT = 1;
    public static final int LEFT_RIGHT = 2;

    public static final int TOUCHMODE_MARGIN = 0;
    public static final int TOUCHMODE_FULLSCREEN = 1;
    public static final int TOUCHMODE_NONE = 2;

    public static final int SLIDING_WINDOW = 0;
    public static final int SLIDING_CONTENT = 1;

    private static final long SLIDE_MILLIS = 250;

    private final FrameLayout menuFrame;
    private final FrameLayout secondaryFrame;
    private final FrameLayout contentFrame;
    private final Paint fadePaint = new Paint();
    private final int touchSlop;
    /**
     * Width of the edge strip, 48 dp, in which a drag may start in TOUCHMODE_MARGIN while the
     * content is closed.
     */
    private final int marginSize;

    private int mode = LEFT;
    private int touchModeAbove = TOUCHMODE_MARGIN;
    /**
     * Defaults to 60 dp; the menus are measured to the view width less this offset, so a 1080 px
     * view at density 3 gets menus 1080 - 180 = 900 px wide.
     */
    private int behindOffset;
    private float fadeDegree = 0.33f;

    /**
     * dragging is set once horizontal travel passes touchSlop, and tracking means the gesture
     * began where a drag is allowed; both are shared by onInterceptTouchEvent and onTouchEvent.
     */
    private boolean dragging;
    private boolean tracking;
    private float downX;
    private float downY;
    /**
     * The content translation at ACTION_DOWN; moves add the finger's dx to it, so a drag continues
     * from wherever the content already sits.
     */
    private float startTranslation;

    public SlidingMenu(Context context) {
        this(context, null);
    }

    public SlidingMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        marginSize = (int) (48 * density);
        behindOffset = (int) (60 * density);
        fadePaint.setColor(Color.BLACK);
        menuFrame = new FrameLayout(context);
        secondaryFrame = new FrameLayout(context);
        contentFrame = new FrameLayout(context);
        // Added with index -1 in the order menu, secondary, content; the content is last, so it is
        // drawn above both menus and gets touches first.
        super.addView(menuFrame, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        super.addView(secondaryFrame, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        super.addView(contentFrame, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The secondary menu starts GONE, so only the left menu lies under closed content until a
        // negative slide makes the secondary menu visible.
        secondaryFrame.setVisibility(View.GONE);
        setWillNotDraw(false);
    }

    public void setContent(View view) {
        // Replaces any earlier content view; null just empties the content frame.
        contentFrame.removeAllViews();
        if (view != null) {
            contentFrame.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    public View getContent() {
        return contentFrame.getChildCount() > 0 ? contentFrame.getChildAt(0) : null;
    }

    public void setMenu(int layoutId) {
        // Inflated with menuFrame as parent only for its layout params (attach is false), then
        // added by setMenu(View), which first clears the old menu.
        setMenu(LayoutInflater.from(getContext()).inflate(layoutId, menuFrame, false));
    }

    public void setMenu(View view) {
        menuFrame.removeAllViews();
        if (view != null) {
            menuFrame.addView(view);
        }
    }

    public void setSecondaryMenu(int layoutId) {
        setSecondaryMenu(LayoutInflater.from(getContext()).inflate(layoutId, secondaryFrame, false));
    }

    public void setSecondaryMenu(View view) {
        secondaryFrame.removeAllViews();
        if (view != null) {
            secondaryFrame.addView(view);
        }
    }

    /** LEFT, RIGHT or LEFT_RIGHT. */
    public void setMode(int mode) {
        this.mode = mode;
        // A mode change snaps the content closed without animation, so a translation valid only
        // for the old mode cannot remain.
        showContent(false);
    }

    public int getMode() {
        return mode;
    }

    /** TOUCHMODE_MARGIN (drag from the content's edges), TOUCHMODE_FULLSCREEN or TOUCHMODE_NONE. */
    public void setTouchModeAbove(int touchMode) {
        touchModeAbove = touchMode;
    }

    /** How much of the content stays on screen when a menu is open, in pixels. */
    public void setBehindOffset(int offset) {
        // A negative offset becomes 0, which makes the menus as wide as the view; requestLayout
        // remeasures the menus to the new width.
        behindOffset = Math.max(0, offset);
        requestLayout();
    }

    public void setBehindOffsetRes(int dimenRes) {
        setBehindOffset(getResources().getDimensionPixelSize(dimenRes));
    }

    public void setFadeDegree(float degree) {
        // Clamped to 0..1; 0 turns the fade off entirely, since dispatchDraw requires fadeDegree >
        // 0.
        fadeDegree = Math.max(0f, Math.min(1f, degree));
        invalidate();
    }

    /**
     * Puts this menu into the Activity: SLIDING_CONTENT wraps the content below the action bar,
     * SLIDING_WINDOW the whole window content.
     */
    public void attachToActivity(Activity activity, int slideStyle) {
        // A menu already in a hierarchy is left where it is, so repeated calls do nothing.
        if (getParent() != null) {
            return;
        }
        ViewGroup host;
        if (slideStyle == SLIDING_WINDOW) {
            // SLIDING_WINDOW: the decor view's first child becomes this menu's content, and this
            // view takes its place at index 0.
            host = (ViewGroup) activity.getWindow().getDecorView();
            View root = host.getChildAt(0);
            if (root != null) {
                host.removeView(root);
                setContent(root);
            }
            host.addView(this, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        } else {
            // SLIDING_CONTENT: every child of android.R.id.content is moved into contentFrame;
            // taking index 0 each time keeps their order.
            host = (ViewGroup) activity.findViewById(android.R.id.content);
            contentFrame.removeAllViews();
            while (host.getChildCount() > 0) {
                View child = host.getChildAt(0);
                host.removeViewAt(0);
                contentFrame.addView(child);
            }
            host.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        // Content without a background gets opaque white, so the menus behind do not show through
        // it.
        if (contentFrame.getBackground() == null) {
            contentFrame.setBackgroundColor(Color.WHITE);
        }
    }

    public boolean isMenuShowing() {
        // Any non-zero translation counts as showing, including the middle of a slide or a drag.
        return contentFrame.getTranslationX() != 0;
    }

    public boolean isSecondaryMenuShowing() {
        // Only a negative translation, which is the right-hand menu's side.
        return contentFrame.getTranslationX() < 0;
    }

    public void showMenu() {
        // RIGHT mode has no left menu, so this does nothing there; showSecondaryMenu likewise does
        // nothing in LEFT mode.
        if (mode != RIGHT) {
            slideTo(menuWidth(), true);
        }
    }

    public void showSecondaryMenu() {
        if (mode != LEFT) {
            slideTo(-menuWidth(), true);
        }
    }

    public void showContent() {
        showContent(true);
    }

    public void showContent(boolean animate) {
        slideTo(0, animate);
    }

    /**
     * From closed, RIGHT mode opens the secondary menu, while LEFT and LEFT_RIGHT open the left
     * menu.
     */
    public void toggle() {
        if (isMenuShowing()) {
            showContent();
        } else if (mode == RIGHT) {
            showSecondaryMenu();
        } else {
            showMenu();
        }
    }

    private int menuWidth() {
        // Uses the same formula as onMeasure, so the slide distance equals the menu width: width
        // 1080 with offset 180 gives 900. The result is floored at 0 when the offset exceeds the
        // width.
        return Math.max(0, getWidth() - behindOffset);
    }

    private void slideTo(float x, boolean animate) {
        // Cancels any running slide so that two animations never fight over translationX.
        contentFrame.animate().cancel();
        // Visibility is set for the target side before moving; sliding to 0 leaves the last menu
        // visible, so it stays drawn while the content covers it again.
        updateMenuVisibility(x);
        // Before the first layout getWidth() is 0, so the translation is set directly with no
        // animation.
        if (animate && getWidth() > 0) {
            contentFrame.animate().translationX(x).setDuration(SLIDE_MILLIS).setUpdateListener(
                    new android.animation.ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(android.animation.ValueAnimator animation) {
                            // Each frame invalidates this view so dispatchDraw recomputes the fade
                            // for the new translation.
                            invalidate();
                        }
                    }).start();
        } else {
            contentFrame.setTranslationX(x);
            invalidate();
        }
    }

    private void updateMenuVisibility(float x) {
        if (x > 0) {
            menuFrame.setVisibility(View.VISIBLE);
            secondaryFrame.setVisibility(View.GONE);
        } else if (x < 0) {
            menuFrame.setVisibility(View.GONE);
            secondaryFrame.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        // The menus get exactly the width less behindOffset; the content gets the full width and
        // height.
        int menuWidth = Math.max(0, width - behindOffset);
        int menuSpec = MeasureSpec.makeMeasureSpec(menuWidth, MeasureSpec.EXACTLY);
        int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        menuFrame.measure(menuSpec, heightSpec);
        secondaryFrame.measure(menuSpec, heightSpec);
        contentFrame.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        int height = bottom - top;
        menuFrame.layout(0, 0, menuFrame.getMeasuredWidth(), height);
        // The left menu sits at the left edge and the secondary menu flush with the right edge;
        // the content covers everything and moves only by translation.
        secondaryFrame.layout(width - secondaryFrame.getMeasuredWidth(), 0, width, height);
        contentFrame.layout(0, 0, width, height);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first, then the fade goes over the uncovered strip of menu.
        super.dispatchDraw(canvas);
        float x = contentFrame.getTranslationX();
        int menuWidth = menuWidth();
        if (x != 0 && menuWidth > 0 && fadeDegree > 0) {
            // open is the uncovered share of the menu; x = 450 with menuWidth 900 and fadeDegree
            // 0.33 gives alpha (int)(255 * 0.33 * 0.5) = 42, and a fully open menu gets alpha 0.
            float open = Math.min(1f, Math.abs(x) / menuWidth);
            fadePaint.setAlpha((int) (255 * fadeDegree * (1f - open)));
            if (x > 0) {
                // Darkens only the strip between the left edge and the content's left edge, or in
                // the else branch between the content's right edge and the view's right edge.
                canvas.drawRect(0, 0, x, getHeight(), fadePaint);
            } else {
                canvas.drawRect(getWidth() + x, 0, getWidth(), getHeight(), fadePaint);
            }
        }
    }

    private boolean canStartDrag(float x) {
        // TOUCHMODE_NONE blocks opening by drag, but an open menu can still be dragged or tapped
        // closed.
        if (touchModeAbove == TOUCHMODE_NONE && !isMenuShowing()) {
            return false;
        }
        float t = contentFrame.getTranslationX();
        // With t = 900, a touch at x 950 lands on the uncovered content and qualifies; one at x
        // 500 lands on the menu and is left to the menu's own views.
        if (t != 0) {
            // With a menu open, only the uncovered content takes the drag.
            return t > 0 ? x >= t : x <= getWidth() + t;
        }
        if (touchModeAbove == TOUCHMODE_FULLSCREEN) {
            return true;
        }
        // Closed in TOUCHMODE_MARGIN: a drag may start within marginSize of the left edge unless
        // mode is RIGHT, or of the right edge unless mode is LEFT.
        boolean left = mode != RIGHT && x <= marginSize;
        boolean right = mode != LEFT && x >= getWidth() - marginSize;
        return left || right;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                // Set here as well as in onTouchEvent, because when a child takes ACTION_DOWN this
                // view's onTouchEvent never sees it, yet a later intercepted move relies on these
                // values.
                tracking = canStartDrag(downX);
                startTranslation = contentFrame.getTranslationX();
                // A touch on the uncovered content of an open menu closes it.
                return isMenuShowing() && tracking;
            case MotionEvent.ACTION_MOVE:
                if (tracking && !dragging) {
                    float dx = ev.getX() - downX;
                    // The gesture is claimed only once horizontal travel exceeds touchSlop and
                    // also exceeds vertical travel, so vertical scrolls stay with the content's
                    // children.
                    if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                        dragging = true;
                    }
                }
                return dragging;
            default:
                return dragging;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reached when no child took the down, or when interception claimed a touch on an
                // open menu's uncovered content.
                downX = ev.getX();
                downY = ev.getY();
                startTranslation = contentFrame.getTranslationX();
                tracking = canStartDrag(downX);
                return tracking;
            case MotionEvent.ACTION_MOVE: {
                if (!tracking) {
                    return false;
                }
                float dx = ev.getX() - downX;
                // Unlike interception, only horizontal distance is checked here, because the
                // gesture already belongs to this view.
                if (!dragging && Math.abs(dx) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    // The range depends on mode: with menuWidth 900, LEFT allows 0..900 and
                    // LEFT_RIGHT allows -900..900; a start of 900 with dx -300 gives 600.
                    float x = startTranslation + dx;
                    float max = mode != RIGHT ? menuWidth() : 0;
                    float min = mode != LEFT ? -menuWidth() : 0;
                    x = Math.max(min, Math.min(max, x));
                    updateMenuVisibility(x);
                    contentFrame.setTranslationX(x);
                    invalidate();
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                if (!tracking) {
                    return false;
                }
                tracking = false;
                // A tap with no drag closes any open menu; this is how a tap on the uncovered
                // content closes it.
                if (!dragging) {
                    showContent();
                    return true;
                }
                dragging = false;
                float x = contentFrame.getTranslationX();
                // The release settles at half the menu width: with menuWidth 900, a release at 500
                // opens the left menu and one at 300 closes it.
                float half = menuWidth() / 2f;
                if (x > half) {
                    showMenu();
                } else if (x < -half) {
                    showSecondaryMenu();
                } else {
                    showContent();
                }
                return true;
            }
            default:
                return tracking;
        }
    }
}
