/*
 * ZhiDaEntity subtype that adds no data; only its type sets it apart.
 */
package com.baidu.clouda.mobile.bundle.order.entity;

import com.baidu.clouda.mobile.manager.protocol.zhida.entity.ZhiDaEntity;

public class NetworkErrorEntity extends ZhiDaEntity {

}
