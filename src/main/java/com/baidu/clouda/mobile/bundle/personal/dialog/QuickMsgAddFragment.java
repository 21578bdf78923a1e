/*
 * Lets the user type a new quick message of up to 30 characters and store it in the local
 * database. buildSelfContent inflates the layout and injects the annotated views. It then binds
 * the listeners, which need those views. The text watcher keeps the remaining-character counter
 * and the confirm button in step with the input. On confirm, unknown text is saved as a new
 * visible entity, a stored default from quick_msg_default is shown again, and any other existing
 * match opens the duplicate-notice dialog.
 */
package com.baidu.clouda.mobile.bundle.personal.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.Editable;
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

public class QuickMsgAddFragment extends TplDialogFragment {

	@ViewInject(R.id.bd_im_chat_quickmsg_modify_btn_cancel)
	private Button cancelButton4;

	@ViewInject(R.id.bd_im_chat_quickmsg_modify_btn_confirm)
	private Button confirmButton;

	@ViewInject(R.id.bd_im_chat_quickmsg_modify_num_count)
	private TextView countText;

	@ViewInject(R.id.bd_im_chat_quickmsg_modify_input_txt)
	private EditText inputEdit;

	private Context context;

	public static final String COLUMN_CONTENT = "content";
	
	@Override
	@SuppressLint("InflateParams")
	protected void buildSelfContent() {
		context = this.getContext();
		this.mFragmentView = LayoutInflater.from(context).inflate(
				R.layout.bd_im_quickmsg_modify_dialog, null);
		// view注解
		ViewUtils.inject(this, mFragmentView);
		bindInputListeners();
		bindButtonListeners();
	}

	private void bindInputListeners() {
		this.inputEdit.addTextChangedListener(textWatcher);
		this.inputEdit.setOnFocusChangeListener(focusChangeListener);
	}

	private void bindButtonListeners() {
		// 取消
		this.cancelButton4.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Cancel acts as the back key and saves nothing.
				QuickMsgAddFragment.this.getActivity().onBackPressed();
			}
		});
		// 确定
		this.confirmButton.setOnClickListener(confirmClickListener);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (inputEdit != null) {
			String content = inputEdit.getText().toString();
			// The watcher runs only on edits, so for an empty field this sets the full count of 30
			// and disables confirm until text is typed.
			if (null == content || content.equalsIgnoreCase("")) {
				countText.setText(String.valueOf(30));
				confirmButton.setTextColor(getResources().getColor(R.color.bd_im_quickmsg_modify_confirm_gray_color));
				confirmButton.setClickable(false);
			}
		}
	}

	private View.OnClickListener confirmClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// 获取编辑框文字内容
			String content = inputEdit.getText().toString();
			
			try {
				// 更新数据
				DbUtils dbUtils = InstanceUtils.getDbUtilsInstance(context);
				// Matches on content only, so an entry stored under any app id counts as existing.
				WhereBuilder where = WhereBuilder.b(COLUMN_CONTENT, "=", content);
				QuickMsgEntity entity = dbUtils.findFirst(Selector
						.from(QuickMsgEntity.class).where(where));
				// 如果匹配，则判断内容是否一样，提示此快捷语已经添加过了。
				if (null != entity) {
					
					String[] contents = getResources().getStringArray(R.array.quick_msg_default);
					for (String item : contents) {
						if (entity.getContent().equalsIgnoreCase(item)) {
							// A default that is still shown is a real duplicate and gets the
							// notice; a hidden one (isShown 0, as the delete dialog leaves it) is
							// made visible again. Either way it is saved and the dialog finishes
							// with RESULT_OK.
							if (entity.getIsShown() == 1) {
								ActivityUtils.startDialogActivity(context, ActivityUtils.FrwBusType.raw_dialog_quick_msg_more_same, null, null);
							} else {
								entity.setShown(1);
							}
							dbUtils.saveOrUpdate(entity);
							
							QuickMsgAddFragment.this.finishByResult(Activity.RESULT_OK, null);
							return;
						}
					}
					
					// For an existing non-default entry only the notice opens: nothing is saved
					// and this dialog is not finished.
					ActivityUtils.startDialogActivity(context, ActivityUtils.FrwBusType.raw_dialog_quick_msg_more_same, null, null);

				}else {
					// New entries carry the current app id and the time in milliseconds, and they
					// start visible.
					QuickMsgEntity newEntity = new QuickMsgEntity();
					newEntity.setAppId(ContactHelper.getZhiDaAppid(context));
					newEntity.setContent(content);
					newEntity.setModifyTime(System.currentTimeMillis());
					newEntity.setShown(1);
					
					LogUtils.d1("QuickMsgEntity's appId is %s, " +
					"content is %s , modifyTime is %d", newEntity.appId,
					newEntity.content, newEntity.modifyTime);
					
					dbUtils.saveOrUpdate(newEntity);
					
					QuickMsgAddFragment.this.finishByResult(Activity.RESULT_OK, null);
				}
			} catch (DbException e) {
				// A database error is only printed, and the dialog is not finished.
				e.printStackTrace();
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
			
			if (editable.length() == 0) {
				confirmButton.setTextColor(getResources().getColor(R.color.bd_im_quickmsg_modify_confirm_gray_color));
				confirmButton.setClickable(false);
			} else {
				confirmButton.setTextColor(getResources().getColor(R.color.bd_im_quickmsg_modify_confirm_color));
				confirmButton.setClickable(true);
			}
			
			// Shows the characters left out of 30, floored at 0: 12 typed shows 18.
			if (editable.length() < 30) {
				countText.setText(String.valueOf(30 - editable.length()));
			} else if (editable.length() >= 30) {
				countText.setText(String.valueOf(0));
			}

			// Over the limit, the character before the cursor is cut. Typing a 31st character at
			// the end gives start = end = 31, so delete(30, 31) drops it. Changing the Editable
			// runs this watcher again, which then shows 0. setTextKeepState keeps the cursor in
			// place.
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
				// Forces the soft keyboard up whenever the field gains focus.
				getActivity().getWindow().setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
			}
		}
	};

}
