// Stand-in for OmRecorder's PullTransport: pulls chunks from a source and tells a listener of each.
package omrecorder;

public class PullTransport {

    private PullTransport() {
    }

    /** Called on the main thread with each chunk read. */
    public interface OnAudioChunkPulledListener {
        void onAudioChunkPulled(AudioChunk chunk);
    }

    /** The default transport: a source and the listener for its chunks. */
    public static class Default {
        final PullableSource source;
        final OnAudioChunkPulledListener listener;

        public Default(PullableSource source, OnAudioChunkPulledListener listener) {
            this.source = source;
            this.listener = listener;
        }
    }
}
