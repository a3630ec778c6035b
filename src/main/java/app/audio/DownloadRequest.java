package app.audio;

/**
 * One task of the voice player's playlist. type: 1-5 script kinds (transition, product
 * description, promotion, after-sale, custom), 6 auto question and answer, 7 urgent (report time),
 * 8 silence, 9 beep. url is the local file or asset uri; durationMs is the silence length of a
 * type 8 task; repeatCount above 0 keeps urgent tasks from being inserted before it.
 */
public final class DownloadRequest {
    public final String url;
    public final int type;
    public final int index;
    public final int repeatCount;
    public long durationMs;

    public DownloadRequest(String url, int type, int index, int repeatCount) {
        this.url = url;
        this.type = type;
        this.index = index;
        this.repeatCount = repeatCount;
    }

    @Override
    public final String toString() {
        return "DownloadRequest{type=" + type + ", index=" + index + ", url='" + url + "'}";
    }
}
