// Small replacement for the outside Aviary (feather) library piece, written from its callers: named loggers that write to the Android log.
package com.aviary.android.feather.library.log;

import android.util.Log;

public final class LoggerFactory {
    public enum LoggerType { ConsoleLoggerType }

    public static class Logger {
        private final String tag;

        Logger(String tag) {
            this.tag = tag;
        }

        public void info(String msg) {
            Log.i(tag, msg);
        }
    }

    public static Logger getLogger(String tag, LoggerType type) {
        return new Logger(tag);
    }
}
