/*
 * Represents one new-message notification setting: notifyTag picks which setting, from the four
 * TYPE constants, and notifyChecked holds whether it is on. getText turns the tag into a localized
 * label, and equals matches settings by tag alone, so a list lookup finds a setting whatever its
 * checked state.
 */
package com.baidu.clouda.mobile.entity;

import android.content.Context;

import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.manager.data.BaseEntity;
import com.baidu.clouda.mobile.utils.JsonUtils;

/**
 * 新消息通知提示设置
 */
public class NotifySettingEntity extends BaseEntity {

    @JsonUtils.JsonIgnore
    public static final int TYPE_MAIN_SWITCH = 0;
    @JsonUtils.JsonIgnore
    public static final int TYPE_CHAT_SOUND = 1;
    @JsonUtils.JsonIgnore
    public static final int TYPE_CHAT_VIBRATE = 2;
    @JsonUtils.JsonIgnore
    public static final int TYPE_CHAT_NOTIFICATION = 3;

    public int notifyTag;
    public boolean notifyChecked;

    /**
     * A tag outside 0 to 3 matches no case and yields null, so callers must handle a missing
     * label.
     */
    public String getText(Context context) {
        String content = null;
        switch (notifyTag) {
        case TYPE_MAIN_SWITCH:
            content = context.getString(R.string.notify_main_switch);
            break;

        case TYPE_CHAT_SOUND:
            content = context.getString(R.string.notify_chat_sound);
            break;

        case TYPE_CHAT_VIBRATE:
            content = context.getString(R.string.notify_chat_vibrate);
            break;

        case TYPE_CHAT_NOTIFICATION:
            content = context.getString(R.string.notify_chat_notification);
            break;
        }

        return content;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof NotifySettingEntity) {
            NotifySettingEntity other = (NotifySettingEntity) o;
            return other.notifyTag == this.notifyTag;
        }
        return super.equals(o);
    }

}
