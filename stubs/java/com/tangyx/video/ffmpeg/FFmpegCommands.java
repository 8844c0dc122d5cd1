// Stand-in for the FFmpeg wrapper's command maker: the one command the app makes, a cut of an audio file.
package com.tangyx.video.ffmpeg;

public class FFmpegCommands {

    /** The command that copies the audio of in from start to end (seconds) into out. */
    public static String[] cutAudio(String in, long start, long end, String out) {
        return new String[]{"ffmpeg", "-y", "-i", in, "-ss", String.valueOf(start), "-to", String.valueOf(end), out};
    }
}
