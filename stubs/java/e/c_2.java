// Stand-in for OmRecorder's AudioRecordConfig (obfuscated e.c_2): the AudioRecord settings of a recording.
package e;

public class c_2 {

    /** Settings as android.media.AudioRecord takes them: source, encoding, channel mask, sample rate. */
    public static class a_2 {
        final int source;
        final int encoding;
        final int channel;
        final int rate;

        public a_2(int source, int encoding, int channel, int rate) {
            this.source = source;
            this.encoding = encoding;
            this.channel = channel;
            this.rate = rate;
        }
    }
}
