/*
 * Android service that owns one BluetoothServiceAdapter for its whole life and drives it from
 * broadcasts rather than binding. onCreate builds the adapter before registering the receiver. The
 * receiver maps each command action to one adapter call, taking the argument from EXTRA_DATA and
 * dropping intents whose extra is missing. Results travel back as broadcasts sent by the adapter.
 * Characteristic selection needs a prior characteristic query, which stores the service that
 * setReadCharacteristic and setWriteCharacteristic search.
 */
package com.seldanor.bluetooth;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.seldanor.log.LogManager;

import java.util.UUID;

/**
 * This class provides class Bluetooth service and create message exchange between activity and service
 * */
public class BluetoothService extends Service {
    public static String ACTION = "com.seldanor.bluetooth.BluetoothService";
    private BluetoothServiceAdapter mBluetoothServiceAdapter;
    private BroadcastReceiver mBroadcastReceiver = new BluetoothBroadcastReceiver();

    public BluetoothService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogManager.getInstance().getLogger().debug("BluetoothService: onCreate");
        mBluetoothServiceAdapter = new BluetoothServiceAdapter(this);
        // Must follow adapter creation, because onReceive uses the adapter without a null check.
        registerBroadcastReceiver();
    }

    @Override
    public void onDestroy() {
        LogManager.getInstance().getLogger().debug("BluetoothService: onDestroy");
        // Unregistering first stops further commands from reaching the adapter while it tears down
        // the GATT connection.
        unRegisterBroadcastReceiver();
        mBluetoothServiceAdapter.disconnect();
        mBluetoothServiceAdapter.close();
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        LogManager.getInstance().getLogger().debug("BluetoothService: onBind");
        // A null binder means clients cannot bind; they start the service and talk to it only
        // through broadcasts.
        return null;
    }

    /**
     * This method provide class to register broadcast receiver
     * */
    private void registerBroadcastReceiver(){
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothConstants.ACTION_CONNECT_DEVICE);
        intentFilter.addAction(BluetoothConstants.ACTION_DISCONNECT_DEVICE);
        intentFilter.addAction(BluetoothConstants.ACTION_SEND_DATA);
        intentFilter.addAction(BluetoothConstants.ACTION_START_SEND);
        intentFilter.addAction(BluetoothConstants.ACTION_CHARACTERISTIC_QUERY);
        intentFilter.addAction(BluetoothConstants.ACTION_SET_READ_CHARACTERISTIC);
        intentFilter.addAction(BluetoothConstants.ACTION_SET_WRITE_CHARACTERISTIC);
        // From API 33 the RECEIVER_NOT_EXPORTED flag limits delivery to this app. Older versions
        // lack the flag, so the permission-guarded overload is used instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mBroadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            // only senders holding the app's signature permission reach it
            registerReceiver(mBroadcastReceiver, intentFilter, BluetoothConstants.PERMISSION_BROADCAST, null);
        }
    }

    /**
     * This method provide class to unregister broadcast receiver
     * */
    private void unRegisterBroadcastReceiver(){
        unregisterReceiver(mBroadcastReceiver);
    }

    /**
     * This class extends then {@link BroadcastReceiver} and provide class to receive
     * bluetooth connect related action
     * */
    public class BluetoothBroadcastReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(BluetoothConstants.ACTION_CONNECT_DEVICE)){
                String devAddr = intent.getStringExtra(BluetoothConstants.EXTRA_DATA);
                if (devAddr != null){
                    mBluetoothServiceAdapter.connect(devAddr);
                }
            } else if (action.equals(BluetoothConstants.ACTION_SEND_DATA)){
                byte[] data = intent.getByteArrayExtra(BluetoothConstants.EXTRA_DATA);
                if (data != null) {
                    mBluetoothServiceAdapter.writeData(data);
                }
            } else if (action.equals(BluetoothConstants.ACTION_DISCONNECT_DEVICE)){
                mBluetoothServiceAdapter.disconnect();
                // close drops the GATT object, so a later connect to the same address opens a
                // fresh connection instead of reusing the old one.
                mBluetoothServiceAdapter.close();
            } else if(action.equals(BluetoothConstants.ACTION_CHARACTERISTIC_QUERY)){
                // Senders must put a UUID under EXTRA_DATA. This query sets the service that the
                // two selection actions below search, so it has to come first.
                UUID uuid = (UUID)intent.getSerializableExtra(BluetoothConstants.EXTRA_DATA);
                if (uuid != null){
                    mBluetoothServiceAdapter.queryCharacteristicByService(uuid);
                }
            } else if (action.equals(BluetoothConstants.ACTION_SET_READ_CHARACTERISTIC)){
                UUID uuid = (UUID)intent.getSerializableExtra(BluetoothConstants.EXTRA_DATA);
                if (uuid != null){
                    mBluetoothServiceAdapter.setReadCharacteristic(uuid);
                }
            } else if (action.equals(BluetoothConstants.ACTION_SET_WRITE_CHARACTERISTIC)){
                UUID uuid = (UUID)intent.getSerializableExtra(BluetoothConstants.EXTRA_DATA);
                if (uuid != null){
                    // Ignored unless the characteristic in that service has the write or
                    // write-without-response property.
                    mBluetoothServiceAdapter.setWriteCharacteristic(uuid);
                }
            }
        }
    }
}
