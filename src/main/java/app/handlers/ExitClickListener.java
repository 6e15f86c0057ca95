/*
 * Dialog button listener that ends the whole process with System.exit(0), whichever button was
 * pressed.
 */
package app.handlers;

import android.content.DialogInterface;

public final class ExitClickListener implements DialogInterface.OnClickListener {
    public static final ExitClickListener instance = new ExitClickListener();

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        System.exit(0);
    }
}
