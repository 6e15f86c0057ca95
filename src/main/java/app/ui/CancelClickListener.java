/*
 * Cancel click: unless a touch already handled this tap, marks the dialog not submitted and
 * dismisses it, so onStop reads empty card fields.
 */
package app.ui;

import android.view.View;

public final class CancelClickListener implements View.OnClickListener {
    public final CardInputDialog dialog;

    @Override
    public final void onClick(View v) {
        if (!this.dialog.touchGuard) {
            this.dialog.submitted = false;
            this.dialog.dismiss();
        }
    }

    public CancelClickListener(final CardInputDialog dialog) {
        this.dialog = dialog;
    }
}
