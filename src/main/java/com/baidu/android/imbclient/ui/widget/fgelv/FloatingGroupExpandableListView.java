package com.baidu.android.imbclient.ui.widget.fgelv;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;

import com.baidu.clouda.mobile.crm.R;

/**
 * 可展开列表：当前展开的分组标题滚出顶部后浮在列表顶端
 */
public class FloatingGroupExpandableListView extends ExpandableListView {

    public interface OnScrollFloatingGroupListener {
        void onScrollFloatingGroupListener(View floatingGroupView, int scrollY);
    }

    private WrapperExpandableListAdapter mAdapter;
    private OnScrollListener mOnScrollListener;
    private OnScrollFloatingGroupListener mFloatingGroupListener;
    private View mFloatingGroupView;
    private int mFloatingGroupPosition = -1;
    private int mFloatingGroupScrollY;

    public FloatingGroupExpandableListView(Context context) {
        this(context, null);
    }

    public FloatingGroupExpandableListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.expandableListViewStyle);
    }

    public FloatingGroupExpandableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (mOnScrollListener != null) {
                    mOnScrollListener.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (mOnScrollListener != null) {
                    mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
                updateFloatingGroup();
            }
        });
    }

    public void setAdapter(WrapperExpandableListAdapter adapter) {
        super.setAdapter(adapter);
        mAdapter = adapter;
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        mOnScrollListener = listener;
    }

    public void setOnScrollFloatingGroupListener(OnScrollFloatingGroupListener listener) {
        mFloatingGroupListener = listener;
    }

    /**
     * 第一个可见行所在的分组已展开且其标题不在顶端时，取该分组标题作浮动视图
     */
    private void updateFloatingGroup() {
        mFloatingGroupView = null;
        if (mAdapter == null || getChildCount() == 0) {
            return;
        }
        int first = getFirstVisiblePosition() - getHeaderViewsCount();
        if (first < 0) {
            return;
        }
        long packed = getExpandableListPosition(getFirstVisiblePosition());
        int group = getPackedPositionGroup(packed);
        if (group < 0 || !isGroupExpanded(group)) {
            return;
        }
        View top = getChildAt(0);
        if (getPackedPositionType(packed) == PACKED_POSITION_TYPE_GROUP && top.getTop() >= 0) {
            return;
        }
        View convert = group == mFloatingGroupPosition ? mFloatingGroupView : null;
        mFloatingGroupView = mAdapter.getGroupView(group, true, convert, this);
        mFloatingGroupPosition = group;
        int widthSpec = MeasureSpec.makeMeasureSpec(getWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
        mFloatingGroupView.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int height = mFloatingGroupView.getMeasuredHeight();
        // 下一个分组标题顶上来时，浮动标题跟着上移
        mFloatingGroupScrollY = 0;
        int nextGroupFlat = getFlatListPosition(getPackedPositionForGroup(group + 1));
        int nextIndex = nextGroupFlat - getFirstVisiblePosition();
        if (group + 1 < mAdapter.getGroupCount() && nextIndex >= 0 && nextIndex < getChildCount()) {
            int nextTop = getChildAt(nextIndex).getTop();
            if (nextTop < height) {
                mFloatingGroupScrollY = nextTop - height;
            }
        }
        mFloatingGroupView.layout(getPaddingLeft(), 0, getPaddingLeft() + mFloatingGroupView.getMeasuredWidth(), height);
        mFloatingGroupView.setTag(R.id.fgelv_tag_changed_visibility, Boolean.FALSE);
        if (mFloatingGroupListener != null) {
            mFloatingGroupListener.onScrollFloatingGroupListener(mFloatingGroupView, mFloatingGroupScrollY);
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mFloatingGroupView != null) {
            canvas.save();
            canvas.translate(getPaddingLeft(), mFloatingGroupScrollY);
            mFloatingGroupView.draw(canvas);
            canvas.restore();
        }
    }
}
