/*
 * Builds the request parameter objects for the commodity endpoints of the ZhiDa protocol, and adds
 * small UI and JSON helpers around them. Each build method fills a DataParam.Builder with a
 * ZhiDaType that picks the endpoint, the response class to parse into, the caller's
 * OnLoadDataListener, and login data: the bduss from LoginManager and, in most builders, a hash
 * from BaiduAppSSOJni. SPU item and shop list requests go through buildPostGeneralParam, which
 * posts a JSON body made by toJsonObject. The publish methods send TplEventHub actions so other
 * screens can react to category, list, save and toolbar changes.
 */
package com.baidu.clouda.mobile.bundle.commodity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.baidu.android.imbclient.mgr.ContactHelper;
import com.baidu.clouda.mobile.bundle.commodity.param.ShopListGetParam;
import com.baidu.clouda.mobile.bundle.commodity.param.SpuItemGetParam;
import com.baidu.clouda.mobile.bundle.commodity.response.CommodityListResponse;
import com.baidu.clouda.mobile.bundle.commodity.response.GroupListGetResponse;
import com.baidu.clouda.mobile.bundle.commodity.response.ImageUploadResponse;
import com.baidu.clouda.mobile.bundle.commodity.response.ShopListGetResponse;
import com.baidu.clouda.mobile.bundle.commodity.response.SpNoListGetResponse;
import com.baidu.clouda.mobile.bundle.commodity.response.SpuItemDeleteResponse;
import com.baidu.clouda.mobile.bundle.commodity.response.SpuItemListResponse;
import com.baidu.clouda.mobile.bundle.commodity.response.SpuSchemaGetResponse;
import com.baidu.clouda.mobile.bundle.commodity.response.TplIdResponse;
import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.framework.FrwContext;
import com.baidu.clouda.mobile.framework.FrwIntent;
import com.baidu.clouda.mobile.framework.FrwProp;
import com.baidu.clouda.mobile.login.LoginManager;
import com.baidu.clouda.mobile.manager.data.DataManager;
import com.baidu.clouda.mobile.manager.data.DataParam;
import com.baidu.clouda.mobile.manager.protocol.zhida.ZhiDaProtocol;
import com.baidu.clouda.mobile.template.TplEventHub;
import com.baidu.clouda.mobile.utils.ActivityUtils;
import com.baidu.clouda.mobile.utils.JsonUtils;
import com.baidu.clouda.mobile.utils.LogUtils;
import com.baidu.clouda.mobile.utils.ToastUtils;
import com.baidu.sumeru.sso.BaiduAppSSOJni;
import com.lidroid.xutils.http.client.HttpRequest;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stateless holder of constants and static helpers; nothing here keeps state between calls, so the
 * methods may be called in any order.
 */
public class CommodityHelper {

    public static final int COMMODITY_CATEGORY_EDUCATION_ID = 49;
    public static final int COMMODITY_CATEGORY_TICKET_ID = 316;

