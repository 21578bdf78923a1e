/*
 * Drives the store-position map activity under Robolectric. openMap launches it with a latitude in
 * the x extra and a longitude in the y extra, then lays it out. One test drags the marker with a
 * down, move and up sequence and checks that the toolbar's select action finishes the activity
 * with the dropped point. The other checks that back finishes it with a cancelled result. The
 * server is started in setUp and stopped in tearDown, so nothing carries between tests.
 */
package com.baidu.clouda.mobile.web;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.baidu.clouda.mobile.zhida.address.ShopAddressHelper;
import com.baidu.clouda.mobile.zhida.address.ShopAddressMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import standin.StandInServer;

import static com.baidu.clouda.mobile.AppDriver.*;
import static com.baidu.clouda.mobile.web.WebPages.*;
import static org.junit.Assert.*;

/** Picking the store's position: the marker starts at the given point, is dragged, and comes back. */
@RunWith(RobolectricTestRunner.class)
public class ShopAddressMapTest {

    @Before
    public void setUp() throws Exception {
        server();
    }

    @After
    public void tearDown() {
        StandInServer.stop();
    }

    private static Activity openMap() throws Exception {
        // as the store editor opens it: x = latitude, y = longitude
        Activity map = launch(new Intent(app(), ShopAddressMap.class).putExtra("x", 23.08379).putExtra("y", 113.3172));
        // Laying out at 480 by 800 gives the map view a real size before the drag projects the
        // marker to screen pixels.
        layout(map);
        return map;
    }

    @Test
    public void draggedMarkerPositionComesBack() throws Exception {
        Activity map = openMap();
        MapView view = first(map.getWindow().getDecorView(), MapView.class);
        // Latitude is read from marker 0 and longitude from the map centre, so both extras are
        // covered.
        LatLng start = view.getMap().getMarkers().get(0).getPosition();
        assertEquals(23.08379, start.latitude, 1e-9);
        assertEquals(113.3172, view.getMap().getCenter().longitude, 1e-9);

        float[] from = view.toScreen(start);
        long t = SystemClock.uptimeMillis();
        // The gesture starts 10 px above the marker's projected point and moves 30 px right and 40
        // px up per step, ending 60 px right and 80 px above where it began. Moving up and right
        // on screen should raise both latitude and longitude, which the two assertions below
        // check.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from[0], from[1] - 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, from[0] + 30, from[1] - 50, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, from[0] + 60, from[1] - 90, 0));
        LatLng dropped = view.getMap().getMarkers().get(0).getPosition();
        assertTrue(dropped.latitude > start.latitude);
        assertTrue(dropped.longitude > start.longitude);
        assertNotNull(view.getMap().getInfoWindow());

        // the toolbar's "select"
        ShopAddressHelper.publishGetShopAddress(map);
        // Runs queued work so the effect of the select action shows before the activity state is
        // read.
        idle();
        ShadowActivity shadow = Shadows.shadowOf(map);
        assertTrue(map.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // getDoubleExtra falls back to 0 here, so a missing extra fails the comparison instead of
        // throwing.
        assertEquals(dropped.latitude, shadow.getResultIntent().getDoubleExtra("latitude", 0), 1e-9);
        assertEquals(dropped.longitude, shadow.getResultIntent().getDoubleExtra("longitude", 0), 1e-9);
    }

    @Test
    public void backReturnsNoPosition() throws Exception {
        Activity map = openMap();
        map.onBackPressed();
        idle();
        assertTrue(map.isFinishing());
        // RESULT_CANCELED is also an Activity's default result, so this holds as long as back
        // finishes without setting a result.
        assertEquals(Activity.RESULT_CANCELED, Shadows.shadowOf(map).getResultCode());
    }
}
