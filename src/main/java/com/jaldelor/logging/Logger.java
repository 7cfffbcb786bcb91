/*
 * Wraps one fixed tag so callers can log at debug, info, warning, verbose and error levels without
 * passing it each time. Every method forwards to static LoggerFactory helpers, and the two
 * throwable variants first hand the throwable to LoggerFactory.recordThrowable before formatting
 * it together with the message.
 */
package com.jaldelor.logging;

public class Logger {
    private final String tag;
    
    /**
     * Package-private, so only code in com.jaldelor.logging can create instances; other packages get
     * them through LoggerFactory.getLogger.
     */
    Logger(final String tag) {
        this.tag = tag;
    }
    
    public void logWarning(final Throwable t, final String msg) {
        LoggerFactory.recordThrowable(t);
        LoggerFactory.warning(tag, LoggerFactory.formatThrowable(t, msg));
    }
    
    public void logError(final Throwable t, final String msg) {
        LoggerFactory.recordThrowable(t);
        LoggerFactory.error(tag, LoggerFactory.formatThrowable(t, msg));
    }
    
    /**
     * The formatted and varargs overloads build the text with LoggerFactory.format before the
     * level call, so the tag stays separate from the message.
     */
    public void logErrorFormatted(final String format, final Object... args) {
        LoggerFactory.error(tag, LoggerFactory.format(format, args));
    }
    
    public void logWarningFormatted(final String format, final Object... args) {
        LoggerFactory.warning(tag, LoggerFactory.format(format, args));
    }
    
    public void logVerboseFormatted(final String format, final Object... args) {
        LoggerFactory.verbose(tag, LoggerFactory.format(format, args));
    }
    
    /**
     * A single string argument picks this overload rather than the varargs one, so the text is
     * passed on unformatted.
     */
    public void logDebug(final String msg) {
        LoggerFactory.debug(tag, msg);
    }
    
    public void logDebug(final String format, final Object... args) {
        LoggerFactory.debug(tag, LoggerFactory.format(format, args));
    }
    
    public void logInfo(final String msg) {
        LoggerFactory.info(tag, msg);
    }
    
    public void logInfo(final String format, final Object... args) {
        LoggerFactory.info(tag, LoggerFactory.format(format, args));
    }
    
    public void logError(final String msg) {
        LoggerFactory.error(tag, msg);
    }
    
    public void logWarning(final String msg) {
        LoggerFactory.warning(tag, msg);
    }
    
    public void logVerbose(final String msg) {
        LoggerFactory.verbose(tag, msg);
    }

    public void debug(final String msg) {
        LoggerFactory.debug(tag, msg);
    }

    public void debug(final String format, final Object... args) {
        LoggerFactory.debug(tag, LoggerFactory.format(format, args));
    }

    public void info(final String msg) {
        LoggerFactory.info(tag, msg);
    }

    public void info(final String format, final Object... args) {
        LoggerFactory.info(tag, LoggerFactory.format(format, args));
    }

    public void warn(final String msg) {
        LoggerFactory.warning(tag, msg);
    }

    public void warn(final String format, final Object... args) {
        LoggerFactory.warning(tag, LoggerFactory.format(format, args));
    }

    public void warn(final Throwable t, final String msg) {
        LoggerFactory.recordThrowable(t);
        LoggerFactory.warning(tag, LoggerFactory.formatThrowable(t, msg));
    }

    public void error(final String msg) {
        LoggerFactory.error(tag, msg);
    }

    public void error(final String format, final Object... args) {
        LoggerFactory.error(tag, LoggerFactory.format(format, args));
    }

    public void error(final Throwable t, final String msg) {
        logError(t, msg);
    }

    public void verbose(final String msg) {
        LoggerFactory.verbose(tag, msg);
    }

    public void verbose(final String format, final Object... args) {
        LoggerFactory.verbose(tag, LoggerFactory.format(format, args));
    }

    public void log(final String format, final Object... args) {
        LoggerFactory.debug(tag, LoggerFactory.format(format, args));
    }

    public void e(final String msg) {
        LoggerFactory.error(tag, msg);
    }
}
