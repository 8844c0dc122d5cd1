package com.zalnolin.yinyuehui.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Guesses the encoding of a text file (lyrics): a byte-order mark, else valid UTF-8, else
 * GBK double-byte text, else single-byte text. Returns an Encoding id.
 */
public class BytesEncodingDetect {

    private static final int MAX_BYTES = 64 * 1024;

    public int detectEncoding(File file) {
        byte[] data = new byte[MAX_BYTES];
        int length = 0;
        try {
            InputStream in = new FileInputStream(file);
            try {
                int n;
                while (length < data.length && (n = in.read(data, length, data.length - length)) > 0) {
                    length += n;
                }
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return Encoding.UTF8;
        }
        return detectEncoding(data, length);
    }

    int detectEncoding(byte[] data, int length) {
        if (length >= 3 && (data[0] & 0xff) == 0xEF && (data[1] & 0xff) == 0xBB && (data[2] & 0xff) == 0xBF) {
            return Encoding.UTF8;
        }
        if (length >= 2 && (data[0] & 0xff) == 0xFF && (data[1] & 0xff) == 0xFE) {
            return Encoding.UTF16LE;
        }
        if (length >= 2 && (data[0] & 0xff) == 0xFE && (data[1] & 0xff) == 0xFF) {
            return Encoding.UTF16BE;
        }
        if (isUtf8(data, length)) {
            return Encoding.UTF8;
        }
        return isGbk(data, length) ? Encoding.GBK : Encoding.ASCII;
    }

    /**
     * Every non-ASCII byte starts a well-formed UTF-8 sequence (one cut by the read limit counts).
     */
    private static boolean isUtf8(byte[] data, int length) {
        for (int i = 0; i < length; ) {
            int b = data[i] & 0xff;
            int extra = b < 0x80 ? 0 : b >= 0xC2 && b <= 0xDF ? 1 : b >= 0xE0 && b <= 0xEF ? 2
                    : b >= 0xF0 && b <= 0xF4 ? 3 : -1;
            if (extra < 0) {
                return false;
            }
            for (int k = 1; k <= extra && i + k < length; k++) {
                if ((data[i + k] & 0xC0) != 0x80) {
                    return false;
                }
            }
            i += extra + 1;
        }
        return true;
    }

    /**
     * Every non-ASCII byte is a GBK lead (0x81-0xFE) followed by a trail (0x40-0xFE, not 0x7F).
     */
    private static boolean isGbk(byte[] data, int length) {
        for (int i = 0; i < length; ) {
            int b = data[i] & 0xff;
            if (b < 0x80) {
                i++;
                continue;
            }
            if (b == 0x80 || b == 0xFF) {
                return false;
            }
            if (i + 1 < length) {
                int t = data[i + 1] & 0xff;
                if (t < 0x40 || t == 0x7F || t == 0xFF) {
                    return false;
                }
            }
            i += 2;
        }
        return true;
    }
}
