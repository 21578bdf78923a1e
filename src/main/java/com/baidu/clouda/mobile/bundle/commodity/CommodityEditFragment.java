/*
 * Drives a screen that creates or edits one commodity. After the framework intent gives the app
 * and item ids, loadCommodityData sends the data requests for shops, category groups, tags,
 * template id and the item itself. Every reply comes back through dataListener, keyed by request
 * id, which caches the response in a field and refreshes the matching card. The category and tag
 * pickers answer through onActivityResult and write into the shared saveParam; on save,
 * buildSaveJson joins those picks with the current card contents. Picked photos are uploaded
 * through CommodityPictureUpload and kept in imageEntities, which backs both the picture card and
 * the full-screen gallery.
 */
package com.baidu.clouda.mobile.bundle.commodity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.baidu.android.imbclient.adapters.dailog.MarkReadAdapter;
import com.baidu.android.imbclient.ui.widget.dialog.MaterialDialog;
import com.baidu.android.imbclient.ui.widget.gallery.GalleryView;
import com.baidu.android.imbclient.utils.ChatUtils;
import com.baidu.clouda.mobile.bundle.commodity.card.CardCategory;
import com.baidu.clouda.mobile.bundle.commodity.card.CardDetail;
import com.baidu.clouda.mobile.bundle.commodity.card.CardPicture;
import com.baidu.clouda.mobile.bundle.commodity.card.CardSchema;
import com.baidu.clouda.mobile.bundle.commodity.card.CardSpec;
import com.baidu.clouda.mobile.bundle.commodity.param.GroupListGetParam;
import com.baidu.clouda.mobile.bundle.commodity.param.ImageItemEntity;
import com.baidu.clouda.mobile.bundle.commodity.param.SkuItemEntity;
import com.baidu.clouda.mobile.bundle.commodity.param.SpecItemEntity;
import com.baidu.clouda.mobile.bundle.commodity.param.SpuItemGetParam;
import com.baidu.clouda.mobile.bundle.commodity.param.SpuItemSaveParam;
import com.baidu.clouda.mobile.bundle.commodity.param.TagListGetParam;
import com.baidu.clouda.mobile.bundle.commodity.response.GroupListGetResponse;
import com.baidu.clouda.mobile.bundle.commodity.response.SpNoListGetResponse;
import com.baidu.clouda.mobile.bundle.commodity.response.SpuItemGetResponse;
import com.baidu.clouda.mobile.bundle.commodity.response.SpuItemSaveResponse;
import com.baidu.clouda.mobile.bundle.commodity.response.SpuSchemaGetResponse;
import com.baidu.clouda.mobile.bundle.commodity.response.TagListGetResponse;
import com.baidu.clouda.mobile.bundle.commodity.response.TplIdResponse;
import com.baidu.clouda.mobile.bundle.workbench.ZhiDaHelper;
import com.baidu.clouda.mobile.component.card.CardBaser;
import com.baidu.clouda.mobile.component.card.CardDynamicEntity;
import com.baidu.clouda.mobile.component.card.CardEntity;
import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.framework.FrwFragment;
import com.baidu.clouda.mobile.framework.FrwIntent;
import com.baidu.clouda.mobile.manager.data.DataManager;
import com.baidu.clouda.mobile.manager.data.DataParam;
import com.baidu.clouda.mobile.manager.protocol.zhida.ZhiDaProtocol;
import com.baidu.clouda.mobile.manager.protocol.zhida.entity.ZhiDaEntity;
import com.baidu.clouda.mobile.mdui.picker.DateTimePickerHelper;
import com.baidu.clouda.mobile.mdui.widget.WarringDialog;
import com.baidu.clouda.mobile.template.CrmApplication;
import com.baidu.clouda.mobile.template.TplEventHub;
import com.baidu.clouda.mobile.utils.ActivityUtils;
import com.baidu.clouda.mobile.utils.CommonUtils;
import com.baidu.clouda.mobile.utils.JsonUtils;
import com.baidu.clouda.mobile.utils.LogUtils;
import com.baidu.clouda.mobile.utils.SnackbarUtils;
import com.baidu.clouda.mobile.utils.StatUtils;
import com.baidu.clouda.mobile.utils.Subscribe;
import com.baidu.clouda.mobile.utils.ToastUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

/**
 * 商品编辑
 */
public class CommodityEditFragment extends FrwFragment implements GalleryView.GalleryDeleteListener {

    /**
     * 字段category请求
     */
    private static final int FIELD_CATEGORY_REQUEST = R.string.commodity_field_category;
    /**
     * 字段group请求
     */
    private static final int FIELD_GROUP_REQUEST = R.string.commodity_field_group;
    /**
     * ALL请求
     */
    private static final int ITEM_ALL_REQUEST = R.string.commodity_item_all;
    /**
     * 字段保存请求
     */
    private static final int FIELD_SAVE_REQUEST = R.string.commodity_field_save;
    /**
     * 字段店铺请求
     */
    private static final int FIELD_SHOP_REQUEST = R.string.commodity_field_shop;
    /**
     * 字段schema请求
     */
    private static final int FIELD_SCHEMA_REQUEST = R.string.commodity_field_schema;
    /**
     * 字段type请求
     */
    private static final int FIELD_TYPE_REQUEST = R.string.commodity_field_type;

    /**
     * 商品照片最大数
     */
    public static final int MAX_PICTURE_NUMBER = 5;

    private static final int SAVE_SUCCESS_FLAG = 1;

    private static final int SAVE_MODE_UPDATE = 2;

    private static final int SAVE_MODE_NONE = 0;

    private static final int LOAD_STATE_NONE = 0;

    private static final int LOAD_STATE_DONE = 1;

    /**
     * 默认值0
     */
    private static final int DEFAULT_VALUE_ZERO = 0;

    /**
     * TplIdResponse
     */
    private TplIdResponse tplIdResponse;
    /**
     * goodsType为2的店铺
     */
    private SpNoListGetResponse normalShop;
    /**
     * goodsType为1的店铺
     */
    private SpNoListGetResponse specialShop;
    /**
     * 正在上传商品图标
     */
    private String uploadProgressFormat;
    /**
     * 上传商品图结果
     */
    private String uploadResultFormat;
    /**
     * AppId
     */
    private String appId;
    /**
     * ThirdId
     */
    private String thirdId;
    /**
     * GroupId
     */
    private String groupIdArg;
    /**
     * tplId,由外层传送过来或者查询得到
     */
    private String tplId;

    /**
     * 当前商品时哪个分类
     */
    private int selectedGroupId;

    /**
     * 商品分类
     */
    @ViewInject(R.id.cardCategory)
    private CardCategory categoryCard;

    /**
     * 删除图片在画廊中的位置
     */
    private int deletePosition;

    /**
     * 画廊删除监听
     */
    private GalleryView.GalleryDeleteListener galleryListener;

    /**
     * 图片展示单元
     */
    @ViewInject(R.id.cardPicture)
    private CardPicture pictureCard;
    /**
     * 名称、详情
     */
    @ViewInject(R.id.cardDetail)
    private CardDetail detailCard;
    /**
     * 原价、售价、库存
     */
    @ViewInject(R.id.cardSpec)
    private CardSpec specCard;
    /**
     * 商品Schema面板
     */
    @ViewInject(R.id.cardSchema)
    private CardSchema schemaCard;
    /**
     * Schema容器
     */
    @ViewInject(R.id.schemaContainer)
    private View schemaContainer;
    /**
     * 保存按钮
     */
    @ViewInject(R.id.saveButton)
    private Button saveButton;

    /**
     * 滚动条
     */
    @ViewInject(R.id.scrollContainer)
    private View scrollContainer;
    /**
     * 错误容器
     */
    @ViewInject(R.id.errorContainer)
    private View errorContainer;
    /**
     * empty_add_button点击按钮
     */
    @ViewInject(R.id.commodity_empty_add_button)
    private Button emptyAddButton;

    /**
     * 网络错误ViewStub
     */
    @ViewInject(R.id.netError)
    private ViewStub netErrorStub;
    /**
     * 网络错误View
     */
    private View netErrorView;
    /**
     * 打开设置
     */
    @ViewInject(R.id.errorReload)
    private View errorReloadView;
    /**
     * GalleryView
     */
    @ViewInject(R.id.gridview)
    private GalleryView galleryView;
    /**
     * 动作对话框
     */
    private MaterialDialog actionDialog;
    /**
     * 待处理图像*
     */
    private ImageItemEntity pendingImage;
    /**
     * 相机图像Uri
     */
    private Uri cameraImageUri;

    /**
     * 删除对话框
     */
    private WarringDialog deleteDialog;

    /**
     * 商品分类组返回信息
     */
    private GroupListGetResponse groupListResponse;
    /**
     * 标签列表请求
     */
    private TagListGetResponse tagListResponse;
    /**
     * 商品spu返回信息
     */
    private SpuItemGetResponse spuItemResponse;
    /**
     * 商品店铺返回信息
     */
    private List<SpNoListGetResponse> shopList;
    /**
     * 商品schema返回信息
     */
    private SpuSchemaGetResponse schemaResponse;
    /**
     * 保存参数对象
     */
    private SpuItemSaveParam saveParam = new SpuItemSaveParam();

    /**
     * gallery集合
     */
    private List<Object> galleryItems = new ArrayList<>();
    /**
     * 图片entities
     */
    private List<ImageItemEntity> imageEntities = new ArrayList<>();

    /**
     * 上传图片列表
     */
    private List<String> uploadingPaths = new ArrayList<>();
    /**
     * 上传总数
     */
    private int uploadTotal = 0;
    /**
     * 上传失败数
     */
    private int uploadFailedCount = 0;
    /**
     * 是否为特殊（虚拟）商品类型，该类型商品不能修改
     */
    private boolean specialTypeEnabled = false;

    /**
     * 上传锁定对象
     */
    private Object uploadLock = new Object();

    /**
     * 上传开始时间
     */
    private long addStartTime = 0;

    /**
     * 初始化
     */
    private void initArguments() {
        // Reads four string extras from the framework intent. appId gates every network load.
        // thirdId chooses edit mode (present) or add mode (absent). groupIdArg preselects a tag in
        // updateTags. A given tplId lets loadCommodityData skip the template-id query.
        if (getFrwContext() != null && getFrwContext().getIntent() != null) {
            FrwIntent mIntent = getFrwContext().getIntent();
            if (mIntent != null) {
                appId = mIntent.getString("extra_appid");
                thirdId = mIntent.getString("extra_thirdid");
                groupIdArg = mIntent.getString("extra_groupid");
                tplId = mIntent.getString("extra_tplid");
                LogUtils.d1("mAppId=" + appId + ",mThirdId=" + thirdId + ",mTagId=" + groupIdArg + ",mTplId=" + tplId);
                if (null == thirdId) {
                    // A missing thirdId means a new item is being added, so the start time is
                    // recorded. A successful save reports the elapsed time and then restarts the
                    // clock.
                    addStartTime = System.currentTimeMillis();
                }
            }
        }
    }

