package com.quasalin.project.view.swipery.helper;

/**
 * Interface for the touch helper to call to swap items in the adapter.
 */
public interface ItemTouchHelperAdapter {

    /**
     * Both positions are indexes into the adapter's current data list.
     */
    void onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);

}
