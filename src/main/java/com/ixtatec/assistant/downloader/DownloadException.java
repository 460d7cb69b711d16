package com.ixtatec.assistant.downloader;

/**
 * Why a download task stopped with an error: the HTTP status the server answered, or -1 when the
 * connection or the file failed.
 */
public class DownloadException extends Exception {

    private final int errorCode;

    public DownloadException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
