/*
 * Turns one server reply into fields of this parser and writes into shared state: account, token,
 * expiry and flags go into the UsrInfo singleton, while notice text, notice duration and image
 * URLs are stored through AppAdapter and compared with what was stored before. A caller builds the
 * parser with an optional id and password, calls parse for each reply and then reads the getters,
 * which describe only the latest reply because parse starts with reset. When no new password has
 * arrived, getUsrPS falls back to the one given or stored.
 */
package com.rendara.handler;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.rendara.R;
import com.rendara.data.UpdateApp;
import com.rendara.data.UsrInfo;
import com.rendara.utils.AppAdapter;
import com.rendara.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import utils.JsonHelper;

/**
 * Reads the reply of login (1-1-2, 1-1-9) and heartbeat (1-1-3) into UsrInfo. The reply is one
 * JSON object (all fields but code optional):
 * <pre>
 * {"code":0, "msg":"..",                      code 0 = ok, any other = refused
 *  "client_id":"..", "password":"..",         the account the server gives this device
 *  "token":"..", "expire":365,                session token, days the account has left
 *  "heart_delay":300000,                      ms until the next heartbeat
 *  "need_pay":false, "need_password":false,   the account needs a card / a password
 *  "relogin":false,                           log in again (other host) before going on
 *  "notice":"..", "notice_duration":10000,    a notice and how long it shows (ms)
 *  "images":[".."],                           system image URLs
 *  "apps":[{"package_name":"..","url":"..","version":2,"tips":".."}]}   updates
 * </pre>
 * A reply is ok when code is 0 and a token is known. need_pay and need_password are read from a
 * refusal too, so the login dialog can offer the card payment.
 */
public class LoginParser {

    /**
     * 300000 ms, five minutes; used when a reply has no positive heart_delay.
     */
    public static final long DEF_HEART_DELAY = 5 * 60 * 1000;

    private Context mCtx;
    private UsrInfo usrInfo;
    private AppAdapter appAdapter;
    private String usrPS;
    private int code;
    private String msgStr;
    private boolean loginSerErr;
    private boolean needReLogin;
    private boolean noticeHaveUpdate;
    private String noticeStr;
    private long noticeShowTimeout;
    private boolean imgHaveUpdate;
    private List<UpdateApp> updateApps;
    private long nextHeartDelay;

    public LoginParser(Context context, String usrID, String usrPS) {
        mCtx = context.getApplicationContext();
        usrInfo = UsrInfo.Ins();
        appAdapter = AppAdapter.getInstance();
        // An empty id leaves the id already in UsrInfo in place.
        if (!TextUtils.isEmpty(usrID)) {
            usrInfo.setUsrID(usrID);
        }
        this.usrPS = usrPS;
        reset();
    }

    /** Forgets the last reply's result; the account data in UsrInfo stays. */
    public void reset() {
        code = -1;
        msgStr = "";
        loginSerErr = false;
        needReLogin = false;
        noticeHaveUpdate = false;
        noticeStr = "";
        noticeShowTimeout = 0;
        imgHaveUpdate = false;
        updateApps = new ArrayList<>();
        nextHeartDelay = DEF_HEART_DELAY;
    }

    public boolean parse(String val, String method) {
        reset();
        // Text that Utils.jsonIsErr rejects leaves the reset state, code -1, and changes nothing
        // in UsrInfo.
        if (Utils.jsonIsErr(val)) {
            return false;
        }
        JsonObject valObj = JsonParser.parseString(val).getAsJsonObject();
        code = JsonHelper.getAsInt(valObj, "code", -1);
        msgStr = JsonHelper.getAsString(valObj, "msg", "");
        // Read before the code check, so a refusal can still ask for a new login.
        needReLogin = getAsBoolean(valObj, "relogin");
        // A reply without need_pay or need_password keeps the value from an earlier reply.
        if (valObj.has("need_pay")) {
            usrInfo.setNeedPay(getAsBoolean(valObj, "need_pay"));
        }
        if (valObj.has("need_password")) {
            usrInfo.setNeedPS(getAsBoolean(valObj, "need_password"));
        }
        if (code != 0) {
            loginSerErr = true;
            // Makes tokenExpired true until a later ok reply brings a token.
            usrInfo.setUsrTOKEN("");
            return false;
        }
        String newUsrID = JsonHelper.getAsString(valObj, "client_id");
        String newUsrPS = JsonHelper.getAsString(valObj, "password");
        // The account is replaced and saved only when both id and password arrive; a reply with
        // only one of them changes neither.
        if (!TextUtils.isEmpty(newUsrID) && !TextUtils.isEmpty(newUsrPS)) {
            usrInfo.setUsrID(newUsrID);
            usrInfo.setUsrPS(newUsrPS);
            usrInfo.saveUserInfo(mCtx);
            usrPS = newUsrPS;
        }
        String token = JsonHelper.getAsString(valObj, "token");
        // A reply without a token keeps the previous one, so an ok reply that omits it still
        // returns true when a token was already known.
        if (!TextUtils.isEmpty(token)) {
            usrInfo.setUsrTOKEN(token);
        }
        if (valObj.has("expire")) {
            // Stored as the text of the int, e.g. 365 becomes "365".
            usrInfo.setExpire(String.valueOf(JsonHelper.getAsInt(valObj, "expire")));
        }
        long heartDelay = JsonHelper.getAsLong(valObj, "heart_delay");
        // A zero, negative or missing heart_delay leaves DEF_HEART_DELAY from reset.
        if (heartDelay > 0) {
            nextHeartDelay = heartDelay;
        }
        parseNotice(valObj);
        parseImages(valObj);
        parseUpdateApps(valObj);
        return !usrInfo.tokenExpired();
    }

