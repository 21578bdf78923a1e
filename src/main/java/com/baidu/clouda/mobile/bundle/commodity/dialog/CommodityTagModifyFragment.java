/*
 * A dialog that edits a commodity tag name, capped at five characters, and sends the change to the
 * server. buildSelfContent inflates the layout, injects the annotated views, reads tagName, tagId
 * and mAppId from the framework intent, and wires the input watchers and buttons. The text watcher
 * keeps the confirm button state, the remaining-count label and the five-character cap in step
 * with the input. On confirm, a changed name becomes a "tag.item.update" POST through
 * buildUpdateParam and requestData. The reply reaches loadListener, which closes the dialog with
 * RESULT_OK and the new name, or RESULT_CANCELED, sometimes with an errorCode extra.
 */
package com.baidu.clouda.mobile.bundle.commodity.dialog;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.clouda.mobile.bundle.commodity.CommodityHelper;
import com.baidu.clouda.mobile.bundle.commodity.param.TagItemUpdateParam;
import com.baidu.clouda.mobile.bundle.commodity.response.TagItemUpdateResponse;
import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.framework.FrwIntent;
import com.baidu.clouda.mobile.manager.data.DataManager;
import com.baidu.clouda.mobile.manager.data.DataParam;
import com.baidu.clouda.mobile.manager.protocol.zhida.entity.ZhiDaEntity;
import com.baidu.clouda.mobile.template.TplDialogFragment;
import com.baidu.clouda.mobile.utils.LogUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

import org.json.JSONObject;

public class CommodityTagModifyFragment extends TplDialogFragment{
    
    /**
     * Request type passed to loadData; loadListener receives it back as dataType but does not
     * branch on it.
     */
    public static final int COMMODITY_TAG_MODIFY = 1;
    
    @ViewInject(R.id.commodity_tag_modify_btn_cancel)
    private Button cancelButton3;
    @ViewInject(R.id.commodity_tag_modify_btn_confirm)
    private Button confirmButton;
    @ViewInject(R.id.commodity_tag_modity_input_txt)
    EditText inputText;
    @ViewInject(R.id.commodity_tag_modity_num_count)
    private TextView numCountView;
    @ViewInject(R.id.commodity_tag_modity_title_text)
    private TextView titleText;
    
    /**
     * Defaults stay when the intent lacks a value. A tagId of -1 keeps the layout's own title, and
     * an empty appId makes buildUpdateParam return null, so confirm then sends nothing.
     */
    String tagName = "";
    int tagId = -1;
    String appId = "";
    
