/*
 * Process-wide holder of device settings: the setters store what the caller passes, and
 * checkHardware fills the two derived values, which stay null and 0 until it has been called.
 * Nothing here is synchronized except the lazy creation in Ins.
 */
package com.rendara.data;

import android.content.Context;
import android.os.Build;

import com.rendara.utils.Utils;

/**
 * The device and app settings given to ActCls.init, plus the hardware name and the app's
 * version code found by checkHardware.
 */
public class Dev {

    /**
     * Created on the first Ins call and never cleared, so the settings last for the life of the
     * process.
     */
    private static Dev ins;

    private String appID;
    private String appKey;
    private String innerHost;
    private String provider;
    private String contentTag;
    private boolean showTips;
    private int devType;
    private String hardware;
    private int verCode;

    public static synchronized Dev Ins() {
        if (null == ins) {
            ins = new Dev();
        }
        return ins;
    }

    public void checkHardware(Context context) {
        // Joins hardware and model with an underscore and strips all whitespace, so hardware "abc"
        // and model "Box 2 Pro" give "abc_Box2Pro".
        hardware = String.format("%s_%s", Build.HARDWARE, Build.MODEL).replaceAll("\\s", "");
        // The version code is looked up for the running app's own package name.
        verCode = Utils.getVerCode(context, context.getPackageName());
    }

    public String getHardware() {
        return hardware;
    }

    public int getVerCode() {
        return verCode;
    }

    public String getAppID() {
        return appID;
    }

    public void setAppID(String appID) {
        this.appID = appID;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getInnerHost() {
        return innerHost;
    }

    public void setInnerHost(String innerHost) {
        this.innerHost = innerHost;
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public String getContentTag() {
        return contentTag;
    }

    public void setContentTag(String contentTag) {
        this.contentTag = contentTag;
    }

    public boolean isShowTips() {
        return showTips;
    }

    public void setShowTips(boolean showTips) {
        this.showTips = showTips;
    }

    public int getDevType() {
        return devType;
    }

    public void setDevType(int devType) {
        this.devType = devType;
    }
}
