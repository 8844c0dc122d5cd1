/*
 * Holds one canonical 44-byte WAV header. WavReader.readHeader fills its fields in file order, and
 * WavWriter.writeHeader writes them back in that same order.
 */
package com.zalnolin.yinyuehui.util.wavcut;

public class WavHeader {
    public String mRitfWaveChunkID;
    public int mRitfWaveChunkSize;
    public String mWaveFormat;
    public String mFmtChunk1ID;
    public int mFmtChunkSize;
    public short mAudioFormat;
    public short mNumChannel;
    public int mSampleRate;
    public int mByteRate;
    public short mBlockAlign;
    public short mBitsPerSample;
    public String mDataChunkID;
    public int mDataChunkSize;

}
