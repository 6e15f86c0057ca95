/*
 * Opens one output stream per instance in the constructor and keeps it until release. Each
 * writeLog call prefixes the text with a GMT+8 timestamp and flushes at once, so lines reach the
 * file even if the process ends before release.
 */
package com.rendara.utils;

import android.content.Context;

import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Writes log text to a file in the app's files folder, opened with the given
 * Context.openFileOutput mode (0: replace the file, Context.MODE_APPEND: append).
 */
public class FileLog {

    private static final String TAG = FileLog.class.getSimpleName();

    private FileOutputStream out;

    public FileLog(Context context, String name, int mode) {
        try {
            // If opening fails, out stays null and every later writeLog does nothing.
            out = context.openFileOutput(name, mode);
        } catch (Exception e) {
            MLog.e(TAG, "open " + name + " err: " + e.getMessage());
        }
    }

    public void writeLog(String log) {
        if (null == out || null == log) {
            return;
        }
        try {
            out.write(String.format("%s %s\n", Utils.genGMT8_FullTime(), log).getBytes(StandardCharsets.UTF_8));
            out.flush();
        } catch (Exception e) {
            MLog.e(TAG, "writeLog err: " + e.getMessage());
        }
    }

    public void release() {
        try {
            if (null != out) {
                out.close();
            }
        } catch (Exception e) {
        }
        // Cleared even when close throws, so a released logger ignores further writes.
        out = null;
    }
}
