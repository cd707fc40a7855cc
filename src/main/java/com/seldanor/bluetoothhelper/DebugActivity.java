/*
 * Debug console for one GATT service: it announces the chosen read and write characteristics by
 * broadcast, sends user-typed bytes with ACTION_SEND_DATA, and logs both sent and received bytes
 * in a list. onCreate reads the device name and UUIDs passed by CharacteristicActivity, registers
 * a receiver for incoming data and write confirmations, then broadcasts the characteristic
 * choices. The static Configuration settings are shared state: the send-type button and the popup
 * menu change them, the send path and the receiver read them, and the log list is refreshed after
 * the display format changes.
 */
package com.seldanor.bluetoothhelper;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.seldanor.bluetooth.BluetoothConstants;
import com.seldanor.utils.ByteArray;
import com.seldanor.utils.GenApi;
import com.seldanor.utils.ToolException;
import com.seldanor.view.BaseListViewAdapter;

import java.util.UUID;

public class DebugActivity extends Activity
        implements BaseListViewAdapter.OnItemClickListener, View.OnClickListener {
    private BroadcastReceiver mBleServicesReceiver;

    private RecyclerView mDebugListView;
    private DebugListViewAdapter mDebugListViewAdapter;
    private EditText mSendTextView;
    /**
     * Popup menu created on first use and reused afterwards; null until then.
     */
    private PopupWindow mActionMoreMenuView;

    private String mDeviceName;
    private UUID mDeviceService;
    private UUID mWriteCharacteristic;
    private UUID mReadCharacteristic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug);

        mDeviceName = getIntent().getStringExtra(Constants.INTENT_KEY_DEVICE_NAME);
        mDeviceService = (UUID)getIntent().getSerializableExtra(Constants.INTENT_KEY_GATT_SERVICES);
        mWriteCharacteristic = (UUID)getIntent().getSerializableExtra(Constants.INTENT_KEY_GATT_WRITE_CHARACTERISTIC);
        mReadCharacteristic = (UUID)getIntent().getSerializableExtra(Constants.INTENT_KEY_GATT_READ_CHARACTERISTIC);

        initView();

        // Registered first so that any data or write confirmation prompted by the following
        // broadcasts reaches this activity.
        registerBleServicesReceiver();
        // Each broadcast carries one characteristic UUID in EXTRA_DATA; the read characteristic is
        // announced before the write one.
        broadcastCharacteristic(BluetoothConstants.ACTION_SET_READ_CHARACTERISTIC,
                mReadCharacteristic);
        broadcastCharacteristic(BluetoothConstants.ACTION_SET_WRITE_CHARACTERISTIC,
                mWriteCharacteristic);
    }

    @Override
    protected void onDestroy() {
        if (mBleServicesReceiver != null) {
            unregisterReceiver(mBleServicesReceiver);
        }
        super.onDestroy();
    }

    private void initView() {
        mDebugListView = findViewById(R.id.rv_debug_list);
        mDebugListView.setLayoutManager(new LinearLayoutManager(this));
        mDebugListViewAdapter = new DebugListViewAdapter(this);
        mDebugListViewAdapter.setOnItemClickListener(this);
        mDebugListView.setAdapter(mDebugListViewAdapter);

        mSendTextView = findViewById(R.id.et_send_data);
        // Send and display formats are reset to hex on every creation because the static values
        // would otherwise carry over from a previous session; the receive flag is left as it was.
        Configuration.setSendDataType(Configuration.DATA_TYPE_HEX);
        Configuration.setDataDisplayType(Configuration.DATA_TYPE_HEX);

        findViewById(R.id.tv_back).setOnClickListener(this);
        findViewById(R.id.tv_action_more).setOnClickListener(this);
        findViewById(R.id.tv_send).setOnClickListener(this);
        findViewById(R.id.tv_send_type).setOnClickListener(this);

        ((TextView)findViewById(R.id.tv_device_info)).setText(
                "蓝牙设备：" + mDeviceName +
                        "\n蓝牙服务：" + GenApi.getShortName(mDeviceService) +
                        "(写特征:" + GenApi.getShortName(mWriteCharacteristic) +
                        " 读特征:" + GenApi.getShortName(mReadCharacteristic) + ")");
    }

    private void registerBleServicesReceiver() {
        mBleServicesReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                final String action = intent.getAction();
                if (BluetoothConstants.ACTION_DATA_AVAILABLE.equals(action)) {
                    // While receiving is switched off, incoming data is dropped rather than held
                    // for later.
                    if (Configuration.isReceiveData()) {
                        byte[] data = intent.getByteArrayExtra(BluetoothConstants.EXTRA_DATA);
                        addDataToList(data, DebugDataInfo.DATA_TYPE_RECV);
                    }
                } else if (BluetoothConstants.ACTION_WRITE_SUCCESSFUL.equals(action)) {
                    Toast.makeText(DebugActivity.this, "写数据成功", Toast.LENGTH_LONG).show();
                }
            }
        };

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothConstants.ACTION_DATA_AVAILABLE);
        intentFilter.addAction(BluetoothConstants.ACTION_WRITE_SUCCESSFUL);
        // Only senders holding PERMISSION_BROADCAST are heard, and onReceive runs on the main
        // thread, so the list can be updated directly.
        registerReceiver(mBleServicesReceiver, intentFilter, BluetoothConstants.PERMISSION_BROADCAST, null);
    }

    private void broadcastCharacteristic(String action, UUID characteristic) {
        Intent intent = new Intent(action);
        // Restricted to receivers in this app's package.
        intent.setPackage(getPackageName());
        intent.putExtra(BluetoothConstants.EXTRA_DATA, characteristic);
        sendBroadcast(intent);
    }

    /**
     * Carries the raw bytes in EXTRA_DATA; the caller logs them separately.
     */
    private void broadcastSendData(byte[] data) {
        Intent intent = new Intent(BluetoothConstants.ACTION_SEND_DATA);
        intent.setPackage(getPackageName());
        intent.putExtra(BluetoothConstants.EXTRA_DATA, data);
        sendBroadcast(intent);
    }

    @Override
    public void onItemClick(View view, Object itemData, Object clientData) {

    }

    @Override
    public boolean onItemLongClick(View view, Object itemData, Object clientData) {
        return false;
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.tv_action_more:
                popupActionMoreMenu();
                break;
            case R.id.tv_back:
                finish();
                break;
            // This case and the two other menu cases come from views inside the popup, whose
            // listeners are set in popupActionMoreMenu; each closes the popup before acting.
            case R.id.tv_clear_log:
                dismissPopupMenu();
                mDebugListViewAdapter.clearData();
                mDebugListViewAdapter.notifyDataSetChanged();
                break;
            case R.id.tv_send:
                // An empty field is rejected with a message, and nothing is sent or logged.
                if (mSendTextView.getText().length() <= 0) {
                    Toast.makeText(this, "请输入要发送的数据", Toast.LENGTH_LONG).show();
                    break;
                }

                // hex data
                if (Configuration.DATA_TYPE_HEX == Configuration.getSendDataType()) {
                    // Spaces are stripped before parsing, so typing 01 A2 FF gives the string
                    // 01A2FF.
                    String data = mSendTextView.getText().toString().replaceAll(" ", "");
                    try {
                        // If parsing throws, the send, the log entry and the field reset are all
                        // skipped, leaving the input in place for correction.
                        byte[] byData = ByteArray.hexStrToBytes(data);
                        broadcastSendData(byData);
                        addDataToList(byData, DebugDataInfo.DATA_TYPE_SEND);
                        resetDataView();
                    } catch (ToolException e) {
                        Toast.makeText(this, "您输入的16进制数据不正确，请重新输入", Toast.LENGTH_LONG)
                                .show();
                    }

                // text data
                } else {
                    // Text is encoded with the platform default charset, which on Android is
                    // UTF-8, so a non-ASCII character becomes several bytes.
                    byte[] byData = mSendTextView.getText().toString().getBytes();
                    broadcastSendData(byData);
                    addDataToList(byData, DebugDataInfo.DATA_TYPE_SEND);
                    resetDataView();
                }
                break;
            case R.id.tv_send_type:
                // Flips between hex and text; the button colour and the field hint are updated to
                // match before the new type is stored.
                byte sendType = Configuration.getSendDataType();
                if (sendType == Configuration.DATA_TYPE_HEX) {
                    sendType = Configuration.DATA_TYPE_TXT;
                    ((TextView)findViewById(R.id.tv_send_type)).setTextColor(
                            getResources().getColor(R.color.C3));
                    mSendTextView.setHint("请输入文本数据");
                } else {
                    sendType = Configuration.DATA_TYPE_HEX;
                    ((TextView)findViewById(R.id.tv_send_type)).setTextColor(
                            getResources().getColor(R.color.C9));
                    mSendTextView.setHint("请输入十六进制数据");
                }
                Configuration.setSendDataType(sendType);
                break;
            case R.id.tv_set_log_type:
                dismissPopupMenu();
                // The menu label names the format a further click would switch to, and the whole
                // list is refreshed after the change.
                if (Configuration.getDataDisplayType() == Configuration.DATA_TYPE_HEX) {
                    Configuration.setDataDisplayType(Configuration.DATA_TYPE_TXT);
                    ((TextView)view).setText("16进制显示日志");
                } else {
                    Configuration.setDataDisplayType(Configuration.DATA_TYPE_HEX);
                    ((TextView)view).setText("文本显示日志");
                }
                mDebugListViewAdapter.notifyDataSetChanged();
                break;
            case R.id.tv_stop_recv_data:
                dismissPopupMenu();
                // Toggles the shared flag the receiver checks; the label again names the next
                // action.
                if (Configuration.isReceiveData()) {
                    Configuration.setReceiveData(false);
                    ((TextView)view).setText("开始接收数据");
                } else {
                    Configuration.setReceiveData(true);
                    ((TextView)view).setText("停止接收数据");
                }
                break;
        }
    }

    /**
     * Each call appends one entry tagged send or receive and refreshes the whole list.
     */
    private void addDataToList(byte[] byData, byte dataType) {
        DebugDataInfo ddi = new DebugDataInfo();
        ddi.setDataType(dataType);
        ddi.setDebugData(byData);
        mDebugListViewAdapter.addData(ddi);
        mDebugListViewAdapter.notifyDataSetChanged();
    }

    /**
     * Runs only after a successful send: clears the field and hides the soft keyboard.
     */
    private void resetDataView() {
        mSendTextView.getText().clear();
        InputMethodManager imm = (InputMethodManager)getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mSendTextView.getWindowToken(), 0);
    }

    private void popupActionMoreMenu() {
        // frame.top is the top of the visible window area, below the status bar.
        Rect frame = new Rect();
        this.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);

        View v = findViewById(R.id.rl_action_bar);

        if (mActionMoreMenuView == null) {
            LayoutInflater inflater = LayoutInflater.from(this);
            // If no inflater is available, the menu is neither created nor shown.
            if (inflater == null) {
                return;
            }
            View menuView = inflater.inflate(R.layout.menu_debug_action_more, null);
            menuView.setFocusable(true);
            menuView.setFocusableInTouchMode(true);
            // The true argument makes the popup focusable, so its menu items take touches and the
            // back key can close it.
            mActionMoreMenuView = new PopupWindow(menuView,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    true);
            // A background drawable together with outside-touchable lets a touch outside the popup
            // dismiss it.
            mActionMoreMenuView.setBackgroundDrawable(new ColorDrawable());
            mActionMoreMenuView.setOutsideTouchable(true);
            mActionMoreMenuView.setAnimationStyle(android.R.style.Animation_Dialog);

            // Listeners are attached once, when the menu is built; the clicks arrive in onClick
            // alongside the activity's own buttons.
            menuView.findViewById(R.id.tv_set_log_type).setOnClickListener(this);
            menuView.findViewById(R.id.tv_clear_log).setOnClickListener(this);
            menuView.findViewById(R.id.tv_stop_recv_data).setOnClickListener(this);
        }

        // Anchored at the top right, just below the action bar: for example, with frame.top at 72
        // and a bar height of 144, the popup's y offset is 216.
        mActionMoreMenuView.showAtLocation(v, Gravity.RIGHT | Gravity.TOP,
                0, frame.top + v.getHeight());
    }

    private void dismissPopupMenu() {
        // Does nothing if the menu was never built or is already hidden.
        if (mActionMoreMenuView != null) {
            if (mActionMoreMenuView.isShowing()) {
                mActionMoreMenuView.dismiss();
            }
        }
    }
}
