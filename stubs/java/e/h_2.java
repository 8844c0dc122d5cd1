// Stand-in for OmRecorder's PullTransport (obfuscated e.h_2): pulls chunks from a source and tells a listener of each.
package e;

public class h_2 {

    private h_2() {
    }

    /** Called on the main thread with each chunk read (OnAudioChunkPulledListener). */
    public interface d_2 {
        void i(e.b_2 chunk);
    }

    /** The default transport: a source and the listener for its chunks. */
    public static class b_2 {
        final i source;
        final d_2 listener;

        public b_2(i source, d_2 listener) {
            this.source = source;
            this.listener = listener;
        }
    }
}
