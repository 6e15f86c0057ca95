package controller;

import android.os.Handler;
import android.os.Looper;

/**
 * A movie listener of VodTaskManager: the handler that movie replies are posted to.
 */
public class MediaControllerManager extends Handler {

    /**
     * Replies posted here run on the given looper's thread.
     */
    public MediaControllerManager(Looper looper) {
        super(looper);
    }
}
