/*
 * Runs once per process start, before any activity: the shared logger is set up first, then Timer
 * is started for BluetoothService with its ACTION.
 */
package com.seldanor.bluetoothhelper;

import android.app.Application;

import com.seldanor.bluetooth.BluetoothService;
import com.seldanor.log.LogManager;
import com.seldanor.utils.Timer;

public class MainApplication extends Application {


    @Override
    public void onCreate() {
        super.onCreate();
        LogManager.getInstance().initLogger(this);
        // Start bluetooth data timer
        Timer.startTimer(getApplicationContext(), 1, BluetoothService.class, BluetoothService.ACTION);
    }
}
