/*
 * Confirmation dialog that removes one quick message, whose text arrives in the intent under the
 * content key. buildSelfContent sets the prompt and reads that text. onButtonOkClick finds the
 * first shown entry with that content for the current app id. If the entry is one of the
 * quick_msg_default strings it is only hidden; otherwise it is deleted, and the dialog finishes
 * with RESULT_OK. It finishes with RESULT_CANCELED when nothing matches or the database throws.
 */
package com.baidu.clouda.mobile.bundle.personal.dialog;

import android.app.Activity;

import com.baidu.clouda.mobile.bundle.workbench.ZhiDaHelper;
import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.entity.QuickMsgEntity;
import com.baidu.clouda.mobile.template.TplDialogFragment;
import com.baidu.clouda.mobile.utils.InstanceUtils;
import com.baidu.clouda.mobile.utils.LogUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

public class QuickMsgDeleteFragment extends TplDialogFragment {

	private static final String CONTENT_KEY = "content";
	
	private String content = "";

	@Override
	protected void buildSelfContent() {
		super.buildSelfContent();
		setHintTitle(R.string.bd_im_quickmsg_more_delete);
		setHintContent(R.string.bd_im_quickmsg_more_delete_hint);
		
		// Without an intent the content stays the empty string, so the query then looks for an
		// empty message.
		if (getFrwContext().getIntent() != null) {
			this.content = getFrwContext().getIntent().getString(CONTENT_KEY);
		}
	}

	@Override
	protected void onButtonOkClick() {
		super.onButtonOkClick();
		LogUtils.d1("OnButtonOkClick.");

		try {
			DbUtils dbUtils = InstanceUtils.getDbUtilsInstance(getContext());
			String appId = ZhiDaHelper.getZhiDaId(ZhiDaHelper.getCurrentZhiDaEntity(getContext()));
			// Unlike the add dialog, the lookup is narrowed to the current app id and to entries
			// still shown, so a default that is already hidden is not found again.
			WhereBuilder where = WhereBuilder.b(QuickMsgModifyFragment.COLUMN_CONTENT, "=", content)
					.and("appId", "=", appId)
					.and("isShown", "=", 1);

			QuickMsgEntity entity = dbUtils.findFirst(Selector
					.from(QuickMsgEntity.class).where(where));
			
			if (null != entity) {
				// 默认快捷语只隐藏，其余的删除
				String[] contents = getResources().getStringArray(R.array.quick_msg_default);
				for (String item : contents) {
					if (entity.getContent().equalsIgnoreCase(item)) {
						entity.setShown(0);
						dbUtils.saveOrUpdate(entity);
						QuickMsgDeleteFragment.this.finishByResult(Activity.RESULT_OK, null);
						return;
					}
				}
				dbUtils.delete(entity);
				
				QuickMsgDeleteFragment.this.finishByResult(Activity.RESULT_OK, null);
			} else {
				QuickMsgDeleteFragment.this.finishByResult(Activity.RESULT_CANCELED, null);
			}
			
			
		} catch (DbException e) {
			e.printStackTrace();
			QuickMsgDeleteFragment.this.finishByResult(Activity.RESULT_CANCELED, null);
		}
		
	}

	@Override
	protected void onButtonCancelClick() {
		super.onButtonCancelClick();
	}


}
