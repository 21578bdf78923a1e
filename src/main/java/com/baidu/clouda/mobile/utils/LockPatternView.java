/*
 * Draws a 3x3 grid of dots and turns a touch gesture into an ordered list of Cells. onTouchEvent
 * resets on ACTION_DOWN, adds each newly hit cell on down and move (batched historical points
 * included), and reports the finished pattern on ACTION_UP through OnPatternListener. mPattern and
 * mSelected are changed only together, by addCell and resetPattern. onDraw reads that state plus
 * the last touch point to draw the lines, the trailing line to the finger and the dots colored by
 * mDisplayMode, while setPattern shows a given pattern without touch input.
 */
package com.baidu.clouda.mobile.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 3x3手势密码视图：手指划过的点依次加入手势，抬起时回调完成的手势
 */
public class LockPatternView extends View {

    /**
     * 手势中的一个点
     */
    public static class Cell {
        /**
         * All nine cells are made once here, so of() always returns the same instance for a
         * position and cells can be compared by reference; of() throws
         * ArrayIndexOutOfBoundsException outside 0..2.
         */
        private static final Cell[][] CELLS = new Cell[3][3];

        static {
            for (int row = 0; row < 3; row++) {
                for (int column = 0; column < 3; column++) {
                    CELLS[row][column] = new Cell(row, column);
                }
            }
        }

        private final int row;
        private final int column;

        private Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }

        public static Cell of(int row, int column) {
            return CELLS[row][column];
        }

        public int getRow() {
            return row;
        }

        public int getColumn() {
            return column;
        }

