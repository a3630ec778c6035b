package app.common;

/** Negative-button callback that saves without further processing ("直接保存"). */
public interface SaveCallback {
    void saveInfo();
}
