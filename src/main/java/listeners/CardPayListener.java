package listeners;

import android.os.Handler;

import app.ui.CardInputDialog;

/**
 * The card dialog's result listener: carries the handler of the activity that opened the dialog,
 * through which the card is paid and the result comes back.
 */
public final class CardPayListener implements CardInputDialog.ResultListener {
    public final Handler handler;

    public CardPayListener(Handler handler) {
        this.handler = handler;
    }

    @Override
    public Handler getHandler() {
        // Always the handler given to the constructor; the field is final.
        return handler;
    }
}
