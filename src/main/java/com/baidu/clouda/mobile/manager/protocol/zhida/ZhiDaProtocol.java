/*
 * Maps each ZhiDaType request kind to a ProtocolEntity that holds two endpoint URLs and the
 * ordered list of ZhiDaParam keys the request sends, then turns a DataParam into an xUtils
 * RequestParams body for that request. The caller's DataParam carries the request kind as a string
 * under dpt_type. getRequestParams resolves that string to a ZhiDaType, uses its ordinal to find
 * the entity in the static table, and copies each listed field from the DataParam into the body; a
 * field named file is sent as an image upload. The table is filled once when the class loads and
 * is only read after that. Two static helpers check a parsed ZhiDaEntity reply for an error or for
 * a rejected bduss.
 */
package com.baidu.clouda.mobile.manager.protocol.zhida;

import android.text.TextUtils;
import android.util.SparseArray;

import com.baidu.clouda.mobile.framework.FrwUtils;
import com.baidu.clouda.mobile.manager.data.DataParam;
import com.baidu.clouda.mobile.manager.protocol.ProtocolEntity;
import com.baidu.clouda.mobile.manager.protocol.ProtocolExt;
import com.baidu.clouda.mobile.manager.protocol.zhida.entity.ZhiDaEntity;
import com.baidu.clouda.mobile.utils.LogUtils;
import com.lidroid.xutils.http.RequestParams;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Implements the hooks ProtocolExt declares: URL lookup, input-parameter lookup, type resolution,
 * fixed parameters and body building. All of them read from mProtocolEntities.
 */
public class ZhiDaProtocol extends ProtocolExt {

    public static final String SERVER_TAG = "server_zhida";

    /**
     * isBdussInvalid compares this value with both the errorCode field and the code field of a
     * reply.
     */
    public static final String BDUSS_INVAILD_ERROR_CODE = "121";
    /**
     * isBdussInvalid matches this value only against errorCode, so a reply whose code field holds
     * it is not treated as an invalid bduss.
     */
    public static final String BDUSS_INVAILD_ERROR_CODE_COMMODITY = "103";

    /**
     * The key is ZhiDaType.ordinal(), both in every put below and in every lookup, so keys stay
     * consistent within one build even if the enum is reordered. A ZhiDaType that gets no put
     * here, such as sub_area_list or coupon_update, yields null from get. Each ProtocolEntity
     * takes two URL strings and a ZhiDaParam array; which URL getUrl returns is decided inside
     * ProtocolEntity. The array order is the order in which getRequestParams adds body fields.
     */
    private static SparseArray<ProtocolEntity> mProtocolEntities = new SparseArray<
            ProtocolEntity>();

