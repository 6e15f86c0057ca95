/*
 * MovieItemListener posts this when UP is pressed in the top row of the results grid. If the
 * records row has items and is visible, focus goes there, to the record last focused. Otherwise
 * focus goes to the search edit box. In both branches the target group's descendant focus is
 * unblocked first, because leaving a group sets FOCUS_BLOCK_DESCENDANTS on it. The target cannot
 * take focus until it is unblocked.
 */
package com.zalvetor;

import android.view.View;
import android.view.ViewGroup;

import utils.EXUtils;

public final class FocusUpFromResultsRunnable implements Runnable {
    public final SearchActivity.MovieItemListener listener;

    public FocusUpFromResultsRunnable(SearchActivity.MovieItemListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        if (SearchActivity.getRecordAdapter(listener.activity).itemCount > 0 && SearchActivity.getRecordsRootV(listener.activity).getVisibility() == View.VISIBLE) {
            SearchActivity.getRecordsRootV(listener.activity).setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
            EXUtils.focusV(SearchActivity.getRecordsRootV(listener.activity), true, false);
            EXUtils.focusV(SearchActivity.getRecordsRv(listener.activity), true, true);
            SearchActivity.getRecordAdapter(listener.activity).focusItem(SearchActivity.getRecordAdapter(listener.activity).focusedPosition);
        } else {
            SearchActivity.getEditRootV(listener.activity).setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
            EXUtils.focusV(SearchActivity.getEditRootV(listener.activity), true, false);
            EXUtils.focusV(SearchActivity.getSearchEdit(listener.activity), true, true);
        }
    }
}
