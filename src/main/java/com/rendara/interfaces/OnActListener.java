package com.rendara.interfaces;

import java.io.File;
import java.util.List;

/**
 * Account callbacks sent by ActCls from its worker threads: activation result, card payment,
 * a downloaded update, notices, system images, a refreshed token, log upload and public ip.
 */
public interface OnActListener {

    void onAct(boolean isOk, String msg);

    void onPay(boolean isOk, String msg);

    /**
     * Like every callback here, this runs on a worker thread, so UI work has to be posted to the
     * main thread.
     */
    void onUpdate(File file, String tips);

    void onInfo(String info, long showTimeout);

    void onImg(List<String> imgUrls);

    void onToken();

    void onFeedBackLogNotify(String msg);

    void onPubIpAddOver();
}
