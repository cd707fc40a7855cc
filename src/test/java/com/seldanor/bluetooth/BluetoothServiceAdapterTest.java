/*
 * Drives BluetoothService under Robolectric. A connect request goes out as an
 * ACTION_CONNECT_DEVICE broadcast carrying the address. The test then plays the remote side by
 * calling the new GATT client's callback directly. Before each check the test notes how many
 * broadcasts have been sent, then compares only the actions sent after that point, so earlier
 * traffic does not leak into the expected list.
 */
package com.seldanor.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BluetoothServiceAdapterTest {
    private final Application mApp = RuntimeEnvironment.getApplication();

    /**
     * Returns, in send order, the actions of the application's broadcasts from index start onward.
     * start must be a count taken earlier from the same list, or subList throws.
     */
    private List<String> broadcastsSince(int start) {
        List<String> actions = new ArrayList<>();
        List<Intent> intents = shadowOf(mApp).getBroadcastIntents();
        for (Intent intent : intents.subList(start, intents.size())) {
            actions.add(intent.getAction());
        }
        return actions;
    }

    /**
     * Asks the service to connect by broadcast and returns the newest GATT client on the device.
     * Taking the last one matters on a second connect, because the earlier client stays in the
     * shadow's list.
     */
    private BluetoothGatt connect(BluetoothDevice device) {
        mApp.sendBroadcast(new Intent(BluetoothConstants.ACTION_CONNECT_DEVICE)
                .putExtra(BluetoothConstants.EXTRA_DATA, device.getAddress()));
        // The broadcast is delivered only when the main looper runs; without this the list could
        // be empty, and get(-1) would throw.
        shadowOf(Looper.getMainLooper()).idle();
        List<BluetoothGatt> gatts = shadowOf(device).getBluetoothGatts();
        return gatts.get(gatts.size() - 1);
    }

    @Test
    public void linkEventsAreBroadcastAndDisconnectClosesTheGatt() {
        Robolectric.buildService(BluetoothService.class).create();
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        BluetoothGatt failed = connect(device);

        int start = shadowOf(mApp).getBroadcastIntents().size();
        // A disconnect reported with GATT_FAILURE stands for a failed connect attempt. Only the
        // failure broadcast is expected, not a disconnected one as well.
        shadowOf(failed).getGattCallback().onConnectionStateChange(failed, BluetoothGatt.GATT_FAILURE,
                BluetoothProfile.STATE_DISCONNECTED);
        assertEquals(List.of(BluetoothConstants.ACTION_CONNECT_DEVICE_FAIL), broadcastsSince(start));
        // the failed client is closed, and the next connect makes a new one
        assertTrue(shadowOf(failed).isClosed());
        BluetoothGatt gatt = connect(device);
        assertNotSame(failed, gatt);
        BluetoothGattCallback callback = shadowOf(gatt).getGattCallback();

        start = shadowOf(mApp).getBroadcastIntents().size();
        callback.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        // Service discovery that reports GATT_FAILURE is still expected to raise
        // ACTION_SERVICES_FOUND_END right after the connected broadcast.
        callback.onServicesDiscovered(gatt, BluetoothGatt.GATT_FAILURE);
        assertEquals(List.of(BluetoothConstants.ACTION_GATT_CONNECTED, BluetoothConstants.ACTION_SERVICES_FOUND_END),
                broadcastsSince(start));

        start = shadowOf(mApp).getBroadcastIntents().size();
        // A normal disconnect is expected both to close the client and to broadcast
        // ACTION_GATT_DISCONNECTED.
        callback.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
        assertTrue(shadowOf(gatt).isClosed());
        assertEquals(List.of(BluetoothConstants.ACTION_GATT_DISCONNECTED), broadcastsSince(start));
    }

    @Test
    public void connectingAnotherDeviceClosesTheFirstClient() {
        Robolectric.buildService(BluetoothService.class).create();
        BluetoothGatt first = connect(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55"));
        // The two addresses differ only in the last byte. Connecting the second while the first
        // client is open is expected to close the first, not keep two open.
        BluetoothGatt second = connect(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:66"));
        assertTrue(shadowOf(first).isClosed());
        assertFalse(shadowOf(second).isClosed());
    }
}
