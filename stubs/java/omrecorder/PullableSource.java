// Stand-in for OmRecorder's PullableSource: the microphone, read through android.media.AudioRecord.
package omrecorder;

import android.media.AudioRecord;

public abstract class PullableSource {

    final AudioRecordConfig.Default config;

    PullableSource(AudioRecordConfig.Default config) {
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

    /** The default source. */
    public static class Default extends PullableSource {
        public Default(AudioRecordConfig.Default config) {
            super(config);
        }
    }
}
