/*
 * Shared string constants for the commodity screens: a help page address, tag and list keys, and
 * error codes.
 */
package com.baidu.clouda.mobile.bundle.commodity;

public class CommodityConstants {
    public static final String COMMODITY_NOSHOP_HELP_URL = "http://developer.baidu.com/static/community/commdity.html";

    public static final String COMMODITY_TAG_TAG = "commoditytag_tag";

    public static final String COMMODITY_TAGID = "tagId";

    public static final String COMMODITY_TAGNAME = "tagName";

    /**
     * The codes are strings, so they must be compared with equals rather than as numbers.
     */
    public final static String ERROR_SYSTEM = "151500";

    public final static String ERROR_DEL_HAS_GOODS = "151403";

    public final static String ERROR_ADD_EXISTS = "151400";

    public final static String ERROR_SUCC = "0";

    public static final String COMMODITY_LIST_TAG = "commoditylist_tag";

}
