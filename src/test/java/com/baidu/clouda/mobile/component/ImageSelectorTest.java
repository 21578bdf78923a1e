/*
 * Tests the multi-image selector against a ContentProvider registered under the MediaStore
 * authority that serves two JPEG files written to app storage. The test opens the selector through
 * the app's own launcher. It captures the intent the caller started and launches it as a real
 * activity. It then waits until both pictures are in the grid, taps them, and checks that the
 * result intent lists the tapped paths in tap order.
 */
package com.baidu.clouda.mobile.component;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;

import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.template.StartActivity;
import com.baidu.clouda.mobile.utils.ActivityUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import static com.baidu.clouda.mobile.AppDriver.*;
import static org.junit.Assert.assertEquals;

/** The multi-image selector, opened as the app opens it, returns the pictures the user picked. */
@RunWith(RobolectricTestRunner.class)
public class ImageSelectorTest {

    /** The device's gallery: two pictures on external storage. */
    public static class Gallery extends ContentProvider {
        /**
         * Static because Robolectric builds the provider itself. It must be set before the
         * provider is queried.
         */
        static String[] paths;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Builds its columns from the caller's projection. Every row carries three values: the
            // path, the file name, and a number that drops by one per row, for example 1700000000
            // then 1699999999.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (int i = 0; i < paths.length; i++) {
                cursor.addRow(new Object[]{paths[i], new File(paths[i]).getName(), 1700000000 - i});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static String picture(String name) throws Exception {
        // Pictures go into a DCIM folder under the app's external files dir, which is created when
        // missing.
        File dir = new File(app().getExternalFilesDir(null), "DCIM");
        dir.mkdirs();
        File file = new File(dir, name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        out.close();
        return file.getAbsolutePath();
    }

    @Test
    public void pickedPicturesComeBackAsPaths() throws Exception {
        Gallery.paths = new String[]{picture("a.jpg"), picture("b.jpg")};
        // Registering under MediaStore.AUTHORITY routes the selector's media queries to Gallery.
        Robolectric.buildContentProvider(Gallery.class).create(MediaStore.AUTHORITY);
        // Granting the permission up front lets the selector go on to query the gallery.
        Shadows.shadowOf(app()).grantPermissions("android.permission.READ_MEDIA_IMAGES");
        // The caller is only built, not set up; it is needed just to start the selector for a
        // result.
        Activity caller = Robolectric.buildActivity(StartActivity.class).get();
        ActivityUtils.startMultiImageSelectorActivityForResult(caller, null, 103, 1, false, 9, null);
        // Under Robolectric the start only records the intent, so it is read back from the shadow.
        ShadowActivity.IntentForResult request = Shadows.shadowOf(caller).getNextStartedActivityForResult();
        // Launches the recorded intent as a real activity, as the system would have.
        final Activity selector = launch(request.intent);
        final RecyclerView grid = (RecyclerView) selector.findViewById(R.id.selectorGrid);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return grid.getAdapter().getItemCount() == 2;
            }
        });
        screenshot(selector, "component-image-selector");
        // Taps the second picture and then the first, so a result of b then a shows that selection
        // keeps tap order.
        grid.getChildAt(1).performClick();
        grid.getChildAt(0).performClick();
        selector.findViewById(R.id.selectorConfirm).performClick();
        ShadowActivity shadow = Shadows.shadowOf(selector);
        // Confirming sets RESULT_OK, and the paths come back under select_result.
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        ArrayList<String> picked = shadow.getResultIntent().getStringArrayListExtra("select_result");
        assertEquals(Arrays.asList(Gallery.paths[1], Gallery.paths[0]), picked);
    }
}
