// Stand-in for ffmpeg-kit (see AbstractSession): runs Debian's ffmpeg with the given arguments.
package com.arthenica.ffmpegkit;

public final class FFmpegKit {
    private FFmpegKit() {}

    /** Runs ffmpeg synchronously; the arguments are passed as they are, without a shell. */
    public static FFmpegSession executeWithArguments(String[] arguments) {
        return new FFmpegSession(arguments);
    }
}
