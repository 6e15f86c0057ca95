/*
 * Posted when focus leaves the movie grid's top row upward. It unblocks the year row, focuses its
 * container and list, then scrolls so the sink layout shows.
 */
package app.detail;

import android.view.ViewGroup;

import utils.EXUtils;

public final class FilterFocusRunnable implements Runnable {

    public final VodFilterFragment.MoviesItemListener owner;

    public FilterFocusRunnable(VodFilterFragment.MoviesItemListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.owner.yearRoot.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        EXUtils.focusV(owner.owner.yearRoot, true, false);
        EXUtils.focusV(owner.owner.yearRv, true, true);
        owner.owner.scrollerLayout.scrollToChild(owner.owner.sinkLayout);
    }
}
