package com.seldanor.log;

import android.content.Context;
import android.util.Log;

import com.seldanor.utils.AppInfo;

/**
 * Manage the global logger instance
 */
public class LogManager {
    /**
     * Singleton instance
     */
    protected static final LogManager instance = new LogManager();

    private LogManager() {
    }

    public static LogManager getInstance() {
        return instance;
    }

    /**
     * The wrapper of Logger
     */
    private Logger mLogger = null;

    /*********************************************************************************************/
    /**
     * Init application logger according to the parameter in Manifest
     * @param c context
     */
    public void initLogger(Context c) {
        // Set default value firstly
        String logFileName = c.getExternalCacheDir() + "/log.log";
        // Defaults stay in force if reading meta-data throws, so the logger is always created with
        // usable values, here a 1 MiB (1048576 byte) size limit.
        int maxLogSize = 1024*1024;
        String sLogLevel = "ERROR";
        int logLevel = LogLevel.LOG_LV_ERROR;

        // Read log parameter from Manifest meta-data and parse them
        try {
            logFileName = c.getExternalCacheDir() + "/" + AppInfo.getAppMetaData(c, "LOG_NAME",
                    "log.log");
            maxLogSize = AppInfo.getAppMetaData(c, "MAX_LOG_SIZE", 1024*1024);
            sLogLevel = AppInfo.getAppMetaData(c, "LOG_LEVEL", "ERROR");
            // An unrecognised level string falls back to LOG_LV_ERROR, the same default as when
            // LOG_LEVEL is absent.
            logLevel = Logger.getLogLevel(sLogLevel, LogLevel.LOG_LV_ERROR);
        } catch (Exception ex) {
            // Only logcat is used here because mLogger does not exist yet at this point.
            Log.e("LogManager", ex.getMessage());
        }

        // Create logger instance
        LogManager.getInstance().initLogger(logFileName, logLevel, maxLogSize);

        // Logged at error level so this line appears even under the strictest default level.
        LogManager.getInstance().getLogger().error("当前日志打印级别:%s,最大日志大小:%d", sLogLevel, maxLogSize);
    }

    /**
     * Create application logger
     * @param logFileName log file path
     * @param logLevel log level
     * @param maxLogSize max accepted log file size
     */
    public void initLogger(String logFileName, int logLevel, int maxLogSize) {
        // Each call replaces the previous Logger, and getLogger returns null until this has run
        // once.
        mLogger = new Logger(logFileName, logLevel, maxLogSize);
    }

    /**
     * Get the global logger instance
     * @return Logger object
     */
    public Logger getLogger() {
        return mLogger;
    }
}
