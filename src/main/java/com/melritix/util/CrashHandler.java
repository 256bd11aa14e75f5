/*
 * Singleton uncaught-exception handler. It logs the crash with the thread name and package name,
 * then forwards the crash to whatever handler was the default when init ran.
 */
package com.melritix.util;

import android.content.Context;
import android.util.Log;

/**
 * 未捕获异常处理器：记录崩溃日志后交给系统默认的处理器
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "CrashHandler";

    private static CrashHandler instance;

    private Context context;
    /**
     * 系统默认的处理器
     */
    private Thread.UncaughtExceptionHandler defaultHandler;

    private CrashHandler() {
    }

    public static synchronized CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context;
        // Must run before this object is installed as the default handler. Otherwise
        // defaultHandler would be this object, and uncaughtException would call itself.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.e(TAG, "uncaught exception in " + thread.getName()
                + (context != null ? " (" + context.getPackageName() + ")" : ""), ex);
        // With no saved default handler, the exception is only logged.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }
}
