/*
 * Plain holder for one string of area code content, with no behaviour of its own.
 */
package com.baidu.clouda.mobile.zhida.address.bean;

/***
 * 行政区域编码实体
 */
public class AreaCode {
	public String content;
}
