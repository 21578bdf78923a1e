/*
 * A ListView subclass that adds no behaviour of its own. It only keeps the Context it was
 * constructed with, and its constructors pass their arguments straight to ListView.
 */
package com.baidu.android.imbclient.ui.widget.quickmsgview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class QuickMsgListView extends ListView {
    private Context context;

    /**
     * @param context 上下文
     */
    public QuickMsgListView(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * @param context  上下文
     * @param attrs    定义
     */
    public QuickMsgListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    private static void noOp() {}
}
