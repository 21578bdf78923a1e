/*
 * RxJava subscriber that runs the fragment's createQuickMsgDB for each emitted item and only logs
 * completion and errors.
 */
package com.baidu.android.imbclient.ui.fragment;

import com.baidu.clouda.mobile.utils.LogUtils;

import rx.Subscriber;

final class QuickMsgDbSubscriber extends Subscriber {

    final ChatDetailFragment fragment;

    QuickMsgDbSubscriber(ChatDetailFragment chatDetailFragment) {
        this.fragment = chatDetailFragment;
    }

    @Override
    public final void onCompleted() {
        LogUtils.d1("quickmsg db create completed");
    }

    @Override
    public final void onError(Throwable th) {
        LogUtils.d1("error is %s", th.getMessage());
    }

    /**
     * Each emitted item calls createQuickMsgDB. An error is only logged and is never retried here.
     */
    @Override
    public final void onNext(Object obj) {
        this.fragment.createQuickMsgDB();
    }

    private void handleNext() {
        this.fragment.createQuickMsgDB();
    }
}
