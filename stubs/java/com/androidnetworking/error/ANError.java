package com.androidnetworking.error;

/**
 * Part of the Fast Android Networking stand-in (not the real library): why a download failed,
 * handed to DownloadListener.onError. The cause is the I/O failure (an HTTP error status comes as
 * an IOException naming it).
 */
public class ANError extends Exception {

    public ANError(Throwable cause) {
        super(cause);
    }
}
