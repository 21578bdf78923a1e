package com.baidu.clouda.mobile.bundle.coupon.entity;

import com.baidu.clouda.mobile.manager.protocol.zhida.entity.ZhiDaEntity;

/**
 * 适用门店选择的全部门店
 *
 */
public class ShopChoseAllEntity extends ZhiDaEntity {

}
