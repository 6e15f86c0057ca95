/*
 * Gives focus back to the kind row: it lets the kind root accept focus again, focuses the root and
 * its list, then focuses the kind stored as selected.
 */
package app.detail;

import android.view.ViewGroup;

import utils.EXUtils;

/**
 * Moves focus back to the kind list.
 */
public final class KindFocusRunnable implements Runnable {
    public final MainFragment.MovieListener listener;

    public KindFocusRunnable(MainFragment.MovieListener listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        listener.fragment.kindRoot.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        EXUtils.focusV(listener.fragment.kindRoot, true, false);
        EXUtils.focusV(listener.fragment.kindList, true, true);

        // selectedPosition is what KindListener records on focus and click, so focus lands on the
        // kind last used.
        listener.fragment.kindAdapter.focusItem(listener.fragment.kindAdapter.selectedPosition);
    }
}
