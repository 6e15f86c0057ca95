package com.zalvetor;

import android.view.View;
import android.view.ViewGroup;

import utils.EXUtils;

/**
 * Posted when UP is pressed in the hot layout. It uses the same target order as
 * FocusUpFromResultsRunnable: records first if they are present and visible, otherwise the edit box.
 */
public final class FocusUpFromHotRunnable implements Runnable {
    public final SearchActivity.MovieItemListener listener;

    public FocusUpFromHotRunnable(SearchActivity.MovieItemListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        // The records row wins only when it has items and is visible.
        if (SearchActivity.getRecordAdapter(listener.activity).itemCount > 0 && SearchActivity.getRecordsRootV(listener.activity).getVisibility() == View.VISIBLE) {
            // Unblocked first: a container that blocks descendants cannot hand focus to its list.
            SearchActivity.getRecordsRootV(listener.activity).setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
            EXUtils.focusV(SearchActivity.getRecordsRootV(listener.activity), true, false);
            EXUtils.focusV(SearchActivity.getRecordsRv(listener.activity), true, true);
            // Returns to the record item focused last, not the first one.
            SearchActivity.getRecordAdapter(listener.activity).focusItem(SearchActivity.getRecordAdapter(listener.activity).focusedPosition);
        } else {
            // Otherwise the edit box gets focus, after its container is unblocked.
            SearchActivity.getEditRootV(listener.activity).setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
            EXUtils.focusV(SearchActivity.getEditRootV(listener.activity), true, false);
            EXUtils.focusV(SearchActivity.getSearchEdit(listener.activity), true, true);
        }
    }
}
