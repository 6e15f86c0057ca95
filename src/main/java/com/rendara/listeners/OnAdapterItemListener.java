package com.rendara.listeners;

import android.view.KeyEvent;
import android.view.View;

/**
 * Item events of a RecyclerView adapter, each with the item view and its adapter position.
 */
public interface OnAdapterItemListener {

    void onItemClick(View v, int position);

    void onItemLongClick(View v, int position);

    /**
     * The whole key event comes with its code, so a listener can tell key down from key up.
     */
    void onItemKeyCode(View v, int keyCode, KeyEvent event, int position);

    void onItemSelected(View v, int position);
}
