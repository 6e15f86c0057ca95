/*
 * Service that registers an AIOpenReceiver for the video and registration-request actions for its
 * whole lifetime and unregisters it in onDestroy. A started intent with the video action and a
 * "search" command sends its keyword to SpeechManager at once when the data is ready, or else
 * parks it in pendingSearch. Binding is refused, so the service works only when started.
 */
package com.welvaria;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BaseBundle;
import android.os.IBinder;
import android.text.TextUtils;

import com.zalvetor.MainActivity;

import app.search.SpeechManager;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

public class AIOpenService extends Service {

    public AIOpenReceiver receiver = null;
    // keyword held until the speech data is ready
    public static AtomicReference<String>pendingSearch=new AtomicReference<>();
    @Override // android.app.Service
    public final void onCreate() {
        super.onCreate();
        this.receiver = new AIOpenReceiver();
        IntentFilter intentFilter = new IntentFilter();

        intentFilter.addAction("com.peasun.aispeech.action.video");
        intentFilter.addAction("com.peasun.aispeech.action.app.register.require");

        registerReceiver(this.receiver, intentFilter);
    }
    @Override // android.app.Service
    public final void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    @Override // android.app.Service
    public final int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            BaseBundle extras = intent.getExtras();
            String action = intent.getAction();
            if (!TextUtils.isEmpty(action)) {
                if (action.equals("com.peasun.aispeech.action.video") && extras != null) {
                    String command = extras.getString("common");
                    if (!TextUtils.isEmpty(command)) {
                        String keyword;
                        if ("search".equals(command)) {
                            // A missing keyword stays null and is forwarded or stored as null.
                            keyword = extras.getString("keyword");
                            if (SpeechManager.getInstance().isDataReady()) {
                                ArrayList<String> keywords = new ArrayList<>();
                                keywords.add(keyword);
                                // The keyword is wrapped in a one-element list for
                                // handleSpeechResult, with MainActivity's static handler as the
                                // target.
                                SpeechManager.getInstance().handleSpeechResult(this, MainActivity.mHandler, keywords);
                            }else{
                                pendingSearch.set(keyword);
                            }
                        } else if ("control".equals(command)) {
                            extras.getString("action");

                            extras.getString("PlayIndex");
                        }
                    }
                }
            }
        }
        // Returns Service's default start mode, so restart after the process is killed follows the
        // platform default.
        return super.onStartCommand(intent, flags, startId);
    }


    @Override // android.app.Service
    public final IBinder onBind(Intent intent) {
        return null;
    }
}
