/*
 * Runs a button choice from the update dialog for one download URL. Mode 0 starts a system
 * DownloadManager download of the package into the app's external Downloads directory. It stores
 * the task id in the manager and registers the manager's receiver for download-complete
 * broadcasts. Any other mode copies the URL to the clipboard. In both modes manager.dialog is
 * cleared, so later update checks are no longer blocked by the dialog guard.
 */
package app.common;

import android.app.DownloadManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;

import androidx.core.content.ContextCompat;
import com.garrato.af_pub.R;
import android.os.Build;

/** 更新弹窗按钮的动作，0：下载安装包；其他：复制下载链接 */
public final class DownloadAction implements ActionCallback {

    public final int mode;
    public final UpgradeManager manager;
    public final String url;

    public DownloadAction(UpgradeManager manager, String url, int mode) {
        this.mode = mode;
        this.manager = manager;
        this.url = url;
    }

    @Override public final void onAction() {
        switch (this.mode) {
            case 0: {
                // 删除上次遗留的安装包
                UpgradeManager manager = this.manager;
                // getExternalFilesDir can return null when external storage is unavailable, so
                // deletion is skipped in that case.
                File externalFilesDir = manager.context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
                if (externalFilesDir != null) {
                    // Deleting the leftover file first leaves only the new download at
                    // UPDATE_FILE_NAME, the same name that cleanupDownload deletes.
                    File f = new File(externalFilesDir, UpgradeManager.UPDATE_FILE_NAME);
                    if (f.exists()) {
                        f.delete();
                    }
                }

                Logger.debug(UpgradeManager.TAG, "开始下载安装包...");
                Context context = manager.context;
                Toast.makeText(context, R.string.download_started, Toast.LENGTH_SHORT).show();

                // 1. 构建下载请求
                DownloadManager.Request request = new
                DownloadManager.Request(Uri.parse(url));
                request.setTitle("正在下载" + context.getString(R.string.app_name) + "更新");
                // The notification stays visible during the download and after it completes.
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

                // 2. 设置保存路径：Android/data/包名/files/Download/ 目录下
                request.setDestinationInExternalFilesDir(
                    context,
                    Environment.DIRECTORY_DOWNLOADS,
                    UpgradeManager.UPDATE_FILE_NAME
                );

                DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                // Once downloadId holds an id other than -1, checkUpdate reports that a download
                // is already running instead of checking again.
                manager.downloadId = downloadManager.enqueue(request); // 3. 开始下载，并保存下载任务 ID

                // 4. 注册广播接收器，监听"下载完成"事件
                IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
                if (Build.VERSION.SDK_INT >= 33) {
                    // The receiver is registered on the application context held by the manager,
                    // so it is not tied to the activity that showed the dialog.
                    ContextCompat.registerReceiver(
                        context,
                        this.manager.receiver,
                        filter,
                        null, null,
                        Context.RECEIVER_EXPORTED
                    );
                } else {
                    ContextCompat.registerReceiver(
                        context,
                        this.manager.receiver,
                        filter,
                        null, null,
                        Context.RECEIVER_EXPORTED
                    );
                }
                manager.dialog = null;
                break;
            }

            default: {
                // 复制到粘贴板
                UpgradeManager manager2 = this.manager;
                Context context2       = manager2.context;
                ClipboardManager clipboard = (ClipboardManager) context2.getSystemService(Context.CLIPBOARD_SERVICE);
                // The label is only how the clip is described; the URL itself is the copied text.
                ClipData clip                 = ClipData.newPlainText("下载链接", url);
                clipboard.setPrimaryClip(clip);
                Toast.makeText(context2, "链接已复制", Toast.LENGTH_SHORT).show();
                manager2.dialog = null;
                break;
            }
        }
    }
}
