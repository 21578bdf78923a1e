/*
 * Builds a rounded white dialog entirely in code. The Builder collects texts, listeners, a content
 * view and size options. create() stacks a title, then the content view or the message, then a
 * divider line and a button row into a vertical LinearLayout that becomes the dialog's content.
 * The dialog constructor removes the window title and makes the window background transparent, so
 * only the rounded layout is seen, and create() then sets the window width and wraps its height.
 * Each create() call makes a new dialog and new views, except the content view, which is moved
 * into the new dialog.
 */
package com.baidu.clouda.mobile.mdui.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Confirm dialog: an optional title, a message or a content view, and up to two buttons. A button
 * calls its listener with (this dialog, BUTTON_POSITIVE or BUTTON_NEGATIVE) and does not close
 * the dialog; the listener calls cancel() or dismiss(). A dialog with only a content view and no
 * buttons is the plain "waiting" box.
 */
public class WarringDialog extends Dialog {

    private static final int TITLE_COLOR = 0xFF212121;
    private static final int MESSAGE_COLOR = 0xFF555555;
    private static final int BUTTON_COLOR = 0xFF2196F3;
    private static final int LINE_COLOR = 0xFFE0E0E0;
    private static final int PRESSED_COLOR = 0xFFEEEEEE;

    public WarringDialog(Context context) {
        super(context);
        // This runs before create() calls setContentView, which matters because requestFeature is
        // only accepted before the window's content is set.
        Window window = getWindow();
        if (window != null) {
            window.requestFeature(Window.FEATURE_NO_TITLE);
            // Without a transparent window background, the dialog window's default background
            // would show around the rounded corners of the layout built in create().
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    /**
     * Builds a WarringDialog. Every setter returns the builder.
     */
    public static class Builder {
        private final Context context;
        private CharSequence title;
        private CharSequence message;
        /**
         * Default keeps the message start-aligned and vertically centred within its padded text
         * box.
         */
        private int messageGravity = Gravity.START | Gravity.CENTER_VERTICAL;
        private View contentView;
        private CharSequence positiveText;
        private DialogInterface.OnClickListener positiveListener;
        private CharSequence negativeText;
        private DialogInterface.OnClickListener negativeListener;
        private int dialogWidth;
        /**
         * When true, side padding shrinks from 20dp to 8dp, the title's bottom padding from 8dp to
         * 4dp, and the button row from 48dp to 44dp.
         */
        private boolean reduceButtonBlank;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(int resId) {
            title = context.getText(resId);
            return this;
        }

        public Builder setTitle(CharSequence text) {
            title = text;
            return this;
        }

        public Builder setMessage(int resId) {
            message = context.getText(resId);
            return this;
        }

        public Builder setMessage(String text) {
            message = text;
            return this;
        }

        public Builder setMessageGravity(int gravity) {
            messageGravity = gravity;
            return this;
        }

        /** Replaces the message area with this view. */
        public Builder setContentView(View view) {
            contentView = view;
            return this;
        }

        public Builder setPositiveButton(int resId, DialogInterface.OnClickListener listener) {
            return setPositiveButton(context.getText(resId), listener);
        }

        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            positiveText = text;
            positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(int resId, DialogInterface.OnClickListener listener) {
            return setNegativeButton(context.getText(resId), listener);
        }

        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            negativeText = text;
            negativeListener = listener;
            return this;
        }

        /**
         * Window width in pixels, or WRAP_CONTENT / MATCH_PARENT. Not set: 85% of the screen
         * width.
         */
        public Builder setDialogWidth(int width) {
            dialogWidth = width;
            return this;
        }

        /** Less padding round the content and the buttons (used by the date-time picker). */
        public Builder setReduceButtonBlank(boolean reduce) {
            reduceButtonBlank = reduce;
            return this;
        }

        /**
         * Converts dp to pixels with truncation: 20dp at density 1.5 is 30px, and 4dp at density
         * 2.625 is 10.5, which becomes 10px.
         */
        private int dp(float v) {
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v,
                    context.getResources().getDisplayMetrics());
        }

        public WarringDialog create() {
            final WarringDialog dialog = new WarringDialog(context);
            // Side padding shared by the title and the message; the content view gets none, so it
            // must pad itself.
            int pad = reduceButtonBlank ? dp(8) : dp(20);

            LinearLayout root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            GradientDrawable bg = new GradientDrawable();
            bg.setColor(Color.WHITE);
            bg.setCornerRadius(dp(4));
            root.setBackgroundDrawable(bg);

            // Null and empty titles both add no title view, and the message's top padding is
            // chosen by the same test below.
            if (!TextUtils.isEmpty(title)) {
                TextView titleView = new TextView(context);
                titleView.setText(title);
                titleView.setTextColor(TITLE_COLOR);
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                titleView.setGravity(Gravity.CENTER);
                titleView.setPadding(pad, dp(16), pad, reduceButtonBlank ? dp(4) : dp(8));
                root.addView(titleView, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }

            if (contentView != null) {
                // A view can have only one parent and addView throws if it already has one, so the
                // content view is taken out of whatever holds it, such as an earlier dialog built
                // with it.
                if (contentView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) contentView.getParent()).removeView(contentView);
                }
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                root.addView(contentView, lp);
            } else if (message != null) {
                TextView messageView = new TextView(context);
                messageView.setText(message);
                messageView.setTextColor(MESSAGE_COLOR);
                messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                messageView.setGravity(messageGravity);
                // Top padding is 24dp without a title and 8dp under one; the 20dp bottom gap stays
                // the same whatever reduceButtonBlank is.
                messageView.setPadding(pad, TextUtils.isEmpty(title) ? dp(24) : dp(8), pad, dp(20));
                root.addView(messageView, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }

            // A button exists when its text is non-null, even with a null listener or empty text;
            // a listener alone does not make a button.
            boolean hasPositive = positiveText != null;
            boolean hasNegative = negativeText != null;
            if (hasPositive || hasNegative) {
                View line = new View(context);
                line.setBackgroundColor(LINE_COLOR);
                root.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));

                LinearLayout buttons = new LinearLayout(context);
                buttons.setOrientation(LinearLayout.HORIZONTAL);
                // Negative is added first and so sits on the left, positive on the right, with a
                // 1px divider only when both are present.
                if (hasNegative) {
                    buttons.addView(makeButton(dialog, negativeText, negativeListener,
                            DialogInterface.BUTTON_NEGATIVE, MESSAGE_COLOR));
                }
                if (hasPositive && hasNegative) {
                    View divider = new View(context);
                    divider.setBackgroundColor(LINE_COLOR);
                    buttons.addView(divider, new LinearLayout.LayoutParams(1,
                            ViewGroup.LayoutParams.MATCH_PARENT));
                }
                if (hasPositive) {
                    buttons.addView(makeButton(dialog, positiveText, positiveListener,
                            DialogInterface.BUTTON_POSITIVE, BUTTON_COLOR));
                }
                // Row height is fixed; each button has zero width and weight 1, so one button
                // fills the row and two buttons split it equally.
                root.addView(buttons, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, reduceButtonBlank ? dp(44) : dp(48)));
            }

            dialog.setContentView(root);
            Window window = dialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams attrs = window.getAttributes();
                // Example: a 1080px-wide screen with no width set gives 918px; WRAP_CONTENT and
                // MATCH_PARENT are non-zero constants and pass through unchanged.
                if (dialogWidth == 0) {
                    attrs.width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.85f);
                } else {
                    attrs.width = dialogWidth;
                }
                // Height always wraps the content, so the dialog grows with the message or the
                // content view.
                attrs.height = WindowManager.LayoutParams.WRAP_CONTENT;
                window.setAttributes(attrs);
            }
            return dialog;
        }

        private TextView makeButton(final WarringDialog dialog, CharSequence text,
                final DialogInterface.OnClickListener listener, final int which, int color) {
            TextView button = new TextView(context);
            button.setText(text);
            button.setTextColor(color);
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            button.setGravity(Gravity.CENTER);
            // Being clickable lets the view take the pressed state, so the state list shows the
            // pressed colour while a finger is down; the empty state array matches every other
            // state and gives transparency.
            button.setClickable(true);
            StateListDrawable states = new StateListDrawable();
            states.addState(new int[] {android.R.attr.state_pressed}, new ColorDrawable(PRESSED_COLOR));
            states.addState(new int[0], new ColorDrawable(Color.TRANSPARENT));
            button.setBackgroundDrawable(states);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With a null listener the click does nothing at all, leaving the dialog open
                    // until it is closed some other way.
                    if (listener != null) {
                        listener.onClick(dialog, which);
                    }
                }
            });
            button.setLayoutParams(new LinearLayout.LayoutParams(0,
                    ViewGroup.LayoutParams.MATCH_PARENT, 1f));
            return button;
        }
    }
}
