// Stand-in for ffmpeg-kit (see AbstractSession): one ffprobe run that reads a file's format as JSON.
package com.arthenica.ffmpegkit;

import org.json.JSONObject;

public class MediaInformationSession extends AbstractSession {
    private MediaInformation mediaInformation;

    MediaInformationSession(String path) {
        run("ffprobe", new String[]{"-v", "quiet", "-print_format", "json", "-show_format", "-show_streams", path});
        if (ReturnCode.isSuccess(returnCode)) {
            try {
                mediaInformation = new MediaInformation(new JSONObject(output));
            } catch (Exception e) {
                failStackTrace = String.valueOf(e);
            }
        }
    }

    /** Null when ffprobe failed or printed no JSON. */
    public MediaInformation getMediaInformation() {
        return mediaInformation;
    }
}
