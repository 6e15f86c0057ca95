/*
 * Shows one navigation tab with a slide-in animation and sets the owner's focusDelay to 100 ms.
 * Level 1 passes searchTab to NavFragment.postVisibility with level 2, level 2 passes filterTab
 * with 3, and level 3 passes accountTab with 4. Any other level, 4 included, stops the chain, so
 * the tabs show one after another.
 */
package app.detail;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.dream.hqyc.ai.R;

public final class SlideInRunnable implements Runnable {
    public final NavFragment owner;
    public final View view;
    public final int visibility, level;

    public SlideInRunnable(NavFragment owner, View view, int visibility, int level) {
        this.owner = owner;
        this.view = view;
        this.visibility = visibility;
        this.level = level;
    }

    @Override
    public final void run() {
        view.setVisibility(visibility);
        Animation showListAnim = AnimationUtils.loadAnimation(owner.getContext(), R.anim.slide_in_left_menu_name);
        view.startAnimation(showListAnim);
        owner.focusDelay = 100L;
        // each level chains the slide-in of the next menu entry
        switch (level) {
            case 1:
                NavFragment.postVisibility(owner, owner.searchTab, visibility, level + 1);
                break;
            case 2:
                NavFragment.postVisibility(owner, owner.filterTab, visibility, level + 1);
                break;
            case 3:
                NavFragment.postVisibility(owner, owner.accountTab, visibility, level + 1);
                break;
        }
    }
}
