package com.jaldelor.logging;

import android.util.Log;

import java.util.Locale;

/**
 * Hands out tagged {@link Logger}s and writes their lines to android.util.Log, dropping lines below
 * the level set with {@link #setLevel(int)} (android.util.Log priorities, VERBOSE 2 .. ERROR 6).
 */
public final class LoggerFactory {
    private static volatile int level = Log.VERBOSE;

    private LoggerFactory() {
    }

    public static Logger getLogger(final String tag) {
        return new Logger(tag);
    }

    public static void setLevel(final int minimumLevel) {
        level = minimumLevel;
    }

    /** Formats and writes one debug line under the given tag. */
    public static void log(final String tag, final String format, final Object... args) {
        debug(tag, format(format, args));
    }

    static void debug(final String tag, final String msg) {
        if (level <= Log.DEBUG) Log.d(tag, String.valueOf(msg));
    }

    static void info(final String tag, final String msg) {
        if (level <= Log.INFO) Log.i(tag, String.valueOf(msg));
    }

    static void warning(final String tag, final String msg) {
        if (level <= Log.WARN) Log.w(tag, String.valueOf(msg));
    }

    static void verbose(final String tag, final String msg) {
        if (level <= Log.VERBOSE) Log.v(tag, String.valueOf(msg));
    }

    static void error(final String tag, final String msg) {
        if (level <= Log.ERROR) Log.e(tag, String.valueOf(msg));
    }

    static String format(final String format, final Object... args) {
        if (format == null || args == null || args.length == 0) return format;
        return String.format(Locale.US, format, args);
    }

    static String formatThrowable(final Throwable t, final String msg) {
        return msg + "\n" + Log.getStackTraceString(t);
    }

    /** No crash reporter is part of this build; the throwable is written by the caller's log line. */
    static void recordThrowable(final Throwable t) {
    }
}
