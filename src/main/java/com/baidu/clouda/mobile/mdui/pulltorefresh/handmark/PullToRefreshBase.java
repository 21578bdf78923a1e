/*
 * Hosts a header above a view built by the subclass and turns a downward drag, made while that
 * view is at its top, into a refresh cycle. Touches pass through onInterceptTouchEvent, which
 * claims a gesture once it moves down past the touch slop, and then through onTouchEvent. While
 * dragging, onPulled scrolls this container to a negative Y so the header comes into view. On
 * release the code either starts a refresh or animates the header back. The fields state,
 * completing, showingComplete and beingDragged together decide canPull, isRefreshing and the
 * header label, and every state change goes through setState so the label and the pull-event
 * listener stay in step. A refresh lasts until onRefreshComplete is called, and no new pull can
 * start until the header is back at 0 and the state is RESET.
 */
package com.baidu.clouda.mobile.mdui.pulltorefresh.handmark;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.mdui.widget.progress.RotateProgress;

/**
 * Pull-down-to-refresh container. It holds a header (turning ring plus a label) above a
 * refreshable view made by the subclass; children declared in XML go into the refreshable view.
 *
 * <p>Pulling down while the content is at its top shows the header; releasing past the header's
 * height refreshes. {@link #setRefreshing(boolean) setRefreshing(true)} refreshes from code. Both
 * call {@link OnRefreshListener#onRefresh}. {@link #onRefreshComplete()} sends the header back;
 * {@link #onRefreshComplete(boolean) onRefreshComplete(true)} first shows the "complete" label
 * for a moment. {@link OnPullEventListener} hears every state change, RESET once the header is
 * back.
 */
public abstract class PullToRefreshBase<T extends View> extends FrameLayout {

    public enum Mode {
        /** No pulling. A refresh can still be started from code. */
        DISABLED,
        /** Pull down from the top. */
        PULL_FROM_START
    }

    public enum State {
        /** Header hidden, nothing going on. */
        RESET,
        /** Pulled, but not far enough to refresh on release. */
        PULL_TO_REFRESH,
        /** Pulled far enough: releasing refreshes. */
        RELEASE_TO_REFRESH,
        /** Refreshing after a pull. */
        REFRESHING,
        /** Refreshing started from code. */
        MANUAL_REFRESHING
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnPullEventListener<V extends View> {
        void onPullEvent(PullToRefreshBase<V> refreshView, State state, Mode direction);
    }

    /** Changes the header's texts. */
    public class LoadingLayoutProxy {
        public void setRefreshingLabel(CharSequence label) {
            refreshingLabel = label;
            updateLabel();
        }

        public void setRefreshCompleteLabel(CharSequence label) {
            completeLabel = label;
            updateLabel();
        }
    }

    /**
     * The scroll offset is the finger's travel divided by this value, so with 2 a 112 px drag
     * moves the header 56 px.
     */
    private static final float FRICTION = 2.0f;
    private static final long SCROLL_MILLIS = 220;
    private static final long COMPLETE_SHOW_MILLIS = 600;

    private final T refreshableView;
    private final LinearLayout header;
    private final RotateProgress headerProgress;
    private final TextView headerText;
    /**
     * Holds 56dp in pixels. It is both the pull distance needed to refresh and the scroll offset
     * held while refreshing.
     */
    private final int headerHeight;
    private final int touchSlop;
    private final LoadingLayoutProxy proxy = new LoadingLayoutProxy();

    private CharSequence pullLabel;
    private CharSequence releaseLabel;
    private CharSequence refreshingLabel;
    private CharSequence completeLabel;

    private Mode mode = Mode.PULL_FROM_START;
    private State state = State.RESET;
    /** True between onRefreshComplete and the header being back. */
    private boolean completing;
    /**
     * While true, updateLabel shows the "complete" text whatever the state is. Only
     * sendBackRunnable and setRefreshing(true) clear it.
     */
    private boolean showingComplete;

    private OnRefreshListener<T> refreshListener;
    private OnPullEventListener<T> pullEventListener;

    /**
     * Becomes true once a pull gesture is claimed. initialY is then moved to the claim point, so
     * the header starts from 0 instead of jumping by the slop.
     */
    private boolean beingDragged;
    private float initialY;
    private float lastX;
    private float lastY;
    private ValueAnimator scrollAnimator;

