/*
 * Lists nearby Bluetooth LE and dual-mode devices and opens the service page for the device the
 * user taps. onCreate builds the list; initBluetooth then seeds it with bonded LE or dual-mode
 * devices and registers a receiver for discovery, adapter-state and bond-state broadcasts, and
 * after that a scan starts. scanLeDevice runs discovery for at most SCAN_PERIOD milliseconds,
 * timed on mHandler, and enableScanAction switches the scan button, progress bar and tips between
 * idle and scanning. If Bluetooth is off, an enable request is shown instead, and the receiver
 * starts the scan once the adapter reports STATE_ON.
 */
package com.seldanor.bluetoothhelper;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.seldanor.view.BaseListViewAdapter;

import java.util.Set;

public class MainActivity extends Activity implements BaseListViewAdapter.OnItemClickListener, View.OnClickListener {

    /**
     * Discovery length in milliseconds: a scan started at time t is cancelled by the posted
     * runnable at t + 5000, unless a later scanLeDevice call removes that runnable first.
     */
    private static final long SCAN_PERIOD = 5000;

    /**
     * Null when the platform reports no Bluetooth adapter; scanLeDevice and the rescan button then
     * do nothing.
     */
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Carries only the scan timeout runnable, which is why scanLeDevice can clear every pending
     * message on it.
     */
    private Handler mHandler;

    private DeviceListViewAdapter mDeviceListViewAdapter;
    private RecyclerView mDeviceListView;
    private TextView mScanActionView;
    private View mTipsInfoView;
    private View mScanProcessView;
    /**
     * When set, a BOND_BONDED broadcast for a device with the same address opens that device's
     * service page; onItemClick resets this field to null.
     */
    private BluetoothDevice mSelectedDevice;

    /**
     * Created and registered only when an adapter exists, so onDestroy checks it for null before
     * unregistering.
     */
    private BroadcastReceiver mScanReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mHandler = new Handler();

