/*
 * Click listener whose target type depends on action: 0 treats it as a SearchActivity and runs a
 * search from its edit field, and any other value treats it as an UpdateDialog and installs its
 * APK file.
 */
package app.handlers;

import android.view.View;

import com.rendara.utils.Utils;
import com.zalvetor.SearchActivity;

import app.ui.UpdateDialog;

public final class SearchClickListener implements View.OnClickListener {
    public final int action;
    public final Object target;

    public SearchClickListener(Object target, int action) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        // The casts below throw ClassCastException if target does not match the action given.
        switch (this.action) {
            case 0:
                SearchActivity.searchFromEdit((SearchActivity) this.target);
                return;
            default:
                UpdateDialog updateDialog = (UpdateDialog) this.target;
                Utils.installAPKF(updateDialog.context, "com.dream.hqyc.ai.fileprovider", updateDialog.apkFile);
                return;
        }
    }
}
