/*
 * Lets a list row be dragged left to uncover a menu of rightViewWidth pixels on its right side, by
 * scrolling the row's own content instead of moving the row. onInterceptTouchEvent records the
 * down point, tracks the previously and currently touched rows, and takes over a gesture once it
 * has moved. onTouchEvent then fixes the direction once per gesture, drags the row during
 * horizontal moves and, on release, animates it open or closed through SwipeScrollHandler.
 * swipeViewShown, previousItemView and currentItemView are shared by both touch paths, so the down
 * event must update them before the move and up events read them.
 */
package com.baidu.android.imbclient.ui.widget.listview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * 支持向右划出布局的ListView（最小化侵入）
 *
 */

public class IMSwipeListView extends ListView {
    private View previousItemView; // 上一次点击的item
    private View currentItemView;// 当前点击的item
    private float downX;// 按下点的x坐标
    private float downY;// 按下点的y坐标
    /**
     * This is in pixels, as passed to View.scrollTo. It is both the open offset and, halved, the
     * leftward drag needed on release to open (150 with the default).
     */
    private int rightViewWidth = 300;// 右侧划出的菜单宽度
    /**
     * 滑动方向：true为横向，false为纵向，尚未判断时为null
     */
    private Boolean horizontalSwipe;
    private boolean swipeViewShown;// 滑动菜单的显示状态
    private OnSwipeViewChangeListener changeListener;// 监听滑动菜单显示为隐藏的切换监听.
    /**
     * Each animation step is minScrollStep/stepDivisor, one fifth, of the starting distance, so
     * 300 px moves in steps of 60. minScrollStep is also the distance under which the handler
     * jumps straight to the target.
     */
    private final int stepDivisor = 50;
    private final int minScrollStep = 10;
    /**
     * Both are false by default, so footer and header rows cannot be swiped until a setter enables
     * them.
     */
    private boolean footerCanSwipe = false;
    private boolean headerCanSwipe = false;

    public IMSwipeListView(Context context) {
        super(context);
    }