    /**
     * 自身内容被创建
     */
    @SuppressLint("InflateParams")
    @Override
    public void buildSelfContent() {
        // Runs before onActivityCreated. It must finish reading the arguments, because
        // onActivityCreated decides from appId whether to load anything.
        Context context = getContext();

        // The layout is inflated without a parent, which is why the InflateParams lint warning is
        // suppressed on this method.
        mFragmentView = LayoutInflater.from(context).inflate(R.layout.fragment_commodity_edit, null);
        // ViewUtils.inject fills every @ViewInject field from the inflated view. The card, button
        // and container fields stay null until this call, and later code null-checks them for that
        // reason.
        ViewUtils.inject(this, mFragmentView);

        // Both format strings later go to String.format with two integers: the progress format
        // takes (current, total) and the result format takes (succeeded, failed).
        uploadProgressFormat = context.getString(R.string.general_upload_picture_format);
        uploadResultFormat = context.getString(R.string.general_upload_result_format);
        // Holds this fragment in a field so the anonymous delete-dialog handler can pass it back
        // to galleryView.show as the delete listener.
        galleryListener = this;

        initArguments();
        // Every click goes to clickListener, which dispatches first on view id and then on the
        // clicked view's tag type. The picture card also gets the long-click menu used to delete
        // or replace a photo.
        setClickListener(categoryCard, clickListener);
        setClickListener(pictureCard, clickListener);
        if (pictureCard != null) {
            pictureCard.setOnLongClickListener(longClickListener);
        }
        setClickListener(schemaCard, clickListener);
        setClickListener(saveButton, clickListener);
        setClickListener(emptyAddButton, clickListener);
        setClickListener(errorReloadView, clickListener);

        // Shows the network-error view only when the application reports no connection; the
        // ViewStub is inflated on this first call.
        showNetError(CrmApplication.isNetworkConnected());
    }

    /**
     * 设置点击监听并刷新网络状态
     */
    private void initListeners() {
        // Repeats the listener wiring and network-state refresh done in buildSelfContent, without
        // inflating the layout or reading arguments.
        setClickListener(categoryCard, clickListener);
        setClickListener(pictureCard, clickListener);
        if (pictureCard != null) {
            pictureCard.setOnLongClickListener(longClickListener);
        }
        setClickListener(schemaCard, clickListener);
        setClickListener(saveButton, clickListener);
        setClickListener(emptyAddButton, clickListener);
        setClickListener(errorReloadView, clickListener);

        showNetError(CrmApplication.isNetworkConnected());
    }

    /**
     * 为View设定点击事件监听器
     *
     * @param view      View实例，可为空
     * @param clickHandler 点击事件处理器
     */
    private static void setClickListener(View view, View.OnClickListener clickHandler) {
        // Null views are skipped, so a view missing from the layout does not throw here.
        if (view != null) {
            view.setOnClickListener(clickHandler);
        }
    }