    /**
     * Sent as group_ignore in every search request built by buildSearchParam.
     */
    public static final String SEARCH_GOURP_IGNORE = "447";
    public static final String DEFAULT_PREVIEW_URL = "https://www.baidu.com";
    /**
     * Label given to the ClipData that onCopylinkClick puts on the clipboard.
     */
    public static final String DETAIL_URL_COPY_LABEL = "detail_url_copy_lable";
    public static final String ERROR_CODE_ALL_FAILED = "151102";
    public static final String ERROR_CODE_GOODS_NOT_FOUND = "151404";
    public static final int OPEN_SHOP_CLOSE = 0;
    public static final int OPEN_SHOP_OPEN = 1;
    public static final int TICKET_STATUS_BOOK = 0;
    public static final int TICKET_STATUS_HOT = 1;
    public static final String SP_PRODUCT_SEARCH_FIELDS = "detail_url";
    public static final String API_SOURCE_CRM = "crm";
    /**
     * The builders send this int form as input_source; the string form below holds the same value
     * for places that need text.
     */
    public static final int INPUT_SOURCE_CRM = 4;
    public static final String INPUT_SOURCE_CRM1 = "4";
    public static final String API_SEARCH_DETAIL_FIELDS = "detail_url";
    public static final String API_LIST_UP_TIME_DESC = "up_time_desc";
    // JSON API
    public static final String NAME_PRODUCT_SEARCH = "search";
    public static final String NAME_UPLOAD_IMAGE = "uploadfile";
    public static final String NAME_GROUP_LIST = "group_list";
    public static final String NAME_SCHEMA = "get";
    public static final String NAME_MASTER_SHOP_INFO = "mastershopinfo";
    public static final String NAME_GET_APPINFO_BY_OPENID = "GetAppInfoByOpenid";
    public static final String METHOD_SHOP_LIST_GET = "shop.list.get"; // 查询店铺列表
    // spu相关
    public static final String METHOD_SPU_ITEM_GET = "spu.item.get"; // 查询spu
    public static final String METHOD_SPU_ITEM_SAVE = "spu.item.save"; // 保存spu
    public static final String METHOD_SPU_ITEM_DELETE = "spu.item.delete"; // 删除spu
    public static final String METHOD_SPU_ITEM_LISTING = "spu.item.listing"; // 进入货架（上架）
    public static final String METHOD_SPU_ITEM_DELISTING = "spu.item.delisting"; // 出货架（下架）

    public static final String METHOD_TAG_ITEM_ADD = "tag.item.add"; // 新增商品标签的接口
    public static final String METHOD_TAG_ITEM_UPDATE = "tag.item.update"; // 更新商品标签的接口
    public static final String METHOD_TAG_ITEM_DELETE = "tag.item.delete"; // 删除商品标签的接口
    public static final String METHOD_TAG_LIST_GET = "tag.list.get"; // 获取标签列表

    public static final String TYPE_SCHEMA = "schema";
    public static final String TYPE_PRODUCT = "product";
    public static final int PN = 1;
    public static final int BEGIN = 0;
    /**
     * Page size for buildSearchParam; with page 2 and PS 15 the server is asked for items 16 to
     * 30.
     */
    public static final int PS = 15;
    public static final int COMMODITY_CHECK_VIRTUAL_TYPE = 0; // 虚拟物品类型
    public static final int COMMODITY_CHECK_REAL_TYPE = 1; // 实物类型

    /**
     * Shared POST builder for the method-name style endpoints: the body is sent under the data
     * key, the target operation under method_name, and the response is parsed into responseClass.
     * Returns null if anything in the build throws, so callers must check the result before using
     * it.
     */
    public static DataParam buildPostGeneralParam(Context context, DataManager.OnLoadDataListener listener,
            String appId, JSONObject jsonObject, String methodName, Class<?> responseClass) {
        DataParam param = null;

        try {
            // The endpoint takes its data as an array, so the single object is wrapped; {"a":1} is
            // sent as [{"a":1}].
            JSONArray jsonArray = new JSONArray();
            jsonArray.put(jsonObject);

            param =
                new DataParam.Builder()
                    .setBoolean(DataParam.DataParamType.dpt_is_array, false)
                    .setClass(responseClass)
                    .setString(DataParam.DataParamType.dpt_method, HttpRequest.HttpMethod.POST.name())
                    .setInt(DataParam.DataParamType.dpt_type, ZhiDaProtocol.ZhiDaType.commodity_goods)
                    .setOnLoadDataListener(listener)
                    .setString(ZhiDaProtocol.ZhiDaParam.api_source, API_SOURCE_CRM)
                    .setInt(ZhiDaProtocol.ZhiDaParam.input_source, INPUT_SOURCE_CRM)
                    .setString(ZhiDaProtocol.ZhiDaParam.appid, appId)
                    .setString(ZhiDaProtocol.ZhiDaParam.bduss, LoginManager.getInstance(context).getBduss())
                    .setString(ZhiDaProtocol.ZhiDaParam.crm_hash, BaiduAppSSOJni.returnHash(context, appId))
                    .setString(ZhiDaProtocol.ZhiDaParam.method_name, methodName)
                    .setString(ZhiDaProtocol.ZhiDaParam.data, jsonArray.toString()).build();
        } catch (Exception e) {
            // Any failure falls through here and leaves param null, which is returned.
            e.printStackTrace();
        }

        return param;
    }

