/*
 * Moves focus into the category row after the item row's down key. It re-allows focus under
 * jujiCategoryRoot, which the key handler blocked, focuses that root and the category recycler,
 * then selects sourceSelIndex, the page set from the play position.
 */
package app.detail;

import android.view.ViewGroup;

import utils.EXUtils;

public final class CategoryFocusRunnable implements Runnable {
    public final DetailFragment.JujiItemListener owner;

    public CategoryFocusRunnable(DetailFragment.JujiItemListener owner) {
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
