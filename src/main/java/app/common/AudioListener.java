/*
 * Receives start, file-ready, cancel, empty and error events for audio requests.
 */
package app.common;

public interface AudioListener {

    void onCancelled(int id);

    void onEmpty();

    void onError();

    void onFileReady(String text);

    void onStarted(int id);
}