    static {
        //智搭子版本检测
        mProtocolEntities.put(ZhiDaType.check_update.ordinal(), new ProtocolEntity(
                "http://crm.example/crm/mobile/check/update", "http://crm.example/crm/mobile/check/update",
                new ZhiDaParam[]{ZhiDaParam.os_type, ZhiDaParam.os_version, ZhiDaParam.debug}));

        //配置
        mProtocolEntities.put(ZhiDaType.sys_conf.ordinal(), new ProtocolEntity(
                "http://crm.example/crm/mobile/sys/conf", "http://crm.example/crm/mobile/sys/conf",
                new ZhiDaParam[]{ZhiDaParam.version, ZhiDaParam.debug}));

        //智搭账号数据
        mProtocolEntities.put(ZhiDaType.hummer_get_info.ordinal(), new ProtocolEntity(
                "http://crm.example/crm/mobile/hummer/CrmHourData/getInfo", "http://dev1.example:8080/crm/mobile/hummer/CrmHourData/getInfo", new ZhiDaParam[]{
                ZhiDaParam.app_id, ZhiDaParam.fields}));

        //添加爱番数据代理接口
        mProtocolEntities.put(ZhiDaType.at_site_list.ordinal(), new ProtocolEntity(
                "http://crm.example/crm/mobile/zhidahao/v1/zhida/at/site/list", "http://dev2.example:8080/zhidahao/v1/zhida/at/site/list?user=100000000",
                new ZhiDaParam[]{ZhiDaParam.pn,
                        ZhiDaParam.ps, ZhiDaParam.wd, ZhiDaParam.summary}));

        //关键词与访客
        mProtocolEntities.put(ZhiDaType.status_keyword_visit.ordinal(), new ProtocolEntity(
                "http://crm.example/crm/mobile/zhidahao/v1/crm/statis/keyword/visit", "http://dev1.example:8080/crm/mobile/zhidahao/v1/crm/statis/keyword/visit",
                new ZhiDaParam[]{ZhiDaParam.app_id, ZhiDaParam.start, ZhiDaParam.end,
                        ZhiDaParam.flag, ZhiDaParam.pn, ZhiDaParam.ps, ZhiDaParam.order}));

        //客户总数
        mProtocolEntities.put(ZhiDaType.status_customer_general.ordinal(), new ProtocolEntity(
                "http://crm.example/crm/mobile/zhidahao/v1/crm/statis/customer/general",
                "http://dev1.example:8080/crm/mobile/zhidahao/v1/crm/statis/customer/general", new ZhiDaParam[]{
                ZhiDaParam.app_id, ZhiDaParam.start, ZhiDaParam.end, ZhiDaParam.flag,
                ZhiDaParam.pn, ZhiDaParam.ps, ZhiDaParam.order}));

        //订单列表
        mProtocolEntities.put(ZhiDaType.order_list.ordinal(), new ProtocolEntity(
                "http://crm.example/crm/mobile/dev/v1/light/order/list", "http://dev1.example:8080/crm/mobile/dev/v1/light/order/list",
                new ZhiDaParam[]{ZhiDaParam.sid, ZhiDaParam.order_id, ZhiDaParam.order_no,
                        ZhiDaParam.range_start_time, ZhiDaParam.range_end_time,
                        ZhiDaParam.status, ZhiDaParam.pn, ZhiDaParam.ps,
                        ZhiDaParam.mobile, ZhiDaParam.is_online}));

        //订单列表 - 优化
        mProtocolEntities.put(ZhiDaType.order_list2.ordinal(), new ProtocolEntity(
                "http://crm.example/crm/mobile/dev/v1/light/order/2/list", "http://dev1.example:8080/crm/mobile/dev/v1/light/order/2/list",
                new ZhiDaParam[]{ZhiDaParam.sid, ZhiDaParam.order_id, ZhiDaParam.order_no,
                        ZhiDaParam.time_range, ZhiDaParam.range_start_time, ZhiDaParam
                        .range_end_time,
                        ZhiDaParam.status, ZhiDaParam.pn, ZhiDaParam.ps,
                        ZhiDaParam.mobile, ZhiDaParam.is_online}));

        //订单详情
        mProtocolEntities.put(ZhiDaType.order_info.ordinal(), new ProtocolEntity(
                "http://crm.example/crm/mobile/dev/v1/light/order/info", "http://dev1.example:8080/crm/mobile/dev/v1/light/order/info",
                new ZhiDaParam[]{ZhiDaParam.sid, ZhiDaParam.order_id}));

        //某商户基本数据，包括用户信息，订单量
        mProtocolEntities.put(ZhiDaType.get_order_app_info.ordinal(), new ProtocolEntity(
                "http://mobile.example/lightapp/crm/mobile/order/amount/get_by_app_id", "http://dev1.example:8080/crm/mobile/dev/v1/light/get/order/app/info", new ZhiDaParam[]{
                ZhiDaParam.app_id, ZhiDaParam.start_date, ZhiDaParam.end_date}));

        //通过app_id获取企业信息和智搭好信息的接口
        mProtocolEntities.put(ZhiDaType.get_by_app_id.ordinal(), new ProtocolEntity(
                "http://crm.example/crm/mobile/zhidahao/v1/outerapi/getzdhinfo/byappid",
                "http://qa1.example:8080/crm/mobile/zhidahao/v1/outerapi/getzdhinfo/byappid", new ZhiDaParam[]{ZhiDaParam.app_id, ZhiDaParam.is_online}));

        //发布状态查询
        mProtocolEntities.put(ZhiDaType.release_status.ordinal(), new ProtocolEntity(
                "http://crm.example/crm/mobile/zhidahao/v1/outerapi/agent/releasestatus/get",
                "http://203.0.113.10:8173/zhidahao/v1/outerapi/agent/releasestatus/get", new ZhiDaParam[]{ZhiDaParam.user}));

        //获取客户分组列表接口
        mProtocolEntities.put(ZhiDaType.group_list.ordinal(), new ProtocolEntity(
                "http://crm.example/crm/mobile/zhidahao/v1/crm/mobile/customer/group/list",
                "http://dev1.example:8080/crm/mobile/zhidahao/v1/crm/mobile/customer/group/list",
                new ZhiDaParam[]{ZhiDaParam.app_id}));

        //获取客户列表接口
        mProtocolEntities.put(ZhiDaType.customer_list.ordinal(), new ProtocolEntity(
                "http://crm.example/crm/mobile/zhidahao/v1/crm/mobile/customer/group/customerlist",
                "http://dev1.example:8080/crm/mobile/zhidahao/v1/crm/mobile/customer/group/customerlist",
                new ZhiDaParam[]{ZhiDaParam.app_id, ZhiDaParam.groupid, ZhiDaParam.pn,
                        ZhiDaParam.ps}));

        //客户备注接口
        mProtocolEntities.put(ZhiDaType.interpose_remark_name.ordinal(), new ProtocolEntity(
                "http://crm.example/crm/mobile/zhidahao/v1/crm/customer/interpose",
                "http://dev1.example:8080/crm/mobile/zhidahao/v1/crm/customer/interpose",
                new ZhiDaParam[]{ZhiDaParam.app_id, ZhiDaParam.id, ZhiDaParam.remark_name}));

        //客户详情接口
        mProtocolEntities.put(ZhiDaType.customer_detail.ordinal(), new ProtocolEntity(
                "http://crm.example/crm/mobile/zhidahao/v1/crm/mobile/customer/detail",
                "http://dev1.example:8080/crm/mobile/zhidahao/v1/crm/mobile/customer/detail",
                new ZhiDaParam[]{ZhiDaParam.app_id, ZhiDaParam.uid}));

        //判断聊天是否连上接口
        mProtocolEntities.put(ZhiDaType.customer_chat_check.ordinal(), new ProtocolEntity(
                "http://crm.example/crm/mobile/zhidahao/v1/crm/mobile/customer/chat/check",
                "http://dev1.example:8080/crm/mobile/zhidahao/v1/crm/mobile/customer/chat/check",
                new ZhiDaParam[]{ZhiDaParam.app_id, ZhiDaParam.uid}));

        //客户搜索接口
        mProtocolEntities.put(ZhiDaType.customer_search.ordinal(), new ProtocolEntity(
                "http://crm.example/crm/mobile/zhidahao/v1/crm/mobile/customer/search",
                "http://dev1.example:8080/crm/mobile/zhidahao/v1/crm/mobile/customer/search",
                new ZhiDaParam[]{ZhiDaParam.app_id, ZhiDaParam.keyword, ZhiDaParam.pn,
                        ZhiDaParam.ps, ZhiDaParam.follow_status, ZhiDaParam.im_status,
                        ZhiDaParam.order_status, ZhiDaParam.region_l1,
                        ZhiDaParam.region_l2, ZhiDaParam.groupid,
                        ZhiDaParam.order_amount_range}));

        //客户筛选接口
        mProtocolEntities.put(ZhiDaType.customer_filter_distribute.ordinal(), new ProtocolEntity(
                "http://crm.example/crm/mobile/zhidahao/v1/crm/mobile/customer/distribute",
                "http://203.0.113.11:8080/crm/mobile/zhidahao/v1/crm/mobile/customer/distribute",
                new ZhiDaParam[]{ZhiDaParam.app_id}));

        // 订单管理接口
        mProtocolEntities.put(ZhiDaType.hummer_static_order.ordinal(), new ProtocolEntity(
                "http://crm.example/crm/mobile/hummerapi/PharmacyMerhants/getOrderInfo",
                "http://dev1.example:8080/crm/mobile/hummerapi/PharmacyMerhants/getOrderInfo",
                new ZhiDaParam[]{ZhiDaParam.app_id, ZhiDaParam.start, ZhiDaParam.end,
                        ZhiDaParam.pn, ZhiDaParam.ps, ZhiDaParam.order}));

        // 优惠券管理接口
        mProtocolEntities.put(ZhiDaType.hummer_coupon_detail.ordinal(), new ProtocolEntity(
                "http://crm.example/crm/mobile/hummerapi/coupon/detail",
                "http://dev1.example:8080/crm/mobile/hummerapi/coupon/detail",
                new ZhiDaParam[]{ZhiDaParam.app_id, ZhiDaParam.s_date, ZhiDaParam.e_date,
                        ZhiDaParam.pn, ZhiDaParam.ps, ZhiDaParam.order,
                        ZhiDaParam.hour, ZhiDaParam.type}));

    // 单个优惠券管理接口
    mProtocolEntities.put(ZhiDaType.hummer_coupon_single.ordinal(), new ProtocolEntity(
            "http://crm.example/crm/mobile/hummerapi/coupon/single",
            "http://dev1.example:8080/crm/mobile/hummerapi/coupon/single", new ZhiDaParam[]{ZhiDaParam.app_id,
                ZhiDaParam.s_date, ZhiDaParam.e_date, ZhiDaParam.pn, ZhiDaParam.ps, ZhiDaParam.type}));

    // 客户管理/客户檔案/在线订单-订单搜索/订单列表接口
    mProtocolEntities.put(ZhiDaType.customer_order_search.ordinal(), new ProtocolEntity(
            "http://mobile.example/lightapp/crm/mobile/order/list/get_by_app_id",
            "http://dev3.example:8080/lightapp/crm/mobile/order/list/get_by_app_id", new ZhiDaParam[]{
            ZhiDaParam.app_id, ZhiDaParam.uid, ZhiDaParam.status, ZhiDaParam.page_start,
            ZhiDaParam.page_size, ZhiDaParam.ret_fields}));

    // 获取商品
        mProtocolEntities.put(ZhiDaType.commodity_goods.ordinal(), new ProtocolEntity(
                "http://shop-api.example/rest/crm/goods", "http://shop-api-dev.example:8222/rest/crm/goods",
                new ZhiDaParam[]{ZhiDaParam.appid, ZhiDaParam.bduss, ZhiDaParam.crm_hash, ZhiDaParam.input_source,
                        ZhiDaParam.api_source, ZhiDaParam.method_name, ZhiDaParam.data}));

        // 搜索商品
        mProtocolEntities.put(ZhiDaType.commodity_search.ordinal(), new ProtocolEntity(
                "http://shop-api.example/rest/crm/universalsku", "http://shop-api-dev.example:8222/rest/crm/universalsku", new ZhiDaParam[]{
                ZhiDaParam.appid, ZhiDaParam.fields, ZhiDaParam.event, ZhiDaParam.orderby,
                ZhiDaParam.page, ZhiDaParam.pagesize, ZhiDaParam.sp_no, ZhiDaParam.type,
                ZhiDaParam.api_source, ZhiDaParam.group_ignore,
                ZhiDaParam.input_source, ZhiDaParam.publish_status,
                ZhiDaParam.tag_id, ZhiDaParam.groupid,
                ZhiDaParam.title}));

        // 商品分类
        mProtocolEntities.put(ZhiDaType.commodity_group_list.ordinal(), new ProtocolEntity(
                "http://shop-api.example/rest/crm/universalsku", "http://shop-api-dev.example:8222/rest/crm/universalsku", new ZhiDaParam[]{
                ZhiDaParam.appid, ZhiDaParam.event, ZhiDaParam.type,
                ZhiDaParam.api_source, ZhiDaParam.input_source, ZhiDaParam.appid}));

        // 分类下的schema
        mProtocolEntities.put(ZhiDaType.commodity_schema.ordinal(), new ProtocolEntity(
                "http://shop-api.example/rest/crm/universalsku", "http://shop-api-dev.example:8222/rest/crm/universalsku", new ZhiDaParam[]{
                ZhiDaParam.event, ZhiDaParam.type, ZhiDaParam.api_source,
                ZhiDaParam.input_source, ZhiDaParam.appid, ZhiDaParam.groupid}));

        // 调用底石大店数据
        mProtocolEntities.put(ZhiDaType.commodity_shop.ordinal(), new ProtocolEntity(
                "http://shop-api.example/rest/crm/shopapi/shop/mastershopinfo",
                "http://shop-api-dev.example:8222/rest/crm/shopapi/shop/mastershopinfo", new ZhiDaParam[]{ZhiDaParam.appid}));

        // Sends only openid, unlike the other shop-api entries, which all send appid.
        mProtocolEntities.put(ZhiDaType.commodity_get_tplid.ordinal(), new ProtocolEntity(
                "http://shop-api.example/rest/crm/api/getappinfobyopenid",
                "http://shop-api-dev.example:8222/rest/crm/api/getappinfobyopenid", new ZhiDaParam[]{ZhiDaParam.openid}));

        // getRequestParams treats the file entry specially: its DataParam value is read as a local
        // path and sent as a file part, while appid and bduss go as plain fields.
        mProtocolEntities.put(ZhiDaType.commodity_upload_file.ordinal(), new ProtocolEntity(
                "http://files.example/fileoption/uploadfile", "http://files-dev.example:8200/fileoption/uploadfile",
                new ZhiDaParam[]{ZhiDaParam.appid, ZhiDaParam.file, ZhiDaParam.bduss}));


        //用户权限查看
        mProtocolEntities.put(ZhiDaType.coupon_privilege.ordinal(), new ProtocolEntity(
                "http://crm.example/crm/mobile/zhidahao/v1/marketing/console/privilege", "http://marketing-dev.example:8080/crm/mobile/zhidahao/v1/marketing/console/privilege", new ZhiDaParam[]{ZhiDaParam.app_id}));

        //新建/更新优惠券
        mProtocolEntities.put(ZhiDaType.coupon_create.ordinal(), new ProtocolEntity(
                "http://crm.example/crm/mobile/zhidahao/v1/marketing/console/coupon/create", "http://marketing-dev.example:8080/crm/mobile/zhidahao/v1/marketing/console/coupon/create",
                new ZhiDaParam[]{ZhiDaParam.app_id, ZhiDaParam.rule_id, ZhiDaParam.name, ZhiDaParam.title, ZhiDaParam.type, ZhiDaParam.amount, ZhiDaParam.least_cost_limit
                        , ZhiDaParam.total_num, ZhiDaParam.limited_type, ZhiDaParam.limited_num, ZhiDaParam.rule_enable_time, ZhiDaParam.rule_expire_time, ZhiDaParam.enable_time
                        , ZhiDaParam.expire_time, ZhiDaParam.coupon_abstract, ZhiDaParam.usage_scope, ZhiDaParam.usage_info, ZhiDaParam.check_type,
                        ZhiDaParam.trigger_cond, ZhiDaParam.tpl_color}));

        //提交优惠券，从编辑变成启用
        mProtocolEntities.put(ZhiDaType.coupon_commit.ordinal(), new ProtocolEntity(
                "http://crm.example/crm/mobile/zhidahao/v1/marketing/console/coupon/submit",
                "http://marketing-dev.example:8080/crm/mobile/zhidahao/v1/marketing/console/coupon/submit",
                new ZhiDaParam[]{ZhiDaParam.app_id, ZhiDaParam.rule_id}));

        //删除优惠券
        mProtocolEntities.put(ZhiDaType.coupon_delete.ordinal(), new ProtocolEntity(
                "http://crm.example/crm/mobile/zhidahao/v1/marketing/console/rule/delete",
                "http://marketing-dev.example:8080/crm/mobile/zhidahao/v1/marketing/console/rule/delete",
                new ZhiDaParam[]{ZhiDaParam.app_id, ZhiDaParam.rule_id}));

        //优惠券列表拉取
        mProtocolEntities.put(ZhiDaType.coupon_pull.ordinal(), new ProtocolEntity(
                "http://crm.example/crm/mobile/zhidahao/v1/marketing/console/rule/list", "http://marketing-dev.example:8080/crm/mobile/zhidahao/v1/marketing/console/rule/list",
                new ZhiDaParam[]{ZhiDaParam.app_id, ZhiDaParam.num, ZhiDaParam.page, ZhiDaParam.rule_type, ZhiDaParam.status}));

        //获取单个优惠券列表详情
        mProtocolEntities.put(ZhiDaType.coupon_pull_single.ordinal(), new ProtocolEntity(
                "http://crm.example/crm/mobile/zhidahao/v1/marketing/console/rule/get", "http://marketing-dev.example:8080/crm/mobile/zhidahao/v1/marketing/console/rule/get",
                new ZhiDaParam[]{ZhiDaParam.app_id, ZhiDaParam.rule_id}));

        //商品列表拉取
        mProtocolEntities.put(ZhiDaType.coupon_shop_splistall.ordinal(), new ProtocolEntity(
                "http://crm.example/crm/mobile/zhidahao/v1/marketing/console/rule/splistall", "http://marketing-dev.example:8080/crm/mobile/zhidahao/v1/marketing/console/rule/splistall",
                new ZhiDaParam[]{ZhiDaParam.app_id, ZhiDaParam.rule_id, ZhiDaParam.num}));

        //已关联商品列表拉取
        mProtocolEntities.put(ZhiDaType.coupon_shop_splist.ordinal(), new ProtocolEntity(
                "http://crm.example/crm/mobile/zhidahao/v1/marketing/console/rule/splist", "http://marketing-dev.example:8080/crm/mobile/zhidahao/v1/marketing/console/rule/splist",
                new ZhiDaParam[]{ZhiDaParam.app_id, ZhiDaParam.rule_id, ZhiDaParam.num, ZhiDaParam.rel_type}));

        //商品关联提交
        mProtocolEntities.put(ZhiDaType.coupon_shop_submit.ordinal(), new ProtocolEntity(
                "http://crm.example/crm/mobile/zhidahao/v1/marketing/console/rule/spsubmit", "http://marketing-dev.example:8080/crm/mobile/zhidahao/v1/marketing/console/rule/spsubmit",
                new ZhiDaParam[]{ZhiDaParam.app_id, ZhiDaParam.rule_id, ZhiDaParam.sp_no}));

        //商品删除删除
        mProtocolEntities.put(ZhiDaType.coupon_shop_delete.ordinal(), new ProtocolEntity(
                "http://crm.example/crm/mobile/zhidahao/v1/marketing/console/rule/spdelete", "http://marketing-dev.example:8080/crm/mobile/zhidahao/v1/marketing/console/rule/spdelete",
                new ZhiDaParam[]{ZhiDaParam.app_id, ZhiDaParam.rule_id, ZhiDaParam.sp_no}));

        //优惠券主题色拉取
        mProtocolEntities.put(ZhiDaType.coupon_pull_color.ordinal(), new ProtocolEntity(
                "http://crm.example/crm/mobile/zhidahao/v1/marketing/console/coupon/color", "http://marketing-dev.example:8080/crm/mobile/zhidahao/v1/marketing/console/coupon/color",
                new ZhiDaParam[]{}));

        //爱番地点拉取
        mProtocolEntities.put(ZhiDaType.shop_tomap_pull.ordinal(), new ProtocolEntity(
                "http://stores.example/lightcmsexternal/lbc", "http://stores-dev1.example:8240/lightcmsexternal/lbc",
                new ZhiDaParam[]{ZhiDaParam.app_id, ZhiDaParam.page_idx, ZhiDaParam.event, ZhiDaParam.page_size}));

        //添加爱番门店接口
        mProtocolEntities.put(ZhiDaType.shop_address_add.ordinal(), new ProtocolEntity(
                "http://stores.example/lightcmsexternal/lbc", "http://stores-dev2.example:8242/lightcmsexternal/lbc", new ZhiDaParam[]{
                ZhiDaParam.event, ZhiDaParam.app_id, ZhiDaParam.sp_name, ZhiDaParam.address_street,
                ZhiDaParam.province_id, ZhiDaParam.city_id, ZhiDaParam.region_id, ZhiDaParam.coordinate_x,
                ZhiDaParam.coordinate_y, ZhiDaParam.hotline, ZhiDaParam.sp_img, ZhiDaParam.topen,
                ZhiDaParam.tclose}));

        //更新门店接口
        mProtocolEntities.put(ZhiDaType.shop_address_update.ordinal(), new ProtocolEntity(
                "http://stores.example/lightcmsexternal/lbc"
                , "http://stores-dev2.example:8242/lightcmsexternal/lbc",
                new ZhiDaParam[]{
                        ZhiDaParam.event
                        , ZhiDaParam.sp_no, ZhiDaParam.app_id
                        , ZhiDaParam.sp_name, ZhiDaParam.address_street
                        , ZhiDaParam.province_id, ZhiDaParam.city_id, ZhiDaParam.region_id
                        , ZhiDaParam.coordinate_x, ZhiDaParam.coordinate_y, ZhiDaParam.hotline
                        , ZhiDaParam.sp_img, ZhiDaParam.topen, ZhiDaParam.tclose}));

    }

