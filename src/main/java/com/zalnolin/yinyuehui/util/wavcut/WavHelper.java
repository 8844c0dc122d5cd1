/*
 * Cuts a range of whole seconds out of a WAV file. It copies the source header unchanged, skips
 * the stream to the start second, then copies sample data in buffer-sized blocks until at least
 * the range's byte count has been written.
 */
package com.zalnolin.yinyuehui.util.wavcut;

import java.io.IOException;

public class WavHelper {

    /**
     * 功能：wav音频剪切
     * 输入：剪切之前文件名，文件名，剪切时间（秒）
     * 输出:剪切是否成功
     *
     * @param input  输入的文件名
     * @param output 输出的文件名
     * @param begin  开始剪切的时间（以秒为单位）
     * @param end    剪切结束的时间（以秒为单位）
     * @return 剪切成功或失败
     **/
    public static boolean clip(String input, String output, int begin, int end) {
        WavReader reader = null;
        WavWriter writer = null;
        try {
            reader = new WavReader(input);
            if (!reader.readHeader()) {
                reader.closeFile();
                return false;
            }
            WavHeader oriWavHeader = reader.getWavHeader();
            writer = new WavWriter(output);
            if (!writer.writeHeader(oriWavHeader)) {
                reader.closeFile();
                return false;
            }
            byte[] buffer = new byte[WavUtil.BYTE_PER_READ];
            // Skip must run before reading, because readHeader has already consumed the 44 header
            // bytes and the sample data follows them.
            reader.skip(begin);
            int clipSize = reader.getIntervalSize(end - begin);
            int readsize = 0;
            int len = -1;
            // Each whole buffer is written before the total is checked, so output can pass
            // clipSize by up to one buffer less one byte. With 4096-byte buffers and a clipSize of
            // 10000, the loop writes 4096, 8192, then 12288 bytes.
            while ((len = reader.readData(buffer, 0, buffer.length)) >= 0
                    && readsize < clipSize) {
                writer.writeData(buffer, 0, len);
                readsize += len;
            }
            // Closing the writer rewrites the header's size fields to match the bytes actually
            // copied, not the source's sizes.
            writer.closeFile();
            reader.closeFile();
        } catch (IOException e)

        {
            e.printStackTrace();
            return false;
        }
        return true;
    }
}