        @Override
        public String toString() {
            return "(row=" + row + ",clmn=" + column + ")";
        }
    }

    public enum DisplayMode {
        Correct, Animate, Wrong
    }

    /**
     * Call order for one gesture: onPatternStart on down, onPatternCellAdded for each new cell,
     * then onPatternDetected when up arrives with at least one cell, or onPatternCleared when up
     * arrives with none or the gesture is cancelled.
     */
    public interface OnPatternListener {
        void onPatternStart();

        void onPatternCleared();

        void onPatternCellAdded(List<Cell> pattern);

        void onPatternDetected(List<Cell> pattern);
    }

    /**
     * Cells in the order they were added; mSelected mirrors it as a row/column lookup so no cell
     * is added twice by touch.
     */
    private final List<Cell> mPattern = new ArrayList<Cell>();
    private final boolean[][] mSelected = new boolean[3][3];
    private DisplayMode mDisplayMode = DisplayMode.Correct;
    private OnPatternListener mListener;
    private boolean mInputEnabled = true;
    private boolean mTactileFeedback;
    /**
     * True from ACTION_DOWN until ACTION_UP or cancel; onDraw draws the line from the last cell to
     * the finger only while it is set.
     */
    private boolean mInProgress;
    /**
     * Last touch point, the loose end of that trailing line.
     */
    private float mTouchX;
    private float mTouchY;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LockPatternView(Context context) {
        this(context, null);
    }

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPatternListener(OnPatternListener listener) {
        mListener = listener;
    }

    public void setTactileFeedbackEnabled(boolean enabled) {
        mTactileFeedback = enabled;
    }

    public void setDisplayMode(DisplayMode mode) {
        mDisplayMode = mode;
        invalidate();
    }

    /**
     * Cells are added without a duplicate check. The mode is set last, so the single invalidate in
     * setDisplayMode redraws everything.
     */
    public void setPattern(DisplayMode mode, List<Cell> pattern) {
        resetPattern();
        for (Cell cell : pattern) {
            addCell(cell);
        }
        setDisplayMode(mode);
    }

    public void clearPattern() {
        resetPattern();
        // Sets the field directly and invalidates once rather than going through setDisplayMode.
        mDisplayMode = DisplayMode.Correct;
        invalidate();
    }

    /**
     * While disabled, onTouchEvent returns false; a pattern already drawn stays as it is.
     */
    public void disableInput() {
        mInputEnabled = false;
    }

    public void enableInput() {
        mInputEnabled = true;
    }

    private void resetPattern() {
        mPattern.clear();
        for (boolean[] row : mSelected) {
            java.util.Arrays.fill(row, false);
        }
        mInProgress = false;
    }

    private void addCell(Cell cell) {
        mSelected[cell.getRow()][cell.getColumn()] = true;
        mPattern.add(cell);
    }

    private float cellWidth() {
        // Content width split in three, e.g. width 300 with 15 padding on each side gives 90 per
        // cell.
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / 3f;
    }

    private float cellHeight() {
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / 3f;
    }

    private float centerX(int column) {
        // With left padding 15 and cell width 90, column 1 centers at 15 + 90 + 45 = 150.
        return getPaddingLeft() + column * cellWidth() + cellWidth() / 2f;
    }

    private float centerY(int row) {
        return getPaddingTop() + row * cellHeight() + cellHeight() / 2f;
    }

    /**
     * 触点落在某点的圆内（半径为格子的1/3）时返回该点
     */
    private Cell hitCell(float x, float y) {
        // The hit radius is a third of the smaller cell side, e.g. 30 for 90x90 cells, so touches
        // in the gaps between dots select nothing. A cell the finger skips over is not filled in.
        float radius = Math.min(cellWidth(), cellHeight()) / 3f;
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                float dx = x - centerX(column);
                float dy = y - centerY(row);
                if (dx * dx + dy * dy <= radius * radius) {
                    return Cell.of(row, column);
                }
            }
        }
        return null;
    }

    private void detectAndAddHit(float x, float y) {
        Cell cell = hitCell(x, y);
        // Cells already selected are ignored, so crossing a dot again neither re-adds it nor fires
        // a callback.
        if (cell != null && !mSelected[cell.getRow()][cell.getColumn()]) {
            addCell(cell);
            if (mTactileFeedback) {
                performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
            }
            if (mListener != null) {
                // The listener gets a read-only copy, so later additions don't change a list it
                // holds on to.
                mListener.onPatternCellAdded(Collections.unmodifiableList(new ArrayList<Cell>(mPattern)));
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mInputEnabled || !isEnabled()) {
            return false;
        }
        mTouchX = event.getX();
        mTouchY = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                resetPattern();
                // A new gesture always starts in Correct mode, which clears a Wrong display left
                // by the last attempt.
                mDisplayMode = DisplayMode.Correct;
                mInProgress = true;
                if (mListener != null) {
                    mListener.onPatternStart();
                }
                detectAndAddHit(mTouchX, mTouchY);
                break;
            case MotionEvent.ACTION_MOVE:
                // Batched intermediate points are checked in order before the current one, so a
                // fast swipe still picks up the cells it passed, in the order it passed them.
                for (int i = 0; i < event.getHistorySize(); i++) {
                    detectAndAddHit(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                detectAndAddHit(mTouchX, mTouchY);
                break;
            case MotionEvent.ACTION_UP:
                // mPattern is kept after up, so the finished pattern stays drawn until the next
                // down, clearPattern or setPattern.
                mInProgress = false;
                if (mListener != null) {
                    if (mPattern.isEmpty()) {
                        mListener.onPatternCleared();
                    } else {
                        // A plain mutable copy, independent of the view's own list.
                        mListener.onPatternDetected(new ArrayList<Cell>(mPattern));
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                resetPattern();
                if (mListener != null) {
                    mListener.onPatternCleared();
                }
                break;
            default:
                break;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int selectedColor = mDisplayMode == DisplayMode.Wrong ? Color.rgb(0xE5, 0x39, 0x35)
                : Color.rgb(0x21, 0x96, 0xF3);
        // The dot radius is a sixth of the smaller cell side (half the hit radius), and lines are
        // half the dot radius wide; e.g. 90px cells give radius 15 and stroke 7.5.
        float radius = Math.min(cellWidth(), cellHeight()) / 6f;
        mPaint.setStrokeWidth(radius / 2f);
        mPaint.setColor(selectedColor);
        // Lines are drawn before the dots so the dots cover the line ends.
        for (int i = 1; i < mPattern.size(); i++) {
            Cell a = mPattern.get(i - 1);
            Cell b = mPattern.get(i);
            canvas.drawLine(centerX(a.getColumn()), centerY(a.getRow()),
                    centerX(b.getColumn()), centerY(b.getRow()), mPaint);
        }
        if (mInProgress && !mPattern.isEmpty()) {
            Cell last = mPattern.get(mPattern.size() - 1);
            canvas.drawLine(centerX(last.getColumn()), centerY(last.getRow()), mTouchX, mTouchY, mPaint);
        }
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                mPaint.setColor(mSelected[row][column] ? selectedColor : Color.LTGRAY);
                canvas.drawCircle(centerX(column), centerY(row), radius, mPaint);
            }
        }
    }
}
