/*
 * Builds the JSON body for a commodity search, by title words or by tag ids, with fixed defaults
 * for page size, returned fields, grouping and order. The two toJsonData overloads differ only in
 * where the int page sits, and that order picks which constructor runs and so which filter field
 * is set. Both return an empty string when appId is empty or serialization fails.
 */
package com.baidu.clouda.mobile.bundle.commodity.param;

import android.text.TextUtils;

import com.baidu.clouda.mobile.utils.CommonUtils;
import com.baidu.clouda.mobile.utils.JsonUtils;
import com.baidu.clouda.mobile.utils.LogUtils;

public class CommoditySearchParam {
    @JsonUtils.JsonField("appid")
    public int appid;
    
    @JsonUtils.JsonField("publish_status")
    public String pulbishStatus;
    
    @JsonUtils.JsonField("title")
    public String titile;
    
    @JsonUtils.JsonField("tag_id")
    public String tagId;
    
    /**
     * Default page 1; both constructors overwrite it with curPage.
     */
    @JsonUtils.JsonField("page")
    public int page = 1;
    
    @JsonUtils.JsonField("pagesize")
    public int pageSize = 15;
    
    @JsonUtils.JsonField("fields")
    public String fileds = "detail_url";
    
    @JsonUtils.JsonField("sp_no")
    public long spNo;
    
    @JsonUtils.JsonField("groupid")
    public String groupId;
    
    @JsonUtils.JsonField("input_source")
    public String inputSource;
    
    @JsonUtils.JsonField("group_ignore")
    public String groupIgnore = "447";
    
    @JsonUtils.JsonField("orderby")
    public String orderBy = "up_time_desc";
    
    /**
     * Tag search sets tag_id and leaves title null.
     */
    public CommoditySearchParam(String appId, String status, int curPage, String tagIds) {
        // A non-numeric appId becomes 0 rather than throwing.
        this.appid = CommonUtils.parseInt(appId, 0);
        this.pulbishStatus = status;
        this.tagId = tagIds;
        this.page = curPage;
        
    }
    
    /**
     * Keyword search sets title and leaves tag_id null. The page is the last argument here and the
     * third in the tag overload.
     */
    public CommoditySearchParam(String appId, String status, String words, int curPage) {
        this.appid = CommonUtils.parseInt(appId, 0);
        this.pulbishStatus = status;
        this.titile = words;
        this.page = curPage;
        
    }
    
    public static String toJsonData(String appId, String status, String words, int curPage) {
        // Starts as an empty string, not null, so callers get "" when appId is empty or toJson
        // throws.
        String result = "";
        if ((!TextUtils.isEmpty(appId))) {
            try {
                CommoditySearchParam param = new CommoditySearchParam(appId, status, words,
                        curPage);
                result = JsonUtils.toJson(param);
                LogUtils.d2("debug_api", "result=" + result);
            } catch (Exception e) {
                LogUtils.e1("e=" + e);
            }
        }
        
        return result;
    }
    
    /**
     * Page before tag ids routes to the tag-search constructor.
     */
    public static String toJsonData(String appId, String status, int curPage, String tagIds) {
        String result = "";
        if ((!TextUtils.isEmpty(appId))) {
            try {
                CommoditySearchParam param = new CommoditySearchParam(appId, status, curPage,
                        tagIds);
                result = JsonUtils.toJson(param);
                LogUtils.d2("debug_api", "result=" + result);
            } catch (Exception e) {
                LogUtils.e1("e=" + e);
            }
        }
        
        return result;
    }
    
}
