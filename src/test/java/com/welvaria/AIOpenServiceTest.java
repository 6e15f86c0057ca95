package com.welvaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;

import com.melmeria.db.datas.TitleData;
import com.rendara.data.UsrInfo;
import com.zalnevan.VoiceShowPage;
import com.zalvetor.MainActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.search.SpeechManager;
import standin.SpeechDataHandler;
import standin.StandIn;
import start.Start;

/**
 * J13-J15: behind the licence (the test sets the accepted account itself, as the refused login
 * never does) the speech data loads; a search another app sent before that is then run, and a
 * spoken request after it.
 */
@RunWith(RobolectricTestRunner.class)
public class AIOpenServiceTest {
    @BeforeClass
    public static void servers() throws Exception {
        StandIn.start();
    }

    @AfterClass
    public static void stopServers() {
        StandIn.stop();
    }

    private static Object page(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(com.dream.hqyc.ai.R.id.main_fragment_container);
    }

    @Test
    public void aSearchFromAnotherAppRunsOnceTheSpeechDataIsLoaded() {
        final Start.Driver driver = Start.Driver.launch();
        final MainActivity activity = (MainActivity) driver.top();
        driver.settle(2000);
        final SpeechManager speech = SpeechManager.getInstance();
        assertTrue(!speech.isDataReady());

        final Intent search = new Intent("com.peasun.aispeech.action.video")
                .putExtra("common", "search").putExtra("keyword", "我想看赤焰追击");
        Robolectric.buildService(AIOpenService.class, search).create().startCommand(0, 1);
        assertEquals("我想看赤焰追击", AIOpenService.pendingSearch.get());
        // The running service answers the assistant's register request.
        activity.sendBroadcast(new Intent("com.peasun.aispeech.action.app.register.require").putExtra("category", 8L));
        driver.settle(100);
        boolean registered = false;
        for (Intent sent : shadowOf(activity.getApplication()).getBroadcastIntents())
            registered |= "com.peasun.aispeech.action.app.register".equals(sent.getAction());
        assertTrue(registered);

        UsrInfo.Ins().setUsrTOKEN("token-of-the-test");
        UsrInfo.Ins().setExpire("30");
        activity.dismissLoginMsgDialog();
        new MainActivity.ActListener(activity).onAct(true, "");
        for (int i = 0; i < 120 && !(page(activity) instanceof VoiceShowPage); i++) {
            driver.settle(250);
        }
        assertTrue(speech.isDataReady());
        final File titleIndex = new File(speech.dataPath, "lucene/VOD_TITLE/" + SpeechDataHandler.VERSION);
        assertTrue(titleIndex.list().length >= 4);
        assertTrue(page(activity) instanceof VoiceShowPage);
        final VoiceShowPage page = (VoiceShowPage) page(activity);
        assertEquals("VOD_TITLE", page.meanParser.queryDBCon);
        final List<TitleData> saved = speech.queryTitleDataList("VOD_TITLE", 0, 18, page.meanParser.timestamp);
        assertEquals("赤焰追擊", saved.get(0).getSrcText());
        assertEquals(101, saved.get(0).getMid());

        // J13: the SEARCH key starts the recogniser; an actor's name lists that actor's titles.
        driver.key(KeyEvent.KEYCODE_SEARCH);
        driver.say("林子豪的电影");
        final VoiceShowPage actorPage = (VoiceShowPage) page(activity);
        assertEquals("VOD_TITLE", actorPage.meanParser.queryDBCon);
        final List<Integer> mids = new ArrayList<>();
        for (TitleData title : speech.queryTitleDataList("VOD_TITLE", 0, 18, actorPage.meanParser.timestamp))
            mids.add(title.getMid());
        assertTrue(mids.toString(), mids.contains(101) && mids.contains(108) && !mids.contains(102));
    }
}
