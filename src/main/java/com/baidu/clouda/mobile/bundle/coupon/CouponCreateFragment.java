/*
 * Drives the screen that creates or edits a coupon rule: it fills editable cards for name, color,
 * price, quantity, two time ranges and an abstract, asks the server whether the merchant has
 * shops, and in edit mode fills the cards from a single-coupon response. Submission starts from
 * global toolbar events, is validated locally, then goes through DataManager with a request id
 * that is a string resource id, and the shared dataLoadListener switches on that id. A successful
 * create either opens a shop-choice activity (request 1001, answered by result 1002) or, without
 * shops, commits at once and closes the screen. Network events retry any load whose response is
 * still null.
 */
package com.baidu.clouda.mobile.bundle.coupon;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.android.imbclient.mgr.ContactHelper;
import com.baidu.clouda.mobile.bundle.commodity.CommodityHelper;
import com.baidu.clouda.mobile.bundle.commodity.response.ShopListGetResponse;
import com.baidu.clouda.mobile.bundle.coupon.card.CardAmountSpec;
import com.baidu.clouda.mobile.bundle.coupon.card.CardColorPicker;
import com.baidu.clouda.mobile.bundle.coupon.card.CardPriceSpec;
import com.baidu.clouda.mobile.bundle.coupon.card.CardRichTextEdit;
import com.baidu.clouda.mobile.bundle.coupon.card.CardTimeRangeEdit;
import com.baidu.clouda.mobile.bundle.coupon.entity.ColorEntity;
import com.baidu.clouda.mobile.bundle.coupon.param.CouponCreateParam;
import com.baidu.clouda.mobile.bundle.coupon.response.CouponCreateResponse;
import com.baidu.clouda.mobile.bundle.coupon.response.CouponSingleResponse;
import com.baidu.clouda.mobile.bundle.workbench.ZhiDaHelper;
import com.baidu.clouda.mobile.component.calendar.CalendarPickerDialog;
import com.baidu.clouda.mobile.component.card.CardEdit;
import com.baidu.clouda.mobile.component.card.CardEntity;
import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.framework.FrwContext;
import com.baidu.clouda.mobile.framework.FrwFragment;
import com.baidu.clouda.mobile.framework.FrwIntent;
import com.baidu.clouda.mobile.framework.FrwUtils;
import com.baidu.clouda.mobile.manager.data.DataManager;
import com.baidu.clouda.mobile.manager.data.DataParam;
import com.baidu.clouda.mobile.manager.protocol.zhida.ZhiDaProtocol;
import com.baidu.clouda.mobile.manager.protocol.zhida.entity.ZhiDaEntity;
import com.baidu.clouda.mobile.template.CrmApplication;
import com.baidu.clouda.mobile.template.TplEventHub;
import com.baidu.clouda.mobile.utils.ActivityUtils;
import com.baidu.clouda.mobile.utils.CommonUtils;
import com.baidu.clouda.mobile.utils.LogUtils;
import com.baidu.clouda.mobile.utils.SnackbarUtils;
import com.baidu.clouda.mobile.utils.Subscribe;
import com.baidu.clouda.mobile.utils.ToastUtils;
import com.baidu.clouda.mobile.utils.WidgetUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

/**
 * 创建红包界面.
 */
public class CouponCreateFragment extends FrwFragment implements View.OnClickListener {
    
    /**
     * Request id for creating the rule when the user goes on to the shop step. String resource ids
     * double as request ids, so every REQ_ value must stay distinct for the listener's switches to
     * tell requests apart.
     */
    private static final int REQ_MAIN_TITLE = R.string.coupon_create_rule_main_title;
    
    /**
     * Request id for creating the rule when the merchant has no shop; a success on this id chains
     * straight into commitCoupon.
     */
    private static final int REQ_CREATE_NO_SHOP = R.string.coupon_create_rule_main_no_shop_title;

    /**
     * Request id for the final commit of a created rule; its success refreshes the coupon list and
     * closes the screen.
     */
    private static final int REQ_COMMIT_SHOP = R.string.coupon_shop_next_commit_action;
    
    /**
     * Request id for the shop-list lookup that decides hasShop. Its failures show nothing and
     * leave shopListResponse null, so the next network event retries it.
     */
    private static final int REQ_SHOP_CHECK = R.string.coupon_create_rule_shop_check;
    
    /**
     * Request id for fetching one existing coupon in edit mode; the response fills every card
     * through fillCouponData.
     */
    private static final int REQ_GET_INFO = R.string.coupon_create_rule_get_info_msg;
    
    /**
     * Request id for the color list; its success changes nothing, and the cards use the fixed list
     * from buildColorList.
     */
    private static final int REQ_COLOR = R.string.coupon_create_rule_color;

    /**
     * Value of errorCode that means success in create and commit responses.
     */
    private static final int NO_ERROR = 0;
    /**
     * Codes matched against the parsed errorCode of an error response. Each listed code maps to
     * its own message, and any other code falls to a toast that shows the raw code and message.
     */
    private static final int ERROR_SERVER_ENV = 156000;
    private static final int ERROR_UNKNOWN = 156002;
    private static final int ERROR_NO_PERMISSION = 156003;
    /**
     * The only listed code that is reported through SnackbarUtils rather than a toast.
     */
    private static final int ERROR_END_TIME = 156004;
    private static final int ERROR_NO_SP_NO = 156005;
    private static final int ERROR_NOT_LOGIN = 156006;
    private static final int ERROR_NO_MSG = 156007;
    
    /**
     * Character limit handed to the name card in buildSelfContent and the reset methods.
     */
    private static final int MAX_NAME_LENGTH = 10;
    
    /**
     * Character limit handed to the abstract card.
     */
    private static final int MAX_ABSTRACT_LENGTH = 100;
    
    /**
     * Card data for the usage-rule time range, rebuilt with the same resources by
     * buildSelfContent, resetCards and resetRuleTimeCard.
     */
    private CardEntity ruleTimeEntity;
    
    /**
     * Card data for the claim time range; submitCoupon requires the rule range to start no earlier
     * and end no later than this one.
     */
    private CardEntity timeEntity;
    
    /**
     * Card data for the name card; replacing it through updateData discards what was typed.
     */
    private CardEntity nameEntity;
    
    /**
     * Card data for the color picker; the selection itself lives in colorPicker.
     */
    private CardEntity colorEntity;
    
    /**
     * Card data for the abstract card.
     */
    private CardEntity abstractEntity;
    
    /**
     * App id sent with every request. It starts as the ContactHelper value and is replaced by a
     * non-empty extra_appid from the intent; commitCoupon and submitCoupon send nothing while it
     * is empty.
     */
    private String appId;
    
    /**
     * Id of the rule being edited or just created. A non-empty value from the intent makes
     * onActivityCreated load the rule for editing, a successful create overwrites it, and
     * onActivityResult closes only when the returned extra_ruleid equals it.
     */
    private String ruleId;
    
    /**
     * Value read from the intent's extra_rule_eidt and forwarded unchanged to the shop-choice
     * activity when non-empty.
     */
    private String ruleEdit;
    
    /**
     * Shown while offline and hidden when connected, always through updateNetworkLayout.
     */
    @ViewInject(R.id.nonetworkLayout)
    private View noNetworkLayout;

    /**
     * Visibility is set from connectivity at build time, and the panel is hidden on every network
     * event.
     */
    @ViewInject(R.id.networkErrorLayout)
    private ViewGroup networkErrorLayout;
    
    /**
     * Captured in buildSelfContent; every toast, dialog and request parameter uses it, so it must
     * be set before any load.
     */
    private Context context;
    
    /**
     * Source of the data manager and the intent extras; toolbar events are published through it.
     */
    private FrwContext frwContext;
    
    /**
     * Stays null when there is no FrwContext, and then every load method returns without sending.
     */
    private DataManager dataManager;
    
    /**
     * Cached shop-list response. Null means the lookup has not answered yet, which lets
     * loadShopList and the network subscriber send it again.
     */
    private ShopListGetResponse shopListResponse;
    
    /**
     * 根据用户是否有门店
     * 显示不同的结构元素
     */
    private boolean hasShop = true;
    /**
     * card editing controll.
     */
    @ViewInject(R.id.nameEdit)
    private CardEdit nameEdit;

    /**
     * 红包色调切换控件
     */
    @ViewInject(R.id.colorPicker)
    private CardColorPicker colorPicker;
    
    /**
     * Holds the amount, minimum-spend and check-type inputs; its check-type card is hidden once
     * the merchant turns out to have no shop.
     */
    @ViewInject(R.id.priceSpecEdit)
    private CardPriceSpec priceSpecEdit;
    
    /**
     * Holds the total count and the per-user limit; both are validated and sent as strings.
     */
    @ViewInject(R.id.amountSpecEdit)
    private CardAmountSpec amountSpecEdit;
    
    /**
     * Editor for the usage-rule range. Its start time, end unix time and native end time feed both
     * validation and the create params.
     */
    @ViewInject(R.id.ruleTimeRangeEdit)
    CardTimeRangeEdit ruleTimeRangeEdit;

    /**
     * Editor for the claim range, read the same way as ruleTimeRangeEdit.
     */
    @ViewInject(R.id.timeRangeEdit)
    CardTimeRangeEdit timeRangeEdit;
    
    /**
     * Rich-text editor for the abstract; an empty abstract blocks submission.
     */
    @ViewInject(R.id.detailEdit)
    private CardRichTextEdit detailEdit;
    
    /**
     * Hint panel made visible once the shop list shows no shops.
     */
    @ViewInject(R.id.noShopLayout)
    private ViewGroup noShopLayout;
    
