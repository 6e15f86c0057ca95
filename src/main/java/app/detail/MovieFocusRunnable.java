/*
 * Gives focus to the movie row: it lets the movie root accept focus again, focuses the root and
 * its list, then selects the stored movie index.
 */
package app.detail;

import android.view.ViewGroup;

import utils.EXUtils;

/**
 * Moves focus to the movie list.
 */
public final class MovieFocusRunnable implements Runnable {
    public final MainFragment.KindListener listener;

    public MovieFocusRunnable(MainFragment.KindListener listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        listener.fragment.movieRoot.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        EXUtils.focusV(listener.fragment.movieRoot, true, false);
        EXUtils.focusV(listener.fragment.movieList, true, true);

        // selectedIndex is kept by MovieListener on focus, so the movie last focused is selected
        // again.
        listener.fragment.movieAdapter.setSelection(listener.fragment.movieAdapter.selectedIndex);
    }
}
