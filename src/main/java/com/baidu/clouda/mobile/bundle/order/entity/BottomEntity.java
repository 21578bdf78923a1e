/*
 * List entity that holds a message and a GifImageView reference, extending ZhiDaEntity like the
 * other list-state entities.
 */
package com.baidu.clouda.mobile.bundle.order.entity;

import com.baidu.clouda.mobile.manager.protocol.zhida.entity.ZhiDaEntity;
import com.baidu.clouda.mobile.mdui.widget.GifImageView;

public class BottomEntity extends ZhiDaEntity {
    public String mMsg;

    public GifImageView mGifImageView;
}
