/*
 * Turns a length into a minimum bubble width by scaling a base width. Below 10 the width grows by
 * a tenth per unit, and from 10 up to 60 it rises in fixed steps from 2x to 2.9x.
 */
package com.baidu.android.imbclient.adapters.item;

public class AdapterUtil {
    public static int getMinWidth(float width, int len) {
        // With a width of 100: len 3 gives 130, len 15 gives 200 and len 55 gives 290. Zero,
        // negatives and values above 60 give 100.
        if (len > 0 && len < 10) {
            return (int) (width * (1 + len / 10.0F));
        } else if (len >= 10 && len < 20) {
            return (int) (width * 2);
        } else if (len >= 20 && len < 30) {
            return (int) (width * 2.3);
        } else if (len >= 30 && len < 40) {
            return (int) (width * 2.5);
        } else if (len >= 40 && len < 50) {
            return (int) (width * 2.7);
        } else if (len >= 10 && len <= 60) {
            return (int) (width * 2.9);
        } else {
            return (int) (width);
        }
    }
}
