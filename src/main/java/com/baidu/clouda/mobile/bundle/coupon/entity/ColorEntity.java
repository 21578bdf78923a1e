/*
 * Colour option for a selectable list. Equality and hashCode depend on colorId alone, so an option
 * matches in collections whatever its icon or selected flag.
 */
package com.baidu.clouda.mobile.bundle.coupon.entity;

import com.baidu.clouda.mobile.utils.CommonUtils;

public class ColorEntity {

    public int colorId;

    public int colorIconResId;

    public boolean isSelected;

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof ColorEntity) {
            return ((ColorEntity) obj).colorId == colorId;
        }
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        return CommonUtils.computeHashCode(colorId);
    }

    public static ColorEntity newEntity(int colorId, boolean isSelected) {
        ColorEntity colorEntity = new ColorEntity();
        colorEntity.colorId = colorId;
        // The colour id is also used as the icon resource id.
        colorEntity.colorIconResId = colorId;
        colorEntity.isSelected = isSelected;
        return colorEntity;
    }
}
