/*
 * Gives callers two calls that switch the slide gesture off and back on.
 */
package com.baidu.clouda.mobile.mdui.transition.slidr.model;

/**
 * Handle returned by Slidr.attach: lock() stops the slide-to-close gesture, unlock() allows it
 * again.
 */
public interface SlidrInterface {

    void lock();

    void unlock();
}
