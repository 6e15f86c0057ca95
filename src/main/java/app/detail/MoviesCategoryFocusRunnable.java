/*
 * Posted by the movie row's up key when the juji rows are shown. It unblocks focus under
 * jujiCategoryRoot, focuses that root and the category recycler, and selects sourceSelIndex, the
 * page set from the play position, using the same steps as CategoryFocusRunnable for a different
 * owner.
 */
package app.detail;

import android.view.ViewGroup;

import utils.EXUtils;

public final class MoviesCategoryFocusRunnable implements Runnable {
    public final DetailFragment.MoviesItemListener owner;

    public MoviesCategoryFocusRunnable(DetailFragment.MoviesItemListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.fragment
                .jujiCategoryRoot
                .setDescendantFocusability(
                        ViewGroup.FOCUS_AFTER_DESCENDANTS);
        EXUtils.focusV(owner.fragment
                        .jujiCategoryRoot,
                true, false);
        EXUtils.focusV(owner.fragment
                        .jujiCategoryRecycler,
                true, true);
        owner.fragment.jujiCategoryAdapter.setSelection(
                owner.fragment.jujiCategoryAdapter.sourceSelIndex);
    }
}
