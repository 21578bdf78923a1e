package com.baidu.sumeru.nuwa.plugin;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.baidu.sumeru.nuwa.api.Plugin;
import com.baidu.sumeru.nuwa.api.PluginResult;
import com.baidu.sumeru.nuwa.api.PluginResult.Status;
import com.baidu.sumeru.nuwa.plugin.util.MD5Util;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文件系统插件
 */
public class FileSystem extends Plugin {
    private static final String LOG_TAG = "FileUtils";
    /**
     * Column requested from content providers: for content: URIs the first row's value is used as
     * the local file path, and removeFromMediaStore matches image rows on it.
     */
    private static final String DATA_COLUMN = "_data";
    /**
     * Each message is paired with one of the numeric codes below to form the error_message and
     * error_code fields of an error object.
     */
    private static final String MSG_FILE_NOT_FOUND = "File not found";
    private static final String MSG_FILE_NOT_READABLE = "File can not read";
    private static final String MSG_ENCODE_ERROR = "Encode error ";
    private static final String MSG_FILE_NOT_MODIFIABLE = "File can not modify";
    private static final String MSG_QUOTA_EXCEEDED = "Quota exceeded error ";
    private static final String MSG_PATH_WRONG = "File path is wrong";
    private static final String MSG_NO_SDCARD = "No sdcard";
    private static final String MSG_FILE_TYPE_UNKNOWN = "can not get file type";
    private static final String MSG_OTHER_DOMAIN = "file function can not in other domain";
    /**
     * Relative root of per-domain offline storage. It starts with sdcard, so stripFileProtocol
     * returns it unchanged. isPathAllowed searches for it anywhere inside a path, and clear
     * deletes its subfolder named after mCurrentDomain.
     */
    private static final String OFFLINE_STORAGE_PATH = "sdcard/baidu/hybrid/offlinestorage";

    /**
     * Numeric values written to error_code, both by individual branches and by the catch chain in
     * execute.
     */
    private static int ERROR_NOT_FOUND = 101;
    private static int ERROR_NOT_READABLE = 104;
    private static int ERROR_ENCODING = 105;
    private static int ERROR_NO_MODIFY = 106;
    private static int ERROR_QUOTA_EXCEEDED = 110;
    private static int ERROR_PATH_WRONG = 112;
    private static int ERROR_NO_SDCARD = 113;
    private static int ERROR_FILE_TYPE = 113;

    /**
     * Values accepted as args[0] by requestFileSystem and getFileSystemRoot; any other value
     * raises IOException, which is reported as IO_EXCEPTION.
     */
    private static int FILESYSTEM_TEMPORARY = 0;
    private static int FILESYSTEM_PERSISTENT = 1;

    // 当前domain
    private String mCurrentDomain = "";
    /**
     * Code reported by createOtherDomainError when isPathAllowed rejects a path.
     */
    private static int ERROR_OTHER_DOMAIN = 111;

