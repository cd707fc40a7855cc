/*
 * Shows discovered or bonded Bluetooth devices, one row each, with the name plus a bonding label,
 * the address, and a BLE mark for LE or dual-mode devices. Each row carries its device as the view
 * tag and has the adapter as its click listener, and two devices compare equal by address.
 */
package com.seldanor.bluetoothhelper;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.seldanor.view.BaseListViewAdapter;

public class DeviceListViewAdapter extends BaseListViewAdapter<BluetoothDevice, RecyclerView.ViewHolder> {

    public DeviceListViewAdapter(Context c) {
        super(c);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = mLayoutInflater.inflate(R.layout.list_device_item, parent, false);
        return new DeviceListViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Binding is skipped for a null holder or a position at or past the item count.
        if (holder != null && position < getItemCount()) {
            BluetoothDevice deviceInfo = getItemData(position);
            ((DeviceListViewHolder) holder).bind(deviceInfo);
            holder.itemView.setTag(deviceInfo);
            holder.itemView.setOnClickListener(this);
        }
    }

    @Override
    protected boolean isItemEqual(BluetoothDevice obj1, BluetoothDevice obj2) {
        // The address is the only key: two BluetoothDevice objects for the same radio compare
        // equal even when their names or bond states differ.
        return obj1.getAddress().equals(obj2.getAddress());
    }

    public static class DeviceListViewHolder extends RecyclerView.ViewHolder {
        TextView mDeviceNameView;
        TextView mDeviceAddressView;
        TextView mDeviceIconView;

        public DeviceListViewHolder(View v) {
            super(v);
            mDeviceNameView = v.findViewById(R.id.tv_device_name);
            mDeviceAddressView = v.findViewById(R.id.tv_device_address);
            mDeviceIconView = v.findViewById(R.id.tv_device_icon);
        }

        public void bind(BluetoothDevice deviceInfo) {
            // getName can return null or empty for a device with no name; the row then shows a
            // fixed placeholder followed by the same bonding label.
            String devName = deviceInfo.getName();
            String bondInfo = "";
            // Bonded and bonding each get their own suffix; any other state leaves the suffix
            // empty, so a device that loses its bond drops the label on the next rebind.
            if (deviceInfo.getBondState() == BluetoothDevice.BOND_BONDED) {
                bondInfo = "[已配对]";
            } else if (deviceInfo.getBondState() == BluetoothDevice.BOND_BONDING) {
                bondInfo = "[配对中]";
            }
            mDeviceNameView.setText(devName != null && !devName.isEmpty() ? devName + bondInfo : "未知" + bondInfo);
            mDeviceAddressView.setText(deviceInfo.getAddress());
            // A classic-only device gets an empty icon text, so a reused row does not keep the BLE
            // mark of the device it showed before.
            if(deviceInfo.getType() == BluetoothDevice.DEVICE_TYPE_LE || deviceInfo.getType() == BluetoothDevice.DEVICE_TYPE_DUAL){
                mDeviceIconView.setText(R.string.ble_icon);
            }
            else {
                mDeviceIconView.setText("");
            }
        }
    }
}