    /**
     * Looks up the entity by the ordinal-based index and returns its URL.
     */
    @Override
    public String getRequestUrl(final int protocolIndex) {
        // SparseArray.get returns null for a key that was never put, so an out-of-range int or the
        // ordinal of an unregistered ZhiDaType lands here as null.
        ProtocolEntity protocolEntity = mProtocolEntities.get(protocolIndex);
        // Returns null rather than throwing when nothing is registered, so callers must handle a
        // missing URL.
        return protocolEntity != null ? protocolEntity.getUrl() : null;
    }

    /**
     * Returns the entity's ZhiDaParam list, typed as Enum<?>[] to fit the ProtocolExt signature.
     */
    @Override
    public Enum<?>[] getInputParams(final int protocolIndex) {
        ProtocolEntity protocolEntity = mProtocolEntities.get(protocolIndex);
        // A null result makes getRequestParams send no fields at all.
        return protocolEntity != null ? protocolEntity.getParams() : null;
    }

    /**
     * Resolves the name against ZhiDaType, not ZhiDaParam, so the expected input is a request-kind
     * string such as "order_info".
     */
    @Override
    public Enum<?> getParamType(final String paramName) {
        // If this returns null, getRequestParams skips every field and returns an empty body.
        return FrwUtils.convertStringToEnum(ZhiDaType.class, paramName);
    }

