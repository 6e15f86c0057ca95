package runnables;

import androidx.recyclerview.widget.RecyclerView;

import popups.SubLangWindow;

/**
 * Posted to the language popup: mode 3 focuses the chosen language once the list is laid out;
 * any other mode closes the popup.
 */
public final class HidePopupRunnable implements Runnable {
    public final SubLangWindow window;
    public final int mode;

    public HidePopupRunnable(SubLangWindow window, int mode) {
        this.window = window;
        this.mode = mode;
    }

    @Override
    public final void run() {
        if (window.popupWindow == null) return;
        // Any mode but 3 closes the popup.
        if (mode != 3) {
            window.popupWindow.dismiss();
            return;
        }
        if (window.recyclerView == null || window.adapter == null) return;
        // Null when the selected row is not laid out or is scrolled away; in that case nothing is
        // focused.
        RecyclerView.ViewHolder holder = window.recyclerView.findViewHolderForAdapterPosition(window.adapter.selectedPosition);
        if (holder != null) {
            holder.itemView.requestFocus();
        }
    }
}
