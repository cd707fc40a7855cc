package com.seldanor.utils;

/**
 * Error raised by the tool classes, such as a bad hex string
 */
public class ToolException extends Exception {
    public ToolException(String message) {
        super(message);
    }
}
