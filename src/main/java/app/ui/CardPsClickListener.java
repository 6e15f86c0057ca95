/*
 * Password field click: clears the field and toggles the soft keyboard only when no touch did so
 * first, then always resets the guard for the next tap.
 */
package app.ui;

import android.view.View;

public final class CardPsClickListener implements View.OnClickListener {
    public final CardInputDialog dialog;

    @Override
    public final void onClick(View v) {
        if (!this.dialog.touchGuard) {
            this.dialog.cardPsInput.setText("");
            this.dialog.inputMethodManager.toggleSoftInput(0, 2);
        }
        this.dialog.touchGuard = false;
    }

    public CardPsClickListener(final CardInputDialog dialog) {
        this.dialog = dialog;
    }
}