    /**
     * Upload request for one local image file; the path is passed as the file parameter.
     */
    public static DataParam buildImageUploadParam(Context context, DataManager.OnLoadDataListener listener,
            String imgPath) {
        // Unlike the other builders, the app id is looked up here rather than passed in, and no
        // api_source, input_source or crm_hash is set.
        String appId = ContactHelper.getZhiDaAppid(context);
        return new DataParam.Builder()
            .setInt(DataParam.DataParamType.dpt_type, ZhiDaProtocol.ZhiDaType.commodity_upload_file)
            .setString(DataParam.DataParamType.dpt_method, HttpRequest.HttpMethod.POST.name())
            .setBoolean(DataParam.DataParamType.dpt_is_array, false)
            .setClass(ImageUploadResponse.class)
            .setString(ZhiDaProtocol.ZhiDaParam.appid, appId)
            .setString(ZhiDaProtocol.ZhiDaParam.file, imgPath)
            .setString(ZhiDaProtocol.ZhiDaParam.bduss, LoginManager.getInstance(context).getBduss())
            .setOnLoadDataListener(listener).build();
    }

    /**
     * Paged search of the shop's products, newest first, filtered by publish status, tag and
     * title. The page number comes from the caller and the page size is fixed at PS.
     */
    public static DataParam buildSearchParam(Context context, DataManager.OnLoadDataListener listener,
            String appId, String publish_status, String tagId, int page, String title) {
        return new DataParam.Builder()
            .setBoolean(DataParam.DataParamType.dpt_is_array, false)
            .setInt(DataParam.DataParamType.dpt_type, ZhiDaProtocol.ZhiDaType.commodity_search)
            .setClass(CommodityListResponse.class)
            .setOnLoadDataListener(listener)
            .setInt(ZhiDaProtocol.ZhiDaParam.page, page)
            .setInt(ZhiDaProtocol.ZhiDaParam.pagesize, PS)
            .setString(ZhiDaProtocol.ZhiDaParam.publish_status, publish_status)
            .setString(ZhiDaProtocol.ZhiDaParam.sp_no, "0")
            .setString(ZhiDaProtocol.ZhiDaParam.tag_id, tagId)
            .setString(ZhiDaProtocol.ZhiDaParam.title, title)
            .setString(ZhiDaProtocol.ZhiDaParam.api_source, API_SOURCE_CRM)
            .setString(ZhiDaProtocol.ZhiDaParam.appid, appId)
            .setString(ZhiDaProtocol.ZhiDaParam.event, NAME_PRODUCT_SEARCH)
            .setString(ZhiDaProtocol.ZhiDaParam.fields, API_SEARCH_DETAIL_FIELDS)
            .setString(ZhiDaProtocol.ZhiDaParam.group_ignore, SEARCH_GOURP_IGNORE)
            .setInt(ZhiDaProtocol.ZhiDaParam.input_source, INPUT_SOURCE_CRM)
            .setString(ZhiDaProtocol.ZhiDaParam.orderby,
                API_LIST_UP_TIME_DESC) // 默认最新建立排到最前
            .setString(ZhiDaProtocol.ZhiDaParam.type, TYPE_PRODUCT)
            .setString(ZhiDaProtocol.ZhiDaParam.crm_hash, BaiduAppSSOJni.returnHash(context, appId))
            .setString("bduss", LoginManager.getInstance(context).getBduss()).build();
    }

    /**
     * Lists the commodity groups; it shares type schema with buildSchemaListParam and differs only
     * in event and the missing groupid.
     */
    public static DataParam buildGroupListParam(Context context, DataManager.OnLoadDataListener listener,
            String appId) {
        return new DataParam.Builder()
            .setInt(DataParam.DataParamType.dpt_type, ZhiDaProtocol.ZhiDaType.commodity_group_list)
            .setClass(GroupListGetResponse.class)
            .setBoolean(DataParam.DataParamType.dpt_is_array, false)
            .setOnLoadDataListener(listener).setString(ZhiDaProtocol.ZhiDaParam.appid, appId)
            .setString(ZhiDaProtocol.ZhiDaParam.api_source, API_SOURCE_CRM)
            .setInt(ZhiDaProtocol.ZhiDaParam.input_source, INPUT_SOURCE_CRM)
            .setString(ZhiDaProtocol.ZhiDaParam.event, NAME_GROUP_LIST)
            .setString(ZhiDaProtocol.ZhiDaParam.type, TYPE_SCHEMA)
            .setString("crm_hash", BaiduAppSSOJni.returnHash(context, appId))
            .setString("bduss", LoginManager.getInstance(context).getBduss()).build();
    }

