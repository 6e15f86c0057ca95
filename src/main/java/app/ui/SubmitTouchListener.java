package app.ui;

import android.view.MotionEvent;
import android.view.View;

public final class SubmitTouchListener implements View.OnTouchListener {
    public final CardInputDialog dialog;

    @Override
    public final boolean onTouch(View v, MotionEvent e) {
        // Only the lift submits. Setting the guard first makes the click that follows this touch a
        // no-op, so dismiss runs once.
        if (e.getAction() != MotionEvent.ACTION_UP)
            return false;
        this.dialog.touchGuard = true;
        this.dialog.submitted = true;
        this.dialog.dismiss();
        // Returning false leaves the event to the click listener, which the guard then blocks.
        return false;
    }

    public SubmitTouchListener(final CardInputDialog dialog) {
        this.dialog = dialog;
    }
}
