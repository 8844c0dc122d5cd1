// Stand-in for RxDownload (obfuscated h.a.a.c_2): downloads through OkHttp and hands the events of each URL on through RxJava 2.
package h.a.a;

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
import zlc.season.rxdownload2.entity.b_2;

public class c_2 {

    private static volatile c_2 instance;

    private final OkHttpClient client = new OkHttpClient();
    /** The latest event of each URL; a new download of a URL starts a fresh one. */
    private final Map<String, BehaviorSubject<b_2>> events = new ConcurrentHashMap<>();

    public static c_2 s(Context context) {
        if (instance == null) {
            synchronized (c_2.class) {
                if (instance == null) instance = new c_2();
            }
        }
        return instance;
    }

    /** The events of the URL (its latest first), delivered on the main thread. */
    public Observable<b_2> C(String url) {
        String key = String.valueOf(url);
        BehaviorSubject<b_2> subject = events.get(key);
        if (subject == null) {
            BehaviorSubject<b_2> created = BehaviorSubject.create();
            subject = events.putIfAbsent(key, created);
            if (subject == null) subject = created;
        }
        return subject.observeOn(mainThread());
    }

    /** Downloads the URL into savePath/saveName when subscribed; emits the saved file. */
    public Observable<Object> G(final String url, final String saveName, final String savePath) {
        final BehaviorSubject<b_2> subject = BehaviorSubject.create();
        events.put(String.valueOf(url), subject);
        return Observable.fromCallable(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                File target = new File(savePath, saveName);
                try {
                    download(url, target);
                } catch (Exception e) {
                    target.delete();
                    subject.onNext(new b_2(b_2.FAILED, e));
                    throw e;
                }
                subject.onNext(new b_2(b_2.COMPLETED, null));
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
