/*
 * Holds one process-wide helper for the shop address feature. It lazily loads a province, city and
 * district code tree from a bundled JSON asset. It keeps the latest map and shop coordinates and
 * the shop entity being edited, so screens can share them. It also broadcasts address events
 * through TplEventHub and builds the DataParam request that adds or updates a shop address. Tree
 * lookups go through parseAreaCode first, so the asset is read on first use, while the static
 * publish and request-building methods need no instance.
 */
package com.baidu.clouda.mobile.zhida.address;

import android.content.Context;

import com.baidu.android.imbclient.utils.AssetFileUtils;
import com.baidu.clouda.mobile.bundle.shop2map.ShopToMapListEntity;
import com.baidu.clouda.mobile.framework.FrwProp;
import com.baidu.clouda.mobile.manager.data.DataManager;
import com.baidu.clouda.mobile.manager.data.DataParam;
import com.baidu.clouda.mobile.manager.protocol.zhida.ZhiDaProtocol;
import com.baidu.clouda.mobile.manager.protocol.zhida.ZhiDaProtocol.ZhiDaParam;
import com.baidu.clouda.mobile.manager.protocol.zhida.entity.ZhiDaEntity;
import com.baidu.clouda.mobile.template.TplEventHub;
import com.baidu.clouda.mobile.utils.JsonUtils;
import com.baidu.clouda.mobile.zhida.address.bean.AreaCode;
import com.baidu.clouda.mobile.zhida.address.bean.AreaCodeSub;
import com.baidu.mapapi.model.LatLng;
import com.baidu.sumeru.sso.BaiduAppSSOJni;

import org.json.JSONException;

public class ShopAddressHelper {
    /**
     * Created by the first getInstance call and then returned by every later call.
     */
    private static ShopAddressHelper instance;
    private Context context;
    /**
     * areaCodeTree是一个树结构，分别从省，市，区划分
     */
    private AreaCodeSub areaCodeTree = null;
    private LatLng mapAddress;//获取的地图经纬度
    private LatLng shopAddress;//获取的店铺经纬度

    /**
     * Shop record shared between screens; it is only set and read through the accessors below, and
     * nothing in this class fills it.
     */
    private ShopToMapListEntity.ShopToMapEntity shopToMapEntity;
    
    private ShopAddressHelper(Context context) {
        this.context = context;
    }
    
    /**
     * Only the first call's context is used, reduced to its application context so the singleton
     * holds no Activity; later calls return the same object and ignore their argument.
     */
    public static ShopAddressHelper getInstance(Context context) {
        if (instance == null) {
            instance = new ShopAddressHelper(context.getApplicationContext());
        }
        return instance;
    }
    
