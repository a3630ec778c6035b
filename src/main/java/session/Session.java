package session;

/**
 * The running live session: the id of its live_session row and when it started.
 */
public final class Session {
    public final int id;
    public final long startTime;

    public Session(int id, long startTime) {
        this.id = id;
        this.startTime = startTime;
    }
}
