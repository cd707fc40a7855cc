/*
 * Shows logged DebugDataInfo records as rows of time and data, colored by direction. Each bind
 * formats the time to the millisecond and picks hex or text from Configuration's current display
 * type, so a change to that setting shows up in rows as they are rebound.
 */
package com.seldanor.bluetoothhelper;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.seldanor.view.BaseListViewAdapter;

import java.text.SimpleDateFormat;

public class DebugListViewAdapter extends BaseListViewAdapter<DebugDataInfo, RecyclerView.ViewHolder> {

    public DebugListViewAdapter(Context c) {
        super(c);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = mLayoutInflater.inflate(R.layout.list_debug_item, parent, false);
        return new DebugListViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Binding is skipped for a null holder or a position at or past the end. The record
        // becomes the row's view tag, and the adapter itself is set as the row's click listener.
        if (holder != null && position < getItemCount()) {
            DebugDataInfo ddi = getItemData(position);
            ((DebugListViewHolder) holder).bind(ddi,mContext);
            holder.itemView.setTag(ddi);
            holder.itemView.setOnClickListener(this);
        }
    }

    public static class DebugListViewHolder extends RecyclerView.ViewHolder {
        TextView mDebugTimeView;
        TextView mDebugDataView;

        public DebugListViewHolder(View v) {
            super(v);
            mDebugTimeView = v.findViewById(R.id.tv_debug_time);
            mDebugDataView = v.findViewById(R.id.tv_debug_data);
        }

        public void bind(DebugDataInfo ddi,Context c) {
            // A new formatter is built on each bind; a record stamped 9:05:03.007 shows as
            // 09:05:03.007.
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss.SSS");
            mDebugTimeView.setText(sdf.format(ddi.getDataTime()));
            mDebugDataView.setText(Configuration.getDataDisplayType() == Configuration.DATA_TYPE_HEX ? ddi.getDebugDataByHex() : ddi.getDebugDataByTxt());
            // Only send records use color C6; receive records and any other type value use C1.
            // Both views are set on every bind, so a recycled row never keeps an earlier record's
            // color.
            if(ddi.getDataType() == DebugDataInfo.DATA_TYPE_SEND){
                int cl = c.getResources().getColor(R.color.C6);
                mDebugTimeView.setTextColor(cl);
                mDebugDataView.setTextColor(cl);
            }
            else{
                int cl = c.getResources().getColor(R.color.C1);
                mDebugTimeView.setTextColor(cl);
                mDebugDataView.setTextColor(cl);
            }
        }
    }
}