    private void parseNotice(JsonObject valObj) {
        String notice = JsonHelper.getAsString(valObj, "notice");
        if (TextUtils.isEmpty(notice)) {
            return;
        }
        noticeStr = notice;
        noticeShowTimeout = JsonHelper.getAsLong(valObj, "notice_duration");
        String noticeKey = mCtx.getString(R.string.notice_text);
        // Compared before saving, so the flag is true only when the text differs from the notice
        // stored last time, and a repeat of the same notice gives false.
        noticeHaveUpdate = !notice.equals(appAdapter.getStr(noticeKey));
        appAdapter.saveStr(noticeKey, notice);
        // The duration is saved as decimal text next to the notice.
        appAdapter.saveStr(mCtx.getString(R.string.notice_duration), String.valueOf(noticeShowTimeout));
    }

    private void parseImages(JsonObject valObj) {
        JsonArray images = JsonHelper.getAsArray(valObj, "images");
        if (null == images) {
            return;
        }
        String imgKey = mCtx.getString(R.string.cache_img_urls);
        String imagesStr = images.toString();
        // Compares the array's JSON text, so the same URLs in another order count as an update.
        imgHaveUpdate = !imagesStr.equals(appAdapter.getStr(imgKey));
        appAdapter.saveStr(imgKey, imagesStr);
    }

    private void parseUpdateApps(JsonObject valObj) {
        JsonArray apps = JsonHelper.getAsArray(valObj, "apps");
        if (null == apps) {
            return;
        }
        for (JsonElement app : apps) {
            // Entries that are not objects are skipped, and objects without a package name or URL
            // are dropped after reading.
            if (!app.isJsonObject()) {
                continue;
            }
            JsonObject appObj = app.getAsJsonObject();
            UpdateApp updateApp = new UpdateApp();
            updateApp.setPackageName(JsonHelper.getAsString(appObj, "package_name"));
            updateApp.setUrl(JsonHelper.getAsString(appObj, "url"));
            updateApp.setVersion(JsonHelper.getAsInt(appObj, "version"));
            updateApp.setTips(JsonHelper.getAsString(appObj, "tips"));
            if (!TextUtils.isEmpty(updateApp.getPackageName()) && !TextUtils.isEmpty(updateApp.getUrl())) {
                updateApps.add(updateApp);
            }
        }
    }

    private static boolean getAsBoolean(JsonObject valObj, String key) {
        // Reads the value as text with "false" when absent; only text equal to true, ignoring
        // case, gives true.
        return Boolean.parseBoolean(JsonHelper.getAsString(valObj, key, "false"));
    }

    public String getUsrPS() {
        // Prefers the password given to the constructor or received in the last ok reply, else the
        // one in UsrInfo.
        return TextUtils.isEmpty(usrPS) ? usrInfo.getUsrPS() : usrPS;
    }

    public boolean isLoginSerErr() {
        return loginSerErr;
    }

    public boolean isNeedReLogin() {
        return needReLogin;
    }

    public int getCode() {
        return code;
    }

    public String getMsgStr() {
        return msgStr;
    }

    public void setMsgStr(String msgStr) {
        this.msgStr = msgStr;
    }

    public boolean isNoticeHaveUpdate() {
        return noticeHaveUpdate;
    }

    public String getNoticeStr() {
        return noticeStr;
    }

    public long getNoticeShowTimeout() {
        return noticeShowTimeout;
    }

    public boolean isImgHaveUpdate() {
        return imgHaveUpdate;
    }

    public List<UpdateApp> getUpdateApps() {
        return updateApps;
    }

    public long getNextHeartDelay() {
        return nextHeartDelay;
    }
}
