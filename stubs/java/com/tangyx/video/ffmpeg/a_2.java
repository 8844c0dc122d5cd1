// Stand-in for the FFmpeg wrapper's command maker (obfuscated com.tangyx.video.ffmpeg.a_2): the one command the app makes, a cut of an audio file.
package com.tangyx.video.ffmpeg;

public class a_2 {

    /** The command that copies the audio of in from start to end (seconds) into out. */
    public static String[] d(String in, long start, long end, String out) {
        return new String[]{"ffmpeg", "-y", "-i", in, "-ss", String.valueOf(start), "-to", String.valueOf(end), out};
    }
}
