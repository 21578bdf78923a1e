/*
 * Declares a response entity type that adds nothing to ZhiDaEntity.
 */
package com.baidu.clouda.mobile.bundle.coupon.response;

import com.baidu.clouda.mobile.manager.protocol.zhida.entity.ZhiDaEntity;

public class ShopChoseAllEntity extends ZhiDaEntity {
}
