package com.baidu.clouda.mobile.bundle.push;

import android.content.DialogInterface;
import android.widget.EditText;

import com.baidu.android.pushservice.PushManager;
import com.baidu.clouda.mobile.utils.PushUtils;

import java.util.List;

/**
 * Positive-button handler of the set-tags dialog. It splits the typed text with
 * PushUtils.getTagsList and sends the list to PushManager.setTags; the result is reported to
 * onSetTags.
 */
final class PushTestFragment$1 implements DialogInterface.OnClickListener {
	final PushTestFragment fragment;
	final EditText text;

	PushTestFragment$1(PushTestFragment fragment, EditText text) {
		this.fragment = fragment;
		this.text = text;
	}

	@Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        List<String> tagList = PushUtils.getTagsList(this.text.getText()
                .toString());
        // 设置Tag
        PushManager.setTags(this.fragment.getContext().getApplicationContext(), tagList);
    }
}
