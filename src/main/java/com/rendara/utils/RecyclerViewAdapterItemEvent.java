package com.rendara.utils;

/**
 * The kinds of item event an adapter dispatches to its OnAdapterItemListeners.
 */
public enum RecyclerViewAdapterItemEvent {
    /**
     * Each kind matches the OnAdapterItemListener callback of the same sense.
     */
    SELECTED,
    CLICK,
    LONG_CLICK,
    KEYCODE
}
