// Stand-in for ffmpeg-kit (see AbstractSession): the parsed ffprobe output.
package com.arthenica.ffmpegkit;

import org.json.JSONObject;

public class MediaInformation {
    private final JSONObject json;

    MediaInformation(JSONObject json) {
        this.json = json;
    }

    /** A numeric property of the "format" section, truncated to a whole number; null when absent. */
    public Long getNumberFormatProperty(String key) {
        JSONObject format = json.optJSONObject("format");
        if (format == null || !format.has(key)) {
            return null;
        }
        try {
            return (long) Double.parseDouble(format.getString(key));
        } catch (Exception e) {
            return null;
        }
    }
}
