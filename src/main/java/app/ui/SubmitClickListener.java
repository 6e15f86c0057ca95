/*
 * Submit click: unless a touch already submitted, marks the dialog submitted and dismisses it, so
 * onStop reads the typed card.
 */
package app.ui;

import android.view.View;

public final class SubmitClickListener implements View.OnClickListener {
    public final CardInputDialog dialog;

    @Override
    public final void onClick(View v) {
        if (!this.dialog.touchGuard) {
            this.dialog.submitted = true;
            this.dialog.dismiss();
        }
    }

    public SubmitClickListener(final CardInputDialog dialog) {
        this.dialog = dialog;
    }
}
