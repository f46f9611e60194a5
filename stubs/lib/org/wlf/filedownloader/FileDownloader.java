// Replacement for wlfcolin's FileDownloader library, which no registry serves: downloads over
// HTTP into the configured folder, as many at once as configured, tells the registered listeners
// of every status on the main thread, deletes a download with or without its file, and keeps its
// list of downloads across restarts in a file in the download folder. Only the members the app
// calls are here.
package org.wlf.filedownloader;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.wlf.filedownloader.listener.OnDeleteDownloadFileListener;
import org.wlf.filedownloader.listener.OnDeleteDownloadFileListener.DeleteDownloadFileFailReason;
import org.wlf.filedownloader.listener.OnFileDownloadStatusListener;
import org.wlf.filedownloader.listener.OnFileDownloadStatusListener.FileDownloadStatusFailReason;
import org.wlf.filedownloader.listener.OnRetryableFileDownloadStatusListener;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class FileDownloader {

    private static final String TAG = "FileDownloader";
    private static final String RECORD = ".downloads";

    private static FileDownloadConfiguration configuration;
    private static ExecutorService executor;
    private static final Map<String, DownloadFileInfo> downloads = new LinkedHashMap<>();
    private static final Map<String, Boolean> cancelled = new java.util.concurrent.ConcurrentHashMap<>();
    private static final List<OnFileDownloadStatusListener> listeners = new CopyOnWriteArrayList<>();
    private static final Handler main = new Handler(Looper.getMainLooper());

    private FileDownloader() {
    }

    public static synchronized void init(FileDownloadConfiguration config) {
        configuration = config;
        if (executor != null) {
            executor.shutdownNow();
        }
        executor = Executors.newFixedThreadPool(config.downloadTaskSize);
        downloads.clear();
        listeners.clear();
        load();
    }

    public static void registerDownloadStatusListener(OnFileDownloadStatusListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void unregisterDownloadStatusListener(OnFileDownloadStatusListener listener) {
        listeners.remove(listener);
    }

    public static synchronized List<DownloadFileInfo> getDownloadFiles() {
        return new ArrayList<>(downloads.values());
    }

    public static synchronized DownloadFileInfo getDownloadFile(String url) {
        return downloads.get(url);
    }

    /** Starts, or starts again, the download of url; one that is waiting or running is left as it is. */
    public static void start(String url) {
        final DownloadFileInfo info;
        synchronized (FileDownloader.class) {
            DownloadFileInfo known = downloads.get(url);
            if (known != null && known.status >= 1 && known.status <= 4) {
                return;
            }
            String name = url.substring(url.lastIndexOf('/') + 1);
            info = known != null ? known : new DownloadFileInfo(url, name,
                    new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
            downloads.put(url, info);
            cancelled.remove(url);
            info.status = 1;
            save();
        }
        notify(info, 1, 0, 0, null);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                download(info, configuration.retryDownloadTimes);
            }
        });
    }

    public static void delete(final String url, final boolean deleteDownloadedFile, final OnDeleteDownloadFileListener listener) {
        final DownloadFileInfo info;
        synchronized (FileDownloader.class) {
            info = downloads.get(url);
        }
        if (info == null) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onDeleteDownloadFileFailed(null, new DeleteDownloadFileFailReason(
                                "no download of " + url, DeleteDownloadFileFailReason.TYPE_FILE_RECORD_IS_NOT_EXIST));
                    }
                }
            });
            return;
        }
        if (listener != null) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    listener.onDeleteDownloadFilePrepared(info);
                }
            });
        }
        // not on the download threads, which may all be busy with downloads
        new Thread(new Runnable() {
            @Override
            public void run() {
                cancelled.put(url, Boolean.TRUE);
                File file = file(info);
                boolean gone = !deleteDownloadedFile || ((!file.exists() || file.delete()) && (!temp(info).exists() || temp(info).delete()));
                if (gone) {
                    synchronized (FileDownloader.class) {
                        downloads.remove(url);
                        save();
                    }
                }
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener == null) {
                            return;
                        }
                        if (gone) {
                            listener.onDeleteDownloadFileSuccess(info);
                        } else {
                            listener.onDeleteDownloadFileFailed(info, new DeleteDownloadFileFailReason(
                                    "cannot delete " + file, DeleteDownloadFileFailReason.TYPE_DELETE_FILE_FAILED));
                        }
                    }
                });
            }
        }).start();
    }

    private static File file(DownloadFileInfo info) {
        return new File(configuration.fileDownloadDir, info.fileName);
    }

    private static File temp(DownloadFileInfo info) {
        return new File(configuration.fileDownloadDir, info.fileName + ".temp");
    }

    private static void download(DownloadFileInfo info, int retries) {
        if (Boolean.TRUE.equals(cancelled.get(info.url))) {
            return;
        }
        setStatus(info, 2, null);
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(info.url).openConnection();
            connection.setConnectTimeout(configuration.connectTimeout);
            connection.setReadTimeout(configuration.connectTimeout);
            int code = connection.getResponseCode();
            if (code == HttpURLConnection.HTTP_NOT_FOUND) {
                throw new FileDownloadStatusFailReason("no file at " + info.url, FileDownloadStatusFailReason.TYPE_HTTP_FILE_NOT_EXIST);
            } else if (code != HttpURLConnection.HTTP_OK) {
                throw new FileDownloadStatusFailReason("HTTP " + code, FileDownloadStatusFailReason.TYPE_BAD_HTTP_RESPONSE_CODE);
            }
            if (Boolean.TRUE.equals(cancelled.get(info.url))) {
                return;
            }
            info.fileSize = connection.getContentLengthLong();
            // Each attempt starts again from byte zero: no Range header is sent, and the temp file
            // is written anew. The library instead resumes a stopped download from where it left
            // off.
            info.downloadedSize = 0;
            setStatus(info, 3, null);
            File dir = new File(configuration.fileDownloadDir);
            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new FileDownloadStatusFailReason("cannot write " + dir, FileDownloadStatusFailReason.TYPE_STORAGE_SPACE_CAN_NOT_WRITE);
            }
            long started = System.currentTimeMillis();
            long reported = 0;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(temp(info))) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    if (Boolean.TRUE.equals(cancelled.get(info.url))) {
                        break;
                    }
                    out.write(buffer, 0, n);
                    info.downloadedSize += n;
                    long now = System.currentTimeMillis();
                    if (now - reported >= 100) {
                        reported = now;
                        float speed = info.downloadedSize / 1024f / Math.max(0.001f, (now - started) / 1000f);
                        long remaining = speed <= 0 || info.fileSize <= 0 ? 0
                                : (long) ((info.fileSize - info.downloadedSize) / 1024f / speed);
                        info.status = 4;
                        notify(info, 4, speed, remaining, null);
                    }
                }
            }
            if (Boolean.TRUE.equals(cancelled.get(info.url))) {
                temp(info).delete();
                return;
            }
            if (info.fileSize >= 0 && info.downloadedSize != info.fileSize) {
                throw new FileDownloadStatusFailReason("incomplete download", FileDownloadStatusFailReason.TYPE_FILE_NOT_DETECT);
            }
            File target = file(info);
            if (target.exists() && !target.delete() || !temp(info).renameTo(target)) {
                throw new FileDownloadStatusFailReason("cannot save " + target, FileDownloadStatusFailReason.TYPE_SAVE_FILE_NOT_EXIST);
            }
            setStatus(info, 5, null);
        } catch (Exception e) {
            Log.e(TAG, info.url + ": " + e);
            if (retries > 0 && !Boolean.TRUE.equals(cancelled.get(info.url))) {
                final int left = retries - 1;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        for (OnFileDownloadStatusListener listener : listeners) {
                            if (listener instanceof OnRetryableFileDownloadStatusListener) {
                                ((OnRetryableFileDownloadStatusListener) listener).onFileDownloadStatusRetrying(info, configuration.retryDownloadTimes - left);
                            }
                        }
                    }
                });
                download(info, left);
                return;
            }
            setStatus(info, 7, reason(e));
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static FileDownloadStatusFailReason reason(Exception e) {
        if (e instanceof FileDownloadStatusFailReason) {
            return (FileDownloadStatusFailReason) e;
        } else if (e instanceof MalformedURLException) {
            return new FileDownloadStatusFailReason(e.toString(), FileDownloadStatusFailReason.TYPE_URL_ILLEGAL);
        } else if (e instanceof SocketTimeoutException) {
            return new FileDownloadStatusFailReason(e.toString(), FileDownloadStatusFailReason.TYPE_NETWORK_TIMEOUT);
        } else if (e instanceof UnknownHostException || e instanceof java.net.ConnectException) {
            return new FileDownloadStatusFailReason(e.toString(), FileDownloadStatusFailReason.TYPE_NETWORK_DENIED);
        }
        return new FileDownloadStatusFailReason(e.toString(), FileDownloadStatusFailReason.TYPE_STORAGE_SPACE_CAN_NOT_WRITE);
    }

    private static void setStatus(DownloadFileInfo info, int status, FileDownloadStatusFailReason reason) {
        synchronized (FileDownloader.class) {
            info.status = status;
            save();
        }
        notify(info, status, 0, 0, reason);
    }

    private static void notify(final DownloadFileInfo info, final int status, final float speed, final long remaining,
                               final FileDownloadStatusFailReason reason) {
        main.post(new Runnable() {
            @Override
            public void run() {
                for (OnFileDownloadStatusListener listener : listeners) {
                    switch (status) {
                        case 1: listener.onFileDownloadStatusWaiting(info); break;
                        case 2: listener.onFileDownloadStatusPreparing(info); break;
                        case 3: listener.onFileDownloadStatusPrepared(info); break;
                        case 4: listener.onFileDownloadStatusDownloading(info, speed, remaining); break;
                        case 5: listener.onFileDownloadStatusCompleted(info); break;
                        case 6: listener.onFileDownloadStatusPaused(info); break;
                        default: listener.onFileDownloadStatusFailed(info.url, info, reason); break;
                    }
                }
            }
        });
    }

    /** The list of downloads: url, file name, status, size, downloaded size, creation time. */
    private static void save() {
        File dir = new File(configuration.fileDownloadDir);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return;
        }
        try (FileWriter out = new FileWriter(new File(dir, RECORD))) {
            for (DownloadFileInfo info : downloads.values()) {
                out.write(info.url + "\t" + info.fileName + "\t" + info.status + "\t" + info.fileSize + "\t"
                        + info.downloadedSize + "\t" + info.createDatetime + "\n");
            }
        } catch (IOException e) {
            Log.e(TAG, "cannot keep the list of downloads: " + e);
        }
    }

    private static void load() {
        File record = new File(configuration.fileDownloadDir, RECORD);
        if (!record.isFile()) {
            return;
        }
        try (BufferedReader in = new BufferedReader(new FileReader(record))) {
            String line;
            while ((line = in.readLine()) != null) {
                String[] f = line.split("\t");
                if (f.length < 6) {
                    continue;
                }
                DownloadFileInfo info = new DownloadFileInfo(f[0], f[1], f[5]);
                int status = Integer.parseInt(f[2]);
                // a download that was running when the app stopped is paused now
                info.status = status >= 1 && status <= 4 ? 6 : status;
                info.fileSize = Long.parseLong(f[3]);
                info.downloadedSize = Long.parseLong(f[4]);
                if (info.status == 5 && !file(info).exists()) {
                    info.status = 8;
                }
                downloads.put(info.url, info);
            }
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "cannot read the list of downloads: " + e);
        }
    }
}
