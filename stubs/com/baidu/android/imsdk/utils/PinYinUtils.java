/*
 * Stand-in for the IM SDK's PinYinUtils. There is no pinyin table here: getPy gives the name
 * lower-cased (ASCII letters sort as themselves, other characters by code point).
 */
package com.baidu.android.imsdk.utils;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class PinYinUtils {
    public interface PinYinObject {
        String getUserNamePy();
    }

    public static String getPy(String name) {
        return name == null ? "" : name.trim().toLowerCase(Locale.US);
    }

    public static void sortByPinYin(List<? extends PinYinObject> list) {
        if (list == null) {
            return;
        }
        Collections.sort(list, new Comparator<PinYinObject>() {
            @Override
            public int compare(PinYinObject a, PinYinObject b) {
                String pa = a == null || a.getUserNamePy() == null ? "" : a.getUserNamePy();
                String pb = b == null || b.getUserNamePy() == null ? "" : b.getUserNamePy();
                return pa.compareTo(pb);
            }
        });
    }
}
