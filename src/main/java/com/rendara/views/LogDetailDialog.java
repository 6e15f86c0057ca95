/*
 * Defines an Android Dialog base whose three constructors pass their arguments straight to Dialog,
 * leaving each concrete subclass to implement loadLogDetail with a filter string.
 */
package com.rendara.views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

public abstract class LogDetailDialog extends Dialog {
    public LogDetailDialog(Context context) {
        super(context);
    }

    public LogDetailDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public LogDetailDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    // 抽象方法，需要子类重写
    public abstract void loadLogDetail(String filter);

}
