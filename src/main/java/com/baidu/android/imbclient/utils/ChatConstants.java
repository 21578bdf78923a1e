/*
 * Shared constants for the chat screens: tags, integer codes for Handler messages on the detail
 * and record screens, input modes, audio formats, picker positions, activity request codes,
 * quick-reply actions and limits, and key strings. The file holds constants only, with no logic.
 */
package com.baidu.android.imbclient.utils;

/**
 * 聊天相关常量
 */
public class ChatConstants {

    public static final String CHATCONTACT_TAG = "chatcontact_tag";

    public static final String CHATRECORD_TAG = "chatrecord_tag";

    /**
     * Handler消息：聊天详情
     */
    public static final int DETAIL_MSG_ID_SEND_NEW_MSG = 0;
    /**
     * Detail message codes leave gaps (1 and 3 are not defined) and reuse values that the record
     * codes below also use, so a code only identifies a message within its own set.
     */
    public static final int DETAIL_MSG_ID_UPDATE_MSG_STATUS = 2;
    public static final int DETAIL_MSG_ID_CLEAR_DATA = 4;
    public static final int DETAIL_MSG_ID_ADD_MSG_TO_LIST = 5;
    public static final int DETAIL_MSG_ID_RESEND_MSG = 6;
    public static final int DETAIL_MSG_ID_UPDATE_UI = 7;
    public static final int DETAIL_MSG_ID_START_AUDIO_ANIM = 8;
    public static final int DETAIL_MSG_ID_STOP_AUDIO_ANIM = 9;
    //历史消息拉取完成
    public static final int DETAIL_MSG_ID_FETCH_MESSAGE_COMPLETE = 10;
    public static final int DETAIL_MSG_ID_SHOW_ERROR_MSG = 11;
    public static final int DETAIL_MSG_ID_AUDIO_COUNT_DOWN_MSG = 12;
    public static final int DETAIL_MSG_ID_NO_MORE_TIPS_MSG = 13;
    public static final int DETAIL_MSG_ID_FETCH_MSG = 14;
    public static final int DETAIL_MSG_ID_SCROLL_BOTTOM = 15;

    /**
     * Handler消息：聊天记录
     */
    public static final int RECORD_MSG_ID_ADD_RECORD_INIT = 0;
    /**
     * The record codes overlap the detail codes, for example both sets have 0 and 2, so a record
     * code means something only to a handler of record messages.
     */
    public static final int RECORD_MSG_ID_UPDATE_RECORD = 1;
    public static final int RECORD_MSG_ID_UPDATE_HEAD = 2;
    public static final int RECORD_MSG_ID_CLEAR_DATA = 3;
    public static final int RECORD_MSG_ID_RECORD_ALL_SHOWED = 5;
    public static final int RECORD_MSG_ID_SHOW_TOAST = 6;
    public static final int RECORD_MSG_ID_ADD_RECORD_LOADMORE = 7;
    public static final int RECORD_MSG_ID_DELETE_RECORD = 8;

    /**
     * appId改变时清空数据
     */
    public static final int RECORD_MSG_UPDATE_APP_ID_CLEAR = 10;

    /**
     * Input modes are numbered 0 to 5 without gaps, so they can be compared or switched on as
     * plain ints.
     */
    public static final int MODE_NORMAL = 0;
    public static final int MODE_SHOW_MORE = 1;
    public static final int MODE_AUDIO = 2;
    public static final int MODE_ENTRY = 3;
    public static final int MODE_QUICKMSG = 4;
    public static final int MODE_QUICKMSG_MORE = 5;

    /**
     * This is the upper limit for the duration of an audio recording.
     */
    public static final int MAX_AUDIO_DURATION = 50000;

    /**
     * The audio format codes are 0 to 2, each distinct.
     */
    public static final int FORMAT_MP3 = 0;
    public static final int FORMAT_AMR = 1;
    public static final int FORMAT_AAC = 2;

    /**
     * Positions 0 to 2 index the capture, gallery and coupon entries in order.
     */
    public static final int START_CAPTURE_POSITION = 0;
    public static final int START_GALLERY_POSITION = 1;
    public static final int START_COUPON_POSITION = 2;

    /**
     * 联系人备注名请求码
     */
    public final static int CONTACT_REMARK_NAME_REQUEST_CODE = 1;

    /**
     * 消息进入聊天界面初始默认拉取10条消息
     */
    public static final int DEFAULT_FETCH_MESSAGE_COUNT = 10;

    /**
     * 刷新加载消息进入聊天界面加载10条消息
     */
    public static final int REFRESH_LOAD_FETCH_MESSAGE_COUNT = 10;

    /**
     * 最大重试次数
     */
    public static final int MAX_RETRY_NUM = 3;

    /**
     * The quick-reply action codes 0 to 3 are distinct from one another.
     */
    public static final int QUICKMSG_MORE_MODIFY = 0;
    public static final int QUICKMSG_MORE_DELETE = 1;
    public static final int QUICKMSG_MORE_ADD = 2;
    public static final int QUICKMSG_MORE_SEND = 3;

    /**
     * At most this many quick-reply messages are shown.
     */
    public static final int QUICKMSG_MORE_MSG_SHOW_LIMIT = 4;

    /**
     * 快捷回复自定义输入字数限制
     */
    public static final int QUICKMSG_MORE_INPUT_LIMIT_COUNT = 30;

    /**
     * 拍摄照片请求
     */
    public static final int CAPTURE_IMAGE_ACTIVITY = 100;
    /**
     * 图库选择照片请求
     */
    public static final int PICK_IMAGE_ACTIVITY = 101;
    /**
     * 优惠券请求
     */
    public static final int COUPON_SELECT_ACTIVITY = 102;
    /**
     * 多图选择请求
     */
    public static final int MULTI_IMAGE_SELECTOR_ACTIVITY = 103;

    /**
     * These are string keys, and their values are the lowercase forms of the constant names.
     */
    public static final String GET_URL = "get_url";
    public static final String PUT_URL = "put_url";

    /**
     * 消息点击间隔限制在1秒内
     */
    public static final int RESPONSE_ITEM_CLICK_INTERVAL = 1000;
}