        // initView must run first: initBluetooth adds bonded devices to the list adapter that
        // initView creates, and scanLeDevice toggles the views that initView looks up.
        initView();
        initBluetooth();
        scanLeDevice(true);
    }

    @Override
    protected void onDestroy() {
        if (mScanReceiver != null) {
            unregisterReceiver(mScanReceiver);
        }
        scanLeDevice(false);
        super.onDestroy();
    }

    private void initView() {
        mDeviceListView = findViewById(R.id.rv_device_list);
        mDeviceListView.setLayoutManager(new LinearLayoutManager(this));
        mDeviceListViewAdapter = new DeviceListViewAdapter(this);
        mDeviceListViewAdapter.setOnItemClickListener(this);
        mDeviceListView.setAdapter(mDeviceListViewAdapter);

        mScanProcessView = findViewById(R.id.pb_scan_device);
        mScanActionView = findViewById(R.id.tv_scan_device);
        mScanActionView.setOnClickListener(this);

        mTipsInfoView = findViewById(R.id.ll_tips_info);
        // The tips start hidden. enableScanAction shows them whenever scanning is idle, and
        // tapping the tips icon hides them again.
        mTipsInfoView.setVisibility(View.GONE);
        findViewById(R.id.iv_tips_info).setOnClickListener(this);
    }

    private void initBluetooth() {
        // Initializes a Bluetooth adapter.
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Checks if Bluetooth is supported on the device.
        if (mBluetoothAdapter == null) {
            Toast.makeText(this, R.string.error_bluetooth_not_supported, Toast.LENGTH_SHORT).show();
        } else {
            Set<BluetoothDevice> bluetoothDevices = mBluetoothAdapter.getBondedDevices();
            for (BluetoothDevice device : bluetoothDevices) {
                // Only bonded LE and dual-mode devices are listed; bonded classic-only devices are
                // skipped.
                if(device.getType() == BluetoothDevice.DEVICE_TYPE_LE || device.getType() == BluetoothDevice.DEVICE_TYPE_DUAL){
                    mDeviceListViewAdapter.addDataUnique(device);
                }
            }
            // The refresh runs whenever any bonded device exists, even if none of them passed the
            // type filter.
            if (!bluetoothDevices.isEmpty()) {
                mDeviceListViewAdapter.notifyDataSetChanged();
            }

            // Create a BroadcastReceiver for discovery, adapter state and bond state changes
            mScanReceiver = new BroadcastReceiver() {
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                        // Get the BluetoothDevice object from the Intent
                        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                        // Discovery also reports classic-only devices; they are dropped by the
                        // same type filter used at startup.
                        if(device.getType() == BluetoothDevice.DEVICE_TYPE_LE || device.getType() == BluetoothDevice.DEVICE_TYPE_DUAL){
                            mDeviceListViewAdapter.addDataUnique(device);
                            mDeviceListViewAdapter.notifyDataSetChanged();
                        }
                    } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                        final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                        // Covers the case where scanLeDevice asked the user to enable Bluetooth:
                        // the scan starts once the adapter is on.
                        if (state == BluetoothAdapter.STATE_ON) {
                            scanLeDevice(true);
                        }
                    } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                        // Every bond state refreshes the list, so each device row re-reads
                        // getBondState for its bonding label.
                        switch (device.getBondState()) {
                            case BluetoothDevice.BOND_BONDING:
                                mDeviceListViewAdapter.notifyDataSetChanged();
                                break;
                            case BluetoothDevice.BOND_BONDED:
                                mDeviceListViewAdapter.notifyDataSetChanged();
                                // Navigate to service list page only when currently select one device
                                if(mSelectedDevice != null && mSelectedDevice.getAddress().equals(device.getAddress())) {
                                    navigateToServicePage(device);
                                }
                                break;
                            case BluetoothDevice.BOND_NONE:
                                mDeviceListViewAdapter.notifyDataSetChanged();
                                break;
                        }
                    }
                }
            };
            // Register the BroadcastReceiver
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(BluetoothDevice.ACTION_FOUND);
            intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
            intentFilter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
            intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            registerReceiver(mScanReceiver, intentFilter);
            // Asks for coarse location on API 23 and later, where discovery results require it.
            // The rationale toast appears only if the user has declined before; the request is
            // made either way.
            mayRequestLocation();
        }
    }

    @Override
    protected void onPause() {
        // Pausing cancels discovery and clears its timeout. Coming back to the page does not start
        // a scan on its own here; the scan button or a STATE_ON broadcast does.
        scanLeDevice(false);
        super.onPause();
    }

    @Override
    public void onItemClick(View view, Object itemData, Object clientData) {
        // Clearing the selection means a later BOND_BONDED broadcast does not open the service
        // page a second time for this tap.
        mSelectedDevice = null;
        if (itemData instanceof BluetoothDevice) {
            BluetoothDevice device = (BluetoothDevice) itemData;
            navigateToServicePage(device);
        }
    }

    @Override
    public boolean onItemLongClick(View view, Object itemData, Object clientData) {
        return false;
    }

    private void navigateToServicePage(BluetoothDevice device) {
        final Intent intent = new Intent(this, ServicesActivity.class);
        intent.putExtra(Constants.INTENT_KEY_DEVICE_NAME, device.getName());
        // The name extra can be null; ServicesActivity then shows the address in its place.
        intent.putExtra(Constants.INTENT_KEY_DEVICE_ADDRESS, device.getAddress());
        startActivity(intent);
    }

    private void mayRequestLocation() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int locationPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
            if (locationPermission != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    Toast.makeText(this, R.string.ble_need_location, Toast.LENGTH_LONG).show();
                }
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
            }
        }
    }

    private void scanLeDevice(final boolean enable) {
        if (mBluetoothAdapter == null) {
            return;
        }
        // a new scan or a stop drops the timeout of an earlier scan
        mHandler.removeCallbacksAndMessages(null);
        if (enable) {
            // Ensures Bluetooth is enabled on the device.  If Bluetooth is not currently enabled,
            // fire an intent to display a dialog asking the user to grant permission to enable it.
            if (!mBluetoothAdapter.isEnabled()) {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivity(enableBtIntent);
            }
            else {
                // Stops scanning after a pre-defined scan period.
                enableScanAction(true);
                // The timeout is posted before discovery starts.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mBluetoothAdapter.cancelDiscovery();
                        enableScanAction(true);
                    }
                }, SCAN_PERIOD);
                // If discovery fails to start, the posted timeout still returns the views to idle
                // after SCAN_PERIOD.
                mBluetoothAdapter.startDiscovery();
                mDeviceListViewAdapter.notifyDataSetChanged();
                // Switches to the scanning look: progress bar visible, button unselected, tips
                // hidden.
                enableScanAction(false);
            }
        } else {
            mBluetoothAdapter.cancelDiscovery();
            enableScanAction(true);
        }
    }

    /**
     * true means idle: progress hidden, scan button selected, tips shown. false gives the reverse.
     */
    private void enableScanAction(boolean enabled) {
        mScanProcessView.setVisibility(enabled ? View.GONE : View.VISIBLE);
        mScanActionView.setSelected(enabled);
        mTipsInfoView.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_scan_device) {
            // A tap during discovery is ignored. Otherwise the whole list, including the bonded
            // devices added at startup, is emptied before rescanning, so those devices return only
            // if discovery reports them.
            if(mBluetoothAdapter != null && !mBluetoothAdapter.isDiscovering()) {
                mDeviceListViewAdapter.clearData();
                mDeviceListViewAdapter.notifyDataSetChanged();
                scanLeDevice(true);
            }
        } else if (view.getId() == R.id.iv_tips_info) {
            mTipsInfoView.setVisibility(View.GONE);
        }
    }

}
