/*
 * Action names, the shared extra key, a descriptor UUID and connection states used to pass
 * messages between the Bluetooth service, its GATT adapter and other components by broadcast.
 * Command actions go to the service's receiver. The GATT adapter broadcasts connection results,
 * discovered services and characteristics, write confirmations and incoming data back.
 */
package com.seldanor.bluetooth;

public interface BluetoothConstants {
    public final static String ACTION_CONNECT_DEVICE="com.seldanor.bluetooth.ACTION_CONNECT_DEVICE";
    public final static String ACTION_CONNECT_DEVICE_FAIL="com.seldanor.bluetooth.ACTION_CONNECT_DEVICE_FAIL";
    public final static String ACTION_DISCONNECT_DEVICE="com.seldanor.bluetooth.ACTION_DISCONNECT_DEVICE";
    public final static String ACTION_SEND_DATA="com.seldanor.bluetooth.ACTION_SEND_DATA";
    public final static String ACTION_START_SEND="com.seldanor.bluetooth.ACTION_START_SEND";
    public final static String ACTION_CHARACTERISTIC_QUERY="com.seldanor.bluetooth.ACTION_CHARACTERISTIC_QUERY";
    public final static String ACTION_SET_READ_CHARACTERISTIC="com.seldanor.bluetooth.ACTION_SET_READ_CHARACTERISTIC";
    public final static String ACTION_SET_WRITE_CHARACTERISTIC="com.seldanor.bluetooth.ACTION_SET_WRITE_CHARACTERISTIC";
    /**
     * Its string value omits the ACTION_ segment that most other actions have, so filters must use
     * this constant rather than build the string from the name.
     */
    public final static String ACTION_WRITE_SUCCESSFUL="com.seldanor.bluetooth.WRITE_SUCCESSFUL";
    public final static String ACTION_GATT_CONNECTED = "com.seldanor.bluetooth.ACTION_GATT_CONNECTED";
    public final static String ACTION_GATT_DISCONNECTED = "com.seldanor.bluetooth.ACTION_GATT_DISCONNECTED";
    public final static String ACTION_GATT_SERVICES_DISCOVERED = "com.seldanor.bluetooth.ACTION_GATT_SERVICES_DISCOVERED";
    /**
     * Like ACTION_WRITE_SUCCESSFUL, its value lacks the ACTION_ segment, so match on the constant.
     */
    public final static String ACTION_GATT_SERVICES_NO_DISCOVERED = "com.seldanor.bluetooth.GATT_SERVICES_NO_DISCOVERED";
    public final static String ACTION_SERVICES_FOUND = "com.seldanor.bluetooth.ACTION_SERVICES_FOUND";
    public final static String ACTION_SERVICES_FOUND_END = "com.seldanor.bluetooth.ACTION_SERVICES_FOUND_END";
    public final static String ACTION_CHARACTERISTIC_FOUND = "com.seldanor.bluetooth.ACTION_CHARACTERISTIC_FOUND";
    public final static String ACTION_CHARACTERISTIC_FOUND_END = "com.seldanor.bluetooth.ACTION_CHARACTERISTIC_FOUND_END";
    public final static String ACTION_DATA_AVAILABLE = "com.seldanor.bluetooth.ACTION_DATA_AVAILABLE";
    /**
     * One key carries a different type per action: a device address String for connect, byte[] for
     * send and data-available, UUID for characteristic query/select and services-found, and a
     * CharacteristicInfo for characteristic-found.
     */
    public final static String EXTRA_DATA = "com.seldanor.bluetooth.EXTRA_DATA";
    // signature permission that a sender needs to reach the app's own receivers
    public final static String PERMISSION_BROADCAST = "com.seldanor.bluetooth.permission.BROADCAST";

    /**
     * The adapter looks up this descriptor on the chosen read characteristic and writes an
     * enable-notification or enable-indication value to it.
     */
    public final static String CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";

    /**
     * Values the adapter stores in its connection state field: set to 1 when a connect starts, 2
     * on a connected callback and 0 on failure or disconnect.
     */
    public final static int STATE_DISCONNECTED = 0;
    public final static int STATE_CONNECTING = 1;
    public final static int STATE_CONNECTED = 2;

}
