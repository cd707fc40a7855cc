/*
 * Checks the device list on MainActivity against a shadow adapter whose bonded set and discovery
 * state the test controls. Found devices, bond changes and adapter state changes all arrive as
 * broadcasts sent by the test. Each broadcast is followed by draining the main looper so the
 * activity's receivers run. The cases cover the scan cycle and its five-second stop, a disabled
 * adapter, and a platform without Bluetooth.
 */
package com.seldanor.bluetoothhelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final BluetoothAdapter mAdapter = BluetoothAdapter.getDefaultAdapter();

    /**
     * Sets the name and type on the shadow, so the activity's type filter and row text have values
     * to read.
     */
    private BluetoothDevice device(String address, String name, int type) {
        BluetoothDevice device = mAdapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setType(type);
        return device;
    }

    private void found(MainActivity activity, BluetoothDevice device) {
        activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        BleTestSupport.idle();
    }

    private String rowName(RecyclerView list, int position) {
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        return ((TextView) row.findViewById(R.id.tv_device_name)).getText().toString();
    }

    @Test
    public void scanListsBondedAndFoundLeDevicesOnceAndStopsAfterFiveSeconds() {
        shadowOf(mAdapter).setEnabled(true);
        BluetoothDevice bonded = device("00:00:00:00:00:01", "Band", BluetoothDevice.DEVICE_TYPE_LE);
        shadowOf(bonded).setBondState(BluetoothDevice.BOND_BONDED);
        BluetoothDevice headset = device("00:00:00:00:00:02", "Headset", BluetoothDevice.DEVICE_TYPE_CLASSIC);
        // Of the two bonded devices only the LE one, Band, is expected as a row, so the list
        // starts with one item.
        shadowOf(mAdapter).setBondedDevices(new HashSet<>(Arrays.asList(bonded, headset)));

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_device_list);
        assertEquals(1, list.getAdapter().getItemCount());
        // Discovery starts on launch because the adapter was enabled beforehand.
        assertTrue(mAdapter.isDiscovering());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pb_scan_device).getVisibility());

        // Lamp is found twice and Speaker once. The repeated address adds no row, and classic-only
        // Speaker is left out, so the list holds two rows. The dual-mode Lamp counts as LE.
        found(activity, device("00:00:00:00:00:03", "Lamp", BluetoothDevice.DEVICE_TYPE_DUAL));
        found(activity, device("00:00:00:00:00:03", "Lamp", BluetoothDevice.DEVICE_TYPE_DUAL));
        found(activity, device("00:00:00:00:00:04", "Speaker", BluetoothDevice.DEVICE_TYPE_CLASSIC));
        assertEquals(2, list.getAdapter().getItemCount());
        // A bonded device's name carries a bond-state suffix in brackets, while an unbonded one
        // shows its name alone.
        assertEquals("Band[已配对]", rowName(list, 0));
        assertEquals("Lamp", rowName(list, 1));

        // a tap on scan while discovering is ignored
        activity.findViewById(R.id.tv_scan_device).performClick();
        assertEquals(2, list.getAdapter().getItemCount());

        // Advancing the clock five seconds runs the delayed stop. It ends discovery, hides the
        // progress bar and shows the tip bar, which its icon then dismisses.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse(mAdapter.isDiscovering());
        assertEquals(View.GONE, activity.findViewById(R.id.pb_scan_device).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_tips_info).getVisibility());
        activity.findViewById(R.id.iv_tips_info).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.ll_tips_info).getVisibility());

        // once idle, a tap clears the list and scans again
        activity.findViewById(R.id.tv_scan_device).performClick();
        // A rescan starts from an empty list, and the bonded Band is not put back as a row at this
        // point.
        assertEquals(0, list.getAdapter().getItemCount());
        assertTrue(mAdapter.isDiscovering());

        // a bond change refreshes the rows
        found(activity, device("00:00:00:00:00:03", "Lamp", BluetoothDevice.DEVICE_TYPE_DUAL));
        // The bond-state broadcast is expected to refresh the row from the device's new state, so
        // Lamp gets the in-progress suffix.
        shadowOf(mAdapter.getRemoteDevice("00:00:00:00:00:03")).setBondState(BluetoothDevice.BOND_BONDING);
        activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, mAdapter.getRemoteDevice("00:00:00:00:00:03")));
        BleTestSupport.idle();
        assertEquals("Lamp[配对中]", rowName(list, 0));
    }

    @Test
    public void bluetoothOffAsksToEnableAndScansOnStateOn() {
        shadowOf(mAdapter).setEnabled(false);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With the adapter off, launch asks the system to enable it and also requests coarse
        // location. No discovery starts until the adapter reports STATE_ON.
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE,
                shadowOf(activity).getNextStartedActivity().getAction());
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertFalse(mAdapter.isDiscovering());

        shadowOf(mAdapter).setEnabled(true);
        activity.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        BleTestSupport.idle();
        assertTrue(mAdapter.isDiscovering());
    }

    @Test
    public void noAdapterShowsToast() {
        // Makes Bluetooth unsupported, so launching is expected to end with the not-supported
        // toast.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_bluetooth_not_supported),
                ShadowToast.getTextOfLatestToast());
    }
}
