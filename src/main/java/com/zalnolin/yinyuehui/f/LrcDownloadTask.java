package com.zalnolin.yinyuehui.f;

import io.reactivex.functions.Consumer;

import com.zalnolin.yinyuehui.base.MusicApp;
import com.zalnolin.yinyuehui.util.FileDownLoadUtil;

import h.a.a.c_2;

import zlc.season.rxdownload2.entity.b_2;

/**
 * Fetches a .lrc file named after fileName into FileDownLoadUtil.basePath; subclasses supply
 * onPrepare, onSuccess and onFailure.
 */
public abstract class LrcDownloadTask implements DownloadCallback<String>{

    private String url;
    private String fileName;

    public LrcDownloadTask(String url,String fileName){
        this.url = url;
        this.fileName = fileName;
    }
    private void startDownload() {
        // This is the path handed to onSuccess, so it must match the file name and directory given
        // to the download below.
        final String lrcPath = FileDownLoadUtil.basePath + this.fileName + ".lrc";
        c_2.s(MusicApp.getInstance())
                .G(url,(this.fileName + ".lrc"), FileDownLoadUtil.basePath)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                    }
                });


        // A second subscription, keyed by the same url, watches status and turns failure or finish
        // into the callbacks.
        c_2.s(MusicApp.getInstance())
                .C(url)
                .subscribe(new Consumer<b_2>() {
                    @Override
                    public void accept(b_2 status) throws Exception {
                        // 9996: download failed
                        if (status.c() == 9996){
                            // Only the throwable's stack trace is copied onto a fresh Exception;
                            // its message is not carried over.
                            Exception e = new Exception();
                            e.setStackTrace(status.b().getStackTrace());
                            onFailure(e);
                        }

                        // 9995: download finished
                        if (status.c() == 9995) {
                            onSuccess(lrcPath);
                        }
                    }
                });



    }

    @Override
    public void execute() {
        // onPrepare runs before the download is started, so implementations see it first.
        onPrepare();
        startDownload();
    }
    private void onLrcReady(String lrcFilePath){

    }
}
