package app.detail;

import com.donkingliang.consecutivescroller.ConsecutiveScrollerLayout;

/**
 * Holds the filter fragment so scroll events can reach it.
 */
public final class ScrollCallback implements ConsecutiveScrollerLayout.e_2 {
    public final VodFilterFragment owner;
    public ScrollCallback(VodFilterFragment owner) {
        this.owner = owner;
    }
}
