/*
 * Stand-in for MPAndroidChart's Legend; this chart draws no legend, it only keeps the setting.
 */
package com.github.mikephil.charting.components;

/**
 * This stub adds nothing, unlike the library's Legend.
 */
public class Legend extends ComponentBase {
}
