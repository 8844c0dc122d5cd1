/*
 * Reads and writes little-endian ints and shorts as laid out in WAV headers.
 */
package com.zalnolin.yinyuehui.util.wavcut;

/**
 * Little-endian numbers of the WAV header, and the copy buffer size.
 */
public class WavUtil {

    public static final int BYTE_PER_READ = 2048;

    public static int byteArrayToInt(byte[] b) {
        // Lowest byte first, each masked with 0xff against sign extension: {0x44, 0xAC, 0, 0}
        // gives 0xAC44, that is 44100.
        return (b[0] & 0xff) | (b[1] & 0xff) << 8 | (b[2] & 0xff) << 16 | (b[3] & 0xff) << 24;
    }

    public static short byteArrayToShort(byte[] b) {
        return (short) ((b[0] & 0xff) | (b[1] & 0xff) << 8);
    }

    public static byte[] intToByteArray(int value) {
        return new byte[]{(byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24)};
    }

    public static byte[] shortToByteArray(short value) {
        return new byte[]{(byte) value, (byte) (value >> 8)};
    }
}
