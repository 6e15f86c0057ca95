/*
 * Posted by the juji item row's up key: it re-allows focus under opRoot, which DetailKeyListener
 * blocks on the way down, focuses opRoot and the play card, and scrolls to startSpace.
 */
package app.detail;

import android.view.ViewGroup;

import utils.EXUtils;

public final class TopFocusRunnable implements Runnable {
    public final DetailFragment.JujiItemListener owner;

    public TopFocusRunnable(DetailFragment.JujiItemListener owner) {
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
