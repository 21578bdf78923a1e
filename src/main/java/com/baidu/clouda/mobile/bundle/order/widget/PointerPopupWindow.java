/*
 * Builds a popup whose root is a vertical column: a framed background holding the caller's
 * content, with a drawn downward triangle centered beneath it. setContentView is overridden to
 * swap only the framed content, so the column and arrow stay. showAsPointer measures the whole
 * column and places it above the anchor. getDefaultWindow and getDefaultTextView supply the usual
 * window and copy label.
 */
package com.baidu.clouda.mobile.bundle.order.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.utils.CommonUtils;

/**
 * 带箭头的气泡弹框：内容在上，箭头在下，显示在锚点控件正上方居中，点外面消失（如长按订单号后的“复制”）。
 */
public class PointerPopupWindow extends PopupWindow {

    /**
     * The only part the caller changes. The root column set in the constructor stays for the
     * window's life.
     */
    private final FrameLayout contentContainer;

    public PointerPopupWindow(Context context) {
        super(context);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        contentContainer = new FrameLayout(context);
        contentContainer.setBackgroundResource(R.drawable.order_pointer_popup_bg);
        root.addView(contentContainer, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The arrow view is 16 dp wide and 8 dp high, since its width is size times 2.
        int size = (int) CommonUtils.dpToPx(context, 8);
        root.addView(new PointerView(context), new LinearLayout.LayoutParams(size * 2, size));
        // Calls the superclass directly, because this class's own override would put the root
        // inside its own container.
        super.setContentView(root);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        // A transparent drawable, color 0, so only the bubble background and arrow are visible.
        setBackgroundDrawable(new ColorDrawable(0));
    }

    public static PointerPopupWindow getDefaultWindow(Context context) {
        return new PointerPopupWindow(context);
    }

    /**
     * 默认的“复制”文字
     */
    public static TextView getDefaultTextView(Context context) {
        TextView textView = new TextView(context);
        int padding = (int) CommonUtils.dpToPx(context, 10);
        // Gives 10 dp of vertical padding and 20 dp of horizontal padding.
        textView.setPadding(padding * 2, padding, padding * 2, padding);
        textView.setText(R.string.order_copy);
        textView.setTextColor(context.getResources().getColor(R.color.white));
        return textView;
    }

    /**
     * 放进气泡的内容
     */
    @Override
    public void setContentView(View view) {
        if (contentContainer == null) {
            // PopupWindow's constructor calls this before the container exists
            super.setContentView(view);
            return;
        }
        // Any earlier content is replaced. A null view leaves the bubble empty.
        contentContainer.removeAllViews();
        if (view != null) {
            contentContainer.addView(view);
        }
    }

    /**
     * 显示在anchor上方居中，箭头指向anchor；yOffset向下偏移（像素），让箭头压住anchor的上沿
     */
    public void showAsPointer(View anchor, int yOffset) {
        View root = getContentView();
        // Measured with unspecified specs to get the natural size before showing, since the window
        // has not been laid out yet.
        root.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int[] location = new int[2];
        anchor.getLocationInWindow(location);
        // Centers over the anchor. For example, an anchor at x 100 and 200 wide, with an 80-wide
        // popup, gives 100 + 60 = 160. A popup wider than the anchor near the left edge gives a
        // negative x, which is clamped to 0 below.
        int x = location[0] + (anchor.getWidth() - root.getMeasuredWidth()) / 2;
        // Puts the popup's bottom on the anchor's top edge, then shifts it down. For example,
        // anchor top 500, height 60 and yOffset 10 give 450.
        int y = location[1] - root.getMeasuredHeight() + yOffset;
        showAtLocation(anchor, Gravity.NO_GRAVITY, Math.max(0, x), Math.max(0, y));
    }

    /**
     * 向下的三角形箭头，颜色与气泡一致
     */
    private static class PointerView extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path path = new Path();

        PointerView(Context context) {
            super(context);
            paint.setColor(context.getResources().getColor(R.color.order_pointer_bg));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // The path is reset on every draw so segments do not build up. It spans the full top
            // edge and meets at the bottom center.
            path.reset();
            path.moveTo(0, 0);
            path.lineTo(getWidth(), 0);
            path.lineTo(getWidth() / 2f, getHeight());
            path.close();
            canvas.drawPath(path, paint);
        }
    }
}
