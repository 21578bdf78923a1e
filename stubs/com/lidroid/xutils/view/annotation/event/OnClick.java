/*
 * Stand-in replacing xUtils 2's OnClick annotation: ViewUtils.inject makes the annotated method,
 * taking (View), the click listener of each view whose id is listed.
 */
package com.lidroid.xutils.view.annotation.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface OnClick {
    int[] value();
}
