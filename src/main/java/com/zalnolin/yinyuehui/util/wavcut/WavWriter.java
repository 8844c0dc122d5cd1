/*
 * Writes a WAV file in three steps. writeHeader writes a WavHeader's fields in the 44-byte order
 * that WavReader parses, writeData appends sample bytes and adds them to mDataSize, and closeFile
 * overwrites the two size fields from that total before closing. The calls must come in this
 * order, because the patch offsets assume a 44-byte header has already been written.
 */
package com.zalnolin.yinyuehui.util.wavcut;

import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * @ClassName: WavWriter
 */
public class WavWriter {
    DataOutputStream mDataOutputStream;
    private FileOutputStream mFileOutputStream;
    /**
     * Counts only bytes from writes that succeeded, so the patched sizes match what is in the
     * file.
     */
    private long mDataSize;

    public WavWriter(String outFile) {
        try {
            mDataOutputStream = new DataOutputStream(mFileOutputStream = new FileOutputStream(outFile));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void closeFile() {
        if (mDataOutputStream != null) {
            try {
                // The header's RIFF and data sizes become those of the data written here.
                mDataOutputStream.flush();
                // The RIFF size is the data size plus the 36 header bytes that follow the first 8.
                // For example, 529,200 data bytes give 529,236. The channel writes at an absolute
                // position, so the close that follows is not disturbed. The cast to int wraps once
                // the data size passes Integer.MAX_VALUE.
                mFileOutputStream.getChannel().write(ByteBuffer.wrap(WavUtil.intToByteArray((int) mDataSize + 36)), 4);
                mFileOutputStream.getChannel().write(ByteBuffer.wrap(WavUtil.intToByteArray((int) mDataSize)), 40);
                mDataOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A false result means no bytes were counted, either because the file did not open or because
     * the write threw.
     */
    public boolean writeData(byte[] buffer, int offset, int size) {
        if (mDataOutputStream == null)
            return false;
        try {
            mDataOutputStream.write(buffer, offset, size);
            mDataSize += size;
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean writeHeader(WavHeader header) throws IOException {
        if (mDataOutputStream == null)
            return false;
        if (header == null)
            return false;
        // writeBytes writes only the low byte of each char, so each ID string must be exactly 4
        // chars for the later fields to land at the offsets shown.
        mDataOutputStream.writeBytes(header.mRitfWaveChunkID);// 4
        mDataOutputStream.write(WavUtil.intToByteArray(header.mRitfWaveChunkSize), 0, 4);// 8
        mDataOutputStream.writeBytes(header.mWaveFormat);// 12
        mDataOutputStream.writeBytes(header.mFmtChunk1ID);// fmt, 16
        mDataOutputStream.write(WavUtil.intToByteArray(header.mFmtChunkSize), 0, 4);// 20
        mDataOutputStream.write(WavUtil.shortToByteArray(header.mAudioFormat), 0, 2);// 22
        mDataOutputStream.write(WavUtil.shortToByteArray(header.mNumChannel), 0, 2);// 24
        mDataOutputStream.write(WavUtil.intToByteArray(header.mSampleRate), 0, 4);// 28
        mDataOutputStream.write(WavUtil.intToByteArray(header.mByteRate), 0, 4);// 32
        mDataOutputStream.write(WavUtil.shortToByteArray(header.mBlockAlign), 0, 2);// 34
        mDataOutputStream.write(WavUtil.shortToByteArray(header.mBitsPerSample), 0, 2);// 36
        mDataOutputStream.writeBytes(header.mDataChunkID);// data, 40
        // This copies the source's data size unchanged; closeFile replaces it afterwards with the
        // number of bytes written.
        mDataOutputStream.write(WavUtil.intToByteArray(header.mDataChunkSize), 0, 4);// 44
        return true;
    }
}
