package com.androidnetworking;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.DownloadProgressListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Part of the Fast Android Networking stand-in (not the real library): one file download, as
 * AndroidNetworking.download(..).setTag(..).setPriority(..).build() makes it.
 * <p>
 * startDownload fetches the URL with HttpURLConnection (GET, redirects followed) on a worker thread
 * of its own, making the target directory if it is missing, and writes the body to dirPath/fileName.
 * On the main thread it then reports progress (bytes so far, total or -1 when the server gives no
 * length) after each block, and finally onDownloadComplete(), or onError(ANError) for an HTTP
 * status of 400 or more or any I/O failure; a file left half-written by a failure is deleted.
 */
public class DownloadRequest {

    private final String url;
    private final File file;
    private final String tag;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private DownloadProgressListener progressListener;

    private DownloadRequest(Builder builder) {
        url = builder.url;
        file = new File(builder.dirPath, builder.fileName);
        tag = builder.tag;
    }

    public DownloadRequest setDownloadProgressListener(DownloadProgressListener listener) {
        progressListener = listener;
        return this;
    }

    public void startDownload(final DownloadListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    download();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onDownloadComplete();
                        }
                    });
                } catch (final IOException e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onError(new ANError(e));
                        }
                    });
                }
            }
        }, "download-" + tag).start();
    }

    private void download() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            int status = connection.getResponseCode();
            if (status >= 400) {
                throw new IOException("HTTP " + status + " for " + url);
            }
            final long total = connection.getContentLength();
            File dir = file.getParentFile();
            if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("cannot create " + dir);
            }
            try (InputStream in = connection.getInputStream();
                 OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                long done = 0;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    reportProgress(done, total);
                }
            } catch (IOException e) {
                file.delete();
                throw e;
            }
        } finally {
            connection.disconnect();
        }
    }

    private void reportProgress(final long bytesDownloaded, final long totalBytes) {
        final DownloadProgressListener listener = progressListener;
        if (listener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onProgress(bytesDownloaded, totalBytes);
                }
            });
        }
    }

    /** What AndroidNetworking.download returns. */
    public static class Builder {

        private final String url;
        private final String dirPath;
        private final String fileName;
        private String tag;

        Builder(String url, String dirPath, String fileName) {
            this.url = url;
            this.dirPath = dirPath;
            this.fileName = fileName;
        }

        /** Names the download's worker thread. */
        public Builder setTag(Object tag) {
            this.tag = String.valueOf(tag);
            return this;
        }

        /** Accepted and not acted on: each download has a thread of its own, with no queue to order. */
        public Builder setPriority(Priority priority) {
            return this;
        }

        public DownloadRequest build() {
            return new DownloadRequest(this);
        }
    }
}
