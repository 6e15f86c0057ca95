package com.rendara.utils;

import android.content.Context;
import android.util.Log;

import com.rendara.cls.ActCls;

/**
 * Log helper: d/e go to logcat; dWithLog/eWithLog also append the text to the app's log file
 * (ActCls.wLog), the file that is uploaded by FTP after a failed login.
 */
public class MLog {

    private static Context appContext;

    public static void init(Context context) {
        // Only the application context is kept, so an activity passed here is not held alive.
        appContext = null == context ? null : context.getApplicationContext();
    }

    public static void d(String tag, String msg) {
        Log.d(String.valueOf(tag), String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(String.valueOf(tag), String.valueOf(msg));
    }

    /**
     * The text also goes to the file that gets uploaded, so it should hold nothing that must stay
     * on the device.
     */
    public static void dWithLog(String tag, String msg) {
        d(tag, msg);
        ActCls.wLog(appContext, String.format("%s: %s", tag, msg));
    }

    public static void eWithLog(String tag, String msg) {
        e(tag, msg);
        ActCls.wLog(appContext, String.format("%s: %s", tag, msg));
    }
}
