// Stand-in for FileDownloader: set up once with connection settings, then downloads through OkHttp.
package com.liulishuo.filedownloader;

import android.app.Application;

import com.liulishuo.filedownloader.connection.FileDownloadUrlConnection;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class FileDownloader {

    private static final FileDownloader INSTANCE = new FileDownloader();

    private volatile OkHttpClient client = new OkHttpClient();

    /** Set-up made in Application.onCreate; commit with commit(). */
    public static InitMaker setupOnApplicationOnCreate(Application application) {
        return new InitMaker();
    }

    public static FileDownloader getImpl() {
        return INSTANCE;
    }

    /** A new download task for the URL; give it a path and a listener, then start() it. */
    public BaseDownloadTask create(String url) {
        return new BaseDownloadTask(url, client);
    }

    public static class InitMaker {
        private FileDownloadUrlConnection.Creator creator;

        InitMaker() {
        }

        public InitMaker connectionCreator(FileDownloadUrlConnection.Creator creator) {
            this.creator = creator;
            return this;
        }

        public void commit() {
            if (creator == null) {
                return;
            }
            OkHttpClient.Builder builder = new OkHttpClient.Builder()
                    .connectTimeout(creator.getConnectTimeout(), TimeUnit.MILLISECONDS)
                    .readTimeout(creator.getReadTimeout(), TimeUnit.MILLISECONDS);
            if (creator.getProxy() != null) {
                builder.proxy(creator.getProxy());
            }
            INSTANCE.client = builder.build();
        }
    }
}
