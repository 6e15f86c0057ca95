/*
 * Checks the Utils message helpers against a main-looper Handler. Robolectric's looper runs only
 * when the test advances virtual time, so delayed messages fire in idleFor. A second test checks
 * that EXUtils reads a stream delivered in parts.
 */
package com.rendara.utils;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.util.ArrayList;
import java.util.List;

import utils.EXUtils;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void aMessageReplacesThePendingOneOfTheSameWhat() {
        List<String> handled = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Records "what:obj", or "what:" plus the bundle's "k" string and arg1 when obj is
                // null. For example, bundle "b" with arg1 0 gives "21:b0".
                handled.add(msg.what + ":" + (null != msg.obj ? msg.obj : msg.getData().getString("k", "") + msg.arg1));
            }
        };
        Utils.sendMsg(handler, "first", 18);
        // Same what (18) while the first is still pending: only "second" is handled.
        Utils.sendMsg(handler, "second", 18);
        Bundle bundle = new Bundle();
        bundle.putString("k", "b");
        Utils.sendMsg(handler, bundle, 21);
        Utils.sendMsgArg1(handler, 5, 12, 500L);
        // The later arg1 (9) replaces the pending 5 under what 12, so "12:9" is recorded.
        Utils.sendMsgArg1(handler, 9, 12, 500L);
        Utils.sendMsg(handler, 11, 1000L);
        // Removed before its 1000 ms delay passes, so what 11 never appears.
        Utils.removeMsg(handler, 11);
        // Two virtual seconds cover both the 500 ms and the 1000 ms delays.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertEquals(List.of("18:second", "21:b0", "12:9"), handled);
    }

    @Test
    public void exUtilsReadsAStreamThatArrivesInPartsToTheEnd() {
        // SequenceInputStream ends its first part mid-text, so the reader must keep reading until
        // the whole stream is done. Each character is multi-byte UTF-8.
        InputStream in = new SequenceInputStream(new ByteArrayInputStream("山河".getBytes(UTF_8)),
                new ByteArrayInputStream("故人".getBytes(UTF_8)));
        assertEquals("山河故人", EXUtils.inputStreamToString(in));
    }
}
