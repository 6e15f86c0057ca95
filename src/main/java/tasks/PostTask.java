package tasks;

import app.ui.LoginMsgDialog;

/**
 * Work a dialog posts onto its own views for the next frame: mode 2 gives the login message
 * dialog's left (pay) button the focus once it is laid out.
 */
public final class PostTask implements Runnable {
    public final Object owner;
    public final int mode;

    public PostTask(Object owner, int mode) {
        this.owner = owner;
        this.mode = mode;
    }

    @Override
    public void run() {
        // Other modes do nothing; in mode 2 the owner must be a LoginMsgDialog, or the cast
        // throws.
        switch (mode) {
            case 2:
                ((LoginMsgDialog) owner).leftButton.requestFocus();
                break;
        }
    }
}
