package com.baidu.clouda.mobile.bundle.push;

import android.content.DialogInterface;
import android.widget.EditText;

import com.baidu.android.pushservice.PushManager;
import com.baidu.clouda.mobile.utils.PushUtils;

import java.util.List;

/**
 * Positive-button handler of the delete-tags dialog. It splits the typed text with
 * PushUtils.getTagsList and sends the list to PushManager.delTags; the result is reported to
 * onDelTags.
 */
final class PushTestFragment$2 implements DialogInterface.OnClickListener {
	final PushTestFragment fragment;
	final EditText text;

	PushTestFragment$2(PushTestFragment fragment, EditText text) {
		this.fragment = fragment;
		this.text = text;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int i) {
        List<String> tagList = PushUtils.getTagsList(this.text.getText().toString());
        // 删除TAG
        PushManager.delTags(this.fragment.getContext().getApplicationContext(), tagList);
    }
}
