package com.rendara.data;

/**
 * Holder for the apps related to this one; it keeps nothing yet, so release only drops the
 * instance.
 */
public class RelativeAppHelper {

    private static RelativeAppHelper ins;

    public static synchronized RelativeAppHelper Ins() {
        if (null == ins) {
            ins = new RelativeAppHelper();
        }
        return ins;
    }

    public void release() {
        // Uses the same class lock as the static synchronized Ins, so the two never interleave.
        // The next Ins makes a fresh instance.
        synchronized (RelativeAppHelper.class) {
            ins = null;
        }
    }
}