    /**
     * Last parameters built by submitCoupon. A successful REQ_MAIN_TITLE response serializes it to
     * JSON for the shop-choice activity, so it must be assigned before that request is sent.
     */
    private CouponCreateParam couponCreateParam;
    
    /**
     * Edit-mode data once it has loaded; a non-null value stops the network subscriber from
     * loading it again.
     */
    private CouponSingleResponse couponSingleResponse;
    
    /**
     * 此处判断连续点击
     */
    private View.OnClickListener cardClickListener = new View.OnClickListener() {
        
        @Override
        public final void onClick(final View v) {
            // Returns early when WidgetUtils reports a repeated click, so a quick double tap opens
            // no second dialog.
            if (WidgetUtils.isFastClick()) {
                return;
            }
            // Views whose tag is not a CardEntity, including untagged views, are ignored.
            Object tag = v.getTag();
            if (tag != null && tag instanceof CardEntity) {
                CardEntity cardEntity = (CardEntity) tag;
                showTimePicker(cardEntity);
            }
        }
    };
    
    private DataManager.OnLoadDataListener dataLoadListener = new DataManager.OnLoadDataListener() {
        
        @Override
        public final void onLoadDataError(final int id, final DataManager.DataError error) {
            // Hides the waiting dialog before choosing a toast by request id, since submit and
            // edit loads show one. Shop-check and unknown ids show nothing, and REQ_COLOR shares
            // the edit-load message.
            ZhiDaHelper.hideWaitingDialog();
            LogUtils.d1("id=" + id + ",error=" + error);
            switch (id) {
                case REQ_SHOP_CHECK:
                    break;
                case REQ_CREATE_NO_SHOP:
                case REQ_MAIN_TITLE:
                    ToastUtils.showToast(context, R.string.coupon_create_rule_failure_tips);
                    break;
                case REQ_COLOR:
                case REQ_GET_INFO:
                    ToastUtils.showToast(context, R.string.coupon_edit_rule_get_info_detail);
                    break;
                case REQ_COMMIT_SHOP:
                    ToastUtils.showToast(context, R.string.coupon_shop_commit_failure_tips);
                    break;
                default:
                    break;
            }
        }
        
        @Override
        public final void onLoadDataComplete(final int id, final List<?> data) {
            // entity is set only when the list holds exactly one element. A null, empty or longer
            // list leaves it null, so the error branch is skipped and the instanceof checks below
            // fail for it.
            ZhiDaEntity entity = null;
            if (data != null) {
                if (data.size() == 1) {
                    entity = (ZhiDaEntity) data.get(0);
                }
            }
            // Protocol-level error: user validity is checked and the dialog hidden before the code
            // picks a message. An empty errorCode becomes 0, matches no case and shows the raw
            // code and message.
            if (entity != null && ZhiDaProtocol.isErrorResponse(entity)) {
                ZhiDaHelper.checkUserValid(context, entity);
                ZhiDaHelper.hideWaitingDialog();
                // A non-numeric errorCode makes Integer.parseInt throw NumberFormatException here.
                int errorCode = !TextUtils.isEmpty(entity.errorCode) ? Integer.parseInt(entity.errorCode) : 0;
                switch (errorCode) {
                    case ERROR_SERVER_ENV:
                        ToastUtils.showToast(context, R.string.coupon_create_rule_error_server_env_error);
                        break;
                    case ERROR_UNKNOWN:
                        ToastUtils.showToast(context, R.string.coupon_create_rule_error_unknow);
                        break;
                    case ERROR_NO_PERMISSION:
                        ToastUtils.showToast(context, R.string.coupon_create_rule_error_without_permission);
                        break;
                    case ERROR_END_TIME:
                        SnackbarUtils.showToast(context, R.string.coupon_create_rule_end_time_more_than_start_one_day);
                        break;
                    case ERROR_NO_SP_NO:
                        ToastUtils.showToast(context, R.string.coupon_create_rule_error_without_sp_no);
                        break;
                    case ERROR_NOT_LOGIN:
                        ToastUtils.showToast(context, R.string.coupon_create_rule_error_user_not_login);
                        break;
                    case ERROR_NO_MSG:
                        ToastUtils.showToast(context, R.string.coupon_create_rule_error_server_error_no_error_msg);
                        break;
                    default:
                        ToastUtils.showToast(context, "error_code=" + entity.errorCode + ",error_msg="
                            + entity.errorMsg);
                        break;
                }
            } else {
                switch (id) {
                    case REQ_SHOP_CHECK:
                        // hasShop changes only when the first group and its list are present;
                        // otherwise the default true stands and the check type stays required.
                        // Example: a first group whose list has length 0 sets hasShop to false.
                        if (entity instanceof ShopListGetResponse) {
                            shopListResponse = (ShopListGetResponse) entity;
                            if (shopListResponse != null && shopListResponse.data != null
                                && shopListResponse.data.length > 0) {
                                ShopListGetResponse.ShopItemGroup group = shopListResponse.data[0];
                                if (group != null && group.list != null) {
                                    if (group.list.length > 0) {
                                        hasShop = true;
                                    } else {
                                        hasShop = false;
                                    }
                                }
                            }
                            // 显示无门店提示信息
                            if (!hasShop) {
                                // Switches the toolbar to its no-shop variant; onDestroy publishes
                                // false to undo it.
                                CouponHelper.publishToolbarNoShop(frwContext, true);
                                if (noShopLayout != null) {
                                    noShopLayout.setVisibility(View.VISIBLE);
                                }
                                if (priceSpecEdit != null) {
                                    // With the check-type card hidden, submitCoupon later forces
                                    // check type 4.
                                    priceSpecEdit.hideCheckTypeCard();
                                }
                            }
                        }
                        break;
                    // 有门店：进入下一步选择门店
                    case REQ_MAIN_TITLE:
                    // 无门店：直接提交红包
                    case REQ_CREATE_NO_SHOP:
                        // Both create requests share the response checks; only the step taken on
                        // success depends on the id.
                        if (entity instanceof CouponCreateResponse) {
                            final CouponCreateResponse dataResponse = (CouponCreateResponse) entity;
                            if (dataResponse != null && !TextUtils.isEmpty(dataResponse.errorCode)) {
                                int retCode = Integer.parseInt(dataResponse.errorCode);
                                switch (retCode) {
                                    case NO_ERROR:
                                        switch (id) {
                                            // With shops: hide the dialog, keep the new rule id
                                            // and pass the app id, rule id and serialized form to
                                            // the shop-choice activity. It is launched with
                                            // request code 1001, and onActivityResult reacts to
                                            // result code 1002.
                                            case REQ_MAIN_TITLE:
                                                ZhiDaHelper.hideWaitingDialog();
                                                ruleId = dataResponse.ruleId;
                                                String json = CouponCreateParam.toJsonData(couponCreateParam);
                                                FrwIntent.Builder builder = new FrwIntent.Builder(context, null)
                                                    .setString("extra_appid", appId)
                                                    .setString("extra_ruleid", dataResponse.ruleId)
                                                    .setString("extra_json_data", json);
                                                if (!TextUtils.isEmpty(ruleEdit)) {
                                                    builder.setString("extra_rule_eidt", ruleEdit);
                                                }
                                                Intent nextIntent = builder.build();
                                                ActivityUtils.startThirdActivityForResult(getActivity(),
                                                    CouponCreateFragment.this,
                                                    ActivityUtils.FrwBusType.raw_slidr_plugin_coupon_next_chose, null,
                                                    nextIntent, 1001);
                                                break;
                                            // Without shops: the waiting dialog stays up and the
                                            // commit is sent at once; the REQ_COMMIT_SHOP branch
                                            // hides it when the commit answers.
                                            case REQ_CREATE_NO_SHOP:
                                                ruleId = dataResponse.ruleId;
                                                commitCoupon();
                                                break;
                                            default:
                                                break;
                                        }
                                        break;
                                    // Any non-zero code in a non-error response gets the generic
                                    // server message.
                                    default:
                                        ToastUtils.showToast(context,
                                            R.string.coupon_create_rule_error_server_error_no_error_msg);
                                        break;
                                }
                            } else {
                                // A create response with no errorCode is handled as a failure.
                                ZhiDaHelper.hideWaitingDialog();
                                ToastUtils.showToast(context,
                                    R.string.coupon_create_rule_error_server_error_no_error_msg);
                            }
                        }
                        break;
                    case REQ_COMMIT_SHOP:
                        // An empty errorCode shows no message, but the dialog is still hidden
                        // after the switch.
                        if (!TextUtils.isEmpty(entity.errorCode)) {
                            int retCode = Integer.parseInt(entity.errorCode);
                            switch (retCode) {
                                case NO_ERROR:
                                    ToastUtils.showToast(context, R.string.coupon_shop_commit_success_tips);
                                    CouponHelper.publishCouponListRefresh(context);
                                    // Runs after the list refresh has been published, so the list
                                    // screen receives it before this one closes.
                                    finishActivity();
                                    break;
                                case ERROR_NO_SP_NO:
                                    SnackbarUtils.showToast(context, R.string.coupon_create_rule_error_without_sp_no);
                                    break;
                                default:
                                    ToastUtils.showToast(context,
                                        R.string.coupon_create_rule_error_server_error_no_error_msg);
                                    break;
                            }
                        }
                        // Reached for every commit outcome, including an empty errorCode.
                        ZhiDaHelper.hideWaitingDialog();
                        break;
                    case REQ_COLOR:
                        // Nothing is done with the color response; the picker keeps the list from
                        // buildColorList.
                        break;
                    case REQ_GET_INFO:
                        if (entity instanceof CouponSingleResponse) {
                            // Stored before filling so the network subscriber no longer reloads
                            // it; fillCouponData hides the dialog shown by loadSingleCoupon.
                            couponSingleResponse = (CouponSingleResponse) entity;
                            fillCouponData(couponSingleResponse);
                        }
                        break;
                    default:
                        break;
                }
            }
        }

        // Gives the same code-to-message mapping as the error branch of onLoadDataComplete, taking
        // the entity directly. An empty errorCode becomes 0 and reaches the default toast.
        private void showErrorToast(ZhiDaEntity entity) {
            int errorCode = !TextUtils.isEmpty(entity.errorCode) ? Integer.parseInt(entity.errorCode) : 0;
            switch (errorCode) {
                case ERROR_SERVER_ENV:
                    ToastUtils.showToast(context, R.string.coupon_create_rule_error_server_env_error);
                    break;
                case ERROR_UNKNOWN:
                    ToastUtils.showToast(context, R.string.coupon_create_rule_error_unknow);
                    break;
                case ERROR_NO_PERMISSION:
                    ToastUtils.showToast(context, R.string.coupon_create_rule_error_without_permission);
                    break;
                case ERROR_END_TIME:
                    SnackbarUtils.showToast(context, R.string.coupon_create_rule_end_time_more_than_start_one_day);
                    break;
                case ERROR_NO_SP_NO:
                    ToastUtils.showToast(context, R.string.coupon_create_rule_error_without_sp_no);
                    break;
                case ERROR_NOT_LOGIN:
                    ToastUtils.showToast(context, R.string.coupon_create_rule_error_user_not_login);
                    break;
                case ERROR_NO_MSG:
                    ToastUtils.showToast(context, R.string.coupon_create_rule_error_server_error_no_error_msg);
                    break;
                default:
                    ToastUtils.showToast(context, "error_code=" + entity.errorCode + ",error_msg="
                        + entity.errorMsg);
                    break;
            }
        }

        // Gives the same outcome as the REQ_COMMIT_SHOP branch: 0 refreshes and closes, the no-SP
        // code gives a snackbar, anything else a generic toast. The dialog is hidden in every
        // case.
        private void handleCommitResult(ZhiDaEntity entity) {
            if (!TextUtils.isEmpty(entity.errorCode)) {
                int retCode = Integer.parseInt(entity.errorCode);
                switch (retCode) {
                    case NO_ERROR:
                        ToastUtils.showToast(context, R.string.coupon_shop_commit_success_tips);
                        CouponHelper.publishCouponListRefresh(context);
                        finishActivity();
                        break;
                    case ERROR_NO_SP_NO:
                        SnackbarUtils.showToast(context, R.string.coupon_create_rule_error_without_sp_no);
                        break;
                    default:
                        ToastUtils.showToast(context, R.string.coupon_create_rule_error_server_error_no_error_msg);
                        break;
                }
            }
            ZhiDaHelper.hideWaitingDialog();
        }

        // Success steps of a commit: toast, publish a coupon-list refresh, then close the screen.
        private void onCommitSuccess() {
            ToastUtils.showToast(context, R.string.coupon_shop_commit_success_tips);
            CouponHelper.publishCouponListRefresh(context);
            finishActivity();
        }

        // Applies the cached shopListResponse as the REQ_SHOP_CHECK branch does. The first group
        // decides hasShop, and false publishes the no-shop toolbar, shows the hint and hides the
        // check-type card.
        private void handleShopList() {
            if (shopListResponse != null && shopListResponse.data != null && shopListResponse.data.length > 0) {
                ShopListGetResponse.ShopItemGroup group = shopListResponse.data[0];
                if (group != null && group.list != null) {
                    if (group.list.length > 0) {
                        hasShop = true;
                    } else {
                        hasShop = false;
                    }
                }
            }
            if (!hasShop) {
                CouponHelper.publishToolbarNoShop(frwContext, true);
                if (noShopLayout != null) {
                    noShopLayout.setVisibility(View.VISIBLE);
                }
                if (priceSpecEdit != null) {
                    priceSpecEdit.hideCheckTypeCard();
                }
            }
        }

        // Only the view part of the no-shop state; hasShop and the toolbar are left unchanged.
        private void showNoShopViews() {
            if (noShopLayout != null) {
                noShopLayout.setVisibility(View.VISIBLE);
            }
            if (priceSpecEdit != null) {
                priceSpecEdit.hideCheckTypeCard();
            }
        }

        // Runs the create-response checks of onLoadDataComplete for a given id. An empty errorCode
        // hides the dialog with a generic message, 0 moves to the next step, and any other code
        // shows the generic message.
        private void handleCreateResponse(CouponCreateResponse dataResponse, int id) {
            if (dataResponse != null && !TextUtils.isEmpty(dataResponse.errorCode)) {
                int retCode = Integer.parseInt(dataResponse.errorCode);
                switch (retCode) {
                    case NO_ERROR:
                        switch (id) {
                            case REQ_MAIN_TITLE:
                                ZhiDaHelper.hideWaitingDialog();
                                ruleId = dataResponse.ruleId;
                                String json = CouponCreateParam.toJsonData(couponCreateParam);
                                FrwIntent.Builder builder = new FrwIntent.Builder(context, null)
                                    .setString("extra_appid", appId)
                                    .setString("extra_ruleid", dataResponse.ruleId)
                                    .setString("extra_json_data", json);
                                if (!TextUtils.isEmpty(ruleEdit)) {
                                    builder.setString("extra_rule_eidt", ruleEdit);
                                }
                                Intent nextIntent = builder.build();
                                ActivityUtils.startThirdActivityForResult(getActivity(),
                                    CouponCreateFragment.this,
                                    ActivityUtils.FrwBusType.raw_slidr_plugin_coupon_next_chose, null,
                                    nextIntent, 1001);
                                break;
                            case REQ_CREATE_NO_SHOP:
                                ruleId = dataResponse.ruleId;
                                commitCoupon();
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        ToastUtils.showToast(context, R.string.coupon_create_rule_error_server_error_no_error_msg);
                        break;
                }
            } else {
                ZhiDaHelper.hideWaitingDialog();
                ToastUtils.showToast(context, R.string.coupon_create_rule_error_server_error_no_error_msg);
            }
        }

        // Runs the success step with no errorCode check, so callers must already know the code was
        // 0. REQ_MAIN_TITLE opens the shop step and REQ_CREATE_NO_SHOP commits.
        private void handleCreateSuccess(CouponCreateResponse dataResponse, int id) {
            switch (id) {
                case REQ_MAIN_TITLE:
                    ZhiDaHelper.hideWaitingDialog();
                    ruleId = dataResponse.ruleId;
                    String json = CouponCreateParam.toJsonData(couponCreateParam);
                    FrwIntent.Builder builder = new FrwIntent.Builder(context, null)
                        .setString("extra_appid", appId)
                        .setString("extra_ruleid", dataResponse.ruleId)
                        .setString("extra_json_data", json);
                    if (!TextUtils.isEmpty(ruleEdit)) {
                        builder.setString("extra_rule_eidt", ruleEdit);
                    }
                    Intent nextIntent = builder.build();
                    ActivityUtils.startThirdActivityForResult(getActivity(), CouponCreateFragment.this,
                        ActivityUtils.FrwBusType.raw_slidr_plugin_coupon_next_chose, null, nextIntent, 1001);
                    break;
                case REQ_CREATE_NO_SHOP:
                    ruleId = dataResponse.ruleId;
                    commitCoupon();
                    break;
                default:
                    break;
            }
        }

        // Stores the rule id and launches the shop-choice activity with request code 1001; the
        // waiting dialog is not hidden here.
        private void openNextStep(CouponCreateResponse dataResponse) {
            ruleId = dataResponse.ruleId;
            String json = CouponCreateParam.toJsonData(couponCreateParam);
            FrwIntent.Builder builder = new FrwIntent.Builder(context, null)
                .setString("extra_appid", appId)
                .setString("extra_ruleid", dataResponse.ruleId)
                .setString("extra_json_data", json);
            if (!TextUtils.isEmpty(ruleEdit)) {
                builder.setString("extra_rule_eidt", ruleEdit);
            }
            Intent nextIntent = builder.build();
            ActivityUtils.startThirdActivityForResult(getActivity(), CouponCreateFragment.this,
                ActivityUtils.FrwBusType.raw_slidr_plugin_coupon_next_chose, null, nextIntent, 1001);
        }

        // Builds the shop-choice intent without launching it or changing ruleId; extra_rule_eidt
        // is added only when ruleEdit is non-empty.
        private Intent buildNextIntent(CouponCreateResponse dataResponse) {
            String json = CouponCreateParam.toJsonData(couponCreateParam);
            FrwIntent.Builder builder = new FrwIntent.Builder(context, null)
                .setString("extra_appid", appId)
                .setString("extra_ruleid", dataResponse.ruleId)
                .setString("extra_json_data", json);
            if (!TextUtils.isEmpty(ruleEdit)) {
                builder.setString("extra_rule_eidt", ruleEdit);
            }
            return builder.build();
        }
        
    };
    
    private final Subscribe<TplEventHub.OnNetworkAction> networkSubscriber =
        new Subscribe<TplEventHub.OnNetworkAction>() {
            
            @Override
            public void onPublish(final TplEventHub.OnNetworkAction msg) {
                TplEventHub.OnNetworkAction networkAction = (TplEventHub.OnNetworkAction) msg;
                updateNetworkLayout(networkAction.isNetworkConnected);
                networkErrorLayout.setVisibility(View.GONE);
                if (networkAction.isNetworkConnected) {
                    if (shopListResponse == null) {
                        loadShopList();
                    }
                    if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(ruleId) && couponSingleResponse == null) {
                        loadSingleCoupon(appId, ruleId);
                    }
                }
            }

            // Performs the same steps as onPublish for an already cast event.
            private void handleNetworkAction(TplEventHub.OnNetworkAction networkAction) {
                updateNetworkLayout(networkAction.isNetworkConnected);
                networkErrorLayout.setVisibility(View.GONE);
                if (networkAction.isNetworkConnected) {
                    if (shopListResponse == null) {
                        loadShopList();
                    }
                    if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(ruleId) && couponSingleResponse == null) {
                        loadSingleCoupon(appId, ruleId);
                    }
                }
            }

