/*
 * Applies choices from the subtitle style panel to the detail screen's subtitle view: text size,
 * color and a placement option. Each call looks up the view again through DetailActivity, so the
 * styler keeps only the activity reference.
 */
package app.handlers;

import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.zalvetor.DetailActivity;

import ui.SubtitleStylePanel;

public final class DetailTextStyler implements SubtitleStylePanel.OnStyleChangedListener {
    public final DetailActivity activity;

    public DetailTextStyler(DetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void applyTextSize(int size) {
        DetailActivity.getSubtitleView(this.activity).setTextSize(size);
    }

    @Override
    public final void applyTextColor(String color) {
        DetailActivity.getSubtitleView(this.activity).setTextColor(Color.parseColor(color));
    }

    /**
     * Option 1 places text at the top, 2 at the center and 3 at the bottom, each centered
     * horizontally; any other nonzero value leaves the gravity as it was.
     */
    @Override
    public final void applyGravity(int option) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) DetailActivity.getSubtitleView(this.activity).getLayoutParams();
        // 0 is not a valid gravity option
        if (option == 0) {
            throw null;
        }
        switch (option) {
            case 1:
                DetailActivity.getSubtitleView(this.activity).setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                break;
            case 2:
                DetailActivity.getSubtitleView(this.activity).setGravity(Gravity.CENTER);
                break;
            case 3:
                DetailActivity.getSubtitleView(this.activity).setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                break;
        }
        // The params read before the switch are set back unchanged, which makes the view request a
        // new layout.
        DetailActivity.getSubtitleView(this.activity).setLayoutParams(layoutParams);
    }
}
