/*
 * Lists GATT service UUIDs and marks at most one of them as selected. The selection is a single
 * field, set by selectGattService and read back by getSelectedGattService. onBindViewHolder
 * compares each row against it with the null-safe isItemEqual, so the caller must refresh the list
 * after a change for the marks to update.
 */
package com.seldanor.bluetoothhelper;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.seldanor.view.BaseListViewAdapter;

import java.util.UUID;

public class ServicesListViewAdapter extends BaseListViewAdapter<UUID, RecyclerView.ViewHolder> {
    /**
     * Null until a row is picked, so at first no row shows a mark.
     */
    private UUID mGattServiceSelected = null;

    public ServicesListViewAdapter(Context c) {
        super(c);
    }

    public void selectGattService(UUID serviceUuid) {
        mGattServiceSelected = serviceUuid;
    }

    public UUID getSelectedGattService() {
        return mGattServiceSelected;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = mLayoutInflater.inflate(R.layout.list_gatt_info_item, parent, false);
        return new ServicesListViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder != null && position < getItemCount()) {
            UUID uuid = getItemData(position);
            ((ServicesListViewHolder) holder).bind(uuid.toString(), isItemEqual(uuid, mGattServiceSelected));
            holder.itemView.setTag(uuid);
            holder.itemView.setOnClickListener(this);
        }
    }

    @Override
    protected boolean isItemEqual(UUID obj1, UUID obj2) {
        // Two nulls are equal, and one null never equals a UUID; otherwise UUID value equality
        // decides. With no selection, every row therefore binds as unselected.
        return obj1 == obj2 ? true : (obj1 != null && obj2 != null ? obj1.equals(obj2) : false);
    }

    public static class ServicesListViewHolder extends RecyclerView.ViewHolder {
        TextView mGattUuidView;
        TextView mGattDescView;
        RadioButton mGattSelView;

        public ServicesListViewHolder(View v) {
            super(v);
            mGattUuidView = v.findViewById(R.id.tv_gatt_uuid);
            mGattDescView = v.findViewById(R.id.tv_gatt_desc);
            mGattSelView = v.findViewById(R.id.rb_gatt_sel);
        }

        public void bind(String uuid, boolean selected) {
            // UUID.toString always puts its first hyphen at index 8, so the title is the first
            // eight hex digits: 1234abcd-0000-1000-8000-00805f9b34fb shows as 1234abcd, with the
            // full string on the line below.
            mGattUuidView.setText(uuid.substring(0, uuid.indexOf('-')));
            mGattDescView.setText(uuid);
            // The radio mark shows only on the selected row and is hidden on all others, including
            // recycled rows.
            mGattSelView.setVisibility(selected ? View.VISIBLE : View.GONE);
        }
    }
}
