package com.seldanor.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;

import com.seldanor.bluetoothhelper.CharacteristicInfo;
import com.seldanor.log.LogManager;

import java.io.Serializable;
import java.util.List;
import java.util.UUID;

/**
 * This class is a wrapper of class {@link BluetoothGattCallback}.
 * It will provide some flexible methods.
 * */
public class BluetoothServiceAdapter extends BluetoothGattCallback {
    private int mConnectionState = BluetoothConstants.STATE_DISCONNECTED;
    private String mBluetoothDeviceAddress;                    // current bluetooth device address
    private BluetoothGattCharacteristic mNotifyCharacteristic;      // bluetooth notification characteristic
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothGatt mBluetoothGatt;
    private UUID mNotifyUuid;
    private Context mContext;
    private BluetoothGattService mGattService;
    private BluetoothGattCharacteristic mWriteCharacteristic;
    
    public BluetoothServiceAdapter(Context context){
        mContext = context;
        initialize();
    }

    /**
     * Get the bluetooth adapter.
     * @Return true - get the bluetooth adapter successful;
     *         false - fail to get the bluetooth adapter.
     * */
    public boolean initialize(){
        boolean bRet = false;
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null){
            LogManager.getInstance().getLogger().error("获取蓝牙设备适配器对象失败");
        } else {
            bRet = true;
        }
        return bRet;
    }

    /**
     * connect bluetooth device
     * @param deviceAddress The device hardware address.
     * @return connect result
     *  true - connect bluetooth device successful
     *  false - fail to connect bluetooth device
     * */
    public boolean connect(String deviceAddress){
        boolean bRet = true;

        if (mBluetoothAdapter == null || deviceAddress == null){
            LogManager.getInstance().getLogger().error("蓝牙设备适配器未初始化，或者蓝牙设备地址为空");
            return false;
        }

        if (mBluetoothDeviceAddress != null && deviceAddress.equals(mBluetoothDeviceAddress)
                && mBluetoothGatt != null){
            LogManager.getInstance().getLogger().debug("使用之前蓝牙设备对象建立的链接，蓝牙设备[%s]", deviceAddress);
            if (mBluetoothGatt.connect()){
                mConnectionState = BluetoothConstants.STATE_CONNECTING;
            } else {
                bRet = false;
            }
        } else {
            disconnect();
            close();
            BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(deviceAddress);
            if (device == null){
                LogManager.getInstance().getLogger().error("未找到地址是%s的蓝牙设备", deviceAddress);
                bRet = false;
            } else {
                mBluetoothGatt = device.connectGatt(mContext, false, this);
                LogManager.getInstance().getLogger().debug("试图与蓝牙设备[%s]建立链接", deviceAddress);

                mBluetoothDeviceAddress = deviceAddress;
                mConnectionState = BluetoothConstants.STATE_CONNECTING;
            }
        }
        return bRet;
    }

    /**
     * disconnect bluetooth device.
     * */
    public void disconnect(){
        if (mBluetoothGatt == null){
            LogManager.getInstance().getLogger().info("蓝牙设备适配器未初始化");
            return;
        }
        LogManager.getInstance().getLogger().debug("与蓝牙设备[%s]断开链接", mBluetoothDeviceAddress);

        mBluetoothGatt.disconnect();
    }

    /**
     * close the gatt
     * */
    public void close(){
        if (mBluetoothGatt != null){
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }
    }

    /***
     * read data from device
     * @param characteristic The specified characteristic.
     * */
    public void readCharacteristic(BluetoothGattCharacteristic characteristic){
        if (mBluetoothAdapter == null || mBluetoothGatt == null){
            LogManager.getInstance().getLogger().error("读取数据失败：蓝牙设备适配器未初始化");
            return;
        }
        mBluetoothGatt.readCharacteristic(characteristic);
    }

    /**
     * Write data to device.
     * @param data need send data
     * */
    public void writeData(byte[] data){
        if (mWriteCharacteristic != null && data != null && mBluetoothGatt != null){
            mWriteCharacteristic.setValue(data);
            mBluetoothGatt.writeCharacteristic(mWriteCharacteristic);
        }
    }

    /**
     * Look up all characteristics for the specified service.
     * @param serviceUUID The specified ServiceUUID.
     * */
    public void queryCharacteristicByService(UUID serviceUUID){
        if (serviceUUID == null || mBluetoothGatt == null){
            broadcastUpdate(BluetoothConstants.ACTION_CHARACTERISTIC_FOUND_END);
            return;
        }

        mGattService = mBluetoothGatt.getService(serviceUUID);

        if (mGattService == null){
            broadcastUpdate(BluetoothConstants.ACTION_CHARACTERISTIC_FOUND_END);
        } else {
            List<BluetoothGattCharacteristic> bgcList = mGattService.getCharacteristics();
            for(BluetoothGattCharacteristic characteristic : bgcList){
                if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE) > 0
                        || (characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) > 0){
                    CharacteristicInfo cinfo = new CharacteristicInfo();
                    cinfo.setReadable(false);
                    cinfo.setCharacteristicUUID(characteristic.getUuid());
                    StringBuilder sbinfo = new StringBuilder();
                    if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE) > 0){
                        sbinfo.append("可写");
                    }
                    if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) > 0){
                        if (sbinfo.length() > 0) {
                            sbinfo.append("&");
                        }
                        sbinfo.append("写无回复");
                    }
                    cinfo.setCharacteristicInfo(sbinfo.toString());
                    broadcastSerializable(BluetoothConstants.ACTION_CHARACTERISTIC_FOUND, cinfo);
                }
                if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_READ) > 0
                        || (characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0
                        || (characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) > 0){
                    CharacteristicInfo cinfo = new CharacteristicInfo();
                    cinfo.setReadable(true);
                    cinfo.setCharacteristicUUID(characteristic.getUuid());
                    StringBuilder sbinfo = new StringBuilder();
                    if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_READ) > 0){
                        sbinfo.append("可读");
                    }
                    if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0){
                        if(sbinfo.length() > 0){
                            sbinfo.append("&");
                        }
                        sbinfo.append("通知");
                    }
                    if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) > 0){
                        if(sbinfo.length() > 0){
                            sbinfo.append("&");
                        }
                        sbinfo.append("indicate");
                    }
                    cinfo.setCharacteristicInfo(sbinfo.toString());
                    broadcastSerializable(BluetoothConstants.ACTION_CHARACTERISTIC_FOUND, cinfo);
                }
            }
            broadcastUpdate(BluetoothConstants.ACTION_CHARACTERISTIC_FOUND_END);
        }
    }

    /**
     * This method provides class to set the read characteristic
     * */
    public void setReadCharacteristic(UUID characteristicUUID) {
        if (mGattService != null && characteristicUUID != null){
            BluetoothGattCharacteristic characteristic = mGattService.getCharacteristic(characteristicUUID);
            if (characteristic != null){
                if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_READ) > 0
                        || (characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0
                        || (characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) > 0){
                    mNotifyCharacteristic = characteristic;
                    mNotifyUuid = characteristicUUID;
                    setCharacteristicNotification(mNotifyCharacteristic, mNotifyUuid, true);
                }
            }
        }
    }

    /**
     * This method provides class to set the write characteristic
     * */
    public void setWriteCharacteristic(UUID characteristicUUID){
        if (mGattService != null && characteristicUUID != null){
            BluetoothGattCharacteristic characteristic = mGattService.getCharacteristic(characteristicUUID);
            if (characteristic != null){
                if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE) > 0
                        || (characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) > 0){
                    mWriteCharacteristic = characteristic;
                }
            }
        }
    }

    /**
     * set characteristic notification value
     * @param characteristic need set notification characteristic
     * @param notifyUuid the characteristic uuid
     * @param enabled set the characteristic notification
     * */
    private void setCharacteristicNotification(BluetoothGattCharacteristic characteristic, UUID notifyUuid, boolean enabled){
        if (mBluetoothAdapter == null || mBluetoothGatt == null){
            LogManager.getInstance().getLogger().error("蓝牙设备适配器未初始化");
            return;
        }

        mBluetoothGatt.setCharacteristicNotification(characteristic, enabled);

        if (notifyUuid != null && notifyUuid.equals(characteristic.getUuid())){
            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID.fromString(BluetoothConstants.CLIENT_CHARACTERISTIC_CONFIG));
            // read-only characteristics have no client configuration descriptor
            if (descriptor != null) {
                descriptor.setValue((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) == 0
                        && (characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) > 0
                        ? BluetoothGattDescriptor.ENABLE_INDICATION_VALUE : BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                mBluetoothGatt.writeDescriptor(descriptor);
            }
        }
    }

    /**
     * print the service uuid and it's all characteristic uuid
     * @param gatt Gatt Server to get information
     * */
    private void printGattServiceInfo(BluetoothGatt gatt){
        List<BluetoothGattService> serviceList = gatt.getServices();

        for (BluetoothGattService service : serviceList){
            StringBuilder sbInfo = new StringBuilder(service.getUuid().toString()).append("[服务UUID]");
            sbInfo.append("\n");

            List<BluetoothGattCharacteristic> bgcList = service.getCharacteristics();
            for(BluetoothGattCharacteristic characteristic : bgcList){
                sbInfo.append(characteristic.getUuid().toString()).append("[" + characteristic.getProperties() + "]");

                if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE) > 0){
                    sbInfo.append("[可写]");
                }
                if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_READ) > 0){
                    sbInfo.append("[可读]");
                }
                if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0){
                    sbInfo.append("[Notify]");
                }
                sbInfo.append("\n");
            }
            LogManager.getInstance().getLogger().debug(sbInfo.toString());
        }
    }

    //methods from BluetoothGattCallback

    /**
     * Callback indicating when GATT client has connected/disconnected to/from a remote GATT server
     * @param gatt GATT client
     * @param status GATT operation status zero - success, other - fail
     * @param newState New connection state BluetoothGatt.STATE_CONNECTED - connected
     * */
    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        if(status != BluetoothGatt.GATT_SUCCESS){
            LogManager.getInstance().getLogger().info("与蓝牙设备[%s]连接失败: %d", mBluetoothDeviceAddress, status);
            close();
            mConnectionState = BluetoothConstants.STATE_DISCONNECTED;
            broadcastUpdate(BluetoothConstants.ACTION_CONNECT_DEVICE_FAIL);
        } else if (newState == BluetoothProfile.STATE_CONNECTED){
            mConnectionState = BluetoothConstants.STATE_CONNECTED;
            broadcastUpdate(BluetoothConstants.ACTION_GATT_CONNECTED);
            LogManager.getInstance().getLogger().info("与蓝牙设备[%s]成功建立链接，开始查询蓝牙服务", mBluetoothDeviceAddress);
            // Attempts to discover services after successful connection.
            mBluetoothGatt.discoverServices();
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED){
            LogManager.getInstance().getLogger().info("与蓝牙设备[%s]断开链接", mBluetoothDeviceAddress);
            // call mBluetoothGatt.close when the gatt disconnect from server
            mBluetoothGatt.close();
            mConnectionState = BluetoothConstants.STATE_DISCONNECTED;
            mBluetoothDeviceAddress = "";
            mBluetoothGatt = null;
            broadcastUpdate(BluetoothConstants.ACTION_GATT_DISCONNECTED);
        }
    }

    /**
     * Device service discovery callback
     * Callback invoked when the discover services complete.
     * @param gatt GATT client
     * @param status GATT operation status zero - success, other - fail
     * */
    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {

        if (status == BluetoothGatt.GATT_SUCCESS){
            List<BluetoothGattService> services = gatt.getServices();
            for(BluetoothGattService service : services){
                broadcastSerializable(BluetoothConstants.ACTION_SERVICES_FOUND, service.getUuid());
            }
        } else {
            LogManager.getInstance().getLogger().info("蓝牙设备[%s]的蓝牙服务探测失败：%d", mBluetoothDeviceAddress, status);
        }
        broadcastUpdate(BluetoothConstants.ACTION_SERVICES_FOUND_END);
    }

    /**
     * Characteristic read callback
     * @param gatt GATT client
     * @param characteristic Characteristic being read
     * @param status GATT operation status zero - success, other - fail
     * */
    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        if (status == BluetoothGatt.GATT_SUCCESS){
            broadcastUpdate(BluetoothConstants.ACTION_DATA_AVAILABLE, characteristic);
        }
    }

    /**
     * Characteristic notification
     * @param gatt GATT client
     * @param characteristic Characteristic being read
     * */
    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        broadcastUpdate(BluetoothConstants.ACTION_DATA_AVAILABLE, characteristic);
    }

    /**
     * Characteristic write callback
     * @param gatt GATT client
     * @param characteristic Characteristic which was written to the device
     * @param status GATT operation status zero - success, other - fail
     * */
    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        if (status == BluetoothGatt.GATT_SUCCESS){
            broadcastUpdate(BluetoothConstants.ACTION_WRITE_SUCCESSFUL);
        }
    }

    /**
     * MTU change callback, only logs the result.
     * @param gatt GATT client
     * @param mtu the new MTU size
     * @param status GATT operation status zero - success, other - fail
     * */
    @Override
    public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
        if (status != BluetoothGatt.GATT_SUCCESS){
            LogManager.getInstance().getLogger().debug("改变蓝牙设备[%s]数据Buff失败", mBluetoothDeviceAddress);
        } else {
            LogManager.getInstance().getLogger().debug("改变蓝牙设备[%s]数据Buff成功:%d", mBluetoothDeviceAddress, mtu);
        }
    }


    /**
     * Broadcast some information
     * @param action will broadcast action
     * */
    private void broadcastUpdate(final String action){
        Intent intent = new Intent(action);
        mContext.sendBroadcast(intent);
    }

    /**
     * Broadcast update data
     * @param action will broadcast action
     * @param characteristic Characteristic has updated data
     * */
    private void broadcastUpdate(final String action, final BluetoothGattCharacteristic characteristic){
        final Intent intent = new Intent(action);
        if (mNotifyUuid != null && mNotifyUuid.equals(characteristic.getUuid())) {
            byte[] data = characteristic.getValue();
            if (data != null && data.length > 0) {
                intent.putExtra(BluetoothConstants.EXTRA_DATA, data);
            }
        }
        mContext.sendBroadcast(intent);
    }

    /**
     * Broadcast update data
     * @param action will broadcast action
     * @param extra extra data
     * */
    private void broadcastSerializable(final String action, final Serializable extra){
        final Intent intent = new Intent(action);

        intent.putExtra(BluetoothConstants.EXTRA_DATA, extra);
        mContext.sendBroadcast(intent);
    }
}
