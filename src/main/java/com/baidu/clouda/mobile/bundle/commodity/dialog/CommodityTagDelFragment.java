/*
 * Confirmation dialog that deletes one tag. buildSelfContent sets the title and hint text and
 * reads the tag id and app id from the intent. The OK button posts a "tag.item.delete" request
 * through the data manager. loadListener closes the dialog with -1 when the reply's errorCode is
 * "0", and with 0 otherwise, carrying the first entry's errorCode when the reply has data.
 */
package com.baidu.clouda.mobile.bundle.commodity.dialog;

import android.content.Intent;
import android.text.TextUtils;

import com.baidu.clouda.mobile.bundle.commodity.CommodityHelper;
import com.baidu.clouda.mobile.bundle.commodity.param.TagItemDeleteParam;
import com.baidu.clouda.mobile.bundle.commodity.response.SpuItemDeleteResponse;
import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.framework.FrwIntent;
import com.baidu.clouda.mobile.manager.data.DataManager;
import com.baidu.clouda.mobile.manager.data.DataParam;
import com.baidu.clouda.mobile.manager.protocol.zhida.entity.ZhiDaEntity;
import com.baidu.clouda.mobile.template.TplDialogFragment;
import com.baidu.clouda.mobile.utils.LogUtils;

import java.util.List;

import org.json.JSONObject;

public class CommodityTagDelFragment extends TplDialogFragment {
    public static final int COMMODITY_TAG_DELETE = 1;

    /**
     * Stays -1 only when the intent is missing; an intent without "tagId" gives 0.
     */
    private int tagId = -1;
    private String appId = "";

    @Override
    protected void buildSelfContent() {
        super.buildSelfContent();
        setHintTitle(R.string.commodity_item_action_del);
        setHintContent(R.string.commodity_tag_action_del_hint);
        if (getFrwContext().getIntent() != null) {
            FrwIntent intent = getFrwContext().getIntent();
            tagId = intent.getInt("tagId", 0);
            appId = intent.getString("mAppId");
        }

    }

    @Override
    protected void onButtonOkClick() {
        DataParam param = null;
        // With no app id no request is built, and the click does nothing further.
        if (!TextUtils.isEmpty(appId)) {
            JSONObject object = CommodityHelper.toJsonObject(TagItemDeleteParam.toData(appId, tagId));

            param = CommodityHelper.buildPostGeneralParam(getContext(), loadListener, appId, object, "tag.item.delete",
                    SpuItemDeleteResponse.class);
        }
        if (param != null && this.getFrwContext() != null && this.getFrwContext().getDataManager() != null) {
            this.getFrwContext().getDataManager().loadData(COMMODITY_TAG_DELETE, param, 2);
        }
    }

    @Override
    protected void onButtonCancelClick() {
        super.onButtonCancelClick();
    }

    /**
     * The reply is parsed as SpuItemDeleteResponse, the type passed when the request is built, so
     * the cast in the failure branch depends on that choice.
     */
    private DataManager.OnLoadDataListener loadListener = new DataManager.OnLoadDataListener() {

        @Override
        public void onLoadDataComplete(int reqIdentifier, List<?> list) {
            LogUtils.debugNoTag(":@@@ Load Complete");
            try{
            if (list != null && list.size() > 0) {
                ZhiDaEntity response = (ZhiDaEntity) list.get(0);
                if (response != null && response.errorCode.equalsIgnoreCase("0")) {
                    finishByResult(-1, null);
                } else {
                    Intent backIntent = new Intent();
                    // A failed cast or empty data array lands in the catch below, which prints the
                    // stack trace and leaves the dialog open.
                    SpuItemDeleteResponse.SpuItemDeleteEntity entity = ((SpuItemDeleteResponse) response).data[0];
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
            // A load error closes the dialog with 0 and an empty intent, the same as an empty
            // reply.
            Intent backIntent = new Intent();
            finishByResult(0, backIntent);
        }

    };


    private DataParam buildParam(){
        DataParam param=null;
        if (!TextUtils.isEmpty(appId)) {
            JSONObject object = CommodityHelper.toJsonObject(TagItemDeleteParam.toData(appId, tagId));
            param = CommodityHelper.buildPostGeneralParam(getContext(), loadListener, appId, object, "tag.item.delete",
                    SpuItemDeleteResponse.class);
        }
      return param;
    }

    private void loadData(DataParam param){
        if (param != null && this.getFrwContext() != null && this.getFrwContext().getDataManager() != null) {
            this.getFrwContext().getDataManager().loadData(COMMODITY_TAG_DELETE, param, 2);
        }
    }
}
