/*
 * Downloads a lyric file through RxDownload into FileDownLoadUtil.basePath, named fileName plus
 * ".lrc", and reports back through the DownloadCallback hooks that subclasses supply. execute
 * calls onPrepare and then starts the download. A second subscription watches the status of the
 * same url. It turns a FAILED event into onFailure and a COMPLETED event into onSuccess, which
 * receives the local file path.
 */
package com.zalnolin.yinyuehui.f;

import io.reactivex.functions.Consumer;

import com.zalnolin.yinyuehui.base.MusicApp;
import com.zalnolin.yinyuehui.util.FileDownLoadUtil;

import zlc.season.rxdownload2.RxDownload;

import zlc.season.rxdownload2.entity.DownloadEvent;

public abstract class LrcDownloadTask implements DownloadCallback<String>{

    private String url;
    private String fileName;

    public LrcDownloadTask(String url,String fileName){
        this.url = url;
        this.fileName = fileName;
    }
    private void startDownload() {
        // Built once so the COMPLETED handler reports the same path the file is saved under;
        // fileName "a" gives basePath + "a.lrc".
        final String lrcPath = FileDownLoadUtil.basePath + this.fileName + ".lrc";
        RxDownload.getInstance(MusicApp.getInstance())
                .serviceDownload(url,(this.fileName + ".lrc"), FileDownLoadUtil.basePath)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                    }
                });


        // Status is looked up by url, the same key handed to serviceDownload above, so these
        // events belong to that download.
        RxDownload.getInstance(MusicApp.getInstance())
                .receiveDownloadStatus(url)
                .subscribe(new Consumer<DownloadEvent>() {
                    @Override
                    public void accept(DownloadEvent status) throws Exception {
                        if (status.getFlag() == DownloadEvent.FAILED){
                            // onFailure takes an Exception while the event carries a Throwable, so
                            // the error's stack trace is copied onto a new Exception.
                            Exception e = new Exception();
                            e.setStackTrace(status.getError().getStackTrace());
                            onFailure(e);
                        }

                        if (status.getFlag() == DownloadEvent.COMPLETED) {
                            onSuccess(lrcPath);
                        }
                    }
                });



    }

    @Override
    public void execute() {
        // The prepare hook runs before the download is queued.
        onPrepare();
        startDownload();
    }
    private void onLrcReady(String lrcFilePath){

    }
}
