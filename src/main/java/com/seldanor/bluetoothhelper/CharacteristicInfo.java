/*
 * Serializable record of one GATT characteristic: its UUID, a description string and a readable
 * flag, so it can ride in an intent extra. The flag picks the read or write list in
 * CharacteristicActivity, and the UUID alone decides list equality.
 */
package com.seldanor.bluetoothhelper;

import java.io.Serializable;
import java.util.UUID;

public class CharacteristicInfo implements Serializable {
    private UUID mCharacteristicUUID;
    private String mCharacteristicInfo;
    private boolean mReadable;

    public UUID getCharacteristicUUID() {
        return mCharacteristicUUID;
    }

    public void setCharacteristicUUID(UUID characteristicUUID) {
        mCharacteristicUUID = characteristicUUID;
    }

    public String getCharacteristicInfo() {
        return mCharacteristicInfo;
    }

    public void setCharacteristicInfo(String characteristicInfo) {
        mCharacteristicInfo = characteristicInfo;
    }

    public boolean isReadable() {
        return mReadable;
    }

    public void setReadable(boolean readable) {
        mReadable = readable;
    }
}
