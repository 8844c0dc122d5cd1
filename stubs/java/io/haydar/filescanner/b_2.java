// Stand-in for the haydar FileScanner's file info: one file found by a scan.
package io.haydar.filescanner;

public class b_2 {
    private final String path;

    public b_2(String path) {
        this.path = path;
    }

    /** The file's path. */
    public String b() {
        return path;
    }
}
