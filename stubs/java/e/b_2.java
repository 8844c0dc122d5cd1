// Stand-in for OmRecorder's AudioChunk (obfuscated e.b_2): one read of 16-bit samples.
package e;

public class b_2 {

    private final short[] samples;

    b_2(short[] samples) {
        this.samples = samples;
    }

    /** The largest absolute sample value of the chunk (0 to 32768). */
    public double d() {
        int max = 0;
        for (short s : samples) {
            max = Math.max(max, Math.abs(s));
        }
        return max;
    }
}
