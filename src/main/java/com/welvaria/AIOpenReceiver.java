/*
 * Answers a registration request. When the request's category is 8, it broadcasts a register
 * action carrying this app's package name and that same category, and it ignores other actions and
 * categories.
 */
package com.welvaria;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

public class AIOpenReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        Bundle extras = intent.getExtras();
        if (TextUtils.isEmpty(action)) {
            return;
        }
        switch (action) {

            case "com.peasun.aispeech.action.app.register.require":
                // A missing category reads as -1, so only an explicit 8 triggers a reply.
                if (extras != null && extras.getLong("category", -1L) == 8L) {
                    try {
                        Intent registerIntent = new Intent();
                        registerIntent.setAction("com.peasun.aispeech.action.app.register");
                        Bundle bundle = new Bundle();
                        bundle.putString("package_name", context.getPackageName());
                        bundle.putLong("category", 8L);
                        registerIntent.putExtras(bundle);
                        context.sendBroadcast(registerIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;

            default:
        }
    }
}
