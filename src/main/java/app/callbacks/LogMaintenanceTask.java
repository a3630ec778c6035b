/*
 * Runnable whose actionType selects one of several unrelated jobs: delayed or immediate dismissal
 * of the current dialog, opening the login screen from the application context, flushing buffered
 * log output to file, or pruning old log files. Modes 0 and 2 post a new instance in mode 1 to the
 * main looper, so that dismissal runs on the main thread after 500 ms. IO failures while flushing
 * are logged and not rethrown.
 */
package app.callbacks;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.garrato.af_pub.activity.LoginActivity;

import app.common.AppUtils;
import app.common.HttpUtils;
import app.common.LogFile;
import app.common.Logger;

import java.io.IOException;
import java.util.ArrayList;

/**
 * 多用途后台任务，通过 actionType 区分：
 * <ul>
 *   <li>0、2 - 延迟关闭当前弹窗</li>
 *   <li>1 - 关闭当前弹窗</li>
 *   <li>3 - 跳转到登录页</li>
 *   <li>4、5 - 将内存中的日志刷写到日志文件</li>
 *   <li>其他 - 删除超过 48 个、总大小超过 200 MB 或超过 7 天的日志文件</li>
 * </ul>
 */
public final class LogMaintenanceTask implements Runnable {
    public final int actionType;

    public LogMaintenanceTask(int actionType) {
        this.actionType = actionType;
    }

    @Override
    public final void run() {
        switch (actionType) {
            case 0: {
                new Handler(Looper.getMainLooper()).postDelayed(new LogMaintenanceTask(1), 500L);
                break;
            }

            case 1: {
                AppUtils.dismissCurrentDialog();
                break;
            }

            case 2: {
                new Handler(Looper.getMainLooper()).postDelayed(new LogMaintenanceTask(1), 500L);
                break;
            }

            case 3: {
                // NEW_TASK is required to start an activity from a non-activity context. CLEAR_TOP
                // removes activities stacked above an existing LoginActivity.
                Intent intent = new Intent(HttpUtils.appContext, LoginActivity.class).addFlags(
                        Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

                HttpUtils.appContext.startActivity(intent);
                break;
            }

            case 4: {
                try {
                    Logger.flushToFile();  // 写入日志文件
                } catch (IOException e) {
                    Log.e("Logger", "Error writing to log file", e);
                }
                break;
            }

            case 5: {
                try {
                    Logger.flushToFile();  // 写入日志文件
                } catch (IOException e) {
                    Log.e("Logger", "Error flushing log buffer", e);
                }
                break;
            }

            default: {
                // Pruning relies on the order of this list: files are counted from its start, so
                // the ones listed first are the ones kept.
                ArrayList<LogFile> allLogs = Logger.listLogFiles();
                if (allLogs.isEmpty()) {
                    Log.e("Logger", "No Log file found.");
                } else {
                    int count = 0;
                    long size = 0;
                    boolean ok = false;

                    // 一旦超出限制，其后的日志文件全部删除
                    for (LogFile logChunk : allLogs) {
                        // Once ok becomes true it is never reset. Every file after the first one
                        // that crosses a limit is deleted without being counted.
                        if (!ok) {
                            count++;
                            size += logChunk.file.length();
                            // The limits are more than 48 files, more than 209715200 bytes in
                            // total, or this file being older than 604800000 ms (7 days). For
                            // example, the 49th file trips count > 48, and it and all later files
                            // are deleted. The file that trips a limit is deleted too.
                            ok = count > 48 || size > 200 * 1024 * 1024 ||
                                    (System.currentTimeMillis() - logChunk.lastModified > 7 * 24 * 60 * 60 * 1000);
                        }
                        if (ok) {
                            try {
                                // A false return and an exception are both only logged, and the
                                // loop goes on to the next file.
                                boolean deleted = logChunk.file.delete();
                                if (deleted) {
                                    Log.d("Logger", "Deleted log file: " + logChunk.file.getName());
                                } else {
                                    Log.d("Logger", "Deleting log file returned false: " + logChunk.file.getName());
                                }
                            } catch (Exception e) {
                                Log.d("Logger", "Error when try deleting log file: " + logChunk.file.getName(), e);
                            }
                        }
                    }
                }
                break;
            }
        }
    }
}
