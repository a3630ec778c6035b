/*
 * Immutable outcome of a request or download: body text, success flag and integer code.
 */
package app.audio.scripts;

public final class AudioResult { 
    public final String body;
    public final boolean success;
    public final int code;

    public AudioResult(String body, boolean success, int code) {
        this.body = body;
        this.success = success;
        this.code = code;
    }

    /**
     * Same fields as above, taken in code-first argument order.
     */
    public AudioResult(int code, String body, boolean success) {
        this.code = code;
        this.body = body;
        this.success = success;
    }
}
