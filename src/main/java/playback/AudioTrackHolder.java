package playback;

/**
 * The configuration of a released audio track, handed back to the release listener
 * (MultiTaskRunnable's default kind) on its own thread.
 */
public final class AudioTrackHolder {
}
