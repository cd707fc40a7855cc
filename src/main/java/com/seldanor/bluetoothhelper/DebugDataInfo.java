/*
 * Holds one debug data record: a timestamp that defaults to its creation time, a direction that
 * defaults to receive, and the raw bytes, which it renders as hex or as text.
 */
package com.seldanor.bluetoothhelper;

import com.seldanor.utils.ByteArray;

import java.io.Serializable;
import java.util.Date;

public class DebugDataInfo implements Serializable {
    public static byte DATA_TYPE_SEND = 0;
    public static byte DATA_TYPE_RECV = 1;
    private Date mDataTime = new Date();
    private byte mDataType = DATA_TYPE_RECV;
    private byte[] mDebugData;

    public Date getDataTime() {
        return mDataTime;
    }

    public void setDataTime(Date dataTime) {
        mDataTime = dataTime;
    }

    public byte[] getDebugData() {
        return mDebugData;
    }

    public void setDebugData(byte[] debugData) {
        mDebugData = debugData;
    }

    public byte getDataType() {
        return mDataType;
    }

    public void setDataType(byte dataType) {
        mDataType = dataType;
    }

    /**
     * Null data gives an empty string; otherwise every byte is rendered as hex, joined with single
     * spaces.
     */
    public String getDebugDataByHex() {
        return mDebugData == null ? "" : ByteArray.bytesToHexStr(mDebugData, 0, mDebugData.length, " ");
    }

    public String getDebugDataByTxt() {
        // Null data gives an empty string; otherwise the bytes are decoded with the platform
        // default charset.
        return mDebugData == null ? "" : new String(mDebugData, 0, mDebugData.length);
    }
}
