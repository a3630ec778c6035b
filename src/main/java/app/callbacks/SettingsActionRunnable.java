/*
 * Steps for SettingsActivity, chosen by action code and arranged in two pairs in which a loading
 * step posts a UI step back with runOnUiThread. Action 0 syncs account info and then posts action
 * 2, which replaces the options container with a new SettingsFragment. Action 1 counts the stored
 * live sessions into streamRecordCount and then posts action 3 (handled by the default branch),
 * which shows that count on the record entry row.
 */
package app.callbacks;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import app.backup.SettingsFragment;
import app.common.AppUtils;
import app.common.Logger;
import com.garrato.af_pub.R;
import com.garrato.af_pub.activity.SettingsActivity;

public final class SettingsActionRunnable implements Runnable {

    public final int action;
    public final SettingsActivity activity;

    public SettingsActionRunnable(SettingsActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void run() {
        SettingsActivity activity;
        activity = this.activity;
        switch (action) {
            case 0:
                AppUtils.syncAccountInfo(activity);
                Runnable task;
                task = new SettingsActionRunnable(activity, 2);
                activity.runOnUiThread(task);
                break;

            case 1:
                try {
                    MultiTypeCallback crossViewManager;
                    crossViewManager = new MultiTypeCallback(activity);
                    // The count is stored on the activity before action 3 is posted, because that
                    // UI step reads it from the activity rather than receiving it.
                    activity.streamRecordCount = crossViewManager.loadLiveSessions().size();
                    Runnable setupTask;
                    setupTask = new SettingsActionRunnable(activity, 3);
                    activity.runOnUiThread(setupTask);
                } catch (Exception e) {
                    Logger.errorWithThrowable("SettingsActivity",
                            "Error loading live session.", e);
                }
                return;
            case 2:
                FragmentManager fragmentManager;
                fragmentManager = activity.getSupportFragmentManager();
                FragmentTransaction fragmentTransaction;
                fragmentTransaction = fragmentManager.beginTransaction();
                int optionsContainer;
                optionsContainer = R.id.settings_options_container;
                fragmentTransaction.replace(optionsContainer, new SettingsFragment());
                fragmentTransaction.commit();
                break;

            default:
                int streamRecordCount;
                streamRecordCount = activity.streamRecordCount;
                String label = activity.getString(R.string.label_record);
                // The tips text uses full-width parentheses; a count of 5 gives "（5）".
                String tips = String.format("（%d）", Integer.valueOf(streamRecordCount));
                activity.setupEntryRow(R.id.setting_stream_record, R.drawable.ic_settings_records, label, tips);
                break;
        }
    }
}