    /**
     * Fetches the form schema for one group, selected by groupId, parsed into
     * SpuSchemaGetResponse.
     */
    public static DataParam buildSchemaListParam(Context context, DataManager.OnLoadDataListener listener,
            String appId, int groupId) {
        return new DataParam.Builder()
            .setInt(DataParam.DataParamType.dpt_type, ZhiDaProtocol.ZhiDaType.commodity_schema)
            .setBoolean(DataParam.DataParamType.dpt_is_array, false)
            .setClass(SpuSchemaGetResponse.class)
            .setOnLoadDataListener(listener).setString(ZhiDaProtocol.ZhiDaParam.appid, appId)
            .setInt(ZhiDaProtocol.ZhiDaParam.groupid, groupId)
            .setString(ZhiDaProtocol.ZhiDaParam.api_source, API_SOURCE_CRM)
            .setInt(ZhiDaProtocol.ZhiDaParam.input_source, INPUT_SOURCE_CRM)
            .setString(ZhiDaProtocol.ZhiDaParam.event, NAME_SCHEMA)
            .setString(ZhiDaProtocol.ZhiDaParam.type, TYPE_SCHEMA)
            .setString("crm_hash", BaiduAppSSOJni.returnHash(context, appId))
            .setString("bduss", LoginManager.getInstance(context).getBduss()).build();
    }

    /**
     * The only builder here that expects a JSON array in reply: dpt_is_array true and an array
     * class, which have to be set together.
     */
    public static DataParam buildSpNoListParam(Context context, DataManager.OnLoadDataListener listener,
            String appId) {
        return new DataParam.Builder()
            .setInt(DataParam.DataParamType.dpt_type, ZhiDaProtocol.ZhiDaType.commodity_shop)
            .setBoolean(DataParam.DataParamType.dpt_is_array, true)
            .setClass(SpNoListGetResponse[].class)
            .setOnLoadDataListener(listener).setString(ZhiDaProtocol.ZhiDaParam.appid, appId)
            .setString("crm_hash", BaiduAppSSOJni.returnHash(context, appId))
            .setString("bduss", LoginManager.getInstance(context).getBduss()).build();
    }

    /**
     * Unlike the others, the hash here is computed from the openid, since no app id is available
     * to this call.
     */
    public static DataParam buildTplIdGetParam(Context context, DataManager.OnLoadDataListener Listener,
            String openid) {
        return new DataParam.Builder()
            .setInt(DataParam.DataParamType.dpt_type, ZhiDaProtocol.ZhiDaType.commodity_get_tplid)
            .setBoolean(DataParam.DataParamType.dpt_is_array, false)
            .setClass(TplIdResponse.class)
            .setOnLoadDataListener(Listener).setString(ZhiDaProtocol.ZhiDaParam.openid, openid)
            .setString("crm_hash", BaiduAppSSOJni.returnHash(context, openid))
            .setString("bduss", LoginManager.getInstance(context).getBduss()).build();
    }


    /**
     * Deletes one SPU. An empty appId returns null at once without touching login data; otherwise
     * the body comes from SpuItemGetParam.toData.
     */
    public static DataParam buildSpuItemDeleteParam(Context context, String appId, String spuId, DataManager.OnLoadDataListener listener) {
        return TextUtils.isEmpty(appId) ? null
                : buildPostGeneralParam(context, listener, appId,
                        toJsonObject(SpuItemGetParam.toData(appId, spuId)),
                        CommodityHelper.METHOD_SPU_ITEM_DELETE,
                        SpuItemDeleteResponse.class);
    }

