/*
 * Draws the floating header as an overlay after the normal children. Each dispatchDraw recomputes
 * it from the first visible row: it fetches a group view from the adapter, measures it, hides the
 * real header it covers, and paints the copy shifted by floatingGroupScrollY. An internal scroll
 * listener forwards to the caller's listener and calls invalidate, which keeps the overlay in step
 * with scrolling. dispatchTouchEvent reads the same fields to claim touches on the overlay, so
 * touches always follow the last draw.
 */
package com.baidu.android.imbclient.ui.widget.fgelv;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.baidu.clouda.mobile.crm.R;

/**
 * 分组列表：最上面一个展开的分组的标题浮在列表顶部，下一组的标题顶上来时把它推上去；
 * 点浮动标题收起该组。被浮动标题盖住的真实标题隐藏，并用 tag fgelv_tag_changed_visibility
 * 标记，不再被盖住或 WrapperExpandableListAdapter 复用该行时恢复可见。
 */
public class FloatingGroupExpandableListView extends ExpandableListView {

    public interface OnScrollFloatingGroupListener {
        void onScrollFloatingGroupListener(View floatingGroupView, int scrollY);
    }

    private WrapperExpandableListAdapter adapter;
    private OnScrollListener onScrollListener;
    /**
     * Told the header view and offset every time a floating header is computed, which means on
     * every draw that has one.
     */
    private OnScrollFloatingGroupListener floatingGroupListener;

    private View floatingGroupView;
    /**
     * -1 means no floating header; floatingGroupScrollY is zero or negative, the upward push from
     * the next group.
     */
    private int floatingGroupPosition = -1;
    private int floatingGroupScrollY;

    public FloatingGroupExpandableListView(Context context) {
        super(context);
        init();
    }

