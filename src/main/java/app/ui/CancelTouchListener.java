/*
 * Cancel touch: sets the shared guard so the click from the same tap is skipped, then dismisses as
 * not submitted on the first touch event, without waiting for the lift.
 */
package app.ui;

import android.view.MotionEvent;
import android.view.View;

public final class CancelTouchListener implements View.OnTouchListener {
    public final CardInputDialog dialog;

    @Override
    public final boolean onTouch(View v, MotionEvent s) {
        this.dialog.touchGuard = true;
        this.dialog.submitted = false;
        this.dialog.dismiss();
        return false;
    }

    public CancelTouchListener(final CardInputDialog dialog) {
        this.dialog = dialog;
    }
}