    /**
     * Puts one SPU on the shelf; it uses the same body as delete and delist, and only the method
     * name and response class differ.
     */
    public static DataParam buildSpuItemListParam(Context context, String appId, String spuId, DataManager.OnLoadDataListener listener) {
        return TextUtils.isEmpty(appId) ? null
                : buildPostGeneralParam(context, listener, appId,
                        toJsonObject(SpuItemGetParam.toData(appId, spuId)),
                        CommodityHelper.METHOD_SPU_ITEM_LISTING,
                        SpuItemListResponse.class);
    }
    /**
     * Takes one SPU off the shelf; it parses into SpuItemListResponse, the same class as listing.
     */
    public static DataParam buildSpuItemDelistParam(Context context, String appId, String spuId, DataManager.OnLoadDataListener listener) {
        return TextUtils.isEmpty(appId) ? null
                : buildPostGeneralParam(context, listener, appId,
                        toJsonObject(SpuItemGetParam.toData(appId, spuId)),
                        CommodityHelper.METHOD_SPU_ITEM_DELISTING,
                        SpuItemListResponse.class);
    }
    
    /**
     * 查询店铺列表
     */
    @Deprecated
    public static DataParam buildShopListGetParam(Context context, DataManager.OnLoadDataListener listener, String appId) {
        // Returns null for an empty appId, else a POST of ShopListGetParam data under
        // shop.list.get.
        return TextUtils.isEmpty(appId) ? null
                : buildPostGeneralParam(context, listener, appId,
                        toJsonObject(ShopListGetParam.toData(appId)),
                        CommodityHelper.METHOD_SHOP_LIST_GET,
                 ShopListGetResponse.class);
    }

    /**
     * Announces that category selection has finished. Does nothing for a null context.
     */
    public static void publishCategoryAction(Context context) {
        if (context != null) {
            // The action is built on the application context, not on the caller's context.
            TplEventHub.OnGlobalAction action = new TplEventHub.OnGlobalAction(context.getApplicationContext());
            action.params = new FrwProp.Builder().setTag(TplEventHub.CrmParamType.notifyCategoryFinish).build();
            action.publish();
        }
    }

    /**
     * Tells the toolbar whether its finish text should show as enabled; this action is built on
     * the FrwContext itself.
     */
    public static void publishToolbarFinishAction(FrwContext context, boolean enabled) {
        if (context != null) {
            TplEventHub.OnToolbarAction action = new TplEventHub.OnToolbarAction(context);
            action.params =
                new FrwProp.Builder()
                    .setTag(TplEventHub.CrmParamType.notifyToolbarTextColor)
                    .setBoolean(TplEventHub.CrmParamType.enabled, enabled).build();
            action.publish();
        }
    }


    /**
     * Broadcast after the commodity list changes so any open list can reload.
     */
    public static void publishCommodityListChangeAction(Context context) {
        if (context != null) {
            TplEventHub.OnGlobalAction action = new TplEventHub.OnGlobalAction(context.getApplicationContext());
            action.params =
                new FrwProp.Builder().setTag(TplEventHub.CrmParamType.notifyCommodityListChanged).build();
            action.publish();
        }
    }

    /**
     * Broadcast after a commodity is saved.
     */
    public static void publishCommoditySaveAction(Context context) {
        if (context != null) {
            TplEventHub.OnGlobalAction action = new TplEventHub.OnGlobalAction(context.getApplicationContext());
            action.params = new FrwProp.Builder().setTag(TplEventHub.CrmParamType.notifyCommoditySave).build();
            action.publish();
        }
    }

