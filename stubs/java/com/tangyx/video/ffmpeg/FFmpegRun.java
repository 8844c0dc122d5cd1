// Stand-in for the FFmpeg wrapper's runner: carries out the cut command of FFmpegCommands.cutAudio on PCM WAV data (no FFmpeg), on a background thread.
package com.tangyx.video.ffmpeg;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

/**
 * Unlike the FFmpeg library, which runs ffmpeg on any command and most media formats, this stub
 * reads only the -i, -ss and -to options and takes the last argument as the output. Other options
 * such as -y are ignored. Any input that is not a RIFF/WAVE file ends with status 1.
 */
public class FFmpegRun {

    /** Chunk ids as little-endian ints: "RIFF", "WAVE", "fmt ", "data". */
    private static final int RIFF = 0x46464952, WAVE = 0x45564157, FMT = 0x20746d66, DATA = 0x61746164;

    /** Told on the main thread: onStart() first, then onEnd(status) with 0 on success and 1 on failure. */
    public interface FFmpegRunListener {
        void onStart();

        void onEnd(int status);
    }

    public static void execute(final String[] command, final FFmpegRunListener listener) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onStart();
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                int status = 0;
                try {
                    cut(command);
                } catch (Exception e) {
                    Log.e("FFmpegRun", "cut failed", e);
                    status = 1;
                }
                final int result = status;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onEnd(result);
                    }
                });
            }
        }, "ffmpeg-cut").start();
    }

    private static String arg(String[] command, String name) {
        for (int i = 0; i < command.length - 1; i++) {
            if (name.equals(command[i])) return command[i + 1];
        }
        throw new IllegalArgumentException("missing " + name);
    }

    /** Reads the fmt and data chunks of the input and writes the frames between -ss and -to as a new WAV. */
    private static void cut(String[] command) throws IOException {
        File in = new File(arg(command, "-i"));
        File out = new File(command[command.length - 1]);
        // Here -ss and -to must be plain seconds. ffmpeg also accepts times such as 00:01:30, but
        // those make parseDouble throw, and the run then ends with status 1.
        double start = Double.parseDouble(arg(command, "-ss"));
        double end = Double.parseDouble(arg(command, "-to"));
        ByteBuffer wav = ByteBuffer.wrap(Files.readAllBytes(in.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        if (wav.remaining() < 12 || wav.getInt(0) != RIFF || wav.getInt(8) != WAVE) {
            throw new IOException("not a RIFF/WAVE file: " + in);
        }
        byte[] fmt = null;
        int dataOffset = -1;
        int dataSize = 0;
        int pos = 12;
        while (pos + 8 <= wav.limit()) {
            int id = wav.getInt(pos);
            int size = wav.getInt(pos + 4);
            if (id == FMT) {
                fmt = new byte[size];
                wav.position(pos + 8);
                wav.get(fmt);
            } else if (id == DATA) {
                dataOffset = pos + 8;
                dataSize = (int) Math.min(size & 0xffffffffL, wav.limit() - dataOffset);
                break;
            }
            pos += 8 + size + (size & 1);
        }
        if (fmt == null || dataOffset < 0) {
            throw new IOException("no fmt or data chunk: " + in);
        }
        ByteBuffer format = ByteBuffer.wrap(fmt).order(ByteOrder.LITTLE_ENDIAN);
        int byteRate = format.getInt(8);
        int blockAlign = format.getShort(12);
        int from = (int) Math.min(dataSize, (long) (start * byteRate) / blockAlign * blockAlign);
        int to = (int) Math.min(dataSize, (long) (end * byteRate) / blockAlign * blockAlign);
        int length = Math.max(0, to - from);

        ByteBuffer header = ByteBuffer.allocate(20 + fmt.length + 8).order(ByteOrder.LITTLE_ENDIAN);
        header.putInt(RIFF).putInt(20 + fmt.length + length).putInt(WAVE);
        header.putInt(FMT).putInt(fmt.length).put(fmt);
        header.putInt(DATA).putInt(length);
        try (RandomAccessFile file = new RandomAccessFile(out, "rw")) {
            file.setLength(0);
            file.write(header.array());
            file.write(wav.array(), dataOffset + from, length);
        }
    }
}
