/*
 * Database row of one download, in table download_info. It holds the source URL, the file name and
 * save path, the last reported progress and total length, and the resume and rename flags passed
 * to the downloader.
 */
package com.baidu.clouda.mobile.manager.download;

import com.baidu.clouda.mobile.manager.data.DataEntity;
import com.lidroid.xutils.db.annotation.Table;

/**
 * 下载任务记录
 */
@Table(name = "download_info")
public class DownloadInfo extends DataEntity {

    public String downloadUrl;

    public String fileName;

    public String fileSavePath;

    public long progress;

    public long fileLength;

    public boolean autoResume;

    public boolean autoRename;

    public String getFileSavePath() {
        return fileSavePath;
    }
}
