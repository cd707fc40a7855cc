/*
 * RecyclerView adapter for CharacteristicInfo rows that tracks at most one selected item.
 * onBindViewHolder shows each row's UUID prefix and description and makes the radio button visible
 * only on the row whose UUID matches the selection, so a caller must call notifyDataSetChanged
 * after changing the selection for it to appear.
 */
package com.seldanor.bluetoothhelper;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.seldanor.view.BaseListViewAdapter;

public class CharacteristicListViewAdapter
        extends BaseListViewAdapter<CharacteristicInfo, RecyclerView.ViewHolder> {
    /**
     * Null until the first selectGattCharacteristic call; CharacteristicActivity treats null as
     * nothing chosen.
     */
    private CharacteristicInfo mGattCharacteristicSelected = null;
    public CharacteristicListViewAdapter(Context c) {
        super(c);
    }

    public void selectGattCharacteristic(CharacteristicInfo cinfo) {
        mGattCharacteristicSelected = cinfo;
    }

    public CharacteristicInfo getSelectedGattCharacteristic() {
        return mGattCharacteristicSelected;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = mLayoutInflater.inflate(R.layout.list_gatt_info_item, parent, false);
        return new CharacteristicListViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Skips binding for a missing holder or a position beyond the current data.
        if ((holder == null) || (position >= getItemCount())) {
            return;
        }

        // Selection is matched by UUID through isItemEqual, so a different object with the same
        // UUID still shows as selected.
        CharacteristicInfo cinfo = getItemData(position);

        ((CharacteristicListViewHolder)holder).bind(cinfo,
                isItemEqual(cinfo, mGattCharacteristicSelected));
        holder.itemView.setTag(cinfo);
        holder.itemView.setOnClickListener(this);
    }

    @Override
    protected boolean isItemEqual(CharacteristicInfo obj1, CharacteristicInfo obj2) {
        // The same reference, including both null, is equal; exactly one null is unequal;
        // otherwise two objects with equal UUIDs match regardless of description or readable flag.
        if (obj1 == obj2) {
            return true;
        } else if ((obj1 == null) || (obj2 == null)) {
            return false;
        } else {
            return obj1.getCharacteristicUUID().equals(obj2.getCharacteristicUUID());
        }
    }

    public static class CharacteristicListViewHolder extends RecyclerView.ViewHolder {
        TextView mGattUuidView;
        TextView mGattDescView;
        RadioButton mGattSelView;

        public CharacteristicListViewHolder(View v) {
            super(v);
            mGattUuidView = v.findViewById(R.id.tv_gatt_uuid);
            mGattDescView = v.findViewById(R.id.tv_gatt_desc);
            mGattSelView = v.findViewById(R.id.rb_gatt_sel);
        }

        public void bind(CharacteristicInfo cinfo, boolean selected) {
            String uuid = cinfo.getCharacteristicUUID().toString();
            // Shows the first eight hex digits, the part of the UUID string before its first dash.
            mGattUuidView.setText(uuid.substring(0, uuid.indexOf('-')));
            mGattDescView.setText(cinfo.getCharacteristicInfo());
            mGattSelView.setVisibility((selected) ? View.VISIBLE : View.GONE);
        }
    }
}
