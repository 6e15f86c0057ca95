package controller;

import android.os.Handler;
import android.os.Looper;

/**
 * A kind listener of VodTaskManager: the handler that kind replies are posted to.
 */
public class KindControllerManager extends Handler {

    /**
     * Replies posted here run on the given looper's thread.
     */
    public KindControllerManager(Looper looper) {
        super(looper);
    }
}
