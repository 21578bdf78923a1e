/*
 * Reads a named file for the app by trying several sources in turn and returning the first stream
 * that opens. getFileAsStream checks a classpath resource under ASSET_DIR, then the APK assets,
 * then a res/raw resource with the same name, then a file system path. getFileContent uses that
 * stream and reads it as UTF-8 text, closing it afterwards.
 */
package com.baidu.android.imbclient.utils;

import android.content.Context;
import android.content.res.Resources;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

/**
 * 提供对asset资源包读取文件信息
 */
public final class AssetFileUtils {
    /**
     * The leading slash makes getResourceAsStream resolve the name from the classpath root rather
     * than from this class's package.
     */
    private static final String ASSET_DIR = "/com/baidu/clouda/mobile/crm/assets/";

    private AssetFileUtils() {
    }

    /**
     * 获取指定名称的文件，以InputStream格式返回，调用者需要手动关闭InputStream
     *
     * @param paramContext 上下文
     * @param fileName     文件名
     * @return InputStream
     */
    public static InputStream getFileAsStream(Context paramContext, String fileName) {
        InputStream inputStream = null;
        File file;

        // 优先从classpath资源中读取
        try {
            // A resource found on the classpath wins over every other source.
            inputStream = AssetFileUtils.class.getResourceAsStream(ASSET_DIR + fileName);
            if (inputStream != null) {
                return inputStream;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // If the classpath lookup throws, the method returns null at once without trying the
            // other sources.
            return inputStream;
        }


        // 从apk资源包中读取
        try {
            try {
                inputStream = paramContext.getApplicationContext().getAssets().open(fileName);
            } catch (IOException ioException) {
                // 尝试从res/raw文件夹下查找
                int resid = paramContext.getApplicationContext().getResources()
                        .getIdentifier(fileName, "raw", paramContext.getPackageName());
                try {
                    inputStream = paramContext.getApplicationContext().getResources().openRawResource(resid);
                } catch (Resources.NotFoundException ex) {
                    try {
                        // As a last resort, fileName is used as a file path.
                        file = new File(fileName);
                        inputStream = new FileInputStream(file);
                    } catch (FileNotFoundException e) {
                        // When every source fails, inputStream stays null and null is returned.
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return inputStream;
    }

    /**
     * 将指定名称的文件的内容返回，仅适合小文件
     *
     * @param paramContext 上下文
     * @param fileName     文件名
     * @return 文件的内容，使用utf-8格式
     */
    public static String getFileContent(Context paramContext, String fileName) {
        InputStream inputStream;
        String ret = null;
        inputStream = getFileAsStream(paramContext, fileName);

        // A null stream means no source had the file, and that is reported as a null result rather
        // than an empty string.
        if (inputStream == null) {
            return null;
        }

        StringBuilder stringBuilder = new StringBuilder();
        BufferedReader br = null;

        try {
            br = new BufferedReader(new InputStreamReader(inputStream, "utf-8"));
            String line = br.readLine();
            // readLine drops line terminators, so lines are joined with nothing between them:
            // "a\nb" comes back as "ab".
            while (line != null) {
                stringBuilder.append(line);
                line = br.readLine();
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (br != null) {
                    br.close();
                }
            } catch (IOException ioException) {
                ioException.printStackTrace();
            }

            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException ioException) {
                ioException.printStackTrace();
            }
        }

        // An empty file yields an empty string.
        ret = stringBuilder.toString();

        return ret;
    }
}
