/*
 * Supplies the row views for a string list shown in a popup. Each row is inflated once from the
 * given layout, and its text and icon views are cached in a ViewHolder tag so recycled rows reuse
 * them. Every bind applies the styling pairs set through the setters. The row whose index equals
 * pressPosition gets the pressed member of each pair and every other row gets the normal one.
 * Callers move the highlight with setPressPostion, and a row shows the change the next time it is
 * bound.
 */
package com.baidu.clouda.mobile.component.popupButton;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.clouda.mobile.crm.R;

import java.util.List;

/**
 * @description 自定义popupButton的弹出窗口样式，最好使用ListView
 */
public class PopupAdapter extends ArrayAdapter<String> {
    private Context context;
    private int layoutRes;
    /**
     * Index of the row drawn in pressed style. Every constructor sets it to -1, which matches no
     * row because positions start at 0.
     */
    private int pressPosition;
    private int extraResId;

    /**
     * -1 marks each styling value from here down as unset. An apply method acts only when at least
     * one value of its pair differs from -1; otherwise the row keeps what its layout defines.
     */
    private int normalTextColor = -1;
    private int pressedTextColor = -1;

    private int normalImageRes = -1;
    private int pressedImageRes = -1;

    private int normalBgColor = -1;
    private int pressedBgColor = -1;

    private int backgroundRes = -1;
    private int pressedBackgroundRes = -1;

    public PopupAdapter(Context context, int resource, List<String> objects, int extraResId) {
        super(context, resource, objects);
        this.context = context;
        initLayout(resource, extraResId);
    }

    /**
     * Does the same as initLayout except that extraResId keeps its default of 0.
     */
    public PopupAdapter(Context context, int resource, String[] objects) {
        super(context, resource, objects);
        this.context = context;
        this.layoutRes = resource;
        pressPosition = -1;
    }

    public PopupAdapter(Context context, int resource, String[] objects, int extraResId) {
        super(context, resource, objects);
        this.context = context;
        initLayout(resource, extraResId);
    }

    /**
     * 设置Item项文本颜色
     * 
     * @param normalRes
     *            正常态文字颜色
     * @param pressRes
     *            按下时文字颜色
     */
    public void setTextColorSelector(int normalRes, int pressRes) {
        normalTextColor = normalRes;
        pressedTextColor = pressRes;
    }

    /**
     * 设置Item的图标
     * 
     * @param normalRes
     *            普通的图标
     * @param pressRes
     *            按下时的图标
     */
    public void setConfrimSelector(int normalRes, int pressRes) {
        pressedImageRes = pressRes;
        normalImageRes = normalRes;
    }

    /**
     * 设置Item的背景色
     * 
     * @param normalRes
     *            普通的背景色
     * @param pressRes
     *            按下时的背景色
     */
    public void setBgColor(int normalRes, int pressRes) {
        normalBgColor = normalRes;
        pressedBgColor = pressRes;
    }

    /**
     * 设置Item的背景图(会覆盖设置的背景色)
     * 
     * @param normalRes
     *            普通的背景
     * @param pressRes
     *            按下时的背景
     */
    public void setBackgroundSelector(int normalRes, int pressRes) {
        backgroundRes = normalRes;
        pressedBackgroundRes = pressRes;
    }

    private void setLayoutRes(int layoutRes) {
        this.layoutRes = layoutRes;
        pressPosition = -1;
    }

    private void initLayout(int layoutRes, int extendLayout) {
        this.layoutRes = layoutRes;
        this.extraResId = extendLayout;
        pressPosition = -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        String text = getItem(position);
        ViewHolder holder = null;
        if (convertView == null) {
            LayoutInflater mInflater = LayoutInflater.from(context);

            // Passing parent with false gives the row layout params from the list without
            // attaching it; the list attaches the returned view itself.
            convertView = mInflater.inflate(layoutRes, parent, false);
            holder = new ViewHolder();
            holder.rootView = convertView;
            holder.iconView = (ImageView) convertView.findViewById(R.id.itemView);
            holder.textView = (TextView) convertView.findViewById(R.id.itemText);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.textView.setText(text);

        // All four apply steps run on every bind, including recycled rows, so a row that was drawn
        // pressed is restyled as normal once pressPosition moves.
        applyTextColor(position, holder);

        applyImage(position, holder);

        applyBgColor(position, holder);

        // Runs after applyBgColor, so when both pairs are set the background resource replaces the
        // color.
        applyBackground(position, holder);

        return convertView;
    }

    private void applyBackground(int position, ViewHolder holder) {
        if (backgroundRes != -1 || pressedBackgroundRes != -1) {

            holder.rootView.setBackgroundResource(pressPosition == position ? pressedBackgroundRes : backgroundRes);

        }
    }

    private void applyImage(int position, ViewHolder holder) {
        if (normalImageRes != -1 || pressedImageRes != -1) {

            holder.iconView.setImageResource(pressPosition == position ? pressedImageRes
                    : normalImageRes);

        }
    }

    private void applyBgColor(int position, ViewHolder holder) {
        if (normalBgColor != -1 || pressedBgColor != -1) {

            holder.rootView.setBackgroundColor(pressPosition == position ? pressedBgColor
                    : normalBgColor);
        }
    }

    private void applyTextColor(int position, ViewHolder holder) {
        if (normalTextColor != -1 || pressedTextColor != -1) {
            // Both values are resolved as color resource IDs into ColorStateLists, not used as raw
            // color ints. For example, with pressPosition 2, row 2 gets the pressed list and rows
            // 0, 1 and 3 get the normal list.
            holder.textView.setTextColor(pressPosition == position ? context.getResources()
                    .getColorStateList(pressedTextColor) : context.getResources()
                    .getColorStateList(normalTextColor));
        }
    }

    public TextView getTextView(AdapterView<?> parent, int position) {
        // The position is used as an index among the parent's currently attached child views.
        View item = parent.getChildAt(position);
        return (TextView) item.findViewById(R.id.itemText);
    }

    public void setPressPostion(int position) {
        // Only stores the index. Rows already on screen keep their look until they are bound
        // again, for example after notifyDataSetChanged.
        this.pressPosition = position;
    }

    public int getPressPosition() {
        return pressPosition;
    }

    public class ViewHolder {
        TextView textView;
        ImageView iconView;
        View spareView;
        View rootView;
    }
}
