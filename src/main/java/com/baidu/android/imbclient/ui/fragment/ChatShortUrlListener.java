/*
 * Receives the result of a ShortUrlHandler request and sends a successful short link as a text
 * message through the fragment. A failure is shown as a toast with the send_cupon_error string.
 */
package com.baidu.android.imbclient.ui.fragment;

import android.text.TextUtils;

import com.baidu.android.imbclient.utils.ShortUrlHandler;
import com.baidu.clouda.mobile.crm.R;

final class ChatShortUrlListener implements ShortUrlHandler.ShortUrlResponseListener {

    final ChatDetailFragment fragment;

    ChatShortUrlListener(ChatDetailFragment chatDetailFragment) {
        this.fragment = chatDetailFragment;
    }

    @Override
    public final void getShortUrlError() {
        // The toast text comes only from resources; nothing from the handler's error is shown.
        this.fragment.showToastMsg(this.fragment.context.getResources().getString(R.string.send_cupon_error));
    }

    /**
     * Only a non-empty tiny URL is sent as a text message. A null response or an empty URL is
     * dropped without a toast.
     */
    @Override
    public final void getShortUrlFinish(ShortUrlHandler.Response response) {
        if (response != null && !TextUtils.isEmpty(response.tinyurl)) {
            this.fragment.sendTextMsg(response.tinyurl);
        }
    }

    /**
     * The start event needs no action.
     */
    @Override
    public final void getShortUrlStrart() {
    }
}
