/*
 * Dialog that lets the user type a tag name of at most five characters and submits it as a new
 * tag. buildSelfContent inflates and injects the views, reads the app id from the "mAppId" intent
 * extra, and wires up the text watcher, focus listener and buttons. On confirm the name must be
 * non-empty and pass the emoji filter. buildParam then wraps it in a "tag.item.add" post request,
 * and loadData hands that request to the data manager. loadListener receives the reply and closes
 * the dialog through finishByResult, with -1 on success and 0 otherwise.
 */
package com.baidu.clouda.mobile.bundle.commodity.dialog;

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
import com.baidu.clouda.mobile.bundle.commodity.param.TagItemAddParam;
import com.baidu.clouda.mobile.bundle.commodity.response.TagItemAddResponse;
import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.manager.data.DataManager;
import com.baidu.clouda.mobile.manager.data.DataParam;
import com.baidu.clouda.mobile.manager.protocol.zhida.entity.ZhiDaEntity;
import com.baidu.clouda.mobile.template.TplDialogFragment;
import com.baidu.clouda.mobile.utils.EmojiUtils;
import com.baidu.clouda.mobile.utils.LogUtils;
import com.baidu.clouda.mobile.utils.ToastUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

import org.json.JSONObject;

public class CommodityTagAddFragment extends TplDialogFragment {
    /**
     * Request identifier passed to the data manager for the add call.
     */
    public static final int COMMODITY_TAG_ADD = 1;

    @ViewInject(R.id.commodity_tag_modity_num_count)
    private TextView countText;

    @ViewInject(R.id.commodity_tag_modity_input_txt)
    EditText inputEdit;
    @ViewInject(R.id.commodity_tag_modify_btn_cancel)
    private Button cancelButton2;

    @ViewInject(R.id.commodity_tag_modify_btn_confirm)
    private Button confirmButton;


    /**
     * Sent as the tag id in the add request; nothing in this class changes it from 0.
     */
    int tagId = 0;
    /**
     * Stays empty when the intent has no "mAppId". In that case buildParam returns null and no
     * request is sent.
     */
    String appId = "";
    String tagName="";


