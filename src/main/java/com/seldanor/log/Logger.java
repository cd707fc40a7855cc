package com.seldanor.log;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Application logger, writes formatted lines to logcat and to the log file
 */
public class Logger {
    private static final String TAG = "BluetoothHelper";

    private File mLogFile;
    private int mLogLevel;
    private int mMaxLogSize;

    /**
     * @param logFileName log file path
     * @param logLevel lowest level that is written, one of {@link LogLevel}
     * @param maxLogSize the log file is started again before it would grow past this size
     */
    public Logger(String logFileName, int logLevel, int maxLogSize) {
        mLogFile = new File(logFileName);
        mLogLevel = logLevel;
        mMaxLogSize = maxLogSize;
    }

    /**
     * Map the level name to the level value
     * @param logLevel DEBUG, PROTOCOL, INFO, WARN, ERROR or FATAL
     * @param defaultLevel returned for any other name
     * @return level value of {@link LogLevel}
     */
    public static int getLogLevel(String logLevel, int defaultLevel) {
        if ("DEBUG".equals(logLevel)) {
            return LogLevel.LOG_LV_DEBUG;
        } else if ("PROTOCOL".equals(logLevel)) {
            return LogLevel.LOG_LV_PROTOCOL;
        } else if ("INFO".equals(logLevel)) {
            return LogLevel.LOG_LV_INFO;
        } else if ("WARN".equals(logLevel)) {
            return LogLevel.LOG_LV_WARN;
        } else if ("ERROR".equals(logLevel)) {
            return LogLevel.LOG_LV_ERROR;
        } else if ("FATAL".equals(logLevel)) {
            return LogLevel.LOG_LV_FATAL;
        }
        return defaultLevel;
    }

    public void debug(String format, Object... args) {
        log(LogLevel.LOG_LV_DEBUG, Log.DEBUG, "DEBUG", format, args);
    }

    public void info(String format, Object... args) {
        log(LogLevel.LOG_LV_INFO, Log.INFO, "INFO", format, args);
    }

    public void error(String format, Object... args) {
        log(LogLevel.LOG_LV_ERROR, Log.ERROR, "ERROR", format, args);
    }

    private synchronized void log(int level, int logcatPriority, String levelName, String format,
            Object... args) {
        if (level < mLogLevel) {
            return;
        }
        String message = String.format(format, args);
        Log.println(logcatPriority, TAG, message);

        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date());
        byte[] line = (time + " [" + levelName + "] " + message + "\n").getBytes();
        if (line.length > mMaxLogSize) {
            return;
        }
        // Start the file again when this line would take it past the max size
        boolean append = mLogFile.length() + line.length <= mMaxLogSize;
        try (OutputStream out = new FileOutputStream(mLogFile, append)) {
            out.write(line);
        } catch (IOException ex) {
            Log.e(TAG, "Fail to write log file:" + ex.getMessage());
        }
    }
}
