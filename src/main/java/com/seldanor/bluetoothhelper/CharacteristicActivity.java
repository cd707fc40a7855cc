/*
 * Lets the user pick one readable and one writable characteristic of a chosen GATT service, then
 * opens DebugActivity with both. onCreate reads the device name and service UUID from the
 * launching intent, registers a receiver and broadcasts a query for that service. Each
 * ACTION_CHARACTERISTIC_FOUND reply goes to the read or write list by its readable flag, and
 * ACTION_CHARACTERISTIC_FOUND_END reveals an empty-list message for whichever list got nothing.
 * Row clicks set each adapter's single selection, and the next-step button passes both selected
 * UUIDs on.
 */
package com.seldanor.bluetoothhelper;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.seldanor.bluetooth.BluetoothConstants;
import com.seldanor.view.BaseListViewAdapter;

import java.util.UUID;

public class CharacteristicActivity extends Activity
        implements BaseListViewAdapter.OnItemClickListener, View.OnClickListener {
    /**
     * Created and registered in onCreate and unregistered in onDestroy; the null check there
     * covers the case where it was never assigned.
     */
    private BroadcastReceiver mBleServicesReceiver;

    private RecyclerView mWriteListView;
    private RecyclerView mReadListView;
    private CharacteristicListViewAdapter mWriteListViewAdapter;
    private CharacteristicListViewAdapter mReadListViewAdapter;

    private String mDeviceName;
    /**
     * Service chosen on the previous screen; initView calls toString on it, so the launching
     * intent must carry it.
     */
    private UUID mDeviceService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_characteristic);

        mDeviceName = getIntent().getStringExtra(Constants.INTENT_KEY_DEVICE_NAME);
        mDeviceService = (UUID)getIntent().getSerializableExtra(Constants.INTENT_KEY_GATT_SERVICES);

        initView();

        // The receiver is registered before the query goes out so that replies sent in answer to
        // it are not missed.
        registerBleServicesReceiver();
        broadcastQueryCharacteristic(mDeviceService);
    }

    @Override
    protected void onDestroy() {
        if (mBleServicesReceiver != null) {
            unregisterReceiver(mBleServicesReceiver);
        }
        super.onDestroy();
    }

    private void initView() {
        // Two identical list setups; each adapter holds its own selection, so one read and one
        // write characteristic can be chosen independently.
        mWriteListView = findViewById(R.id.rv_write_characteristic_list);
        mWriteListView.setLayoutManager(new LinearLayoutManager(this));
        mWriteListViewAdapter = new CharacteristicListViewAdapter(this);
        mWriteListViewAdapter.setOnItemClickListener(this, mWriteListViewAdapter);
        mWriteListView.setAdapter(mWriteListViewAdapter);
        mReadListView = findViewById(R.id.rv_read_characteristic_list);
        mReadListView.setLayoutManager(new LinearLayoutManager(this));
        mReadListViewAdapter = new CharacteristicListViewAdapter(this);
        mReadListViewAdapter.setOnItemClickListener(this, mReadListViewAdapter);
        mReadListView.setAdapter(mReadListViewAdapter);

        findViewById(R.id.tv_back).setOnClickListener(this);
        findViewById(R.id.tv_next_step).setOnClickListener(this);

        // Only the part before the first dash is shown, so a UUID string like
        // 12345678-0000-1000-8000-00ab00cd00ef displays as 12345678.
        String uuid = mDeviceService.toString();
        ((TextView)findViewById(R.id.tv_device_info)).setText(
                mDeviceName + "(" + uuid.substring(0, uuid.indexOf('-')) + ")" +
                        "\n请选择进行写的特征值");

        // Status panels start hidden and are revealed only by the end-of-discovery broadcast when
        // a list stays empty.
        findViewById(R.id.ll_write_characteristic_status).setVisibility(View.GONE);
        findViewById(R.id.ll_read_characteristic_status).setVisibility(View.GONE);
    }

    private void registerBleServicesReceiver() {
        mBleServicesReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                final String action = intent.getAction();
                // Each reply goes into exactly one list: readable ones to the read list,
                // all others to the write list. addDataUnique keeps repeated replies from
                // duplicating rows.
                if (BluetoothConstants.ACTION_CHARACTERISTIC_FOUND.equals(action)) {
                    CharacteristicInfo cinfo = (CharacteristicInfo)intent.getSerializableExtra(
                            BluetoothConstants.EXTRA_DATA);
                    if (cinfo.isReadable()) {
                        mReadListViewAdapter.addDataUnique(cinfo);
                        mReadListViewAdapter.notifyDataSetChanged();
                    } else {
                        mWriteListViewAdapter.addDataUnique(cinfo);
                        mWriteListViewAdapter.notifyDataSetChanged();
                    }
                } else if (BluetoothConstants.ACTION_CHARACTERISTIC_FOUND_END.equals(action)) {
                    // Checked once discovery ends rather than per reply, since a list can only be
                    // known to be empty after the last reply.
                    if (mWriteListViewAdapter.getItemCount() <= 0) {
                        View v = findViewById(R.id.ll_write_characteristic_status);
                        v.setVisibility(View.VISIBLE);
                        ((TextView)v.findViewById(R.id.tv_status_info)).setText(
                                R.string.error_bluetooth_no_write_characteristic);
                    }
                    if (mReadListViewAdapter.getItemCount() <= 0) {
                        View v = findViewById(R.id.ll_read_characteristic_status);
                        v.setVisibility(View.VISIBLE);
                        ((TextView)v.findViewById(R.id.tv_status_info)).setText(
                                R.string.error_bluetooth_no_read_characteristic);
                    }
                }
            }
        };

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothConstants.ACTION_CHARACTERISTIC_FOUND);
        intentFilter.addAction(BluetoothConstants.ACTION_CHARACTERISTIC_FOUND_END);
        // Only broadcasts from senders holding BluetoothConstants.PERMISSION_BROADCAST are
        // delivered; the null handler means onReceive runs on the main thread, so the adapters are
        // updated directly.
        registerReceiver(mBleServicesReceiver, intentFilter, BluetoothConstants.PERMISSION_BROADCAST, null);
    }

    private void broadcastQueryCharacteristic(UUID devService) {
        Intent intent = new Intent(BluetoothConstants.ACTION_CHARACTERISTIC_QUERY);
        // setPackage limits delivery to receivers inside this app; the service UUID travels in
        // EXTRA_DATA.
        intent.setPackage(getPackageName());
        intent.putExtra(BluetoothConstants.EXTRA_DATA, devService);
        sendBroadcast(intent);
    }

    @Override
    public void onItemClick(View view, Object itemData, Object clientData) {
        // The readable flag routes the click to the same adapter the receiver put the item in, so
        // the selection lands in the list that shows it; a new click replaces that list's previous
        // selection.
        if (itemData instanceof CharacteristicInfo) {
            CharacteristicInfo cinfo = (CharacteristicInfo)itemData;
            if (cinfo.isReadable()) {
                mReadListViewAdapter.selectGattCharacteristic(cinfo);
                mReadListViewAdapter.notifyDataSetChanged();
            } else {
                mWriteListViewAdapter.selectGattCharacteristic(cinfo);
                mWriteListViewAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public boolean onItemLongClick(View view, Object itemData, Object clientData) {
        // Long clicks are not consumed.
        return false;
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.tv_next_step:
                navigateToDebugPage();
                break;
        }
    }

    /**
     * Both selections are required; the read one is checked first, so if neither is chosen only
     * the read-missing message appears. The extras use the same keys DebugActivity.onCreate reads
     * back.
     */
    private void navigateToDebugPage() {
        CharacteristicInfo rci = mReadListViewAdapter.getSelectedGattCharacteristic();
        if (rci == null) {
            Toast.makeText(this, R.string.error_bluetooth_read_characteristic_not_selected,
                    Toast.LENGTH_LONG).show();
            return;
        }

        CharacteristicInfo wci = mWriteListViewAdapter.getSelectedGattCharacteristic();
        if (wci == null) {
            Toast.makeText(this, R.string.error_bluetooth_write_characteristic_not_selected,
                    Toast.LENGTH_LONG).show();
            return;
        }

        Intent intent = new Intent(this, DebugActivity.class);
        intent.putExtra(Constants.INTENT_KEY_DEVICE_NAME, mDeviceName);
        intent.putExtra(Constants.INTENT_KEY_GATT_SERVICES, mDeviceService);
        intent.putExtra(Constants.INTENT_KEY_GATT_READ_CHARACTERISTIC,
                rci.getCharacteristicUUID());
        intent.putExtra(Constants.INTENT_KEY_GATT_WRITE_CHARACTERISTIC,
                wci.getCharacteristicUUID());
        startActivity(intent);
    }
}
