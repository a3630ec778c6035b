package tasks;

/**
 * A callback that receives one result object.
 */
public interface ResultCallback {
    void onResult(Object result);
}
