package com.androidnetworking;

import android.content.Context;

/**
 * Stand-in for Fast Android Networking: not the real library; a small working replacement for the
 * one call this app makes, a file download (activity/HandoverChecklistDetailActivity and
 * TakeoverChecklistDetailActivity save a checklist PDF). See DownloadRequest for how it runs.
 */
public class AndroidNetworking {

    private AndroidNetworking() {
    }

    /**
     * Kept for the app's start-up call. Nothing needs setting up: each download opens its own
     * connection.
     */
    public static void initialize(Context context) {
    }

    /** Starts describing a download of url into the file fileName under the directory dirPath. */
    public static DownloadRequest.Builder download(String url, String dirPath, String fileName) {
        return new DownloadRequest.Builder(url, dirPath, fileName);
    }
}