    @Override
    protected void buildSelfContent() {
        super.buildSelfContent();
        mFragmentView = LayoutInflater.from(getContext()).inflate(R.layout.commodity_tag_modity_dialog, null);
        // Injection must follow inflation because it fills the annotated fields from
        // mFragmentView, and the listener setup below uses those fields.
        ViewUtils.inject(this, mFragmentView);
        if(getFrwContext().getIntent() !=null){
            appId = getFrwContext().getIntent().getString("mAppId");
        }
        inputEdit.addTextChangedListener(textWatcher);
        inputEdit.setOnFocusChangeListener(focusListener);
        cancelButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils.debugNoTag(":");
                getActivity().onBackPressed();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils.debugNoTag(":");
                // The name is trimmed for the empty and emoji checks, but buildParam reads the
                // edit text again untrimmed, so surrounding spaces are sent.
                tagName = inputEdit.getText().toString().trim();
                // Empty or all-blank input only shows a toast and keeps the dialog open.
                if(TextUtils.isEmpty(tagName)){
                    if(tagName.length() == 0){
                        ToastUtils.showToast(getContext(), getContext().getResources().getString(R.string.bd_im_remark_name_not_match_tips));
                    }
                }else{
                    if (EmojiUtils.isMatchFilter(tagName)) {
                        ToastUtils.showToast(getContext(), getContext().getResources().getString(R.string.bd_im_remark_name_not_match_tips));
                    } else {
                        try {
                            // If building or sending the request throws, the dialog closes with
                            // result 0 and no intent.
                            DataParam param = buildParam();
                            loadData(COMMODITY_TAG_ADD,param);
                        } catch (Exception e) {
                            e.printStackTrace();
                            finishByResult(0, null);
                        }
                    }
                }
            }
        });
    }

    /**
     * Maps the server reply to a dialog result. errorCode "0" closes with -1 and no data. Any
     * other code closes with 0 and puts the first data entry's errorCode in the "errorCode" extra.
     * An empty reply or a load error closes with 0 and an empty intent. The values -1 and 0 are
     * Android's RESULT_OK and RESULT_CANCELED.
     */
    DataManager.OnLoadDataListener loadListener = new DataManager.OnLoadDataListener() {

        @Override
        public void onLoadDataComplete(int reqIdentifier, List<?> list) {
            LogUtils.debugNoTag(":@@@ Load Complete");
            try{
                if (list != null && list.size() > 0) {
                    ZhiDaEntity response = (ZhiDaEntity) list.get(0);
                    if (response != null && response.errorCode.equalsIgnoreCase("0")) {
                        finishByResult(-1, null);
                    } else {
                        // A reply that is not "0" is cast to TagItemAddResponse and its first
                        // entry is read. A failed cast or empty data array lands in the catch
                        // below, and then the dialog is not closed.
                        TagItemAddResponse.TagItemAddEntity entity = ((TagItemAddResponse)response).data[0];
                        Intent backIntent = new Intent();
                        LogUtils.debugNoTag("@@@ entity code is %s",entity.errorCode);
                        backIntent.putExtra("errorCode", entity.errorCode);
                        finishByResult(0, backIntent);
                    }
                } else {
                    Intent backIntent = new Intent();
                    finishByResult(0, backIntent);
                }
            }catch (Exception e){
                e.printStackTrace();
            }

        }

        @Override
        public void onLoadDataError(int reqIdentifier, DataManager.DataError error) {
            LogUtils.debugNoTag(":@@@ Load Error");
            Intent backIntent = new Intent();
            finishByResult(0, backIntent);
        }

    };


    @Override
    public void onResume() {
        super.onResume();
        // Only an empty field is reset here: the counter shows the full 5 and confirm is greyed
        // out and not clickable, matching the watcher's empty-text state.
        if (inputEdit != null){
            String txt = inputEdit.getText().toString();
            if( txt == null || txt.equalsIgnoreCase("")){
                countText.setText(String.valueOf(5));
                confirmButton.setTextColor(getResources().getColor(R.color.bd_im_quickmsg_modify_confirm_gray_color));
                confirmButton.setClickable(false);
            }
        }
    }
    /**
     * 最多只允许输入5个字符。
     */
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The selection is read before any edit so the just-typed character can be located if
            // the limit is exceeded.
            int selectionStartPosition = inputEdit.getSelectionStart();
            int selectionEndPosition = inputEdit.getSelectionEnd();

            if (s.length() == 0) {
                confirmButton.setTextColor(
                        CommodityTagAddFragment.this.getResources().getColor(R.color.bd_im_quickmsg_modify_confirm_gray_color));
                confirmButton.setClickable(false);
            } else {
                confirmButton.setTextColor(
                        CommodityTagAddFragment.this.getResources().getColor(R.color.bd_im_quickmsg_modify_confirm_color));

                confirmButton.setClickable(true);
            }

            // The counter shows characters left, so 3 typed gives 2, and it never goes below 0.
            if (s.length() <5) {

                countText.setText(String.valueOf(5 - s.length()));

            } else if (s.length() >= 5) {
                countText.setText(String.valueOf(0));
            }

            boolean exceed_3 = s.length() > 5;

            // Over five characters, the character before the cursor is removed. Typing a sixth at
            // the end gives start and end 6, so delete(5, 6) drops it, and setTextKeepState writes
            // the text back while keeping the cursor position.
            if (exceed_3) {
                s.delete(selectionStartPosition - 1, selectionEndPosition);// 选择被修改的文字
                inputEdit.setTextKeepState(s); // 当前Edittext输入框保留之前输入的选择位置
            }

        }
    };
    /**
     * 点击在需要输入的输入框中
     */
    View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Once the field gains focus, the window's soft input mode is set to always visible;
            // losing focus does not reset it.
            if (hasFocus) {
                CommodityTagAddFragment.this.getActivity().getWindow()
                        .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            }
        }
    };

    private void bindClickListeners(){
        cancelButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils.debugNoTag(":");
                getActivity().onBackPressed();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils.debugNoTag(":");
                tagName = inputEdit.getText().toString().trim();
                if(TextUtils.isEmpty(tagName)){
                    if(tagName.length() == 0){
                        ToastUtils.showToast(getContext(), getContext().getResources().getString(R.string.bd_im_remark_name_not_match_tips));
                    }
                }else{
                    if (EmojiUtils.isMatchFilter(tagName)) {
                        ToastUtils.showToast(getContext(), getContext().getResources().getString(R.string.bd_im_remark_name_not_match_tips));
                    } else {
                        try {
                            DataParam param = buildParam();
                            loadData(COMMODITY_TAG_ADD,param);
                        } catch (Exception e) {
                            e.printStackTrace();
                            finishByResult(0, null);
                        }
                    }
                }
            }

            private void validateAndSubmit(String name) {
                if (EmojiUtils.isMatchFilter(name)) {
                    ToastUtils.showToast(getContext(), getContext().getResources().getString(R.string.bd_im_remark_name_not_match_tips));
                } else {
                    try {
                        DataParam param = buildParam();
                        loadData(COMMODITY_TAG_ADD,param);
                    } catch (Exception e) {
                        e.printStackTrace();
                        finishByResult(0, null);
                    }
                }
            }
        });

    }
    /**
     * Returns null when appId is empty, and loadData treats null as nothing to send. The reply is
     * declared as TagItemAddResponse so that loadListener can cast it.
     */
    private DataParam buildParam(){
        LogUtils.debugNoTag(": mAppId is "+appId);
        DataParam param=null;
        if (!TextUtils.isEmpty(appId)) {
            JSONObject object = CommodityHelper.toJsonObject(TagItemAddParam.toData(appId,tagId,inputEdit.getText().toString()));
            param = CommodityHelper.buildPostGeneralParam(getContext(), loadListener, appId, object, "tag.item.add",
                    TagItemAddResponse.class);
        }
        return param;
    }

    /**
     * Does nothing when the param is null or no data manager is available, so the dialog then
     * stays open without feedback.
     */
    private void loadData(int reqIdentifier,DataParam param) {
        LogUtils.debugNoTag(":");
        if (param != null && this.getFrwContext() != null && this.getFrwContext().getDataManager() != null) {
            this.getFrwContext().getDataManager().loadData(reqIdentifier, param, 2);
        }
    }
}
