/*
 * Exercises DebugActivity on a fake device with one write and one notify characteristic, opened
 * fresh before each test through BleTestSupport. Sending means typing into the input and tapping
 * send. The test then reads back the bytes the shadow client last wrote, the latest toast, and the
 * rows of the debug log list. Incoming data is played by setting the notify characteristic's value
 * and calling the client's onCharacteristicChanged. The overflow menu is driven by finding items
 * in the latest popup window.
 */
package com.seldanor.bluetoothhelper;

import static android.bluetooth.BluetoothGattCharacteristic.PROPERTY_NOTIFY;
import static android.bluetooth.BluetoothGattCharacteristic.PROPERTY_WRITE;
import static com.seldanor.bluetoothhelper.BleTestSupport.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.seldanor.bluetooth.BluetoothConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class DebugActivityTest {
    private final BluetoothGattCharacteristic mWrite = characteristic(WRITE, PROPERTY_WRITE);
    private final BluetoothGattCharacteristic mNotify = characteristic(NOTIFY, PROPERTY_NOTIFY);
    private BluetoothGatt mGatt;
    private DebugActivity mActivity;

    @Before
    public void openDebugPage() {
        // Receiving is turned on before the page opens, because the notification test expects data
        // to be logged from the first notification.
        Configuration.setReceiveData(true);
        BluetoothDevice device = device(service(SERVICE, mWrite, mNotify));
        mActivity = openDebug(device);
        // Only one connection is made, so the first client on the device is the page's.
        mGatt = gatt(device);
    }

    private void send(String text) {
        ((EditText) mActivity.findViewById(R.id.et_send_data)).setText(text);
        mActivity.findViewById(R.id.tv_send).performClick();
        idle();
    }

    private TextView logRow(int position, int viewId) {
        RecyclerView list = mActivity.findViewById(R.id.rv_debug_list);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(viewId);
    }

    private int logCount() {
        return ((RecyclerView) mActivity.findViewById(R.id.rv_debug_list)).getAdapter().getItemCount();
    }

    /**
     * Plays a notification from the device through the client's callback, then drains the looper
     * so the page can log it.
     */
    private void notifyFromDevice(byte[] value) {
        mNotify.setValue(value);
        shadowOf(mGatt).getGattCallback().onCharacteristicChanged(mGatt, mNotify);
        idle();
    }

    private void menu(int itemId) {
        mActivity.findViewById(R.id.tv_action_more).performClick();
        // The menu opens as a popup window, so its items are found in that window's content view
        // rather than in the activity.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(itemId).performClick();
        idle();
    }

    @Test
    public void hexAndTextAreSentToTheWriteCharacteristic() {
        BluetoothGattDescriptor config = mNotify.getDescriptor(UUID.fromString(BluetoothConstants.CLIENT_CHARACTERISTIC_CONFIG));
        // Opening the page is expected to have written the notification value to the notify
        // characteristic's configuration descriptor.
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, config.getValue());

        // Hex input may mix case and contain spaces. "01 A2 ff" becomes the bytes 0x01, 0xA2, 0xFF
        // and is logged as upper-case "01 A2 FF" in color C6. The input is then cleared.
        send("01 A2 ff");
        assertArrayEquals(new byte[] {0x01, (byte) 0xA2, (byte) 0xFF}, shadowOf(mGatt).getLatestWrittenBytes());
        assertEquals("写数据成功", ShadowToast.getTextOfLatestToast());
        assertEquals("01 A2 FF", logRow(0, R.id.tv_debug_data).getText().toString());
        assertEquals(mActivity.getColor(R.color.C6), logRow(0, R.id.tv_debug_data).getCurrentTextColor());
        assertEquals("", ((EditText) mActivity.findViewById(R.id.et_send_data)).getText().toString());

        TextView sendType = mActivity.findViewById(R.id.tv_send_type);
        // The first tap switches to text mode, shown by color C3 and the text hint, and text is
        // sent as its raw bytes. A second tap switches back, shown by color C9.
        sendType.performClick();
        assertEquals(mActivity.getColor(R.color.C3), sendType.getCurrentTextColor());
        assertEquals("请输入文本数据", ((EditText) mActivity.findViewById(R.id.et_send_data)).getHint().toString());
        send("hi");
        assertArrayEquals("hi".getBytes(), shadowOf(mGatt).getLatestWrittenBytes());
        assertEquals(2, logCount());
        sendType.performClick();
        assertEquals(mActivity.getColor(R.color.C9), sendType.getCurrentTextColor());
    }

    @Test
    public void badOrEmptyHexIsNotSent() {
        // The last written bytes at this point come from the descriptor write made when the page
        // opened. Comparing against them later shows no data write followed.
        byte[] descriptorWrite = shadowOf(mGatt).getLatestWrittenBytes();
        // G is not a hex digit, so nothing is sent and the input keeps what was typed. The empty
        // send that follows gets its own toast.
        send("0G");
        assertEquals("您输入的16进制数据不正确，请重新输入", ShadowToast.getTextOfLatestToast());
        assertEquals("0G", ((EditText) mActivity.findViewById(R.id.et_send_data)).getText().toString());
        send("");
        assertEquals("请输入要发送的数据", ShadowToast.getTextOfLatestToast());
        assertArrayEquals(descriptorWrite, shadowOf(mGatt).getLatestWrittenBytes());
        assertEquals(0, logCount());
    }

    @Test
    public void notificationsAreLoggedAsHexOrTextUntilReceivingStops() {
        // Received bytes are logged as hex in color C1 by default; "OK" is the bytes 0x4F 0x4B.
        notifyFromDevice("OK".getBytes());
        assertEquals("4F 4B", logRow(0, R.id.tv_debug_data).getText().toString());
        assertEquals(mActivity.getColor(R.color.C1), logRow(0, R.id.tv_debug_data).getCurrentTextColor());

        // Switching the log type redraws existing rows as text, so the same row now reads OK.
        menu(R.id.tv_set_log_type);
        assertEquals("OK", logRow(0, R.id.tv_debug_data).getText().toString());

        // The stop item toggles. After one tap a notification adds no row; a second tap resumes
        // logging, so "go" lands in row 1.
        menu(R.id.tv_stop_recv_data);
        notifyFromDevice(new byte[] {0x01});
        assertEquals(1, logCount());
        menu(R.id.tv_stop_recv_data);
        notifyFromDevice("go".getBytes());
        assertEquals("go", logRow(1, R.id.tv_debug_data).getText().toString());

        menu(R.id.tv_clear_log);
        assertEquals(0, logCount());
    }
}
