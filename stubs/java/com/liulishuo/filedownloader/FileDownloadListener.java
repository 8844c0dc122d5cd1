// Stand-in for FileDownloader's download listener: callbacks that the download task makes on the main thread.
package com.liulishuo.filedownloader;

public abstract class FileDownloadListener {

    /** Started (not called by this stand-in). */
    protected void started(BaseDownloadTask task) {
    }

    /** Completed: the whole file is at the task's path. */
    protected void completed(BaseDownloadTask task) {
    }

    /** Connected: the server answered; total is the length in bytes, or -1 when unknown. */
    protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFar, int total) {
    }

    /** Error: the download failed and the partial file was removed. */
    protected void error(BaseDownloadTask task, Throwable e) {
    }

    /** Paused (not called by this stand-in). */
    protected void paused(BaseDownloadTask task, int soFar, int total) {
    }

    /** Pending (not called by this stand-in). */
    protected void pending(BaseDownloadTask task, int soFar, int total) {
    }

    /** Progress in bytes. */
    protected void progress(BaseDownloadTask task, int soFar, int total) {
    }

    /** Retry (not called by this stand-in: it does not retry). */
    protected void retry(BaseDownloadTask task, Throwable e, int retryingTimes, int soFar) {
    }

    /** Warn (not called by this stand-in). */
    protected void warn(BaseDownloadTask task) {
    }
}
