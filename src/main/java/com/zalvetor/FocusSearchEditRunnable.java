/*
 * Posted by RecordItemListener on UP to move focus from the records row back to the search box. It
 * unblocks the edit row's descendants, focuses the row, then focuses the edit text itself.
 */
package com.zalvetor;

import android.view.ViewGroup;

import utils.EXUtils;

public final class FocusSearchEditRunnable implements Runnable {
    public final SearchActivity.RecordItemListener listener;

    public FocusSearchEditRunnable(SearchActivity.RecordItemListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        SearchActivity.getEditRootV(listener.activity).setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        EXUtils.focusV(SearchActivity.getEditRootV(listener.activity), true, false);
        EXUtils.focusV(SearchActivity.getSearchEdit(listener.activity), true, true);
    }
}
