/*
 * Process-wide static settings for DebugActivity: the send format, the log display format (each
 * DATA_TYPE_HEX or DATA_TYPE_TXT) and whether received data is logged. Being static, they outlive
 * any activity instance and are not part of the serialized state.
 */
package com.seldanor.bluetoothhelper;

import java.io.Serializable;

public class Configuration implements Serializable {
    private static byte mSendDataType = Configuration.DATA_TYPE_HEX;
    private static byte mDataDisplayType = Configuration.DATA_TYPE_HEX;
    /**
     * Starts true; DebugActivity does not reset it on creation.
     */
    private static boolean mReceiveData = true;

    public static byte DATA_TYPE_HEX = 0;
    public static byte DATA_TYPE_TXT = 1;

    public static byte getSendDataType() {
        return mSendDataType;
    }

    public static void setSendDataType(byte sendDataType) {
        mSendDataType = sendDataType;
    }

    public static byte getDataDisplayType() {
        return mDataDisplayType;
    }

    public static void setDataDisplayType(byte dataDisplayType) {
        mDataDisplayType = dataDisplayType;
    }

    public static boolean isReceiveData() {
        return mReceiveData;
    }

    public static void setReceiveData(boolean receiveData) {
        mReceiveData = receiveData;
    }
}
