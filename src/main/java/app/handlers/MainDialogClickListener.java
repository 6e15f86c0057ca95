/*
 * Dialog button handler whose action is fixed at construction. Action 0 dismisses the dialog and
 * sends message 22 to the owner handler; any other action dismisses it and starts the init task
 * only if login has not succeeded.
 */
package app.handlers;

import android.content.DialogInterface;

import com.rendara.utils.Utils;
import com.zalvetor.MainActivity;

public final class MainDialogClickListener implements DialogInterface.OnClickListener {
    public final int action;
    public final MainActivity.MessageHandler owner;

    public MainDialogClickListener(MainActivity.MessageHandler handler, int i) {
        this.action = i;
        this.owner = handler;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.action) {
            case 0:
                MainActivity.MessageHandler handler = this.owner;
                dialogInterface.dismiss();
                Utils.sendMsg(handler, 22);
                return;
            default:
                MainActivity.MessageHandler handler2 = this.owner;
                dialogInterface.dismiss();
                // If login already succeeded, nothing more happens after the dismiss.
                if (!MainActivity.getExActer(handler2.activity).isLoginOK()) {
                    MainActivity.getExActer(handler2.activity).startInitTask(handler2.activity);
                    return;
                }
                return;
        }
    }
}
