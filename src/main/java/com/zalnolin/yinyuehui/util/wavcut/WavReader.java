/*
 * Reads a WAV file through one DataInputStream. The constructor opens the stream; readHeader must
 * run next, parsing a fixed 44-byte header into a WavHeader. After that, skip and getIntervalSize
 * turn whole seconds into byte counts using that header, and readData streams the sample bytes
 * that follow. If the file cannot be opened, the stream stays null, readHeader returns false and
 * skip returns without doing anything.
 */
package com.zalnolin.yinyuehui.util.wavcut;

import android.util.Log;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * @ClassName: WavReader
 */
public class WavReader {

    public static String TAG = "WavReader";
    private DataInputStream mDataInputStream;
    private WavHeader mWavHeader;

    public WavReader(String source) {
        try {
            mDataInputStream = new DataInputStream(new FileInputStream(source));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns seconds into bytes as time / duration × data size. This equals time × byte rate,
     * rounded. With a data size of 1,764,000 and a byte rate of 176,400, the duration is 10 s, so
     * 3 s gives 0.3 × 1,764,000 = 529,200 bytes. mWavHeader must already be set.
     */
    private int caculateSkip(int time) {
        double timeRatio = 1.0 * time / getDuation();
        return (int) Math.round(timeRatio * mWavHeader.mDataChunkSize);
    }

    /**
     * Duration in seconds, as data bytes divided by bytes per second. A zero byte rate gives
     * infinity, which makes the conversions above return 0. A zero data size also ends up as 0,
     * because infinity × 0 is NaN and Math.round(NaN) is 0.
     */
    private double getDuation() {
        return 1.0 * mWavHeader.mDataChunkSize / mWavHeader.mByteRate;
    }

    public void closeFile() {
        if (mDataInputStream != null) {
            try {
                mDataInputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取所有资源中间某个片段的大小
     *
     * @param time 想要获取的某个片段的时间
     * @return 所有资源中间某个片段的大小
     */
    public int getIntervalSize(int time) {
        // Uses the same formula as caculateSkip. clip uses it to turn the length of the range,
        // rather than its start, into a byte limit.
        double timeRatio = 1.0 * time / getDuation();
        return (int) Math.round(timeRatio * mWavHeader.mDataChunkSize);
    }

    public WavHeader getWavHeader() {
        return this.mWavHeader;

    }

    // 读取数据
    public int readData(byte data[], int offset, int size) {
        try {
            // Returns the number of bytes actually read, which may be fewer than size, and -1 at
            // end of stream. An IOException also returns -1, so callers see it as end of data.
            return mDataInputStream.read(data, offset, size);
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Reads the fields in a fixed order; the trailing numbers are the running byte offsets. The
     * code expects the fmt chunk to be followed directly by the data chunk at offset 36, with
     * nothing in between.
     */
    public boolean readHeader() {
        if (mDataInputStream == null)
            return false;
        WavHeader wavHeader = new WavHeader();
        // 开始读取头文件
        byte[] buffer4 = new byte[4];
        byte[] buffer2 = new byte[2];
        try {
            mDataInputStream.read(buffer4);// 4
            // Builds the chunk IDs with the platform default charset.
            wavHeader.mRitfWaveChunkID = new String(buffer4);
            Log.d(TAG, "Read file chunkID:" + wavHeader.mRitfWaveChunkID);
            mDataInputStream.read(buffer4);// 8
            wavHeader.mRitfWaveChunkSize = WavUtil.byteArrayToInt(buffer4);
            Log.d(TAG, "Read file chunkSize:" + wavHeader.mRitfWaveChunkSize);

            mDataInputStream.read(buffer4);// 12
            wavHeader.mWaveFormat = new String(buffer4);
            Log.d(TAG, "Read file format:" + wavHeader.mWaveFormat);

            mDataInputStream.read(buffer4);// 16
            wavHeader.mFmtChunk1ID = new String(buffer4);
            Log.d(TAG, "Read fmt chunkID:" + wavHeader.mFmtChunk1ID);
            mDataInputStream.read(buffer4);// 20
            wavHeader.mFmtChunkSize = WavUtil.byteArrayToInt(buffer4);
            Log.d(TAG, "Read fmt chunkSize:" + wavHeader.mFmtChunkSize);

            // audioFormat
            mDataInputStream.read(buffer2);// 22
            wavHeader.mAudioFormat = WavUtil.byteArrayToShort(buffer2);
            Log.d(TAG, "Read audioFormat:" + wavHeader.mAudioFormat);
            // numChannel
            mDataInputStream.read(buffer2);// 24
            wavHeader.mNumChannel = WavUtil.byteArrayToShort(buffer2);
            Log.d(TAG, "Read channel number:" + wavHeader.mNumChannel);
            // sampleRate
            mDataInputStream.read(buffer4);// 28
            wavHeader.mSampleRate = WavUtil.byteArrayToInt(buffer4);
            Log.d(TAG, "Read samplerate:" + wavHeader.mSampleRate);
            // byteRate
            mDataInputStream.read(buffer4);// 32
            wavHeader.mByteRate = WavUtil.byteArrayToInt(buffer4);
            Log.d(TAG, "Read byterate:" + wavHeader.mByteRate);
            // blockAlign
            mDataInputStream.read(buffer2);// 34
            wavHeader.mBlockAlign = WavUtil.byteArrayToShort(buffer2);
            Log.d(TAG, "Read blockalign:" + wavHeader.mBlockAlign);
            // bitsPerSample
            mDataInputStream.read(buffer2);// 36
            wavHeader.mBitsPerSample = WavUtil.byteArrayToShort(buffer2);
            Log.d(TAG, "Read bitspersample:" + wavHeader.mBitsPerSample);

            mDataInputStream.read(buffer4);// 40
            wavHeader.mDataChunkID = new String(buffer4); // data
            Log.d(TAG, "Read data chunkID:" + wavHeader.mDataChunkID);
            mDataInputStream.read(buffer4);// 44
            wavHeader.mDataChunkSize = WavUtil.byteArrayToInt(buffer4);
            Log.d(TAG, "Read data chunkSize:" + wavHeader.mDataChunkSize);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        // The header is stored only after every field has been parsed, so a failure keeps whatever
        // header was set before.
        this.mWavHeader = wavHeader;
        return true;
    }

    /**
     * Lets a caller provide a header without parsing one, which is enough for skip and
     * getIntervalSize to work.
     */
    public void setWavHeader(WavHeader header) {
        this.mWavHeader = header;
    }

    public void skip(int time) throws IOException {
        // The byte count is computed before the null check, so the header must be set even when
        // the stream failed to open.
        int skipBytes = caculateSkip(time);
        if (mDataInputStream == null) {
            return;
        }
        // If the offset reaches or passes the remaining bytes, nothing is skipped, and reading
        // starts from the first sample.
        if (skipBytes >= mDataInputStream.available()) {
            return;
        }
        // skipBytes may skip fewer bytes than asked, and the count it returns is not used.
        mDataInputStream.skipBytes(skipBytes);
    }
}