    /**
     * Scrolls the header back first and only then clears completing and sets RESET. Because of
     * this order, canPull stays false and isRefreshing stays false for the whole return scroll.
     */
    private final Runnable sendBackRunnable = new Runnable() {
        @Override
        public void run() {
            showingComplete = false;
            smoothScrollTo(0, new Runnable() {
                @Override
                public void run() {
                    completing = false;
                    setState(State.RESET);
                }
            });
        }
    };

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        // With a density of 2 this gives 112 px.
        headerHeight = (int) (56 * density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        pullLabel = context.getText(R.string.pull_to_refresh_pull_label);
        releaseLabel = context.getText(R.string.pull_to_refresh_release_label);
        refreshingLabel = context.getText(R.string.pull_to_refresh_refreshing_label);
        completeLabel = context.getText(R.string.pull_to_refresh_refresh_completing_label);

        header = new LinearLayout(context);
        header.setOrientation(LinearLayout.HORIZONTAL);
        header.setGravity(Gravity.CENTER);
        headerProgress = new RotateProgress(context);
        int ring = (int) (22 * density);
        header.addView(headerProgress, new LinearLayout.LayoutParams(ring, ring));
        headerText = new TextView(context);
        headerText.setTextColor(0xFF777777);
        headerText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        LinearLayout.LayoutParams textLp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textLp.leftMargin = (int) (10 * density);
        header.addView(headerText, textLp);
        FrameLayout.LayoutParams headerLp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, headerHeight, Gravity.TOP);
        // The negative top margin places the header just above the container's top edge, so it
        // shows only while the container is scrolled to a negative Y.
        headerLp.topMargin = -headerHeight;
        // Goes straight to FrameLayout's addView so the redirecting override below is skipped.
        super.addView(header, -1, headerLp);

        // Runs from this constructor, before the subclass's own fields are initialised, so
        // implementations must not depend on them.
        refreshableView = createRefreshableView(context, attrs);
        super.addView(refreshableView, -1, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        updateLabel();
    }

    /** Makes the view that scrolls under the header. */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** True when the content shows its top, so a pull may start. */
    protected abstract boolean isReadyForPullStart();

    public final T getRefreshableView() {
        return refreshableView;
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Children from XML (or callers) go into the refreshable view.
        if (refreshableView instanceof ViewGroup && child != header && child != refreshableView) {
            ((ViewGroup) refreshableView).addView(child, index, params);
        } else {
            super.addView(child, index, params);
        }
    }

    public LoadingLayoutProxy getLoadingLayoutProxy() {
        return proxy;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        refreshListener = listener;
    }

    public void setOnPullEventListener(OnPullEventListener<T> listener) {
        pullEventListener = listener;
    }

    public void setMode(Mode mode) {
        // A null mode is stored as DISABLED.
        this.mode = mode != null ? mode : Mode.DISABLED;
    }

    public Mode getMode() {
        return mode;
    }

    public State getState() {
        return state;
    }

    public boolean isRefreshing() {
        // completing is excluded so that this turns false as soon as onRefreshComplete runs, even
        // while the state is still REFRESHING and the header is on screen.
        return (state == State.REFRESHING || state == State.MANUAL_REFRESHING) && !completing;
    }

    /**
     * true: starts a refresh from code (header shown, MANUAL_REFRESHING, onRefresh called) unless
     * one is already running. false: ends a running refresh, like onRefreshComplete().
     */
    public void setRefreshing(boolean refreshing) {
        if (!refreshing) {
            onRefreshComplete();
            return;
        }
        if (isRefreshing()) {
            return;
        }
        // Drops a pending delayed send-back from an earlier completion so it cannot hide this new
        // refresh. If the send-back scroll is already running, smoothScrollTo in startRefresh
        // cancels it without running its RESET callback.
        removeCallbacks(sendBackRunnable);
        completing = false;
        showingComplete = false;
        beingDragged = false;
        startRefresh(State.MANUAL_REFRESHING);
    }

    /** Ends the refresh and sends the header back. */
    public void onRefreshComplete() {
        onRefreshComplete(false);
    }

    /**
     * Ends the refresh. With showComplete the header shows the "complete" label briefly before it
     * goes back; the flag changes nothing else.
     */
    public void onRefreshComplete(boolean showComplete) {
        // Does nothing unless a refresh is running and is not already completing, so repeated
        // calls have no effect.
        if (!isRefreshing()) {
            return;
        }
        completing = true;
        // The ring stops at once, but the state stays REFRESHING until the header has scrolled
        // back.
        headerProgress.stop();
        removeCallbacks(sendBackRunnable);
        if (showComplete) {
            showingComplete = true;
            updateLabel();
            // The label shows for 600 ms, then the 220 ms scroll back starts.
            postDelayed(sendBackRunnable, COMPLETE_SHOW_MILLIS);
        } else {
            // Runs synchronously, so the scroll back begins before this method returns.
            sendBackRunnable.run();
        }
    }

    private void startRefresh(State refreshState) {
        // The state is set before onRefresh is called so the listener sees REFRESHING. If the
        // listener calls onRefreshComplete inside onRefresh, it cancels this scroll and sends the
        // header back at once.
        setState(refreshState);
        headerProgress.start();
        smoothScrollTo(-headerHeight, null);
        if (refreshListener != null) {
            refreshListener.onRefresh(this);
        }
    }

    private void setState(State newState) {
        state = newState;
        if (newState == State.RESET) {
            headerProgress.stop();
        }
        updateLabel();
        if (pullEventListener != null) {
            // DISABLED is reported as PULL_FROM_START, the only pull direction there is.
            pullEventListener.onPullEvent(this, newState, mode == Mode.DISABLED ? Mode.PULL_FROM_START : mode);
        }
    }

