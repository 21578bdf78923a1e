/*
 * Robolectric tests of JssdkActivity and CRMBrowser that drive the bridge objects a page's script
 * would call, with StandInServer started for each test. Every container is reached the same way. A
 * helper starts it through ActivityUtils; next takes the started intent, builds the activity,
 * records in loaded the URL its WebView loaded during create, and then moves it to resumed. call
 * looks up a bridge object on the shadow WebView and invokes, by reflection, a public method that
 * carries @JavascriptInterface, so a method hidden from JavaScript fails the test. The _nuwaExec
 * exec calls answer with JSON strings whose status and message the tests read.
 */
package com.baidu.clouda.mobile.web;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Environment;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.baidu.clouda.mobile.bundle.jssdk.CRMBrowser;
import com.baidu.clouda.mobile.bundle.jssdk.JssdkActivity;
import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.framework.FrwIntent;
import com.baidu.clouda.mobile.utils.ActivityUtils;
import com.baidu.clouda.mobile.zxing.QRCodeActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.json.JSONArray;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;

import standin.StandInServer;

import static com.baidu.clouda.mobile.AppDriver.*;
import static com.baidu.clouda.mobile.web.WebPages.*;
import static org.junit.Assert.*;

/**
 * The web-app container the workbench opens for a web plugin: the page's bridge objects answer
 * (device info, an activity started for its result, the file system), crm_bridge.openPage opens
 * another container; the plain browser loads its page. Links to another site, and scanned
 * addresses, open in the system browser, away from the bridges.
 */
@RunWith(RobolectricTestRunner.class)
public class JssdkTest {

    /**
     * Host of the app's own pages; in these tests addresses on other.example count as another
     * site.
     */
    private static final String APP_URL = "http://shop-api.example/webapp/index.html";

    @Before
    public void setUp() throws Exception {
        server();
    }

    @After
    public void tearDown() {
        StandInServer.stop();
    }

    /** The URL each container loaded when it was created (later loads are the runtime's script). */
    private final java.util.Map<Activity, String> loaded = new java.util.HashMap<Activity, String>();

    /**
     * Fails at once if the started intent names another class. Reading the last loaded URL between
     * create and start captures the initial load before later loads replace it.
     */
    private Activity next(Class<? extends Activity> type) throws Exception {
        Intent intent = Shadows.shadowOf(app()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The lifecycle is driven by hand instead of through launch, so the URL can be read after
        // create alone.
        org.robolectric.android.controller.ActivityController<? extends Activity> controller =
                org.robolectric.Robolectric.buildActivity(type, intent).create();
        Activity page = controller.get();
        WebView view = first(page.getWindow().getDecorView(), WebView.class);
        loaded.put(page, Shadows.shadowOf(view).getLastLoadedUrl());
        // idle then runs work posted during the lifecycle, such as page callbacks, before the page
        // is handed back.
        controller.start().postCreate(null).resume().visible();
        idle();
        return page;
    }

    private Activity open(String url) throws Exception {
        // Starts the container from host() and returns it built by next, with its loaded URL
        // recorded.
        ActivityUtils.startJssdkActivity(host(), url, null);
        return next(JssdkActivity.class);
    }

    private String url(Activity page) {
        return loaded.get(page);
    }

    private static ShadowWebView web(Activity page) {
        return Shadows.shadowOf(first(page.getWindow().getDecorView(), WebView.class));
    }

    /** Calls a method of a bridge object as the page's JavaScript does: public, annotated ones only. */
    private static Object call(ShadowWebView web, String object, String method, Object... args) throws Exception {
        // Fails with the object's name when the page has no such bridge; if several public methods
        // share the name, the last one getMethods lists wins.
        Object target = web.getJavascriptInterface(object);
        assertNotNull(object, target);
        Method found = null;
        for (Method m : target.getClass().getMethods()) {
            if (m.getName().equals(method) && m.isAnnotationPresent(JavascriptInterface.class)) {
                found = m;
            }
        }
        assertNotNull(object + "." + method + " is not visible to the page", found);
        // Lets invoke succeed even when the bridge's own class is not public.
        found.setAccessible(true);
        return found.invoke(target, args);
    }

    @Test
    public void bridgeAnswersThePage() throws Exception {
        Activity page = open(APP_URL);
        ShadowWebView web = web(page);
        assertEquals(APP_URL, url(page));
        // getPlatform is called on "system", a bridge object separate from _nuwaExec.
        assertEquals("android", call(web, "system", "getPlatform"));

        // exec takes a plugin name, an action, a callback id, a JSON argument array and a last
        // flag string, and answers synchronously with a JSON string; here status 1 carries
        // Build.MODEL in message.
        JSONObject model = new JSONObject((String) call(web, "_nuwaExec", "exec",
                "device.device", "productModel", "cb1", "[]", "true"));
        assertEquals(1, model.getInt("status"));
        assertEquals(Build.MODEL, model.getString("message"));

        // External storage must report as mounted for testSaveLocationExists to answer true.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        JSONObject saveLocation = new JSONObject((String) call(web, "_nuwaExec", "exec",
                "filesystem.filesystem", "testSaveLocationExists", "cb2", "[]", "false"));
        assertTrue(saveLocation.getBoolean("message"));

