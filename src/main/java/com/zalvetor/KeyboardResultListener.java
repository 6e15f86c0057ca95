/*
 * Carries the search screen to the keyboard dialog; showSearchKeyBoard attaches a new one to each
 * dialog.
 */
package com.zalvetor;

import app.ui.SearchKeyboardDialog;

public final class KeyboardResultListener implements SearchKeyboardDialog.OnResultListener {

    public final SearchActivity activity;

    public KeyboardResultListener(SearchActivity activity) {
        this.activity = activity;
    }


}
