// Stand-in for the map SDK's com.baidu.mapapi.map.BitmapDescriptor (outside code, not in the
// repository): a drawable resource or a bitmap drawn from a view.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

public class BitmapDescriptor {
    final int resId;
    final Bitmap bitmap;

    BitmapDescriptor(int resId, Bitmap bitmap) {
        this.resId = resId;
        this.bitmap = bitmap;
    }
}
