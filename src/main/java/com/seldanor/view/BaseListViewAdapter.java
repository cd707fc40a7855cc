package com.seldanor.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Base class for implementing adapter of the view
 */
public abstract class BaseListViewAdapter<E, VH extends RecyclerView.ViewHolder> extends
        RecyclerView.Adapter<VH> implements View.OnClickListener, View.OnLongClickListener {
    protected LayoutInflater mLayoutInflater;
    protected ArrayList<E> mDataList = new ArrayList<E>();
    protected Context mContext = null;
    /**
     * -1 means the total is unknown, and getTotalCount then reports the loaded size.
     */
    private int mTotalCount = -1;
    
    private OnItemClickListener mOnItemClickListener = null;
    private Object mOnItemClickClientData = null;

    public BaseListViewAdapter(Context c) {
        mContext = c;
        mLayoutInflater = LayoutInflater.from(c);
    }

    //////////////////////////////////////////////////////////////////////////////
    // Click listener
    //////////////////////////////////////////////////////////////////////////////
    /**
     * Implement this interface to listen click on the ListView item
     */
    public interface OnItemClickListener {
        void onItemClick(View view, Object tag, Object clientData);
        boolean onItemLongClick(View view, Object tag, Object clientData);
    }

    /**
     * Register new click listener to the item
     * @param onItemClickListener The click listener
     * @param onItemClickClientData The client data
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener,
            Object onItemClickClientData) {
        mOnItemClickListener = onItemClickListener;
        mOnItemClickClientData = onItemClickClientData;
    }

    /**
     * Register new click listener to the item
     * @param onItemClickListener Client click listener
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        setOnItemClickListener(onItemClickListener, null);
    }

    //////////////////////////////////////////////////////////////////////////////
    // Data related API
    //////////////////////////////////////////////////////////////////////////////
    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    public int getTotalCount() {
        // Never reports fewer than the items already loaded, for example a total of 10 with 15
        // items loaded gives 15.
        return mTotalCount < mDataList.size() ? mDataList.size() : mTotalCount;
    }

    public void setTotalCount(int totalCount) {
        mTotalCount = totalCount;
    }

    public E getItemData(int index) {
        return mDataList.get(index);
    }

    public ArrayList<E> getDataList() {
        return mDataList;
    }

    //////////////////////////////////////////////////////////////////////////////
    // Event handler
    //////////////////////////////////////////////////////////////////////////////
    @Override
    public void onClick(View v) {
        if (v != null && mOnItemClickListener != null) {
            // The view tag is passed as the item identity, so bound views must set it before
            // clicks arrive.
            mOnItemClickListener.onItemClick(v, v.getTag(), mOnItemClickClientData);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Returns false when nothing is listening, so the long press is not consumed.
        return v != null && mOnItemClickListener != null?
                mOnItemClickListener.onItemLongClick(v, v.getTag(), mOnItemClickClientData) : false;
    }

    // TODO: consider listen the change of dataset in .add()/.remove()/.clear()

    //////////////////////////////////////////////////////////////////////////////
    // Data
    //////////////////////////////////////////////////////////////////////////////
    public void addAll(E[] values) {
        if (values == null) {
            return;
        }

        for (E v : values) {
            mDataList.add(v);
        }

        // One full refresh follows the whole batch, not one per item.
        notifyDataSetChanged();
    }

    public void addAll(List<E> values) {
        if (values == null) {
            return;
        }

        for (E v : values) {
            mDataList.add(v);
        }

        notifyDataSetChanged();
    }

    /**
     * Add new object to the list
     * @param dataObj The added object
     * @return dataObj
     */
    public E addData(E dataObj) {
        // Returns null for a null input, and addData does not call notifyDataSetChanged, so the
        // caller must refresh the view.
        return dataObj != null && mDataList.add(dataObj)? mDataList.get(mDataList.size()-1) : null;
    }

    /**
     * Add new object to the list if the object is NOT exist, otherwise replace the original
     * status.
     * @param dataObj The added object
     * @return dataObj or the existed object
     */
    public E addDataUnique(E dataObj) {
        if (dataObj == null) {
            return null;
        }

        for (E mib : mDataList) {
            // Identity is checked first so that copyItem is never asked to copy an object onto
            // itself.
            if (mib == dataObj) {
                return mib;
            }
            if (isItemEqual(mib, dataObj)) {
                // The existing element keeps its place in the list and is updated from dataObj,
                // and dataObj is not stored.
                copyItem(mib, dataObj);
                return mib;
            }
        }

        return mDataList.add(dataObj)? mDataList.get(mDataList.size()-1) : null;
    }

    /**
     * Remove the object from the list
     * @param dataObj The removed object
     */
    public void removeData(E dataObj) {
        if (dataObj == null) {
            return;
        }

        for (E mib : mDataList) {
            // Only the first match is removed, and the loop returns at once so the iterator is
            // never advanced after the list has changed.
            if (mib == dataObj || isItemEqual(mib, dataObj)) {
                mDataList.remove(mib);
                return;
            }
        }
    }

    public void clearData() {
        // No change notification is sent here or in removeData.
        mDataList.clear();
    }

    public int getDataNumber() {
        return mDataList.size();
    }

    /**
     * The default is identity, so addDataUnique deduplicates only the same instance unless a
     * subclass overrides this.
     */
    protected boolean isItemEqual(E obj1, E obj2) {
        return obj1 == obj2;
    }

    /**
     * Does nothing by default; subclasses copy fields from obj2 into obj1, the element already in
     * the list.
     */
    protected void copyItem(E obj1, E obj2) {
    }
}
