/*
 * Robolectric tests for the services screen that reached it from a bonded device. The first test
 * follows the device tapped on the main list into ServicesActivity and simulates a successful GATT
 * connection. It then checks that both services are listed, that Next refuses to go on without a
 * selection, that choosing row 1 marks only that row and sends its UUID to CharacteristicActivity,
 * and that leaving the screen closes the GATT. The second test simulates a failed connection and
 * checks that the status panel shows the no-service message.
 */
package com.seldanor.bluetoothhelper;

import static com.seldanor.bluetoothhelper.BleTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class ServicesActivityTest {
    @Test
    public void tappedDeviceConnectsAndListsItsServices() {
        BluetoothDevice device = device(service(SERVICE), service(BATTERY_SERVICE));
        // With exactly one bonded device, the main list has one row, so clicking row 0 picks this
        // device.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(device));
        MainActivity main = open(MainActivity.class, null);
        clickRow(main, R.id.rv_device_list, 0);
        // The intent MainActivity started is reused to build ServicesActivity, so the screen gets
        // exactly the extras the app would pass.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals("Sensor", intent.getStringExtra(Constants.INTENT_KEY_DEVICE_NAME));

        // The controller is kept so that destroy can be driven explicitly at the end of the test.
        ActivityController<ServicesActivity> controller = Robolectric.buildActivity(ServicesActivity.class, intent).setup();
        ServicesActivity activity = controller.get();
        idle();
        assertTrue(((TextView) activity.findViewById(R.id.tv_device_info)).getText().toString().startsWith("Sensor"));
        // Until a connection change is reported, the progress bar stays visible.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pb_scan_service).getVisibility());
        // The GATT is fetched before the connection change is simulated, so the closed check at
        // the end looks at this same object.
        BluetoothGatt gatt = gatt(device);
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        idle();

        RecyclerView list = activity.findViewById(R.id.rv_ble_service_list);
        // Two services were given to device(), so the list must hold two rows.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(View.GONE, activity.findViewById(R.id.pb_scan_service).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_status).getVisibility());

        // No row is selected yet, so Next shows a toast instead of starting the next screen.
        activity.findViewById(R.id.tv_next_step).performClick();
        assertEquals(activity.getString(R.string.error_bluetooth_service_not_selected), ShadowToast.getTextOfLatestToast());

        clickRow(activity, R.id.rv_ble_service_list, 1);
        idle();
        // The UUID is read from the adapter rather than assumed from the order the services were
        // added in.
        UUID selected = ((ServicesListViewAdapter) list.getAdapter()).getItemData(1);
        View row = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals(View.VISIBLE, row.findViewById(R.id.rb_gatt_sel).getVisibility());
        // The row label is the first 8 characters of the UUID string; for example, a UUID written
        // "12345678-..." is shown as "12345678".
        assertEquals(selected.toString().substring(0, 8), ((TextView) row.findViewById(R.id.tv_gatt_uuid)).getText().toString());
        // Only the selected row shows its radio button.
        assertEquals(View.GONE, list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rb_gatt_sel).getVisibility());
        activity.findViewById(R.id.tv_next_step).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CharacteristicActivity.class.getName(), next.getComponent().getClassName());
        // The chosen service UUID travels as a serializable extra.
        assertEquals(selected, next.getSerializableExtra(Constants.INTENT_KEY_GATT_SERVICES));

        // closing the page disconnects
        activity.findViewById(R.id.tv_back).performClick();
        assertTrue(activity.isFinishing());
        // Closing is only asserted after destroy and idle, so either the back click or destroy may
        // be what closes the GATT.
        controller.destroy();
        idle();
        assertTrue(shadowOf(gatt).isClosed());
    }

    @Test
    public void failedConnectionShowsNoService() {
        BluetoothDevice device = device(service(SERVICE));
        // Only the address is passed, with no name, so the device info text falls back to the
        // address (checked below).
        ServicesActivity activity = open(ServicesActivity.class, new Intent()
                .putExtra(Constants.INTENT_KEY_DEVICE_ADDRESS, device.getAddress()));
        // A failed, disconnected result must hide the progress bar and show the status panel.
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_FAILURE, BluetoothProfile.STATE_DISCONNECTED);
        idle();
        assertEquals(View.GONE, activity.findViewById(R.id.pb_scan_service).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_status).getVisibility());
        assertEquals(activity.getString(R.string.error_bluetooth_no_service),
                ((TextView) activity.findViewById(R.id.tv_status_info)).getText().toString());
        assertEquals(device.getAddress(), ((TextView) activity.findViewById(R.id.tv_device_info)).getText().toString());
    }
}
