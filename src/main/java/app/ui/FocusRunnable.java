/*
 * Posted by KeyItemListener when the top key row gets D-pad Up; it unblocks the input row, which
 * the key grid had blocked, and then moves focus into it.
 */
package app.ui;

import android.view.ViewGroup;

import utils.EXUtils;

public final class FocusRunnable implements Runnable{

    public final SearchKeyboardDialog.KeyItemListener owner;

    public FocusRunnable(SearchKeyboardDialog.KeyItemListener owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        SearchKeyboardDialog dialog = owner.dialog;
        // Must come before focusV: while the layout blocks its descendants, Android gives focus to
        // the group itself rather than to a child.
        dialog.inputRootLayout.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        EXUtils.focusV(dialog.inputRootLayout, true, true);
    }
}