    /**
     * Receives the outcome of the update request started by the confirm button and turns it into
     * the dialog's result.
     */
    DataManager.OnLoadDataListener loadListener = new DataManager.OnLoadDataListener() {
        
        @Override
        public void onLoadDataError(int dataType, DataManager.DataError error) {
            LogUtils.d1(":@@@ Load Error");
            
            // A load error closes the dialog as canceled with no intent, so the caller gets no
            // errorCode.
            finishByResult(Activity.RESULT_CANCELED, null);
        }
        
        @Override
        public void onLoadDataComplete(int dataType, List<?> dataList) {
            LogUtils.d1(":@@@ Load Complete");
            
            try {
                if (dataList != null && dataList.size() > 0) {
                    // Only the first element of the reply is inspected.
                    ZhiDaEntity zhiDaEntity = (ZhiDaEntity) dataList.get(0);
                    
                    // Success is the string "0", compared ignoring case. The name returned is the
                    // text now in the input, not a value read from the reply.
                    if (zhiDaEntity != null && zhiDaEntity.errorCode.equalsIgnoreCase("0")) {
                        Intent intent = new Intent();
                        intent.putExtra("tagName", inputText.getText().toString());
                        finishByResult(Activity.RESULT_OK, intent);
                    } else {
                        Intent intent = new Intent();
                        // The failure branch reads the error code from the first entry of the
                        // response's data array. An exception in any branch is caught below and
                        // printed, and finishByResult is then not reached.
                        TagItemUpdateResponse response = (TagItemUpdateResponse) zhiDaEntity;
                        TagItemUpdateResponse.TagItemModifyEntity entity = response.data[0];
                        LogUtils.d1("@@@ entity code is %s", entity.errorCode);
                        intent.putExtra("errorCode", entity.errorCode);
                        
                        finishByResult(Activity.RESULT_CANCELED, intent);
                    }
                    
                } else {
                    Intent intent = new Intent();
                    finishByResult(Activity.RESULT_CANCELED, intent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    
    TextWatcher textWatcher = new TextWatcher() {
        
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            
        }
        
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            
        }
        
        @Override
        public void afterTextChanged(Editable editable) {
            // The selection is read before any edit, so the delete range below points at the spot
            // where the latest character went in.
            int selectionStart = inputText.getSelectionStart();
            int selectionEnd = inputText.getSelectionEnd();
            // 改变确认按钮label颜色
            if (editable.length() == 0) {
                confirmButton.setTextColor(getResources().getColor(
                        R.color.bd_im_quickmsg_modify_confirm_gray_color));
                // 不可点击
                confirmButton.setClickable(false);
            } else {
                confirmButton.setTextColor(getResources().getColor(
                        R.color.bd_im_quickmsg_modify_confirm_color));
                // 可点击
                confirmButton.setClickable(true);
            }
            // 改变剩余字数提示
            if (editable.length() < 5) {
                // 根据输入字符个数更改
                numCountView.setText(String.valueOf(5 - editable.length()));
                
            } else if (editable.length() >= 5) {
                // 达到5个字符上限后显示0
                numCountView.setText(String.valueOf(0));
            }
            
            // 输入剪切功能
            boolean remove = editable.length() <= 5 ? false : true;
            // Text over five characters loses the character just before the cursor. Typing a sixth
            // character at the end of "abcde" puts the cursor at 6 and deletes [5,6). Changing the
            // Editable here calls this watcher again, so a longer paste is trimmed one character
            // per call until the length is 5.
            if (remove) {
                // 删除 selectionStart - 1 到 selectionEnd 的区间
                editable.delete(selectionStart - 1, selectionEnd);
                // 不改变光标位置
                inputText.setTextKeepState(editable);
            }
            
        }
    };
    
    // 获取焦点时显示软键盘
    View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            
            // Only gaining focus acts. It forces the soft keyboard visible on the host activity's
            // window.
            if (hasFocus) {
                getActivity().getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            }
        }
    };
    
    @Override
    protected void buildSelfContent() {
        // The hint title and content come first, then the layout is inflated. Injection must
        // follow inflation, because every @ViewInject field is null until ViewUtils.inject binds
        // it from mFragmentView.
        super.buildSelfContent();
        
        setHintTitle(R.string.commodity_item_action_listordelist);
        setHintContent(R.string.commodity_item_action_listordelist_hint);
        
        mFragmentView = LayoutInflater.from(getContext()).inflate(
                R.layout.commodity_tag_modity_dialog, null);
        
        ViewUtils.inject(this, mFragmentView);
        
        // 从intent读取标签信息
        if (getFrwContext().getIntent() != null) {
            // The intent is read before any view is filled, since setText and the count below
            // depend on tagName.
            FrwIntent intent = getFrwContext().getIntent();
            tagName = intent.getString("tagName");
            tagId = intent.getInt("tagId", -1);
            appId = intent.getString("mAppId");
        }
        
        LogUtils.d1("currentContent  is %s", tagName);
        // Only a positive tagId switches to the edit title.
        if (tagId > 0) {
            titleText.setText(R.string.commodity_tag_modity_hint_title);
        }
        // The name is set before the watcher is added, so this initial setText does not fire it.
        inputText.setText(tagName);
        // 输入监听
        inputText.addTextChangedListener(textWatcher);
        // 输入框获取焦点，软键盘向上展开
        inputText.setOnFocusChangeListener(focusListener);
        
        // The count is set by hand because the watcher has not run for the initial text; for
        // example a three-character name shows 2.
        numCountView.setText(String.valueOf(5 - tagName.length()));
        
        // Puts the cursor after the last character of the initial name.
        inputText.setSelection(tagName.length());
        
        cancelButton3.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Cancel goes through the activity's back handling rather than finishByResult.
                getActivity().onBackPressed();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                try {
                    // An unchanged name closes the dialog as canceled with no request. A changed
                    // name starts the update, and the dialog stays open until loadListener
                    // finishes it.
                    if (!tagName.equals(inputText.getText().toString())) {
                        DataParam dataParam = buildUpdateParam();
                        requestData(COMMODITY_TAG_MODIFY, dataParam);
                    } else {
                        finishByResult(Activity.RESULT_CANCELED, null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    
                    // Failure while building or sending the request closes the dialog as canceled
                    // with an empty intent.
                    Intent intent = new Intent();
                    finishByResult(Activity.RESULT_CANCELED, intent);
                }
            }
        });
    }
    
    // 点击相应事件
    private void bindButtons() {
        // Installs the same cancel and confirm handlers that buildSelfContent sets; calling this
        // replaces them with equivalent ones.
        cancelButton3.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                try {
                    if (!tagName.equals(inputText.getText().toString())) {
                        DataParam dataParam = buildUpdateParam();
                        requestData(COMMODITY_TAG_MODIFY, dataParam);
                        //调用接口 处理后 再回退
                    } else {
                        finishByResult(Activity.RESULT_CANCELED, null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    
                    Intent intent = new Intent();
                    finishByResult(Activity.RESULT_CANCELED, intent);
                }
            }
        });
    }
    
    private DataParam buildUpdateParam() {
        DataParam dataParam = null;
        // Returns null when appId is empty. Otherwise it serializes appId, tagId and the current
        // input text, converts the result to JSON, and wraps it as a "tag.item.update" POST whose
        // reply is parsed as TagItemUpdateResponse and delivered to loadListener.
        if (!TextUtils.isEmpty(appId)) {
            String param = TagItemUpdateParam.toData(appId, tagId, inputText.getText()
                    .toString());
            JSONObject commonParam = CommodityHelper.toJsonObject(param);
            dataParam = CommodityHelper.buildPostGeneralParam(getContext(), loadListener, appId,
                    commonParam, "tag.item.update", TagItemUpdateResponse.class);
        }
        
        return dataParam;
    }
    
    private void requestData(int type, DataParam dataParam) {
        // With no param or no data manager it returns quietly, so no callback comes and the dialog
        // stays open.
        if (dataParam == null || getFrwContext() == null
                || getFrwContext().getDataManager() == null) {
            return;
        }
        getFrwContext().getDataManager().loadData(type, dataParam, 2);
    }
    
}