    private void updateLabel() {
        CharSequence text;
        if (showingComplete) {
            text = completeLabel;
        } else {
            switch (state) {
                case RELEASE_TO_REFRESH:
                    text = releaseLabel;
                    break;
                case REFRESHING:
                case MANUAL_REFRESHING:
                    text = refreshingLabel;
                    break;
                // Covers RESET and PULL_TO_REFRESH.
                default:
                    text = pullLabel;
                    break;
            }
        }
        headerText.setText(text);
    }

    private void smoothScrollTo(int y, final Runnable onEnd) {
        if (scrollAnimator != null) {
            // Listeners are removed before cancel() because cancel fires onAnimationEnd, which
            // would otherwise run the old target's end action, such as setting RESET.
            scrollAnimator.removeAllListeners();
            scrollAnimator.cancel();
            scrollAnimator = null;
        }
        // When the view is already at the target, onEnd runs synchronously and no animator is
        // made.
        if (getScrollY() == y) {
            if (onEnd != null) {
                onEnd.run();
            }
            return;
        }
        scrollAnimator = ValueAnimator.ofInt(getScrollY(), y);
        scrollAnimator.setDuration(SCROLL_MILLIS);
        scrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scrollTo(0, (Integer) animation.getAnimatedValue());
            }
        });
        final int target = y;
        scrollAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                scrollAnimator = null;
                // Snaps to the exact target in case the last animated frame fell short.
                scrollTo(0, target);
                if (onEnd != null) {
                    onEnd.run();
                }
            }
        });
        scrollAnimator.start();
    }

    private boolean canPull() {
        // A pull may only start from RESET and not while completing, so no new pull can begin
        // while the header is shown or still returning.
        return isEnabled() && mode == Mode.PULL_FROM_START && state == State.RESET && !completing
                && isReadyForPullStart();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        // Up or cancel ends the intercept claim here; onTouchEvent does the release handling.
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            beingDragged = false;
            return false;
        }
        // Once a drag is claimed, every later event of the gesture goes to onTouchEvent.
        if (action != MotionEvent.ACTION_DOWN && beingDragged) {
            return true;
        }
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                if (canPull()) {
                    initialY = lastY = ev.getY();
                    lastX = ev.getX();
                    beingDragged = false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (canPull()) {
                    float dy = ev.getY() - lastY;
                    float dx = ev.getX() - lastX;
                    // Claims the gesture only for a downward, mostly vertical move past the slop,
                    // measured from the DOWN point. With a slop of 16, a dy of 20 and a dx of 5
                    // claim it.
                    if (dy > touchSlop && Math.abs(dy) > Math.abs(dx)) {
                        lastY = ev.getY();
                        initialY = lastY;
                        beingDragged = true;
                    }
                }
                break;
            default:
                break;
        }
        return beingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A DOWN that reaches this point was not taken by a child. Returning true keeps
                // the rest of the gesture coming here.
                if (canPull()) {
                    initialY = lastY = ev.getY();
                    lastX = ev.getX();
                    return true;
                }
                return false;
            case MotionEvent.ACTION_MOVE:
                if (beingDragged) {
                    lastY = ev.getY();
                    onPulled();
                    return true;
                }
                // This fallback, used when no child took the events, claims a pull on downward
                // travel alone, without the horizontal check.
                if (canPull() && ev.getY() - lastY > touchSlop) {
                    initialY = lastY = ev.getY();
                    beingDragged = true;
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (beingDragged) {
                    beingDragged = false;
                    // A CANCEL never refreshes, even past the threshold.
                    if (state == State.RELEASE_TO_REFRESH && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                        startRefresh(State.REFRESHING);
                    } else {
                        smoothScrollTo(0, new Runnable() {
                            @Override
                            public void run() {
                                setState(State.RESET);
                            }
                        });
                    }
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    private void onPulled() {
        // The result is never positive, so moving the finger above the start point clamps at 0.
        // For example, initialY 100 and lastY 300 give -100; with a 112 px header that is
        // PULL_TO_REFRESH, while lastY 330 gives -115, which is RELEASE_TO_REFRESH.
        int scroll = Math.round(Math.min(initialY - lastY, 0) / FRICTION);
        scrollTo(0, scroll);
        State wanted = -scroll >= headerHeight ? State.RELEASE_TO_REFRESH : State.PULL_TO_REFRESH;
        // setState is called only on a real change, so the listener is not flooded. A scroll of 0
        // leaves the state as it is.
        if (scroll != 0 && wanted != state) {
            setState(wanted);
        }
    }

    /** True when view, or a scrolling view inside it, can still scroll towards its top. */
    static boolean canScrollUp(View view, int depth) {
        // Views that are hidden or gone never count, so an invisible list cannot block a pull.
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view.canScrollVertically(-1)) {
            return true;
        }
        // depth limits the descent; depth 0 checks only the view itself.
        if (depth > 0 && view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (canScrollUp(group.getChildAt(i), depth - 1)) {
                    return true;
                }
            }
        }
        return false;
    }
}
