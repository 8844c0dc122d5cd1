// Stand-in for the haydar FileScanner: walks the folder that the system property yinyuehui.scan.dir names (default: external storage) off the main thread for files with the suffix asked, reporting on the main thread.
package io.haydar.filescanner;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class FileScanner {
    private static FileScanner instance;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final ArrayList<FileInfo> found = new ArrayList<>();
    private String suffix = "";
    private int visited;

    /** Told of the scan: end, each file found, progress, start. */
    public interface ScanCallback {
        void scanEnd();

        void findFile(FileInfo file, int position);

        void scanning(String path, int count);

        void scanBegin();
    }

    /** The one scanner. */
    public static synchronized FileScanner getInstance(Context context) {
        if (instance == null) {
            instance = new FileScanner();
        }
        return instance;
    }

    /** Forgets the files of the last scan. */
    public synchronized void clear() {
        found.clear();
    }

    /** The file-name ending to look for, e.g. ".lrc". */
    public FileScanner setType(String suffix) {
        this.suffix = suffix.toLowerCase(Locale.ROOT);
        return this;
    }

    /** Starts a scan. */
    public void start(final ScanCallback callback) {
        final String dir = System.getProperty("yinyuehui.scan.dir");
        final File root = dir != null && !dir.isEmpty() ? new File(dir) : Environment.getExternalStorageDirectory();
        main.post(new Runnable() {
            @Override
            public void run() {
                callback.scanBegin();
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
                        callback.scanEnd();
                    }
                });
            }
        }, "file-scan").start();
    }

    /** The files found so far. */
    public synchronized ArrayList<FileInfo> getAllFiles() {
        return new ArrayList<>(found);
    }

    private void walk(File dir, final ScanCallback callback) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        final String path = dir.getPath();
        final int count = ++visited;
        main.post(new Runnable() {
            @Override
            public void run() {
                callback.scanning(path, count);
            }
        });
        for (File f : files) {
            if (f.isDirectory()) {
                walk(f, callback);
            } else if (f.getName().toLowerCase(Locale.ROOT).endsWith(suffix)) {
                final FileInfo file = new FileInfo(f.getPath());
                final int position;
                synchronized (this) {
                    found.add(file);
                    position = found.size() - 1;
                }
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.findFile(file, position);
                    }
                });
            }
        }
    }
}
