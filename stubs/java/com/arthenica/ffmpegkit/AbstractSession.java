// Stand-in for ffmpeg-kit (com.arthenica:ffmpeg-kit, Android-only native library, not served):
// a session runs Debian's ffmpeg/ffprobe as a child process and keeps its state, return code and output.
package com.arthenica.ffmpegkit;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Runs one command synchronously. The process's stdout and stderr are kept together as the output.
 */
public abstract class AbstractSession {
    protected SessionState state = SessionState.CREATED;
    protected ReturnCode returnCode;
    protected String failStackTrace;
    protected String output = "";

    protected final void run(String program, String[] arguments) {
        String[] command = new String[arguments.length + 1];
        command[0] = program;
        System.arraycopy(arguments, 0, command, 1, arguments.length);
        state = SessionState.RUNNING;
        try {
            Process process = new ProcessBuilder(Arrays.asList(command)).redirectErrorStream(true).start();
            process.getOutputStream().close();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (InputStream in = process.getInputStream()) {
                in.transferTo(bytes);
            }
            output = bytes.toString(StandardCharsets.UTF_8);
            returnCode = new ReturnCode(process.waitFor());
            state = SessionState.COMPLETED;
        } catch (Exception e) {
            StringWriter trace = new StringWriter();
            e.printStackTrace(new PrintWriter(trace));
            failStackTrace = trace.toString();
            state = SessionState.FAILED;
        }
    }

    public SessionState getState() {
        return state;
    }

    public ReturnCode getReturnCode() {
        return returnCode;
    }

    public String getFailStackTrace() {
        return failStackTrace;
    }
}
