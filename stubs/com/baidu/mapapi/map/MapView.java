// Stand-in for the map SDK's com.baidu.mapapi.map.MapView (outside code, not in the repository).
// No tiles: a plain view that draws the markers and the info window of its BaiduMap around the
// centre it is given (flat projection, 256 px per world width at zoom 0), and lets the user drag
// a draggable marker, which moves its position and calls the drag listener.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.mapapi.model.LatLng;

public class MapView extends View {

    private static final int MARKER_SIZE = 40;

    private final BaiduMap map;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Marker dragging;

    public MapView(Context context, BaiduMapOptions options) {
        super(context);
        map = new BaiduMap(this);
        setBackgroundColor(Color.rgb(0xE8, 0xF0, 0xE0));
    }

    public BaiduMap getMap() {
        return map;
    }

    /**
     * Both lifecycle calls are empty in this stub, while the SDK's MapView pauses and resumes its
     * map rendering in them.
     */
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        map.markers.clear();
        map.infoWindow = null;
    }

    private double pixelsPerDegree() {
        return 256 * Math.pow(2, map.zoom) / 360.0;
    }

    /** Screen point of a position: {x, y}. */
    public float[] toScreen(LatLng p) {
        double ppd = pixelsPerDegree();
        return new float[] {
                (float) (getWidth() / 2.0 + (p.longitude - map.center.longitude) * ppd),
                (float) (getHeight() / 2.0 - (p.latitude - map.center.latitude) * ppd)};
    }

    /** Position of a screen point. */
    public LatLng fromScreen(float x, float y) {
        double ppd = pixelsPerDegree();
        return new LatLng(map.center.latitude - (y - getHeight() / 2.0) / ppd,
                map.center.longitude + (x - getWidth() / 2.0) / ppd);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Marker marker : map.markers) {
            float[] p = toScreen(marker.position);
            Drawable icon = marker.icon != null && marker.icon.resId != 0
                    ? getResources().getDrawable(marker.icon.resId) : null;
            if (icon != null) {
                icon.setBounds((int) p[0] - MARKER_SIZE / 2, (int) p[1] - MARKER_SIZE,
                        (int) p[0] + MARKER_SIZE / 2, (int) p[1]);
                icon.draw(canvas);
            } else {
                paint.setColor(Color.RED);
                canvas.drawCircle(p[0], p[1] - MARKER_SIZE / 2, MARKER_SIZE / 2, paint);
            }
        }
        InfoWindow window = map.infoWindow;
        if (window != null && window.bitmap != null && window.bitmap.bitmap != null) {
            float[] p = toScreen(window.position);
            canvas.drawBitmap(window.bitmap.bitmap, p[0] - window.bitmap.bitmap.getWidth() / 2f,
                    p[1] + window.yOffset, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only marker drags are handled: a touch away from a draggable marker neither pans nor
        // zooms the map, unlike the SDK's map, which moves and zooms under the user's gestures.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragging = markerAt(event.getX(), event.getY());
                if (dragging != null && map.dragListener != null) {
                    map.dragListener.onMarkerDragStart(dragging);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging != null) {
                    dragging.position = fromScreen(event.getX(), event.getY());
                    invalidate();
                    if (map.dragListener != null) {
                        map.dragListener.onMarkerDrag(dragging);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging != null) {
                    dragging.position = fromScreen(event.getX(), event.getY());
                    invalidate();
                    Marker done = dragging;
                    dragging = null;
                    if (map.dragListener != null) {
                        map.dragListener.onMarkerDragEnd(done);
                    }
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /** The draggable marker under the point (its icon stands above its position), or null. */
    private Marker markerAt(float x, float y) {
        for (int i = map.markers.size() - 1; i >= 0; i--) {
            Marker marker = map.markers.get(i);
            float[] p = toScreen(marker.position);
            if (marker.draggable && Math.abs(x - p[0]) <= MARKER_SIZE
                    && y >= p[1] - MARKER_SIZE * 1.5f && y <= p[1] + MARKER_SIZE / 2f) {
                return marker;
            }
        }
        return null;
    }
}
