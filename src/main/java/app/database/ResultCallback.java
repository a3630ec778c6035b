/*
 * Receives DatabaseOpener notices: a compressed asset, and mode-tagged Serializable results.
 */
package app.database;

import java.io.Serializable;

public interface ResultCallback {
    void onCompressed();

    void onResult(int mode, Serializable data);
}
