package com.rendara.interfaces;

/**
 * Receives the download speed text ("12KB/S", "1.5MB/S") from ActCls.UpdateSpeedTask.
 */
public interface OnSpeedListener {

    /**
     * The text already carries its unit, so it can be shown as is.
     */
    void onSpeed(String speed);
}
