/*
 * Shows a dialog prefilled with an existing quick message, received in the intent under the
 * content key, and saves the edited text over that stored entry. buildSelfContent inflates and
 * injects the views, then loads the original text before binding listeners. That order matters
 * because the binding step writes the text into the field, counter and cursor. The 30-character
 * watcher keeps the counter and confirm button current. On confirm, unchanged text finishes
 * without database work and text already stored opens the duplicate-notice dialog. Otherwise the
 * entry found by the original text gets the new content, app id and time.
 */
package com.baidu.clouda.mobile.bundle.personal.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.android.imbclient.mgr.ContactHelper;
import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.entity.QuickMsgEntity;
import com.baidu.clouda.mobile.template.TplDialogFragment;
import com.baidu.clouda.mobile.utils.ActivityUtils;
import com.baidu.clouda.mobile.utils.InstanceUtils;
import com.baidu.clouda.mobile.utils.LogUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;

public class QuickMsgModifyFragment extends TplDialogFragment {

	@ViewInject(R.id.bd_im_chat_quickmsg_modify_btn_cancel)
	private Button cancelButton5;

	@ViewInject(R.id.bd_im_chat_quickmsg_modify_btn_confirm)
	private Button confirmButton;

	@ViewInject(R.id.bd_im_chat_quickmsg_modify_num_count)
	private TextView countText;

	@ViewInject(R.id.bd_im_chat_quickmsg_modify_input_txt)
	private EditText inputEdit;

	private Context context;

	private String originalContent = "";
	
	public static final String COLUMN_CONTENT = "content";
	
	@Override
	@SuppressLint("InflateParams")
	protected void buildSelfContent() {
		context = this.getContext();
		this.mFragmentView = LayoutInflater.from(context).inflate(
				R.layout.bd_im_quickmsg_modify_dialog, null);
		// view注解
		ViewUtils.inject(this, mFragmentView);

		loadOriginalContent();
		bindInputListeners();
		bindButtonListeners();
	}

	private void bindInputListeners() {
		// The text is set before the watcher is attached, so the watcher does not run for it and
		// the counter is filled in by hand: an original of 8 characters shows 22.
		this.inputEdit.setText(originalContent);
		this.inputEdit.addTextChangedListener(textWatcher);
		this.inputEdit.setOnFocusChangeListener(focusChangeListener);
		this.countText.setText(String.valueOf(30 - originalContent.length()));
		this.inputEdit.setSelection(originalContent.length());
	}

	private void loadOriginalContent() {
		if (getFrwContext().getIntent() != null) {
			this.originalContent = getFrwContext().getIntent().getString("content");
		}
	}

	private void bindButtonListeners() {
		// 取消
		cancelButton5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel acts as the back key and saves nothing.
				QuickMsgModifyFragment.this.getActivity().onBackPressed();
			}
		});
		// 确定
		confirmButton.setOnClickListener(confirmClickListener);
	}

	private View.OnClickListener confirmClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// 判断是否做出修改
			String content = inputEdit.getText().toString();

			// Both texts must be non-empty and equal; cleared text or an empty original always
			// takes the database path.
			if ( (!TextUtils.isEmpty(content)) && (!TextUtils.isEmpty(originalContent))
					&& TextUtils.equals(content, originalContent)) {
				// 未做修改
				QuickMsgModifyFragment.this.finishByResult(Activity.RESULT_OK, null);
			} else {
				// 做出修改
				try {
					DbUtils dbUtils = InstanceUtils.getDbUtilsInstance(context);
					// The duplicate check is by content only, across all app ids, and runs before
					// the original entry is touched.
					WhereBuilder newWhere = WhereBuilder.b(COLUMN_CONTENT, "=", content);
					QuickMsgEntity entity = dbUtils.findFirst(Selector
							.from(QuickMsgEntity.class).where(newWhere));
					// 如果匹配，则判断内容是否一样，提示此快捷语已经添加过了。
					if (null != entity) {
						ActivityUtils.startDialogActivity(context, ActivityUtils.FrwBusType.raw_dialog_quick_msg_more_same, null, null);
						
					}else {
						// The entry to edit is found by its original text; the same loaded object
						// is changed and passed to saveOrUpdate, and its isShown value is left as
						// it was.
						WhereBuilder where = WhereBuilder.b(COLUMN_CONTENT, "=", originalContent);
						QuickMsgEntity oriEntity = dbUtils.findFirst(Selector
								.from(QuickMsgEntity.class).where(where));
						oriEntity.setAppId(ContactHelper.getZhiDaAppid(context));
						oriEntity.setContent(content);
						oriEntity.setModifyTime(System.currentTimeMillis());
						
						LogUtils.d1("QuickMsgEntity's appId is %s, " +
						"content is %s , modifyTime is %d", oriEntity.appId,
								oriEntity.content, oriEntity.modifyTime);
						
						dbUtils.saveOrUpdate(oriEntity);
						
						QuickMsgModifyFragment.this.finishByResult(Activity.RESULT_OK, null);
					}
				} catch (DbException e) {
					// Unlike the add dialog, a database error here finishes with RESULT_CANCELED.
					e.printStackTrace();
					QuickMsgModifyFragment.this.finishByResult(Activity.RESULT_CANCELED, null);
				}
			}

		}
	};

	private TextWatcher textWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		
		@Override
		public void afterTextChanged(Editable editable) {
			int selectionStart = 0;
			int selectionEnd = 0;
			selectionStart = inputEdit.getSelectionStart();
			selectionEnd = inputEdit.getSelectionEnd();
			
			// Empty text greys out and disables confirm; any text enables it.
			if (editable.length() == 0) {
				confirmButton.setTextColor(getResources().getColor(R.color.bd_im_quickmsg_modify_confirm_gray_color));
				confirmButton.setClickable(false);
			} else {
				confirmButton.setTextColor(getResources().getColor(R.color.bd_im_quickmsg_modify_confirm_color));
				confirmButton.setClickable(true);
			}
			
			if (editable.length() < 30) {
				countText.setText(String.valueOf(30 - editable.length()));
			} else if (editable.length() >= 30) {
				countText.setText(String.valueOf(0));
			}

			// Same trimming as the add dialog: a 31st character typed at the end gives start = end
			// = 31, delete(30, 31) removes it, and the watcher runs again and shows 0.
			if (editable.length() > 30) {
				editable.delete(selectionStart - 1, selectionEnd);
				inputEdit.setTextKeepState(editable);
			}
		}
		
	};

	private View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// 获取焦点时弹出软键盘
			if (hasFocus) {
				// Requests the soft keyboard whenever the field gains focus.
				getActivity().getWindow().setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
			}
		}
	};

}