    /**
     * Builds a new map on every call, so a caller can change it without touching later results.
     */
    @Override
    protected Map<String, String> getFixedParams() {
        Map<String, String> params = new HashMap<String, String>();
        // The keys come from ZhiDaParam.name(), so they match the field names used in the
        // per-request parameter lists; how ProtocolExt merges them with those fields is decided
        // there.
        params.put(ZhiDaParam.crm_hash.name(), "");
        params.put(ZhiDaParam.bduss.name(), "");
        return params;
    }

    /**
     * Builds the POST body for one request. For example, dpt_type "order_info" resolves to
     * ZhiDaType.order_info, whose ordinal finds the entity registered with {sid, order_id}. The
     * body then gets sid and then order_id, each holding whatever string the DataParam has under
     * that key. An unknown type name, or a type with no entity, returns an empty RequestParams
     * rather than null.
     */
    @Override
    public RequestParams getRequestParams(final DataParam data) {
        // A fresh RequestParams on each call keeps fields from one request out of the next.
        RequestParams params = new RequestParams();
        // The request kind travels inside the same DataParam as the field values, under the
        // dpt_type key.
        Enum<?> paramType = getParamType(data.getString(DataParam.DataParamType.dpt_type));
        if (paramType != null) {
            // Uses the same ordinal key the static block used in put, which ties the ZhiDaType
            // constant to its table entry.
            Enum<?>[] Inputs = getInputParams(paramType.ordinal());
            if (Inputs != null) {
                // Fields are added in the entity's array order, one body parameter per array
                // element.
                for (int i = 0; i < Inputs.length; i++) {
                    // The enum constant's name is the literal key sent in the body, so renaming a
                    // ZhiDaParam constant changes what the server receives.
                    String key = Inputs[i].name();
                    // Every listed key is added even when the DataParam holds nothing for it;
                    // whatever getString returns is passed on as the field value.
                    String value = data.getString(Inputs[i]);
                    // Only the parameter named exactly "file" is sent as a file part. Its value
                    // must be a non-null path, because new File(null) throws NullPointerException.
                    // The content type is always image/jpg, whatever the file holds.
                    if (TextUtils.equals(key, "file")) {
                        // 文件参数以图片形式上传
                        params.addBodyParameter("file", new File(value), "image/jpg");
                    } else {
                        // All other values go in as plain string body fields under the enum name.
                        params.addBodyParameter(key, value);
                    }
                }
            }
        }
        // Logged whether or not any field was added, including for an unresolved type.
        LogUtils.d("debug_api", "get request post param done.");
        return params;
    }

