/*
 * Posted when leaving the year row downward: scrolls to the movie grid, then focuses its first
 * item.
 */
package app.detail;

public final class ScrollToMoviesRunnable implements Runnable {

    public final VodFilterFragment.YearItemListener owner;

    public ScrollToMoviesRunnable(VodFilterFragment.YearItemListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.owner.scrollerLayout.scrollToChild(owner.owner.moviesRv);
        owner.owner.moviesAdapter.focusItem(0);
    }
}
