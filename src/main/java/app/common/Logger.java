/*
 * Logs to logcat at once and to hourly files in the app's external "app_logs" folder in batches.
 * log sends every level to logcat while consoleEnabled is set, and otherwise only ERROR. Unless
 * paused, it then appends non-VERBOSE lines to a shared buffer; once the buffer reaches
 * MAX_BUFFER_SIZE characters, a LogMaintenanceTask(4) is queued on the single writer thread.
 * flushToFile drains the buffer into the current file, rotating once the file passes
 * MAX_FILE_SIZE. listLogFiles returns the files newest first. appContext must be set before
 * flushToFile or listLogFiles runs.
 */
package app.common;

import android.content.Context;
import android.util.Log;

import app.callbacks.LogMaintenanceTask;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract class Logger {
    public static final ThreadPoolExecutor writer;
    public static final SimpleDateFormat lineFormat;
    public static final SimpleDateFormat fileNameFormat;
    /**
     * Counted in StringBuilder characters, not bytes. It triggers a flush; it does not cap the
     * buffer.
     */
    private static final int MAX_BUFFER_SIZE = 512;
    /**
     * 10 MiB, compared against the byte count kept in currentFileSize.
     */
    private static final int MAX_FILE_SIZE = 10 * 1024 * 1024;
    public static final ScheduledExecutorService scheduler;
    public static volatile File currentLogFile;
    public static Context appContext;
    public static boolean consoleEnabled = true;
    public static boolean fileEnabled = true;
    public static volatile boolean paused = false;
    public static volatile long currentFileSize = 0;
    public static final StringBuilder buffer = new StringBuilder(MAX_BUFFER_SIZE);
    public static final Object bufferLock = new Object();
    public static final Object fileLock = new Object();
    public static final Object lock = new Object();
    /** Set by CrashHandler once it has flushed the buffer and shut the executors down. */
    public static volatile boolean released;

    static {
        // One core thread and one maximum thread over an unbounded queue: tasks run one at a time,
        // in submission order, on a log-writer thread, and execute never rejects a task for lack
        // of room.
        writer = new ThreadPoolExecutor(
                1,                    // 核心线程数
                1,                    // 最大线程数
                60L,                  // 空闲线程存活时间
                TimeUnit.SECONDS,     // 时间单位
                new LinkedBlockingQueue<>(),  // 工作队列
                new LogThreadFactory()        // 自定义线程工厂
        );

        // SimpleDateFormat is not thread-safe; lineFormat is used only inside the bufferLock block
        // in log, which serialises its callers.
        lineFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());
        fileNameFormat = new SimpleDateFormat("yyyy-MM-dd_HH", Locale.getDefault());
        scheduler = Executors.newSingleThreadScheduledExecutor();
    }

    // 错误日志
    public static void error(String tag, String message) {
        log("ERROR", tag, message, null);
    }

    // 警告日志
    public static void warn(String tag, String message) {
        log("WARN", tag, message, null);
    }

    // 信息日志
    public static void info(String tag, String message) {
        log("INFO", tag, message, null);
    }

    // 调试日志
    public static void debug(String tag, String message) {
        log("DEBUG", tag, message, null);
    }

    // 详细日志
    public static void verbose(String tag, String message) {
        log("VERBOSE", tag, message, null);
    }

    // 发生异常时的错误日志
    public static void errorWithThrowable(String tag, String message, Exception t) {
        log("ERROR", tag, message, t);
    }

    public static void log(String level, String tag, String msg, Exception t) {
        // Android's Log methods accept a null throwable, so one call covers both plain messages
        // and exceptions. A level string not listed here logs nothing to the console but can still
        // be written to the file.
        if (Logger.consoleEnabled) {
            switch (level) {
                case "VERBOSE":
                    Log.v(tag, msg, t);
                    break;
                case "DEBUG":
                    Log.d(tag, msg, t);
                    break;
                case "INFO":
                    Log.i(tag, msg, t);
                    break;
                case "WARN":
                    Log.w(tag, msg, t);
                    break;
                case "ERROR":
                    Log.e(tag, msg, t);
                    break;
            }
        } else {
            if ("ERROR".equals(level))
                Log.e(tag, msg, t);
        }

        // paused stops only file output; console logging above has already happened.
        if (paused)
            return;
        // 文件输出
        if (fileEnabled && !"VERBOSE".equals(level)) {
            synchronized (bufferLock) {
                String timestamp = lineFormat.format(new Date());
                String logLine = timestamp + " " + level + "/" + tag + ": " + msg +
                        (t != null ? "\n" + Log.getStackTraceString(t) : "") + "\n";

                buffer.append(logLine);
                // The check runs after appending, so the buffer can grow past 512 characters.
                // Every further line logged before the buffer is emptied queues another task.
                if (buffer.length() >= MAX_BUFFER_SIZE) {
                    writer.execute(new LogMaintenanceTask(4));
                }
            }
        }
    }

    public static void flushToFile() throws IOException {
        String content;
        synchronized (bufferLock) {
            // An empty buffer returns at once, so repeated flush requests do no harm.
            if (buffer.length() == 0) return;
            content = buffer.toString();
            // Taking the text out under bufferLock means logging threads wait only for the copy,
            // not for the file write.
            buffer.setLength(0);
        }

        // File names follow yyyy-MM-dd_HH.log, so output moves to a new file each hour.
        String fileName = fileNameFormat.format(new Date()) + ".log";
        File logsDir = appContext.getExternalFilesDir("app_logs");
        if (logsDir == null || !logsDir.exists()) {
            Log.e("Logger", "ExternalFilesDir not available.");
            logsDir = null;
        }
        if (logsDir == null) return;
        File newTargetFile = new File(logsDir, fileName);

        synchronized (fileLock) {
            // 如果文件名变化或文件不存在，更新目标文件
            if (currentLogFile == null || !currentLogFile.getName().startsWith(fileName.replace(".log", ""))) {
                currentLogFile = newTargetFile;
                currentFileSize = newTargetFile.exists() ? newTargetFile.length() : 0;
                Log.d("Logger", "Target log file: " + fileName);
            }

            // 检查文件大小，超过限制则创建新文件
            if (currentFileSize >= MAX_FILE_SIZE) {
                String newFileName = fileName.replace(".log", "_" + System.currentTimeMillis() + ".log");
                currentLogFile = new File(logsDir, newFileName);
                currentFileSize = 0;
                Log.d("Logger", "File size exceeded, created new file: " + newFileName);
            }

            try (FileWriter fileWriter = new FileWriter(currentLogFile, true)) {
                fileWriter.write(content);
                // getBytes() uses the default charset, as FileWriter does, so the count matches
                // the bytes appended.
                currentFileSize += content.getBytes().length;
            }
        }
    }

    /**
     * Returns an empty list when the folder is unavailable. Otherwise it lists only regular files
     * ending in .log, as LogFile entries sorted newest first.
     */
    public static ArrayList listLogFiles() {
        ArrayList fileList = new ArrayList();
        File logsDir = appContext.getExternalFilesDir("app_logs");
        if (logsDir == null || !logsDir.exists()) {
            Log.e("Logger", "ExternalFilesDir not available.");
            logsDir = null;
        }
        if (logsDir != null) {
            File[] files = logsDir.listFiles();
            if (files != null && files.length > 0) {
                for (File file : files) {
                    if (file.isFile() && file.getName().endsWith(".log")) {
                        LogFile logFile = new LogFile();
                        logFile.file = file;
                        logFile.lastModified = file.lastModified();
                        fileList.add(logFile);
                    }
                }

                Collections.sort(fileList);
            }
        }
        return fileList;
    }
}
