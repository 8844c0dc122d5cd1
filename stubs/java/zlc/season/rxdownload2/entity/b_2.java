// Stand-in for RxDownload's download event (obfuscated zlc.season.rxdownload2.entity.b_2): a flag and, on failure, the error.
package zlc.season.rxdownload2.entity;

public class b_2 {

    public static final int COMPLETED = 9995;
    public static final int FAILED = 9996;

    private final int flag;
    private final Throwable error;

    public b_2(int flag, Throwable error) {
        this.flag = flag;
        this.error = error;
    }

    /** 9995 completed, 9996 failed. */
    public int c() {
        return flag;
    }

    /** The failure, or null. */
    public Throwable b() {
        return error;
    }

    @Override
    public String toString() {
        return "DownloadEvent{flag=" + flag + ", error=" + error + "}";
    }
}
