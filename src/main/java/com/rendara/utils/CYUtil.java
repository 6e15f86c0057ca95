package com.rendara.utils;

import com.rendara.data.Dev;
import com.rendara.data.UsrInfo;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Request signatures: genS gives {sign, time} for a method (MD5 of app id, method, time and app
 * key); genXak sets the user's x-api-key (MD5 of user id, token and app key).
 */
public class CYUtil {

    public static String[] genS(String method) {
        Dev dev = Dev.Ins();
        // Unix seconds. The same time string goes into the sign and back to the caller, so both
        // have to be sent together.
        String time = String.valueOf(System.currentTimeMillis() / 1000);
        String sign = md5(String.format("%s%s%s%s", dev.getAppID(), method, time, dev.getAppKey()));
        return new String[]{sign, time};
    }

    public static void genXak(UsrInfo usrInfo) {
        if (null == usrInfo) {
            return;
        }
        // User id, token and app key are joined with no separator, so a new token needs a new xak.
        usrInfo.setXak(md5(String.format("%s%s%s", usrInfo.getUsrID(), usrInfo.getUsrTOKEN(), Dev.Ins().getAppKey())));
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder stringBuilder = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff gives 0..255, so each byte is exactly two lower-case hex digits: 16
                // bytes give 32 characters.
                stringBuilder.append(String.format("%02x", b & 0xff));
            }
            return stringBuilder.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
