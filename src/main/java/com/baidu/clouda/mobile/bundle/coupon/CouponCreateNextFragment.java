/*
 * Drives the second step of creating a coupon rule: the user picks shops and enters usage text,
 * and the page then commits the rule. Every request goes through dataManager with the shared
 * loadListener, which tells responses apart by task id and always hides the waiting dialog. On
 * start the page loads the configured shop count. Tapping the shop card opens a shop page for
 * request 1000, and the count it returns updates the card title. A global notifyCouponCommit event
 * commits directly when the usage text is empty; otherwise it creates the rule with that scope and
 * commits after a success code. A successful commit finishes with result 1002 carrying the rule
 * id.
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

import com.baidu.clouda.mobile.bundle.coupon.card.CardCouponShop;
import com.baidu.clouda.mobile.bundle.coupon.card.CardRichTextEdit;
import com.baidu.clouda.mobile.bundle.coupon.param.CouponCreateParam;
import com.baidu.clouda.mobile.bundle.coupon.response.CouponCreateResponse;
import com.baidu.clouda.mobile.bundle.coupon.response.CouponShopListResponse;
import com.baidu.clouda.mobile.bundle.workbench.ZhiDaHelper;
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
import com.baidu.clouda.mobile.utils.JsonUtils;
import com.baidu.clouda.mobile.utils.SnackbarUtils;
import com.baidu.clouda.mobile.utils.Subscribe;
import com.baidu.clouda.mobile.utils.ToastUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.List;

public class CouponCreateNextFragment extends FrwFragment implements View.OnClickListener {
    /**
     * String resource ids double as task ids: each is passed to DataManager.loadData and handed
     * back to loadListener. The three must stay distinct so the switch cases there can tell the
     * requests apart.
     */
    private static final int TASK_CREATE_RULE = R.string.coupon_create_rule_main_title;
    private static final int TASK_COMMIT_COUPON = R.string.coupon_shop_next_commit_action;
    private static final int TASK_LOAD_SHOP_CONFIG = R.string.coupon_have_choose_shop_titile;

    /**
     * Passed to shopDetailCard.setMaxWordNumber to cap the usage info text.
     */
    private static final int MAX_WORD_NUMBER = 100;

    //building rule error codes
    private static final int CODE_SUCCESS = 0;
    /**
     * The server sends these codes as decimal text in errorCode, and the response handlers parse
     * it and compare it with these values. Only the commit handler checks ERROR_SP_NO.
     */
    private static final int ERROR_UNKNOWN = 156002;
    private static final int ERROR_NO_PERMISSION = 156003;
    private static final int ERROR_SP_NO = 156005;
    private static final int ERROR_USER_NOT_LOGIN = 156006;
    private static final int ERROR_SERVER = 156007;

    /**
     * Bound by ViewUtils.inject in buildSelfContent from the inflated layout. Several uses check
     * for null, in case an id is absent from the layout.
     */
    @ViewInject(R.id.cardShopTitle)
    private CardCouponShop shopTitleCard;
    @ViewInject(R.id.cardShopDetail)
    private CardRichTextEdit shopDetailCard;
    @ViewInject(R.id.nonetworkLayout)
    private View noNetworkLayout;
    @ViewInject(R.id.networkErrorLayout)
    private ViewGroup networkErrorLayout;

    /**
     * Set by initContext. If there is no FrwContext, dataManager stays null, and then every
     * request method does nothing.
     */
    private Context context;
    private FrwContext frwContext;
    private DataManager dataManager;

    private CardEntity usageInfoCard;
    /**
     * Read from the launching intent by loadIntentParams. Requests and the shop page need both
     * appId and ruleId to be non-empty. jsonData holds a serialized CouponCreateParam, used when a
     * rule is created with a usage scope.
     */
    private String appId;
    private String ruleId;
    private String ruleEditMode;
    private String shopTitleFormat;
    private String jsonData;

    /**
     * Single listener shared by every request this page sends; the taskId it receives selects how
     * the result is handled.
     */
    private DataManager.OnLoadDataListener loadListener = new DataManager.OnLoadDataListener() {
        @Override
        public void onLoadDataError(int taskId, DataManager.DataError error) {
            // Each known task shows its own failure toast. An unmatched task id shows nothing, but
            // the waiting dialog is still hidden below.
            switch (taskId) {
                case TASK_CREATE_RULE:
                    ToastUtils.showToast(context, R.string.coupon_create_rule_failure_tips);
                    break;
                case TASK_COMMIT_COUPON:
                    ToastUtils.showToast(context, R.string.coupon_shop_commit_failure_tips);
                    break;
                case TASK_LOAD_SHOP_CONFIG:
                    ToastUtils.showToast(context, R.string.bd_im_contact_refresh_list_connect_tips);
                    break;
            }
            ZhiDaHelper.hideWaitingDialog();
        }

        @Override
        public void onLoadDataComplete(int taskId, List<?> list) {
            // Only a list of exactly one element yields an entity. Otherwise zhiDaEntity stays
            // null: the create and shop-count branches do nothing, and the commit branch passes
            // null on, so no toast appears.
            ZhiDaEntity zhiDaEntity = null;
            if (list != null && list.size() == 1) {
                zhiDaEntity = (ZhiDaEntity) list.get(0);
            }
            // A protocol-level error from any task skips the task switch. After checkUserValid,
            // its error code goes through handleCommitResponse to pick a toast; for example,
            // errorCode "156006" shows the not-logged-in toast whichever request failed.
            if (zhiDaEntity != null && ZhiDaProtocol.isErrorResponse(zhiDaEntity)) {
                ZhiDaHelper.checkUserValid(context, zhiDaEntity);
                ZhiDaHelper.hideWaitingDialog();
                handleCommitResponse(zhiDaEntity);
                return;
            }

            switch (taskId) {
                case TASK_CREATE_RULE:
                    //create rule
                    if (zhiDaEntity instanceof CouponCreateResponse) {
                        CouponCreateResponse createResponse = (CouponCreateResponse) zhiDaEntity;
                        handleCreateResponse(createResponse);
                    }
                    break;
                case TASK_COMMIT_COUPON:
                    //commit
                    handleCommitResponse(zhiDaEntity);
                    break;
                case TASK_LOAD_SHOP_CONFIG:
                    //load shop count
                    if (zhiDaEntity != null && zhiDaEntity instanceof CouponShopListResponse) {
                        CouponShopListResponse shopListResponse = (CouponShopListResponse) zhiDaEntity;
                        if (shopListResponse != null) {
                            updateShopTitle(shopListResponse.total);
                        }
                    }
                    break;
            }
            ZhiDaHelper.hideWaitingDialog();
        }

        // errorCode must be decimal digits, or Integer.parseInt throws NumberFormatException. Code
        // 0 chains into commitCoupon, so a rule with a usage scope ends on the same commit path as
        // one without. Codes not listed here, such as 156005, show nothing. A null response or
        // empty code shows the generic server-error toast.
        private void handleCreateResponse(CouponCreateResponse response) {
            if (response != null && !TextUtils.isEmpty(response.errorCode)) {
                int code = Integer.parseInt(response.errorCode);
                ZhiDaHelper.hideWaitingDialog();
                switch (code) {
                    case ERROR_NO_PERMISSION:
                        //without permission
                        ToastUtils.showToast(context, R.string.coupon_create_rule_error_without_permission);
                        break;
                    case ERROR_USER_NOT_LOGIN:
                        //user not login
                        ToastUtils.showToast(context, R.string.coupon_create_rule_error_user_not_login);
                        break;
                    case ERROR_SERVER:
                        //server error
                        ToastUtils.showToast(context, R.string.coupon_create_rule_error_server_error);
                        break;
                    case ERROR_UNKNOWN:
                        //unknow exception
                        ToastUtils.showToast(context, R.string.coupon_create_rule_error_unknow);
                        break;
                    case CODE_SUCCESS:
                        //try to commit
                        commitCoupon();
                        break;
                }
            } else {
                ZhiDaHelper.hideWaitingDialog();
                ToastUtils.showToast(context, R.string.coupon_create_rule_error_server_error_no_error_msg);
            }
        }

        // Code 0 is the only path to showCommitSuccess. Any code not listed shows the raw code and
        // message; for example, code 42 with message "bad" shows "error_code=42,error_msg=bad". A
        // null entity or empty code shows nothing.
        private void handleCommitResponse(ZhiDaEntity zhiDaEntity) {
            if (zhiDaEntity != null && !TextUtils.isEmpty(zhiDaEntity.errorCode)) {
                int code = Integer.parseInt(zhiDaEntity.errorCode);
                switch (code) {
                    case CODE_SUCCESS:
                        showCommitSuccess();
                        break;
                    case ERROR_NO_PERMISSION:
                        //without permission
                        ToastUtils.showToast(context, R.string.coupon_create_rule_error_without_permission);
                        break;
                    case ERROR_USER_NOT_LOGIN:
                        //user not login
                        ToastUtils.showToast(context, R.string.coupon_create_rule_error_user_not_login);
                        break;
                    case ERROR_SERVER:
                        //server error
                        ToastUtils.showToast(context, R.string.coupon_create_rule_error_server_error);
                        break;
                    case ERROR_SP_NO:
                        //without sp no
                        SnackbarUtils.showToast(context, R.string.coupon_create_rule_error_without_sp_no);
                        break;
                    case ERROR_UNKNOWN:
                        //unknow exception
                        ToastUtils.showToast(context, R.string.coupon_create_rule_error_unknow);
                        break;
                    default:
                        ToastUtils.showToast(context, "error_code=" + zhiDaEntity.errorCode + ",error_msg=" + zhiDaEntity.errorMsg);
                        break;
                }
            }
        }

        // Hands result code 1002 and the rule id, under "extra_ruleid", to finishByResult, so the
        // page that started this one can read which rule was committed.
        private void showCommitSuccess() {
            ToastUtils.showToast(context, R.string.coupon_shop_commit_success_tips);
            Intent data = new Intent();
            data.putExtra("extra_ruleid", ruleId);
            finishByResult(1002, data);
        }
    };

    /**
     * The clicked view's tag must be a CardEntity; with any other tag, or none, the click is
     * ignored.
     */
    private View.OnClickListener shopClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            final Object tag = view.getTag();
            if (tag != null && tag instanceof CardEntity) {
                CardEntity cardEntity = (CardEntity) tag;
                onShopCardClick(cardEntity);
            }
        }
    };

    /**
     * Keeps the no-network layout in step with published connectivity changes: connected hides it,
     * disconnected shows it.
     */
    private final Subscribe<TplEventHub.OnNetworkAction> networkSubscriber = new Subscribe<TplEventHub.OnNetworkAction>() {
        @Override
        public void onPublish(TplEventHub.OnNetworkAction msg) {
            final TplEventHub.OnNetworkAction networkAction = (TplEventHub.OnNetworkAction) msg;
            onNetworkAction(networkAction);
        }

        private void onNetworkAction(TplEventHub.OnNetworkAction networkAction) {
            setNoNetworkVisible(networkAction.isNetworkConnected);
        }
    };

    /**
     * Acts only on global actions whose params tag converts to the CrmParamType
     * notifyCouponCommit. A null params, a tag that converts to null, or any other type is
     * ignored.
     */
    private final Subscribe<TplEventHub.OnGlobalAction> globalSubscriber = new Subscribe<TplEventHub.OnGlobalAction>() {
        @Override
        public void onPublish(TplEventHub.OnGlobalAction msg) {
            final TplEventHub.OnGlobalAction globalAction = (TplEventHub.OnGlobalAction) msg;
            handleGlobalAction(globalAction);
        }

        private void handleGlobalAction(TplEventHub.OnGlobalAction globalAction) {
            if (globalAction.params != null) {
                //check whether is for crm.
                TplEventHub.CrmParamType paramType = FrwUtils.convertStringToEnum(TplEventHub.CrmParamType.class,
                        globalAction.params.getTag());
                if (paramType != null) {
                    switch (paramType) {
                        case notifyCouponCommit:
                            // The usage text decides the path: empty text commits the coupon at
                            // once, while other text first creates the rule with that scope. Only
                            // a success code from that creation then leads to the commit.
                            final String usageContent = shopDetailCard.getEditContent();
                            if (TextUtils.isEmpty(usageContent)) {
                                //no usage scope, commit directly
                                commitCoupon();
                            } else {
                                createCouponWithScope(usageContent);
                            }
                            break;
                    }
                }
            }
        }
    };

    /**
     * Order matters here. initContext supplies context and dataManager, and injection must bind
     * the cards before initCardViews uses them. Intent fields must be loaded before any request.
     * Both subscribers attach to the application context and are removed in onDestroy.
     */
    @Override
    @SuppressLint("InflateParams")
    protected void buildSelfContent() {
        initContext();

        mFragmentView = LayoutInflater.from(context).inflate(R.layout.coupon_fragment_create_next_layout, null);
        ViewUtils.inject(this, mFragmentView);

        loadIntentParams();

        initCardViews();

        // The network-error layout follows a live connectivity check, while the no-network layout
        // follows the application's stored connectivity state.
        if (networkErrorLayout != null) {
            networkErrorLayout.setVisibility(CommonUtils.isNetworkConnected(context) ? View.GONE : View.VISIBLE);
        }
        setNoNetworkVisible(CrmApplication.isNetworkConnected());

        networkSubscriber.subsribe(context.getApplicationContext());
        globalSubscriber.subsribe(context.getApplicationContext());
    }

    private void initContext() {
        context = getContext();
        frwContext = getFrwContext();
        if (frwContext != null) {
            dataManager = frwContext.getDataManager();
        }
    }

    /**
     * Keys are used as spelled, including "extra_rule_eidt". Any non-empty value there marks edit
     * mode, which later changes the toolbar title.
     */
    private void loadIntentParams() {
        if (null != frwContext && frwContext.getIntent() != null) {
            FrwIntent frwIntent = frwContext.getIntent();
            if (frwIntent != null) {
                appId = frwIntent.getString("extra_appid");
                ruleId = frwIntent.getString("extra_ruleid");
                ruleEditMode = frwIntent.getString("extra_rule_eidt");
                jsonData = frwIntent.getString("extra_json_data");
            }
        }
    }

    /**
     * The usage card takes its title and hint from these string resources. The word limit is set
     * right after the card gets its data.
     */
    private void initCardViews() {
        usageInfoCard = new CardEntity(R.string.coupon_shop_usage_info,
                R.string.coupon_shop_usage_info_edit_hint, 0);
        if (shopDetailCard != null) {
            shopDetailCard.updateData(usageInfoCard);
            shopDetailCard.setMaxWordNumber(MAX_WORD_NUMBER);
        }
        if (shopTitleCard != null) {
            shopTitleCard.setOnClickListener(shopClickListener);
        }
    }

    /**
     * Runs after buildSelfContent, so the intent fields are already loaded. The shop-count request
     * starts only when dataManager, appId and ruleId are all present, and its response reaches
     * updateShopTitle through loadListener.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!TextUtils.isEmpty(ruleEditMode)) {
            //editing an existing rule
            publishToolbarTitle();
        }
        //load current shop counts configured
        if (dataManager != null && !TextUtils.isEmpty(appId) && !TextUtils.isEmpty(ruleId)) {
            DataParam dataParam = CouponHelper.buildShopConfigDoneParam(context, appId, ruleId, loadListener);
            dataManager.loadData(TASK_LOAD_SHOP_CONFIG, dataParam, 2);
            ZhiDaHelper.showWaitingDialog(context, context.getString(R.string.loading_more), true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        networkSubscriber.unsubscribe();
        globalSubscriber.unsubscribe();
    }

    private void loadShopConfig() {
        if (dataManager != null && !TextUtils.isEmpty(appId) && !TextUtils.isEmpty(ruleId)) {
            DataParam dataParam = CouponHelper.buildShopConfigDoneParam(context, appId, ruleId, loadListener);
            dataManager.loadData(TASK_LOAD_SHOP_CONFIG, dataParam, 2);
            ZhiDaHelper.showWaitingDialog(context, context.getString(R.string.loading_more), true);
        }
    }

    /**
     * Does nothing when dataManager is null or either id is empty, so no dialog appears then. When
     * a request is sent, loadListener hides the dialog once it completes or fails.
     */
    private void commitCoupon() {
        if (dataManager != null && !TextUtils.isEmpty(appId) && !TextUtils.isEmpty(ruleId)) {
            DataParam dataParam = CouponHelper.buildCommitCouponParam(context, appId, ruleId, loadListener);
            dataManager.loadData(TASK_COMMIT_COUPON, dataParam, 2);
            ZhiDaHelper.showWaitingDialog(context, context.getString(R.string.loading_more), true);
        }
    }

    /**
     * The parameter object comes from jsonData, and then the rule id and usage scope are set on
     * it. Any exception, such as one from unparsable JSON, is printed and no request is sent. If
     * the built DataParam is null, neither a request nor a dialog follows.
     */
    private void createCouponWithScope(String usageScope) {
        if (dataManager != null && !TextUtils.isEmpty(appId) && !TextUtils.isEmpty(ruleId)
                && !TextUtils.isEmpty(jsonData)) {
            try {
                CouponCreateParam createParam = JsonUtils.fromJson(jsonData, CouponCreateParam.class);
                createParam.buildRuleIdParam(ruleId);
                createParam.buildUsageScopeParam(usageScope);
                DataParam param = CouponHelper.buildCreateCouponParam(context, createParam, loadListener);
                if (param != null) {
                    dataManager.loadData(TASK_CREATE_RULE, param, 2);
                    ZhiDaHelper.showWaitingDialog(context, context.getString(R.string.coupon_create_rule_wait_hint), true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void createCouponDirect(String usageScope) {
        try {
            CouponCreateParam createParam = JsonUtils.fromJson(jsonData, CouponCreateParam.class);
            createParam.buildRuleIdParam(ruleId);
            createParam.buildUsageScopeParam(usageScope);
            final DataParam param = CouponHelper.buildCreateCouponParam(context, createParam, loadListener);
            if (param != null) {
                dataManager.loadData(TASK_CREATE_RULE, param, 2);
                ZhiDaHelper.showWaitingDialog(context, context.getString(R.string.coupon_create_rule_wait_hint), true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only a card entity whose subTitleId equals coupon_shop_titile_chose_tips opens the shop
     * page; other entities do nothing.
     */
    private void onShopCardClick(CardEntity cardEntity) {
        if (cardEntity != null) {
            switch (cardEntity.subTitleId) {
                case R.string.coupon_shop_titile_chose_tips:
                    final Context viewContext = context;
                    openShopPage(viewContext);
                    break;
            }
        }
    }

    /**
     * Three outcomes are possible: missing ids show an id-error toast, no connection shows an
     * enter-shop toast, and otherwise the shop page opens with request code 1000, which
     * onActivityResult matches.
     */
    private void openShopPage(Context viewContext) {
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(ruleId)) {
            ToastUtils.showToast(context, R.string.coupon_shop_id_error_tips);
        } else if (CommonUtils.isNetworkConnected(context)) {
            final Intent frwIntent = new FrwIntent.Builder(viewContext, null)
                    .setString("extra_appid", appId)
                    .setString("extra_ruleid", ruleId)
                    .build();
            ActivityUtils.startThirdActivityForResult(getActivity(), this,
                    ActivityUtils.FrwBusType.raw_slidr_plugin_coupon_shop, null,
                    frwIntent, 1000);
        } else {
            ToastUtils.showToast(context, R.string.coupon_create_next_enter_shop_problem);
        }
    }

    /**
     * For request 1000, any returned data updates the title whatever resultCode is. A missing
     * "extra_data" reads as 0, which resets the card to its choose-shop hint.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1000 && data != null) {
            final int count = data.getIntExtra("extra_data", 0);
            updateShopTitle(count);
        }
    }

    /**
     * Assumes shopTitleCard is bound. A count of 0 shows the hint and clears the title. Any other
     * count fills the loaded-format string; for example, 3 is formatted into it as the shop
     * number.
     */
    private void updateShopTitle(int count) {
        if (count == 0) {
            shopTitleCard.updateShopHintTitle(R.string.coupon_shop_titile_chose_tips);
            shopTitleCard.updateShopTitle("");
        } else {
            shopTitleFormat = context.getResources().getString(R.string.coupon_shop_titile_loaded_format);
            shopTitleCard.updateShopTitle(String.format(shopTitleFormat, count));
        }
    }

    /**
     * Sends the edit-rule title through CouponHelper to the framework context; it is called only
     * in edit mode.
     */
    private void publishToolbarTitle() {
        String title = context.getResources().getString(R.string.coupon_edit_rule_toolbar_title);
        CouponHelper.publishToolbarAction(frwContext, title);
    }

    private void setNoNetworkVisible(boolean isNetworkConnected) {
        if (noNetworkLayout != null) {
            noNetworkLayout.setVisibility(isNetworkConnected ? View.GONE : View.VISIBLE);
        }
    }

    private void updateNetworkErrorLayout() {
        if (networkErrorLayout != null) {
            networkErrorLayout.setVisibility(CommonUtils.isNetworkConnected(context) ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * xUtils binds only errorReload to this handler. Instead of retrying a request, it opens the
     * system settings screen through ActivityUtils.gotoSettingUi.
     */
    @OnClick({R.id.errorReload})
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.errorReload:
                //open network settings
                ActivityUtils.gotoSettingUi(context);
                break;
        }
    }
}
