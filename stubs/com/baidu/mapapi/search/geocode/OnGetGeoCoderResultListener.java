// Stand-in for the map SDK's com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener
// (outside code, not in the repository).
package com.baidu.mapapi.search.geocode;

public interface OnGetGeoCoderResultListener {
    void onGetGeoCodeResult(GeoCodeResult result);

    void onGetReverseGeoCodeResult(ReverseGeoCodeResult result);
}
