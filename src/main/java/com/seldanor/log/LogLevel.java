package com.seldanor.log;

/**
 * Log level definition
 */
public interface LogLevel {
    // Level of debug
    int LOG_LV_DEBUG = 100;
    // Level of protocol
    int LOG_LV_PROTOCOL = 200;
    // Level of info
    int LOG_LV_INFO = 300;
    // Level of warn
    int LOG_LV_WARN = 400;
    // Level of error
    int LOG_LV_ERROR = 500;
    // Level of fatal
    int LOG_LV_FATAL = 600;
}
