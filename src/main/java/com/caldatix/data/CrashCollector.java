package com.caldatix.data;

import android.content.Context;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Catches uncaught exceptions: while saving is on, the device info and the stack trace are
 * appended to the LogsFile (SendMail mails them on a later start), then the exception goes on to
 * the handler that was installed before.
 */
public class CrashCollector implements Thread.UncaughtExceptionHandler {
    private static CrashCollector instance;
    private Context context;
    private boolean isSave;
    private Thread.UncaughtExceptionHandler defaultHandler;

    private CrashCollector() {
    }

    public static synchronized CrashCollector getInstance() {
        if (instance == null)
            instance = new CrashCollector();
        return instance;
    }

    /**
     * @param isSave 是否保存崩溃日志
     */
    public void init(Context context, boolean isSave) {
        this.context = context.getApplicationContext();
        this.isSave = isSave;
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            if (isSave) {
                StringWriter writer = new StringWriter();
                ex.printStackTrace(new PrintWriter(writer));
                new LogsFile(context).writeLogs(new UtilsBase().getLocalInfo(context) + writer.toString() + "\n");
            }
        } finally {
            if (defaultHandler != null)
                defaultHandler.uncaughtException(thread, ex);
        }
    }
}
