// Stand-in for the map SDK's com.baidu.mapapi.map.Marker (outside code, not in the repository):
// a marker on the stand-in map.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class Marker extends Overlay {
    final BitmapDescriptor icon;
    final boolean draggable;
    LatLng position;

    Marker(MarkerOptions options) {
        icon = options.icon;
        draggable = options.draggable;
        position = options.position;
    }

    public LatLng getPosition() {
        return position;
    }
}
