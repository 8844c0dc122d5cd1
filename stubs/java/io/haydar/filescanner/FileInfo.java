// Stand-in for the haydar FileScanner's file info: one file found by a scan.
package io.haydar.filescanner;

public class FileInfo {
    private final String path;

    public FileInfo(String path) {
        this.path = path;
    }

    /** The file's path. */
    public String getFilePath() {
        return path;
    }
}