            // Only the retry step of onPublish; both layouts are left unchanged.
            private void reloadIfConnected(TplEventHub.OnNetworkAction networkAction) {
                if (networkAction.isNetworkConnected) {
                    if (shopListResponse == null) {
                        loadShopList();
                    }
                    if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(ruleId) && couponSingleResponse == null) {
                        loadSingleCoupon(appId, ruleId);
                    }
                }
            }
        };
    
    private final Subscribe<TplEventHub.OnGlobalAction> globalActionSubscriber =
        new Subscribe<TplEventHub.OnGlobalAction>() {
            
            @Override
            public void onPublish(final TplEventHub.OnGlobalAction msg) {
                // Toolbar actions arrive as global events whose params tag names a CrmParamType. A
                // tag with no match gives null and is ignored. notifyCouponNext submits with
                // REQ_MAIN_TITLE and notifyCreateNoShop with REQ_CREATE_NO_SHOP.
                TplEventHub.OnGlobalAction action = (TplEventHub.OnGlobalAction) msg;
                if (action.params != null) {
                    TplEventHub.CrmParamType actionType = FrwUtils.convertStringToEnum(TplEventHub.CrmParamType.class,
                            action.params.getTag());
                    if (actionType != null) {
                        switch (actionType) {
                            case notifyCreateNoShop:
                                submitCoupon(REQ_CREATE_NO_SHOP);
                                break;
                            case notifyCouponNext:
                                submitCoupon(REQ_MAIN_TITLE);
                                break;
                            default:
                                break;
                        }
                    }
                }
            }

            // Maps the action tag to a submit request in the same way as onPublish.
            private void handleGlobalAction(TplEventHub.OnGlobalAction action) {
                if (action.params != null) {
                    TplEventHub.CrmParamType actionType = FrwUtils.convertStringToEnum(TplEventHub.CrmParamType.class,
                            action.params.getTag());
                    if (actionType != null) {
                        switch (actionType) {
                            case notifyCreateNoShop:
                                submitCoupon(REQ_CREATE_NO_SHOP);
                                break;
                            case notifyCouponNext:
                                submitCoupon(REQ_MAIN_TITLE);
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        };
    
    /**
     * {@inheritDoc}
     */
    @Override
    @SuppressLint("InflateParams")
    protected void buildSelfContent() {
        // context and frwContext are read first because the inflater, ContactHelper and
        // dataManager all depend on them.
        context = this.getContext();
        frwContext = this.getFrwContext();
        if (frwContext != null) {
            dataManager = frwContext.getDataManager();
        }
        // Inflated with a null parent, which is what the InflateParams lint suppression covers.
        // ViewUtils.inject then fills every @ViewInject field from this view, so all card setup
        // must come after it.
        mFragmentView = LayoutInflater.from(context).inflate(R.layout.coupon_fragment_create_layout, null);
        ViewUtils.inject(this, mFragmentView);
        
        // Default app id, replaced below when the intent carries a non-empty extra_appid.
        appId = ContactHelper.getZhiDaAppid(context);
        /**
         * 红包名称
         */
        nameEntity = new CardEntity(R.string.coupon_create_rule_name_or_title,
            R.string.coupon_create_rule_name_hint, 0);
        // Each card is set up only if its view was injected, so a layout without one of them still
        // builds.
        if (nameEdit != null) {
            nameEdit.updateData(nameEntity);
            nameEdit.setBottomLineVisibility(View.GONE);
            nameEdit.setMaxWordNumber(MAX_NAME_LENGTH);
            nameEdit.setMainTitleRequestFocus();
        }
        
        /**
         * 红包色调
         */
        colorEntity = new CardEntity(R.string.coupon_create_rule_color);
        // The picker gets a fresh list whose first color is preselected.
        if (colorPicker != null) {
            colorPicker.updateData(colorEntity);
            colorPicker.updateList(buildColorList());
        }
        
        // The price card shares the time-picker listener; its clicks open a dialog only if the
        // tapped view carries a CardEntity with a start-time hint.
        if (priceSpecEdit != null) {
            priceSpecEdit.setOnClickListener(cardClickListener);
        }
        
        ruleTimeEntity = new CardEntity(R.string.coupon_create_rule_time_text,
            R.string.coupon_create_rule_start_time_hint, R.drawable.card_step_to_selector,
            R.string.coupon_create_rule_end_time_hint);
        // The shared listener is what opens the date picker when a time card is tapped.
        if (ruleTimeRangeEdit != null) {
            ruleTimeRangeEdit.updateData(ruleTimeEntity);
            ruleTimeRangeEdit.setOnClickListener(cardClickListener);
        }
        
        timeEntity = new CardEntity(R.string.coupon_create_time_text, R.string.coupon_create_start_time_hint,
            R.drawable.card_step_to_selector, R.string.coupon_create_end_time_hint);
        if (timeRangeEdit != null) {
            timeRangeEdit.updateData(timeEntity);
            timeRangeEdit.setOnClickListener(cardClickListener);
        }
        
        abstractEntity = new CardEntity(R.string.coupon_create_rule_abstract_info,
            R.string.coupon_create_rule_abstract_info_edit_hint, 0);
        if (detailEdit != null) {
            detailEdit.updateData(abstractEntity);
            detailEdit.setMaxWordNumber(MAX_ABSTRACT_LENGTH);
        }
        
        // Intent extras replace the defaults only when non-empty, so a missing extra_appid keeps
        // the ContactHelper value and a missing extra_ruleid keeps create mode.
        if (frwContext != null && frwContext.getIntent() != null) {
            FrwIntent frwIntent = frwContext.getIntent();
            if (frwIntent != null) {
                
                String appIdValue = frwIntent.getString("extra_appid");
                String ruleIdValue = frwIntent.getString("extra_ruleid");
                String ruleEditValue = frwIntent.getString("extra_rule_eidt");
                if (!TextUtils.isEmpty(appIdValue)) {
                    appId = appIdValue;
                }
                if (!TextUtils.isEmpty(ruleIdValue)) {
                    ruleId = ruleIdValue;
                }
                if (!TextUtils.isEmpty(ruleEditValue)) {
                    ruleEdit = ruleEditValue;
                }
            }
        }
        // Connectivity is shown before loading; loadShopList sends nothing while offline and
        // leaves the retry to the network subscriber.
        updateNetworkErrorLayout();
        updateNetworkLayout(CrmApplication.isNetworkConnected());
        loadShopList();
        // Both subscriptions are made on the application context and released in onDestroy.
        networkSubscriber.subsribe(context.getApplicationContext());
        globalActionSubscriber.subsribe(context.getApplicationContext());
    }

    private void initContext() {
        // Performs the same first steps as buildSelfContent: context, framework context and, when
        // present, its data manager.
        context = this.getContext();
        frwContext = this.getFrwContext();
        if (frwContext != null) {
            dataManager = frwContext.getDataManager();
        }
    }

    private void readIntentExtras() {
        // Reads the three intent extras, each applied only when non-empty, as buildSelfContent
        // does.
        if (frwContext != null && frwContext.getIntent() != null) {
            FrwIntent frwIntent = frwContext.getIntent();
            if (frwIntent != null) {
                String appIdValue = frwIntent.getString("extra_appid");
                String ruleIdValue = frwIntent.getString("extra_ruleid");
                String ruleEditValue = frwIntent.getString("extra_rule_eidt");
                if (!TextUtils.isEmpty(appIdValue)) {
                    appId = appIdValue;
                }
                if (!TextUtils.isEmpty(ruleIdValue)) {
                    ruleId = ruleIdValue;
                }
                if (!TextUtils.isEmpty(ruleEditValue)) {
                    ruleEdit = ruleEditValue;
                }
            }
        }
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A non-empty appId and ruleId at this point mean an existing rule is being edited, so its
        // data is loaded into the cards.
        if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(ruleId)) {
            loadSingleCoupon(appId, ruleId);
        }
    }
    
    private void loadShopList() {
        // Sends nothing while offline or without a data manager. The param is built first, and the
        // request goes out only when no response is cached and the param is non-null.
        if (dataManager != null && CommonUtils.isNetworkConnected(context)) {
            DataParam dataParam = CommodityHelper.buildShopListGetParam(this.context, dataLoadListener, appId);
            if (shopListResponse == null && dataParam != null) {
                dataManager.loadData(REQ_SHOP_CHECK, dataParam, 2);
            }
        }
    }

    private void commitCoupon(){
        // Needs the rule id from a successful create; without appId or ruleId no commit is sent.
        if (dataManager != null && !TextUtils.isEmpty(appId) && !TextUtils.isEmpty(ruleId)) {
            DataParam dataParam = CouponHelper.buildCommitCouponParam(context, appId, ruleId, dataLoadListener);
            dataManager.loadData(REQ_COMMIT_SHOP, dataParam, 2);
        }
    }
    
    private void loadColorList() {
        // Sends the color request whenever a data manager exists; its response is not used by the
        // cards.
        if (dataManager != null) {
            DataParam colorParam = CouponHelper.buildColorParam(this.context, dataLoadListener);
            dataManager.loadData(REQ_COLOR, colorParam, 2);
        }
    }
    
    private void loadSingleCoupon(final String appid, final String ruleid) {
        if (dataManager != null) {
            // Switches the toolbar to the edit title before the request. The waiting dialog shown
            // next is hidden by fillCouponData or by the error listener.
            String editTitle = context.getResources().getString(R.string.coupon_edit_rule_toolbar_title);
            CouponHelper.publishToolbarAction(frwContext, editTitle);
            DataParam dataParam = CouponHelper.buildSingleCouponParam(context, appid, ruleid, dataLoadListener);
            if (dataParam != null) {
                ZhiDaHelper.showWaitingDialog(context, context.getString(R.string.coupon_create_rule_wait_hint), true);
                dataManager.loadData(REQ_GET_INFO, dataParam, 2);
            }
        }
    }
    
    /**
     * Rebuilds every card from new CardEntity objects, which discards typed content, using the
     * same setup as buildSelfContent.
     */
    private void resetCards() {
        nameEntity = new CardEntity(R.string.coupon_create_rule_name_or_title, R.string.coupon_create_rule_name_hint, 0);
        if (nameEdit != null) {
            nameEdit.updateData(nameEntity);
            nameEdit.setBottomLineVisibility(View.GONE);
            nameEdit.setMaxWordNumber(MAX_NAME_LENGTH);
            nameEdit.setMainTitleRequestFocus();
        }
        
        /**
         * 红包色调
         */
        colorEntity = new CardEntity(R.string.coupon_create_rule_color);
        if (colorPicker != null) {
            colorPicker.updateData(colorEntity);
            colorPicker.updateList(buildColorList());
        }
        
        // 红包规则
        if (priceSpecEdit != null) {
            priceSpecEdit.setOnClickListener(cardClickListener);
        }
        
        ruleTimeEntity = new CardEntity(R.string.coupon_create_rule_time_text,
            R.string.coupon_create_rule_start_time_hint, R.drawable.card_step_to_selector,
            R.string.coupon_create_rule_end_time_hint);
        if (ruleTimeRangeEdit != null) {
            ruleTimeRangeEdit.updateData(ruleTimeEntity);
            ruleTimeRangeEdit.setOnClickListener(cardClickListener);
        }
        
        timeEntity = new CardEntity(R.string.coupon_create_time_text, R.string.coupon_create_start_time_hint,
            R.drawable.card_step_to_selector, R.string.coupon_create_end_time_hint);
        if (timeRangeEdit != null) {
            timeRangeEdit.updateData(timeEntity);
            timeRangeEdit.setOnClickListener(cardClickListener);
        }
        
        abstractEntity = new CardEntity(R.string.coupon_create_rule_abstract_info,
            R.string.coupon_create_rule_abstract_info_edit_hint, 0);
        if (detailEdit != null) {
            detailEdit.updateData(abstractEntity);
            detailEdit.setMaxWordNumber(MAX_ABSTRACT_LENGTH);
        }
    }
    
    private void resetNameCard() {
        // Resets only the name card, with its limit, hidden bottom line and focus.
        nameEntity = new CardEntity(R.string.coupon_create_rule_name_or_title, R.string.coupon_create_rule_name_hint, 0);
        if (nameEdit != null) {
            nameEdit.updateData(nameEntity);
            nameEdit.setBottomLineVisibility(View.GONE);
            nameEdit.setMaxWordNumber(MAX_NAME_LENGTH);
            nameEdit.setMainTitleRequestFocus();
        }
    }
    
    private void resetColorCard() {
        // Resets only the color card, which preselects the first color again.
        colorEntity = new CardEntity(R.string.coupon_create_rule_color);
        if (colorPicker != null) {
            colorPicker.updateData(colorEntity);
            colorPicker.updateList(buildColorList());
        }
    }
    
    /**
     * Six color choices with only the first selected. fillCouponData selects by 0-based index into
     * this order, so a stored number 1 maps to the first drawable.
     */
    private static List<ColorEntity> buildColorList() {
        List<ColorEntity> list = new ArrayList<>();
        list.add(ColorEntity.newEntity(R.drawable.coupon_color_selector_1, true));
        list.add(ColorEntity.newEntity(R.drawable.coupon_color_selector_2, false));
        list.add(ColorEntity.newEntity(R.drawable.coupon_color_selector_3, false));
        list.add(ColorEntity.newEntity(R.drawable.coupon_color_selector_4, false));
        list.add(ColorEntity.newEntity(R.drawable.coupon_color_selector_5, false));
        list.add(ColorEntity.newEntity(R.drawable.coupon_color_selector_6, false));
        return list;
    }
    
    private void bindPriceSpecClick() {
        // Gives the price card the shared time-picker listener.
        if (priceSpecEdit != null) {
            priceSpecEdit.setOnClickListener(cardClickListener);
        }
    }
    
    private void resetRuleTimeCard() {
        // Resets only the usage-rule range card and gives it the picker listener again.
        ruleTimeEntity = new CardEntity(R.string.coupon_create_rule_time_text,
            R.string.coupon_create_rule_start_time_hint, R.drawable.card_step_to_selector,
            R.string.coupon_create_rule_end_time_hint);
        if (ruleTimeRangeEdit != null) {
            ruleTimeRangeEdit.updateData(ruleTimeEntity);
            ruleTimeRangeEdit.setOnClickListener(cardClickListener);
        }
    }
    
    private void resetTimeCard() {
        // Resets only the claim range card and gives it the picker listener again.
        timeEntity = new CardEntity(R.string.coupon_create_time_text, R.string.coupon_create_start_time_hint,
            R.drawable.card_step_to_selector, R.string.coupon_create_end_time_hint);
        if (timeRangeEdit != null) {
            timeRangeEdit.updateData(timeEntity);
            timeRangeEdit.setOnClickListener(cardClickListener);
        }
    }
    
    private void resetAbstractCard() {
        // Resets only the abstract card and its length limit.
        abstractEntity = new CardEntity(R.string.coupon_create_rule_abstract_info,
            R.string.coupon_create_rule_abstract_info_edit_hint, 0);
        if (detailEdit != null) {
            detailEdit.updateData(abstractEntity);
            detailEdit.setMaxWordNumber(MAX_ABSTRACT_LENGTH);
        }
    }
    
    private void fillCouponData(CouponSingleResponse singleResponse) {
        // 红包名称
        if (nameEdit != null && !TextUtils.isEmpty(singleResponse.name)) {
            nameEdit.updateContent(singleResponse.name);
        }
        
        // 色调
        if (colorPicker != null && singleResponse.colorId != null && !TextUtils.isEmpty(singleResponse.colorId)) {
            // Only the last character of colorId is read as a 1-based number and turned into a
            // 0-based index, so a colorId ending in 3 selects index 2. The value 1 is passed as
            // the parse default.
            int maxLength = singleResponse.colorId.length();
            String colorString = singleResponse.colorId.substring(maxLength - 1, maxLength);
            int color = CommonUtils.parseInt(colorString, 1);
            if (colorPicker != null) {
                colorPicker.setSelectTplColor(color - 1);
            }
        }
        
        if (priceSpecEdit != null) {
            // 金额和门槛以分返回，输入框按元
            priceSpecEdit.updateAmontContent(String.valueOf(CommonUtils.parseInt(singleResponse.amount, 0) / 100));
            priceSpecEdit.updateLimitCostContent(String.valueOf(CommonUtils.parseInt(singleResponse.leastCostLimit, 0) / 100));
            // Only check types 1 and 4 are pushed to the wheel; any other value leaves it
            // unchanged.
            switch (singleResponse.checkType) {
                case 1:
                case 4:
                    priceSpecEdit.updateCheckType(singleResponse.checkType);
                    break;
                default:
                    break;
            }
        }
        
        if (amountSpecEdit != null) {
            // The totals are passed through as they come in the response.
            amountSpecEdit.updateTotalNum(singleResponse.totalNum);
            amountSpecEdit.updateLimitedNum(singleResponse.limitedNum);
        }
        
        // A range is filled only when both ends are non-zero. The end is also stored as a native
        // value because the time checks read getEndNativeTime.
        if (ruleTimeRangeEdit != null && singleResponse.ruleEnableTime != 0 && singleResponse.ruleExpireTime != 0) {
            String ruleStartStr = CommonUtils.longToDate2(CommonUtils.transferFromUnixTimeStamp(singleResponse.ruleEnableTime));
            String ruleEndStr = CommonUtils.longToDate2(CommonUtils.transferFromUnixTimeStamp(singleResponse.ruleExpireTime));
            ruleTimeRangeEdit.updateStartTimeContent(ruleStartStr);
            ruleTimeRangeEdit.updateEndTimeContent(ruleEndStr);
            ruleTimeRangeEdit.updateEndNativeStame(CommonUtils.transferFromUnixTimeStamp(singleResponse.ruleExpireTime));
        }
        
        if (timeRangeEdit != null && singleResponse.enableTime != 0 && singleResponse.expireTime != 0) {
            String startStr = CommonUtils.longToDate2(CommonUtils.transferFromUnixTimeStamp(singleResponse.enableTime));
            String expireStr = CommonUtils.longToDate2(CommonUtils.transferFromUnixTimeStamp(singleResponse.expireTime));
            timeRangeEdit.updateStartTimeContent(startStr);
            timeRangeEdit.updateEndTimeContent(expireStr);
            timeRangeEdit.updateEndNativeStame(CommonUtils.transferFromUnixTimeStamp(singleResponse.expireTime));
        }
        
        if (detailEdit != null) {
            // The abstract is written whether or not it is empty.
            detailEdit.updateContent(singleResponse.couponAbstract);
        }
        // Hides the dialog shown by loadSingleCoupon once every card is filled.
        ZhiDaHelper.hideWaitingDialog();
    }
    
    private void fillAbstract(CouponSingleResponse singleResponse) {
        // Writes only the abstract from the response.
        if (detailEdit != null) {
            detailEdit.updateContent(singleResponse.couponAbstract);
        }
    }
    
    private void fillTimeRange(CouponSingleResponse singleResponse) {
        // Fills both ranges the same way as fillCouponData, skipping a range with any zero end.
        if (ruleTimeRangeEdit != null && singleResponse.ruleEnableTime != 0 && singleResponse.ruleExpireTime != 0) {
            String ruleStartStr = CommonUtils.longToDate2(CommonUtils.transferFromUnixTimeStamp(singleResponse.ruleEnableTime));
            String ruleEndStr = CommonUtils.longToDate2(CommonUtils.transferFromUnixTimeStamp(singleResponse.ruleExpireTime));
            ruleTimeRangeEdit.updateStartTimeContent(ruleStartStr);
            ruleTimeRangeEdit.updateEndTimeContent(ruleEndStr);
            ruleTimeRangeEdit.updateEndNativeStame(CommonUtils.transferFromUnixTimeStamp(singleResponse.ruleExpireTime));
        }
        
        if (timeRangeEdit != null && singleResponse.enableTime != 0 && singleResponse.expireTime != 0) {
            String startStr = CommonUtils.longToDate2(CommonUtils.transferFromUnixTimeStamp(singleResponse.enableTime));
            String expireStr = CommonUtils.longToDate2(CommonUtils.transferFromUnixTimeStamp(singleResponse.expireTime));
            timeRangeEdit.updateStartTimeContent(startStr);
            timeRangeEdit.updateEndTimeContent(expireStr);
            timeRangeEdit.updateEndNativeStame(CommonUtils.transferFromUnixTimeStamp(singleResponse.expireTime));
        }
    }
    
    private void fillTotalNum(CouponSingleResponse singleResponse) {
        // Writes only the total and per-user counts.
        if (amountSpecEdit != null) {
            amountSpecEdit.updateTotalNum(singleResponse.totalNum);
            amountSpecEdit.updateLimitedNum(singleResponse.limitedNum);
        }
    }
    
    private void fillPrice(CouponSingleResponse singleResponse) {
        // Unlike fillCouponData, passes amount and minimum spend through without dividing by 100.
        if (priceSpecEdit != null) {
            priceSpecEdit.updateAmontContent(singleResponse.amount);
            priceSpecEdit.updateLimitCostContent(singleResponse.leastCostLimit);
            switch (singleResponse.checkType) {
                case 1:
                case 4:
                    priceSpecEdit.updateCheckType(singleResponse.checkType);
                    break;
                default:
                    break;
            }
        }
    }
    
    private void fillColor(CouponSingleResponse singleResponse) {
        // 色调
        if (colorPicker != null && singleResponse.colorId != null && !TextUtils.isEmpty(singleResponse.colorId)) {
            int maxLength = singleResponse.colorId.length();
            String colorString = singleResponse.colorId.substring(maxLength - 1, maxLength);
            int color = CommonUtils.parseInt(colorString, 1);
            if (colorPicker != null) {
                colorPicker.setSelectTplColor(color - 1);
            }
        }
    }
    
    private void fillName(CouponSingleResponse singleResponse) {
        // Writes the name only when the response has a non-empty one.
        if (nameEdit != null && !TextUtils.isEmpty(singleResponse.name)) {
            nameEdit.updateContent(singleResponse.name);
        }
    }

    private void showTimePicker(CardEntity cardEntity){
        if (cardEntity != null) {
            // Only cards whose subTitleId is one of the two start-time hints open the dialog;
            // other cards and a null card are ignored.
            switch (cardEntity.subTitleId) {
                case R.string.coupon_create_rule_start_time_hint:
                case R.string.coupon_create_start_time_hint:
                    // Maps a picked time to the editor matching the card's hint id. It writes the
                    // display text through longToDate2 and the native start or end value that the
                    // validation reads.
                    CalendarPickerDialog.CalendarPickerListener selectTimeListener =
                            new CalendarPickerDialog.CalendarPickerListener() {
                                @Override
                                public void onPickCancel() {

                                }

                                @Override
                                public void onPickOver(long time) {
                                    switch (cardEntity.subTitleId) {
                                        case R.string.coupon_create_rule_start_time_hint:
                                            if (ruleTimeRangeEdit != null) {
                                                String startTime = CommonUtils.longToDate2(
                                                        CommonUtils.transferFromUnixTimeStamp(time));
                                                ruleTimeRangeEdit.updateStartTimeContent(startTime);
                                                ruleTimeRangeEdit.updateStartNativeStame(CommonUtils.transferFromUnixTimeStamp(time));
                                            }
                                            break;
                                        case R.string.coupon_create_rule_end_time_hint:
                                            if (ruleTimeRangeEdit != null) {
                                                String endTime = CommonUtils.longToDate2(
                                                        CommonUtils.transferFromUnixTimeStamp(time));
                                                ruleTimeRangeEdit.updateEndTimeContent(endTime);
                                                ruleTimeRangeEdit.updateEndNativeStame(CommonUtils.transferFromUnixTimeStamp(time));
                                            }
                                            break;
                                        case R.string.coupon_create_start_time_hint:
                                            if (timeRangeEdit != null) {
                                                String timeNum = CommonUtils.longToDate2(
                                                        CommonUtils.transferFromUnixTimeStamp(time));
                                                timeRangeEdit.updateStartTimeContent(timeNum);
                                                timeRangeEdit.updateStartNativeStame(CommonUtils.transferFromUnixTimeStamp(time));
                                            }
                                            break;
                                        case R.string.coupon_create_end_time_hint:
                                            if (timeRangeEdit != null) {
                                                String timeLimitedNum = CommonUtils.longToDate2(
                                                        CommonUtils.transferFromUnixTimeStamp(time));
                                                timeRangeEdit.updateEndTimeContent(timeLimitedNum);
                                                timeRangeEdit.updateEndNativeStame(CommonUtils.transferFromUnixTimeStamp(time));
                                            }
                                            break;
                                        default:
                                            break;

                                    }
                                }
                            };

                    // The dialog opens at the range currently shown, read back from each editor's
                    // display text with dateTolong2; the default case passes 0 for both.
                    long startTime;
                    long endTime;
                    switch (cardEntity.subTitleId) {
                        case R.string.coupon_create_rule_start_time_hint:
                        case R.string.coupon_create_rule_end_time_hint:
                            startTime = CommonUtils.dateTolong2(ruleTimeRangeEdit.getStartTimeContent());
                            endTime = CommonUtils.dateTolong2(ruleTimeRangeEdit.getEndTimeConetent());
                            break;
                        case R.string.coupon_create_start_time_hint:
                        case R.string.coupon_create_end_time_hint:
                            startTime = CommonUtils.dateTolong2(timeRangeEdit.getStartTimeContent());
                            endTime = CommonUtils.dateTolong2(timeRangeEdit.getEndTimeConetent());
                            break;
                        default:
                            startTime = 0;
                            endTime = 0;
                            break;
                    }


                    // Picks are reported to a CouponTimeRangeListener built from this fragment and
                    // the tapped card.
                    CalendarPickerDialog.showPopupDialog(context, startTime, endTime,
                            new CouponTimeRangeListener(this, cardEntity));
                    break;
                default:
                    break;
            }

        }
    }
    /**
     * Opens the picker for any card without checking its hint id and reports picks to its own
     * inline listener. An unrecognized hint opens the dialog at 0 and 0, and a pick for it changes
     * nothing.
     */
    private void showTimePickerUnchecked(CardEntity cardEntity){

        CalendarPickerDialog.CalendarPickerListener selectTimeListener =
                new CalendarPickerDialog.CalendarPickerListener() {
                    @Override
                    public void onPickCancel() {

                    }

                    @Override
                    public void onPickOver(long time) {
                        switch (cardEntity.subTitleId) {
                            case R.string.coupon_create_rule_start_time_hint:
                                if (ruleTimeRangeEdit != null) {
                                    String startTime = CommonUtils.longToDate2(
                                            CommonUtils.transferFromUnixTimeStamp(time));
                                    ruleTimeRangeEdit.updateStartTimeContent(startTime);
                                    ruleTimeRangeEdit.updateStartNativeStame(CommonUtils.transferFromUnixTimeStamp(time));
                                }
                                break;
                            case R.string.coupon_create_rule_end_time_hint:
                                if (ruleTimeRangeEdit != null) {
                                    String endTime = CommonUtils.longToDate2(
                                            CommonUtils.transferFromUnixTimeStamp(time));
                                    ruleTimeRangeEdit.updateEndTimeContent(endTime);
                                    ruleTimeRangeEdit.updateEndNativeStame(CommonUtils.transferFromUnixTimeStamp(time));
                                }
                                break;
                            case R.string.coupon_create_start_time_hint:
                                if (timeRangeEdit != null) {
                                    String timeNum = CommonUtils.longToDate2(
                                            CommonUtils.transferFromUnixTimeStamp(time));
                                    timeRangeEdit.updateStartTimeContent(timeNum);
                                    timeRangeEdit.updateStartNativeStame(CommonUtils.transferFromUnixTimeStamp(time));
                                }
                                break;
                            case R.string.coupon_create_end_time_hint:
                                if (timeRangeEdit != null) {
                                    String timeLimitedNum = CommonUtils.longToDate2(
                                            CommonUtils.transferFromUnixTimeStamp(time));
                                    timeRangeEdit.updateEndTimeContent(timeLimitedNum);
                                    timeRangeEdit.updateEndNativeStame(CommonUtils.transferFromUnixTimeStamp(time));
                                }
                                break;
                            default:
                                break;

                        }
                    }
                };

        // Same starting range as in showTimePicker, taken from the editor matching the hint id.
        long startTime;
        long endTime;
        switch (cardEntity.subTitleId) {
            case R.string.coupon_create_rule_start_time_hint:
            case R.string.coupon_create_rule_end_time_hint:
                startTime = CommonUtils.dateTolong2(ruleTimeRangeEdit.getStartTimeContent());
                endTime = CommonUtils.dateTolong2(ruleTimeRangeEdit.getEndTimeConetent());
                break;
            case R.string.coupon_create_start_time_hint:
            case R.string.coupon_create_end_time_hint:
                startTime = CommonUtils.dateTolong2(timeRangeEdit.getStartTimeContent());
                endTime = CommonUtils.dateTolong2(timeRangeEdit.getEndTimeConetent());
                break;
            default:
                startTime = 0;
                endTime = 0;
                break;
        }


        CalendarPickerDialog.showPopupDialog(context, startTime, endTime, selectTimeListener);
    }
    
    
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Switches on the result code 1002, not on the request code 1001 used to launch. The
        // screen closes only when the returned rule id equals ruleId, so a result for another rule
        // is ignored.
        switch (resultCode) {
            case 1002:
                if (data != null) {
                    if (TextUtils.equals(data.getStringExtra("extra_ruleid"), ruleId)) {
                        CouponHelper.publishCouponListRefresh(context);
                        finishActivity();
                    }
                }
                break;
            default:
                break;
        }
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    @OnClick({R.id.errorReload })
    public void onClick(View view) {
        // The reload button on the error panel opens the system settings instead of retrying a
        // load.
        switch (view.getId()) {
            case R.id.errorReload:
                ActivityUtils.gotoSettingUi(context);
                break;
            default:
                break;
        }
    }
    
    @Override
    public void onDestroy() {
        // Resets the toolbar's no-shop state, ends both subscriptions so no event reaches this
        // fragment afterwards, and releases the shared calendar dialog.
        super.onDestroy();
        CouponHelper.publishToolbarNoShop(frwContext, false);
        networkSubscriber.unsubscribe();
        globalActionSubscriber.unsubscribe();
        CalendarPickerDialog.releasePopupDialog();
    }
    
    private void submitCoupon(int reqId) {
        // Holds 0 or the string id of the first error found; the labeled block below breaks out as
        // soon as one is set.
        int toastId = 0;
        // 校验表单，遇到第一个错误即停止
        validate:
        {
            // Being offline is checked first, and the else skips every other check.
            if (!CommonUtils.isNetworkConnected(context)) {
                toastId = R.string.coupon_create_rule_network_tips;
            } else {
                if (nameEdit != null) {
                    String couponName = nameEdit.getContent();
                    if (TextUtils.isEmpty(couponName)) {
                        toastId = R.string.coupon_create_rule_name_or_title_verfity_hint;
                        break validate;
                    }
                    // A name containing % is rejected.
                    if (couponName.indexOf("%") != -1) {
                        toastId = R.string.coupon_create_rule_name_or_title_percent_hint;
                        break validate;
                    }
                }
                
                if (priceSpecEdit != null) {
                    // isDataValidated returns 0 when valid or the string id to show.
                    toastId = priceSpecEdit.isDataValidated();
                    if (toastId != 0) {
                        break validate;
                    }
                    String checkTypeStr = priceSpecEdit.getContent(R.id.checkTypeWheel);
                    // The check type is required only while hasShop is true, and hasShop stays
                    // true until the shop list shows no shops, so it is required before the lookup
                    // answers.
                    if (TextUtils.isEmpty(checkTypeStr) && hasShop) { // 有门店，显示检查项
                        toastId = R.string.coupon_create_rule_check_type_verfity;
                        break validate;
                    }
                }
                
                if (amountSpecEdit != null) {
                    toastId = amountSpecEdit.isDataValidated();
                    if (toastId != 0) {
                        break validate;
                    }
                }
                
                if (ruleTimeRangeEdit != null && timeRangeEdit != null) {
                    // Any problem the rule editor reports is shown with one fixed message,
                    // whatever id it returned; the claim editor's result is replaced the same way
                    // below.
                    if (ruleTimeRangeEdit.isDataValidated() != 0) {
                        toastId = R.string.coupon_create_rule_empty_start_time_tips;
                        break validate;
                    }
                    toastId = timeRangeEdit.isDataValidated();
                    if (toastId != 0) {
                        toastId = R.string.coupon_create_empty_start_time_tips;
                        break validate;
                    }
                    // These timestamp checks do not break, so each later failing check overwrites
                    // toastId and the last one wins. Example: a rule end after the claim end
                    // together with a claim end already past shows end_time_today_verify.
                    String ruleStartTime = ruleTimeRangeEdit.getStartTime();
                    String ruleEndTime = ruleTimeRangeEdit.getEndTime();
                    String timeRangeStartTime = timeRangeEdit.getStartTime();
                    String timeRangeEndTime = timeRangeEdit.getEndTime();
                    String ruleStartTimeContent = ruleTimeRangeEdit.getStartTimeContent();
                    String timeRangeStartTimeContent = timeRangeEdit.getStartTimeContent();
                    if (!TextUtils.isEmpty(ruleStartTime) && !TextUtils.isEmpty(timeRangeStartTime)) {
                        long ruleStartTimeStamp = Long.parseLong(ruleStartTime);
                        long timeRangeStartTimeStamp = Long.parseLong(timeRangeStartTime);
                        long currentTimeStamp = CommonUtils.getUnixTimeStamp();
                        String dateString = CommonUtils.longToDate2(CommonUtils
                            .transferFromUnixTimeStamp(currentTimeStamp));
                        // The rule range must not start before the claim range.
                        if (ruleStartTimeStamp > timeRangeStartTimeStamp) {
                            toastId = R.string.coupon_create_start_time_verify_hint;
                        }
                        // A start earlier than now still passes when its displayed date equals
                        // today's date formatted by longToDate2.
                        if (ruleStartTimeStamp < currentTimeStamp
                            && !TextUtils.equals(ruleStartTimeContent, dateString)) {
                            toastId = R.string.coupon_create_rule_start_time_today_verify;
                        }
                        if (timeRangeStartTimeStamp < currentTimeStamp
                            && !TextUtils.equals(timeRangeStartTimeContent, dateString)) {
                            toastId = R.string.coupon_create_start_time_today_verify;
                        }
                    }
                    
                    if (!TextUtils.isEmpty(ruleEndTime) && !TextUtils.isEmpty(timeRangeEndTime)) {
                        // End checks use the native end values set by the picker and by
                        // fillCouponData, not the strings; an end equal to now counts as past.
                        long ruleEndTimeStamp = ruleTimeRangeEdit.getEndNativeTime();
                        long timeRangeEndTimeStamp = timeRangeEdit.getEndNativeTime();
                        long currentTimeStamp = CommonUtils.getUnixTimeStamp();
                        if (ruleEndTimeStamp > timeRangeEndTimeStamp) {
                            toastId = R.string.coupon_create_end_time_verify_hint;
                        }
                        if (ruleEndTimeStamp <= currentTimeStamp) {
                            toastId = R.string.coupon_create_rule_end_time_today_verify;
                        }
                        if (timeRangeEndTimeStamp <= currentTimeStamp) {
                            toastId = R.string.coupon_create_end_time_today_verify;
                        }
                    }
                    
                    if (toastId != 0) {
                        break validate;
                    }
                }
                
                if (detailEdit != null) {
                    String abstractContent = detailEdit.getEditContent();
                    if (TextUtils.isEmpty(abstractContent)) {
                        // Last check in the block, so no break is needed.
                        toastId = R.string.coupon_create_rule_abstract_info_edit_verfiy;
                    }
                }
            }
        }
        
        // Resource ids are positive, so only 0, meaning no error, reaches the request.
        if (toastId > 0) {
            SnackbarUtils.showToast(context, toastId);
        } else {
            // Without a data manager or app id nothing is sent and no message is shown.
            if (dataManager != null && !TextUtils.isEmpty(appId)) {
                // Carries the current ruleId, which is set in edit mode.
                CouponCreateParam param = new CouponCreateParam(appId, ruleId);
                
                // Display Name
                String displayName = nameEdit.getContent();
                // Color ID
                String colorId = colorPicker.getSelectTplColor();
                // Amount : 消费金额
                String amount = priceSpecEdit.getContent(R.id.amountEdit);
                // Least Cost Limit : 门槛(单位分)
                String leastCostLimit = priceSpecEdit.getContent(R.id.limitCostEdit);
                // Check Type : 核验类型
                String checkType = priceSpecEdit.getContent(R.id.checkTypeWheel);
                // Without shops the check-type card is hidden, so type 4 is forced. With shops,
                // the wheel value must be numeric for the Integer.parseInt call below.
                if (!hasShop){  // 根据是否有门店设置默认核验方式
                    checkType = String.valueOf(4);
                }
                // Total Num
                String totalNum = amountSpecEdit.getContent(R.id.totalNumEdit);
                // Limited Num
                String limitedNumber = amountSpecEdit.getContent(R.id.limitedNumEdit);
                // 使用规则时间范围
                String ruleStartTimeRange = ruleTimeRangeEdit.getStartTime();
                // Ends are sent through getEndUnixTime while starts use getStartTime.
                String ruleEndTimeRange = ruleTimeRangeEdit.getEndUnixTime();
                // 领取时间范围
                String timeRangeStart = timeRangeEdit.getStartTime();
                String timeRangeEnd = timeRangeEdit.getEndUnixTime();
                // 红包描述
                String ruleAbstract = detailEdit.getEditContent();
                
                param.buildNameParam(displayName);
                param.buildTplColorParam(colorId);
                param.buildPriceSpecParm(amount, leastCostLimit, Integer.parseInt(checkType));
                param.buildAmountSpecParam(totalNum, limitedNumber);
                param.buildRuleTimeRangeParm(ruleStartTimeRange, ruleEndTimeRange);
                param.buildTimeRangeParm(timeRangeStart, timeRangeEnd);
                param.buildRichAbstarctParm(ruleAbstract);
                // Saved before sending, so the success handler can serialize it for the shop step.
                couponCreateParam = param;
                DataParam dataParam = CouponHelper.buildCreateCouponParam(context, param, dataLoadListener);
                if (dataParam != null) {
                    ZhiDaHelper.showWaitingDialog(context, context.getString(R.string.coupon_create_rule_wait_hint),
                        true);
                    // reqId decides the step after a successful create: the shop step or a direct
                    // commit.
                    dataManager.loadData(reqId, dataParam, 2);
                }
            }
        }
    }

    /**
     * Returns 0 when valid or the string id of the error, in the same order and with the same
     * rules as the labeled block in submitCoupon, using early returns instead of breaks.
     */
    private int validateForm() {
        if (!CommonUtils.isNetworkConnected(context)) {
            return R.string.coupon_create_rule_network_tips;
        }
        if (nameEdit != null) {
            String couponName = nameEdit.getContent();
            if (TextUtils.isEmpty(couponName)) {
                return R.string.coupon_create_rule_name_or_title_verfity_hint;
            }
            if (couponName.indexOf("%") != -1) {
                return R.string.coupon_create_rule_name_or_title_percent_hint;
            }
        }

        if (priceSpecEdit != null) {
            int errCode = priceSpecEdit.isDataValidated();
            if (errCode != 0) {
                return errCode;
            }
            String checkTypeStr = priceSpecEdit.getContent(R.id.checkTypeWheel);
            if (TextUtils.isEmpty(checkTypeStr) && hasShop) {
                return R.string.coupon_create_rule_check_type_verfity;
            }
        }

        if (amountSpecEdit != null) {
            int errCode = amountSpecEdit.isDataValidated();
            if (errCode != 0) {
                return errCode;
            }
        }

        // Within the time block the timestamp checks overwrite errCode in order, so the last
        // failing check is the one returned.
        if (ruleTimeRangeEdit != null && timeRangeEdit != null) {
            int errCode = ruleTimeRangeEdit.isDataValidated();
            if (errCode != 0) {
                return R.string.coupon_create_rule_empty_start_time_tips;
            }
            errCode = timeRangeEdit.isDataValidated();
            if (errCode != 0) {
                return R.string.coupon_create_empty_start_time_tips;
            }
            String ruleStartTime = ruleTimeRangeEdit.getStartTime();
            String ruleEndTime = ruleTimeRangeEdit.getEndTime();
            String timeRangeStartTime = timeRangeEdit.getStartTime();
            String timeRangeEndTime = timeRangeEdit.getEndTime();
            String ruleStartTimeContent = ruleTimeRangeEdit.getStartTimeContent();
            String timeRangeStartTimeContent = timeRangeEdit.getStartTimeContent();
            if (!TextUtils.isEmpty(ruleStartTime) && !TextUtils.isEmpty(timeRangeStartTime)) {
                // Start strings are parsed as longs; non-numeric text would make Long.parseLong
                // throw.
                long ruleStartTimeStamp = Long.parseLong(ruleStartTime);
                long timeRangeStartTimeStamp = Long.parseLong(timeRangeStartTime);
                long currentTimeStamp = CommonUtils.getUnixTimeStamp();
                String dateString = CommonUtils.longToDate2(CommonUtils.transferFromUnixTimeStamp(currentTimeStamp));
                if (ruleStartTimeStamp > timeRangeStartTimeStamp) {
                    errCode = R.string.coupon_create_start_time_verify_hint;
                }
                if (ruleStartTimeStamp < currentTimeStamp && !TextUtils.equals(ruleStartTimeContent, dateString)) {
                    errCode = R.string.coupon_create_rule_start_time_today_verify;
                }
                if (timeRangeStartTimeStamp < currentTimeStamp && !TextUtils.equals(timeRangeStartTimeContent, dateString)) {
                    errCode = R.string.coupon_create_start_time_today_verify;
                }
            }

            if (!TextUtils.isEmpty(ruleEndTime) && !TextUtils.isEmpty(timeRangeEndTime)) {
                long ruleEndTimeStamp = ruleTimeRangeEdit.getEndNativeTime();
                long timeRangeEndTimeStamp = timeRangeEdit.getEndNativeTime();
                long currentTimeStamp = CommonUtils.getUnixTimeStamp();
                if (ruleEndTimeStamp > timeRangeEndTimeStamp) {
                    errCode = R.string.coupon_create_end_time_verify_hint;
                }
                if (ruleEndTimeStamp <= currentTimeStamp) {
                    errCode = R.string.coupon_create_rule_end_time_today_verify;
                }
                if (timeRangeEndTimeStamp <= currentTimeStamp) {
                    errCode = R.string.coupon_create_end_time_today_verify;
                }
            }

            if (errCode != 0) {
                return errCode;
            }
        }

        // An injected but empty abstract is the final reason to reject.
        if (detailEdit != null && TextUtils.isEmpty(detailEdit.getEditContent())) {
            return R.string.coupon_create_rule_abstract_info_edit_verfiy;
        }

        // 0 means every check passed.
        return 0;
    }

    private static boolean isError(int code) {
        // Non-zero means a string id to show.
        return code != 0;
    }

    private int validateTimeRange(int currentError) {
        // Runs the timestamp checks against both editors and returns currentError, overwritten by
        // each failing check in order; when every check passes the input comes back unchanged.
        String ruleStartTime = ruleTimeRangeEdit.getStartTime();
        String ruleEndTime = ruleTimeRangeEdit.getEndTime();
        String timeRangeStartTime = timeRangeEdit.getStartTime();
        String timeRangeEndTime = timeRangeEdit.getEndTime();
        String ruleStartTimeContent = ruleTimeRangeEdit.getStartTimeContent();
        String timeRangeStartTimeContent = timeRangeEdit.getStartTimeContent();
        if (!TextUtils.isEmpty(ruleStartTime) && !TextUtils.isEmpty(timeRangeStartTime)) {
            long ruleStartTimeStamp = Long.parseLong(ruleStartTime);
            long timeRangeStartTimeStamp = Long.parseLong(timeRangeStartTime);
            // Start checks run only when both start strings are non-empty, and end checks only
            // when both end strings are non-empty.
            long currentTimeStamp = CommonUtils.getUnixTimeStamp();
            String dateString = CommonUtils.longToDate2(CommonUtils.transferFromUnixTimeStamp(currentTimeStamp));
            if (ruleStartTimeStamp > timeRangeStartTimeStamp) {
                currentError = R.string.coupon_create_start_time_verify_hint;
            }
            if (ruleStartTimeStamp < currentTimeStamp && !TextUtils.equals(ruleStartTimeContent, dateString)) {
                currentError = R.string.coupon_create_rule_start_time_today_verify;
            }
            if (timeRangeStartTimeStamp < currentTimeStamp && !TextUtils.equals(timeRangeStartTimeContent, dateString)) {
                currentError = R.string.coupon_create_start_time_today_verify;
            }
        }

        if (!TextUtils.isEmpty(ruleEndTime) && !TextUtils.isEmpty(timeRangeEndTime)) {
            long ruleEndTimeStamp = ruleTimeRangeEdit.getEndNativeTime();
            long timeRangeEndTimeStamp = timeRangeEdit.getEndNativeTime();
            long currentTimeStamp = CommonUtils.getUnixTimeStamp();
            if (ruleEndTimeStamp > timeRangeEndTimeStamp) {
                currentError = R.string.coupon_create_end_time_verify_hint;
            }
            if (ruleEndTimeStamp <= currentTimeStamp) {
                currentError = R.string.coupon_create_rule_end_time_today_verify;
            }
            if (timeRangeEndTimeStamp <= currentTimeStamp) {
                currentError = R.string.coupon_create_end_time_today_verify;
            }
        }

        return currentError;
    }

    /**
     * Shows the offline view exactly when disconnected; a missing view is skipped.
     */
    private void updateNetworkLayout(final boolean isNetworkConnected) {
        if (noNetworkLayout != null) {
            noNetworkLayout.setVisibility(isNetworkConnected ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Sets the error panel from current connectivity; the network subscriber hides it again on
     * every event.
     */
    private void updateNetworkErrorLayout() {
        if (networkErrorLayout != null) {
            boolean isConnected = CommonUtils.isNetworkConnected(context);
            networkErrorLayout.setVisibility(isConnected ? View.GONE : View.VISIBLE);
        }
    }
}
