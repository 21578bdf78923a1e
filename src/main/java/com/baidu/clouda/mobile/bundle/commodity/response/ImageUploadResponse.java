/*
 * Holds the url field parsed from an image upload reply, on top of what ZhiDaEntity carries.
 */
package com.baidu.clouda.mobile.bundle.commodity.response;

import com.baidu.clouda.mobile.manager.protocol.zhida.entity.ZhiDaEntity;

/**
 * 图片上传接口
 */
public class ImageUploadResponse extends ZhiDaEntity {
    public String url;
}
