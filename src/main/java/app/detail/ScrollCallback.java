/*
 * Listens for scroll changes from a ConsecutiveScrollerLayout for a VodFilterFragment owner, and
 * takes no action on the scroll values it receives.
 */
package app.detail;

import android.view.View;

import com.donkingliang.consecutivescroller.ConsecutiveScrollerLayout;

public final class ScrollCallback implements ConsecutiveScrollerLayout.OnScrollChangeListener {
    public final VodFilterFragment owner;
    public ScrollCallback(VodFilterFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onScrollChange(View v, int scrollY, int oldScrollY, int scrollState) {
    }
}
