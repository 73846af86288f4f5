/*
 * Turns touches on a RecyclerView into row clicks. Every touch over a row goes to a
 * GestureDetector whose onSingleTapUp returns true, so the detector answers true only on the
 * finger lift that ends a single tap. At that point the row's adapter position is sent to
 * OnItemClickListener and the gesture is intercepted.
 */
package com.ralnebex.redpacketui.callback;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Reports single taps on RecyclerView rows. A reported tap takes the rest of its gesture, so that
 * the RecyclerView does not hand the same tap here again (it does when the tap closes the list).
 */
public class ItemClickListener implements RecyclerView.OnItemTouchListener {
    private OnItemClickListener listener;
    private GestureDetector gestureDetector;

    public ItemClickListener(Context context, OnItemClickListener listener) {
        this.listener = listener;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
        View child = view.findChildViewUnder(e.getX(), e.getY());
        // Order matters: the detector is fed only when a row lies under the touch and a listener
        // is set.
        if (child != null && listener != null && gestureDetector.onTouchEvent(e)) {
            int position = view.getChildAdapterPosition(child);
            // A row being removed, or one not yet laid out after an adapter change, has
            // NO_POSITION, and a tap on it is dropped.
            if (position != RecyclerView.NO_POSITION) {
                listener.onItemClick(child, position);
                return true;
            }
        }
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView view, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
