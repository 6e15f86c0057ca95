/*
 * Moves focus from the records row down to the movie list. RecordItemListener posts it after
 * blocking the records group. It unblocks descendant focus on the movies root, focuses the root
 * and then the list, and refocuses the movie item last recorded as focused.
 */
package com.zalvetor;

import android.view.ViewGroup;

import utils.EXUtils;

public final class FocusMoviesFromRecordsRunnable implements Runnable {

    public final SearchActivity.RecordItemListener listener;

    public FocusMoviesFromRecordsRunnable(SearchActivity.RecordItemListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        SearchActivity.getMoviesRootV(listener.activity).setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        EXUtils.focusV(SearchActivity.getMoviesRootV(listener.activity), true, false);
        EXUtils.focusV(SearchActivity.getMoviesRv(listener.activity), true, true);
        SearchActivity.getMovieAdapter(listener.activity).focusItem(SearchActivity.getMovieAdapter(listener.activity).focusedPosition);
    }
}