    /**
     * The asset holds a wrapper whose content field is itself a JSON string, so parsing happens
     * twice: first into AreaCode, then content into the AreaCodeSub root. Once the tree is built,
     * later calls do nothing. If a parse exception is caught it is only printed and the tree stays
     * null, so the next call reads and parses the asset again.
     */
    public void parseAreaCode() {
        if (areaCodeTree == null) {
            String istr = AssetFileUtils.getFileContent(context, "areacode.json");
            try {
                AreaCode areaCode = JsonUtils.fromJson(istr, AreaCode.class);
                areaCodeTree = JsonUtils.fromJson(areaCode.content, AreaCodeSub.class);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获得树中的省级信息结点
     */
    public AreaCodeSub getProvince() {
        parseAreaCode();
        return areaCodeTree;
    }

    /**
     * 在根结点的子结点中查找代码与areaCode相等的结点，找不到时返回根结点
     */
    public AreaCodeSub getCity(int areaCode) {
        // Searches only the root's direct children. For example, getCity(42) returns the child
        // whose areaCode is 42. A code matching no child returns the root itself, so callers must
        // compare the result's code to tell a miss from a hit.
        AreaCodeSub provinceSub = getProvince();
        int i = 0;
        for (i = 0; i < provinceSub.sub.length; i++) {
            if (areaCode == provinceSub.sub[i].areaCode)
                return provinceSub.sub[i];
        }
        return provinceSub;
    }

    public AreaCodeSub getDistrict(int parentCode, int areaCode) {
        // Finds the parent through getCity, then searches that node's children. A miss at the
        // second level returns the parent node, and a miss at both levels returns the root.
        AreaCodeSub codeSub = getCity(parentCode);
        int i = 0;
        for (i = 0; i < codeSub.sub.length; i++) {
            if (areaCode == codeSub.sub[i].areaCode)
                return codeSub.sub[i];
        }
        return codeSub;
    }

    /**
     * 获取定位的经纬度
     */
    public LatLng getMapAddress() {
        return mapAddress;
    }

    /**
     * 设置定位的经纬度
     * 
     */
    public void setMapAddress(LatLng mapAddress) {
        this.mapAddress = mapAddress;
    }
    
    public LatLng getShopAddress() {
        return shopAddress;
    }
    
    public void setShopAddress(LatLng shopAddress) {
        this.shopAddress = shopAddress;
    }
    
    public ShopToMapListEntity.ShopToMapEntity getShopToMapEntity() {
        return shopToMapEntity;
    }
    
    public void setShopToMapEntity(ShopToMapListEntity.ShopToMapEntity shopToMapEntity) {
    	this.shopToMapEntity = shopToMapEntity;
    }
    
    /**
     * 发送获得地址信息的通知<br>
     * @param context 上下文
     */
    public static void publishGetShopAddress(Context context){
        // A null context publishes nothing. Otherwise a global action tagged notifyGetShopAddress
        // is sent, which ShopAddressMap handles by returning the picked coordinates and closing.
        if(context != null) {
            TplEventHub.OnGlobalAction o = new TplEventHub.OnGlobalAction(context.getApplicationContext());
            o.params = new FrwProp.Builder().setTag(TplEventHub.CrmParamType.notifyGetShopAddress).build();
            o.publish();
        }
    }
    
    /**
     * 发送上报地址信息的通知
     * @param context
     */
    public static void publishUploadShopAddress(Context context){
        // Same pattern with the notifyUploadShopAddress tag; a null context publishes nothing.
        if(context != null) {
            TplEventHub.OnGlobalAction o = new TplEventHub.OnGlobalAction(context.getApplicationContext());
            o.params = new FrwProp.Builder().setTag(TplEventHub.CrmParamType.notifyUploadShopAddress).build();
            o.publish();
        }
    }
    
    /**
     * 发送进入上报地址页面的通知
     * @param context
     */
    public static void publishEnterToUploadShopAddress(Context context){
        // Same pattern with the enterToUploadShopAddress tag; a null context publishes nothing.
        if(context != null) {
            TplEventHub.OnGlobalAction o = new TplEventHub.OnGlobalAction(context.getApplicationContext());
            o.params = new FrwProp.Builder().setTag(TplEventHub.CrmParamType.enterToUploadShopAddress).build();
            o.publish();
        }
    }
    
    /**
     * Returns null when entity is null. Both branches set dpt_is_array to false, event to "RY",
     * and topen and tclose to "0". They differ in request type, and only the update request
     * carries entity.spNo as sp_no.
     */
    private static DataParam.Builder buildShopAddressParamBuilder(ShopToMapListEntity.ShopToMapEntity entity, boolean isUpdate) {
        DataParam.Builder builder = null;
        if (entity != null) {
            if (isUpdate) {  //修改地址信息
                builder = new DataParam.Builder().setInt(DataParam.DataParamType.dpt_type, ZhiDaProtocol.ZhiDaType.shop_address_update)
                        .setBoolean(DataParam.DataParamType.dpt_is_array, false)
                        .setString(ZhiDaParam.event, "RY")
                        .setString(ZhiDaParam.app_id, entity.appId)
                        .setString(ZhiDaParam.sp_no, entity.spNo)
                        .setString(ZhiDaParam.sp_name, entity.name)
                        .setString(ZhiDaParam.province_id, entity.provinceId)
                        .setString(ZhiDaParam.city_id, entity.cityId)
                        .setString(ZhiDaParam.region_id, entity.districtId)
                        .setString(ZhiDaParam.address_street, entity.address)
                        .setString(ZhiDaParam.sp_img, entity.spImg)
                        .setString(ZhiDaParam.hotline, entity.telephone)
                        .setString(ZhiDaParam.coordinate_x, entity.pointX) 
                        .setString(ZhiDaParam.coordinate_y, entity.pointY)
                        .setString(ZhiDaParam.topen, "0")
                        .setString(ZhiDaParam.tclose, "0");
            } else {  //添加地址
                builder = new DataParam.Builder().setInt(DataParam.DataParamType.dpt_type, ZhiDaProtocol.ZhiDaType.shop_address_add)
                        .setBoolean(DataParam.DataParamType.dpt_is_array, false)
                        .setString(ZhiDaParam.event, "RY")
                        .setString(ZhiDaParam.app_id, entity.appId)
                        .setString(ZhiDaParam.sp_name, entity.name)
                        .setString(ZhiDaParam.province_id, entity.provinceId)
                        .setString(ZhiDaParam.city_id, entity.cityId)
                        .setString(ZhiDaParam.region_id, entity.districtId)
                        .setString(ZhiDaParam.address_street, entity.address)
                        .setString(ZhiDaParam.sp_img , entity.spImg)
                        .setString(ZhiDaParam.hotline, entity.telephone)
                        .setString(ZhiDaParam.coordinate_x, entity.pointX)
                        .setString(ZhiDaParam.coordinate_y, entity.pointY)
                        .setString(ZhiDaParam.topen, "0")
                        .setString(ZhiDaParam.tclose, "0");
            }
        }
        
        return builder;
    }
    
    public static DataParam buildCreateShopAddressParam(Context context, ShopToMapListEntity.ShopToMapEntity shopToMapEntity,
    		DataManager.OnLoadDataListener listener, boolean isUpdate) {
        DataParam.Builder builderNew = buildShopAddressParamBuilder(shopToMapEntity, isUpdate);

        // The response is parsed into ZhiDaEntity and reported to the given listener.
        builderNew.setClass(ZhiDaEntity.class)
                .setOnLoadDataListener(listener);

        DataParam paramNew = builderNew.build();
        // BaiduAppSSOJni works on the finished DataParam, so this runs after build and before the
        // param is returned to the caller.
        BaiduAppSSOJni.appendHashParam(context, paramNew);
        return paramNew;
    }
    

}
