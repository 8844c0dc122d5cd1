package com.zalnolin.yinyuehui.util.netreq;

/**
 * Upload progress of a request body.
 */
public interface ProgressRequestListener {

    void onRequestProgress(long bytesWritten, long contentLength, boolean done);
}