    public IMSwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IMSwipeListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean ret = false;
        float x = ev.getX();
        float y = ev.getY();

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:// 手指按下，尚未移动
                // The direction is decided afresh for each gesture; null makes onTouchEvent run
                // detectSwipeDirection on the following moves.
                horizontalSwipe = null;
                downX = x;
                downY = y;
                // pointToPosition returns -1 when no row is under the finger, and then both
                // tracked rows keep their earlier values.
                int position = pointToPosition((int) downX, (int) downY);
                if (position != -1 && position >= 0) {
                    // Child indices count from the first visible row, so position 12 with first
                    // visible position 10 is child 2.
                    View view = getChildAt(position - getFirstVisiblePosition());
                    // On the first touch there is no earlier row, so the new row counts as both
                    // previous and current.
                    if (currentItemView == null) {
                        previousItemView = view;
                    } else {
                        previousItemView = currentItemView;
                    }
                    currentItemView = view;
                }
                ret = super.onInterceptTouchEvent(ev);
                break;
            case MotionEvent.ACTION_MOVE:// 手指按下一定距离，并移动
                float dx = x - downX;
                float dy = y - downY;
                // The gesture is taken from the children only when both offsets reach 5 pixels;
                // otherwise the default ListView decision applies.
                if (Math.abs(dx) < 5 || Math.abs(dy) < 5) {
                    ret = super.onInterceptTouchEvent(ev);
                } else {
                    ret = true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (swipeViewShown) {
                    // 在已打开item的右侧菜单区域内抬起时保持打开，否则关闭
                    if (previousItemView != currentItemView || isLeftOfRightView(x)) {
                        System.out.println("1---> hiddenRight");
                        hideSwipeView(previousItemView);
                    }
                }
                ret = super.onInterceptTouchEvent(ev);
                break;
            default:
                ret = super.onInterceptTouchEvent(ev);
        }
        return ret;
    }

    private boolean isLeftOfRightView(float x) {
        // With a list 1080 pixels wide and the default 300, any x below 780 is left of the menu.
        return x < getWidth() - rightViewWidth;
    }

    private boolean detectSwipeDirection(float dx, float dy) {
        // A direction is chosen only after 30 pixels and when one axis is more than twice the
        // other. For example, dx=-40, dy=10 is horizontal, while dx=20, dy=15 stays undecided and
        // is tried again on the next move.
        if (Math.abs(dx) > 30 && Math.abs(dx) > Math.abs(dy) * 2) {
            // 如果是左右移动
            horizontalSwipe = true;
        } else if (Math.abs(dy) > 30 && Math.abs(dy) > Math.abs(dx) * 2) {
            // 上下移动
            horizontalSwipe = false;
        } else {
            // 无法判断，退出
            return false;
        }
        return true;
    }

    private boolean canSwipeItemAt(float x, float y) {
        // pointToPosition gives -1 over empty space, which is below the first footer position, so
        // such touches count as swipeable.
        if (footerCanSwipe || pointToPosition((int) x, (int) y) < getCount() - getFooterViewsCount()) {
            return true;
        } else {
            return false;
        }
    }

    private boolean canSwipeHeaderAt(float x, float y) {
        if (headerCanSwipe) {
            return true;
        }
        int pos = pointToPosition((int) x, (int) y);
        // Header rows occupy positions 0 to getHeaderViewsCount()-1.
        if (pos >= 0 && pos < getHeaderViewsCount()) {
            return false;
        }
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean ret = false;
        float x = event.getX();
        float y = event.getY();
        // Both checks use the down point rather than the current one, so the whole gesture follows
        // the row where it started.
        if (!canSwipeItemAt(downX, downY)) {
            return super.onTouchEvent(event);
        }
        if (!canSwipeHeaderAt(downX, downY)) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:// 滑动中
                float dx = x - downX;
                float dy = y - downY;
                if (horizontalSwipe == null) {
                    // 未监测到滑动方向
                    if (!detectSwipeDirection(dx, dy)) {
                        // 无法判断，退出
                        break;
                    }
                }
                // Unboxing is reached only once the direction is set, because an undecided result
                // breaks out above.
                if (horizontalSwipe) {
                    // 只响应左右滑动
                    if (swipeViewShown) {
                        if (previousItemView != currentItemView) {
                            // 前一次显示的划出框不是本次点击显示的划出框，则其他已显示的恢复原样，
                            hideSwipeView(previousItemView);
                        }

                    }

                    if (swipeViewShown) {
                        if (previousItemView == currentItemView) {
                            // 前一次显示的划出框是本次点击显示的划出框，则显示的划动距离为 当前已划动距离和右侧划出框宽度的差值
                            dx -= rightViewWidth;
                        }
                    }

                    // For example, an open row (dx starts at -300) dragged 100 px right gives
                    // dx=-200 and scrollX 200. Offsets outside (-rightViewWidth, 0) are not
                    // applied, so the row never scrolls right of rest or past the menu width.
                    if (dx < 0 && dx > -rightViewWidth) {
                        // 前滚且滚动距离没有超过右侧划出框宽度,则手指滑动多少，滚动条滚动多少
                        if (currentItemView != null) {
                            currentItemView.scrollTo((int) -dx, 0);
                        }
                    }
                    // Consuming horizontal moves keeps the ListView from scrolling vertically at
                    // the same time.
                    ret = true;
                } else {
                    // 纵向滑动时，将右侧划出框关闭
                    if (swipeViewShown) {
                        hideSwipeView(previousItemView);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // This clears the press highlight that the list put on the row at touch down.
                resetPressedState();
                if (swipeViewShown) {
                    // 如果右侧划出框已显示，则关闭右侧划出框
                    hideSwipeView(previousItemView);
                }
                if (horizontalSwipe == null || !horizontalSwipe) {
                    // 不是左右滑动，退出
                    break;
                }
                // The row opens when the finger ends more than half the menu width left of the
                // down point, 150 px with the default. Otherwise it animates back to 0.
                if (downX - x > rightViewWidth / 2.0F) {
                    // 左滑，且滚动距离过某一阀值，则显示右侧划出框。
                    View targetView = currentItemView;
                    if (currentItemView != null) {
                        // Each animation gets a fresh handler, so different rows can animate at
                        // once. arg1 carries the start scrollX and arg2 the target.
                        Message msg = new SwipeScrollHandler().obtainMessage();
                        msg.obj = targetView;
                        msg.arg1 = targetView.getScrollX();
                        msg.arg2 = rightViewWidth;
                        msg.sendToTarget();

                        swipeViewShown = true;

                        if (changeListener != null) {
                            changeListener.onChanged(swipeViewShown);
                        }
                    }
                } else {
                    View targetView = currentItemView;
                    // The listener is told false here even when no menu was open, so it can
                    // receive false several times in a row.
                    hideSwipeView(targetView);
                }
                ret = true;
                break;
            default:
                break;
        }
        // Events not consumed above, such as down and vertical moves, keep the ListView's normal
        // scrolling and clicks.
        if (!ret) {
            ret = super.onTouchEvent(event);
        }
        return ret;
    }

    private void resetPressedState() {
        if (currentItemView != null) {
            currentItemView.setPressed(false);
            setPressed(false);
            refreshDrawableState();
        }
    }

    /**
     * 隐藏已经打开的itemView
     */
    public void hideOpenedItem() {
        // This closes the menu from outside touch handling by animating currentItemView back to
        // scrollX 0 and notifying the listener.
        if (swipeViewShown) {
            if (currentItemView != null) {
                hideSwipeView(currentItemView);
            }
        }
    }

    /**
     * @return swipeViewShown
     */
    public boolean isSwipeViewShown() {
        return swipeViewShown;
    }

    public void setOnSwipeViewChangeListener(OnSwipeViewChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    /**
     * This animates targetView from its current scrollX to rightViewWidth, marks the menu shown
     * and notifies the listener, the same as the release path in onTouchEvent.
     */
    private void showSwipeView(View targetView) {
        if (currentItemView != null) {
            Message message = new SwipeScrollHandler().obtainMessage();
            message.obj = targetView;
            message.arg1 = targetView.getScrollX();
            message.arg2 = rightViewWidth;
            message.sendToTarget();

            swipeViewShown = true;

            if (changeListener != null) {
                changeListener.onChanged(swipeViewShown);
            }
        }
    }

    private void hideSwipeView(View targetView) {

        // Does nothing while no row is tracked. Otherwise the scrollX is read and the current row
        // stays tracked as both previous and current.
        if (currentItemView != null) {
            // Target 0 in arg2 animates the row from wherever it is back to its resting scroll
            // position.
            Message message = new SwipeScrollHandler().obtainMessage();
            message.obj = targetView;
            message.arg1 = targetView.getScrollX();
            message.arg2 = 0;
            message.sendToTarget();

            swipeViewShown = false;
            previousItemView = currentItemView;

            if (changeListener != null) {
                changeListener.onChanged(swipeViewShown);
            }
        }
    }

    public int getRightViewWidth() {
        return rightViewWidth;
    }

    public void setRightViewWidth(int rightViewWidth) {
        this.rightViewWidth = rightViewWidth;
    }

    /**
     * 设置footer是否可以滑动
     * @param canSwipe boolean
     */
    public void setFooterViewCanSwipe(boolean canSwipe) {
        this.footerCanSwipe = canSwipe;

    }

    public void setHeaderViewCanSwipe(boolean canSwipe) {
        this.headerCanSwipe = canSwipe;
    }

    public void setFooterAndHeaderCanSwipe(boolean canSwip, boolean canHeaderSwip) {
        this.headerCanSwipe = canHeaderSwip;
        this.footerCanSwipe = canSwip;
    }

    /**
     * judge the swipe view is show or not.
     */
    public interface OnSwipeViewChangeListener {
        void onChanged(boolean show);
    }

    /**
     * 横向划出布局的处理，滚动时使用scrollTo移动item的内容
     * 隐藏布局则从右到左移动布局至初始位置，即0点位置，同时也是显示布局的起始点
     *
     */
    @SuppressLint ("HandlerLeak")
    final class SwipeScrollHandler extends Handler {
        // These hold the state of one animation. They are set from the first message and reused by
        // the delayed follow-ups, which carry no data.
        View targetView;
        int currentScrollX;
        int targetScrollX;
        int scrollStep = 0;
        private boolean running = false;

        private void reset() {
            running = false;
            scrollStep = 0;
        }

        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            boolean endFlag = false;

            // scrollStep is 0 only before the first message or after reset, so only then is the
            // target read from the message.
            if (scrollStep == 0) {
                if (running) {
                    return;
                }
                running = true;

                targetView = (View) msg.obj;
                currentScrollX = msg.arg1;
                targetScrollX = msg.arg2;

                // For example, opening from 0 to 300 gives a step of 10*300/50 = 60.
                scrollStep = (int) (1.0 * minScrollStep * (targetScrollX - currentScrollX) / stepDivisor);
                if (scrollStep < 0 && scrollStep >= -1) {
                    scrollStep = -1;
                } else if (scrollStep > 0 && scrollStep <= 1) {
                    scrollStep = 1;
                }

                // Distances under 10 px are applied at once, with no delayed messages.
                if (Math.abs(targetScrollX - currentScrollX) < minScrollStep) {
                    targetView.scrollTo(targetScrollX, 0); // finish directly and return now
                    reset();
                    return;
                }
            }
            // Continuing the example of 0 to 300, the steps 60, 120, 180, 240 and 300 are drawn in
            // turn. The next step gives 360, which overshoots, so it is clamped to 300 and the run
            // ends.
            currentScrollX += scrollStep;
            if ((scrollStep > 0 && currentScrollX > targetScrollX) || (scrollStep < 0 && currentScrollX < targetScrollX)) {
                endFlag = true;
            }
            if (endFlag) {
                currentScrollX = targetScrollX;
            }

            targetView.scrollTo(currentScrollX, 0);
            // Handler has no invalidate method, so this call redraws the enclosing list.
            invalidate();
            if (!endFlag) {
                // Follow-ups go to this same handler 10 ms apart, with what set to 0 and no obj,
                // and depend on scrollStep being non-zero.
                sendEmptyMessageDelayed(0, 10);
            } else {
                reset();
            }
        }
    }
}
