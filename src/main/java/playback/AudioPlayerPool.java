package playback;

import java.util.concurrent.ExecutorService;

/**
 * Shared state of the audio-track release task (MultiTaskRunnable's default kind): the executor
 * that releases tracks off the main thread and the count of releases still using it. The last
 * release shuts the executor down.
 */
public final class AudioPlayerPool {
    public static final Object lock = new Object();
    public static int refCount;
    public static ExecutorService executor;

    private AudioPlayerPool() {
    }
}
