package com.androidnetworking.interfaces;

/**
 * Part of the Fast Android Networking stand-in (not the real library): a download's progress,
 * called on the main thread; totalBytes is -1 when the server gives no length.
 */
public interface DownloadProgressListener {

    void onProgress(long bytesDownloaded, long totalBytes);
}
