/*
 * Intent extra keys; CharacteristicActivity puts the name, the service and the characteristic
 * UUIDs under these, and DebugActivity reads them back.
 */
package com.seldanor.bluetoothhelper;

public interface Constants {
    String INTENT_KEY_DEVICE_NAME = "DeviceName";
    String INTENT_KEY_DEVICE_ADDRESS = "DeviceAddress";
    String INTENT_KEY_GATT_SERVICES = "GattServices";
    String INTENT_KEY_GATT_WRITE_CHARACTERISTIC = "WriteCharacteristic";
    String INTENT_KEY_GATT_READ_CHARACTERISTIC = "ReadCharacteristic";
}
