package com.ralnebex.redpacketui.recyclerview.widget.helper;

import android.graphics.Canvas;
import android.view.View;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * Defines what should happen when the a View is active for interaction.
 * A View can be used for interacting when it is being dragged by the user and/or it is being animated
 * back to its final position after being released.
 */
public interface ItemTouchUIUtil {

    /**
     * The default implementation is to move the x and y translation value by dX and dY.
     *
     * @param c           The canvas which RecyclerView is drawing its children
     * @param recyclerView The RecyclerView to which ItemTouchHelper is attached to
     * @param view     The view which is being interacted by the User or it was the
     *                    last view that was interacted by the User and now it is
     *                    animating to its final position
     * @param dX          The amount of horizontal displacement caused by user's action
     * @param dY          The amount of vertical displacement caused by user's action
     * @param actionState The type of interaction on the View. Is either {@link ItemTouchHelper#ACTION_STATE_DRAG} or
     *                    {@link ItemTouchHelper#ACTION_STATE_SWIPE}.
     * @param isCurrentlyActive True if this view is currently being controlled by the user or false it is
     * simply animating back to its original state.
     *
     * 此对象是否是否活动，即是否正在被拖拽
     */
    void onDraw(Canvas c, RecyclerView recyclerView, View view,
                float dX, float dY, int actionState, boolean isCurrentlyActive);

    /**
     * The default implementation translates the child by the given <code>dX</code>,
     * <code>dY</code>.
     * This is called when the item is released or is in canceled state. Animation to the final position is handled
     * by the {@link ItemTouchHelper}.
     * <p>
     * To distinguish View holder's current state, use {@code ViewHolder#getItemViewType()}
     *
     * @param c                 The canvas which RecyclerView is drawing its children
     * @param recyclerView          The RecyclerView to which ItemTouchHelper is attached to
     * @param view           The View which is being dragged by the user
     * @param dX                The amount of horizontal displacement caused by user's action
     * @param dY                The amount of vertical displacement caused by user's action
     * @param actionState       The type of interaction on the View. Is either {@link
     *                           ItemTouchHelper#ACTION_STATE_DRAG} or {@link
     *                           ItemTouchHelper#ACTION_STATE_SWIPE}.
     * @param isCurrentlyActive True if this view is currently being controlled by the user or
     *                           false it is simply animating back to its original state.
     * @see #onDraw(Canvas, RecyclerView, View, float, float, int, boolean)
     */
    void onDrawOver(Canvas c, RecyclerView recyclerView,
                    View view, float dX, float dY, int actionState, boolean isCurrentlyActive);

    /**
     * Called when a View becomes selected as a result of user's action (clicking on the
     * View or dragging the View).
     *
     * @param view The View which has just been selected
     */
    void onSelected(View view);

    /**
     * Called when a View is returned to its original state (non selected state) after the user
     * stopped interacting with it.
     * <p>
     * This method is always called as the first step of selection (both successful and canceled)
     * operation.
     *
     * @param view The View which has been released and returned to its original state.
     */
    void clearView(View view);
}
