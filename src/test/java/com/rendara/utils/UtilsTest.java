package com.rendara.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void aMessageReplacesThePendingOneOfTheSameWhat() {
        List<String> handled = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                handled.add(msg.what + ":" + (null != msg.obj ? msg.obj : msg.getData().getString("k", "") + msg.arg1));
            }
        };
        Utils.sendMsg(handler, "first", 18);
        Utils.sendMsg(handler, "second", 18);
        Bundle bundle = new Bundle();
        bundle.putString("k", "b");
        Utils.sendMsg(handler, bundle, 21);
        Utils.sendMsgArg1(handler, 5, 12, 500L);
        Utils.sendMsgArg1(handler, 9, 12, 500L);
        Utils.sendMsg(handler, 11, 1000L);
        Utils.removeMsg(handler, 11);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertEquals(List.of("18:second", "21:b0", "12:9"), handled);
    }
}
