/*
 * Keeps what is needed to open a database file: an executor for callbacks, the ResultCallback, a
 * name, the file and a SchemaHashes array picked by API level. openAsset opens an asset as a
 * stream and calls onCompressed when opening fails with a message mentioning compression. dispatch
 * queues a CallbackTask carrying a mode and a payload on the query executor.
 */
package app.database;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.os.Build;

import app.task.CallbackTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.util.concurrent.Executor;

public final class DatabaseOpener {
    public final Executor queryExecutor;
    public final ResultCallback callback;
    public final String name;
    public final File databaseFile;
    public final byte[] masterHash;
    public boolean verified;
    public byte[] hash;
    public MigrationStep[] migrations;

    public DatabaseOpener(AssetManager assetManager, Executor executor, ResultCallback callback, String name, File databaseFile) {
        this.verified = false;
        this.queryExecutor = executor;
        this.callback = callback;
        this.name = name;
        this.databaseFile = databaseFile;
        byte[] newHash = null;
        // API levels 26 through 33 each map to one SchemaHashes array; any other API level leaves
        // masterHash null.
        switch (Build.VERSION.SDK_INT) {
            case 31:
            case 32:
            case 33:
                newHash = SchemaHashes.API_31_TO_33;
                break;
            case 28:
            case 29:
            case 30:
                newHash = SchemaHashes.API_28_TO_30;
                break;
            case 27:
                newHash = SchemaHashes.API_27;
                break;
            case 26:
                newHash = SchemaHashes.API_26;
                break;
        }
        this.masterHash = newHash;
    }

    public final FileInputStream openAsset(AssetManager assetManager, String fileName) throws IOException {
        FileInputStream fileInputStream = null;
        // openFd only works for assets stored uncompressed. A not-found error whose message
        // mentions compression triggers onCompressed, and every not-found case returns null
        // instead of throwing; other IOExceptions propagate.
        try {
            AssetFileDescriptor fileDescriptor = assetManager.openFd(fileName);
            fileInputStream = fileDescriptor.createInputStream();
        } catch (FileNotFoundException e) {
            String message = e.getMessage();
            if (message != null && message.contains("compressed")) {
                callback.onCompressed();
            }
        }
        return fileInputStream;
    }

    public final void dispatch(int mode, Serializable data) {
        queryExecutor.execute(new CallbackTask(this, mode, data, 3));
    }
}