    /**
     * ClickListener监听
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Fixed ids are handled first. Any other view falls through to the tag-based branch in
            // default.
            int id = v.getId();
            switch (id) {
                // Retries loading. loadCommodityData only re-sends requests whose cached response
                // is still null.
                case R.id.commodity_empty_add_button:
                    // 重新加载数据
                    loadCommodityData();
                    break;

                case R.id.saveButton:
                    // 保存商品
                    saveCommodity();
                    break;

                // Opens the system settings screen, which matches the offline state that
                // showNetError displays.
                case R.id.errorReload:
                    // 打开设置界面
                    ActivityUtils.gotoSettingUi(getContext());
                    break;

                default:
                    // 其他事件
                    Object tag = v.getTag();
                    // Card child views carry their model as the tag: a CardEntity for the category
                    // and tag rows, an ImageItemEntity for a picture slot, and a CardDynamicEntity
                    // for a schema field. Untagged views and other tag types are ignored.
                    if (tag != null) {
                        if (tag instanceof CardEntity) {
                            // 点击商品分类或者分组
                            onCardClick((CardEntity) tag);
                        } else if (tag instanceof ImageItemEntity) {
                            // 点击图片显示大图或者添加图片
                            onImageClick((ImageItemEntity) tag);
                        } else if (tag instanceof CardDynamicEntity) {
                            // 点击Schema，时间选择器
                            onDynamicCardClick((CardDynamicEntity) tag);
                        }
                    }
                    break;
            }
        }
    };

    /**
     * 处理时间择取事件
     *
     * @param card 代表Schema
     */
    private void onDynamicCardClick(CardDynamicEntity card) {
        // Only schema fields of datetime type react to a click; every other dynType goes to
        // default and does nothing.
        if (card != null && card.dynType != null) {
            Context context = getContext();
            switch (card.dynType) {
                case datetime:
                    /**
                     * 时间类型选择处理
                     * */
                    long timeStamp = 0;
                    if (card.dynCard != null) {
                        // Parses the field's current text into a timestamp. When there is no card,
                        // or the parse yields 0, the picker opens at the current time instead.
                        String text = card.dynCard.getContent();
                        timeStamp = CommonUtils.dateToLong(text);
                    }

                    if (timeStamp == 0) {
                        timeStamp = System.currentTimeMillis();
                    }

                    // The final copy lets the anonymous acceptor write the chosen time back into
                    // this same entity's card.
                    final CardDynamicEntity entity = card;

                    DateTimePickerHelper.Builder builder = new DateTimePickerHelper.Builder(context);
                    builder.setDateTimeAcceptor(new DateTimePickerHelper.DateTimeAcceptor() {
                        @Override
                        public void accept(long time) {
                            // Formats the picked milliseconds back to date text and writes it into
                            // the field, so the schema card keeps text rather than a number.
                            String usingTime = CommonUtils.longToDate(time);
                            if (entity.dynCard != null) {
                                entity.dynCard.updateContent(usingTime);
                            }
                        }
                    }).setInitDateTime(timeStamp);

                    builder.buildDialog().show();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 点击图片：有图片时显示大图，否则选择图片
     */
    private void onImageClick(ImageItemEntity entity) {
        // A slot with a url or a disk path holds an existing picture and opens the gallery. An
        // empty slot, with both null, starts the multi-image picker instead.
        if (entity != null) {
            if (entity.url != null || entity.disk != null) {
                //显示大图
                final ImageItemEntity curEntity = entity;
                // Hides the upload area and zooms the gallery in before filling it with the card's
                // pictures.
                setUpContentVisible(false);
                showGallery(true);
                // Finds the clicked picture's index in the card list by comparing urls, then opens
                // the gallery at that index so swiping starts from the tapped picture. The loop
                // stops at the first match.
                for (int i = 0; i < pictureCard.getImageList().size(); i++) {
                    if (curEntity.url.equals(((ImageItemEntity) pictureCard.getImageList().get(i)).url)) {
                        // toGalleryData refills the shared galleryItems list, and this fragment is
                        // passed as the delete listener, so deletions come back through
                        // deleteGalleryView.
                        galleryView.show(galleryView, toGalleryData(pictureCard.getImageList()),
                                null, i, this, true, null);
                        //隐藏键盘
                        InputMethodManager imm = (InputMethodManager) galleryView.getContext()
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        // The keyboard is closed because the gallery covers the name and detail
                        // editors, which may still hold focus.
                        if (imm.isActive()) {
                            imm.hideSoftInputFromWindow(galleryView.getWindowToken(), 0);
                        }
                        break;
                    }
                }

            } else {
                // The picker limit is MAX_PICTURE_NUMBER minus the pictures already on the card.
                // For example, 3 existing pictures leave 5 - 3 = 2 choices. The chosen paths come
                // back on request code 103.
                int existedCount = 0;
                if (pictureCard != null && pictureCard.getImageList() != null) {
                    existedCount = pictureCard.getImageList().size();
                }
                ActivityUtils.startMultiImageSelectorActivityForResult(getActivity(),
                        this, 103, 1, true, MAX_PICTURE_NUMBER - existedCount,
                        null);
            }
        }
    }

    /**
     * 设置是否显示图片预览上传控件
     * @param show 是否显示
     */
    private void setUpContentVisible(boolean show) {
        // Looks up upContent in the host activity rather than in the fragment view, so that id
        // must exist in the activity's layout.
        View v = getActivity().findViewById(R.id.upContent);
        v.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * 设置是否显示GalleryView
     * @param isShow 是否显示
     */
    private void showGallery(boolean isShow) {
        if (null != galleryView) {
            // Animates the gallery in or out; a missing gallery view is tolerated.
            galleryView.zoomAnimator(null, isShow);
        }
    }

    /**
     * 隐藏软键盘
     */
    private static void hideSoftInput(View view) {
        // Asks the input method to hide only when it reports active. The view's window token is
        // used, so the view must be attached to a window.
        InputMethodManager imm = (InputMethodManager) view.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * 点击商品分类和分组
     *
     * @param card CardEntity，按subTitleId区分
     */
    private void onCardClick(CardEntity card) {
        // Tells the two card rows apart by their subtitle string resource: the category row or the
        // tag (group) row.
        if (card != null) {
            Context context = getContext();
            int subTitleId = card.subTitleId;
            switch (subTitleId) {
                case R.string.commodity_hint_category:
                    /**
                     * 店铺管理
                     */
                    if (null == normalShop || null == specialShop) {
                        // Choosing a category needs both kinds of shop. If either is missing, the
                        // shop list is requested again and a toast says the shop is not open. The
                        // request is skipped once shopList is cached.
                        loadShopList();
                        ToastUtils.showToast(context, R.string.commodity_shop_not_open);
                        return;
                    }

                    // The category picker gets appId and the current selectedGroupId for
                    // preselection. Its answer returns on request code 10086 with a category id, a
                    // name and a product type.
                    if (!TextUtils.isEmpty(appId)) {
                        Intent intent = new FrwIntent.Builder(context, null)
                                .setString("extra_appid", appId)
                                .setInt("extra_groupid", selectedGroupId)
                                .build();

                        ActivityUtils.startThirdActivityForResult(getActivity(), this,
                                ActivityUtils.FrwBusType.raw_slidr_plugin_commodity_category,
                                null, intent, 10086);
                    }
                    break;
                case R.string.commodity_hint_group:
                    /**
                     * 选择分组
                     * */
                    if (!TextUtils.isEmpty(appId)) {
                        // The tag picker gets the tag ids already held in saveParam, under the
                        // groupid key, as its preselection. Its answer returns on request code
                        // 10087 with the chosen ids and, optionally, the tag tree as JSON.
                        Intent intentGroup = new FrwIntent.Builder(context, null)
                                .setString("extra_appid", appId)
                                .build();
                        if (saveParam != null) {
                            intentGroup.putExtra("extra_groupid", saveParam.tagIds);
                        }

                        ActivityUtils.startThirdActivityForResult(getActivity(), this,
                                ActivityUtils.FrwBusType.raw_slidr_plugin_commodity_group_select,
                                null, intentGroup, 10087);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 选择分类
     */
    private void selectCategory(Context context) {
        /**
         * 店铺管理
         */
        if (null == normalShop || null == specialShop) {
            // Performs the same shop check and category-picker launch as the category branch of
            // onCardClick, using the caller's context.
            loadShopList();
            ToastUtils.showToast(context, R.string.commodity_shop_not_open);
            return;
        }

        if (!TextUtils.isEmpty(appId)) {
            Intent intent = new FrwIntent.Builder(context, null)
                    .setString("extra_appid", appId)
                    .setInt("extra_groupid", selectedGroupId)
                    .build();

            ActivityUtils.startThirdActivityForResult(getActivity(), this,
                    ActivityUtils.FrwBusType.raw_slidr_plugin_commodity_category,
                    null, intent, 10086);
        }
    }

    /**
     * 选择分组
     */
    private void selectGroup(Context context) {
        // Performs the same tag-picker launch as the tag branch of onCardClick, passing the
        // current saveParam tag ids as the preselection.
        if (!TextUtils.isEmpty(appId)) {
            Intent intent = new FrwIntent.Builder(context, null)
                    .setString("extra_appid", appId)
                    .build();
            if (null != saveParam) {
                intent.putExtra("extra_groupid", saveParam.tagIds);
            }
            ActivityUtils.startThirdActivityForResult(getActivity(), this,
                    ActivityUtils.FrwBusType.raw_slidr_plugin_commodity_group_select,
                    null, intent, 10087);
        }
    }

    /**
     * Activity被创建完成
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loads only when the intent supplied an appId; without one, every request builder here
        // would return null anyway.
        if (!TextUtils.isEmpty(appId)) {
            loadCommodityData();
        }
    }

    /**
     * Fragment创建回调
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subscribes to network changes through the application context. The matching unsubscribe
        // is in onDestroy, so the subscription lasts the fragment's whole life, not only while it
        // is visible.
        networkSubscriber.subsribe(getContext().getApplicationContext());
    }

    @Override
    public void onResume() {
        // Adds nothing beyond the base class behaviour.
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        networkSubscriber.unsubscribe();
    }

    /**
     * 根据categoryId查询商品schema
     *
     * @param categoryId 分类 id
     */
    private void loadSchema(int categoryId) {
        // A schema is requested only when appId is set, the category id is positive and a data
        // manager exists. Category 0, meaning nothing chosen yet, is skipped. The reply arrives as
        // FIELD_SCHEMA_REQUEST.
        if (!TextUtils.isEmpty(appId) && categoryId > 0 && getFrwContext() != null && getFrwContext().getDataManager() != null) {
            Context context = getContext();
            DataManager dataManager = getFrwContext().getDataManager();
            DataParam dParam = CommodityHelper.buildSchemaListParam(context, dataListener, appId,
                    categoryId);

            if (dParam != null) {
                dataManager.loadData(FIELD_SCHEMA_REQUEST, dParam, 2);
            }
        }
    }

    /**
     * 查询业务方所有授权店铺信息
     */
    private void loadShopList() {
        if (getFrwContext() != null && getFrwContext().getDataManager() != null) {
            Context context = getContext();
            DataManager dataManager = getFrwContext().getDataManager();
            DataParam dParam = CommodityHelper.buildSpNoListParam(context, dataListener, appId);

            // The request goes out only while shopList is null. Once a successful reply has filled
            // it, further calls send nothing.
            if (shopList == null && dParam != null) {
                dataManager.loadData(FIELD_SHOP_REQUEST, dParam, 2);
            }
        }
    }

    /**
     * 加载网络数据
     */
    private void loadCommodityData() {
        // Sends each request whose cached response is still null. Calling it again, from the retry
        // button or when the network returns, therefore only asks for the parts still missing.
        if (getFrwContext() != null && getFrwContext().getDataManager() != null) {
            Context context = getContext();
            DataManager dataManager = getFrwContext().getDataManager();
            DataParam dParam = null;
            // isDataOk stays true only if neither the category tree nor the item had to be
            // requested. In that case the schema can be asked for at once. Otherwise the schema is
            // requested later, when updateCategory runs on one of those replies.
            boolean isDataOk = true;

            dParam = CommodityHelper.buildSpNoListParam(getContext(), dataListener, appId);
            if (shopList == null && dParam != null) {
                dataManager.loadData(FIELD_SHOP_REQUEST, dParam, 2);
            }

            dParam = buildGroupListParam();
            if (groupListResponse == null && dParam != null) {
                dataManager.loadData(FIELD_CATEGORY_REQUEST, dParam, 2);
                isDataOk = false;
            }

            dParam = buildTagListParam();
            if (tagListResponse == null && dParam != null) {
                dataManager.loadData(FIELD_GROUP_REQUEST, dParam, 2);
            }

            dParam = buildTplIdParam();
            if (tplIdResponse == null && dParam != null) {
                // A template id from the intent needs no query, so the product type is applied at
                // once. Without one, the FIELD_TYPE_REQUEST reply supplies tplId and then calls
                // updateProductType.
                if (null != tplId) {
                    updateProductType();
                } else {
                    dataManager.loadData(FIELD_TYPE_REQUEST, dParam, 2);
                }
            }

            // The item is fetched only in edit mode, because buildSpuItemGetParam returns null
            // without thirdId. The waiting dialog opened here is closed by both the success path
            // and the error path of dataListener.
            dParam = buildSpuItemGetParam();
            if (spuItemResponse == null && dParam != null) {
                dataManager.loadData(ITEM_ALL_REQUEST, dParam, 2);
                isDataOk = false;

                ZhiDaHelper.showWaitingDialog(context, context.getString(R.string.loading_more), true);
            }

            // Takes the category from saveParam. A value of 0 or less makes loadSchema skip the
            // request.
            int groupId = 0;
            if (null != saveParam) {
                groupId = saveParam.groupid;
            }

            LogUtils.d1("loadSchema=" + isDataOk + ",groupId=" + groupId + ",mSpuSchemaGetResponse=" + schemaResponse);

            // A cached schema is never requested again from here; only updateCategory can replace
            // it.
            if (isDataOk && schemaResponse == null) {
                loadSchema(groupId);
            }
        }
    }

    /**
     * tag列表请求参数
     *
     * @return DataParam tag列表请求参数
     */
    private DataParam buildTagListParam() {
        DataParam dParam = null;
        if (!TextUtils.isEmpty(appId)) {
            // Builds the tag-list body from TagListGetParam.toData with a fixed argument, posts it
            // as method "tag.list.get" and parses the reply into TagListGetResponse.
            JSONObject obj = CommodityHelper.toJsonObject(TagListGetParam.toData("1"));
            dParam = CommodityHelper.buildPostGeneralParam(getContext(), dataListener, appId, obj, "tag.list.get",
                    TagListGetResponse.class);
        }
        return dParam;
    }

    /**
     * 分类组请求参数
     *
     * @return 分类组列表信息请求参数
     */
    private DataParam buildGroupListParam() {
        DataParam dParam = null;
        if (!TextUtils.isEmpty(appId)) {
            CommodityHelper.toJsonObject(GroupListGetParam.toData(appId));
            // Builds the group-list request from appId through
            // CommodityHelper.buildGroupListParam.
            dParam = CommodityHelper.buildGroupListParam(getContext(), dataListener, appId);
        }
        return dParam;
    }

    /**
     * 商品详情请求参数
     *
     * @return 数据请求参数
     */
    private DataParam buildSpuItemGetParam() {
        DataParam dParam = null;
        // Needs both appId and thirdId, so add mode never fetches an item and spuItemResponse
        // stays null there.
        if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(thirdId)) {
            JSONObject obj = CommodityHelper.toJsonObject(SpuItemGetParam.toData(appId, thirdId));
            dParam = CommodityHelper.buildPostGeneralParam(getContext(), dataListener, appId,
                    obj, "spu.item.get", SpuItemGetResponse.class);
        }
        return dParam;
    }

    /**
     * 模板id查询参数
     *
     * @return 模板id查询参数
     */
    private DataParam buildTplIdParam() {
        DataParam dParam = null;
        if (!TextUtils.isEmpty(appId)) {
            // Builds the template-id query from appId; its reply is handled as FIELD_TYPE_REQUEST.
            dParam = CommodityHelper.buildTplIdGetParam(getContext(), dataListener, appId);
        }
        return dParam;
    }

    /**
     * 组装保存数据的json
     */
    private String buildSaveJson() {
        // Builds a new save object from the picks held in the field and the current card contents,
        // serializes it, then merges in the schema values. Any exception is logged and null is
        // returned.
        String saveText = null;
        try {
            // This local shadows the field. Only the category and tag picks are copied from
            // this.saveParam; everything else is read fresh from the cards.
            SpuItemSaveParam saveParam = new SpuItemSaveParam();
            saveParam.appid = CommonUtils.parseInt(appId, DEFAULT_VALUE_ZERO);
            if (!TextUtils.isEmpty(thirdId)) {
                saveParam.thirdId = thirdId;
            } else {
                // A new item gets the current millisecond time as its thirdId; an edited item
                // keeps the id it was opened with.
                saveParam.thirdId = String.valueOf(System.currentTimeMillis());
            }

            if (null != this.saveParam) {
                saveParam.groupid = this.saveParam.groupid;
                saveParam.tagIds = this.saveParam.tagIds;
            }

            if (null != categoryCard) {
                // The type wheel content is parsed with Integer.parseInt, so empty or non-numeric
                // text throws into the catch below and the method returns null. Values other than
                // 0 and 1 leave productType unchanged.
                String content = categoryCard.getContent(R.id.checkTypeWheel);
                int mType = Integer.parseInt(content);
                if (0 == mType) {
                    saveParam.productType = 0;
                } else if (1 == mType) {
                    saveParam.productType = 1;
                }
            }

            if (null != detailCard) {
                saveParam.title = detailCard.getContent(R.id.nameEdit);
                saveParam.content = detailCard.getContent(R.id.contentEdit);
            }

            if (null != pictureCard) {
                // This local list shadows the field. Pictures are copied into an array only when
                // there is at least one; otherwise images is left unset.
                List<ImageItemEntity> imageEntities = pictureCard.getImageList();
                if (null != imageEntities && imageEntities.size() > 0) {
                    ImageItemEntity[] images = new ImageItemEntity[imageEntities.size()];
                    imageEntities.toArray(images);
                    saveParam.images = images;
                }
            }

            SpuItemGetResponse.SpuItemGetEntity spuGetData = getSpuItemEntity();

            // In edit mode, the sale limit, sale window, freight, refund and lifespan are carried
            // over from the loaded item, since this screen has no inputs for them. A new item gets
            // fixed defaults instead.
            if (null != spuGetData) {
                saveParam.limitNum = spuGetData.limitNum;
                saveParam.saleStartTime = spuGetData.saleStartTime;
                saveParam.saleEndTime = spuGetData.saleEndTime;
                saveParam.freight = spuGetData.freight;
                saveParam.refund = spuGetData.refund;
                saveParam.lifespan = spuGetData.lifespan;
            } else {
                saveParam.limitNum = "0";
                saveParam.saleStartTime = "0";
                saveParam.saleEndTime = "0";
                saveParam.freight = "0";
                saveParam.refund = 1;
                saveParam.lifespan = "1";
            }

            // The same fixed source and publish-status values are sent on every save.
            saveParam.inputSource = 4;
            saveParam.publishStatus = "100";
            // productType picks the shop whose spNo goes on the SKU. Type 0 uses normalShop
            // (goodsType 2) and type 1 uses specialShop (goodsType 1). A missing shop gives spNo
            // 0.
            int mType = saveParam.productType;

            if (null != specCard) {
                Context context = getContext();

                SkuItemEntity skuItemEntity = new SkuItemEntity();
                // Prices and stock are parsed from the spec card, with 0 used for empty or
                // unparsable text.
                skuItemEntity.origPrice = CommonUtils.parseLong(specCard.getContent(R.id.originalEdit), 0);
                skuItemEntity.price = CommonUtils.parseLong(specCard.getContent(R.id.priceEdit), 0);
                skuItemEntity.stock = CommonUtils.parseInt(specCard.getContent(R.id.stockEdit), 0);

                if (mType == 0) {
                    skuItemEntity.spNo = (null != normalShop) ? (normalShop.spNo) : 0;
                } else if (mType == 1) {
                    skuItemEntity.spNo = (null != specialShop) ? (specialShop.spNo) : 0;
                }

                // Each save creates a new product serial from the current millisecond time.
                skuItemEntity.productSn = String.valueOf(System.currentTimeMillis());

                // Uses one placeholder spec, with both name and value set to the "no spec" string,
                // so the item always has exactly one SKU.
                SpecItemEntity specItemEntity = new SpecItemEntity(context.getString(R.string.commodity_no_spec),
                        context.getString(R.string.commodity_no_spec));

                skuItemEntity.spec = new SpecItemEntity[]{specItemEntity};

                saveParam.skuList = new SkuItemEntity[]{skuItemEntity};

            }

            // The object is serialized before the schema merge, so schema values are added as
            // extra keys on the JSON text.
            saveText = JsonUtils.toJson(saveParam);

            //添加预留字段
            if (isSchemaVisible() && schemaCard != null) {
                // Schema values are added only while the schema container is visible, which
                // refreshSchema sets only when the category has at least one field.
                saveText = CommodityHelper.addEntityToJson(saveText, schemaCard.getSchemaData());
            }

        } catch (Exception e) {
            LogUtils.e1("e=" + e);
        }
        return saveText;
    }

    /**
     * 获取图片列表
     *
     * @return 获取图片列表
     */
    private ImageItemEntity[] getImageArray() {
        // Converts the card's picture list to an array the same way buildSaveJson does. Returns
        // null, not an empty array, when there are no pictures.
        ImageItemEntity[] images = null;
        if (null != pictureCard) {
            List<ImageItemEntity> imageEntities = pictureCard.getImageList();
            if (null != imageEntities && imageEntities.size() > 0) {
                images = new ImageItemEntity[imageEntities.size()];
                imageEntities.toArray(images);
            }
        }
        return images;
    }

    /**
     * 获取SkuItem列表
     *
     * @return SkuItem列表
     */
    private SkuItemEntity[] buildSkuList(int productType) {
        // Builds the same single SKU as buildSaveJson, with the shop picked by the given product
        // type. Returns null when the spec card is missing.
        SkuItemEntity[] skuList = null;
        if (null != specCard) {
            Context context = getContext();
            SkuItemEntity skuItemEntity = new SkuItemEntity();
            skuItemEntity.origPrice = CommonUtils.parseLong(specCard.getContent(R.id.originalEdit), 0);
            skuItemEntity.price = CommonUtils.parseLong(specCard.getContent(R.id.priceEdit), 0);
            skuItemEntity.stock = CommonUtils.parseInt(specCard.getContent(R.id.stockEdit), 0);

            if (productType == 0) {
                skuItemEntity.spNo = (null != normalShop) ? (normalShop.spNo) : 0;
            } else if (productType == 1) {
                skuItemEntity.spNo = (null != specialShop) ? (specialShop.spNo) : 0;
            }

            skuItemEntity.productSn = String.valueOf(System.currentTimeMillis());

            SpecItemEntity specItemEntity = new SpecItemEntity(context.getString(R.string.commodity_no_spec),
                    context.getString(R.string.commodity_no_spec));

            skuItemEntity.spec = new SpecItemEntity[]{specItemEntity};

            skuList = new SkuItemEntity[]{skuItemEntity};
        }
        return skuList;
    }

    /**
     * 保存请求参数
     *
     * @return 保存请求参数
     */
    private DataParam buildSaveParam() {
        DataParam dParam = null;
        if (!TextUtils.isEmpty(appId)) {
            // The save JSON is rebuilt from the current inputs on every call. The request posts it
            // as "spu.item.save" and its reply arrives as FIELD_SAVE_REQUEST.
            JSONObject obj = CommodityHelper.toJsonObject(buildSaveJson());

            dParam = CommodityHelper.buildPostGeneralParam(getContext(), dataListener, appId,
                    obj, "spu.item.save", SpuItemSaveResponse.class);
        }
        return dParam;
    }

    /**
     * 刷新界面内容
     */
    private void refreshCommodityContent() {
        // Runs after the item loads. Passing 0 makes updateCategory take the group id from the
        // loaded item.
        updateCategory(0, "", 0);

        // A null argument makes updateTags use the intent's preselected tag, or else the item's
        // own tags.
        updateTags((long[]) null);

        // Now that spuItemResponse is set, the product type comes from the item and the type wheel
        // is locked.
        updateProductType();

        // A null argument makes updateImageList refill imageEntities from the item's pictures.
        updateImageList((List<ImageItemEntity>) null);

        SpuItemGetResponse.SpuItemGetEntity spuItemEntity = getSpuItemEntity();
        if (null != spuItemEntity && null != detailCard) {
            updateDetail();
        }

        SkuItemEntity skuItemEntity = null;
        SpuItemGetResponse.SpuItemGetEntity spuGetEntity = getSpuItemEntity();
        if (null != spuGetEntity && spuGetEntity.skuList != null && spuGetEntity.skuList.length > 0) {
            skuItemEntity = spuGetEntity.skuList[0];
        }

        if (null != skuItemEntity && null != specCard) {
            updatePrice();
        }

        // Refreshes the schema so that values from the item's jsonSource fill any schema fields
        // already loaded.
        refreshSchema();
    }

    /**
     * 获取数据
     *
     * @return 商品spu数据，没有时为null
     */
    private SpuItemGetResponse.SpuItemGetEntity getSpuItemEntity() {
        SpuItemGetResponse.SpuItemGetEntity result = null;
        // Only the first data element is used. Missing or empty data gives null, which callers
        // treat as add mode.
        if (spuItemResponse != null && spuItemResponse.data != null && spuItemResponse.data.length > 0) {
            result = spuItemResponse.data[0];
        }

        return result;
    }

    /**
     * 刷新分类内容
     *
     * @param groupId
     * @param typeDesc
     */
    private void updateCategory(int groupId, String typeDesc, int type) {
        // A groupId of 0 or less means use the loaded item's group. For example, when the group
        // tree arrives with groupId 0 and the item's groupid is 37, category 37 is looked up.
        if (groupId <= 0) {
            SpuItemGetResponse.SpuItemGetEntity spuItemGetEntity = getSpuItemEntity();
            if (spuItemGetEntity != null) {
                groupId = spuItemGetEntity.groupid;
            }
        }

        GroupListGetResponse.GroupListEntity tempEntity = null;

        boolean found = false;
        // If the group tree is loaded, the id is searched depth-first through each top-level
        // entry, and an unknown id leaves tempEntity null so nothing changes. If the tree is not
        // loaded, a new entity is built from the picker's id, name and type so the choice still
        // shows.
        if (groupId > 0) {
            if (groupListResponse != null && groupListResponse.data != null && groupListResponse.data.list != null) {
                for (int i = 0; i < groupListResponse.data.list.length; i++) {
                    GroupListGetResponse.GroupListEntity groupListEntity = groupListResponse.data.list[i];
                    tempEntity = findGroupEntity(groupListEntity, groupId);
                    if (tempEntity != null) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    tempEntity = null;
                }
            } else {
                tempEntity = new GroupListGetResponse.GroupListEntity();
                tempEntity.groupid = groupId;
                tempEntity.name = typeDesc;
                tempEntity.productType = type;
            }
        }

        // A match updates selectedGroupId (used to preselect the picker), the card's category text
        // and saveParam.groupid, then requests that category's schema.
        if (tempEntity != null) {
            selectedGroupId = tempEntity.groupid;
            if (categoryCard != null) {
                categoryCard.updateCategory(tempEntity.name);
                // The product type follows the category only in add mode; for an existing item,
                // updateProductType sets the type from the item.
                if (spuItemResponse == null) {
                    categoryCard.updateType(tempEntity.productType);
                }
            }

            if (saveParam != null) {
                saveParam.groupid = tempEntity.groupid;
            }

            loadSchema(tempEntity.groupid);
        }
    }

    /**
     * 获取分类内容
     *
     * @param groupId
     * @param typeDesc
     * @param type
     */
    private GroupListGetResponse.GroupListEntity findCategory(int groupId, String typeDesc, int type) {
        // Runs the same lookup as updateCategory but only returns the entity, without touching the
        // card, saveParam or schema. Returns null when there is no match or the id stays at 0 or
        // less.
        if (groupId <= 0) {
            SpuItemGetResponse.SpuItemGetEntity spuItemGetEntity = getSpuItemEntity();
            if (spuItemGetEntity != null) {
                groupId = spuItemGetEntity.groupid;
            }
        }

        GroupListGetResponse.GroupListEntity tempEntity = null;
        if (groupId > 0) {
            if (groupListResponse != null && groupListResponse.data != null && groupListResponse.data.list != null) {
                for (int i = 0; i < groupListResponse.data.list.length; i++) {
                    GroupListGetResponse.GroupListEntity groupListEntity = groupListResponse.data.list[i];
                    tempEntity = findGroupEntity(groupListEntity, groupId);
                    if (tempEntity != null) {
                        break;
                    }
                }
            } else {
                tempEntity = new GroupListGetResponse.GroupListEntity();
                tempEntity.groupid = groupId;
                tempEntity.name = typeDesc;
                tempEntity.productType = type;
            }
        }
        return tempEntity;
    }

    /**
     * 递归查找分类
     *
     * @param list
     * @param groupId
     * @return 找到的分类，没有时为null
     */
    private GroupListGetResponse.GroupListEntity findGroupEntity(GroupListGetResponse.GroupListEntity
                                                           list, int groupId) {
        // Searches depth-first. On a match inside a child, every level on the way back writes its
        // own id into parentId, so the value left is the id of the entry passed to the outermost
        // call. For example, with tree A, B, C and target C, parentId is first set to B and then
        // overwritten with A.
        GroupListGetResponse.GroupListEntity result = null;
        if (list != null) {
            if (groupId == list.groupid) {
                result = list;
            } else if (list.child != null) {
                for (int i = 0; i < list.child.length; i++) {
                    result = findGroupEntity(list.child[i], groupId);
                    if (result != null) {
                        result.parentId = list.groupid;
                        break;
                    }
                }
            }
        }

        return result;
    }

    /**
     * 更新商品类型并做设定
     */
    private void updateProductType() {
        if (categoryCard != null && spuItemResponse != null) {
            // In edit mode, the type is the first item entry's productType text parsed as an int,
            // and the wheel is locked so the type cannot change.
            String temp = spuItemResponse.data[0].productType;
            categoryCard.updateType(Integer.parseInt(temp));
            categoryCard.setTypeWheelUnclick(true);
        } else {
            // Otherwise, a template id that is set and is not the "-1" no-template marker is
            // checked against the commodity_virtual_tplids resource list. A match switches the
            // wheel to the special type and locks it.
            if (!TextUtils.isEmpty(tplId) && !TextUtils.equals(tplId, "-1")) {
                Context context = getContext();
                String[] tplIds = context.getResources().getStringArray(R.array.commodity_virtual_tplids);
                for (int i = 0; i < tplIds.length; i++) {
                    if (TextUtils.equals(tplId, tplIds[i])) {
                        specialTypeEnabled = true;
                        break;
                    }
                }
            }

            if (specialTypeEnabled && null != categoryCard) {
                categoryCard.setSpecialTypeWheel();
                categoryCard.setTypeWheelUnclick(true);
            }
        }
    }

    /**
     * 设置标签
     *
     * @param groupId
     */
    private void updateTags(long[] groupId) {
        // Ids are taken in three tiers: explicit ids from the picker; else groupIdArg from the
        // intent if it parses to a positive number; else the loaded item's tag ids.
        long preSelectTagId = 0;
        if (groupId == null) {
            if (!TextUtils.isEmpty(groupIdArg)) {
                preSelectTagId = CommonUtils.parseLong(groupIdArg, 0);
                if (preSelectTagId > 0) {
                    groupId = new long[]{preSelectTagId};
                }
            }
        }

        if (groupId == null || groupId.length == 0) {
            SpuItemGetResponse.SpuItemGetEntity spuItemGetEntity = getSpuItemEntity();
            if (spuItemGetEntity != null && spuItemGetEntity.tagIds != null && spuItemGetEntity.tagIds.length > 0) {
                groupId = new long[spuItemGetEntity.tagIds.length];
                for (int i = 0; i < spuItemGetEntity.tagIds.length; i++) {
                    groupId[i] = spuItemGetEntity.tagIds[i].tagId;
                }
            }
        }

        List<TagListGetResponse.TagListGetEntity> tagEntities = null;
        // Each id is searched depth-first in the first tag group only. Ids that are not found are
        // dropped, so tagIds can end up shorter than the input.
        if (groupId != null && groupId.length > 0 && tagListResponse != null && tagListResponse.data != null && tagListResponse.data.length > 0) {
            TagListGetResponse.TagListGetGroup group = tagListResponse.data[0];
            if (group.list != null) {
                tagEntities = new ArrayList<>();
                for (int i = 0; i < groupId.length; i++) {
                    for (int j = 0; j < group.list.length; j++) {
                        TagListGetResponse.TagListGetEntity tagListGetEntity = group.list[j];
                        TagListGetResponse.TagListGetEntity targetItem = findTagEntity(tagListGetEntity, groupId[i]);
                        if (targetItem != null) {
                            tagEntities.add(targetItem);
                            break;
                        }
                    }
                }
            }
        }

        if (tagEntities != null && tagEntities.size() > 0) {

            // Shown names are joined with commas in id order, so tags A and B display as "A,B".
            // Tags with an empty name still add their id.
            long[] tagIds = new long[tagEntities.size()];
            String showTag = null;

            for (int i = 0; i < tagEntities.size(); i++) {
                TagListGetResponse.TagListGetEntity entity = tagEntities.get(i);
                tagIds[i] = entity.tagId;

                if (!TextUtils.isEmpty(entity.tagName)) {
                    if (TextUtils.isEmpty(showTag)) {
                        showTag = entity.tagName;
                    } else {
                        showTag = showTag + "," + entity.tagName;
                    }
                }

            }

            if (categoryCard != null && !TextUtils.isEmpty(showTag)) {
                categoryCard.updateGroup(showTag);
            }

            //设置保存参数
            if (saveParam != null) {
                // saveParam.tagIds is replaced only when at least one id was found; a selection of
                // only unknown ids keeps the previous tags.
                saveParam.tagIds = tagIds;
            }

        }

    }

    /**
     * 获取TAGLISTGeT数据
     */
    private List<TagListGetResponse.TagListGetEntity> findTagEntities(long[] groupId) {
        // Runs the same id resolution and tree search as updateTags, minus the intent fallback,
        // and changes neither the card nor saveParam. Returns null when no ids or no tag tree are
        // available.
        if (groupId == null || groupId.length == 0) {
            SpuItemGetResponse.SpuItemGetEntity spuItemGetEntity = getSpuItemEntity();
            if (spuItemGetEntity != null && spuItemGetEntity.tagIds != null && spuItemGetEntity.tagIds.length > 0) {
                groupId = new long[spuItemGetEntity.tagIds.length];
                for (int i = 0; i < spuItemGetEntity.tagIds.length; i++) {
                    groupId[i] = spuItemGetEntity.tagIds[i].tagId;
                }
            }
        }

        List<TagListGetResponse.TagListGetEntity> tagEntities = null;
        if (groupId != null && groupId.length > 0 && tagListResponse != null && tagListResponse.data != null && tagListResponse.data.length > 0) {
            TagListGetResponse.TagListGetGroup group = tagListResponse.data[0];
            if (group.list != null) {
                tagEntities = new ArrayList<>();
                for (int i = 0; i < groupId.length; i++) {
                    for (int j = 0; j < group.list.length; j++) {
                        TagListGetResponse.TagListGetEntity tagListGetEntity = group.list[j];
                        TagListGetResponse.TagListGetEntity targetItem = findTagEntity(tagListGetEntity, groupId[i]);
                        if (targetItem != null) {
                            tagEntities.add(targetItem);
                            break;
                        }
                    }
                }
            }
        }
        return tagEntities;
    }

    /**
     * 递归查找TAG
     *
     * @param entity
     * @param tagId
     * @return 找到的TAG，没有时为null
     */
    private TagListGetResponse.TagListGetEntity findTagEntity(TagListGetResponse.TagListGetEntity
                                                          entity, long tagId) {
        // Searches depth-first and stops at the first match. Ids of 0 or less never match.
        TagListGetResponse.TagListGetEntity result = null;
        if (entity != null && tagId > 0) {
            if (tagId == entity.tagId) {
                result = entity;
            } else if (entity.child != null) {
                for (int i = 0; i < entity.child.length; i++) {
                    TagListGetResponse.TagListGetEntity tagListGetEntity = entity.child[i];
                    result = findTagEntity(tagListGetEntity, tagId);
                    if (result != null) {
                        break;
                    }
                }
            }
        }

        return result;
    }

    /**
     * 更新pictureCard数据
     *
     * @param entities 图片实体列表
     */
    private void updateImageList(List<ImageItemEntity> entities) {
        // A null argument means reload from the item: the shared imageEntities list is cleared and
        // refilled only when the item has pictures, and otherwise keeps its current contents. This
        // is the same list object that the upload callback and the delete dialog change.
        List<ImageItemEntity> imageEntities = entities;
        if (imageEntities == null) {
            imageEntities = this.imageEntities;
            SpuItemGetResponse.SpuItemGetEntity spuItemGetEntity = getSpuItemEntity();
            if (spuItemGetEntity != null && spuItemGetEntity.images != null && spuItemGetEntity.images.length > 0) {
                imageEntities.clear();
                imageEntities.addAll(Arrays.asList(spuItemGetEntity.images));
            }
        }

        if (pictureCard != null) {
            pictureCard.updateList(imageEntities);
        }
    }

    /**
     * 获取图片列表
     *
     * @return 图片列表
     */
    private List<ImageItemEntity> getImageEntities() {
        // Does the same refill from the item's pictures as updateImageList and returns the shared
        // list, without updating the card.
        List<ImageItemEntity> imageEntities = this.imageEntities;
        SpuItemGetResponse.SpuItemGetEntity spuItemGetEntity = getSpuItemEntity();
        if (spuItemGetEntity != null && spuItemGetEntity.images != null && spuItemGetEntity.images.length > 0) {
            imageEntities.clear();
            imageEntities.addAll(Arrays.asList(spuItemGetEntity.images));
        }
        return imageEntities;
    }

    /**
     * 更新商品详情
     */
    private void updateDetail() {
        SpuItemGetResponse.SpuItemGetEntity spuItemGetEntity = getSpuItemEntity();
        // Copies the item's title and content into the name and detail editors.
        if (spuItemGetEntity != null && detailCard != null) {
            detailCard.updateName(spuItemGetEntity.title);
            detailCard.updateDetail(spuItemGetEntity.content);
        }
    }

    /**
     * 更新价格
     */
    private void updatePrice() {
        SkuItemEntity skuItemEntity = null;
        SpuItemGetResponse.SpuItemGetEntity spuGetEntity = getSpuItemEntity();
        if (spuGetEntity != null && spuGetEntity.skuList != null && spuGetEntity.skuList.length > 0) {
            skuItemEntity = spuGetEntity.skuList[0];
        }

        if (skuItemEntity != null && specCard != null) {
            specCard.updatePrice(String.valueOf(skuItemEntity.price));
            // The original price is filled in only when it is nonzero, so items without one leave
            // that field empty; price and stock are always filled in.
            if (0 != skuItemEntity.origPrice) {
                specCard.updateOriginal(String.valueOf(skuItemEntity.origPrice));
            }

            specCard.updateStock(String.valueOf(skuItemEntity.stock));
        }
    }

    /**
     * 获取sku
     */
    private SkuItemEntity getFirstSku() {
        // Returns the loaded item's first SKU, or null in add mode or when the item has no SKUs.
        SkuItemEntity[] list = null;
        SpuItemGetResponse.SpuItemGetEntity spuGetData = getSpuItemEntity();
        if (null != spuGetData) {
            list = spuGetData.skuList;
        }

        SkuItemEntity result = null;
        if (list != null && list.length > 0) {
            result = list[0];
        }

        return result;
    }

    /**
     * 保存
     */
    private void saveCommodity() {
        // Checks run in order and stop at the first failure: a shop exists, a category is picked,
        // at least one tag is picked, a type is set, then the picture, detail and spec cards in
        // turn. Each check runs only while showMsgId is still 0.
        Context context = getContext();
        int showMsgId = 0;

        // Saving needs only one kind of shop, while picking a category in onCardClick needs both.
        if (null == normalShop && null == specialShop) {
            showMsgId = R.string.commodity_shop_not_open;
        }

        if (showMsgId <= 0) {
            if (saveParam != null) {
                if (saveParam.groupid <= 0) {
                    showMsgId = R.string.commodity_please_input_category;
                } else if (saveParam.tagIds == null || saveParam.tagIds.length == 0) {
                    showMsgId = R.string.commodity_please_input_group;
                }
            }
        }

        if (showMsgId <= 0) {
            if (categoryCard != null) {
                String content = categoryCard.getContent(R.id.checkTypeWheel);
                if (TextUtils.isEmpty(content)) {
                    showMsgId = R.string.commodity_please_input_type;
                }
            }
        }

        if (showMsgId <= 0) {
            CardBaser[] inputCards = {pictureCard, detailCard, specCard};
            for (int i = 0; i < inputCards.length; i++) {
                // isDataValidated returns a string resource id that is positive when the card's
                // input is invalid.
                int errorMsgId = inputCards[i].isDataValidated();
                if (errorMsgId > 0) {
                    showMsgId = errorMsgId;
                    break;
                }
            }
        }

        if (showMsgId > 0) {
            // A missing shop also re-sends the shop request before the message appears.
            if (showMsgId == R.string.commodity_shop_not_open) {
                loadShopList();
            }
            SnackbarUtils.showToast(context, showMsgId);
            return;
        }

        //schema可见时校验schema数据
        if (isSchemaVisible() && schemaCard != null) {
            // Schema validation returns message text rather than a resource id; an empty string
            // means the data is valid.
            String content = schemaCard.checkDataValidated();
            if (!TextUtils.isEmpty(content)) {
                SnackbarUtils.showToast(context, content);
                return;
            }
        }

        if (getFrwContext() != null && getFrwContext().getDataManager() != null) {
            DataManager dataManager = getFrwContext().getDataManager();
            DataParam dParam = null;
            // The request is sent only when a param was built, which needs appId. The waiting
            // dialog stays up until the save reply or the error callback closes it.
            dParam = buildSaveParam();
            if (dParam != null) {
                dataManager.loadData(FIELD_SAVE_REQUEST, dParam, 2);
                ZhiDaHelper.showWaitingDialog(context, context.getString(R.string.loading_more), true);
            }
        }
    }

    /**
     * 校验输入
     *
     * @return 错误提示的资源id，没有错误时不大于0
     */
    private int getInvalidMessageId() {
        // Runs the same checks in the same order as saveCommodity and returns the first error id,
        // or 0 when all pass. Unlike saveCommodity, it neither re-sends the shop request nor
        // checks the schema.
        int showMsgId = 0;

        if (null == normalShop && null == specialShop) {
            showMsgId = R.string.commodity_shop_not_open;
        }

        if (showMsgId <= 0) {
            if (saveParam != null) {
                if (saveParam.groupid <= 0) {
                    showMsgId = R.string.commodity_please_input_category;
                } else if (saveParam.tagIds == null || saveParam.tagIds.length == 0) {
                    showMsgId = R.string.commodity_please_input_group;
                }
            }
        }

        if (showMsgId <= 0) {
            if (categoryCard != null) {
                String content = categoryCard.getContent(R.id.checkTypeWheel);
                if (TextUtils.isEmpty(content)) {
                    showMsgId = R.string.commodity_please_input_type;
                }
            }
        }

        if (showMsgId <= 0) {
            CardBaser[] inputCards = {pictureCard, detailCard, specCard};
            for (int i = 0; i < inputCards.length; i++) {
                showMsgId = inputCards[i].isDataValidated();
                if (showMsgId > 0) {
                    return showMsgId;
                }
            }
        }

        return showMsgId;
    }

 
    /**
     * One listener serves every request this fragment sends. id is the request constant given to
     * loadData and dataList holds the parsed replies. Each reply is handled inside one try, so an
     * exception is logged and the rest of that reply's handling is skipped.
     */
    private final DataManager.OnLoadDataListener dataListener = new DataManager.OnLoadDataListener() {

        @Override
        public void onLoadDataComplete(int id, List<?> dataList) {
            try {
                ZhiDaEntity entity = null;
                LogUtils.d1("id=" + id + ",dataList=" + dataList);

                boolean isDataOk = true;
                switch (id) {
                    case ITEM_ALL_REQUEST:
                        // Exactly one entity is expected. A list of any other size changes
                        // nothing, but the waiting dialog is still closed.
                        if (dataList != null && dataList.size() == 1) {
                            entity = (ZhiDaEntity) dataList.get(0);
                            // An error reply goes through checkUserValid and shows the error view.
                            // A good reply is cached and all cards are filled from it.
                            if (entity == null || ZhiDaProtocol.isErrorResponse(entity)) {
                                ZhiDaHelper.checkUserValid(getContext(), entity);
                                LogUtils.d1("id=" + id + "error_code=" + entity.errorCode + ",error_msg=" + entity.errorMsg);
                                isDataOk = false;
                            } else {
                                LogUtils.d1("entity=" + entity);
                                spuItemResponse = (SpuItemGetResponse) entity;
                                refreshCommodityContent();
                            }

                            showErrorView(!isDataOk);
                        }

                        // Closes the waiting dialog opened by loadCommodityData, whatever the
                        // outcome.
                        ZhiDaHelper.hideWaitingDialog();

                        break;
                    case FIELD_CATEGORY_REQUEST:
                        if (dataList != null && dataList.size() == 1) {
                            entity = (ZhiDaEntity) dataList.get(0);
                            if (entity == null || ZhiDaProtocol.isErrorResponse(entity)) {
                                ZhiDaHelper.checkUserValid(getContext(), entity);
                                LogUtils.d1("id=" + id + "error_code=" + entity.errorCode + ",error_msg=" + entity.errorMsg);
                            } else {
                                LogUtils.d1("entity=" + entity);
                                groupListResponse = (GroupListGetResponse) entity;
                                // With the group tree available, the category is resolved again
                                // from the item (0 means use the item's group), which also
                                // triggers the schema request.
                                updateCategory(0, "", 0);
                            }
                        }

                        break;
                    case FIELD_GROUP_REQUEST:
                        if (dataList != null && dataList.size() == 1) {
                            entity = (ZhiDaEntity) dataList.get(0);
                            if (entity == null || ZhiDaProtocol.isErrorResponse(entity)) {
                                ZhiDaHelper.checkUserValid(getContext(), entity);
                                LogUtils.d1("id=" + id + "error_code=" + entity.errorCode + ",error_msg=" + entity.errorMsg);
                            } else {
                                LogUtils.d1("entity=" + entity);
                                tagListResponse = (TagListGetResponse) entity;
                                // Tags are resolved again now that their names are known, using
                                // the intent's id or the item's ids.
                                updateTags((long[])null);
                            }
                        }
                        break;
                    case FIELD_SCHEMA_REQUEST:
                        if (dataList != null && dataList.size() == 1) {
                            entity = (ZhiDaEntity) dataList.get(0);
                            if (entity == null || ZhiDaProtocol.isErrorResponse(entity)) {
                                ZhiDaHelper.checkUserValid(getContext(), entity);
                                LogUtils.d1("id=" + id + "error_code=" + entity.errorCode + ",error_msg=" + entity.errorMsg);
                            } else {
                                LogUtils.d1("entity=" + entity);
                                schemaResponse = (SpuSchemaGetResponse) entity;
                                // Refills the schema card and sets the container's visibility,
                                // which decides whether schema values are checked and sent at save
                                // time.
                                refreshSchema();
                            }
                        }
                        break;
                    case FIELD_SHOP_REQUEST:
                        // The shop reply may hold several entities. Only the first is checked for
                        // an error; then all are cached and parseShopList keeps one shop per goods
                        // type.
                        if (dataList != null && dataList.size() > 0) {
                            List<ZhiDaEntity> tempList = new ArrayList<>();
                            for (Object item : dataList) {
                                tempList.add((ZhiDaEntity) item);
                            }
                            if (tempList.size() > 0) {
                                entity = tempList.get(0);
                                if (ZhiDaProtocol.isErrorResponse(entity)) {
                                    ZhiDaHelper.checkUserValid(getContext(), entity);
                                    LogUtils.d1("id=" + id + "error_code=" + entity.errorCode + ",error_msg=" + entity.errorMsg);
                                } else {
                                    shopList = new ArrayList<>();
                                    for (ZhiDaEntity item : tempList) {
                                        shopList.add((SpNoListGetResponse) item);
                                    }

                                    parseShopList();
                                }
                            }
                        }
                        break;
                    case FIELD_TYPE_REQUEST:
                        if (dataList != null && dataList.size() == 1) {
                            entity = (ZhiDaEntity) dataList.get(0);
                            // Error replies are ignored here without a message. A null tplId in
                            // the reply is stored as "-1", which updateProductType treats as no
                            // template.
                            if (entity != null && !ZhiDaProtocol.isErrorResponse(entity)) {
                                LogUtils.d1("entity=" + entity);
                                tplIdResponse = (TplIdResponse) entity;
                                if (null == tplIdResponse.tplId) {
                                    tplId = "-1";
                                } else {
                                    tplId = tplIdResponse.tplId;
                                }

                                updateProductType();
                            }
                        }
                        break;
                    case FIELD_SAVE_REQUEST:
                        // save_failed stays true unless exactly one entity comes back and it is
                        // not an error.
                        boolean save_failed = true;
                        if (dataList != null && dataList.size() == 1) {
                            Context context = getContext();
                            entity = (ZhiDaEntity) dataList.get(0);
                            if (entity == null || ZhiDaProtocol.isErrorResponse(entity)) {
                                ZhiDaHelper.checkUserValid(getContext(), entity);
                                LogUtils.d1("id=" + id + "error_code=" + entity.errorCode + ",error_msg=" + entity.errorMsg);

                                ToastUtils.showToast(context, R.string.commodity_save_failed);
                            } else {
                                LogUtils.d1("entity=" + entity);
                                LogUtils.d("appId", "appid is %s", appId);
                                // A successful save records a statistic and, in add mode, the time
                                // since the add began. The clock then restarts, so a later save
                                // measures from this point.
                                StatUtils.insertDataModuleInfo(context, appId, 14);
                                if (addStartTime != 0) {
                                    StatUtils.insertCommodityAddTimeModuleInfo(getContext(), appId, (System.currentTimeMillis() - addStartTime));
                                    addStartTime = System.currentTimeMillis();
                                }

                                ToastUtils.showToast(context, R.string.commodity_save_succeed);
                                save_failed = false;
                            }
                        }

                        ZhiDaHelper.hideWaitingDialog();

                        // On success, a save broadcast is published and the screen goes back; both
                        // steps need the fragment to still have its activity.
                        if (!save_failed && null != getActivity()) {
                            /**
                             * 发布数据保存广播
                             * */
                            CommodityHelper.publishCommoditySaveAction(getContext());
                            /**
                             * 返回上一页
                             * */
                            getActivity().onBackPressed();
                        }
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                LogUtils.e1("e=" + e);
            }
        }

        @Override
        public void onLoadDataError(int id, DataManager.DataError error) {
            // Transport failures are handled per request. The item load shows the error view; the
            // save shows a failure toast; a schema failure clears the cached schema so the schema
            // section hides. Other requests are only logged.
            LogUtils.d1("id=%d, errorid=%d, errorinfo=%s", id,
                    error.getErrorCode(), error.getErrorInfo());
            switch (id) {
                case ITEM_ALL_REQUEST:
                    ZhiDaHelper.hideWaitingDialog();
                    showErrorView(true);
                    break;
                case FIELD_SAVE_REQUEST:
                    ToastUtils.showToast(getContext(), R.string.commodity_save_failed);
                    ZhiDaHelper.hideWaitingDialog();
                    break;
                case FIELD_SCHEMA_REQUEST:
                    schemaResponse = null;
                    refreshSchema();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 上传回调监听对象
     */
    private CommodityPictureUpload.IPictureUploadCallback uploadCallback = new CommodityPictureUpload.IPictureUploadCallback() {
        // uploadingPaths holds the paths still pending. Each callback removes its own path, then
        // updateUploadProgress compares what remains with uploadTotal.
        @Override
        public void onFileNotExist(String filePath) {
            LogUtils.d1("filePath=" + filePath);
            // A file that does not exist counts as a failed upload.
            uploadingPaths.remove(filePath);
            countFailed(filePath);
            updateUploadProgress();
        }

        @Override
        public void onUploadProgress(int curSize) {
        }

        @Override
        public void onUploadSucceed(String fileName, String downloadUrl) {
            LogUtils.d1("filePath=" + fileName);
            // Each successful upload adds an image, keyed by the current time, to imageEntities
            // and refreshes the card at once, so pictures appear one by one.
            if (!TextUtils.isEmpty(fileName)) {
                //添加到状态里面
                ImageItemEntity entity = new ImageItemEntity(currentTimestamp(),
                        downloadUrl, fileName);
                imageEntities.add(entity);
                updateImageList(imageEntities);
            }

            // Removal matches by string equality, so the reported name must equal the queued path
            // for the pending count to drop.
            uploadingPaths.remove(fileName);
            updateUploadProgress();
        }

        @Override
        public void onUploadFailed(String filename) {
            LogUtils.d1("filePath=" + filename);
            uploadingPaths.remove(filename);
            countFailed(filename);
            updateUploadProgress();
        }

        private void countFailed(String filePath) {
            LogUtils.d1("filePath=" + filePath);
            // Feeds the succeeded and failed counts shown in the final result message.
            uploadFailedCount += 1;
        }

        private void updateUploadProgress() {
            if (uploadingPaths != null) {
                LogUtils.d1("mUploadImageSize=" + uploadTotal + ",mUploadImageFailed=" + uploadFailedCount
                        + ",mUploadImageList.size()=" + uploadingPaths.size());
                // When the last path finishes, the dialog closes. A result toast is posted to the
                // UI thread only if something failed; for example, 4 uploads with 1 failure format
                // as (3, 1).
                if (uploadingPaths.size() == 0) {
                    ZhiDaHelper.hideWaitingDialog();
                    int uploadSucceed = uploadTotal - uploadFailedCount;
                    final String result = String.format(uploadResultFormat, uploadSucceed, uploadFailedCount);

                    final Context ctx = getContext();
                    if (uploadFailedCount > 0 && ctx != null && ctx instanceof Activity) {
                        ((Activity) ctx).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showToast(ctx, result);

                            }
                        });
                    }

                } else {
                    // While uploads remain, the message shows the number of the one in progress.
                    // With 5 total and 3 remaining, complete = 5 - 3 + 1 = 3, so it reads 3 of 5.
                    int complete = uploadTotal - uploadingPaths.size() + 1;
                    final String progress = String.format(uploadProgressFormat, complete, uploadTotal);

                    ZhiDaHelper.updateWaitingMessage(progress);
                }
            }
        }

        private String currentTimestamp() {
            // Gives each new image entity a millisecond timestamp string as its first constructor
            // value.
            return String.valueOf(System.currentTimeMillis());
        }
    };

    /**
     * 上传图片
     *
     * @param fileNames 文件名字实体
     */
    private void uploadImages(List<String> fileNames) {
        // Starting a batch clears any paths still pending from an earlier one and resets both
        // counters. The dialog opens at 1 of the batch size.
        if (fileNames != null && fileNames.size() > 0) {
            Context context = getContext();
            uploadingPaths.clear();
            uploadingPaths.addAll(fileNames);

            uploadTotal = uploadingPaths.size();
            uploadFailedCount = 0;

            String startMsg = String.format(uploadProgressFormat, 1, uploadTotal);
            ZhiDaHelper.showWaitingDialog(context, startMsg, false);

            // The task gets the caller's list, while the callback tracks its own copy in
            // uploadingPaths.
            CommodityPictureUpload uploadTask = new CommodityPictureUpload(context,
                    getFrwContext(), fileNames, uploadCallback);
            uploadTask.execute();
        }
    }

    /**
     * 获取相机拍摄地址
     */
    private String getCameraImagePath(String filePath) {
        // Prefers the path of the Uri prepared by takePhoto, since the camera result does not
        // carry the file path; otherwise the given default is returned.
        String realPath = filePath;
        if (cameraImageUri != null && !TextUtils.isEmpty(cameraImageUri.getPath())) {
            realPath = cameraImageUri.getPath();
        }
        return realPath;
    }

    /**
     * 获取相册地址
     *
     * @param data     当前Intent
     * @param filePath 默认地址，根据需要重写
     */
    private String getGalleryImagePath(Intent data, String filePath) {
        Context context = getContext();
        // A content Uri is resolved through the MediaStore DATA column and a file Uri is decoded
        // directly. Any other scheme keeps the default path.
        if (context != null && data != null && data.getData() != null) {
            Uri uri = data.getData();
            String scheme = uri.getScheme();
            if (scheme.equals("content")) {
                String columnName = MediaStore.Images.Media.DATA;
                String[] columnNames = new String[]{columnName};
                Cursor cursor = context.getContentResolver().query(uri, columnNames, null, null, null);
                if (cursor != null && cursor.moveToNext()) {
                    filePath = cursor.getString(cursor.getColumnIndex(columnName));
                }

                // The cursor is closed whether or not a row was found; a failure while closing is
                // only logged.
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Exception e) {
                        LogUtils.e1("onActivityResult", e);
                    }
                }
            } else if (scheme.equals("file")) {
                filePath = Uri.decode(uri.getEncodedPath());
            }
        }

        return filePath;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes map as follows: 100 is the camera, 101 the gallery, 103 the multi-picker,
        // 10086 the category picker and 10087 the tag picker. The first three need RESULT_OK; the
        // two pickers only need returned data.
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.d1("requestCode is %s , resultCode is %s , data is %s ", requestCode, resultCode, data);
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            String filePath = null;
            filePath = getCameraImagePath(filePath);

            uploadImage(filePath);

        } else if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                String filePath = null;
                filePath = getGalleryImagePath(data, filePath);

                uploadImage(filePath);
            }
        } else if (requestCode == 103 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                List<String> selectedImageList = data.getStringArrayListExtra("select_result");
                uploadImages(selectedImageList);
            }
        } else if (requestCode == 10086) {
            if (data != null) {
                // Missing extras default to 0 or null, and a group id of 0 makes updateCategory
                // fall back to the item's own group.
                int groupId = data.getIntExtra("extra_category_id", 0);
                String typeDesc = data.getStringExtra("extra_category_name");
                int type = data.getIntExtra("extra_category_product_type", 0);
                //更新信息
                updateCategory(groupId, typeDesc, type);
            }
        } else if (requestCode == 10087) {
            if (data != null) {
                long[] groups = data.getLongArrayExtra("extra_groupid");
                try {
                    // A tag tree sent back by the picker replaces the cached one, so the chosen
                    // ids are matched against the tree the picker used. A parse failure keeps the
                    // old tree.
                    String tagStr = data.getStringExtra("extra_data");
                    TagListGetResponse tagListResult = null;
                    if (!TextUtils.isEmpty(tagStr)) {
                        tagListResult = JsonUtils.fromJson(tagStr, TagListGetResponse.class);

                        if (tagListResult != null) {
                            tagListResponse = tagListResult;
                        }
                    }
                } catch (Exception e) {
                    LogUtils.e1("e=" + e);
                }

                //更新信息
                if (groups != null && groups.length > 0) {
                    // An empty selection is ignored and the previous tags stay in place.
                    updateTags(groups);
                }
            }
        }
    }

    /**
     * 上传图片
     *
     * @param filePath 图片路径
     */
    private void uploadImage(String filePath) {
        // Wraps one path as a batch of one, so a single image follows the same progress and result
        // path as many; an empty path is ignored.
        if (!TextUtils.isEmpty(filePath)) {
            List<String> filePaths = new ArrayList<>();
            filePaths.add(filePath);

            uploadImages(filePaths);
        }
    }

    /**
     * 拍照
     */
    private void takePhoto() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Keeps the output Uri in cameraImageUri because the result on code 100 is resolved from
        // it. If no Uri can be created, a storage toast is shown and the camera does not open.
        cameraImageUri = ChatUtils.getIMOutputMediaFileUri(1);

        if (cameraImageUri != null) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
            startActivityForResult(intent, 100);
        } else {
            ToastUtils.showToast(getContext(), R.string.general_sdcard_invalid);
        }
    }

    /**
     * 从本地图库选择图片
     */
    private void pickFromGallery() {
        Intent intent;
        // Below API 19 this uses ACTION_GET_CONTENT with the openable category; from 19 on it uses
        // ACTION_PICK on MediaStore external images. Both answer on request code 101.
        if (Build.VERSION.SDK_INT < 19) {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");
        } else {
            intent = new Intent(Intent.ACTION_PICK);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        }

        startActivityForResult(intent, 101);
    }

    /**
     * 删除图片对话框
     */
    private void showDeleteDialog() {
        // The dialog is built once and reused until it is dismissed. The dismiss listener then
        // clears the field, so the next call builds a fresh one. A call while it is showing does
        // nothing.
        if (null == deleteDialog || !deleteDialog.isShowing()) {
            if (null == deleteDialog) {
                Context context = getContext();

                String message = context.getString(R.string.general_delete_picture_message);

                WarringDialog.Builder builder = new WarringDialog.Builder(context);
                builder.setMessage(message).setMessageGravity(Gravity.CENTER)
                        .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Removes pendingImage from imageEntities by equality; if it is
                                // not in the list, nothing changes. Afterwards the gallery closes
                                // when no pictures are left, or else reopens at deletePosition -
                                // 1, so deleting the picture at position 2 reopens at 1.
                                if (null != pendingImage && imageEntities.remove(pendingImage)) {
                                    updateImageList(imageEntities);
                                    if (imageEntities.size() == 0) {
                                        showGallery(false);
                                        setUpContentVisible(true);
                                    } else {
                                        setUpContentVisible(false);

                                        galleryView.show(galleryView, toGalleryData(imageEntities),
                                                null, deletePosition - 1, galleryListener, true, null);
                                    }

                                }
                                // Cancelling also dismisses the dialog, which clears deleteDialog
                                // through dialogDismissListener.
                                dialogInterface.cancel();
                            }
                        });
                builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.cancel();
                    }
                });
                deleteDialog = builder.create();
                deleteDialog.setOnDismissListener(dialogDismissListener);
            }
            deleteDialog.show();
        }
    }

    /**
     * 删除对话框监听
     */
    private DialogInterface.OnDismissListener dialogDismissListener = new DialogInterface.
            OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialogInterface) {
            deleteDialog = null;
        }
    };

    /**
     * 弹出菜单图片对话框
     *
     * @param context Context上下文依赖
     * @param resId   List资源文件ID
     */
    private ListView createMenuListView(Context context, int resId) {

        // Fills an adapter with the given string array and sends item clicks to
        // pictureMenuListener. The divider is 1 sp converted to pixels.
        MarkReadAdapter adapter = new MarkReadAdapter(context);

        adapter.replaceDataList(Arrays.asList(context.getResources().getStringArray(resId)));

        ListView list = new ListView(context);
        list.setOnItemClickListener(pictureMenuListener);
        list.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        list.setDivider(context.getResources().getDrawable(R.color.bd_im_chat_record_dialog_list_divider_color));
        list.setDividerHeight((int) CommonUtils.spToPx(context, 1));
        list.setAdapter(adapter);

        return list;
    }

    /**
     * pictureMenuListener监听
     */
    private AdapterView.OnItemClickListener pictureMenuListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Row 0 is delete or take photo, chosen by comparing its text with the delete string,
            // so one handler serves menus with different first entries. Row 1 picks from the
            // gallery. The action dialog closes after any tagged row.
            if (view.getTag() != null) {
                Context context = getContext();
                switch (position) {
                    case 0:
                        MarkReadAdapter.ViewHolder holder = (MarkReadAdapter.ViewHolder) view.getTag();

                        String deleteTag = context.getString(R.string.commodity_delete_picture);
                        //为删除功能
                        if (TextUtils.equals(deleteTag, holder.getTextContent())) {
                            showDeleteDialog();
                        } else {
                            takePhoto();
                        }

                        break;
                    case 1:
                        pickFromGallery();
                        break;
                    default:
                        break;
                }
                actionDialog.dismiss();
            }
        }
    };

    /**
     * 长点击监听，显示删除菜单
     */
    private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            // Only pictures with a url or disk path open the menu. The entity is stored in
            // pendingImage so the delete dialog knows what to remove.
            Object object = v.getTag();
            if (object != null && object instanceof ImageItemEntity) {
                ImageItemEntity entity = (ImageItemEntity) object;

                //存在图片才弹出删除菜单
                if (entity.url != null || entity.disk != null) {
                    final Context context = getContext();
                    pendingImage = entity;
                    actionDialog = new MaterialDialog(context);

                    ListView listView = createMenuListView(context, R.array.commodity_picture_long_click);
                    actionDialog.setContentView(listView).setCanceledOnTouchOutside(true).show();
                }
            }
            // Returning false leaves the long press unconsumed, so the view's click handling can
            // still run when the finger lifts.
            return false;
        }
    };

    /**
     * 错误界面切换
     */
    private void showErrorView(boolean show) {
        // The error view and the content toggle together: the scroll area and save button hide
        // whenever the error container shows.
        if (errorContainer != null) {
            errorContainer.setVisibility(show ? View.VISIBLE : View.GONE);
        }

        if (scrollContainer != null) {
            scrollContainer.setVisibility(show ? View.GONE : View.VISIBLE);
        }

        if (saveButton != null) {
            saveButton.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * 选择店铺类型
     * <p>
     * 选择店铺类型
     */
    private void parseShopList() {
        // Nothing is chosen when the first shop entity is an error. A shop with goodsType 1
        // becomes specialShop and one with goodsType 2 becomes normalShop. Later shops of the same
        // type replace earlier ones until both are set, and then the loop stops.
        if (shopList != null && shopList.size() > 0) {
            ZhiDaEntity zhiDaEntity = shopList.get(0);
            boolean isError = ZhiDaProtocol.isErrorResponse(zhiDaEntity);
            if (isError) {
                return;
            }

            for (int i = 0; i < shopList.size(); i++) {
                SpNoListGetResponse tempEntity = shopList.get(i);
                if (tempEntity.goodsType == 1) {
                    specialShop = tempEntity;
                } else if (tempEntity.goodsType == 2) {
                    normalShop = tempEntity;
                }

                if (null != specialShop && null != normalShop) {
                    break;
                }
            }
        }

    }

    /**
     * 显示无连接错误页面
     */
    private void showNetError(boolean isNetConnected) {
        // A ViewStub can inflate only once, so the inflated view is kept and later calls only
        // change its visibility.
        if (netErrorStub != null) {
            if (netErrorView == null) {
                netErrorView = netErrorStub.inflate();
                netErrorView.setVisibility(isNetConnected ? View.GONE : View.VISIBLE);
            } else {
                netErrorView.setVisibility(isNetConnected ? View.GONE : View.VISIBLE);
            }
        }
    }

    /**
     * 网络状态监听
     */
    private final Subscribe<TplEventHub.OnNetworkAction> networkSubscriber = new Subscribe<TplEventHub.OnNetworkAction>() {
        @Override
        public void onPublish(TplEventHub.OnNetworkAction message) {
            // Each network change updates the offline view. On reconnect, loadCommodityData
            // fetches whatever is still missing.
            TplEventHub.OnNetworkAction onNetworkAction = (TplEventHub.OnNetworkAction) message;

            showNetError(onNetworkAction.isNetworkConnected);
            if (onNetworkAction.isNetworkConnected) {
                //获取信息
                loadCommodityData();
            }
        }
    };

    /**
     * 画廊显示时按键关闭画廊
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // While the gallery animates, every key is consumed. While it is shown, a key closes it
        // and brings back the upload area. Otherwise the base class handles the key.
        boolean handled = true;
        if (!galleryView.isAnimating()) {
            if (galleryView.isShown()) {
                setUpContentVisible(true);
                showGallery(false);
            } else {
                handled = super.onKeyUp(keyCode, event);
            }
        }
        return handled;
    }

    /**
     * 画廊显示时按键关闭画廊
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Same handling as onKeyUp, applied to the press, so both halves of a key press close an
        // open gallery.
        boolean handled = true;
        if (!galleryView.isAnimating()) {
            if (galleryView.isShown()) {
                setUpContentVisible(true);
                showGallery(false);
            } else {
                handled = super.onKeyDown(keyCode, event);
            }
        }
        return handled;
    }

    /**
     * These gallery callbacks need no handling on this screen.
     */
    @Override
    public void titleChanged(String title) {

    }

    @Override
    public void animationChanged(int mode) {

    }

    @Override
    public void deleteGalleryView(Object data, int position) {
        // Stores the gallery's current picture and its position, then asks for confirmation; the
        // actual removal happens in the delete dialog.
        if (data != null && data instanceof ImageItemEntity) {
            pendingImage = (ImageItemEntity) data;
            deletePosition = position;
            showDeleteDialog();
        }
    }

    @Override
    public void hideGallery() {
        // Called by the gallery when it closes itself; restores the upload area and runs the
        // zoom-out.
        setUpContentVisible(true);
        showGallery(false);
    }

    /**
     * 获取Schema
     *
     * @return 获取Schema
     */
    private List<SpuSchemaGetResponse.SpuSchemaEntity> getSchemaEntities() {
        // Keeps only schema fields whose industryAttr is 1, then fills their values from the
        // loaded item when one exists.
        List<SpuSchemaGetResponse.SpuSchemaEntity> result = null;
        if (schemaResponse != null && schemaResponse.data != null && schemaResponse.data.fields != null) {
            result = new ArrayList<>();
            SpuSchemaGetResponse.SpuSchemaEntity spuSchemaEntity;
            for (int i = 0; i < schemaResponse.data.fields.length; i++) {
                spuSchemaEntity = schemaResponse.data.fields[i];
                if (spuSchemaEntity.industryAttr == 1) {
                    result.add(spuSchemaEntity);
                    LogUtils.d1("schemaEntity=" + spuSchemaEntity);
                }
            }

            // Any failure while reading the item JSON is logged, and the fields not yet filled
            // keep no value.
            try {
                SpuItemGetResponse.SpuItemGetEntity spuGetEntity = getSpuItemEntity();
                if (spuGetEntity != null) {
                    // Values come from the loaded item's jsonSource, keyed by field name. Names
                    // missing from it are skipped.
                    JSONObject jsonObject = new JSONObject(spuGetEntity.jsonSource);
                    for (int i = 0; i < result.size(); i++) {
                        spuSchemaEntity = result.get(i);
                        if (null != spuSchemaEntity && !TextUtils.isEmpty(spuSchemaEntity.name)
                                && jsonObject.has(spuSchemaEntity.name)) {
                            spuSchemaEntity.commodityValue = jsonObject.getString(spuSchemaEntity.name);
                        }
                    }
                }
            } catch (Exception e) {
                LogUtils.e1("e=" + e);
            }
        }
        return result;
    }

    /**
     * 刷新商品schema信息
     */
    private void refreshSchema() {
        // A null field list leaves the card unchanged but hides the container. The container shows
        // only with at least one field, and isSchemaVisible reads that state at save time.
        List<SpuSchemaGetResponse.SpuSchemaEntity> schemaEntities = getSchemaEntities();

        if (schemaCard != null && schemaEntities != null) {
            List cardDynamicEntities = new ArrayList<>();
            for (int i = 0; i < schemaEntities.size(); i++) {
                cardDynamicEntities.add(SpuSchemaGetResponse.SpuSchemaEntity.transferToDynamicEntity(schemaEntities.get(i)));
            }

            schemaCard.updateList(cardDynamicEntities);
        }

        if (schemaContainer != null) {
            schemaContainer.setVisibility(schemaEntities != null && schemaEntities.size() > 0 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Schema可见
     *
     * @return Schema是否可见
     */
    private boolean isSchemaVisible() {
        return schemaContainer != null && schemaContainer.getVisibility() == View.VISIBLE;
    }

    /**
     * 获取GallerData
     *
     * @param imageList 图像
     * @return List<Object>
     */
    private List<Object> toGalleryData(List<ImageItemEntity> imageList) {
        // Clears and refills the single galleryItems list and returns it, so every call returns
        // the same list object.
        galleryItems.clear();
        if (imageList != null && imageList.size() > 0) {
            galleryItems.addAll(imageList);
        }
        return galleryItems;
    }
}