    /**
     * Lists the field names any endpoint may send. The entities in the static block reference
     * these constants, and getRequestParams uses each one both as the body key, via name(), and as
     * the key for reading the value from DataParam. Sending a new field needs a constant here and
     * its addition to that request's entity array; several constants here are used by no entity.
     */
    public static enum ZhiDaParam {
        // 智搭好所有参数均在此

        // 公用
        areacode, level, pn, ps, app_id,

        // 订单列表与详情
        order_status, cmt_satatus, // 用户评论状态
        im_status, region_l1, region_l2, channel, id, remark_name, url, gender, age,
        fun_car, // 爱好
        interests, // 兴趣
        access_token, callback, title, content, region_codes, channel_type, limit, auth_type,
        apply_reason, sid,

        topic_id,
        // 系统
        os_type, os_version,

        // 用户
        crm_hash, bduss,

        // 时间段
        range_start_time, range_end_time, status, // 订单状态
        od_by, // 排序
        sort, // 排序

        /**
         * order and orderby are separate keys: the statistics, order-info and coupon-detail
         * entries send order, while commodity_search sends orderby.
         */
        order_id, order_no, mobile, offset, sign, is_online, range, start, end, bdstoken, order, orderby, type,
        code, vcode, vtoken, flag,

        // 关键词访客
        wd,

