// Stand-in for the map SDK's com.baidu.mapapi.map.BaiduMap (outside code, not in the
// repository): keeps the centre, zoom, markers and info window its MapView shows.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

    public interface OnMarkerDragListener {
        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);

        void onMarkerDragStart(Marker marker);
    }

    private final MapView view;
    float zoom = 12f;
    LatLng center = new LatLng(0, 0);
    final List<Marker> markers = new ArrayList<Marker>();
    InfoWindow infoWindow;
    OnMarkerDragListener dragListener;

    BaiduMap(MapView view) {
        this.view = view;
    }

    public void setMapStatus(MapStatusUpdate update) {
        if (update.zoom != null) {
            // The zoom is taken as given and is not clamped to a range of levels, unlike the SDK's
            // map, which keeps the zoom inside the levels it supports.
            zoom = update.zoom;
        }
        if (update.target != null) {
            center = update.target;
        }
        view.invalidate();
    }

    /** No animation here: the new status applies at once. */
    public void animateMapStatus(MapStatusUpdate update) {
        setMapStatus(update);
    }

    public void clear() {
        markers.clear();
        infoWindow = null;
        view.invalidate();
    }

    public Overlay addOverlay(OverlayOptions options) {
        // Only MarkerOptions work here: any other OverlayOptions subclass fails this cast with a
        // ClassCastException, while the SDK also adds other overlay kinds such as polylines and
        // texts.
        Marker marker = new Marker((MarkerOptions) options);
        markers.add(marker);
        view.invalidate();
        return marker;
    }

    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
        dragListener = listener;
    }

    public void showInfoWindow(InfoWindow window) {
        infoWindow = window;
        view.invalidate();
    }

    public void hideInfoWindow() {
        infoWindow = null;
        view.invalidate();
    }

    public LatLng getCenter() {
        return center;
    }

    public List<Marker> getMarkers() {
        return markers;
    }

    public InfoWindow getInfoWindow() {
        return infoWindow;
    }
}
