/*
 * Posted by the movie row's up key when the juji rows are not shown. It unblocks focus under
 * opRoot, focuses opRoot and then the play card, and scrolls the outer scroller to startSpace.
 */
package app.detail;

import android.view.ViewGroup;

import utils.EXUtils;

public final class MoviesTopFocusRunnable implements Runnable {
    public final DetailFragment.MoviesItemListener owner;

    public MoviesTopFocusRunnable(DetailFragment.MoviesItemListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.fragment
                .opRoot
                .setDescendantFocusability(
                        ViewGroup.FOCUS_AFTER_DESCENDANTS);
        EXUtils.focusV(owner.fragment
                        .opRoot,
                true, false);
        EXUtils.focusV(owner.fragment.playCard,
                true, true);
        owner.fragment.scrollerLayout.scrollToChild(owner.fragment.startSpace);
    }
}