        // 智搭好参数
        fields,

        // 爱番参数
        at_site_list, at_query_info,

        // 智搭好参数
        hummer_get_info,

        // 系统配置，参数
        version, debug,

        /**
         * groupid is shared by customer_list, customer_search, commodity_search and
         * commodity_schema, so a DataParam value under it reaches whichever of those requests is
         * built.
         */
        groupid, uid, keyword, timestamp, begin, pl_id,

        /**
         * s_date and e_date are the date-range keys of the two hummer coupon entries; other
         * statistics entries use start and end instead.
         */
        s_date, e_date, hour, post_param,

        /**
         * file is the single key that getRequestParams turns into a file upload, and user is sent
         * only by release_status.
         */
        time_range, follow_status, order_amount_range, summary, start_date, end_date, user, file, input_file_type,
        // 商品相关
        api_source, group_ignore, input_source, publish_status, tag_id, appid, method_name, data, post_data,
        /**
         * pagesize, without an underscore, is sent by commodity_search; openid is sent only by
         * commodity_get_tplid.
         */
        pagesize, openid,

        // 优惠券待插入相关
        total_num, rule_enable_time, rule_expire_time, name, check_type, enable_time, expire_time, filename,
        /**
         * rule_id identifies a coupon rule across the create, commit, delete, fetch and
         * product-link entries.
         */
        filehash, rule_id, coupon_abstract, amount, tpl_id, tpl_color, usage_info, usage_scope,
        least_cost_limit, trigger_cond, limited_type, limited_num, push_title, push_detail, callback_url,
        callback_type,

