package com.bumptech.glide;

import android.util.Log;

import java.util.concurrent.Executor;

/** Logging helper shared by the camera classes, and the executor that runs a task in place. */
public final class d_2 {
    private static final int MAX_TAG_LENGTH = 23;

    /** Debug message. */
    public static void h(String tag, String message) {
        if (B(Log.DEBUG, tag)) Log.d(M(tag), message);
    }

    /** Info message. */
    public static void t(String tag, String message) {
        if (B(Log.INFO, tag)) Log.i(M(tag), message);
    }

    /** Warning. */
    public static void P(String tag, String message) {
        if (B(Log.WARN, tag)) Log.w(M(tag), message);
    }

    /** Error with its cause. */
    public static void p(String tag, String message, Throwable error) {
        if (B(Log.ERROR, tag)) Log.e(M(tag), message, error);
    }

    /** Warning with its cause. */
    public static void Q(String tag, String message, Throwable error) {
        if (B(Log.WARN, tag)) Log.w(M(tag), message, error);
    }

    /** The tag as Android accepts it: at most 23 characters. */
    public static String M(String tag) {
        return tag.length() <= MAX_TAG_LENGTH ? tag : tag.substring(0, MAX_TAG_LENGTH);
    }

    /** Whether messages of this level are logged for the tag. */
    public static boolean B(int level, String tag) {
        return Log.isLoggable(M(tag), level);
    }

    /** Runs each task at once on the calling thread. */
    public static Executor D() {
        return Runnable::run;
    }
}
