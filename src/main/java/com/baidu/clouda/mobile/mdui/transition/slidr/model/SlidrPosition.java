/*
 * Names the two screen edges a slide-to-close gesture may start from.
 */
package com.baidu.clouda.mobile.mdui.transition.slidr.model;

/**
 * The edge a slide starts from: LEFT slides the screen to the right, RIGHT to the left.
 */
public enum SlidrPosition {
    LEFT,
    RIGHT
}
