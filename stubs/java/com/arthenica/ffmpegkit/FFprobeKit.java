// Stand-in for ffmpeg-kit (see AbstractSession): runs Debian's ffprobe.
package com.arthenica.ffmpegkit;

public final class FFprobeKit {
    private FFprobeKit() {}

    public static MediaInformationSession getMediaInformation(String path) {
        return new MediaInformationSession(path);
    }
}
