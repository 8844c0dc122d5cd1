// Stand-in for FileDownloader's download task: one GET through OkHttp into a file, listener called on the main thread.
package com.liulishuo.filedownloader;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Makes one OkHttp request, never resumes a partial file and never retries. FileDownloader calls
 * pending and started before it connects, whereas this stub never calls them, and connected here
 * always gets isContinue false and soFar 0. Progress is posted after every buffer read of up to 64
 * KB, rather than the limited number of times FileDownloader reports it.
 */
public class BaseDownloadTask {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final String url;
    private final OkHttpClient client;
    private String path;
    private boolean pathAsDirectory;
    private FileDownloadListener listener;

    BaseDownloadTask(String url, OkHttpClient client) {
        this.url = url;
        this.client = client;
    }

    /** Where to save: the file itself, or a directory that gets the last part of the URL as name. */
    public BaseDownloadTask setPath(String path, boolean pathAsDirectory) {
        this.path = path;
        this.pathAsDirectory = pathAsDirectory;
        return this;
    }

    public BaseDownloadTask setListener(FileDownloadListener listener) {
        this.listener = listener;
        return this;
    }

    public void start() {
        final File target;
        final Request request;
        try {
            target = pathAsDirectory
                    ? new File(path, url.substring(url.lastIndexOf('/') + 1))
                    : new File(path);
            request = new Request.Builder().url(url).build();
        } catch (RuntimeException e) {
            postError(e);
            return;
        }
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                postError(e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    save(response, target);
                } catch (IOException e) {
                    target.delete();
                    postError(e);
                    return;
                } finally {
                    response.close();
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) listener.completed(BaseDownloadTask.this);
                    }
                });
            }
        });
    }

    private void save(Response response, File target) throws IOException {
        if (!response.isSuccessful()) {
            throw new IOException("HTTP " + response.code() + " for " + url);
        }
        final int total = (int) response.body().contentLength();
        final String etag = response.header("ETag");
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.connected(BaseDownloadTask.this, etag, false, 0, total);
            }
        });
        File parent = target.getAbsoluteFile().getParentFile();
        if (parent != null) parent.mkdirs();
        byte[] buffer = new byte[64 * 1024];
        int soFar = 0;
        try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(target)) {
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                soFar += n;
                final int done = soFar;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) listener.progress(BaseDownloadTask.this, done, total);
                    }
                });
            }
        }
    }

    private void postError(final Throwable e) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.error(BaseDownloadTask.this, e);
            }
        });
    }
}
