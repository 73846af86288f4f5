package com.ralnebex.redpacketui.recyclerview.widget.util;

import android.support.v7.util.SortedList;
import android.support.v7.widget.RecyclerView;

/**
 * A helper implementation of {@link SortedList.Callback}
 * that can be added to a {@link SortedList} to receive updates.
 * <p>
 * For example, you can connect a {@link SortedList} with a
 * {@link RecyclerView.Adapter} like this:
 * <pre>
 * SortedList&lt;T> list = new SortedList&lt;T>(T.class,
 *         new SortedListAdapterCallback&lt;T>(adapter)) {
 *     //...
 * };
 * </pre>
 * <p>
 * {@link SortedList.Callback} implementation can also extend
 * this one.
 */
public abstract class SortedListAdapterCallback<T2> extends SortedList.Callback<T2> {

    /**
     * Receives every change event the SortedList reports. It is set once in the constructor and
     * never replaced.
     */
    final RecyclerView.Adapter mAdapter;

    /**
     * Creates an {@link SortedList.Callback} that will forward data
     * change events to the provided Adapter.
     *
     * @param adapter The Adapter instance which should receive events from the
     *                {@link SortedList}.
     */
    @SuppressWarnings("unused")
    public SortedListAdapterCallback(RecyclerView.Adapter adapter) {
        mAdapter = adapter;
    }

    /**
     * Position and count go to the adapter unchanged, so list positions must equal adapter
     * positions. There is no offset for extra leading items.
     */
    @Override
    public void onInserted(int position, int count) {
        mAdapter.notifyItemRangeInserted(position, count);
    }

    @Override
    public void onRemoved(int position, int count) {
        mAdapter.notifyItemRangeRemoved(position, count);
    }

    @Override
    public void onMoved(int fromPosition, int toPosition) {
        // A move always concerns a single item. The SortedList gives no count here.
        mAdapter.notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public void onChanged(int position, int count) {
        // Changes are forwarded without a payload, so the adapter rebinds the whole range.
        mAdapter.notifyItemRangeChanged(position, count);
    }
}
