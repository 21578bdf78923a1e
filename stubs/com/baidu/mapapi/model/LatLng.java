/*
 * Stand-in for the Baidu map SDK's com.baidu.mapapi.model.LatLng (not served by any registry).
 * zhida/address/ShopAddressHelper only keeps such values, so the type alone is needed here.
 */
package com.baidu.mapapi.model;

public class LatLng {
}
