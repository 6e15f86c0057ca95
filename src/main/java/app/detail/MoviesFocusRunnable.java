/*
 * Posted by the category row's down key once the movie list has items: it focuses the movie
 * recycler, scrolls to endSpace, and refocuses the last focused movie.
 */
package app.detail;

import utils.EXUtils;

public final class MoviesFocusRunnable implements Runnable {
    public final DetailFragment.JujiCategoryListener owner;

    public MoviesFocusRunnable(DetailFragment.JujiCategoryListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        EXUtils.focusV(owner.fragment.movieRecycler, true, true);
        owner.fragment.scrollerLayout.scrollToChild(owner.fragment.endSpace);
        owner.fragment.movieAdapter.focusItem(owner.fragment.movieAdapter.focusedPosition);
    }
}
