// Stand-in for FileDownloader's download listener (obfuscated b.g.a.l): callbacks that the download task makes on the main thread.
package b.g.a;

public abstract class l {

    /** Started (not called by this stand-in). */
    protected void a(a_2 task) {
    }

    /** Completed: the whole file is at the task's path. */
    protected void b(a_2 task) {
    }

    /** Connected: the server answered; total is the length in bytes, or -1 when unknown. */
    protected void c(a_2 task, String etag, boolean isContinue, int soFar, int total) {
    }

    /** Error: the download failed and the partial file was removed. */
    protected void d(a_2 task, Throwable e) {
    }

    /** Paused (not called by this stand-in). */
    protected void f(a_2 task, int soFar, int total) {
    }

    /** Pending (not called by this stand-in). */
    protected void g(a_2 task, int soFar, int total) {
    }

    /** Progress in bytes. */
    protected void h(a_2 task, int soFar, int total) {
    }

    /** Retry (not called by this stand-in: it does not retry). */
    protected void i(a_2 task, Throwable e, int retryingTimes, int soFar) {
    }

    /** Warn (not called by this stand-in). */
    protected void k(a_2 task) {
    }
}
