/*
 * Stand-in for the feedback SDK's "ufo" JavaScript object. No present file or page shows what
 * it offered, so the stand-in offers nothing to the page.
 */
package com.baidu.ufosdk.ui;

class UfoJavaScriptInterface {

    UfoJavaScriptInterface(FeedbackViewPagerActivity activity) {
    }
}
