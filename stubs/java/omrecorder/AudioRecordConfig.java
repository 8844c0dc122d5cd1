// Stand-in for OmRecorder's AudioRecordConfig: the AudioRecord settings of a recording.
package omrecorder;

public class AudioRecordConfig {

    /** Settings as android.media.AudioRecord takes them: source, encoding, channel mask, sample rate. */
    public static class Default {
        final int source;
        final int encoding;
        final int channel;
        final int rate;

        public Default(int source, int encoding, int channel, int rate) {
            this.source = source;
            this.encoding = encoding;
            this.channel = channel;
            this.rate = rate;
        }
    }
}
