/*
 * Gathers stateless static helpers used across the app. The message helpers first remove any
 * queued message with the same what, so repeated sends collapse into one pending message. The file
 * helpers read and write whole files as UTF-8 and turn failures into an empty string or false. The
 * package helpers query the PackageManager and start install or launch intents. The remaining
 * helpers build nonces and GMT+8 timestamps, test JSON replies and check connectivity;
 * getPubIPInfo makes a blocking HTTP request through OKHttpUtils.
 */
package com.rendara.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import androidx.core.content.FileProvider;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Shared helpers: handler messages, files, package info, time and nonce strings, network state.
 */
public class Utils {

    /**
     * The 62 letters and digits a nonce is drawn from, each with equal chance.
     */
    private static final String NONCE_CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    /**
     * One SecureRandom, created once, serves every nonce.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    /*--消息: a new message replaces a pending one with the same what--*/
    public static void sendMsg(Handler handler, int what) {
        sendMsg(handler, what, 0L);
    }

    public static void sendMsg(Handler handler, int what, long delay) {
        if (null == handler) {
            return;
        }
        // Removing first means that two quick sends of what 3 with a 500 ms delay deliver one
        // message, 500 ms after the second send.
        handler.removeMessages(what);
        handler.sendEmptyMessageDelayed(what, delay);
    }

    public static void sendMsg(Handler handler, Bundle data, int what) {
        sendMsg(handler, data, what, 0L);
    }

    public static void sendMsg(Handler handler, Bundle data, int what, long delay) {
        if (null == handler) {
            return;
        }
        handler.removeMessages(what);
        // obtainMessage takes a Message from the global pool that is already aimed at this
        // handler.
        Message msg = handler.obtainMessage(what);
        msg.setData(data);
        handler.sendMessageDelayed(msg, delay);
    }

    public static void sendMsg(Handler handler, Object obj, int what) {
        if (null == handler) {
            return;
        }
        handler.removeMessages(what);
        // This variant has no delay; the receiver reads the object from msg.obj.
        handler.sendMessage(handler.obtainMessage(what, obj));
    }

    public static void sendMsgArg1(Handler handler, int arg1, int what, long delay) {
        sendMsgArg12(handler, arg1, 0, what, delay);
    }

    public static void sendMsgArg12(Handler handler, int arg1, int arg2, int what, long delay) {
        if (null == handler) {
            return;
        }
        handler.removeMessages(what);
        // arg1 and arg2 travel as ints inside the message, so no Bundle or object is needed;
        // sendMsgArg1 passes 0 as arg2.
        handler.sendMessageDelayed(handler.obtainMessage(what, arg1, arg2), delay);
    }

    public static void removeMsg(Handler handler, int what) {
        if (null != handler) {
            handler.removeMessages(what);
        }
    }

    /*--视图--*/
    public static void changeViewFocus(View view, boolean focusable, boolean requestFocus) {
        if (null == view) {
            return;
        }
        view.setFocusable(focusable);
        // Both flags are set so focus works the same for key navigation and in touch mode;
        // requestFocus can still be refused by a view that is not shown.
        view.setFocusableInTouchMode(focusable);
        if (requestFocus) {
            view.requestFocus();
        }
    }

