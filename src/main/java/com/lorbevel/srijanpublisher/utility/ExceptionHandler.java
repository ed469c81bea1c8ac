package com.lorbevel.srijanpublisher.utility;

import android.app.Activity;

/**
 * Process-wide handler for uncaught exceptions: reports the crash through
 * ConfigApp.FabriclogUser, then hands it to the handler that was the default before the first
 * ExceptionHandler was installed, which ends the process as usual.
 *
 * Every screen installs a new instance in onCreate. The previous default is then usually an
 * ExceptionHandler itself; its own previous handler is taken instead, so instances never chain
 * and old activities are not kept alive.
 */
public class ExceptionHandler implements Thread.UncaughtExceptionHandler {

    private final Activity activity;
    private final Thread.UncaughtExceptionHandler previousHandler;

    public ExceptionHandler(Activity activity) {
        this.activity = activity;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        if (current instanceof ExceptionHandler) {
            current = ((ExceptionHandler) current).previousHandler;
        }
        this.previousHandler = current;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        try {
            ConfigApp.FabriclogUser(activity, throwable);
        } finally {
            if (previousHandler != null) {
                previousHandler.uncaughtException(thread, throwable);
            } else {
                throwable.printStackTrace();
            }
        }
    }
}