    /**
     * Opens the commodity edit screen in a slide-out activity. Nothing happens without a context
     * and a non-empty appid.
     */
    public static void onStartCommodityEditFragment(Context context, String appid, String thirdId,
            String groupId, String tplId) {
        if (context != null && !TextUtils.isEmpty(appid)) {

            FrwIntent.Builder builder =
                new FrwIntent.Builder(context, null).setString("extra_appid", appid);

            // Editing an existing item wins over creating one in a group: with thirdId "x" and
            // groupId "5", only extra_thirdid and the edit title are set, and groupId is dropped.
            if (!TextUtils.isEmpty(thirdId)) {
                builder
                    .setString("user_name",
                        context.getString(R.string.commodity_edit_good))
                    .setString("extra_thirdid", thirdId);
            }
            else if (!TextUtils.isEmpty(groupId)) {
                builder.setString("extra_groupid", groupId);
            }

            // The template id is added independently of the edit and create branch.
            if (!TextUtils.isEmpty(tplId)) {
                builder.setString("extra_tplid", tplId);
            }

            Intent intent = builder.build();

            ActivityUtils.startSlidrContactActivity(context,
                ActivityUtils.FrwBusType.raw_slidr_plugin_commodity_edit, null, intent);
        }
    }

    /**
     * Opens the item's detail page in the in-app browser, falling back to DEFAULT_PREVIEW_URL when
     * the item has no detail URL.
     */
    public static void onPreviewUrlClick(Context context, CommodityListResponse.ZhidaCommodityProductInfo data) {
        String detailUrl = data.detailUrl;
        if (TextUtils.isEmpty(data.detailUrl)) {
            // 默认显示百度网页
            detailUrl = DEFAULT_PREVIEW_URL;
        }
        ActivityUtils.startCrmBrowser(context, detailUrl,
            context.getString(R.string.commodity_url_preview));
    }

    /**
     * Copies the item's detail URL as plain text and confirms with a toast. Unlike
     * onPreviewUrlClick there is no fallback URL here.
     */
    public static void onCopylinkClick(Context context, ClipboardManager cmn,
            CommodityListResponse.ZhidaCommodityProductInfo data) {
        ClipData clip = ClipData.newPlainText(DETAIL_URL_COPY_LABEL, data.detailUrl);
        cmn.setPrimaryClip(clip);
        ToastUtils.showToast(context, R.string.commodity_item_action_copy_url);
    }

    /**
     * Parses a JSON object string. Returns null for null or empty input and for text that does not
     * parse, logging the parse error in that last case.
     */
    public static JSONObject toJsonObject(String jsonString) {
        if (!TextUtils.isEmpty(jsonString)) {
            try {
                return new JSONObject(jsonString);
            } catch (Exception e) {
                LogUtils.e1("e=" + e);
            }
        }

        return null;
    }


    /*
     * 将对象中带JSON注解的字段写入json字符串
     */
    public static String addEntityToJson(String json, Object object) {
        // Only fields declared on the object's own runtime class are read, not inherited ones. If
        // json is empty or unparseable, toJsonObject gives null, the first put throws inside the
        // try, and the input string is returned unchanged.
        if (object != null) {
            try {
                JSONObject jsonObject = toJsonObject(json);
                Field[] fields = object.getClass().getDeclaredFields();

                for (Field field : fields) {
                    boolean isJsonField = JsonUtils.JsonAnnnotation.isJsonField(true, field);
                    if (isJsonField) {
                        // Needed so private annotated fields can be read.
                        field.setAccessible(true);
                        Object fieldValue = field.get(object);
                        // The key comes from the annotation and can differ from the Java field
                        // name; a key already in the JSON is overwritten.
                        jsonObject.put(JsonUtils.JsonAnnnotation.getFieldName(field), fieldValue);
                    }
                }

                json = jsonObject.toString();
            } catch (Exception e) {
                LogUtils.e1("e=1");
            }
        }

        return json;
    }

    /**
     * Merges every map entry into the JSON object. Keys already present are replaced: {"a":1}
     * merged with a=2, b=3 gives {"a":2,"b":3}. A null map, or JSON that does not parse, returns
     * the input string unchanged.
     */
    public static String addEntityToJson(String json, HashMap<String, Object> map) {
        if (map != null) {
            try {
                JSONObject jsonObject = toJsonObject(json);

                for (Map.Entry<String, Object> entry : map.entrySet()) {
                    jsonObject.put(entry.getKey(), entry.getValue());
                }

                json = jsonObject.toString();
            } catch (Exception e) {
                // Any failure, including a null object from toJsonObject, ends here, and json
                // keeps its original value.
                LogUtils.e1("e=1");
            }
        }

        return json;
    }

}
