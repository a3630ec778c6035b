// Stand-in for ffmpeg-kit (see AbstractSession): the life cycle of a session.
package com.arthenica.ffmpegkit;

public enum SessionState {
    CREATED, RUNNING, FAILED, COMPLETED
}
