package com.welvaria;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AIOpenReceiverTest {
    @Test
    public void registerRequestOfCategoryEightIsAnswered() {
        Application app = RuntimeEnvironment.getApplication();
        Intent request = new Intent("com.peasun.aispeech.action.app.register.require");
        request.putExtra("category", 8L);
        new AIOpenReceiver().onReceive(app, request);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(1, sent.size());
        assertEquals("com.peasun.aispeech.action.app.register", sent.get(0).getAction());
        assertEquals("com.dream.hqyc.ai", sent.get(0).getStringExtra("package_name"));
    }
}
