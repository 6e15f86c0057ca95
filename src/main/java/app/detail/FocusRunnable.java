/*
 * Posted by transferFocus to finish moving focus into a filter row after the current key event. It
 * unblocks the row's descendants, then focuses the selected position of the paged adapter if one
 * was given, otherwise that of the list adapter.
 */
package app.detail;

import adapters.ListAdapter;
import adapters.PagedList;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public final class FocusRunnable implements Runnable {

    public final LinearLayout layout;
    public final PagedList pagedAdapter;
    public final ListAdapter listAdapter;

    public FocusRunnable(LinearLayout layout, PagedList pagedAdapter, ListAdapter listAdapter) {
        this.layout = layout;
        this.pagedAdapter = pagedAdapter;
        this.listAdapter = listAdapter;
    }

    @Override
    public void run() {
        layout.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        if (pagedAdapter != null) pagedAdapter.focusPosition(pagedAdapter.selectedPosition);
        else if (listAdapter != null) listAdapter.focusPosition(listAdapter.selectedPosition);
    }
}