        // A getInfo call on device.connection is expected to come back with status 6, not 1.
        JSONObject missing = new JSONObject((String) call(web, "_nuwaExec", "exec",
                "device.connection", "getInfo", "cb3", "[]", "false"));
        assertEquals(6, missing.getInt("status"));
    }

    @Test
    public void activityResultReachesThePage() throws Exception {
        Activity page = open(APP_URL);
        ShadowWebView web = web(page);
        // startActivityForResult answers at once with an empty string, and the real answer arrives
        // later as a script callback; the argument array holds the intent as JSON (here only its
        // action) and request code 7.
        assertEquals("", call(web, "_nuwaExec", "exec", "device.activity", "startActivityForResult", "cb7",
                "[{\"action\":\"android.media.action.IMAGE_CAPTURE\"},7]", "false"));
        ShadowActivity.IntentForResult started = Shadows.shadowOf(page).getNextStartedActivityForResult();
        assertEquals("android.media.action.IMAGE_CAPTURE", started.intent.getAction());
        assertEquals(7, started.requestCode);

        // Delivering the result to the page activity must make the container evaluate
        // nuwa.callbackSuccess with id cb7.
        Shadows.shadowOf(page).receiveResult(started.intent, Activity.RESULT_OK,
                new Intent().putExtra("path", "/sdcard/shot.jpg"));
        idle();
        String callback = web.getLastEvaluatedJavascript();
        assertTrue(callback, callback.startsWith("nuwa.callbackSuccess(\"cb7\""));
        // The payload is cut from just after the first comma to the last closing parenthesis, so
        // it must be the callback's last argument. Its message holds resultCode and the returned
        // intent as a JSON string, with extras under "extra".
        JSONObject message = new JSONObject(callback.substring(callback.indexOf(',') + 1, callback.lastIndexOf(')')))
                .getJSONObject("message");
        assertEquals(Activity.RESULT_OK, message.getInt("resultCode"));
        assertEquals("/sdcard/shot.jpg", new JSONObject(message.getString("intent")).getJSONObject("extra").getString("path"));
    }

    @Test
    public void openPageAndPlainBrowser() throws Exception {
        Activity page = open(APP_URL);
        // openPage starts a second JssdkActivity for the URL instead of navigating the current
        // WebView.
        call(web(page), "crm_bridge", "openPage", "http://shop-api.example/webapp/detail.html");
        Activity second = next(JssdkActivity.class);
        assertEquals("http://shop-api.example/webapp/detail.html", url(second));

        // an ftp address is not loaded: the error page shows
        Activity ftp = open("ftp://shop-api.example/file");
        idle();
        assertEquals(View.VISIBLE, find(ftp, R.id.jssdk_error_layout).getVisibility());
        // A null URL means the WebView loaded nothing during create.
        assertNull(url(ftp));

        ActivityUtils.startCrmBrowser(host(), "http://shop-api.example/goods/1", "商品");
        Activity browser = next(CRMBrowser.class);
        assertEquals("http://shop-api.example/goods/1", url(browser));
        // CRMBrowser registers crm_bridge as well.
        assertNotNull(web(browser).getJavascriptInterface("crm_bridge"));
    }

    @Test
    public void newFilesStayInTheirFolder() throws Exception {
        ShadowWebView web = web(open(APP_URL));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The folder sits in external storage; getFile gets the folder path, a file name and
        // create:true as its arguments.
        File folder = new File(Environment.getExternalStorageDirectory(), "webapp");
        folder.mkdirs();
        JSONObject create = new JSONObject().put("create", true);
        JSONObject inside = new JSONObject((String) call(web, "_nuwaExec", "exec", "filesystem.filesystem", "getFile",
                "cb5", new JSONArray().put(folder.getPath()).put("note.txt").put(create).toString(), "false"));
        assertEquals(1, inside.getInt("status"));
        assertTrue(new File(folder, "note.txt").exists());

        // A name with "../" would resolve to the folder's parent; the call must not report status
        // 1 and must leave no file there.
        JSONObject outside = new JSONObject((String) call(web, "_nuwaExec", "exec", "filesystem.filesystem", "getFile",
                "cb6", new JSONArray().put(folder.getPath()).put("../escape.txt").put(create).toString(), "false"));
        assertNotEquals(1, outside.getInt("status"));
        assertFalse(new File(folder.getParentFile(), "escape.txt").exists());
    }

    @Test
    public void linksToAnotherSiteOpenInTheSystemBrowser() throws Exception {
        ActivityUtils.startCrmBrowser(host(), "http://shop-api.example/goods/1", "商品");
        WebView view = first(next(CRMBrowser.class).getWindow().getDecorView(), WebView.class);
        // shouldOverrideUrlLoading is called directly, as the WebView would on a link click; a
        // link on the same host loads in the view and starts no activity.
        Shadows.shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://shop-api.example/goods/2");
        assertEquals("http://shop-api.example/goods/2", Shadows.shadowOf(view).getLastLoadedUrl());
        assertNull(Shadows.shadowOf(app()).getNextStartedActivity());

        // A link to another host leaves the loaded page as it was and starts an activity whose
        // data is that address.
        Shadows.shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://other.example/page");
        assertEquals("http://shop-api.example/goods/2", Shadows.shadowOf(view).getLastLoadedUrl());
        assertEquals("http://other.example/page", Shadows.shadowOf(app()).getNextStartedActivity().getDataString());

        view = first(open(APP_URL).getWindow().getDecorView(), WebView.class);
        // JssdkActivity returns true, so the WebView does not load the link itself, and hands it
        // off the same way.
        assertTrue(Shadows.shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://other.example/page"));
        assertEquals("http://other.example/page", Shadows.shadowOf(app()).getNextStartedActivity().getDataString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void scannedAddressOpensInTheSystemBrowser() throws Exception {
        // openQrcode starts QRCodeActivity; the started intent is reused below to launch it with a
        // picture.
        call(web(open(APP_URL)), "crm_bridge", "openQrcode");
        Intent scan = Shadows.shadowOf(app()).getNextStartedActivity();
        assertEquals(QRCodeActivity.class.getName(), scan.getComponent().getClassName());

        // Encodes the address into a 240x240 matrix and paints it pixel by pixel; native graphics
        // mode makes the Bitmap hold real pixels, so QRCodeActivity can decode them.
        BitMatrix code = new QRCodeWriter().encode("http://other.example/pay", BarcodeFormat.QR_CODE, 240, 240);
        Bitmap picture = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 240; x++) {
            for (int y = 0; y < 240; y++) {
                picture.setPixel(x, y, code.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        File file = new File(app().getCacheDir(), "scan.png");
        FileOutputStream out = new FileOutputStream(file);
        // Lossless PNG keeps the pixels exactly black and white for decoding.
        picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // The picture's path goes in under the image_path extra, so QRCodeActivity scans it on
        // create without the chooser.
        launch(scan.putExtra("image_path", file.getPath()));
        Intent opened = Shadows.shadowOf(app()).getNextStartedActivity();
        // A scanned http address must reach the system browser as an ACTION_VIEW intent carrying
        // exactly that address.
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://other.example/pay", opened.getDataString());
    }
}
