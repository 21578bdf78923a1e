// Stand-in for the map SDK's com.baidu.mapapi.map.BaiduMapOptions (outside code, not in the
// repository).
package com.baidu.mapapi.map;

public class BaiduMapOptions {
    /**
     * Kept but never read: the stub MapView shows no zoom controls whatever this is set to, unlike
     * the SDK, where it decides whether the zoom buttons appear.
     */
    boolean zoomControlsEnabled = true;

    public BaiduMapOptions zoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
        return this;
    }
}
