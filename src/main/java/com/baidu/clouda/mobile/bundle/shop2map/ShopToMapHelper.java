/*
 * Builds the DataParam request for one page of the shop-to-map list. pullShopToMapList fills a
 * builder with the request type, the "list" event, the app id, the page index and a fixed page
 * size, builds it, and then lets BaiduAppSSOJni append its hash parameters to the built object
 * before returning it. For startPage 2 the request carries page_idx 2 and page_size 15, and the
 * listener receives a ShopToMapListEntity.
 */
package com.baidu.clouda.mobile.bundle.shop2map;

import android.content.Context;

import com.baidu.clouda.mobile.manager.data.DataManager.OnLoadDataListener;
import com.baidu.clouda.mobile.manager.data.DataParam;
import com.baidu.clouda.mobile.manager.data.DataParam.DataParamType;
import com.baidu.clouda.mobile.manager.protocol.zhida.ZhiDaProtocol.ZhiDaParam;
import com.baidu.clouda.mobile.manager.protocol.zhida.ZhiDaProtocol.ZhiDaType;
import com.baidu.sumeru.sso.BaiduAppSSOJni;

public class ShopToMapHelper {
    
    public static final int BEGIN = 0;
    /**
     * Sent as page_size on every request.
     */
    public static final int PS = 15;

    /**
     * 获取商户到地图列表
     */
    public static DataParam pullShopToMapList(Context context, String appId, int startPage, OnLoadDataListener listener) {
        DataParam dataParam = createPullParamBuilder(appId, startPage, listener).build();
        // Runs on the built DataParam, so the SSO parameters are added to the final request rather
        // than to the builder.
        appendSsoParam(context, dataParam);
        return dataParam;
    }
    
    private static DataParam.Builder createPullParamBuilder(String appId, int startPage, OnLoadDataListener listener) {
        return new DataParam.Builder()
                .setInt(DataParamType.dpt_type, ZhiDaType.shop_tomap_pull)
                .setBoolean(DataParamType.dpt_is_array, false)
                .setClass(ShopToMapListEntity.class)
                .setString(ZhiDaParam.event, "list")
                .setString(ZhiDaParam.app_id, appId)
                .setInt(ZhiDaParam.page_idx, startPage)
                .setInt(ZhiDaParam.page_size, PS)
                .setOnLoadDataListener(listener);
    }

    private static void appendSsoParam(Context context, DataParam dataParam) {
        BaiduAppSSOJni.appendHashParam(context, dataParam);
    }
}
