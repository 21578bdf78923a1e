/*
 * Uploads a list of local image files one at a time and reports each result through
 * IPictureUploadCallback. execute emits every path on an RxJava io thread, and uploadFile handles
 * each one. For each existing file it runs CompressPic.rotateImageIfNeeded, records the original
 * and processed paths under a new counter key, and hands the processed file to the DataManager
 * with that key as the request code. The shared loadListener maps each request code back to its
 * key, reports success with the returned url or reports failure, and deletes the processed file
 * when it differs from the original.
 */
package com.baidu.clouda.mobile.bundle.commodity;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import com.baidu.android.imbclient.utils.CompressPic;
import com.baidu.clouda.mobile.bundle.commodity.response.ImageUploadResponse;
import com.baidu.clouda.mobile.framework.FrwContext;
import com.baidu.clouda.mobile.manager.data.DataManager;
import com.baidu.clouda.mobile.manager.data.DataParam;
import com.baidu.clouda.mobile.manager.protocol.zhida.entity.ZhiDaEntity;
import com.baidu.clouda.mobile.utils.LogUtils;

import java.io.File;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public class CommodityPictureUpload {

    /**
     * Serves as the modulus that maps a request code back to a map key, and as the key
     * deleteTempFile skips; keys below 1000 pass through unchanged (for example, 3 % 1000 = 3).
     */
    private static final int INVALID_INDEX = 1000;

    private Context context;
    private FrwContext frwContext;
    private List<String> files = null;
    private IPictureUploadCallback callback;

    /**
     * Both maps are written together under the same counter key, so one key yields the original
     * and processed path of the same upload.
     */
    private SparseArray<String> originalPaths = new SparseArray<String>();
    private SparseArray<String> compressedPaths = new SparseArray<String>();

    /**
     * Pre-incremented before use, so the first key and request code is 1.
     */
    private int requestCounter = 0;//标示上传到哪个了

    public CommodityPictureUpload(Context context, FrwContext frwContext, List<String> files,
                                  IPictureUploadCallback callback) {
        this.context = context;
        this.frwContext = frwContext;
        this.files = files;
        this.callback = callback;
    }

    /**
     * A null list does nothing and fires no callback; emission and each uploadFile call run on the
     * io scheduler thread, and stream errors are only logged.
     */
    public void execute() {
        if (files != null) {
            Observable.create(new Observable.OnSubscribe<String>() {
                @Override
                public void call(Subscriber<? super String> subscriber) {
                    for (String filePath : files) {
                        subscriber.onNext(filePath);
                    }
                    subscriber.onCompleted();
                }
            }).subscribeOn(Schedulers.io()).subscribe(new Subscriber<String>() {
                @Override
                public void onCompleted() {
                    LogUtils.d1("files emit done");
                }

                @Override
                public void onError(Throwable throwable) {
                    LogUtils.d1("rx error msg : " + throwable.getMessage());
                }

                @Override
                public void onNext(String filePath) {
                    uploadFile(filePath);
                }
            });
        }
    }

    /**
     * An empty path is skipped with no callback; a missing file fires onFileNotExist and uses up
     * no counter value.
     */
    private void uploadFile(String path) {
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if (file.exists()) {
                requestCounter++;
                String compressPath = CompressPic.rotateImageIfNeeded(path);
                // The maps are filled before startUpload so the listener can resolve the key when
                // the response arrives.
                compressedPaths.put(requestCounter, compressPath);
                originalPaths.put(requestCounter, path);
                startUpload(requestCounter, compressPath);
            } else {
                if (callback != null) {
                    callback.onFileNotExist(path);
                }
            }
        }
    }

    /**
     * One listener serves every upload in the batch and tells them apart only by request code.
     */
    private DataManager.OnLoadDataListener loadListener = new DataManager.OnLoadDataListener() {
        @Override
        public void onLoadDataComplete(int requestCode, List<?> data) {
            int index = requestCode % INVALID_INDEX;
            // Success needs exactly one entity that is an ImageUploadResponse with a non-empty
            // url; a null or differently sized list only removes the temp file and fires no
            // callback.
            if (data != null && data.size() == 1) {
                ZhiDaEntity entity = (ZhiDaEntity) data.get(0);
                if (entity instanceof ImageUploadResponse) {
                    ImageUploadResponse responseData = (ImageUploadResponse) entity;
                    if (responseData != null && !TextUtils.isEmpty(responseData.url)) {
                        String url = responseData.url;
                        // The processed file is deleted before the callback, so the callback
                        // receives only the original path and the server url.
                        deleteTempFile(index);
                        if (callback != null && !TextUtils.isEmpty(url)) {
                            callback.onUploadSucceed(originalPaths.get(index), url);
                        }
                        return;
                    }
                }
                // Reached when the single entity is not an ImageUploadResponse or its url is
                // empty.
                if (callback != null) {
                    callback.onUploadFailed(originalPaths.get(index));
                }
                deleteTempFile(index);
            } else {
                deleteTempFile(index);
            }
        }

        @Override
        public void onLoadDataError(int requestCode, DataManager.DataError error) {
            int index = requestCode % INVALID_INDEX;
            if (callback != null) {
                callback.onUploadFailed(originalPaths.get(index));
                deleteTempFile(index);
            }
        }
    };

    private DataParam uploadParam;

    /**
     * With no DataManager or an empty path, no request is sent and no callback fires for that
     * file.
     */
    private void startUpload(int requestCode, String picPath) {
        DataManager dataManager = frwContext.getDataManager();
        if (dataManager != null && !TextUtils.isEmpty(picPath)) {
            uploadParam = CommodityHelper.buildImageUploadParam(context, loadListener, picPath);
            dataManager.loadData(requestCode, uploadParam, 2);
        }
    }

    /**
     * Deletes only when both recorded paths are non-empty and differ, ignoring case, so an
     * original file is never removed; the map entries are kept.
     */
    private void deleteTempFile(int index) {
        if (index != INVALID_INDEX) {
            String compressedPath = compressedPaths.get(index);
            String originalPath = originalPaths.get(index);
            if (!TextUtils.isEmpty(compressedPath) && !TextUtils.isEmpty(originalPath) &&
                    !compressedPath.equalsIgnoreCase(originalPath)) {
                File tempFile = new File(compressedPath);
                if (tempFile.exists()) {
                    tempFile.delete();
                }
            }
        }
    }

    public interface IPictureUploadCallback {
        void onUploadProgress(int percent);
        void onUploadSucceed(String originalUrl, String uploadUrl);
        void onUploadFailed(String originalUrl);
        void onFileNotExist(String path);
    }
}
