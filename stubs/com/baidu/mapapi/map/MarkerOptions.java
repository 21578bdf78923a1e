// Stand-in for the map SDK's com.baidu.mapapi.map.MarkerOptions (outside code, not in the
// repository).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MarkerOptions extends OverlayOptions {
    BitmapDescriptor icon;
    /**
     * Stored but never read: markers are drawn and hit-tested in the order they were added, while
     * the SDK orders overlapping markers by zIndex.
     */
    int zIndex;
    boolean draggable;
    LatLng position;

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions zIndex(int zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    public MarkerOptions draggable(boolean draggable) {
        this.draggable = draggable;
        return this;
    }

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }
}