    /*--文件--*/
    public static String getRootPath(Context context) {
        // getFilesDir is the app's private internal storage; the folder is created if it is
        // missing before its path is returned.
        File dir = context.getApplicationContext().getFilesDir();
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    public static String getFileContentForPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        File file = new File(path);
        // isFile is false for both a missing path and a directory, so either gives "", as a read
        // error does.
        if (!file.isFile()) {
            return "";
        }
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    public static boolean saveFileContentForPath(String path, String content) {
        if (TextUtils.isEmpty(path) || null == content) {
            return false;
        }
        try {
            File file = new File(path);
            File parent = file.getParentFile();
            // Missing parent folders are created first; Files.write then creates the file or
            // truncates it, so old content is replaced and not appended.
            if (null != parent && !parent.exists()) {
                parent.mkdirs();
            }
            Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean deleteFilePath(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        // A missing file gives false without a delete attempt, and a failed delete also gives
        // false.
        return file.exists() && file.delete();
    }

    /*--应用--*/
    public static int getVerCode(Context context, String packageName) {
        try {
            // 0 stands for a package that is not installed or cannot be read.
            return context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    public static PackageInfo getDiskApkPackageInfo(Context context, String apkPath) {
        try {
            // Reads the manifest of an APK file on disk that need not be installed; the
            // PackageManager returns null when the file cannot be parsed.
            return context.getPackageManager().getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
        } catch (Exception e) {
            return null;
        }
    }

    public static void installAPKF(Context context, String authority, File apkFile) {
        if (null == context || null == apkFile || !apkFile.exists()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // FLAG_ACTIVITY_NEW_TASK is needed because the context may not be an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, authority, apkFile);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(apkFile);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    public static boolean startAppWithDatas(Context context, Bundle datas, String packageName) {
        if (null == context || TextUtils.isEmpty(packageName)) {
            return false;
        }
        // The launch intent is null for a package that is not installed or has no launcher
        // activity, which gives false.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (null == intent) {
            return false;
        }
        if (null != datas) {
            intent.putExtras(datas);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /*--字符串--*/
    public static String genNonceStr() {
        StringBuilder stringBuilder = new StringBuilder(16);
        for (int i = 0; i < 16; i++) {
            // 16 picks from 62 characters give 62^16 possible strings.
            stringBuilder.append(NONCE_CHARS.charAt(RANDOM.nextInt(NONCE_CHARS.length())));
        }
        return stringBuilder.toString();
    }

    /** Beijing time (GMT+8) as yyyyMMddHHmmss, usable in a file name. */
    public static String genGMT8_FullTime() {
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe; the
        // result is always 14 digits, from year to second.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        return format.format(new Date());
    }

    /** True when the text is not a JSON object (an error page, an empty or cut reply). */
    public static boolean jsonIsErr(String json) {
        if (TextUtils.isEmpty(json)) {
            return true;
        }
        try {
            JsonElement element = JsonParser.parseString(json);
            // A JSON array, string or number parses without error but still counts as an error
            // here, since only an object passes.
            return !(element instanceof JsonObject);
        } catch (Exception e) {
            return true;
        }
    }

    /*--网络--*/
    public static boolean isNetAvailable(Context context) {
        if (null == context) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (null == manager) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        // getActiveNetworkInfo is null when there is no network; isConnected then tells whether
        // the active one can carry traffic.
        return null != info && info.isConnected();
    }

    /**
     * The public address and ip of this device, from the geo lookup (ip-api.com):
     * {addr, ip}; both empty when the lookup fails.
     */
    public static String[] getPubIPInfo() {
        String[] ipAndAddr = new String[]{"", ""};
        try {
            // A failed fetch returns "", which does not parse as an object, so the catch leaves
            // both fields empty.
            String valStr = OKHttpUtils.getIns().getUrlStr("http://ip-api.com/json/");
            JsonObject valObj = JsonParser.parseString(valStr).getAsJsonObject();
            // The ip is stored before the address is built, so if a later step throws, the result
            // keeps the ip with an empty address.
            ipAndAddr[1] = valObj.get("query").getAsString();
            StringBuilder addr = new StringBuilder();
            for (String key : new String[]{"country", "regionName", "city"}) {
                if (valObj.has(key) && !valObj.get(key).isJsonNull()) {
                    // Present fields are joined by spaces and the trailing space is trimmed;
                    // country A, region B and city C give "A B C".
                    addr.append(valObj.get(key).getAsString()).append(' ');
                }
            }
            ipAndAddr[0] = addr.toString().trim();
        } catch (Exception e) {
        }
        return ipAndAddr;
    }
}
