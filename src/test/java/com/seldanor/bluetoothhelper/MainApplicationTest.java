/*
 * Follows the app from its launcher intent. The application object is MainApplication, and the
 * launch intent opens MainActivity with its device list on screen. Exactly one alarm is scheduled,
 * and firing it is expected to start BluetoothService with its ACTION. Once that service is
 * created and started, it answers a connect broadcast by opening one GATT client.
 */
package com.seldanor.bluetoothhelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.seldanor.bluetooth.BluetoothConstants;
import com.seldanor.bluetooth.BluetoothService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class MainApplicationTest {
    @Test
    public void startLaunchesMainActivityAndTheTimerStartsBluetoothService() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MainApplication);

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        assertTrue(activity.findViewById(R.id.rv_device_list).isShown());

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Firing the single scheduled alarm sends its pending intent, which the shadow records as
        // a started service.
        assertEquals(1, alarms.getScheduledAlarms().size());
        alarms.fireAlarm(alarms.getScheduledAlarms().get(0));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(BluetoothService.class.getName(), started.getComponent().getClassName());
        assertEquals(BluetoothService.ACTION, started.getAction());
        // The service is built from the very intent the alarm sent, so it receives that intent's
        // action in its start command.
        Robolectric.buildService(BluetoothService.class, started).create().startCommand(0, 1);

        // the service now answers the screens' broadcasts
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        app.sendBroadcast(new Intent(BluetoothConstants.ACTION_CONNECT_DEVICE)
                .putExtra(BluetoothConstants.EXTRA_DATA, "00:11:22:33:44:55"));
        shadowOf(Looper.getMainLooper()).idle();
        // One client on the device shows that the connect broadcast reached the running service.
        assertEquals(1, shadowOf(device).getBluetoothGatts().size());
    }
}
