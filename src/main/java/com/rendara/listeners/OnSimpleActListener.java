/*
 * Gives every OnActListener callback an empty body, so a subclass overrides only the callbacks it
 * handles, and any other callback ActCls sends is ignored.
 */
package com.rendara.listeners;

import com.rendara.interfaces.OnActListener;

import java.io.File;
import java.util.List;

/**
 * OnActListener with empty bodies, so a listener overrides only the callbacks it needs.
 */
public abstract class OnSimpleActListener implements OnActListener {

    /**
     * Activation and payment results are dropped unless a subclass overrides these two.
     */
    @Override
    public void onAct(boolean isOk, String msg) {
    }

    @Override
    public void onPay(boolean isOk, String msg) {
    }

    @Override
    public void onUpdate(File file, String tips) {
    }

    @Override
    public void onInfo(String info, long showTimeout) {
    }

    @Override
    public void onImg(List<String> imgUrls) {
    }

    @Override
    public void onToken() {
    }

    @Override
    public void onFeedBackLogNotify(String msg) {
    }

    @Override
    public void onPubIpAddOver() {
    }
}
