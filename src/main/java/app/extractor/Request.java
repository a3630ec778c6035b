package app.extractor;

/*
 * Part of the media-library roles merged into app.media.seek.DispatchingCallback (types 20, 27, 28
 * and its time/sample callbacks). Nothing in the app builds those roles; this type holds only what
 * DispatchingCallback names, so that the class compiles without losing its lines.
 */
public class Request {
    /** Units per second of the stream's timestamps. */
    public long timescale;
    public long durationUs;
}