    /**
     * The action name is compared against a fixed list in order, and each matching branch returns
     * directly. An unknown name falls through to an OK result with an empty string. A branch
     * reports most failures by throwing, and the catch chain below maps the exception type to a
     * status. For example, a FileNotFoundException from any branch becomes an error object with
     * code ERROR_NOT_FOUND.
     */
    @SuppressLint("NewApi")
    @Override
    public PluginResult execute(String action, JSONArray args, String callbackId) {
        Log.d(LOG_TAG, "FS execute: ");
        // Shared by the success results. The error paths build Status.ERROR explicitly instead.
        PluginResult.Status status = Status.OK;
        Log.d(LOG_TAG, "action is " + action.toString());
        try {
            if (action.equals("testSaveLocationExists")) {
                boolean b = DirectoryManager.testSaveLocationExists();
                return new PluginResult(status, b);
            } else if (action.equals("getSurplusSize")) {
                // A result of -1 is treated as no external storage and reported with
                // ERROR_NO_SDCARD. Any other value is returned unchanged as size.
                long size = DirectoryManager.getFreeDiskSpace(false);
                if (size == -1) {
                    JSONObject errorObj = new JSONObject();
                    try {
                        errorObj.put("error_code", ERROR_NO_SDCARD);
                        errorObj.put("error_message", MSG_NO_SDCARD);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return new PluginResult(Status.ERROR, errorObj);
                }
                // The request args are echoed under paras with an empty key, so the caller can
                // match this response to its request.
                JSONObject sizeObject = new JSONObject();
                JSONObject keyObject = new JSONObject();
                keyObject.put("key", "");
                keyObject.put("args", args);
                sizeObject.put("paras", keyObject);
                sizeObject.put("size", size);
                return new PluginResult(status, sizeObject);
            }

            else if (action.equals("testFileExists")) {
                // The filePath string is passed to DirectoryManager exactly as received, without
                // stripFileProtocol.
                boolean b = DirectoryManager.testFileExists(args.getJSONObject(0).get("filePath")
                        .toString());
                return new PluginResult(status, b);
            } else if (action.equals("testDirectoryExists")) {
                boolean b = DirectoryManager.testFileExists(args.getJSONObject(0).get("filePath")
                        .toString());
                return new PluginResult(status, b);
            }

            else if (action.equals("read")) {
                // JSONObject.get throws JSONException when filePath or encode is missing. The
                // outer catch turns that into JSON_EXCEPTION.
                String fname = args.getJSONObject(0).get("filePath").toString();
                String encode = args.getJSONObject(0).get("encode").toString();

                // The domain check runs before any file access, so a rejected path is never
                // opened.
                if (!isPathAllowed(fname)) {
                    JSONObject errorObj = createOtherDomainError();
                    return new PluginResult(Status.ERROR, errorObj);
                }

                JSONObject resJson = new JSONObject();
                // This catch handles only JSONException, reported as not readable. A missing file
                // from readAsText escapes to the outer catch as not found. An unknown encoding
                // name raises UnsupportedEncodingException, an IOException, which becomes
                // IO_EXCEPTION.
                try {
                    String contentString = readAsText(fname, encode);
                    Log.d(LOG_TAG, "file content is " + contentString);
                    resJson.put("data", contentString);
                    JSONObject keyObject = new JSONObject();
                    keyObject.put("key", fname);
                    keyObject.put("args", args);
                    resJson.put("paras", keyObject);
                } catch (JSONException jsonEx) {
                    jsonEx.printStackTrace();
                    JSONObject errorObj = new JSONObject();
                    try {
                        errorObj.put("error_code", ERROR_NOT_READABLE);
                        errorObj.put("error_message", MSG_FILE_NOT_READABLE);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return new PluginResult(Status.ERROR, errorObj);
                }
                return new PluginResult(status, resJson);
            } else if (action.equals("readAsDataURL")) {
                String fname = args.getJSONObject(0).get("filePath").toString();
                if (!isPathAllowed(fname)) {
                    JSONObject errorObj = createOtherDomainError();
                    return new PluginResult(Status.ERROR, errorObj);
                }
                // The data URL is returned as a bare string, without the paras wrapper used by
                // read.
                String s = readAsDataURL(fname);
                return new PluginResult(status, s);
            } else if (action.equals("requestFileSystem")) {
                // The size is optional. optLong gives 0 when it is absent or not a number, and 0
                // skips the quota test. Example: a size of 5000 against a free-space value of 4
                // gives 4 * 1024 = 4096 < 5000, so the result is the quota error.
                long size = args.optLong(1);
                if (size != 0
                        && size > DirectoryManager.getFreeDiskSpace(true) * (long) 1024) {
                    JSONObject errorObj = new JSONObject();
                    errorObj.put("error_code", ERROR_QUOTA_EXCEEDED);
                    errorObj.put("error_message", MSG_QUOTA_EXCEEDED);
                    return new PluginResult(Status.ERROR, errorObj);
                } else {
                    // getInt throws JSONException when args[0] is missing or not numeric, and that
                    // becomes JSON_EXCEPTION.
                    int fstype = args.getInt(0);
                    JSONObject obj = new JSONObject();
                    if (fstype == FILESYSTEM_TEMPORARY) {
                        obj.put("name", "temporary");
                        if (Environment.getExternalStorageState().equals(
                                Environment.MEDIA_MOUNTED)) {
                            // The temporary root is the app's cache folder on external storage,
                            // with the extras suffix added. mkdirs creates it, so the returned
                            // entry points to a folder that exists.
                            String extentPath = Environment.getExternalStorageDirectory()
                                    .getAbsolutePath()
                                    + "/Android/data/" + nuwa.getActivity().getPackageName()
                                    + "/cache/";
                            extentPath = getPrivatePathByExtra(extentPath, extras);
                            new File(extentPath).mkdirs();
                            obj.put("root", this.getEntryFromPath(extentPath));
                        } else {
                            // Without mounted media the cache folder under /data/data is used
                            // instead, with the same suffix and creation.
                            String extentPath = "/data/data/"
                                    + nuwa.getActivity().getPackageName()
                                    + "/cache/";
                            extentPath = getPrivatePathByExtra(extentPath, extras);
                            new File(extentPath).mkdirs();
                            obj.put("root", this.getEntryFromPath(extentPath));
                        }
                    } else if (fstype == FILESYSTEM_PERSISTENT) {
                        obj.put("name", "persistent");
                        if (Environment.getExternalStorageState().equals(
                                Environment.MEDIA_MOUNTED)) {
                            // With mounted media the persistent root is the external storage
                            // directory itself, and no extras suffix is added.
                            obj.put("root", getEntry(Environment.getExternalStorageDirectory()));
                        } else {
                            // Without mounted media the app's private /data/data folder plus the
                            // extras suffix is used. This folder is not created here.
                            obj.put("root", this.getEntryFromPath(getPrivatePathByExtra("/data/data/"
                                    + nuwa.getActivity().getPackageName(), extras)));
                        }
                    } else {
                        // didn't ask for either temporary or persistent
                        // fs
                        throw (new IOException("No filesystem of type requested"));
                    }
                    return new PluginResult(status, obj);
                }
            }

            else if (action.equals("resolveLocalFileSystemURI")) {
                // The URI is percent-decoded as UTF-8 before any prefix test, so %20 in a file
                // name becomes a space.
                String url = URLDecoder
                        .decode(args.getJSONObject(0).get("file").toString(), "UTF-8");
                File fp = null;
                if (url.startsWith("content:")) {
                    // A content: URI is resolved through the provider's _data column of the first
                    // row. The file is then checked like any other path.
                    Cursor cursor = nuwa.getActivity().managedQuery(Uri.parse(url),
                            new String[] {
                                DATA_COLUMN
                            }, null, null, null);
                    int column_index = cursor.getColumnIndexOrThrow(DATA_COLUMN);
                    cursor.moveToFirst();

                    fp = new File(cursor.getString(column_index));
                } else {
                    // throws MalformedURLException for an invalid URL
                    new URL(url);
                    if (url.startsWith("file://")) {
                        int alcPos = url.indexOf("?");
                        if (alcPos < 0) {
                            fp = new File(url.substring(7, url.length()));
                        } else {
                            fp = new File(url.substring(7, alcPos));
                        }
                    } else {
                        // Other schemes accepted by java.net.URL are turned into a File built from
                        // the whole string.
                        fp = new File(url);
                    }
                }
                // Existence is checked first, then readability. These map to the not-found error
                // and to IO_EXCEPTION.
                if (!fp.exists()) {
                    throw new FileNotFoundException();
                }
                if (!fp.canRead()) {
                    throw new IOException();
                }
                return new PluginResult(status, getEntry(fp));
            } else if (action.equals("getMetadata")) {
                // Only the modification time in milliseconds is returned, as a bare long with no
                // paras wrapper.
                File fp = toFile(args.getJSONObject(0).get("filePath").toString());
                if (!fp.exists()) {
                    throw new FileNotFoundException("Failed to find file in getMetadata");
                }
                long lastModified = fp.lastModified();
                return new PluginResult(status, lastModified);
            }

            else if (action.equals("getFileMetadata")) {
                if (!isPathAllowed(args.getJSONObject(0).get("filePath").toString())) {
                    JSONObject errorObj = createOtherDomainError();
                    return new PluginResult(Status.ERROR, errorObj);
                }
                String fname = args.getJSONObject(0).get("filePath").toString();
                File fp = toFile(fname);

                if (!fp.exists()) {
                    Log.d(LOG_TAG, fname + " not found");
                    throw new FileNotFoundException();
                }

                // A directory gets the type folder. A file gets the MIME type of its extension.
                // For an unknown extension getMimeType yields null, and JSONObject.put with null
                // leaves type out of the object.
                JSONObject obj = new JSONObject();
                obj.put("size", fp.length());
                if (fp.isDirectory()) {
                    obj.put("type", "folder");
                } else {
                    obj.put("type", getMimeType(fname));
                }
                obj.put("name", fp.getName());
                obj.put("fullPath", fp.getAbsolutePath());
                obj.put("lastModifiedDate", fp.lastModified());

                JSONObject keyObject = new JSONObject();
                // args.getString(0) turns the first argument object into its JSON text, which
                // serves as the key.
                keyObject.put("key", args.getString(0));
                keyObject.put("args", args);
                obj.put("paras", keyObject);

                return new PluginResult(status, obj);
            }

            else if (action.equals("getParent")) {
                // A root path returns its own entry rather than a parent. Any other path returns
                // the entry of its containing folder.
                String fname = stripFileProtocol(args.getJSONObject(0).get("filePath").toString());
                JSONObject entry;
                if (isRootPath(fname)) {
                    entry = getEntryFromPath(fname);
                } else {
                    entry = getEntryFromPath(new File(fname).getParent());
                }
                return new PluginResult(status, entry);
            }

            else if (action.equals("getDirectory")) {
                // args holds the base path, then the child name, then an optional options object
                // with create and exclusive flags. The final true asks for a directory.
                JSONObject entry = getOrCreateEntry(
                        args.getString(0),
                        args.getString(1),
                        args.optJSONObject(2),
                        true
                        );
                return new PluginResult(status, entry);
            }
            else if (action.equals("getFile")) {
                // Same as getDirectory, but false asks for a plain file, so createNewFile is used
                // and an existing directory is rejected.
                JSONObject entry = getOrCreateEntry(
                        args.getString(0),
                        args.getString(1),
                        args.optJSONObject(2),
                        false
                        );
                return new PluginResult(status, entry);
            }

            else if (action.equals("remove")) {
                if (!isPathAllowed(args.getJSONObject(0).get("filePath").toString())) {
                    JSONObject errorObj = createOtherDomainError();
                    return new PluginResult(Status.ERROR, errorObj);
                }
                String removePath = args.getJSONObject(0).get("filePath").toString();
                File fp = toFile(removePath);
                Log.d(LOG_TAG, "remove function, filepath is " + fp);

                // The root test compares the stripped path with the three roots known to
                // isRootPath. Its exception message reaches the caller through the generic catch.
                if (isRootPath(removePath)) {
                    throw new Exception("You can't delete the root directory");
                }

                Log.d(LOG_TAG, "remove function, start delete");
                // deleteRecursively either returns true or throws
                boolean success = deleteRecursively(fp);
                Log.d(LOG_TAG, "success is " + success);

                // Reached only after deletion succeeded, because deleteRecursively throws on any
                // failure. The media store rows of the removed image path are then deleted.
                removeFromMediaStore(removePath);
                JSONObject obj = new JSONObject();
                JSONObject keyObject = new JSONObject();
                keyObject.put("key", args.getString(0));
                keyObject.put("args", args);
                obj.put("paras", keyObject);
                return new PluginResult(status, obj);
            }
            
            else if (action.equals("getInfo")) {
                if (!isPathAllowed(args.getJSONObject(0).get("filePath").toString())) {
                    Log.d(LOG_TAG, "isCurrentDomain is false or null");
                    JSONObject errorObj = createOtherDomainError();
                    return new PluginResult(Status.ERROR, errorObj);
                }
                // getFileType returns an empty string for a missing file or a name without an
                // extension. For an unknown extension it returns null. TextUtils.isEmpty covers
                // all three cases and reports the type error.
                String fileType = getFileType(args);
                Log.d(LOG_TAG, "fileType is " + fileType);
                if(TextUtils.isEmpty(fileType)){
                    JSONObject errorObj = new JSONObject();
                    errorObj.put("error_code", ERROR_FILE_TYPE);
                    errorObj.put("error_message", MSG_FILE_TYPE_UNKNOWN);
                    return new PluginResult(Status.ERROR, errorObj);
                }
                JSONObject paraObj = new JSONObject();
                JSONObject fileInfoObj = new JSONObject();
                // A failure here is only printed. Control then leaves the if chain and reaches the
                // final empty OK result.
                try {
                    fileInfoObj.put("size", getFileSize(args));
                    fileInfoObj.put("type", fileType);
                    paraObj.put("paras", args);
                    paraObj.put("fileInfo", fileInfoObj);
                    return new PluginResult(status, paraObj);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            

            else if (action.equals("clear")) {
                boolean success = false;
                // The folder belongs to the domain last recorded by onMessage. Example: for the
                // domain a.example it is OFFLINE_STORAGE_PATH/a.example.
                String removePath = OFFLINE_STORAGE_PATH + File.separator + mCurrentDomain;
                Log.d(LOG_TAG, "DirectoryPath is " + OFFLINE_STORAGE_PATH + File.separator
                        + mCurrentDomain);
                // clearPath returns false when the folder is a root or does not exist. Both cases
                // are reported as not found.
                success = clearPath(removePath);

                Log.d(LOG_TAG, "success is " + success);

                if (!success) {
                    Log.d(LOG_TAG, "delete success before ");
                    JSONObject errorObj = new JSONObject();
                    errorObj.put("error_code", ERROR_NOT_FOUND);
                    errorObj.put("error_message", MSG_FILE_NOT_FOUND);
                    return new PluginResult(Status.ERROR, errorObj);
                } else {
                    JSONObject keyObject = new JSONObject();
                    keyObject.put("key", removePath);
                    return new PluginResult(status, keyObject);
                }
            }

            else if (action.equals("readEntries")) {
                String fname = args.getJSONObject(0).get("filePath").toString();
                // The result lists only readable children. A path that exists but is a plain file
                // gives an empty array.
                JSONArray entries = listEntries(fname);
                return new PluginResult(status, entries);
            } else if (action.equals("getMd5")) {
                String fname = args.getJSONObject(0).get("filePath").toString();
                if (!isPathAllowed(fname)) {
                    JSONObject errorObj = createOtherDomainError();
                    return new PluginResult(Status.ERROR, errorObj);
                }
                String stripFilePathString = stripFileProtocol(fname);
                Log.d(LOG_TAG, "filePath is " + stripFilePathString);

                File file = new File(stripFilePathString);
                JSONObject resObj = new JSONObject();
                JSONObject keyObject = new JSONObject();
                keyObject.put("key", fname);
                keyObject.put("args", args);
                resObj.put("paras", keyObject);
                // computeMd5 returns null when the MD5 algorithm is unavailable. JSONObject.put
                // with null then leaves md5 out of the result.
                resObj.put("md5", computeMd5(file));

                return new PluginResult(status, resObj);

            } else if (action.equals("unzip")) {
                String fname = args.getJSONObject(0).get("filePath").toString();
                if (!isPathAllowed(fname)) {
                    JSONObject errorObj = createOtherDomainError();
                    return new PluginResult(Status.ERROR, errorObj);
                }
                try {
                    // Entries are extracted next to the archive. Example: /s/d/a.zip is unpacked
                    // into /s/d.
                    String stripFilePathString = stripFileProtocol(fname);
                    JSONArray unZipFileArray = unzipFile(stripFilePathString,
                            stripFilePathString.substring(0, stripFilePathString.lastIndexOf("/")));
                    JSONObject resObj = new JSONObject();
                    JSONObject keyObject = new JSONObject();
                    keyObject.put("key", fname);
                    keyObject.put("args", args);
                    resObj.put("paras", keyObject);
                    resObj.put("files", unZipFileArray);
                    return new PluginResult(status, resObj);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure is reported as IO_EXCEPTION. Files written before the failure
                    // stay on disk.
                    return new PluginResult(Status.IO_EXCEPTION, "can't unzip file");
                }
            }
            return new PluginResult(status, "");
        } catch (FileNotFoundException fEx) {
            JSONObject errorObj = new JSONObject();
            try {
                errorObj.put("error_code", ERROR_NOT_FOUND);
                errorObj.put("error_message", MSG_FILE_NOT_FOUND);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return new PluginResult(Status.ERROR, errorObj);
        } catch (FileExistsException fe) {
            JSONObject errorObj = new JSONObject();
            try {
                errorObj.put("error_code", ERROR_PATH_WRONG);
                errorObj.put("error_message", MSG_PATH_WRONG);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return new PluginResult(Status.ERROR, errorObj);
        } catch (JSONException e) {
            // Covers missing or mistyped fields in args, and JSON building errors inside a branch.
            return new PluginResult(Status.JSON_EXCEPTION);
        } catch (MalformedURLException e) {
            JSONObject errorObj = new JSONObject();
            try {
                errorObj.put("error_code", ERROR_ENCODING);
                errorObj.put("error_message", MSG_ENCODE_ERROR);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            return new PluginResult(Status.ERROR, errorObj);
        } catch (IOException e) {
            return new PluginResult(Status.IO_EXCEPTION);
        } catch (EncodingException e) {
            JSONObject errorObj = new JSONObject();
            try {
                errorObj.put("error_code", ERROR_ENCODING);
                errorObj.put("error_message", MSG_ENCODE_ERROR);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            return new PluginResult(Status.ERROR, errorObj);
        } catch (Exception e) {
            JSONObject errorObj = new JSONObject();
            try {
                errorObj.put("error_code", Status.ERROR);
                errorObj.put("error_message", e.getMessage());
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            return new PluginResult(Status.ERROR, errorObj);
        }
    }

    /**
     * Removes the "file://" prefix from the given URI string, if applicable. When external storage
     * is available and the path does not already point to it, the path is placed under the
     * external storage directory.
     *
     * @param uriString the URI string to operate on
     * @return a path without the "file://" prefix
     */
    public static String stripFileProtocol(String uriString) {
        if (uriString.startsWith("file://")) {
            uriString = uriString.substring(7);
        }
        // A path is anchored only when the save location exists and the path is not empty. A path
        // already under the external directory, or starting with sdcard or /sdcard, is kept.
        // Example: with /storage/x as the external directory, docs/a.txt becomes
        // /storage/x/docs/a.txt.
        if (DirectoryManager.testSaveLocationExists() && !uriString.equals("")) {
            String directoryPath = Environment.getExternalStorageDirectory().toString();
            if (!uriString.startsWith(directoryPath) &&
                    !uriString.startsWith("sdcard")
                    && !uriString.startsWith("/sdcard")) {
                uriString = directoryPath + File.separator + uriString;
            }
        }
        return uriString;
    }

    /**
     * Gives the File for a URI or path after the same stripping and anchoring that
     * stripFileProtocol applies.
     */
    private static File toFile(String filePathString) {
        String stripFilePathString = stripFileProtocol(filePathString);
        File file = new File(stripFilePathString);
        return file;
    }

    /**
     * Deletes the media store image record for the given path.
     *
     * @param path
     */
    private void removeFromMediaStore(String path) {
        // Rows are matched on the stripped path, so they must store the same string as the one
        // used for deletion. A path with no matching rows deletes nothing.
        String stripFilePathString = stripFileProtocol(path);
        nuwa.getActivity().getContentResolver()
                .delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_data = ?", new String[] {
                    stripFilePathString
                });
        return;
    }

    /**
     * Thrown by getOrCreateEntry. execute reports it with ERROR_PATH_WRONG.
     */
    public class FileExistsException extends Exception {
        public FileExistsException(String msg) {
            super(msg);
        }
    }

    /**
     * Thrown by getOrCreateEntry for a rejected child name. execute reports it with
     * ERROR_ENCODING.
     */
    public class EncodingException extends Exception {
        public EncodingException(String msg) {
            super(msg);
        }
    }

    private JSONObject getEntryFromUri(String uri) throws IOException, JSONException {
        File fp = null;
        String url = URLDecoder.decode(uri, "UTF-8");
        if (url.startsWith("content:")) {
            Cursor cursor = nuwa.getActivity().managedQuery(Uri.parse(url), new String[] {
                DATA_COLUMN
            }, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(DATA_COLUMN);
            cursor.moveToFirst();

            fp = new File(cursor.getString(column_index));
        } else {
            // throws MalformedURLException for an invalid URL
            new URL(url);
            if (url.startsWith("file://")) {
                int alcPos = url.indexOf("?");
                if (alcPos < 0) {
                    fp = new File(url.substring(7, url.length()));
                } else {
                    fp = new File(url.substring(7, alcPos));
                }
            } else {
                fp = new File(url);
            }
        }
        if (!fp.exists()) {
            throw new FileNotFoundException();
        }
        if (!fp.canRead()) {
            throw new IOException();
        }
        return getEntry(fp);
    }

    private JSONArray listEntries(String path) throws FileNotFoundException, JSONException {
        File fp = toFile(path);
        if (!fp.exists()) {
            // The directory we are listing doesn't exist so we should
            // return an ENOENT error.
            throw new FileNotFoundException();
        }
        JSONArray entries = new JSONArray();
        if (fp.isDirectory()) {
            File[] files = fp.listFiles();
            for (int i = 0; i < files.length; i++) {
                if (files[i].canRead()) {
                    entries.put(getEntry(files[i]));
                }
            }
        }
        return entries;
    }

    /**
     * 删除文件夹
     *
     * @param path
     * @return 是否删除成功
     * @throws Exception
     */
    private boolean clearPath(String path) throws Exception {
        // Returns false without deleting when the path is a root or does not exist. Otherwise it
        // returns true or throws from deleteRecursively.
        boolean success = false;
        File fp = toFile(path);
        Log.d(LOG_TAG, "fp is  " + fp);

        if (!isRootPath(path)) {
            if (fp.exists()) {
                Log.d(LOG_TAG, "removeRecursively1 ");
                success = deleteRecursively(fp);
            }
        }
        return success;
    }

    /**
     * 删除文件或文件夹
     *
     * @param fp
     * @return
     * @throws Exception
     */
    private boolean deleteRecursively(File fp) throws Exception
    {
        // Children are deleted before their folder, because File.delete fails on a directory that
        // still has contents.
        if (fp.isDirectory()) {
            File[] files = fp.listFiles();

            /* delete contained files */
            for (File file : files) {
                deleteRecursively(file);
            }
        }

        // The first failure stops the walk with an exception. Anything deleted before it stays
        // deleted.
        if (!fp.delete()) {
            throw new Exception("could not delete: " + fp.getName());
        }

        return true;
    }

    /**
     * Applies the same root guard and recursive delete as the remove branch of execute, without
     * the media store cleanup.
     */
    private boolean removePath(String path) throws Exception {
        File fp = toFile(path);
        Log.d(LOG_TAG, "remove function, filepath is " + fp);
        boolean success = false;

        if (isRootPath(path)) {
            throw new Exception("You can't delete the root directory");
        }

        Log.d(LOG_TAG, "remove function, start delete");
        success = deleteRecursively(fp);
        return success;
    }

    private JSONObject getOrCreateEntry(String basePath, String childName, JSONObject options,
            boolean directory) throws Exception {
        boolean create = false;
        boolean exclusive = false;

        // exclusive is read only when create is set, so on its own it has no effect.
        if (options != null) {
            create = options.optBoolean("create");
            if (create) {
                exclusive = options.optBoolean("exclusive");
            }
        }

        // Names containing ':' are rejected before any path is built.
        if (childName.contains(":")) {
            throw new EncodingException("This file has a : in it's name");
        }

        // Example: with base /s/d and child ../e, the canonical path /s/e does not start with
        // /s/d/ and is rejected. Because the separator is appended, a child that resolves to the
        // base folder itself fails too.
        File fp = resolveFile(basePath, childName);
        // The child must stay inside the folder it is asked of: no absolute path elsewhere, no "..".
        if (!fp.getCanonicalPath().startsWith(
                new File(stripFileProtocol(basePath)).getCanonicalPath() + File.separator)) {
            throw new EncodingException("This file is outside its folder");
        }

        Log.d(LOG_TAG, "filepath is " + fp.getAbsolutePath());

        // Without exclusive, an existing file or folder is returned as is, since mkdir and
        // createNewFile leave it alone. mkdir makes one level only, so a child whose parent is
        // missing is not created and is reported as a failed create.
        if (create) {
            if (exclusive && fp.exists()) {
                throw new FileExistsException("create/exclusive fails");
            }
            if (directory) {
                fp.mkdir();
            } else {
                fp.createNewFile();
            }
            if (!fp.exists()) {
                throw new FileExistsException("create fails");
            }
        } else {
            // Without create, the path must already exist and its kind must match the request.
            // Otherwise the exception message reaches the caller through the generic catch.
            if (!fp.exists()) {
                throw new FileNotFoundException("path does not exist");
            }
            if (directory) {
                if (fp.isFile()) {
                    throw new Exception("path doesn't exist or is file");
                }
            } else {
                // Check if it's a directory
                if (fp.isDirectory()) {
                    throw new Exception("path doesn't exist or is directory");
                }
            }
        }
        return getEntry(fp);
    }

    private static File resolveFile(String basePath, String childName) {
        File fp;
        if (childName.startsWith("/")) {
            fp = new File(childName);
        } else {
            basePath = stripFileProtocol(basePath);
            fp = new File(basePath + File.separator + childName);
        }
        Log.d(LOG_TAG, "createFileObject is " + basePath + File.separator + childName);
        return fp;
    }

    /**
     * Returns the entry of the path itself when it is a root. Otherwise it returns the entry of
     * the containing folder, matching the getParent branch of execute.
     */
    private JSONObject getParentEntry(String filePath) throws JSONException {
        String stripFilePathString = stripFileProtocol(filePath);
        JSONObject entry;
        if (isRootPath(stripFilePathString)) {
            entry = getEntryFromPath(stripFilePathString);
        } else {
            entry = getEntryFromPath(new File(stripFilePathString).getParent());
        }
        return entry;
    }

    /**
     * 判断filePath是否是root路径
     */
    private boolean isRootPath(String filePath) {
        // Three roots are recognised: the external cache folder plus the extras suffix, the
        // external storage directory, and /data/data/<package> plus the suffix. The comparison is
        // exact string equality after stripping, so a trailing slash gives a different string and
        // is not matched.
        String stripFilePathString = stripFileProtocol(filePath);
        String extraPath = Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/Android/data/" + nuwa.getActivity().getPackageName()
                + "/cache";
        extraPath = getPrivatePathByExtra(extraPath, this.extras);
        boolean success = stripFilePathString.equals(extraPath) ||
                stripFilePathString.equals(Environment.getExternalStorageDirectory()
                        .getAbsolutePath()) ||
                stripFilePathString.equals(getPrivatePathByExtra("/data/data/"
                        + nuwa.getActivity().getPackageName(), this.extras));
        return success;
    }

    /**
     * Returns the modification time in milliseconds. It throws FileNotFoundException if the
     * stripped path does not exist.
     */
    private static long getLastModified(String filePath) throws FileNotFoundException {
        File fp = toFile(filePath);
        if (!fp.exists()) {
            throw new FileNotFoundException("Failed to find file in getMetadata");
        }
        long lastModified = fp.lastModified();
        return lastModified;
    }

    /**
     * Builds the same size, type, name, fullPath and lastModifiedDate fields as the
     * getFileMetadata branch, without the paras wrapper.
     */
    private static JSONObject getMetadata(String filePath) throws FileNotFoundException,
            JSONException {
        File fp = toFile(filePath);
        if (!fp.exists()) {
            Log.d(LOG_TAG, filePath + " not found");
            throw new FileNotFoundException();
        }
        JSONObject metadata = new JSONObject();
        metadata.put("size", fp.length());
        if (fp.isDirectory()) {
            metadata.put("type", "folder");
        } else {
            metadata.put("type", getMimeType(filePath));
        }
        metadata.put("name", fp.getName());
        metadata.put("fullPath", fp.getAbsolutePath());
        metadata.put("lastModifiedDate", fp.lastModified());
        return metadata;
    }

    /**
     * Builds the same name and root object as the requestFileSystem branch, without the quota
     * check.
     */
    private JSONObject getFileSystemRoot(int fstype) throws IOException, JSONException {
        JSONObject fs = new JSONObject();
        if (fstype == FILESYSTEM_TEMPORARY) {
            fs.put("name", "temporary");
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                String extentPath = Environment.getExternalStorageDirectory().getAbsolutePath()
                        + "/Android/data/" + nuwa.getActivity().getPackageName()
                        + "/cache/";
                extentPath = getPrivatePathByExtra(extentPath, this.extras);
                new File(extentPath).mkdirs();
                fs.put("root", getEntryFromPath(extentPath));
            } else {
                String extentPath = "/data/data/"
                        + nuwa.getActivity().getPackageName() + "/cache/";
                extentPath = getPrivatePathByExtra(extentPath, this.extras);
                new File(extentPath).mkdirs();
                fs.put("root", getEntryFromPath(extentPath));
            }
        } else if (fstype == FILESYSTEM_PERSISTENT) {
            fs.put("name", "persistent");
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                fs.put("root", getEntry(Environment.getExternalStorageDirectory()));
            } else {
                fs.put("root", getEntryFromPath(getPrivatePathByExtra("/data/data/"
                        + nuwa.getActivity().getPackageName(), extras)));
            }
        } else {
            // didn't ask for either temporary or persistent fs
            throw (new IOException("No filesystem of type requested"));
        }
        return fs;
    }

    /**
     * The suffix is added only when ext and its ak are present and ak is not empty, and a trailing
     * slash is kept. Example: /a/cache/ with ak k1 gives /a/cache/k1/, and /a with k1 gives /a/k1.
     * A null path is returned as null.
     */
    public static String getPrivatePathByExtra(String path, Plugin.Extras ext) {
        if (ext != null && ext.ak != null && ext.ak.length() > 0) {
            if (path != null) {
                if (path.endsWith("/")) {
                    path += ext.ak + "/";
                } else {
                    path += "/" + ext.ak;
                }
            }
        }
        return path;
    }

    /**
     * Returns a JSON object representing the given File.
     *
     * @param file the File to convert
     * @return a JSON representation of the given File
     * @throws JSONException
     */
    public JSONObject getEntry(File file) throws JSONException {
        JSONObject entry = new JSONObject();
        entry.put("isFile", file.isFile());
        entry.put("isDirectory", file.isDirectory());
        entry.put("name", file.getName());
        entry.put("fullPath", "file://" + file.getAbsolutePath());
        return entry;
    }

    /**
     * The path is wrapped in a File without stripping or anchoring, so it must already be the
     * final path.
     */
    private JSONObject getEntryFromPath(String path) throws JSONException {
        JSONObject retval = getEntry(new File(path));
        return retval;
    }

    /**
     * Returns true for exactly the four action names listed and false for the others.
     */
    @Override
    public boolean isSynch(String action) {
        return action.equals("testSaveLocationExists")
                || action.equals("getFreeDiskSpace")
                || action.equals("testFileExists")
                || action.equals("testDirectoryExists");
    }

    /**
     * Read the contents of a file.
     *
     * @param fname
     *            File path or content URI
     * @param encoding
     *            Encoding to use to decode the bytes in the file
     */
    public String readAsText(String fname, String encoding) throws FileNotFoundException,
            IOException {
        // The whole stream is read into memory in 1000-byte chunks and then decoded with the given
        // charset name. Large files need a byte array and a string of the same size.
        byte[] bytes = new byte[1000];
        BufferedInputStream bis = new BufferedInputStream(openInputStream2(fname), 1024);
        ByteArrayOutputStream ios = new ByteArrayOutputStream();
        int source;
        while ((source = bis.read(bytes, 0, 1000)) >= 0) {
            ios.write(bytes, 0, source);
        }
        bytes = null;
        String contentString = new String(ios.toByteArray(), encoding);
        return contentString;
    }

    /**
     * Read the contents of a file as a base64 data: URL
     *
     */
    public String readAsDataURL(String fname) throws FileNotFoundException,
            IOException {
        // The whole content is read into memory before encoding. The MIME type comes from the
        // provider for content: URIs and from the file extension otherwise.
        byte[] bytes = new byte[1000];
        BufferedInputStream bis = new BufferedInputStream(openInputStream2(fname), 1024);
        ByteArrayOutputStream ios = new ByteArrayOutputStream();
        int source;
        while ((source = bis.read(bytes, 0, 1000)) >= 0) {
            ios.write(bytes, 0, source);
        }
        bytes = null;
        String mime = null;
        if (fname.startsWith("content:")) {
            Uri fileUri = Uri.parse(fname);
            mime = nuwa.getActivity().getContentResolver().getType(fileUri);
        } else {
            mime = getMimeType(fname);
        }
        // Base64.DEFAULT inserts line breaks into long output, so the data URL can contain
        // newlines.
        byte[] output = Base64.encode(ios.toByteArray(), Base64.DEFAULT);
        return ("data:" + mime + ";base64," + new String(output));
    }

    /**
     * MimeTypeMap takes the extension from the path or URL and returns null when the extension is
     * unknown or absent.
     */
    public static String getMimeType(String filePathOrUrl) {
        return android.webkit.MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                android.webkit.MimeTypeMap.getFileExtensionFromUrl(filePathOrUrl));
    }

    /**
     * Any string starting with content, even without the colon, is opened through the
     * ContentResolver. Other strings are stripped and anchored, then opened as local files.
     */
    private InputStream openInputStream2(String filePath) throws FileNotFoundException {
        InputStream inputStream;
        if (filePath.startsWith("content")) {
            Uri uri = Uri.parse(filePath);
            inputStream = nuwa.getActivity().getContentResolver().openInputStream(uri);
        } else {
            String realPath = stripFileProtocol(filePath);
            inputStream = new FileInputStream(realPath);
        }
        return inputStream;
    }

    /**
     * Looks up the _data column of the first row that the provider returns for the URI.
     */
    protected String getRealPathFromURI(Uri contentUri) {
        String[] proj = {
            DATA_COLUMN
        };
        Cursor cursor = nuwa.getActivity()
                .managedQuery(contentUri, proj, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(DATA_COLUMN);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    /**
     * The file is hashed in 8192-byte chunks. The method returns null when the MD5 algorithm is
     * unavailable. A missing file throws FileNotFoundException.
     */
    private static String computeMd5(File file) throws IOException, FileNotFoundException {
        InputStream fis = null;
        try {
            MessageDigest digester = MessageDigest.getInstance("MD5");
            fis = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            int len = 0;
            while ((len = fis.read(buffer)) != -1) {
                digester.update(buffer, 0, len);
            }
            fis.close();
            // The digest bytes are formatted by MD5Util.toHexString with an empty separator and
            // the flag false.
            return new String(MD5Util.toHexString(digester.digest(), "", false));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    @Override
    public Object onMessage(String action, Object data) {
        Log.d(LOG_TAG, "onmessage: " + action);
        if ("onPageStarted".equalsIgnoreCase(action) || "onFinishInstall".equalsIgnoreCase(action)) {
            if (data != null) {
                Log.d(LOG_TAG, "current url is : " + data.toString());
                mCurrentDomain = (String) data;
                if (mCurrentDomain.startsWith("http://")) {
                    mCurrentDomain = mCurrentDomain.substring(7,
                            mCurrentDomain.length());
                    mCurrentDomain = mCurrentDomain.substring(0,
                            mCurrentDomain.indexOf("/"));
                }

            }
        }
        return super.onMessage(action, data);
    }

    /**
     * 不允许父路径访问
     *
     * @param filePath
     * @return
     */
    private boolean isPathAllowed(String filePath) {
        // A path that does not contain OFFLINE_STORAGE_PATH is allowed without further checks.
        // Inside the storage tree, the text after the constant must be /<domain> or begin with
        // /<domain>/, and must not contain "..". Example with domain a.example: /a.example/x.txt
        // passes, /b.example/x.txt fails, and /a.example/../b fails. An empty domain fails every
        // storage path.
        boolean mIsCurrentDomain = true;
        if (mCurrentDomain != null) {
            Log.d(LOG_TAG, "CurrentDomain is " + mCurrentDomain);
            int handleFilePath = filePath
                    .indexOf(OFFLINE_STORAGE_PATH);
            if (handleFilePath != -1) {
                String domainPath = filePath.substring(handleFilePath + OFFLINE_STORAGE_PATH.length());
                boolean isCurrentDomain = mCurrentDomain.length() > 0
                        && (domainPath.equals("/" + mCurrentDomain)
                        || domainPath.startsWith("/" + mCurrentDomain + "/"));
                if (isCurrentDomain) {
                    boolean isParentPath = (filePath.lastIndexOf("..") != -1);
                    if (isParentPath) {
                        mIsCurrentDomain = false;
                    }
                } else {
                    mIsCurrentDomain = false;
                }
            } else {
                Log.e(LOG_TAG, "This is public filepath , so do not check it .");
            }
        } else {
            Log.e(LOG_TAG, "CurrentDomain is null , so do not check it .");
        }
        return mIsCurrentDomain;
    }

    /**
     * Returns null if building the object fails. Otherwise it returns the object with the
     * other-domain code and message.
     */
    private static JSONObject createOtherDomainError() {
        JSONObject errorObj = new JSONObject();
        try {
            errorObj.put("error_code", ERROR_OTHER_DOMAIN);
            errorObj.put("error_message", MSG_OTHER_DOMAIN);
        } catch (JSONException e) {
            e.printStackTrace();
            errorObj = null;
        }
        return errorObj;
    }

    /**
     * 根据url解析出其文件类型
     *
     * @param args
     * @return
     */
    private static String getFileType(JSONArray args) {
        // The extension is the text after the last dot, for example a.tar.gz gives gz. Because i
        // must be above 0, a name like .profile has no extension and yields an empty string. A
        // missing file also yields an empty string.
        String mimeType = "";
        try {
            String filePath = args.getJSONObject(0).get("filePath")
                    .toString();
            if (DirectoryManager.testFileExists(filePath)) {
                String extension = "";
                int i = filePath.lastIndexOf(".");
                if (i > 0) {
                    extension = filePath.substring(i + 1);
                }
                if (!TextUtils.isEmpty(extension)) {
                    mimeType = android.webkit.MimeTypeMap.getSingleton()
                            .getMimeTypeFromExtension(extension);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return mimeType;
    }

    /**
     * 解析文件长度
     *
     * @param args
     * @return
     * @throws Exception
     */
    private static long getFileSize(JSONArray args) throws Exception {
        // Returns 0 when the file is missing or cannot be opened. Otherwise it returns
        // FileInputStream.available() for the stripped path.
        long length = 0;
        String filePath = args.getJSONObject(0).get("filePath").toString();
        if (DirectoryManager.testFileExists(filePath)) {
            try {
                File fp = toFile(filePath);
                FileInputStream fis = new FileInputStream(fp);           
                length = fis.available();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return length;
    }

    /**
     * 根据url解析文件后缀名
     * @param url
     * @return
     */
    private static String getFileExtension(String url) {
        // Uses the same last-dot rule as getFileType. Example: x/y.png gives png, and a string
        // whose only dot is its first character gives an empty string.
        String extension = "";
        int i = url.lastIndexOf(".");
        if (i > 0) {
            extension = url.substring(i + 1);
        }
        return extension;
    }

    /**
     * 解压压缩文件
     * @param zipFilePath
     * @param unzipPath
     */
    private static JSONArray unzipFile(String zipFilePath, String unzipPath) throws Exception {
        // Directory entries are skipped. Missing parent folders are created for each file. The
        // returned array lists the target File of each extracted entry in archive order.
        ZipFile zipFile = new ZipFile(zipFilePath);
        Enumeration<? extends ZipEntry> zipEntries = zipFile.entries();
        ZipEntry zipEntry;
        FileOutputStream fos = null;
        InputStream fis = null;
        File targetFile;
        File parent;
        JSONArray array = new JSONArray();
        int index = 0;
        try {
            // The target root is canonicalised and given a trailing separator, so the prefix test
            // below cannot match a sibling folder such as /s/dd for root /s/d.
            String targetRoot = new File(unzipPath).getCanonicalPath();
            if (!targetRoot.endsWith(File.separator)) {
                targetRoot = targetRoot + File.separator;
            }
            while (zipEntries.hasMoreElements()) {
                zipEntry = zipEntries.nextElement();
                Log.d(LOG_TAG, "zipEntry is " + zipEntry.getName());
                if (!zipEntry.isDirectory()) {
                    Log.d(LOG_TAG, "targetPath is " + unzipPath);
                    targetFile = new File(unzipPath + File.separator
                            + zipEntry.getName());
                    Log.d(LOG_TAG, "targetFile is " + targetFile);
                    // Example: the entry ../x.txt under /s/d resolves to /s/x.txt, which is
                    // outside /s/d/ and ends the extraction with IOException.
                    if (!targetFile.getCanonicalPath().startsWith(targetRoot)) {
                        throw new IOException("Entry is outside the target directory: "
                                + zipEntry.getName());
                    }
                    array.put(index, targetFile);
                    index++;
                    parent = targetFile.getParentFile();
                    Log.d(LOG_TAG, "parent is " + parent);
                    if (!parent.exists()) {
                        parent.mkdirs();
                    }
                    // An existing file at the target is overwritten by FileOutputStream.
                    fos = new FileOutputStream(targetFile);
                    fis = zipFile.getInputStream(zipEntry);
                    byte[] cache = new byte[4096];
                    int nRead = 0;
                    while ((nRead = fis.read(cache)) != -1) {
                        fos.write(cache, 0, nRead);
                    }
                    fos.flush();
                    fos.close();
                    fis.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The exception is rethrown after printing, so execute still sees the failure. The
            // finally block closes the streams of the entry that failed.
            throw e;
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
        return array;
    }

}