    public FloatingGroupExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FloatingGroupExpandableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // This listener is installed once on super and never replaced; the override below only
        // stores the caller's listener, so both run.
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (onScrollListener != null) {
                    onScrollListener.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (onScrollListener != null) {
                    onScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
                invalidate();
            }
        });
    }

    @Override
    public void setAdapter(ExpandableListAdapter adapter) {
        // Other adapter types are rejected with IllegalArgumentException, and null also fails the
        // instanceof check and throws.
        if (!(adapter instanceof WrapperExpandableListAdapter)) {
            throw new IllegalArgumentException("The adapter must be a WrapperExpandableListAdapter");
        }
        setAdapter((WrapperExpandableListAdapter) adapter);
    }

    public void setAdapter(WrapperExpandableListAdapter adapter) {
        super.setAdapter(adapter);
        // The typed field is what getGroupView and getGroupCount are later called on.
        this.adapter = adapter;
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        onScrollListener = listener;
    }

    public void setOnScrollFloatingGroupListener(OnScrollFloatingGroupListener listener) {
        floatingGroupListener = listener;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        createFloatingGroupView();
        if (floatingGroupView != null && floatingGroupView.getVisibility() == View.VISIBLE) {
            // The canvas is shifted to the padding corner plus the push offset and then restored;
            // an offset of -10 draws the header 10 px above the top padding.
            int save = canvas.save();
            canvas.translate(getPaddingLeft(), getPaddingTop() + floatingGroupScrollY);
            floatingGroupView.draw(canvas);
            canvas.restoreToCount(save);
        }
    }

    /** 找出顶部可见行所属的展开分组，取它的标题视图并算出被下一组推上去的距离。 */
    private void createFloatingGroupView() {
        // Resetting first means every early return leaves no floating header, so touches fall
        // through to the list.
        floatingGroupView = null;
        floatingGroupPosition = -1;
        if (adapter == null || getChildCount() == 0) {
            return;
        }
        int firstFlat = getFirstVisiblePosition();
        long packed = getExpandableListPosition(firstFlat);
        // A null type means the first visible row is a list header or footer, not a group or
        // child.
        if (getPackedPositionType(packed) == PACKED_POSITION_TYPE_NULL) {
            restoreHiddenGroupViews(null);
            return;
        }
        int group = getPackedPositionGroup(packed);
        // A collapsed group has no children showing beneath its header, so nothing floats.
        if (group < 0 || !isGroupExpanded(group)) {
            restoreHiddenGroupViews(null);
            return;
        }
        View first = getChildAt(0);
        if (getPackedPositionType(packed) == PACKED_POSITION_TYPE_GROUP && first.getTop() >= getPaddingTop()) {
            // 真实标题完整可见，不用浮动
            restoreHiddenGroupViews(null);
            return;
        }
        // 只有此刻被浮动标题盖住的顶部标题保持隐藏
        restoreHiddenGroupViews(getPackedPositionType(packed) == PACKED_POSITION_TYPE_GROUP ? first : null);
        // A null convertView asks for a fresh group view on every draw rather than reusing a list
        // row.
        View groupView = adapter.getGroupView(group, true, null, this);
        // The width is exactly the list's inner width; the height is the layout height when a
        // positive one is set, and otherwise the view's own wanted height.
        int widthSpec = MeasureSpec.makeMeasureSpec(getWidth() - getPaddingLeft() - getPaddingRight(),
                MeasureSpec.EXACTLY);
        int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        if (groupView.getLayoutParams() != null && groupView.getLayoutParams().height > 0) {
            heightSpec = MeasureSpec.makeMeasureSpec(groupView.getLayoutParams().height, MeasureSpec.EXACTLY);
        }
        groupView.measure(widthSpec, heightSpec);
        groupView.layout(0, 0, groupView.getMeasuredWidth(), groupView.getMeasuredHeight());

        int scrollY = 0;
        // Example: the next header sits 30 px below the top padding and the floating header is 48
        // px tall, so scrollY is 30 - 48 = -18 and the header is drawn 18 px higher.
        int nextGroupFlat = getFlatListPosition(getPackedPositionForGroup(group + 1));
        int nextIndex = nextGroupFlat - firstFlat;
        // If the next group does not exist or its header is not among the visible children, the
        // offset stays 0.
        if (group + 1 < adapter.getGroupCount() && nextIndex >= 0 && nextIndex < getChildCount()) {
            int nextTop = getChildAt(nextIndex).getTop() - getPaddingTop();
            if (nextTop < groupView.getMeasuredHeight()) {
                scrollY = nextTop - groupView.getMeasuredHeight();
            }
        }
        if (getPackedPositionType(packed) == PACKED_POSITION_TYPE_GROUP) {
            // INVISIBLE keeps the row's space so the list does not shift, and the tag lets
            // restoreHiddenGroupViews find the row later.
            first.setVisibility(View.INVISIBLE);
            first.setTag(R.id.fgelv_tag_changed_visibility, Boolean.TRUE);
        }
        floatingGroupView = groupView;
        floatingGroupPosition = group;
        floatingGroupScrollY = scrollY;
        if (floatingGroupListener != null) {
            floatingGroupListener.onScrollFloatingGroupListener(groupView, scrollY);
        }
    }

    /** 把此前因浮动而隐藏、现在不再被盖住的真实标题恢复可见（keep 除外）。 */
    private void restoreHiddenGroupViews(View keep) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Only rows carrying the tag are changed, so visibility set elsewhere on rows is left
            // alone.
            if (child != keep && Boolean.TRUE.equals(child.getTag(R.id.fgelv_tag_changed_visibility))) {
                child.setVisibility(View.VISIBLE);
                child.setTag(R.id.fgelv_tag_changed_visibility, null);
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Any touch above the bottom of the drawn overlay is consumed, so rows under it get
        // nothing; only ACTION_UP acts.
        if (floatingGroupView != null && floatingGroupPosition >= 0
                && ev.getY() < getPaddingTop() + floatingGroupScrollY + floatingGroupView.getHeight()) {
            if (ev.getAction() == MotionEvent.ACTION_UP) {
                int group = floatingGroupPosition;
                // After collapsing, setSelectedGroup moves the list to that group's header.
                collapseGroup(group);
                setSelectedGroup(group);
            }
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }
}
