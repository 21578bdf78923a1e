/*
 * Stand-in for MPAndroidChart's ViewPortHandler: the chart's zoom and pan as a matrix.
 */
package com.github.mikephil.charting.utils;

import android.graphics.Matrix;
import android.view.View;

public class ViewPortHandler {

    private final Matrix mMatrixTouch = new Matrix();
    private float mMinScaleX = 1f;
    private float mMinScaleY = 1f;

    /** The current matrix zoomed by the factors around (x, y); the handler itself is unchanged. */
    public Matrix zoom(float scaleX, float scaleY, float x, float y) {
        Matrix save = new Matrix();
        save.set(mMatrixTouch);
        save.postScale(scaleX, scaleY, x, y);
        return save;
    }

    /** Takes the matrix (held to the minimum scales) and redraws the chart if asked. */
    public Matrix refresh(Matrix newMatrix, View chart, boolean invalidate) {
        mMatrixTouch.set(newMatrix);
        float[] values = new float[9];
        mMatrixTouch.getValues(values);
        float scaleX = Math.max(mMinScaleX, values[Matrix.MSCALE_X]);
        float scaleY = Math.max(mMinScaleY, values[Matrix.MSCALE_Y]);
        values[Matrix.MSCALE_X] = scaleX;
        values[Matrix.MSCALE_Y] = scaleY;
        // Only transX is capped at 0; the library's refresh also bounds the pan against the
        // content size on both axes.
        values[Matrix.MTRANS_X] = Math.min(0f, values[Matrix.MTRANS_X]);
        mMatrixTouch.setValues(values);
        if (invalidate && chart != null) {
            chart.invalidate();
        }
        return mMatrixTouch;
    }

    public Matrix getMatrixTouch() {
        return mMatrixTouch;
    }

    public void setMinimumScaleX(float xScale) {
        // The new minimum applies only at the next refresh; the library limits the current matrix
        // at once.
        mMinScaleX = Math.max(1f, xScale);
    }

    public void setMinimumScaleY(float yScale) {
        mMinScaleY = Math.max(1f, yScale);
    }

    public float getScaleX() {
        float[] values = new float[9];
        mMatrixTouch.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    public float getTransX() {
        float[] values = new float[9];
        mMatrixTouch.getValues(values);
        return values[Matrix.MTRANS_X];
    }
}
