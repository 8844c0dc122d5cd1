// Stand-in for RxDownload: downloads through OkHttp and hands the events of each URL on through RxJava 2.
package zlc.season.rxdownload2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import zlc.season.rxdownload2.entity.DownloadEvent;

public class RxDownload {

    private static volatile RxDownload instance;

    private final OkHttpClient client = new OkHttpClient();
    /** The latest event of each URL; a new download of a URL starts a fresh one. */
    private final Map<String, BehaviorSubject<DownloadEvent>> events = new ConcurrentHashMap<>();

    public static RxDownload getInstance(Context context) {
        if (instance == null) {
            synchronized (RxDownload.class) {
                if (instance == null) instance = new RxDownload();
            }
        }
        return instance;
    }

    /** The events of the URL (its latest first), delivered on the main thread. */
    public Observable<DownloadEvent> receiveDownloadStatus(String url) {
        String key = String.valueOf(url);
        BehaviorSubject<DownloadEvent> subject = events.get(key);
        if (subject == null) {
            BehaviorSubject<DownloadEvent> created = BehaviorSubject.create();
            subject = events.putIfAbsent(key, created);
            if (subject == null) subject = created;
        }
        return subject.observeOn(mainThread());
    }

    /** Downloads the URL into savePath/saveName when subscribed; emits the saved file. */
    public Observable<Object> serviceDownload(final String url, final String saveName, final String savePath) {
        // Only COMPLETED or FAILED ever reaches a URL's subject here, while the library also
        // reports states such as STARTED, and progress while the file loads.
        final BehaviorSubject<DownloadEvent> subject = BehaviorSubject.create();
        events.put(String.valueOf(url), subject);
        // The whole download runs inside this Observable, which emits only once the file is saved,
        // while the library hands the URL to its download service and goes on in the background.
        return Observable.fromCallable(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                File target = new File(savePath, saveName);
                try {
                    download(url, target);
                } catch (Exception e) {
                    target.delete();
                    subject.onNext(new DownloadEvent(DownloadEvent.FAILED, e));
                    throw e;
                }
                subject.onNext(new DownloadEvent(DownloadEvent.COMPLETED, null));
                return target;
            }
        }).subscribeOn(Schedulers.io());
    }

    private void download(String url, File target) throws IOException {
        Request request = new Request.Builder().url(url).build();
        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " for " + url);
            }
            File parent = target.getAbsoluteFile().getParentFile();
            if (parent != null) parent.mkdirs();
            byte[] buffer = new byte[64 * 1024];
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(target)) {
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            }
        }
    }

    private static Scheduler mainThread() {
        final Handler handler = new Handler(Looper.getMainLooper());
        return Schedulers.from(new Executor() {
            @Override
            public void execute(Runnable command) {
                handler.post(command);
            }
        });
    }
}
