/*
 * Posted by the category row's up key: it unblocks focus under jujiItemRoot, focuses that root and
 * its recycler, then selects the in-page slot of initPosition; for example, with page size 10,
 * initPosition 23 selects slot 3.
 */
package app.detail;

import android.view.ViewGroup;

import utils.EXUtils;
import utils.EXVAL;

public final class JujiFocusRunnable implements Runnable {
    public final DetailFragment.JujiCategoryListener owner;

    public JujiFocusRunnable(DetailFragment.JujiCategoryListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.fragment.jujiItemRoot.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        EXUtils.focusV(owner.fragment.jujiItemRoot, true, false);
        EXUtils.focusV(owner.fragment.jujiItemRecycler, true, true);
        owner.fragment.jujiItemAdapter.setSelection(owner.fragment
                .jujiItemAdapter.initPosition % EXVAL.DETAIL_PLAY_URL_EACH_PAGE_NUM);
    }
}
