package app.extractor;

/*
 * Part of the media-library roles merged into app.media.seek.DispatchingCallback (types 20, 27, 28
 * and its time/sample callbacks). Nothing in the app builds those roles; this type holds only what
 * DispatchingCallback names, so that the class compiles without losing its lines.
 */
public final class MigrationStep {
    private MigrationStep() {
    }

    /** Hands the sample time to the first output only. */
    public static void applyFirst(long timeUs, app.sync.RunnableAction action, SampleOutput[] outputs) {
        if (outputs != null && outputs.length > 0) {
            outputs[0].onSampleTime(timeUs, action);
        }
    }

    /** Hands the sample time to every output. */
    public static void applySecond(long timeUs, app.sync.RunnableAction action, SampleOutput[] outputs) {
        if (outputs != null) {
            for (SampleOutput output : outputs) {
                output.onSampleTime(timeUs, action);
            }
        }
    }
}
