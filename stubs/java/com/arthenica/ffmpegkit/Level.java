// Stand-in for ffmpeg-kit (see AbstractSession): ffmpeg log levels.
package com.arthenica.ffmpegkit;

public enum Level {
    AV_LOG_ERROR, AV_LOG_INFO
}
