// Stand-in for the map SDK's com.baidu.mapapi.search.geocode.GeoCoder (outside code, not in the
// repository). No search service: it answers from the app's own area tree (asset areacode.json,
// {"content": "<tree JSON>"}, each node {area_name, area_code, geo: "lat,lng", sub: [...]}).
// The city is found by name; inside it, the district whose name starts the address gives the
// point, else the city's own point. An unknown city gives a result without a location. The
// answer comes on the main looper, as the SDK's does.
package com.baidu.mapapi.search.geocode;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class GeoCoder {

    private static JSONObject sTree;

    private OnGetGeoCoderResultListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean destroyed;

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public boolean geocode(GeoCodeOption option) {
        final String address = option.address == null ? "" : option.address;
        // The point is looked up at once on the calling thread from the local tree, not by the
        // SDK's network search; only the delivery to the listener waits for the main looper.
        final LatLng location = locate(option.city, address);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && listener != null) {
                    listener.onGetGeoCodeResult(new GeoCodeResult(address, location));
                }
            }
        });
        return true;
    }

    public void destroy() {
        destroyed = true;
        listener = null;
    }

    private static LatLng locate(String city, String address) {
        JSONObject node = find(tree(), city);
        if (node == null) {
            return null;
        }
        JSONArray sub = node.optJSONArray("sub");
        for (int i = 0; sub != null && i < sub.length(); i++) {
            JSONObject district = sub.optJSONObject(i);
            String name = district.optString("area_name", "");
            if (name.length() > 0 && address.startsWith(name) && parse(district) != null) {
                return parse(district);
            }
        }
        return parse(node);
    }

    private static JSONObject find(JSONObject node, String name) {
        if (node == null || name == null) {
            return null;
        }
        if (name.equals(node.optString("area_name"))) {
            return node;
        }
        JSONArray sub = node.optJSONArray("sub");
        for (int i = 0; sub != null && i < sub.length(); i++) {
            JSONObject found = find(sub.optJSONObject(i), name);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static LatLng parse(JSONObject node) {
        String[] parts = node.optString("geo", "").split(",");
        if (parts.length != 2) {
            return null;
        }
        try {
            return new LatLng(Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static synchronized JSONObject tree() {
        if (sTree == null) {
            try {
                Application app = (Application) Class.forName("android.app.ActivityThread")
                        .getMethod("currentApplication").invoke(null);
                InputStream in = app.getAssets().open("areacode.json");
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
                in.close();
                String content = new JSONObject(out.toString("UTF-8")).getString("content");
                sTree = new JSONObject(content);
            } catch (Exception e) {
                return null;
            }
        }
        return sTree;
    }
}
