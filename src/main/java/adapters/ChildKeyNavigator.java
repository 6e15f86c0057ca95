/*
 * Relays a key press on an item inside one kind row to the owning VodKindAdapter's child key
 * listener. On down or up it then moves that adapter's focused row by one and scrolls its list
 * there.
 */
package adapters;

import android.view.KeyEvent;
import android.view.View;

import utils.RecyclerExtras;

public final class ChildKeyNavigator implements RecyclerExtras.OnChildItemKeyListener {
    public final VodKindAdapter owner;
    public final int row;

    public ChildKeyNavigator(VodKindAdapter owner, int row) {
        this.owner = owner;
        this.row = row;
    }

    @Override
    public void onChildItemKey(View v, int pos, KeyEvent event, int keyCode) {
        // Nothing happens, row moves included, unless a child key listener is set. Up stops at row
        // 0.
        if (null != owner.childKeyListener) {
            owner.childKeyListener.onChildItemKey(v, pos, event, keyCode);
            if (KeyEvent.KEYCODE_DPAD_DOWN == keyCode) { // 向下切换kind焦点
                owner.focusedRow = row + 1;
                owner.recyclerView.smoothScrollToPosition(owner.focusedRow);
            } else if (KeyEvent.KEYCODE_DPAD_UP == keyCode && row >= 1) { // 向上切换kind焦点
                owner.focusedRow = row - 1;
                owner.recyclerView.smoothScrollToPosition(owner.focusedRow);
            }
        }
    }
}
