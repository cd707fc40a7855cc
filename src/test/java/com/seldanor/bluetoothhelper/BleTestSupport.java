/*
 * Helpers shared by the screen tests. They build the fake LE device's GATT services, start
 * BluetoothService, and move through ServicesActivity, CharacteristicActivity and DebugActivity by
 * tapping rows and the next-step button. Each step opens an activity from the intent the previous
 * screen started, then drains the main looper so broadcasts between the screens and the service
 * are handled before the caller checks anything. The open helpers build on one another, so
 * openDebug walks the whole path from the services page. device must be called first, because it
 * creates the service that answers connect requests.
 */
package com.seldanor.bluetoothhelper;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.seldanor.bluetooth.BluetoothConstants;
import com.seldanor.bluetooth.BluetoothService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.UUID;

/**
 * Plays the remote LE device on Robolectric's Bluetooth shadows, runs BluetoothService, and walks
 * the screens as a user does.
 */
final class BleTestSupport {
    static final String ADDRESS = "00:11:22:33:44:55";
    static final UUID SERVICE = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    static final UUID BATTERY_SERVICE = UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb");
    static final UUID WRITE = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    static final UUID NOTIFY = UUID.fromString("0000ffe2-0000-1000-8000-00805f9b34fb");
    static final UUID WRITE_READ = UUID.fromString("0000ffe3-0000-1000-8000-00805f9b34fb");

    /**
     * Runs the tasks that are due on the main looper, which is where broadcasts and posted UI work
     * are delivered under Robolectric.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Each characteristic made here gets a client characteristic configuration descriptor. A test
     * can then read back the value the app wrote there when turning on notifications or
     * indications.
     */
    static BluetoothGattCharacteristic characteristic(UUID uuid, int properties) {
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid, properties,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        characteristic.addDescriptor(new BluetoothGattDescriptor(
                UUID.fromString(BluetoothConstants.CLIENT_CHARACTERISTIC_CONFIG),
                BluetoothGattDescriptor.PERMISSION_WRITE));
        return characteristic;
    }

    static BluetoothGattService service(UUID uuid, BluetoothGattCharacteristic... characteristics) {
        BluetoothGattService service = new BluetoothGattService(uuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (BluetoothGattCharacteristic characteristic : characteristics) {
            service.addCharacteristic(characteristic);
        }
        return service;
    }

    /** Starts BluetoothService and gives the device that offers the services on each connection */
    static BluetoothDevice device(BluetoothGattService... services) {
        Robolectric.buildService(BluetoothService.class).create();
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);
        shadowOf(device).setName("Sensor");
        shadowOf(device).setType(BluetoothDevice.DEVICE_TYPE_LE);
        // The interceptor runs when a GATT connection to this device is opened, so each new client
        // gets the given services as discoverable ones.
        shadowOf(device).setGattConnectionInterceptor(gatt -> {
            for (BluetoothGattService service : services) {
                shadowOf(gatt).addDiscoverableService(service);
            }
        });
        return device;
    }

    static BluetoothGatt gatt(BluetoothDevice device) {
        // Returns the first client made on the device, which is the one the screens use as long as
        // a test connects only once.
        return shadowOf(device).getBluetoothGatts().get(0);
    }

    static void clickRow(Activity activity, int listId, int position) {
        RecyclerView list = activity.findViewById(listId);
        // The list must already be laid out: findViewHolderForAdapterPosition gives null for a row
        // with no view holder, and the click would then throw.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    static <T extends Activity> T open(Class<T> cls, Intent intent) {
        // setup takes the activity through create, start, resume and visible, so its lists exist
        // before the looper is drained.
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        idle();
        return activity;
    }

    /** Opens the device's page, and the device accepts the connection */
    static ServicesActivity openServices(BluetoothDevice device) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ServicesActivity.class)
                .putExtra(Constants.INTENT_KEY_DEVICE_NAME, device.getName())
                .putExtra(Constants.INTENT_KEY_DEVICE_ADDRESS, device.getAddress());
        ServicesActivity activity = open(ServicesActivity.class, intent);
        // Reports the link as connected only after the page has opened, then drains the looper so
        // the resulting broadcasts reach the page.
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        idle();
        return activity;
    }

    /** Picks the first service and goes on to its characteristics */
    static CharacteristicActivity openCharacteristics(BluetoothDevice device) {
        ServicesActivity services = openServices(device);
        // Row 0 is the first service the page lists. The next-step tap records an intent for
        // CharacteristicActivity, which open then uses to build that screen.
        clickRow(services, R.id.rv_ble_service_list, 0);
        services.findViewById(R.id.tv_next_step).performClick();
        return open(CharacteristicActivity.class, shadowOf(services).getNextStartedActivity());
    }

    /** Picks the first read and the first write characteristic and goes on to the debug page */
    static DebugActivity openDebug(BluetoothDevice device) {
        CharacteristicActivity characteristics = openCharacteristics(device);
        // Row 0 of each list is the first readable and the first writable characteristic. Both
        // must be chosen or next-step starts nothing, as CharacteristicActivityTest checks.
        clickRow(characteristics, R.id.rv_read_characteristic_list, 0);
        clickRow(characteristics, R.id.rv_write_characteristic_list, 0);
        characteristics.findViewById(R.id.tv_next_step).performClick();
        return open(DebugActivity.class, shadowOf(characteristics).getNextStartedActivity());
    }
}
