// Replacement for wlfcolin's FileDownloader (not served by any registry): see FileDownloader.
package org.wlf.filedownloader;

import android.content.Context;

/** Where downloads go, how many run at once, how often a failed one is tried again. */
public class FileDownloadConfiguration {

    final Context context;
    final String fileDownloadDir;
    final int downloadTaskSize;
    final int retryDownloadTimes;
    final int connectTimeout;

    private FileDownloadConfiguration(Builder builder) {
        context = builder.context;
        fileDownloadDir = builder.fileDownloadDir;
        downloadTaskSize = builder.downloadTaskSize;
        retryDownloadTimes = builder.retryDownloadTimes;
        connectTimeout = builder.connectTimeout;
    }

    public static class Builder {
        private final Context context;
        private String fileDownloadDir;
        private int downloadTaskSize = 2;
        private int retryDownloadTimes;
        private int connectTimeout = 15000;

        public Builder(Context context) {
            this.context = context.getApplicationContext();
            fileDownloadDir = this.context.getFilesDir().getAbsolutePath() + "/file_downloader";
        }

        public Builder configFileDownloadDir(String dir) {
            fileDownloadDir = dir;
            return this;
        }

        public Builder configDownloadTaskSize(int size) {
            downloadTaskSize = Math.max(1, size);
            return this;
        }

        public Builder configRetryDownloadTimes(int times) {
            retryDownloadTimes = Math.max(0, times);
            return this;
        }

        /**
         * The debug flag is ignored in this stub, unlike the library's builder, which uses it to
         * turn the library's debug mode on or off.
         */
        public Builder configDebugMode(boolean debug) {
            return this;
        }

        public Builder configConnectTimeout(int timeoutMs) {
            connectTimeout = timeoutMs;
            return this;
        }

        public FileDownloadConfiguration build() {
            return new FileDownloadConfiguration(this);
        }
    }
}
