/*
 * When a dialog is dismissed, by any means, this tells MainActivity to dismiss its login message
 * dialog.
 */
package app.handlers;

import android.content.DialogInterface;

import com.zalvetor.MainActivity;

public final class MainDismissListener implements DialogInterface.OnDismissListener {
    public final MainActivity activity;

    public MainDismissListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        this.activity.dismissLoginMsgDialog();
    }
}
