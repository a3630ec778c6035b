package app.audio.scripts;

/**
 * One line to speak. type follows DownloadRequest's types; persistent is false for plan scripts,
 * whose audio is kept in the files dir, and true for one-off lines kept in the cache dir.
 */
public final class ScriptItem {
    public final int type;
    public final String text;
    public final boolean persistent;

    public ScriptItem(int type, String text, boolean persistent) {
        this.type = type;
        this.text = text;
        this.persistent = persistent;
    }

    @Override
    public final String toString() {
        return "ScriptItem{type=" + type + ", text='" + text + "'}";
    }
}
