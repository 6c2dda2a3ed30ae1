/*
 * Singleton that init installs as the process-wide uncaught-exception handler. On a crash it logs
 * the stack, appends it with a timestamp to 17read.log when the SD card is mounted and reports it
 * through MobclickAgent. It then hands the crash to the handler installed before it, or kills the
 * process when there was none.
 */
package com.caldelor.android.utils;

import android.content.Context;

import com.caldelor.android.config.AppConfig;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private CrashHandler() {
    }

    private static CrashHandler instance;

    /** 获取全局CrashHandler实例 */
    public static synchronized CrashHandler getInstance() {
        if (instance == null)
            instance = new CrashHandler();
        return instance;
    }

    /**
     * The previous default handler is kept before this one is installed, so crashes can still be
     * passed on to it.
     */
    public void init(Context ctx) {
        // Until init runs, both context and defaultHandler are null.
        context = ctx;
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    /** 当UncaughtException发生时会转入该重写的方法来处理 */
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // recordCrash returns false on every path, so the process is killed here only when there
        // was no earlier handler.
        if (recordCrash(ex) || defaultHandler == null) {
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(10);
        } else {
            // Passes the same thread and throwable on unchanged.
            defaultHandler.uncaughtException(thread, ex);
        }

    }

    private boolean recordCrash(Throwable throwable) {
        // A null throwable is neither logged nor reported.
        if (throwable == null) {
            return false;
        }
        StackTraceElement[] stackArray = throwable.getStackTrace();
        // getMessage may be null, and then "null" is written after "-----message:".
        String message = throwable.getMessage();
        // 保存日志文件
        StringBuffer sb = new StringBuffer();
        // Frames are joined with no separator between them.
        for (int i = 0; i < stackArray.length; i++) {
            sb.append(stackArray[i].toString());
        }
        LogUtil.log("17reader:",
                "CrashHandler:" + sb.toString() + "-----message:" + message);
        // The log file is appended to only when external storage is mounted. Write errors are
        // printed and otherwise ignored.
        if (StorageUtils.isSdCardMounted()) {
            FileWriter writer = null;
            try {
                // The directory is not created here, so a missing AppConfig.duBaDir makes
                // createNewFile throw and the entry is skipped.
                File file = new File(AppConfig.duBaDir, "17read.log");
                if (!file.exists()) {
                    file.createNewFile();
                }
                // Opened in append mode, so entries pile up across crashes: a "yyyy-MM-dd
                // HH:mm:ss" timestamp line, then the joined trace and the message.
                writer = new FileWriter(file, true);
                writer.write(new StringBuilder().append(
                        TimeFormatUtils.format(System.currentTimeMillis()))
                        .append("\r\n").append(sb.toString())
                        .append("-----message:").append(message).append("\n")
                        .toString());
                writer.flush();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // close sits in finally so the writer is released even when write or flush fails.
                try {
                    if (writer != null) {
                        writer.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reported even when no file was written, using the Context given to init.
        MobclickAgent.reportError(context, sb.toString() + "-----message:"
                + message);
        return false;
    }

    private Thread.UncaughtExceptionHandler defaultHandler;
    private Context context; // 程序的Context对象
}
