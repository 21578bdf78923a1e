/*
 * Image picker screen built around shared state: the folders read from MediaStore, the folder on
 * show and the list of selected paths. queryFolders runs on a worker thread and hands its result
 * to the UI thread, which shows the first folder. Without read permission, the screen asks for it
 * first and loads once it is granted. GridAdapter reads currentFolder, cameraTileShown and
 * selected on every bind, so each change to them is followed by notifyDataSetChanged. Every way
 * out with a result, whether confirm, a single tap or a camera shot, goes through
 * finishWithResult.
 */
package com.baidu.clouda.mobile.component.selector;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.clouda.mobile.component.selector.bean.FolderBean;
import com.baidu.clouda.mobile.component.selector.bean.ImageBean;
import com.baidu.clouda.mobile.crm.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Picks local images. Extras in: {@link #EXTRA_SHOW_CAMERA} (boolean, a "take photo" tile first),
 * {@link #EXTRA_SELECT_COUNT} (int, at most this many), {@link #EXTRA_SELECT_MODE} (int,
 * {@link #MODE_MULTI} or {@link #MODE_SINGLE}), {@link #EXTRA_DEFAULT_SELECTED_LIST} (paths
 * selected at start). Result: RESULT_OK with {@link #EXTRA_RESULT}, the chosen file paths.
 * Images are read from MediaStore and grouped by folder; the bottom bar switches folders.
 */
public class MultiImageSelectorActivity extends AppCompatActivity implements View.OnClickListener {

    public static final String EXTRA_SHOW_CAMERA = "show_camera";
    public static final String EXTRA_SELECT_COUNT = "max_select_count";
    public static final String EXTRA_SELECT_MODE = "select_count_mode";
    public static final String EXTRA_DEFAULT_SELECTED_LIST = "default_list";
    public static final String EXTRA_RESULT = "select_result";

    public static final int MODE_SINGLE = 0;
    public static final int MODE_MULTI = 1;

    /**
     * This limit applies when no count extra is given; onCreate turns a zero or negative extra
     * into 1.
     */
    private static final int DEFAULT_MAX = 9;
    private static final int COLUMNS = 3;
    private static final int REQUEST_CAMERA = 100;
    private static final int REQUEST_PERMISSION = 101;
    private static final String STATE_CAMERA_URI = "camera_uri";

    private boolean showCamera;
    private int maxCount = DEFAULT_MAX;
    private int mode = MODE_MULTI;
    /**
     * Selected file paths in tap order; this list also becomes the result. It may start with paths
     * from the caller that are in no folder.
     */
    private final ArrayList<String> selected = new ArrayList<String>();

    private final List<FolderBean> folders = new ArrayList<FolderBean>();
    /**
     * Null until images load, or when there are none; GridAdapter then shows no image tiles.
     */
    private FolderBean currentFolder;
    /**
     * Content uri of the MediaStore entry made for the current capture. It is saved across
     * recreation so the result can still be found when the camera returns.
     */
    private Uri cameraUri;

    private TextView confirmView;
    private TextView folderView;
    private TextView emptyView;
    private GridAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi_image_selector);

        Intent intent = getIntent();
        showCamera = intent.getBooleanExtra(EXTRA_SHOW_CAMERA, false);
        maxCount = intent.getIntExtra(EXTRA_SELECT_COUNT, DEFAULT_MAX);
        // For example, an extra of 0 or -3 allows one image.
        if (maxCount <= 0) {
            maxCount = 1;
        }
        mode = intent.getIntExtra(EXTRA_SELECT_MODE, MODE_MULTI);
        ArrayList<String> defaults = intent.getStringArrayListExtra(EXTRA_DEFAULT_SELECTED_LIST);
        if (defaults != null) {
            // Defaults are taken as given, without applying maxCount. With more defaults than
            // maxCount, new picks are refused until some are removed.
            selected.addAll(defaults);
        }
        if (savedInstanceState != null) {
            // Restores the pending camera uri when the activity was recreated while the camera app
            // was running.
            String uri = savedInstanceState.getString(STATE_CAMERA_URI);
            cameraUri = uri != null ? Uri.parse(uri) : null;
        }

        findViewById(R.id.selectorBack).setOnClickListener(this);
        confirmView = (TextView) findViewById(R.id.selectorConfirm);
        confirmView.setOnClickListener(this);
        // Single mode finishes on the first tap, so it needs no confirm button.
        confirmView.setVisibility(mode == MODE_MULTI ? View.VISIBLE : View.GONE);
        folderView = (TextView) findViewById(R.id.selectorFolder);
        folderView.setOnClickListener(this);
        emptyView = (TextView) findViewById(R.id.selectorEmpty);

        RecyclerView grid = (RecyclerView) findViewById(R.id.selectorGrid);
        grid.setLayoutManager(new GridLayoutManager(this, COLUMNS));
        adapter = new GridAdapter();
        grid.setAdapter(adapter);

        // The image loader is shared across the process; it is set up with defaults only if it has
        // not been set up yet.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
        }

        // Shows the disabled confirm state, or the count text when defaults were passed.
        updateConfirm();
        if (hasReadPermission()) {
            loadImages();
        } else {
            // Shows the empty state under the all-images title while the permission request is
            // pending. If the user denies it, the screen stays that way.
            showFolder(null);
            ActivityCompat.requestPermissions(this, new String[] {readPermission()}, REQUEST_PERMISSION);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the pending camera uri goes into the saved state; onCreate reads it back.
        if (cameraUri != null) {
            outState.putString(STATE_CAMERA_URI, cameraUri.toString());
        }
    }

    private static String readPermission() {
        // API 33 and up read images through READ_MEDIA_IMAGES, which is given here as a string
        // literal; earlier versions use READ_EXTERNAL_STORAGE.
        return Build.VERSION.SDK_INT >= 33 ? "android.permission.READ_MEDIA_IMAGES"
                : Manifest.permission.READ_EXTERNAL_STORAGE;
    }

    private boolean hasReadPermission() {
        // Before API 23, permissions are granted at install, so no runtime check is made.
        return Build.VERSION.SDK_INT < 23
                || ContextCompat.checkSelfPermission(this, readPermission()) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked, because only one permission is requested.
        if (requestCode == REQUEST_PERMISSION && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            loadImages();
        }
    }

    /** Reads the images on a worker thread, then shows the "all images" folder. */
    private void loadImages() {
        // The MediaStore query and the file checks run off the UI thread. folders is changed only
        // inside runOnUiThread, so the adapter always reads it on the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<FolderBean> result = queryFolders();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The activity may have finished while the query ran; its views are then
                        // left alone.
                        if (isFinishing()) {
                            return;
                        }
                        folders.clear();
                        folders.addAll(result);
                        // folders.get(0) is the all-images folder that queryFolders puts first.
                        showFolder(folders.isEmpty() ? null : folders.get(0));
                    }
                });
            }
        }, "image-selector").start();
    }

    private List<FolderBean> queryFolders() {
        List<ImageBean> all = new ArrayList<ImageBean>();
        Map<String, FolderBean> byDir = new LinkedHashMap<String, FolderBean>();
        Cursor cursor = null;
        try {
            // Only entries with a size above 0 are requested, newest first. So every list runs
            // newest first, and the first image met becomes each folder's cover.
            cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[] {MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME,
                            MediaStore.Images.Media.DATE_ADDED},
                    MediaStore.Images.Media.SIZE + ">0", null,
                    MediaStore.Images.Media.DATE_ADDED + " DESC");
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(0);
                // Rows whose file no longer exists on disk are skipped.
                if (TextUtils.isEmpty(path) || !new File(path).exists()) {
                    continue;
                }
                // DATE_ADDED is in seconds and is stored here in milliseconds.
                ImageBean image = new ImageBean(path, cursor.getString(1), cursor.getLong(2) * 1000L);
                all.add(image);
                File dir = new File(path).getParentFile();
                if (dir == null) {
                    continue;
                }
                // Folders are keyed by absolute directory path in a LinkedHashMap, so they keep
                // the order in which their newest image was met.
                FolderBean folder = byDir.get(dir.getAbsolutePath());
                if (folder == null) {
                    folder = new FolderBean();
                    folder.name = dir.getName();
                    folder.path = dir.getAbsolutePath();
                    folder.cover = image;
                    folder.images = new ArrayList<ImageBean>();
                    byDir.put(folder.path, folder);
                }
                folder.images.add(image);
            }
        } catch (Exception e) {
            // No readable media store: the grid stays empty.
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        List<FolderBean> result = new ArrayList<FolderBean>();
        // With no images at all, the result is empty and has no all-images folder either;
        // showFolder(null) then shows the empty state.
        if (!all.isEmpty()) {
            FolderBean allFolder = new FolderBean();
            allFolder.name = getString(R.string.image_selector_all_images);
            allFolder.path = "/";
            allFolder.cover = all.get(0);
            allFolder.images = all;
            result.add(allFolder);
            // The all-images folder always comes first, and cameraTileShown and the first
            // showFolder rely on that.
            result.addAll(byDir.values());
        }
        return result;
    }

    private void showFolder(FolderBean folder) {
        currentFolder = folder;
        // With no folder, the title still reads all images.
        folderView.setText(folder != null ? folder.name : getString(R.string.image_selector_all_images));
        adapter.notifyDataSetChanged();
        // The empty text shows when there is no folder, no image list, or an empty one.
        boolean empty = folder == null || folder.images == null || folder.images.isEmpty();
        emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
    }

    /** The camera tile shows only with the first ("all") folder. */
    private boolean cameraTileShown() {
        // With showCamera true, the tile shows when nothing is loaded or when folders.get(0) is on
        // show; it is hidden for folders.get(2).
        return showCamera && (currentFolder == null || folders.indexOf(currentFolder) <= 0);
    }

    private void updateConfirm() {
        if (selected.isEmpty()) {
            confirmView.setText(R.string.image_selector_confirm);
            confirmView.setEnabled(false);
        } else {
            // For example, 2 chosen with a limit of 9 fills the format string with 2 and 9.
            confirmView.setText(getString(R.string.image_selector_confirm_format, selected.size(), maxCount));
            confirmView.setEnabled(true);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.selectorBack) {
            setResult(Activity.RESULT_CANCELED);
            finish();
        } else if (id == R.id.selectorConfirm) {
            finishWithResult();
        } else if (id == R.id.selectorFolder) {
            chooseFolder();
        }
    }

    private void chooseFolder() {
        // No dialog opens until images have loaded.
        if (folders.isEmpty()) {
            return;
        }
        String[] names = new String[folders.size()];
        for (int i = 0; i < folders.size(); i++) {
            FolderBean folder = folders.get(i);
            names[i] = getString(R.string.image_selector_folder_format, folder.name,
                    folder.images != null ? folder.images.size() : 0);
        }
        new AlertDialog.Builder(this).setItems(names, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which equals the index in folders, because names was built in that order.
                showFolder(folders.get(which));
                dialog.dismiss();
            }
        }).show();
    }

    private void onImageClicked(ImageBean image) {
        // In single mode, one tap replaces the selection and returns it at once.
        if (mode == MODE_SINGLE) {
            selected.clear();
            selected.add(image.path);
            finishWithResult();
            return;
        }
        if (selected.contains(image.path)) {
            selected.remove(image.path);
        } else if (selected.size() >= maxCount) {
            Toast.makeText(this, getString(R.string.image_selector_max_format, maxCount), Toast.LENGTH_SHORT).show();
            return;
        } else {
            selected.add(image.path);
        }
        updateConfirm();
        // The whole grid is refreshed so every tile's check state follows selected.
        adapter.notifyDataSetChanged();
    }

    private void openCamera() {
        // This check applies only in multi mode; in single mode the capture replaces the
        // selection.
        if (mode == MODE_MULTI && selected.size() >= maxCount) {
            Toast.makeText(this, getString(R.string.image_selector_max_format, maxCount), Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_" + System.currentTimeMillis() + ".jpg");
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            // A MediaStore entry is created first and its uri passed as EXTRA_OUTPUT, so the
            // camera app writes into it. cameraUri is kept so onActivityResult can read or delete
            // that entry.
            cameraUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // With no uri or no camera app, the catch below shows the no-camera toast.
            if (cameraUri == null || intent.resolveActivity(getPackageManager()) == null) {
                throw new IllegalStateException("no camera");
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
            startActivityForResult(intent, REQUEST_CAMERA);
        } catch (Exception e) {
            Toast.makeText(this, R.string.image_selector_no_camera, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAMERA) {
            return;
        }
        Uri uri = cameraUri;
        // Cleared before use, so each uri is handled at most once.
        cameraUri = null;
        if (resultCode == Activity.RESULT_OK && uri != null) {
            // pathOf reads back the file path of the new entry.
            String path = pathOf(uri);
            if (!TextUtils.isEmpty(path)) {
                // Multi mode adds the photo and returns at once, without a confirm tap.
                if (mode == MODE_SINGLE) {
                    selected.clear();
                }
                selected.add(path);
                finishWithResult();
            }
        } else if (uri != null) {
            try {
                getContentResolver().delete(uri, null, null);
            } catch (Exception e) {
                // the empty entry stays; nothing else to do
            }
        }
    }

    private String pathOf(Uri uri) {
        Cursor cursor = null;
        try {
            // Reads the DATA column of that one entry. The method returns null if there is no row
            // or the query fails.
            cursor = getContentResolver().query(uri, new String[] {MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            // unreadable entry
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    private void finishWithResult() {
        Intent data = new Intent();
        // A copy of selected goes into the result.
        data.putStringArrayListExtra(EXTRA_RESULT, new ArrayList<String>(selected));
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Pressing back counts as a cancel, just like the back button in the bar.
        setResult(Activity.RESULT_CANCELED);
        super.onBackPressed();
    }

    private static class Holder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView check;
        final TextView cameraText;

        Holder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.selectorImage);
            check = (TextView) itemView.findViewById(R.id.selectorCheck);
            cameraText = (TextView) itemView.findViewById(R.id.selectorCameraText);
        }
    }

    private class GridAdapter extends RecyclerView.Adapter<Holder> {

        /**
         * Returns an empty list when no folder or image list is set, so the count and bind code
         * need no null checks.
         */
        private List<ImageBean> images() {
            return currentFolder != null && currentFolder.images != null
                    ? currentFolder.images : new ArrayList<ImageBean>();
        }

        @Override
        public int getItemCount() {
            // For example, 20 images plus the camera tile gives 21 items, with the tile at
            // position 0.
            return images().size() + (cameraTileShown() ? 1 : 0);
        }

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_image_selector_item, parent, false);
            // Tiles are square: the height is a third of the grid width, or of the screen width
            // before the grid has been laid out.
            int size = parent.getWidth() > 0 ? parent.getWidth() / COLUMNS
                    : getResources().getDisplayMetrics().widthPixels / COLUMNS;
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            lp.height = size;
            view.setLayoutParams(lp);
            return new Holder(view);
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
            if (cameraTileShown()) {
                if (position == 0) {
                    holder.cameraText.setVisibility(View.VISIBLE);
                    holder.check.setVisibility(View.GONE);
                    // The image is cleared because a recycled holder may still show a photo.
                    holder.image.setImageDrawable(null);
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openCamera();
                        }
                    });
                    return;
                }
                // Shifts by one, so position 1 maps to images().get(0).
                position--;
            }
            final ImageBean image = images().get(position);
            holder.cameraText.setVisibility(View.GONE);
            holder.check.setVisibility(mode == MODE_MULTI ? View.VISIBLE : View.GONE);
            // The selected state is looked up by path, so an image counts as chosen in every
            // folder it appears in, all images included.
            holder.check.setSelected(selected.contains(image.path));
            ImageLoader.getInstance().displayImage(MultiImageUtils.buildImagePath(image.path), holder.image);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onImageClicked(image);
                }
            });
        }
    }
}
