/*
 * Checks CharacteristicActivity, reached through BleTestSupport with one fake service. It covers
 * how the characteristics are split into a write list and a read list by their property flags,
 * what each row shows, and the status line for an empty list. It also checks that next-step needs
 * one pick from each list before it starts DebugActivity with the service and both characteristic
 * UUIDs. A last case goes on to the debug page to see which configuration value is written for a
 * characteristic that can only indicate.
 */
package com.seldanor.bluetoothhelper;

import static android.bluetooth.BluetoothGattCharacteristic.PROPERTY_INDICATE;
import static android.bluetooth.BluetoothGattCharacteristic.PROPERTY_NOTIFY;
import static android.bluetooth.BluetoothGattCharacteristic.PROPERTY_READ;
import static android.bluetooth.BluetoothGattCharacteristic.PROPERTY_WRITE;
import static android.bluetooth.BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE;
import static com.seldanor.bluetoothhelper.BleTestSupport.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.seldanor.bluetooth.BluetoothConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class CharacteristicActivityTest {
    /**
     * Reads a text view from the first row of the given list; that row must already be laid out.
     */
    private static String rowText(CharacteristicActivity activity, int listId, int viewId) {
        RecyclerView list = activity.findViewById(listId);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        return ((TextView) row.findViewById(viewId)).getText().toString();
    }

    @Test
    public void listsWritableAndReadableCharacteristicsAndNeedsOneOfEach() {
        CharacteristicActivity activity = openCharacteristics(device(service(SERVICE,
                characteristic(WRITE, PROPERTY_WRITE | PROPERTY_WRITE_NO_RESPONSE),
                characteristic(NOTIFY, PROPERTY_READ | PROPERTY_NOTIFY | PROPERTY_INDICATE),
                characteristic(WRITE_READ, PROPERTY_WRITE | PROPERTY_READ))));
        // a characteristic that is both stands in both lists
        RecyclerView writeList = activity.findViewById(R.id.rv_write_characteristic_list);
        RecyclerView readList = activity.findViewById(R.id.rv_read_characteristic_list);
        // WRITE and WRITE_READ make the two write rows, and NOTIFY and WRITE_READ the two read
        // rows. Row order follows the order the characteristics were added to the service.
        assertEquals(2, writeList.getAdapter().getItemCount());
        assertEquals(2, readList.getAdapter().getItemCount());
        // Each expected description holds one label per set property flag, joined by &: two parts
        // for the write row and three for the read row.
        assertEquals("可写&写无回复", rowText(activity, R.id.rv_write_characteristic_list, R.id.tv_gatt_desc));
        assertEquals("可读&通知&indicate", rowText(activity, R.id.rv_read_characteristic_list, R.id.tv_gatt_desc));
        // The UUID column shows only the first eight hex digits of the 128-bit UUID, here 0000ffe2
        // from 0000ffe2-0000-1000-8000-00805f9b34fb.
        assertEquals("0000ffe2", rowText(activity, R.id.rv_read_characteristic_list, R.id.tv_gatt_uuid));
        assertEquals(View.GONE, activity.findViewById(R.id.ll_read_characteristic_status).getVisibility());

        // The read choice is checked before the write choice. With neither picked, the toast names
        // the read list; after a read pick, it names the write list. No activity is started in
        // either case.
        activity.findViewById(R.id.tv_next_step).performClick();
        assertEquals(activity.getString(R.string.error_bluetooth_read_characteristic_not_selected),
                ShadowToast.getTextOfLatestToast());
        clickRow(activity, R.id.rv_read_characteristic_list, 0);
        activity.findViewById(R.id.tv_next_step).performClick();
        assertEquals(activity.getString(R.string.error_bluetooth_write_characteristic_not_selected),
                ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        clickRow(activity, R.id.rv_write_characteristic_list, 0);
        // The looper is drained before checking the row's selection mark, which is expected to
        // show once the row is picked.
        idle();
        assertEquals(View.VISIBLE, ((RecyclerView) activity.findViewById(R.id.rv_write_characteristic_list))
                .findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rb_gatt_sel).getVisibility());
        activity.findViewById(R.id.tv_next_step).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(DebugActivity.class.getName(), intent.getComponent().getClassName());
        // The extras carry UUIDs as serializable values: the service, row 0 of the read list
        // (NOTIFY) and row 0 of the write list (WRITE).
        assertEquals(SERVICE, intent.getSerializableExtra(Constants.INTENT_KEY_GATT_SERVICES));
        assertEquals(NOTIFY, intent.getSerializableExtra(Constants.INTENT_KEY_GATT_READ_CHARACTERISTIC));
        assertEquals(WRITE, intent.getSerializableExtra(Constants.INTENT_KEY_GATT_WRITE_CHARACTERISTIC));
    }

    @Test
    public void emptyListShowsItsStatus() {
        // With only a writable characteristic the read list is empty. Its status line shows the
        // no-read message, while the write list's status stays hidden.
        CharacteristicActivity activity = openCharacteristics(device(service(SERVICE, characteristic(WRITE, PROPERTY_WRITE))));
        View status = activity.findViewById(R.id.ll_read_characteristic_status);
        assertEquals(View.VISIBLE, status.getVisibility());
        assertEquals(activity.getString(R.string.error_bluetooth_no_read_characteristic),
                ((TextView) status.findViewById(R.id.tv_status_info)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_write_characteristic_status).getVisibility());
    }

    @Test
    public void indicateOnlyReadCharacteristicIsSetForIndications() {
        // This characteristic has indicate but not notify, yet openDebug can still pick it as read
        // row 0. Its descriptor is expected to hold the indication value, not the notification
        // value.
        BluetoothGattCharacteristic indicate = characteristic(NOTIFY, PROPERTY_INDICATE);
        openDebug(device(service(SERVICE, characteristic(WRITE, PROPERTY_WRITE), indicate)));
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE, indicate.getDescriptor(
                UUID.fromString(BluetoothConstants.CLIENT_CHARACTERISTIC_CONFIG)).getValue());
    }
}
