/*
 * Contract for a download job: a start method plus prepare, success and failure hooks.
 */
package com.zalnolin.yinyuehui.f;

public interface DownloadCallback<T> {
    void execute();

    void onPrepare();

    void onSuccess(T t);

    void onFailure(Exception e);
}
