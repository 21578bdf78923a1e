/*
 * Stand-in replacing xUtils 2's OnLongClick annotation: ViewUtils.inject makes the annotated
 * method, taking (View) and returning boolean, the long-click listener of each view whose id is
 * listed.
 */
package com.lidroid.xutils.view.annotation.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface OnLongClick {
    int[] value();
}
