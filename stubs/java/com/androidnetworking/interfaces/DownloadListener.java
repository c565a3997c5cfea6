package com.androidnetworking.interfaces;

import com.androidnetworking.error.ANError;

/**
 * Part of the Fast Android Networking stand-in (not the real library): a download's outcome, called
 * on the main thread.
 */
public interface DownloadListener {

    void onDownloadComplete();

    void onError(ANError anError);
}
