// Stand-in for the haydar FileScanner: walks the folder that the system property yinyuehui.scan.dir names (default: external storage) off the main thread for files with the suffix asked, reporting on the main thread.
package io.haydar.filescanner;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class c_2 {
    private static c_2 instance;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final ArrayList<b_2> found = new ArrayList<>();
    private String suffix = "";
    private int visited;

    /** Told of the scan: end, each file found, progress, start. */
    public interface a_2 {
        void a();

        void b(b_2 file, int position);

        void c(String path, int count);

        void d();
    }

    /** The one scanner. */
    public static synchronized c_2 c(Context context) {
        if (instance == null) {
            instance = new c_2();
        }
        return instance;
    }

    /** Forgets the files of the last scan. */
    public synchronized void a() {
        found.clear();
    }

    /** The file-name ending to look for, e.g. ".lrc". */
    public c_2 g(String suffix) {
        this.suffix = suffix.toLowerCase(Locale.ROOT);
        return this;
    }

    /** Starts a scan. */
    public void h(final a_2 callback) {
        final String dir = System.getProperty("yinyuehui.scan.dir");
        final File root = dir != null && !dir.isEmpty() ? new File(dir) : Environment.getExternalStorageDirectory();
        main.post(new Runnable() {
            @Override
            public void run() {
                callback.d();
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                visited = 0;
                walk(root, callback);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.a();
                    }
                });
            }
        }, "file-scan").start();
    }

    /** The files found so far. */
    public synchronized ArrayList<b_2> b() {
        return new ArrayList<>(found);
    }

    private void walk(File dir, final a_2 callback) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        final String path = dir.getPath();
        final int count = ++visited;
        main.post(new Runnable() {
            @Override
            public void run() {
                callback.c(path, count);
            }
        });
        for (File f : files) {
            if (f.isDirectory()) {
                walk(f, callback);
            } else if (f.getName().toLowerCase(Locale.ROOT).endsWith(suffix)) {
                final b_2 file = new b_2(f.getPath());
                final int position;
                synchronized (this) {
                    found.add(file);
                    position = found.size() - 1;
                }
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.b(file, position);
                    }
                });
            }
        }
    }
}
