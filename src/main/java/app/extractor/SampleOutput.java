package app.extractor;

/*
 * Part of the media-library roles merged into app.media.seek.DispatchingCallback (types 20, 27, 28
 * and its time/sample callbacks). Nothing in the app builds those roles; this type holds only what
 * DispatchingCallback names, so that the class compiles without losing its lines.
 */
public interface SampleOutput {
    /** Receives the time of a read sample and the action tied to it. */
    void onSampleTime(long timeUs, app.sync.RunnableAction action);
}
