package app.handlers;

import android.view.View;

import com.zalvetor.DetailActivity;

/**
 * Posted to hide the activity's op view once it runs.
 */
public final class HideViewRunnable implements Runnable {
    public final DetailActivity activity;

    public HideViewRunnable(DetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // GONE, so the view also gives up its layout space.
        DetailActivity.getOpV(this.activity).setVisibility(View.GONE);
    }
}