        /**
         * page and type are reused across unrelated services: page by coupon_pull and
         * commodity_search, type by the coupon and commodity entries.
         */
        page, rule_type, num, sp_no, rel_type, coupon_status,

        //门店管理
        page_idx, page_size, b_status, hidden_status, visited, event, sp_name, address_street,
        /**
         * page_size, with an underscore, is a distinct key from pagesize; shop_tomap_pull and
         * customer_order_search send this one, and page_start is used only by
         * customer_order_search.
         */
        province_id, city_id, region_id, coordinate_x, coordinate_y, hotline, sp_img, page_start,
        ret_fields, topen, tclose
    }

    /**
     * The constant names are the strings accepted under dpt_type, and the ordinals are the keys of
     * mProtocolEntities. Listing order therefore matters only in that both sides must come from
     * the same build. A constant with no entity gets a null URL and an empty body.
     */
    public static enum ZhiDaType {
        /**
         * No entity is registered for sub_area_list in the static block.
         */
        sub_area_list, //区域查询
        order_list,//订单列表
        order_info,//订单详情
        status_customer_general,//客户总数
        status_keyword_visit,//关键词与访客
        at_site_list,//爱番推广列表
        hummer_get_info,//查询账号信息--账号管理
        sys_conf,//系统配置
        check_update,//版本检查
        group_list,//分组列表
        customer_list,//分组客户列表
        interpose_remark_name,//备注客户名称
        customer_detail,//客户详情
        customer_chat_check,//判断该客户的聊天限制情况
        customer_search,//客户搜索
        customer_order_search,//客户订单搜索
        customer_filter_distribute,//app_id聊天限制分布
        get_by_app_id,//根据app_id 获取智搭号信息
        get_order_app_info,//获取订单相关的各种概要信息，这个是根据开始结束时间查询
        release_status,//发布状态查询
        hummer_coupon_detail,//优惠券 品类
        hummer_static_order,//门店订单
        hummer_coupon_single,//单个优惠券 品类
        commodity_goods,//获取商品
        commodity_search,//搜索商品
        /**
         * commodity_search, commodity_group_list and commodity_schema share the same universalsku
         * URL and differ only in the fields they send.
         */
        commodity_group_list,//获取商品分组
        commodity_schema,//获取schema
        commodity_shop,//调用底石大店数据
        /**
         * commodity_upload_file is the only entry whose field list includes file, so it is the
         * only one that sends a file part.
         */
        commodity_upload_file,
        commodity_get_tplid,
        /**
         * Posts to a separate URL from order_list and adds time_range to the same field list.
         */
        order_list2, //优化后列表
        coupon_create, //创建优惠券
        /**
         * No entity is registered for coupon_update; the coupon_create entry already includes
         * rule_id among its fields.
         */
        coupon_update, //更新优惠券
        coupon_commit, //提交优惠券
        coupon_delete, //删除优惠券
        coupon_pull, //优惠券列表拉取
        coupon_shop_delete, //商品关联删除
        coupon_shop_splist, //优惠券商品关联列表拉取
        coupon_shop_splistall, //优惠券商品列表拉取
        coupon_privilege, //用户权限查询
        coupon_pull_single, //获取单个优惠券列表详情
        coupon_shop_submit, //商品关联提交
        coupon_pull_color, //优惠券主题色拉取
        /**
         * shop_tomap_pull, shop_address_add and shop_address_update post to the same lbc path, and
         * all three include an event field.
         */
        shop_tomap_pull, //爱番工具，拉取所有
        shop_address_add, //门店添加
        shop_address_update, //门店更新
    }

