/*
 * On a long press in settings, collects log files in the order Logger.listLogFiles returns them,
 * up to a count and size limit. It writes a device-information text file into the cache directory,
 * zips everything into logs.zip in the cache and uploads the archive to the log endpoint. The
 * upload outcome goes to a MultiTypeCallback in mode 1 bound to the settings activity. If no log
 * files exist or zipping fails, a toast says the log files could not be found and nothing is
 * uploaded. If only the device info fails to write, that file is just left out of the archive.
 */
package app.callbacks;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import app.common.AppUtils;
import app.common.HttpUtils;
import app.common.LogFile;
import app.common.Logger;
import com.garrato.af_pub.activity.SettingsActivity;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class LogExportListener implements View.OnLongClickListener {

    public final SettingsActivity activity;

    public LogExportListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onLongClick(View view) {
        final SettingsActivity exportActivity = activity;
        final ArrayList logFiles = Logger.listLogFiles();
        File zipFile;
        if (!logFiles.isEmpty()) {
            final ArrayList<File> files = new ArrayList<>();
            long fileCount = 0L;
            long totalSize = 0L;
            // 文件数达到 24 个或总大小达到 20 MB 后停止添加
            for (LogFile logFile : (ArrayList<LogFile>) logFiles) {
                files.add(logFile.file);
                fileCount += 1L;
                totalSize += logFile.file.length();
                if (fileCount >= 24L || totalSize >= 20971520L) {
                    break;
                }
            }

            // Uses the logger's application context, not the activity, for the cache directory,
            // package info and system services.
            final Context context = Logger.appContext;
            final File infoFile = new File(context.getCacheDir(), "device_info.txt");
            final StringBuilder builder = new StringBuilder("App Name: ");
            File deviceInfoFile;
            try {
                final PackageManager packageManager = context.getPackageManager();
                final PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
                // Any exception from here through the file write sets deviceInfoFile to null. The
                // device info is then left out of the archive rather than added in part.
                builder.append(packageManager.getApplicationLabel(
                                packageManager.getApplicationInfo(context.getPackageName(), 0)))
                        .append("\nPackage Name: ").append(context.getPackageName())
                        .append("\nVersion Name: ").append(packageInfo.versionName)
                        .append("\nVersion Code: ");
                final int sdkInt = Build.VERSION.SDK_INT;
                // getLongVersionCode exists from API 28; older releases fall back to the int
                // versionCode field.
                builder.append(sdkInt >= 28 ? packageInfo.getLongVersionCode() : packageInfo.versionCode)
                        .append("\nChannel: ").append(AppUtils.getChannel(context))
                        .append("\n\nAndroid Version: ").append(Build.VERSION.RELEASE)
                        .append("\nAPI Level: ").append(sdkInt)
                        .append("\nBrand: ").append(Build.BRAND)
                        .append("\nModel: ").append(Build.MODEL)
                        .append("\nDevice: ").append(Build.DEVICE)
                        .append("\nProduct: ").append(Build.PRODUCT)
                        .append("\nHardware: ").append(Build.HARDWARE)
                        .append("\n\nTotal RAM: ");
                final ActivityManager activityManager =
                        (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                final ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
                activityManager.getMemoryInfo(memoryInfo);
                // Integer division by 1073741824 (1 GiB) truncates: 3.8 GiB of RAM shows as 3 GB,
                // and anything under 1 GiB shows as 0.
                builder.append(memoryInfo.totalMem / 1073741824L).append(" GB\nTotal Storage: ");
                final StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
                final long blockSize = statFs.getBlockSizeLong();
                final long blockCount = statFs.getBlockCountLong();
                final long availableBlocks = statFs.getAvailableBlocksLong();
                // Data partition size is block count times block size, then the same truncating
                // GiB division. For example, 30,000,000 blocks of 4096 bytes is 122,880,000,000
                // bytes, shown as 114 GB.
                builder.append(blockCount * blockSize / 1073741824L)
                        .append(" GB\nAvailable Storage: ")
                        .append(blockSize * availableBlocks / 1073741824L).append(" GB\nAndroid ID: ")
                        .append(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID))
                        .append("\n");
                deviceInfoFile = infoFile;
                // The false flag overwrites any device_info.txt left by an earlier export instead
                // of appending to it.
                try (Writer writer = new FileWriter(deviceInfoFile, false)) {
                    writer.write(builder.toString());
                    writer.flush();
                }
            } catch (Exception e) {
                Logger.log("DEBUG", "DeviceHelper", "Writing Device info to file failed:", e);
                deviceInfoFile = null;
            }
            if (deviceInfoFile != null && deviceInfoFile.exists()) {
                files.add(deviceInfoFile);
            }

            // The archive has a fixed name in the cache directory, so each export overwrites the
            // previous one.
            zipFile = new File(Logger.appContext.getCacheDir(), "logs.zip");
            try (ZipOutputStream zipStream = new ZipOutputStream(
                    new BufferedOutputStream(new FileOutputStream(zipFile)))) {
                final byte[] buffer = new byte[4096];
                for (File file : files) {
                    // Skips files that no longer exist, so one missing log does not abort the
                    // whole archive.
                    if (file == null || !file.exists()) {
                        continue;
                    }
                    try (FileInputStream input = new FileInputStream(file)) {
                        // Entries use only the file name. A repeated name makes putNextEntry throw
                        // ZipException, which the outer catch handles like any other I/O failure.
                        zipStream.putNextEntry(new ZipEntry(file.getName()));
                        int read;
                        // read returns -1 at end of file; each pass copies only the bytes actually
                        // read into the 4096-byte buffer.
                        while ((read = input.read(buffer)) > 0) {
                            zipStream.write(buffer, 0, read);
                        }
                        zipStream.closeEntry();
                    }
                }
            } catch (IOException e) {
                Logger.errorWithThrowable("Utils", "Error zipping files.", e);
                // Any I/O failure discards the archive, and the user then sees the same "not
                // found" toast as when no logs exist.
                zipFile = null;
            }
        } else {
            Log.e("Logger", "No Log file found.");
            zipFile = null;
        }

        if (zipFile == null) {
            Toast.makeText(exportActivity, "找不到日志文件！", Toast.LENGTH_SHORT).show();
        } else {
            HttpUtils.uploadFile("/api/c/upload/log", zipFile,
                    new MultiTypeCallback(1, exportActivity));
        }
        // Returning true consumes the long press, so no click fires after it.
        return true;
    }
}
