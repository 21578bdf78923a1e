/*
 * Shows one customer's detail screen: a header with portrait, name, remark, star and chat button,
 * plus four info cards filled from a remote customer-detail response. The customer arrives as a
 * parcelable in the hosting intent, and loadCustomerInfo requests the detail, and optionally a
 * chat check, through the DataManager. When only an IM id is known, it first resolves a uid
 * through AccountManager and then reloads. Responses reach dataListener, which hands the detail to
 * DetailLoadTask; that task updates customerEntity in the background and calls back updateCards
 * and applyFlags. Remark and star edits are saved through helper classes and published as change
 * actions.
 */
package com.baidu.clouda.mobile.bundle.customer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.android.imbclient.mgr.ContactHelper;
import com.baidu.android.imsdk.account.AccountManager;
import com.baidu.android.imsdk.account.IGetUidByUkListener;
import com.baidu.android.imsdk.chatuser.ChatUser;
import com.baidu.android.imsdk.chatuser.ChatUserManager;
import com.baidu.clouda.mobile.bundle.customer.card.CardCustomerInfo;
import com.baidu.clouda.mobile.bundle.customer.entity.CustomerFieldEntity;
import com.baidu.clouda.mobile.bundle.customer.entity.CustomerFieldEntity.CustomerInfoType;
import com.baidu.clouda.mobile.bundle.customer.entity.CustomerOrderEntity;
import com.baidu.clouda.mobile.bundle.workbench.ZhiDaHelper;
import com.baidu.clouda.mobile.component.CptScrollView;
import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.entity.SimpleCustomerEntity;
import com.baidu.clouda.mobile.framework.FrwFragment;
import com.baidu.clouda.mobile.framework.FrwIntent;
import com.baidu.clouda.mobile.framework.FrwProp;
import com.baidu.clouda.mobile.manager.data.DataEntity;
import com.baidu.clouda.mobile.manager.data.DataManager;
import com.baidu.clouda.mobile.manager.data.DataParam;
import com.baidu.clouda.mobile.manager.protocol.zhida.ZhiDaProtocol;
import com.baidu.clouda.mobile.manager.protocol.zhida.entity.ZhiDaCustomerChatCheck;
import com.baidu.clouda.mobile.manager.protocol.zhida.entity.ZhiDaCustomerDetail;
import com.baidu.clouda.mobile.mdui.image.joooonho.SelectableRoundedImageView;
import com.baidu.clouda.mobile.template.CrmApplication;
import com.baidu.clouda.mobile.template.TplEventHub;
import com.baidu.clouda.mobile.utils.ActivityUtils;
import com.baidu.clouda.mobile.utils.CommonUtils;
import com.baidu.clouda.mobile.utils.ImageHelper;
import com.baidu.clouda.mobile.utils.LogUtils;
import com.baidu.clouda.mobile.utils.Subscribe;
import com.baidu.clouda.mobile.utils.ToastUtils;
import com.baidu.sumeru.sso.BaiduAppSSOJni;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CustomerDetailFragment extends FrwFragment implements View.OnClickListener {

    /**
     * Item ids stored on the two clickable order rows, so orderClickListener can tell which row
     * was tapped.
     */
    private static final int ITEM_ORDER_COUNT = 0x801;
    private static final int ITEM_ORDER_PAID_COUNT = 0x802;

    /**
     * Handler message codes: one reruns loadCustomerInfo, the other only dismisses the waiting
     * dialog.
     */
    private static final int MSG_LOAD_DETAIL = 0x01;
    private static final int MSG_HIDE_DIALOG = 0x02;

    /**
     * Bit flags OR'd together to tell applyFlags which header parts to refresh. The
     * package-visible ones are also set by DetailLoadTask. FLAG_ALL is 1|2|4|8|16 = 31, so every
     * part is refreshed.
     */
    static final int FLAG_NONE = 0;
    static final int FLAG_PORTRAIT = 1;
    static final int FLAG_NAME = 1 << 1;
    static final int FLAG_REMARK = 1 << 2;
    private static final int FLAG_STAR = 1 << 3;
    private static final int FLAG_CHAT = 1 << 4;
    private static final int FLAG_ALL = FLAG_PORTRAIT | FLAG_NAME | FLAG_REMARK | FLAG_STAR | FLAG_CHAT;

    /**
     * Ids passed to DataManager.loadData and echoed back to dataListener, so the two kinds of
     * response can be told apart.
     */
    private static final int ZHIDA_DETAIL_LOAD_ID = 2305;
    private static final int ZHIDA_CHAT_CHECK_LOAD_ID = 2306;

    @ViewInject(R.id.netError) private View netErrorView;

    @ViewInject(R.id.swipeRefreshLayout) private CptScrollView scrollView;
    @ViewInject(R.id.startChat) private Button startChatButton;

    @ViewInject(R.id.customerIcon) private SelectableRoundedImageView customerIcon;
    @ViewInject(R.id.customerName) private TextView customerNameView;
    @ViewInject(R.id.starFlag) private ImageView starFlagView;
    @ViewInject(R.id.customerComment) private TextView customerCommentView;

    @ViewInject(R.id.sourceCard) private CardCustomerInfo sourceCard;
    @ViewInject(R.id.basicCard) private CardCustomerInfo basicCard;
    @ViewInject(R.id.imCard) private CardCustomerInfo imCard;
    @ViewInject(R.id.orderCard) private CardCustomerInfo orderCard;

    /**
     * Package-visible because DetailLoadTask reads and overwrites its fields. It stays null when
     * the intent lacks "extra_data", and applyFlags then does nothing.
     */
    SimpleCustomerEntity customerEntity;
    private boolean loaded = false;
    /**
     * Ensures onActivityCreated builds the placeholder cards and starts the first load only once
     * per fragment instance.
     */
    private boolean firstLoad = true;
    private Context context;
    /**
     * Read from the intent and forwarded to the chat screen; when false, startChat also selects
     * the chat-record tab.
     */
    private boolean showActions = false;
    /**
     * Set in updateCards. onActivityResult applies a returned remark only once this is non-null,
     * that is, after the cards have been built.
     */
    private List<DataEntity> orderList;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            if (getActivity() == null) {
                return;
            }
            switch(msg.what) {
                case MSG_LOAD_DETAIL:
                    loadCustomerInfo();
                    break;

                case MSG_HIDE_DIALOG:
                    hideDialog();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Takes the uid mapped to the first uk. For example, uks {123} with relations {123→456} gives
     * uid "456". That uid is stored in customerEntity, and MSG_LOAD_DETAIL reruns
     * loadCustomerInfo, which now takes the appId-and-uid branch. Any failure, or no mapping, only
     * hides the dialog.
     */
    private IGetUidByUkListener uidListener = new IGetUidByUkListener() {
        @Override
        public final void onGetUidByUkResult(int errorCode, String errMsg, long[] uks, Map<Long, Long> relations) {
            String uid = null;
            if (errorCode == 0 && uks != null && relations != null && relations.get(uks[0]) != null) {
                uid = String.valueOf(relations.get(uks[0]));
            }

            LogUtils.debugNoTag("errorCode=" + errorCode + ",errMsg=" + errMsg + ",uid=" + uid);

            if (!TextUtils.isEmpty(uid)) {
                customerEntity.uid = uid;
                handler.sendEmptyMessage(MSG_LOAD_DETAIL);
            } else {
                handler.sendEmptyMessage(MSG_HIDE_DIALOG);
            }
        }
    };

    /**
     * Receives both DataManager responses and routes them by load id.
     */
    private DataManager.OnLoadDataListener dataListener = new DataManager.OnLoadDataListener() {

        @Override
        public final void onLoadDataComplete(int id, List<?> data) {
            switch (id) {
                case ZHIDA_DETAIL_LOAD_ID: {
                    // Only a single-element result is used; any other size skips straight to
                    // hiding the dialog.
                    if (data != null && data.size() == 1) {
                        ZhiDaCustomerDetail detail = (ZhiDaCustomerDetail) data.get(0);
                        // Error responses go to ZhiDaHelper.checkUserValid and the log, and the
                        // cards keep their current entries.
                        if (ZhiDaProtocol.isErrorResponse(detail)) {
                            ZhiDaHelper.checkUserValid(context, detail);
                            LogUtils.logDebug("debug_api", "error_code=" + detail.errorCode + ",error_msg=" + detail.errorMsg + ",id=" + id);
                        } else {
                            // Parsing and card building happen in DetailLoadTask, so the cards
                            // change later, in its onPostExecute, not here.
                            loadDetail(detail);
                        }
                        // Passing true hides the error view, because setNetworkErrorVisible treats
                        // its argument as "network available".
                        setNetworkErrorVisible(true);
                    }

                    // The waiting dialog is dismissed on every detail response, whatever its
                    // content.
                    hideDialog();
                }
                break;

                case ZHIDA_CHAT_CHECK_LOAD_ID: {
                    if (data != null && data.size() == 1) {
                        ZhiDaCustomerChatCheck chatCheck = (ZhiDaCustomerChatCheck) data.get(0);
                        if (ZhiDaProtocol.isErrorResponse(chatCheck)) {
                            ZhiDaHelper.checkUserValid(context, chatCheck);
                            LogUtils.logDebug("debug_api", "error_code=" + chatCheck.errorCode + ",error_msg=" + chatCheck.errorMsg + ",id=" + id);
                        } else {
                            // The chat-check result is saved with today's date. Only when the save
                            // succeeds is the change published, the entity updated and the chat
                            // button refreshed.
                            if (customerEntity != null) {
                                boolean chatFlag = chatCheck.isSuccess();
                                String chatDate = CommonUtils.getAndroidTodayString();
                                boolean result = CustomerHelper.saveChatCheckById(context,
                                        customerEntity.appId,
                                        customerEntity.imId,
                                        customerEntity.uid,
                                        chatFlag,
                                        chatDate);

                                LogUtils.debugNoTag("appId=" + customerEntity.appId +
                                        ",imId=" + customerEntity.imId + ",chatFlag="+ chatFlag + ",chatDate=" + chatDate);

                                if (result) {
                                    CustomerHelper.publishChatCheckChangedAction(context,
                                            customerEntity.appId,
                                            customerEntity.imId,
                                            customerEntity.uid,
                                            chatFlag,
                                            chatDate);
                                    customerEntity.setChatFlag(chatFlag, chatDate);
                                    applyFlags(FLAG_CHAT);
                                }
                            }
                        }
                    }
                }
                break;
            }
        }

        @Override
        public final void onLoadDataError(int id, DataManager.DataError error) {
            // Only failed detail loads show a toast; chat-check failures are only logged below.
            switch (id) {
                case ZHIDA_DETAIL_LOAD_ID:
                    hideDialog();
                    String tip = getStringRes(R.string.bd_im_contact_refresh_list_connect_tips);
                    // The error code chooses the toast text: 7 gives the empty-list tip, 5 the
                    // server HTTP tip, 6 the timeout tip, and any other code keeps the connection
                    // tip.
                    switch (error.getErrorCode()) {
                        case 7:
                            tip = getStringRes(R.string.bd_im_contact_refresh_list_empty_tips);
                            break;
                        case 5:
                            tip = getStringRes(R.string.bd_im_contact_refresh_list_server_http_tips);
                            break;
                        case 6:
                            tip = getStringRes(R.string.bd_im_contact_refresh_list_connect_time_out_tips);
                            break;
                        default:
                            break;
                    }

                    ToastUtils.showToast(context, tip);
                    break;
            }
            LogUtils.debugNoTag("debug_api", "dataError=" + error.toString() + ",id=" + id);
        }

    };

    /**
     * Reads the CustomerOrderEntity tagged on the clicked view. Rows with item id -1 or an empty
     * subtitle are ignored, so the placeholder rows built before any detail arrives (subtitle "")
     * do nothing. The count row opens all orders (status -1, empty title); the paid row opens
     * status 1 with the paid title.
     */
    private View.OnClickListener orderClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
            if (v.getTag() != null && v.getTag() instanceof CustomerOrderEntity) {
                CustomerOrderEntity entity = (CustomerOrderEntity) v.getTag();
                if (entity.itemId == -1 || TextUtils.isEmpty(entity.subTitle)) {
                    return;
                }

                switch (entity.itemId) {
                    case ITEM_ORDER_COUNT:
                        openOrderList(context, customerEntity, -1, "");
                        break;

                    case ITEM_ORDER_PAID_COUNT:
                        openOrderList(context, customerEntity, 1, context.getString(R.string.customer_order_paid_title));
                        break;

                    default:
                        break;
                }
            }
        }
    };

    /**
     * Updates the error banner on each network change and, on reconnect, posts MSG_LOAD_DETAIL so
     * the detail loads even if the first attempt was skipped while offline.
     */
    private final Subscribe<TplEventHub.OnNetworkAction> networkSubscriber = new Subscribe<TplEventHub.OnNetworkAction>() {
        @Override
        public final void onPublish(TplEventHub.OnNetworkAction msg) {
            TplEventHub.OnNetworkAction action = (TplEventHub.OnNetworkAction) msg;
            LogUtils.debugNoTag("isNetworkConnected=" + action.isNetworkConnected);
            setNetworkErrorVisible(action.isNetworkConnected);

            if (action.isNetworkConnected) {
                handler.sendEmptyMessage(MSG_LOAD_DETAIL);
            }
        }
    };

    @Override
    public void buildSelfContent() {
        context = getContext();

        mFragmentView = LayoutInflater.from(context).inflate(R.layout.fragment_customer_detail, null);
        ViewUtils.inject(this, mFragmentView);

        loadIntentData();

        setNetworkErrorVisible(CrmApplication.isNetworkConnected());
        applyFlags(FLAG_ALL);
    }

    /**
     * If "extra_data" is missing, customerEntity stays null and showActions stays false.
     */
    private void loadIntentData() {
        Intent intent = getFrwContext().getIntent().getIntentSrc();
        if (intent != null && intent.hasExtra("extra_data")) {
            customerEntity = (SimpleCustomerEntity) intent.getParcelableExtra("extra_data");
            showActions = intent.getBooleanExtra("extra_actions", false);
        }
    }

    /**
     * Each set bit refreshes one header view; views that are still null are skipped. For example,
     * applyFlags(6) (FLAG_NAME|FLAG_REMARK) sets only the name and remark texts. An empty portrait
     * leaves the current image in place, and FLAG_CHAT shows the chat button only when the
     * entity's chat flag is true.
     */
    void applyFlags(int flags) {
        if (customerEntity != null) {
            if ((flags & FLAG_PORTRAIT) != 0) {
                if (customerIcon != null && !TextUtils.isEmpty(customerEntity.portrait)) {
                    ImageHelper.getImageLoader().displayImage(customerEntity.portrait, customerIcon);
                }
            }

            if ((flags & FLAG_NAME) != 0) {
                if (customerNameView != null) {
                    customerNameView.setText(customerEntity.displayName);
                }
            }

            if ((flags & FLAG_REMARK) != 0) {
                if (customerCommentView != null) {
                    customerCommentView.setText(customerEntity.remarkName);
                }
            }

            if ((flags & FLAG_STAR) != 0) {
                boolean flag = customerEntity.getStarFlag();
                if (starFlagView != null) {
                    if (flag) {
                        starFlagView.setImageResource(R.drawable.starflag_press);
                    } else {
                        starFlagView.setImageResource(R.drawable.starflag_normal);
                    }
                }
            }

            if ((flags & FLAG_CHAT) != 0) {
                if (startChatButton != null) {
                    boolean flag =  customerEntity.getChatFlag();
                    startChatButton.setVisibility(flag ? View.VISIBLE : View.GONE);
                }
            }
        }
    }

    /**
     * Runs the parse on an AsyncTask; the cards update when it finishes.
     */
    private void loadDetail(ZhiDaCustomerDetail detail) {
        final DetailLoadTask task = new DetailLoadTask(this);
        task.execute(new ZhiDaCustomerDetail[]{detail});
    }

    /**
     * Walks every CustomerInfoType, builds a title and subtitle for it, and stores the entry under
     * the type's ordinal, reusing the given array or creating one. With a null detail, subtitles
     * stay "" so cards show empty placeholders. Types with no case, or whose title stays null, get
     * no entry. It is called from onActivityCreated and from DetailLoadTask's background thread.
     */
    SparseArray<DataEntity> buildFieldEntries(SparseArray<DataEntity> list, ZhiDaCustomerDetail detail) {
        if (list == null) {
            list = new SparseArray<DataEntity>();
        }

        for (int i = 0; i < CustomerFieldEntity.CustomerInfoType.values().length; i++) {
            String title = null;
            String subTitle = "";

            CustomerFieldEntity.CustomerInfoType type = CustomerFieldEntity.CustomerInfoType.values()[i];
            switch (type) {
                case is_follow_user:
                    title = context.getString(R.string.customer_is_follow_user);
                    if (detail != null) {
                        subTitle = context.getString(detail.isFollowUser() ? R.string.customer_is_followed : R.string.customer_is_unfollowed);
                    }
                    break;

                case region_addr:
                    title = context.getString(R.string.customer_region_addr);
                    if (detail != null) {
                        subTitle = detail.regionAddr;
                    }
                    break;

                // This type always gets a title but never a subtitle.
                case at_zhida_count:
                    title = context.getString(R.string.customer_at_zhida_count);
                    break;

                case channel:
                    title = context.getString(R.string.customer_field_channel);
                    if (detail != null) {
                        // May be null when the channel code has no mapping.
                        subTitle = getChannelName(context, detail.channel);
                    }
                    break;

                case im_count:
                    title = context.getString(R.string.customer_im_count);
                    if (detail != null) {
                        subTitle = String.valueOf(detail.getImCount());
                    }
                    break;

                case im_last_time:
                    title = context.getString(R.string.customer_im_last_time);
                    if (detail != null) {
                        subTitle = CommonUtils.timeStamp2Date(detail.getImLastTime());
                    }
                    break;

                case follow_add_time:
                    // Added only for followed users; a null detail or an unfollowed user leaves
                    // the title null, so no entry is made, and updateCards adds this row only when
                    // present.
                    if (detail != null && detail.isFollowUser()) {
                        title = context.getString(R.string.customer_follow_add_time);
                        subTitle = CommonUtils.timeStamp2Date(detail.followAddTime);
                    }
                    break;

                case order_count:
                    title = context.getString(R.string.customer_order_count);
                    if (detail != null) {
                        subTitle = detail.orderCount;
                    }
                    break;

                case order_paid_count:
                    title = context.getString(R.string.customer_order_paid_count);
                    if (detail != null) {
                        subTitle = detail.orderPaidCount;
                    }
                    break;

                case order_paid_total_amount:
                    title = context.getString(R.string.customer_order_paid_total_amount);
                    if (detail != null) {
                        subTitle = CommonUtils.formatMoney(detail.orderPaidTotalAmount);
                    }
                    break;

                case join_time:
                    title = context.getString(R.string.customer_field_join_time);
                    if (detail != null) {
                        subTitle = CommonUtils.timeStamp2Date(detail.joinTime);
                    }
                    break;

                default:
                    break;
            }

            // Order rows become CustomerOrderEntity with an item id and arrow drawable so
            // orderClickListener can act on them; all others become plain CustomerFieldEntity.
            if (!TextUtils.isEmpty(title)) {
                switch (type) {
                    case order_count:
                        list.put(type.ordinal(), CustomerOrderEntity.newEntity(ITEM_ORDER_COUNT, title, subTitle, R.drawable.card_step_to_selector));
                        break;

                    case order_paid_count:
                        list.put(type.ordinal(), CustomerOrderEntity.newEntity(ITEM_ORDER_PAID_COUNT, title, subTitle, R.drawable.card_step_to_selector));
                        break;

                    default:
                        list.put(type.ordinal(), CustomerFieldEntity.newEntity(title, subTitle));
                        break;
                }
            }
        }

        return list;
    }

    /**
     * Parses the channel as an int, with 0 on failure, and maps codes 1–8 and 10 to string
     * resources. For example, "3" gives customer_channel_subscribe. Codes 0 and 9, any other
     * value, unparsable text and a null context all return null.
     */
    private static String getChannelName(Context context, String channel) {
        int channelRes = 0;
        String result = null;

        if (context != null) {
            switch (CommonUtils.parseInt(channel, 0)) {
                case 1:
                    channelRes = R.string.customer_channel_order;
                    break;

                case 2:
                    channelRes = R.string.customer_channel_comment;
                    break;

                case 3:
                    channelRes = R.string.customer_channel_subscribe;
                    break;

                case 4:
                    channelRes = R.string.customer_channel_praise;
                    break;

                case 5:
                    channelRes = R.string.customer_channel_phone;
                    break;

                case 6:
                    channelRes = R.string.customer_channel_message;
                    break;

                case 7:
                    channelRes = R.string.customer_channel_qiao;
                    break;

                case 8:
                    channelRes = R.string.customer_channel_follow;
                    break;

                case 10:
                    channelRes = R.string.customer_channel_card;
                    break;

                default:
                    break;
            }

            if (channelRes > 0) {
                result = context.getString(channelRes);
            }
        }

        return result;
    }

    /**
     * Stores an entry under the type's ordinal with the same order-row rule as the end of
     * buildFieldEntries.
     */
    private static void putFieldEntry(SparseArray<DataEntity> list, String title, String subTitle, CustomerFieldEntity.CustomerInfoType type) {
        switch (type) {
            case order_count:
                list.put(type.ordinal(), CustomerOrderEntity.newEntity(ITEM_ORDER_COUNT, title, subTitle, R.drawable.card_step_to_selector));
                break;

            case order_paid_count:
                list.put(type.ordinal(), CustomerOrderEntity.newEntity(ITEM_ORDER_PAID_COUNT, title, subTitle, R.drawable.card_step_to_selector));
                break;

            default:
                list.put(type.ordinal(), CustomerFieldEntity.newEntity(title, subTitle));
                break;
        }
    }

    /**
     * Picks entries by ordinal into four cards: basic (follow status, optional follow time,
     * region), IM (count, last time), order (count, paid count, paid amount) and source (channel,
     * join time). Every key read without a check is always filled by buildFieldEntries, because
     * those types always get a title; only follow_add_time can be missing.
     */
    void updateCards(SparseArray<DataEntity> value) {
        LogUtils.verboseNoTag("value=" + value + "," + (value != null ? value.size() : 0));
        if (value != null) {
            List<DataEntity> listBasic = new ArrayList<DataEntity>();
            listBasic.add(value.get(CustomerInfoType.is_follow_user.ordinal()));
            DataEntity entityAddTime = value.get(CustomerInfoType.follow_add_time.ordinal());
            if (entityAddTime != null) {
                listBasic.add(entityAddTime);
            }

            listBasic.add(value.get(CustomerInfoType.region_addr.ordinal()));

            List<DataEntity> listIm = new ArrayList<DataEntity>();
            listIm.add(value.get(CustomerInfoType.im_count.ordinal()));
            listIm.add(value.get(CustomerInfoType.im_last_time.ordinal()));

            List<DataEntity> listOrder = new ArrayList<DataEntity>();
            listOrder.add(value.get(CustomerInfoType.order_count.ordinal()));
            listOrder.add(value.get(CustomerInfoType.order_paid_count.ordinal()));
            listOrder.add(value.get(CustomerInfoType.order_paid_total_amount.ordinal()));

            if (basicCard != null) {
                basicCard.updateList(listBasic);
            }

            if (imCard != null) {
                imCard.updateList(listIm);
            }

            if (orderCard != null) {
                // The click listener and orderList are set before the list is shown; orderList
                // then gates onActivityResult.
                orderCard.setOnClickListener(orderClickListener);

                orderList = listOrder;
                orderCard.updateList(listOrder);
            }

            List<DataEntity> listSource = new ArrayList<DataEntity>();
            listSource.add(value.get(CustomerInfoType.channel.ordinal()));
            listSource.add(value.get(CustomerInfoType.join_time.ordinal()));
            if (sourceCard != null) {
                sourceCard.updateList(listSource);
            }
        }
    }

    /**
     * On first creation, shows placeholder cards built from no detail and starts loading if
     * online. When offline, the load waits for networkSubscriber to see a reconnect.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (firstLoad) {
            firstLoad = false;
            SparseArray<DataEntity> fields = buildFieldEntries(null, null);
            updateCards(fields);

            if (CrmApplication.isNetworkConnected()) {
                loadCustomerInfo();
            }
        }
    }

    private static void hideDialog() {
        ZhiDaHelper.hideWaitingDialog();
    }

    /**
     * Builds a single-object customer_detail request parsed into ZhiDaCustomerDetail and answered
     * through dataListener. The param is passed to BaiduAppSSOJni.appendHashParam before it is
     * returned.
     */
    private DataParam buildDetailParam(Context context, String appId, String uid) {
        DataParam param = new DataParam.Builder()
            .setInt(DataParam.DataParamType.dpt_type, ZhiDaProtocol.ZhiDaType.customer_detail)
            .setBoolean(DataParam.DataParamType.dpt_is_array, false)
            .setString(ZhiDaProtocol.ZhiDaParam.app_id, appId)
            .setString(ZhiDaProtocol.ZhiDaParam.uid, uid)
            .setClass(ZhiDaCustomerDetail.class)
            .setOnLoadDataListener(dataListener).build();
        BaiduAppSSOJni.appendHashParam(context, param);

        return param;
    }

    /**
     * Same shape as buildDetailParam, but for the customer_chat_check type parsed into
     * ZhiDaCustomerChatCheck.
     */
    private DataParam buildChatCheckParam(Context context, String appId, String uid) {
        DataParam param = new DataParam.Builder()
            .setInt(DataParam.DataParamType.dpt_type, ZhiDaProtocol.ZhiDaType.customer_chat_check)
            .setBoolean(DataParam.DataParamType.dpt_is_array, false)
            .setString(ZhiDaProtocol.ZhiDaParam.app_id, appId)
            .setString(ZhiDaProtocol.ZhiDaParam.uid, uid)
            .setClass(ZhiDaCustomerChatCheck.class)
            .setOnLoadDataListener(dataListener).build();
        BaiduAppSSOJni.appendHashParam(context, param);

        return param;
    }

    /**
     * Has three branches. With appId and uid, it shows the dialog and requests the detail, plus a
     * chat check when CustomerHelper.needChatCheck says so. With no uid but a positive IM id, for
     * example "123", it resolves the uid first and uidListener reruns this method. Otherwise,
     * including an unparsable IM id that parses to 0, it only hides the dialog.
     */
    private void loadCustomerInfo() {
        String appId = CustomerHelper.getAppId(customerEntity);
        String uid = CustomerHelper.getUid(customerEntity);
        long imId = CommonUtils.parseLong(CustomerHelper.getImId(customerEntity), 0);
        if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(uid)) {
            ZhiDaHelper.showWaitingDialog(context, context.getString(R.string.loading_more));
            DataParam detailParam = buildDetailParam(context, appId, uid);
            getFrwContext().getDataManager().loadData(ZHIDA_DETAIL_LOAD_ID, detailParam, 2);

            if (CustomerHelper.needChatCheck(customerEntity)) {
                DataParam chatCheckParam = buildChatCheckParam(context, appId, uid);
                getFrwContext().getDataManager().loadData(ZHIDA_CHAT_CHECK_LOAD_ID, chatCheckParam, 2);
            }
        } else if (TextUtils.isEmpty(uid) && imId > 0) {
            ZhiDaHelper.showWaitingDialog(context, context.getString(R.string.loading_more));
            AccountManager.getUidByUk(context, new long[]{imId}, uidListener);
        } else {
            ZhiDaHelper.hideWaitingDialog();
        }
    }

    /**
     * Android's RESULT_OK is -1. The remark dialog's returned string is saved whatever the request
     * code was.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (resultCode) {
            case -1:
                if (data != null && orderList != null) {
                    String remarkName = data.getStringExtra("extra_remark_string");
                    saveRemarkName(remarkName, null);
                }
                break;

            default:
                break;
        }
    }

    /**
     * The literal "special_key_value" is turned into "", which clears the remark. The entity is
     * updated before applyFlags so the header shows the new value. The remark is then saved by id
     * and published as two change actions.
     */
    private void saveRemarkName(String remarkName, String portrait) {
        remarkName = TextUtils.equals(remarkName, "special_key_value") ? "" : remarkName;
        customerEntity.remarkName = remarkName;

        applyFlags(FLAG_REMARK);

        ContactHelper.saveRemarkNameById(context, customerEntity.appId, customerEntity.imId, customerEntity.uid, remarkName, portrait);
        ContactHelper.publishRemarkNameChangedAction(context, customerEntity.appId, customerEntity.imId, customerEntity.uid, remarkName, portrait);
        ContactHelper.publishContactRemarkNameChangedAction(context, customerEntity.uid, remarkName);
    }

    /**
     * Publishes the same two remark-change actions as saveRemarkName, without saving or touching
     * the UI.
     */
    private void publishRemarkName(String remarkName, String portrait) {
        ContactHelper.publishRemarkNameChangedAction(context, customerEntity.appId, customerEntity.imId, customerEntity.uid, remarkName, portrait);
        ContactHelper.publishContactRemarkNameChangedAction(context, customerEntity.uid, remarkName);
    }

    @Override
    @OnClick({R.id.errorReload, R.id.startChat, R.id.setRemarkName, R.id.starFlag})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.startChat:
                startChat();
                break;

            case R.id.setRemarkName:
                openRemarkDialog();
                break;

            // Inverts the current star flag and saves it. The entity, header, change action and
            // toast happen only when the save succeeds, so a failed save leaves everything
            // unchanged.
            case R.id.starFlag:
                if (customerEntity != null) {
                    boolean starFlag = !(customerEntity != null && customerEntity.getStarFlag());
                    boolean result = CustomerHelper.saveStarById(context, customerEntity.appId, customerEntity.imId, customerEntity.uid, starFlag);
                    LogUtils.debugNoTag("imId=" + customerEntity.imId + ",starFlag=" + starFlag + ",saveResult=" + result);

                    if (result) {
                        customerEntity.setStarFlag(starFlag);
                        applyFlags(FLAG_STAR);
                        CustomerHelper.publishStarChangedAction(context, customerEntity.appId, customerEntity.imId, customerEntity.uid, starFlag);
                        ToastUtils.showToast(context, starFlag ? R.string.star_flag_set_hint : R.string.star_flag_clear_hint);
                    }
                }

                break;

            case R.id.errorReload:
                ActivityUtils.gotoSettingUi(getContext());
                break;
        }

    }

    /**
     * Passes the pay-status filter, the customer's uid and the page title to the order-list
     * screen.
     */
    private static void openOrderList(Context context, SimpleCustomerEntity customerEntity, int orderId, String title) {
        Intent intent = new FrwIntent.Builder(context, null)
            .setInt("extra_order_pay_status", orderId)
            .setString("extra_data", customerEntity.uid)
            .setString("user_name", title).build();
        ActivityUtils.startSlidrThirdActivity(context, ActivityUtils.FrwBusType.raw_slidr_customer_order_list, null, intent);
    }

    /**
     * Passes the current remark (null becomes "") and crmId to the remark dialog with request code
     * 1. Its result returns through onActivityResult.
     */
    private void openRemarkDialog() {
        if (customerEntity != null) {
            String remarkString = (customerEntity.getRemarkName() == null) ? "" : customerEntity.getRemarkName();
            Intent intent = new FrwIntent.Builder(context, null)
                .setString("extra_remark_string", remarkString)
                .setString("extra_remark_id", customerEntity.crmId).build();

            ActivityUtils.startDialogActivityForResult(getActivity(), this, ActivityUtils.FrwBusType.raw_dialog_remark_name, null, intent, 1);
        }
    }

    /**
     * Parses the IM id into a uk and uses the cached ChatUser, or builds one from the display name
     * and portrait. It then opens the chat screen with CLEAR_TOP and the customer extras. The
     * detail screen is closed afterwards with onBackPressed.
     */
    private void startChat() {
        if (customerEntity != null && !TextUtils.isEmpty(customerEntity.imId)) {
            final Intent intent = new Intent();
            long uk = CommonUtils.parseLong(customerEntity.imId, 0);
            ChatUser chatUser = ChatUserManager.getChatUserSync(context, uk);
            if (chatUser == null) {
                chatUser = new ChatUser(uk, customerEntity.displayName, customerEntity.portrait);
            }

            if (chatUser != null) {
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("extra_do_nothing_if_exist", true);
                intent.putExtra("extra_data", customerEntity);
                intent.putExtra("extra_actions", showActions);
                intent.putExtra("user", chatUser);
                intent.putExtra("user_name", customerEntity.displayName);
                ActivityUtils.startSlidrChatActivity(context, ActivityUtils.FrwBusType.raw_slidr_im_chat, null, intent);

                if (!showActions) {
                    notifyChatRecordTab();
                }

                getActivity().onBackPressed();
            }
        }
    }

    /**
     * Publishes a global action tagged notifyRadioBtnCheck with the chat-record fragment tag.
     */
    private void notifyChatRecordTab() {
        TplEventHub.OnGlobalAction mAction = new TplEventHub.OnGlobalAction(getContext().getApplicationContext());
        mAction.params = new FrwProp.Builder().setTag(TplEventHub.CrmParamType.notifyRadioBtnCheck)
                .setString(TplEventHub.CrmParamType.chatFragmentTag, "chatrecord_tag")
                .build();
        mAction.publish();
    }

    /**
     * The argument means "network available": true hides the error view, false shows it.
     */
    private void setNetworkErrorVisible(boolean visible) {
        if (netErrorView != null) {
            netErrorView.setVisibility(visible ? View.GONE : View.VISIBLE);
        }
    }

    private String getStringRes(int resId) {
        return context.getResources().getString(resId);
    }

    private SimpleCustomerEntity getCustomerEntity() {
        return customerEntity;
    }

    /**
     * Paired with the unsubscribe in onDestroy, so network events are received for the fragment's
     * whole lifetime.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        networkSubscriber.subsribe(context.getApplicationContext());
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Same toggle as the starFlag click branch: inverts, saves, and updates, publishes and toasts
     * only on a successful save.
     */
    private void toggleStar() {
        if (customerEntity != null) {
            boolean starFlag = !(customerEntity != null && customerEntity.getStarFlag());
            boolean result = CustomerHelper.saveStarById(context, customerEntity.appId, customerEntity.imId, customerEntity.uid, starFlag);
            LogUtils.debugNoTag("imId=" + customerEntity.imId + ",starFlag=" + starFlag + ",saveResult=" + result);

            if (result) {
                customerEntity.setStarFlag(starFlag);
                applyFlags(FLAG_STAR);
                CustomerHelper.publishStarChangedAction(context, customerEntity.appId, customerEntity.imId, customerEntity.uid, starFlag);
                ToastUtils.showToast(context, starFlag ? R.string.star_flag_set_hint : R.string.star_flag_clear_hint);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Saves the current remark and portrait once more and publishes them, then stops listening
        // for network changes. The save is skipped when customerEntity is not set.
        if (customerEntity != null) {
            saveRemarkName(customerEntity.remarkName, customerEntity.portrait);
        }
        networkSubscriber.unsubscribe();
    }
}
