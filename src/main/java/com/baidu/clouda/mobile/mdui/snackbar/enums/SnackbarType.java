/*
 * Maps each snackbar kind to a line limit: SINGLE_LINE allows one line and MULTI_LINE two, read
 * back through getMaxLines.
 */
package com.baidu.clouda.mobile.mdui.snackbar.enums;

/**
 * How many text lines a snackbar shows before it cuts the text off.
 */
public enum SnackbarType {
    SINGLE_LINE(1),
    MULTI_LINE(2);

    private final int maxLines;

    SnackbarType(int maxLines) {
        this.maxLines = maxLines;
    }

    public int getMaxLines() {
        return maxLines;
    }
}
