// Stand-in for OmRecorder's AudioChunk: one read of 16-bit samples.
package omrecorder;

public class AudioChunk {

    private final short[] samples;

    AudioChunk(short[] samples) {
        this.samples = samples;
    }

    /** The largest absolute sample value of the chunk (0 to 32768). */
    public double maxAmplitude() {
        int max = 0;
        for (short s : samples) {
            max = Math.max(max, Math.abs(s));
        }
        return max;
    }
}
