// Stand-in for ffmpeg-kit (see AbstractSession): one ffmpeg run.
package com.arthenica.ffmpegkit;

public class FFmpegSession extends AbstractSession {
    FFmpegSession(String[] arguments) {
        run("ffmpeg", arguments);
    }
}
