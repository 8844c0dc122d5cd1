// Stand-in for RxDownload's download event: a flag and, on failure, the error.
package zlc.season.rxdownload2.entity;

public class DownloadEvent {

    public static final int COMPLETED = 9995;
    public static final int FAILED = 9996;

    private final int flag;
    private final Throwable error;

    public DownloadEvent(int flag, Throwable error) {
        this.flag = flag;
        this.error = error;
    }

    /** COMPLETED or FAILED. */
    public int getFlag() {
        return flag;
    }

    /** The failure, or null. */
    public Throwable getError() {
        return error;
    }

    @Override
    public String toString() {
        return "DownloadEvent{flag=" + flag + ", error=" + error + "}";
    }
}
