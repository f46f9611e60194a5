// Replacement for wlfcolin's FileDownloader (not served by any registry): see FileDownloader.
package org.wlf.filedownloader;

/**
 * One download. Status: 1 waiting, 2 preparing, 3 prepared, 4 downloading, 5 completed,
 * 6 paused, 7 error, 8 file not exist.
 */
public class DownloadFileInfo {

    final String url;
    final String fileName;
    final String createDatetime;
    volatile int status;
    volatile long fileSize;
    volatile long downloadedSize;

    DownloadFileInfo(String url, String fileName, String createDatetime) {
        this.url = url;
        this.fileName = fileName;
        this.createDatetime = createDatetime;
    }

    public String getUrl() {
        return url;
    }

    public String getFileName() {
        return fileName;
    }

    public int getStatus() {
        return status;
    }

    public long getFileSizeLong() {
        return fileSize;
    }

    public long getDownloadedSizeLong() {
        return downloadedSize;
    }

    /** "yyyy-MM-dd HH:mm:ss" */
    public String getCreateDatetime() {
        return createDatetime;
    }
}
