/*
 * Plain holder of one image's path, display name and time. Its identity is the path alone, so sets
 * and lists of beans treat two beans with the same path as the same image.
 */
package com.baidu.clouda.mobile.component.selector.bean;

import android.text.TextUtils;

/**
 * One local image for the selector. Two beans are equal when their paths are.
 */
public class ImageBean {

    public String path;
    public String name;
    /** Time the image was added, in milliseconds. */
    public long time;

    public ImageBean(String path, String name, long time) {
        this.path = path;
        this.name = name;
        this.time = time;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ImageBean)) {
            return false;
        }
        // TextUtils.equals treats two null paths as equal, so two path-less beans are equal too.
        return TextUtils.equals(path, ((ImageBean) o).path);
    }

    @Override
    public int hashCode() {
        // Matches equals: equal paths give equal hashes, and a null path hashes to 0, just as null
        // paths compare equal.
        return path != null ? path.hashCode() : 0;
    }
}
