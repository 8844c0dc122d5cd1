// Stand-in for OmRecorder's Recorder: records through android.media.AudioRecord into a 16-bit PCM WAV file.
package omrecorder;

import android.media.AudioRecord;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

public class Recorder {

    private static final int HEADER_BYTES = 44;

    private final PullTransport.Default transport;
    private final File file;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AudioRecord audioRecord;
    private RandomAccessFile out;
    private Thread reader;
    private volatile boolean running;
    private long dataBytes;

    Recorder(PullTransport.Default transport, File file) {
        this.transport = transport;
        this.file = file;
    }

    /** Starts recording; on a paused recorder it goes on where it stopped. */
    public void startRecording() {
        resumeRecording();
    }

    /** Pauses: the file stays open and a later resumeRecording() or startRecording() appends to it. */
    public synchronized void pauseRecording() {
        if (!running) return;
        running = false;
        joinReader();
        audioRecord.stop();
    }

    /** Resumes recording (starts it when it never ran). */
    public synchronized void resumeRecording() {
        if (running) return;
        try {
            if (out == null) {
                out = new RandomAccessFile(file, "rw");
                out.setLength(0);
                out.write(new byte[HEADER_BYTES]);
                audioRecord = transport.source.open();
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        audioRecord.startRecording();
        running = true;
        reader = new Thread(new Runnable() {
            @Override
            public void run() {
                pull();
            }
        }, "wav-recorder");
        reader.start();
    }

    /** Stops for good, writes the WAV header and closes the file. */
    public synchronized void stopRecording() throws IOException {
        if (out == null) return;
        pauseRecording();
        audioRecord.release();
        try {
            out.seek(0);
            out.write(header());
        } finally {
            out.close();
            out = null;
        }
    }

    private void pull() {
        int channels = transport.source.channels();
        int rate = transport.source.config.rate;
        short[] samples = new short[transport.source.bufferBytes() / 2];
        byte[] bytes = new byte[samples.length * 2];
        long startNanos = System.nanoTime();
        long frames = 0;
        while (running) {
            int n = audioRecord.read(samples, 0, samples.length);
            if (n < 0) break;
            for (int j = 0; j < n; j++) {
                bytes[2 * j] = (byte) samples[j];
                bytes[2 * j + 1] = (byte) (samples[j] >> 8);
            }
            try {
                out.write(bytes, 0, 2 * n);
            } catch (IOException e) {
                break;
            }
            dataBytes += 2L * n;
            final AudioChunk chunk = new AudioChunk(Arrays.copyOf(samples, n));
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (transport.listener != null) transport.listener.onAudioChunkPulled(chunk);
                }
            });
            // A real microphone blocks in read(); a source that answers at once is held to real time.
            frames += n / channels;
            // OmRecorder itself does no such waiting: its pull loop reads again at once for as
            // long as the source may be pulled.
            long aheadMillis = (startNanos + frames * 1000000000L / rate - System.nanoTime()) / 1000000L;
            if (aheadMillis > 0) {
                try {
                    Thread.sleep(aheadMillis);
                } catch (InterruptedException e) {
                    break;
                }
            }
        }
    }

    private void joinReader() {
        try {
            reader.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private byte[] header() {
        int channels = transport.source.channels();
        int rate = transport.source.config.rate;
        int byteRate = rate * channels * 2;
        ByteBuffer b = ByteBuffer.allocate(HEADER_BYTES).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt((int) (36 + dataBytes)).put("WAVE".getBytes());
        b.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) channels)
                .putInt(rate).putInt(byteRate).putShort((short) (channels * 2)).putShort((short) 16);
        b.put("data".getBytes()).putInt((int) dataBytes);
        return b.array();
    }
}
