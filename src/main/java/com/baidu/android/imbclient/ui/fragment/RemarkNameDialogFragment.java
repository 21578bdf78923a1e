/*
 * Dialog for editing a contact's remark name. buildSelfContent reads the current remark, its id
 * and two list positions from the FrwIntent, prefills the input and shows how many of the 32
 * allowed characters remain. Confirm leads to validateAndSubmit or requestRemarkUpdate, which send
 * a DataManager request; loadDataListener then hands the first returned RemarkNameInfo to
 * applyRemarkResult. On success the dialog finishes with RESULT_OK, returning the positions and
 * the new text; on failure it finishes with RESULT_CANCELED. remarkText is shared state: it is
 * overwritten with the trimmed input on confirm and that same value is returned to the caller.
 */
package com.baidu.android.imbclient.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.android.imbclient.entity.RemarkNameInfo;
import com.baidu.android.imbclient.mgr.ContactHelper;
import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.framework.FrwContext;
import com.baidu.clouda.mobile.framework.FrwIntent;
import com.baidu.clouda.mobile.manager.data.DataManager;
import com.baidu.clouda.mobile.manager.data.DataParam;
import com.baidu.clouda.mobile.template.TplDialogFragment;
import com.baidu.clouda.mobile.utils.EmojiUtils;
import com.baidu.clouda.mobile.utils.ToastUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class RemarkNameDialogFragment extends TplDialogFragment {

    /**
     * Request code handed to DataManager.loadData; the listener callbacks do not check it.
     */
    private static final int REQUEST_REMARK_UPDATE = 1000;
    /**
     * Value of RemarkNameInfo.result that counts as a successful update in applyRemarkResult.
     */
    private static final int RESULT_SUCCESS = 1;//请求更新备注成功标志
    /**
     * Hard cap enforced by remarkTextWatcher; the counter view shows this minus the current
     * length.
     */
    private static final int MAX_REMARK_LENGTH = 32;
    @ViewInject(R.id.bd_im_input_txt)
    private EditText remarkInput;
    @ViewInject(R.id.bd_im_input_num_count)
    private TextView countView;
    @ViewInject(R.id.bd_im_confrim_button)
    private Button confirmButton;
    @ViewInject(R.id.bd_im_cancle_button)
    private Button cancelButton;

    private Context context;
    private FrwContext frwContext;
    private FrwIntent intent;
    private RemarkNameInfo remarkNameInfo;
    private String remarkText = "";//存放要设置的备注名
    private String remarkId = "";
    /**
     * Read with default -1 and echoed back unchanged in the result intent so the caller can find
     * the edited row; they stay 0 when no intent was available.
     */
    private int groupPosition;
    private int childPosition;

    @Override
    protected void buildSelfContent() {
        context = getContext();
        frwContext = getFrwContext();
        mFragmentView = LayoutInflater.from(context).inflate(R.layout.bd_im_dialog_remark_layout, null);
        ViewUtils.inject(this, mFragmentView);
        // Without a FrwContext the intent stays null, and the fields keep their defaults ("" for
        // the strings, 0 for the positions).
        if (frwContext != null) {
            intent = frwContext.getIntent();
        }
        if (intent != null) {
            remarkText = intent.getString("extra_remark_string");
            remarkId = intent.getString("extra_remark_id");
            groupPosition = intent.getInt("extra_group_position", -1);
            childPosition = intent.getInt("extra_child_position", -1);
        }
        // A missing extra can give null here, so prefill is skipped; for "Tom" the cursor goes to
        // position 3 and the counter shows 29.
        if (null != remarkText) {
            remarkInput.setText(remarkText);
            remarkInput.setSelection(remarkText.length());
            countView.setText(String.valueOf(MAX_REMARK_LENGTH - remarkText.length()));
        }
        // Listeners are attached after the prefill, so the watcher does not fire for it; the
        // counter was already set directly above.
        remarkInput.addTextChangedListener(remarkTextWatcher);
        remarkInput.setOnFocusChangeListener(focusChangeListener);
        remarkInput.setOnEditorActionListener(editorActionListener);
        confirmButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);
    }

    private void readArguments() {
        if (intent != null) {
            remarkText = intent.getString("extra_remark_string");
            remarkId = intent.getString("extra_remark_id");
            groupPosition = intent.getInt("extra_group_position", -1);
            childPosition = intent.getInt("extra_child_position", -1);
        }
    }

    private void bindListeners() {
        remarkInput.addTextChangedListener(remarkTextWatcher);
        remarkInput.setOnFocusChangeListener(focusChangeListener);
        remarkInput.setOnEditorActionListener(editorActionListener);
        confirmButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);
    }

    private TextWatcher remarkTextWatcher = new TextWatcher() {

        @Override
        public final void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
        }

        @Override
        public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public final void afterTextChanged(Editable s) {
            // Marks whether the edit pushed the text past the cap and must be trimmed.
            boolean selection = false;
            int selectionStart = remarkInput.getSelectionStart();
            int selectionEnd = remarkInput.getSelectionEnd();
            if (s.length() <= MAX_REMARK_LENGTH) {
                countView.setText(String.valueOf(MAX_REMARK_LENGTH - s.length()));
            } else {
                countView.setText("0");
                selection = true;
            }
            if (selection) {
                // Removes the character just before the selection start along with any selected
                // text; typing a 33rd character at the end with the cursor at 33 deletes [32,33),
                // leaving 32 characters. The deletion re-enters this watcher, which then finds 32
                // characters and shows 0.
                s.delete(selectionStart - 1, selectionEnd);
                remarkInput.setTextKeepState(s);
            }
        }
    };

    private View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {

        @Override
        public final void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                // Forces the soft keyboard to stay visible while the field has focus.
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            }
        }
    };

    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Consumes Enter key events so they have no effect; editor actions without a key event
            // (event null) return false and get default handling.
            if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                return true;
            }
            return false;
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public final void onClick(View v) {
            switch (v.getId()) {
                case R.id.bd_im_confrim_button:
                    // Trimmed, so input of only spaces is treated as empty.
                    remarkText = remarkInput.getText().toString().trim();
                    if (TextUtils.isEmpty(remarkText)) {
                        if (remarkText.length() == 0) {
                            // Empty input is submitted as the literal "special_key_value",
                            // skipping the emoji check; this literal is also what
                            // applyRemarkResult sends back.
                            remarkText = "special_key_value";
                            requestRemarkUpdate(remarkText);
                        }
                    } else {
                        validateAndSubmit();//校验备注名并提交
                    }
                    break;
                case R.id.bd_im_cancle_button:
                    // Closes through the activity's back handling without setting a result here.
                    getActivity().onBackPressed();
                    break;
            }
        }

        private void validateAndSubmit() {
            // Text matching EmojiUtils' filter is refused with a toast, and the dialog stays open
            // for another try.
            if (EmojiUtils.isMatchFilter(remarkText)) {//如果要设置的备注名含有表情，则弹出提示，不允许设置
                ToastUtils.showToast(context, getResString(R.string.bd_im_remark_name_not_match_tips));
            } else {
                requestRemarkUpdate(remarkText);
            }
        }
    };

    private void requestRemarkUpdate(String remarkText) {
        DataParam.Builder builder = ContactHelper.buildDefaultRemarkNameParam(context);
        // The CRM id query is added only for a non-empty remarkId; otherwise the default
        // remark-name parameters are used unchanged.
        builder = !TextUtils.isEmpty(remarkId) ? ContactHelper.appendCrmIdQuery(builder, remarkId) : builder;
        DataParam param = ContactHelper.appendListener(ContactHelper.appendRemarkNameQuery(builder, remarkText),
                loadDataListener);
        // Applied to the finished DataParam, after the remark query and listener have been
        // attached.
        ContactHelper.appendHashParam(context, param);
        loadData(param);
    }

    private DataManager.OnLoadDataListener loadDataListener = new DataManager.OnLoadDataListener() {

        @Override
        public final void onLoadDataError(int requestCode, DataManager.DataError error) {
            // Only shows a network toast; the dialog stays open so the user can confirm again.
            ToastUtils.showToast(context, getResString(R.string.bd_im_remark_network_tips));
        }

        @Override
        public final void onLoadDataComplete(int requestCode, List<?> result) {
            // Only the first element is used; a null or empty result does nothing and leaves the
            // dialog open.
            if (null != result && result.size() > 0) {
                remarkNameInfo = (RemarkNameInfo) result.get(0);
                applyRemarkResult();
            }
        }

        private void applyRemarkResult() {
            if (remarkNameInfo != null) {
                if (remarkNameInfo.result == RESULT_SUCCESS) {
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("extra_group_position", groupPosition);
                    resultIntent.putExtra("extra_child_position", childPosition);
                    resultIntent.putExtra("extra_remark_string", remarkText);
                    // Finishes before the toast; the toast uses the Context saved in
                    // buildSelfContent.
                    finishByResult(Activity.RESULT_OK, resultIntent);
                    ToastUtils.showToast(context, getResString(R.string.bd_im_remark_update_success));
                } else {
                    ToastUtils.showToast(context, getResString(R.string.bd_im_remark_update_failure));
                    // Failure closes the dialog with RESULT_CANCELED and no data, so the caller
                    // keeps the old remark.
                    finishByResult(Activity.RESULT_CANCELED, null);
                }
            }
        }
    };

    private void loadData(DataParam param) {
        // Uses frwContext from buildSelfContent, so a request can be made only after that has run.
        frwContext.getDataManager().loadData(REQUEST_REMARK_UPDATE, param, 2);
    }

    private String getResString(int resId) {
        // Reads strings through the Context saved in buildSelfContent.
        Resources resource = context.getResources();
        return resource.getString(resId);
    }
}
