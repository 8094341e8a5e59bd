/*
 * Static logging facade over android.util.Log: each written message goes to Log under the current
 * tag and to the sink when one is set. Methods with a force flag write only when it is true. The
 * flagless verbose and debug need isDebugOn, while the flagless info, warn and error need logging
 * not to be switched off. With no checker set, logging counts as disabled and debug as off, so
 * every flagless call writes nothing.
 */
package jp.jalvevik.sdk.internal.util;

import android.util.Log;

public class AdLogger {

    public static interface LogChecker {
        public boolean isLoggingOff();

        public boolean isDebugOn();
    }

    public static interface LogSink {
        public void onLog(int priority, String tag, String text);

        public void onError(String tag, String text, Throwable e);
    }

    private static LogChecker checker;

    private static LogSink sink;

    /**
     * Empty until setTag is called.
     */
    private static String tag = "";

    public static boolean isLoggingDisabled() {
        LogChecker c = checker;
        if (c == null) {
            return true;
        }
        return c.isLoggingOff();
    }

    public static boolean isDebugEnabled() {
        LogChecker c = checker;
        if (c == null) {
            return false;
        }
        return c.isDebugOn();
    }

    /**
     * Callers such as MultipartWriter pass true after checking isDebugEnabled themselves.
     */
    public static void verbose(boolean force, String text) {
        if (force) {
            Log.v(tag, nullToText(text));
            dispatchLog(Log.VERBOSE, tag, text);
        }
    }

    public static void verbose(String text) {
        verbose(isDebugEnabled(), text);
    }

    public static void info(boolean force, String text) {
        if (force) {
            Log.i(tag, nullToText(text));
            dispatchLog(Log.INFO, tag, text);
        }
    }

    public static void debug(boolean force, String text) {
        if (force) {
            Log.d(tag, nullToText(text));
            dispatchLog(Log.DEBUG, tag, text);
        }
    }

    public static void info(String text) {
        info(!isLoggingDisabled(), text);
    }

    public static void warn(boolean force, String text) {
        if (force) {
            Log.w(tag, nullToText(text));
            dispatchLog(Log.WARN, tag, text);
        }
    }

    public static void debug(String text) {
        debug(isDebugEnabled(), text);
    }

    /**
     * The Throwable variants go to the sink's onError; the plain error variants go to onLog with
     * ERROR priority.
     */
    public static void error(boolean force, String text, Throwable e) {
        if (force) {
            Log.e(tag, nullToText(text), e);
            dispatchError(tag, text, e);
        }
    }

    public static void error(String text, Throwable e) {
        error(!isLoggingDisabled(), text, e);
    }

    public static void error(boolean force, String text) {
        if (force) {
            Log.e(tag, nullToText(text));
            dispatchLog(Log.ERROR, tag, text);
        }
    }

    public static void warn(String text) {
        warn(!isLoggingDisabled(), text);
    }

    public static void error(String text) {
        error(!isLoggingDisabled(), text);
    }

    public static void setChecker(LogChecker checker) {
        AdLogger.checker = checker;
    }

    public static void setTag(String tag) {
        AdLogger.tag = tag;
    }

    private static void dispatchLog(int priority, String tag, String text) {
        LogSink s = sink;
        if (s != null) {
            s.onLog(priority, tag, text);
        }
    }

    private static void dispatchError(String tag, String text, Throwable e) {
        LogSink s = sink;
        if (s != null) {
            s.onError(tag, text, e);
        }
    }

    /**
     * Only the Log calls get this substitute; the sink receives the original text, which may be
     * null.
     */
    private static String nullToText(String text) {
        return (text == null ? "null" : text);
    }

}
