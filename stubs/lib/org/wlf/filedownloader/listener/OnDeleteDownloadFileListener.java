// Replacement for wlfcolin's FileDownloader (not served by any registry): see FileDownloader.
package org.wlf.filedownloader.listener;

import org.wlf.filedownloader.DownloadFileInfo;

/** Told how deleting a download went, on the main thread. */
public interface OnDeleteDownloadFileListener {

    void onDeleteDownloadFilePrepared(DownloadFileInfo downloadFileNeedDelete);

    void onDeleteDownloadFileSuccess(DownloadFileInfo downloadFileDeleted);

    void onDeleteDownloadFileFailed(DownloadFileInfo downloadFileInfo, DeleteDownloadFileFailReason failReason);

    class DeleteDownloadFileFailReason extends Exception {
        public static final String TYPE_FILE_RECORD_IS_NOT_EXIST = "file_record_is_not_exist";
        public static final String TYPE_DELETE_FILE_FAILED = "delete_file_failed";

        private final String type;

        public DeleteDownloadFileFailReason(String message, String type) {
            super(message);
            this.type = type;
        }

        public String getType() {
            return type;
        }
    }
}
