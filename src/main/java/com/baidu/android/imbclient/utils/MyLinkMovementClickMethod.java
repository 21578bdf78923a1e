/*
 * Makes a link in a TextView fire only when the finger lifts within 500 ms of pressing it. A press
 * on a ClickableSpan selects the span's text and records the time, and a release over a span
 * within that interval calls its onClick. Touches that miss every span clear the selection and,
 * like all other actions, go on to LinkMovementMethod. One instance is shared through getInstance,
 * so lastClickTime is shared by every TextView using it.
 */
package com.baidu.android.imbclient.utils;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

import com.baidu.clouda.mobile.utils.LogUtils;

/**
 * 按下后在500毫秒内抬起才触发链接点击
 */
public class MyLinkMovementClickMethod extends LinkMovementMethod {
	private long lastClickTime;
	private static final long CLICK_INTERVAL = 500L;
	private static MyLinkMovementClickMethod instance;

	@Override
	public boolean onTouchEvent(TextView widget, Spannable buffer,
			MotionEvent event) {
		LogUtils.d1(":@@@@");
		int action = event.getAction();
		if (action == MotionEvent.ACTION_UP
				|| action == MotionEvent.ACTION_DOWN) {
			// Turns the touch point into layout coordinates by removing padding and adding the
			// scroll offset, so the character under the finger is found even in scrolled text.
			int x = (int) event.getX();
			int y = (int) event.getY();

			x -= widget.getTotalPaddingLeft();
			y -= widget.getTotalPaddingTop();

			x += widget.getScrollX();
			y += widget.getScrollY();

			Layout layout = widget.getLayout();
			int line = layout.getLineForVertical(y);
			int off = layout.getOffsetForHorizontal(line, x);
			ClickableSpan[] links = buffer.getSpans(off, off,
					ClickableSpan.class);

			if (links.length != 0) {
				if (action == MotionEvent.ACTION_UP) {
					// A press at time t and a release at t+300 ms clicks; a release at t+700 ms
					// does not, yet the event is still consumed.
					if (System.currentTimeMillis() - lastClickTime < CLICK_INTERVAL) {
						links[0].onClick(widget);
					}
				} else if (action == MotionEvent.ACTION_DOWN) {
					Selection.setSelection(buffer,
							buffer.getSpanStart(links[0]),
							buffer.getSpanEnd(links[0]));
					lastClickTime = System.currentTimeMillis();
				}
				return true;
			} else {
				Selection.removeSelection(buffer);
			}
		}
		return super.onTouchEvent(widget, buffer, event);
	}
	
	public static MyLinkMovementClickMethod getInstance() {
		LogUtils.d1("@@@@MyLinkMovementClickMethod");
        if (null == instance) {
        	LogUtils.d1("@@@@null == sInstance");
            instance = new MyLinkMovementClickMethod();
        }
        return instance;
	}
}
