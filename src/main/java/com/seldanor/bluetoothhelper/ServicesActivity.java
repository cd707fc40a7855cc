/*
 * Shows the GATT services of one device and lets the user pick one before moving on to the
 * characteristic page. The page talks to the Bluetooth side only through broadcasts. onCreate
 * registers a receiver and then broadcasts a connect request carrying the device address. Service
 * UUIDs arrive one per ACTION_SERVICES_FOUND and are added to the list, and an end or
 * connect-failure broadcast stops the loading views. The chosen UUID is held in the list adapter
 * and passed on with the device name and address, and onDestroy broadcasts a disconnect request.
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

public class ServicesActivity extends Activity implements BaseListViewAdapter.OnItemClickListener, View.OnClickListener {

    /**
     * Display name; it falls back to the address when the intent carries no name or an empty one.
     */
    private String mDeviceName;
    private String mDeviceAddr;
    private ServicesListViewAdapter mServiceListViewAdapter;
    private RecyclerView mServiceListView;
    private BroadcastReceiver mBleServicesReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_services);

        mDeviceName = getIntent().getStringExtra(Constants.INTENT_KEY_DEVICE_NAME);
        mDeviceAddr = getIntent().getStringExtra(Constants.INTENT_KEY_DEVICE_ADDRESS);
        mDeviceName = mDeviceName != null && !mDeviceName.isEmpty() ? mDeviceName : mDeviceAddr;

        initView();
        // The receiver is registered before the connect request goes out, so replies sent straight
        // after that request are received.
        registerBleServicesReceiver();
        broadcastConnectDevice(mDeviceAddr);
    }

    @Override
    protected void onDestroy() {
        // A disconnect is requested on every destroy, whether or not a connection or any services
        // came through.
        broadcastDisConnectDevice();
        if (mBleServicesReceiver != null) {
            unregisterReceiver(mBleServicesReceiver);
        }
        super.onDestroy();
    }

    private void initView() {
        mServiceListView = findViewById(R.id.rv_ble_service_list);
        mServiceListView.setLayoutManager(new LinearLayoutManager(this));
        mServiceListViewAdapter = new ServicesListViewAdapter(this);
        mServiceListViewAdapter.setOnItemClickListener(this);
        mServiceListView.setAdapter(mServiceListViewAdapter);

        findViewById(R.id.tv_back).setOnClickListener(this);
        findViewById(R.id.tv_next_step).setOnClickListener(this);
        // The status row stays hidden until discovery ends with no services.
        findViewById(R.id.ll_status).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.tv_device_info)).setText(mDeviceName);
    }

    private void registerBleServicesReceiver() {
        // Create a BroadcastReceiver for bluetooth services
        mBleServicesReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (BluetoothConstants.ACTION_SERVICES_FOUND.equals(action)) {
                    // Get the service info.
                    UUID serviceUuid = (UUID) intent.getSerializableExtra(BluetoothConstants.EXTRA_DATA);
                    mServiceListViewAdapter.addDataUnique(serviceUuid);
                    mServiceListViewAdapter.notifyDataSetChanged();
                    // The first service found hides the loading view and changes the header to the
                    // name plus a prompt line; the progress bar keeps running until the end
                    // broadcast.
                    findViewById(R.id.ll_loading).setVisibility(View.GONE);
                    ((TextView) findViewById(R.id.tv_device_info)).setText(mDeviceName + "\n请从下面列表中选择蓝牙服务");
                } else if (BluetoothConstants.ACTION_SERVICES_FOUND_END.equals(action) || BluetoothConstants.ACTION_CONNECT_DEVICE_FAIL.equals(action)) {
                    // Scan service end
                    findViewById(R.id.pb_scan_service).setVisibility(View.GONE);
                    findViewById(R.id.ll_loading).setVisibility(View.GONE);
                    // An end or failure broadcast with an empty list shows the no-service error.
                    // If some services arrived, the list stays as it is, even after a failure.
                    if (mServiceListViewAdapter.getItemCount() <= 0) {
                        findViewById(R.id.ll_status).setVisibility(View.VISIBLE);
                        ((TextView) findViewById(R.id.tv_status_info)).setText(R.string.error_bluetooth_no_service);
                    }
                }
            }
        };
        // Register the BroadcastReceiver
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothConstants.ACTION_SERVICES_FOUND);
        intentFilter.addAction(BluetoothConstants.ACTION_SERVICES_FOUND_END);
        intentFilter.addAction(BluetoothConstants.ACTION_CONNECT_DEVICE_FAIL);
        // Only senders holding PERMISSION_BROADCAST can deliver these actions to this receiver.
        registerReceiver(mBleServicesReceiver, intentFilter, BluetoothConstants.PERMISSION_BROADCAST, null);
    }

    private void broadcastConnectDevice(String devAddr) {
        Intent intent = new Intent(BluetoothConstants.ACTION_CONNECT_DEVICE);
        // The address is sent as given and may be null if the starting intent lacked it.
        intent.putExtra(BluetoothConstants.EXTRA_DATA, devAddr);
        sendBroadcast(intent);
    }

    private void broadcastDisConnectDevice() {
        Intent intent = new Intent(BluetoothConstants.ACTION_DISCONNECT_DEVICE);
        sendBroadcast(intent);
    }

    @Override
    public void onItemClick(View view, Object itemData, Object clientData) {
        if (itemData instanceof UUID) {
            UUID uuid = (UUID) itemData;
            // A tap replaces any earlier selection, and the full refresh rebinds every row, so
            // only the new row shows its radio mark.
            mServiceListViewAdapter.selectGattService(uuid);
            mServiceListViewAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onItemLongClick(View view, Object itemData, Object clientData) {
        return false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.tv_next_step:
                // Nothing is selected until a row is tapped, so this can pass null;
                // navigateToCharacteristicPage handles that case with a toast.
                navigateToCharacteristicPage(mServiceListViewAdapter.getSelectedGattService());
                break;
            default:
                break;
        }
    }

    private void navigateToCharacteristicPage(UUID serviceUuid) {
        if (serviceUuid == null) {
            Toast.makeText(this, R.string.error_bluetooth_service_not_selected, Toast.LENGTH_LONG).show();
        } else {
            final Intent intent = new Intent(this, CharacteristicActivity.class);
            intent.putExtra(Constants.INTENT_KEY_DEVICE_NAME, mDeviceName);
            intent.putExtra(Constants.INTENT_KEY_DEVICE_ADDRESS, mDeviceAddr);
            // A UUID is Serializable, so it travels as a Serializable extra.
            intent.putExtra(Constants.INTENT_KEY_GATT_SERVICES, serviceUuid);
            startActivity(intent);
        }
    }
}
