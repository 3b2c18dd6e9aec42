package app.util;

import android.util.Log;

import java.util.concurrent.Executor;

/** Logging helper shared by the camera classes, and the executor that runs a task in place. */
public final class Logger {
    private static final int MAX_TAG_LENGTH = 23;

    /** Debug message. */
    public static void d(String tag, String message) {
        if (isLoggable(Log.DEBUG, tag)) Log.d(truncateTag(tag), message);
    }

    /** Info message. */
    public static void i(String tag, String message) {
        if (isLoggable(Log.INFO, tag)) Log.i(truncateTag(tag), message);
    }

    /** Warning. */
    public static void w(String tag, String message) {
        if (isLoggable(Log.WARN, tag)) Log.w(truncateTag(tag), message);
    }

    /** Error with its cause. */
    public static void e(String tag, String message, Throwable error) {
        if (isLoggable(Log.ERROR, tag)) Log.e(truncateTag(tag), message, error);
    }

    /** Warning with its cause. */
    public static void w(String tag, String message, Throwable error) {
        if (isLoggable(Log.WARN, tag)) Log.w(truncateTag(tag), message, error);
    }

    /** The tag as Android accepts it: at most 23 characters. */
    public static String truncateTag(String tag) {
        return tag.length() <= MAX_TAG_LENGTH ? tag : tag.substring(0, MAX_TAG_LENGTH);
    }

    /** Whether messages of this level are logged for the tag. */
    public static boolean isLoggable(int level, String tag) {
        return Log.isLoggable(truncateTag(tag), level);
    }

    /** Runs each task at once on the calling thread. */
    public static Executor directExecutor() {
        return Runnable::run;
    }
}
