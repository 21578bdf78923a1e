/*
 * Callback handed the wheel with its old and new row index.
 */
package com.baidu.clouda.mobile.mdui.wheel.kankan;

/**
 * Told every time a wheel's current item changes, also while it scrolls.
 */
public interface OnWheelChangedListener {

    void onChanged(WheelView wheel, int oldValue, int newValue);
}
