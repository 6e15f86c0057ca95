package app.detail;

import android.view.KeyEvent;
import android.view.View;


import utils.RecyclerExtras;

/**
 * Up from the first row (focusedRow below 1) hides the detail. Left on the first item of a row
 * asks the callback for the side nav.
 */
public final class RowKeyListener implements RecyclerExtras.OnChildItemKeyListener {
    public final RowsFragment owner;

    public RowKeyListener(RowsFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onChildItemKey(View v, int position, KeyEvent event, int keyCode) {
        int focusedRow = owner.rowsAdapter.focusedRow;
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            if (focusedRow < 1 && owner.navListener != null) {
                owner.navListener.hideDetail();
            }
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            if (position == 0 && owner.callback != null) {
                owner.callback.showNavMenu();
            }
        }
    }
}
