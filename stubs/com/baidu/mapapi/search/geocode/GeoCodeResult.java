// Stand-in for the map SDK's com.baidu.mapapi.search.geocode.GeoCodeResult (outside code, not in
// the repository). The location is null when nothing was found.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;

public class GeoCodeResult {
    private final String address;
    private final LatLng location;

    GeoCodeResult(String address, LatLng location) {
        this.address = address;
        this.location = location;
    }

    public LatLng getLocation() {
        return location;
    }
}
