// Replacement for wlfcolin's FileDownloader (not served by any registry): see FileDownloader.
package org.wlf.filedownloader.listener;

import org.wlf.filedownloader.DownloadFileInfo;

/** A status listener that is also told when a failed download is tried again. */
public interface OnRetryableFileDownloadStatusListener extends OnFileDownloadStatusListener {

    void onFileDownloadStatusRetrying(DownloadFileInfo downloadFileInfo, int retryTimes);
}
