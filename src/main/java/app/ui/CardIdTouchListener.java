/*
 * Card-number field touch: the first event of a tap sets the guard, clears the field and toggles
 * the keyboard, and later events return early until the click resets the guard. Returning false
 * lets the field still take focus and fire its click.
 */
package app.ui;

import android.view.MotionEvent;
import android.view.View;

public final class CardIdTouchListener implements View.OnTouchListener {
    public final CardInputDialog dialog;

    @Override
    public final boolean onTouch(View v, MotionEvent s) {
        if (this.dialog.touchGuard)
            return false;
        this.dialog.touchGuard = true;

        this.dialog.cardIdInput.setText("");
        this.dialog.inputMethodManager.toggleSoftInput(0, 2);
        return false;
    }

    public CardIdTouchListener(final CardInputDialog dialog) {
        this.dialog = dialog;
    }
}
