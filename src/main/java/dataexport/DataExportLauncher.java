package dataexport;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts the system file creator for the data backup; the chosen document comes back to the
 * activity with the given request code.
 */
public final class DataExportLauncher {
    private DataExportLauncher() {
    }

    public static void launch(Activity activity, int requestCode, String fileName) {
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("application/zip");
        intent.putExtra(Intent.EXTRA_TITLE, fileName == null ? "backup.zip" : fileName);
        activity.startActivityForResult(intent, requestCode);
    }
}
