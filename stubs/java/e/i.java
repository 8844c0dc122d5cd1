// Stand-in for OmRecorder's PullableSource (obfuscated e.i): the microphone, read through android.media.AudioRecord.
package e;

import android.media.AudioRecord;

public abstract class i {

    final e.c_2.a_2 config;

    i(e.c_2.a_2 config) {
        this.config = config;
    }

    int channels() {
        return Integer.bitCount(config.channel);
    }

    /** About a tenth of a second of 16-bit samples, at least what AudioRecord asks for. */
    int bufferBytes() {
        int min = AudioRecord.getMinBufferSize(config.rate, config.channel, config.encoding);
        return Math.max(min, config.rate * channels() * 2 / 10);
    }

    AudioRecord open() {
        return new AudioRecord(config.source, config.rate, config.channel, config.encoding, bufferBytes());
    }

    /** The default source (PullableSource.Default). */
    public static class c_2 extends i {
        public c_2(e.c_2.a_2 config) {
            super(config);
        }
    }
}