    /**
     * Returns true for a null reply. Otherwise it returns true when either errorCode or code is
     * non-empty and not "0"; a missing or empty field counts as success. Example: errorCode "0"
     * with code null gives false, and errorCode "" with code "121" gives true.
     */
    public static boolean isErrorResponse(ZhiDaEntity response) {
        if (response == null) {
            return true;
        }
        // TextUtils.isEmpty is checked first, so equals is never called on a null errorCode.
        boolean errorCodeIsNotEmpty = !TextUtils.isEmpty(response.errorCode) && !response
                .errorCode.equals("0");
        // Same rule as errorCode, applied to the separate code field.
        boolean codeIsNotEmpty = !TextUtils.isEmpty(response.code) && !response.code.equals("0");
        boolean result = (response == null || errorCodeIsNotEmpty || codeIsNotEmpty);
        return result;
    }

    /**
     * Returns false for a null reply, so a missing reply counts as an error in isErrorResponse but
     * not as a bduss problem here. Returns true when errorCode is "121" or "103", or when code is
     * "121". Example: code "103" with errorCode null gives false.
     */
    public static boolean isBdussInvalid(ZhiDaEntity response) {
        if (response == null) {
            return false;
        }

        // TextUtils.equals accepts null arguments, so an absent field simply compares unequal to
        // the constant instead of throwing.
        boolean bduss_invaild1 = TextUtils.equals(response.errorCode, BDUSS_INVAILD_ERROR_CODE);
        boolean bduss_invaild2 = TextUtils.equals(response.errorCode,
                BDUSS_INVAILD_ERROR_CODE_COMMODITY);
        boolean bduss_invaild3 = TextUtils.equals(response.code, BDUSS_INVAILD_ERROR_CODE);

        // The non-short-circuit | only combines three booleans that are already computed, so the
        // order of the checks does not change the result.
        return (response != null && bduss_invaild1) | bduss_invaild3 | bduss_invaild2;
    }
}
