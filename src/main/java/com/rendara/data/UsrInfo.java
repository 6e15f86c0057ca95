/*
 * Process-wide account state behind a lazily created singleton: readUserInfo loads id and password
 * from the shared preferences and settles serial and MAC, login replies fill the token and flags
 * through the setters, saveUserInfo writes id and password back, reset drops the login result and
 * release also drops id and password in memory. confName picks the preference file and both cache
 * paths at the time of each call, so changing it after readUserInfo sends later saves to a
 * different file. Most members lock the instance; ipStr, addStr, the cache paths and toString do
 * not.
 */
package com.rendara.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.rendara.utils.Utils;

import java.io.File;
import java.net.NetworkInterface;
import java.security.SecureRandom;
import java.util.Locale;

/**
 * The account of this device: the id and password the server gave (kept in the preferences
 * named by the conf name), the device serial and MAC, and what the last login reply said
 * (token, expiry days, need-pay, need-password). The token is empty until a login succeeds.
 */
public class UsrInfo {

    private static final String KEY_ID = "usr_id";
    private static final String KEY_PS = "usr_ps";
    private static final String KEY_MAC = "usr_mac";

    private static UsrInfo ins;

    /**
     * Default preference and cache-file prefix; setConfName ignores null or empty names, so it
     * never becomes empty.
     */
    private String confName = "conf";
    private String usrID;
    private String usrPS;
    private String usrSN;
    private String usrTOKEN;
    private String usrMAC;
    /**
     * Kept as text, "0" when no login has reported an expiry.
     */
    private String expire = "0";
    private boolean needPS;
    private boolean needPay;
    private String xak;
    private String ipStr;
    private String addStr;

    public static synchronized UsrInfo Ins() {
        if (null == ins) {
            ins = new UsrInfo();
        }
        return ins;
    }

    public synchronized void setConfName(String confName) {
        if (!TextUtils.isEmpty(confName)) {
            this.confName = confName;
        }
    }

    /** Forgets what the last login said; the stored account stays. */
    public synchronized void reset() {
        usrTOKEN = "";
        expire = "0";
        needPS = false;
        needPay = false;
        xak = "";
    }

    public synchronized void release() {
        reset();
        usrID = null;
        usrPS = null;
    }

    /** Reads the stored account and the device serial and MAC. */
    public synchronized void readUserInfo(Context context) {
        SharedPreferences preferences = getPreferences(context);
        usrID = preferences.getString(KEY_ID, "");
        usrPS = preferences.getString(KEY_PS, "");
        usrMAC = readMac(preferences);
        String serial = android.os.Build.SERIAL;
        // When Build.SERIAL is empty or the platform's unknown marker, the MAC without colons is
        // used instead, so 02:1A:2B:3C:4D:5E gives 021A2B3C4D5E.
        usrSN = TextUtils.isEmpty(serial) || android.os.Build.UNKNOWN.equals(serial) ? usrMAC.replace(":", "") : serial;
    }

    /** Stores the account the server gave. */
    public synchronized void saveUserInfo(Context context) {
        // Writes only id and password, asynchronously through apply; the MAC is stored by readMac,
        // and token and flags are not persisted here.
        getPreferences(context).edit().putString(KEY_ID, usrID).putString(KEY_PS, usrPS).apply();
    }

    private SharedPreferences getPreferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(confName, Context.MODE_PRIVATE);
    }

    private static String readMac(SharedPreferences preferences) {
        // Tries eth0 first, then wlan0, accepting only a 6-byte hardware address; a missing
        // interface or any exception moves on to the next name.
        for (String name : new String[]{"eth0", "wlan0"}) {
            try {
                NetworkInterface networkInterface = NetworkInterface.getByName(name);
                byte[] address = null == networkInterface ? null : networkInterface.getHardwareAddress();
                if (null != address && address.length == 6) {
                    return formatMac(address);
                }
            } catch (Exception e) {
            }
        }
        // With neither interface usable, a MAC generated once is kept in the preferences so the
        // same value comes back on later runs.
        String mac = preferences.getString(KEY_MAC, "");
        if (TextUtils.isEmpty(mac)) {
            byte[] address = new byte[6];
            new SecureRandom().nextBytes(address);
            // a locally administered unicast address
            address[0] = (byte) ((address[0] & 0xfc) | 0x02);
            mac = formatMac(address);
            preferences.edit().putString(KEY_MAC, mac).apply();
        }
        return mac;
    }

    private static String formatMac(byte[] address) {
        StringBuilder stringBuilder = new StringBuilder();
        for (byte b : address) {
            if (stringBuilder.length() > 0) {
                stringBuilder.append(':');
            }
            // Masking with 0xff turns the signed byte into 0 to 255, so byte -1 prints as FF
            // rather than a sign-extended value; Locale.US keeps the hex digits ASCII.
            stringBuilder.append(String.format(Locale.US, "%02X", b & 0xff));
        }
        return stringBuilder.toString();
    }

    public String getCacheLoginPath(Context context) {
        // Both cache files sit in Utils.getRootPath under the conf name, e.g. conf_login.cache and
        // conf_heart.cache by default.
        return Utils.getRootPath(context) + File.separator + confName + "_login.cache";
    }

    public String getCacheHeartPath(Context context) {
        return Utils.getRootPath(context) + File.separator + confName + "_heart.cache";
    }

    public synchronized boolean tokenExpired() {
        // Only checks that a token is present; expire is not consulted.
        return TextUtils.isEmpty(usrTOKEN);
    }

    public boolean ipIsOK() {
        return !TextUtils.isEmpty(ipStr);
    }

    public boolean addrIsOK() {
        return !TextUtils.isEmpty(addStr);
    }

    public synchronized String getUsrID() {
        return usrID;
    }

    public synchronized void setUsrID(String usrID) {
        this.usrID = usrID;
    }

    public synchronized String getUsrPS() {
        return usrPS;
    }

    public synchronized void setUsrPS(String usrPS) {
        this.usrPS = usrPS;
    }

    public synchronized String getUsrSN() {
        return usrSN;
    }

    public synchronized void setUsrSN(String usrSN) {
        this.usrSN = usrSN;
    }

    public synchronized String getUsrTOKEN() {
        return usrTOKEN;
    }

    public synchronized void setUsrTOKEN(String usrTOKEN) {
        this.usrTOKEN = usrTOKEN;
    }

    public synchronized String getUsrMAC() {
        return usrMAC;
    }

    public synchronized String getExpire() {
        return expire;
    }

    public synchronized void setExpire(String expire) {
        this.expire = expire;
    }

    public synchronized boolean isNeedPS() {
        return needPS;
    }

    public synchronized void setNeedPS(boolean needPS) {
        this.needPS = needPS;
    }

    public synchronized boolean isNeedPay() {
        return needPay;
    }

    public synchronized void setNeedPay(boolean needPay) {
        this.needPay = needPay;
    }

    public synchronized String getXak() {
        return xak;
    }

    public synchronized void setXak(String xak) {
        this.xak = xak;
    }

    public String getIpStr() {
        return ipStr;
    }

    public void setIpStr(String ipStr) {
        this.ipStr = ipStr;
    }

    public String getAddStr() {
        return addStr;
    }

    public void setAddStr(String addStr) {
        this.addStr = addStr;
    }

    @Override
    public String toString() {
        return "UsrInfo{usrID='" + usrID + "', usrSN='" + usrSN + "', usrMAC='" + usrMAC + "', expire='" + expire
                + "', needPay=" + needPay + ", needPS=" + needPS + ", hasToken=" + !tokenExpired() + "}";
    }
}
