// Stand-in for ffmpeg-kit (see AbstractSession): global settings.
package com.arthenica.ffmpegkit;

public final class FFmpegKitConfig {
    private static Level logLevel = Level.AV_LOG_INFO;

    private FFmpegKitConfig() {}

    public static void setLogLevel(Level level) {
        logLevel = level;
    }
}
