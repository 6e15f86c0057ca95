package com.welvaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;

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
import java.util.List;

import app.search.SpeechManager;
import standin.SpeechDataHandler;
import standin.DataHostHandler;
import standin.StandIn;
import start.Start;

/**
 * Speech data and other apps' searches: behind the licence (the test sets the accepted account
 * itself, as the refused login never does) the speech data loads; a search another app sent
 * before that is then run.
 */
@RunWith(RobolectricTestRunner.class)
public class AIOpenServiceTest {
    @BeforeClass
    public static void servers() throws Exception {
        StandIn.start();
        // An empty update list keeps an update dialog from covering the voice page.
        DataHostHandler.setUpdateList("[]"); // no update dialog over the voice page
    }

    @AfterClass
    public static void stopServers() {
        DataHostHandler.setUpdateList(null);
        StandIn.stop();
    }

    private static Object page(MainActivity activity) {
        // Whatever fragment the main container currently holds. The test polls it until it is a
        // VoiceShowPage.
        return activity.getSupportFragmentManager().findFragmentById(com.dream.hqyc.ai.R.id.main_fragment_container);
    }

    @Test
    public void aSearchFromAnotherAppRunsOnceTheSpeechDataIsLoaded() throws Exception {
        final Start.Driver driver = Start.Driver.launch();
        final MainActivity activity = (MainActivity) driver.top();
        driver.settle(2000);
        final SpeechManager speech = SpeechManager.getInstance();
        // Before any accepted login, the speech data must not be ready, so the search has to wait.
        assertTrue(!speech.isDataReady());

        // the assistant's start, resolved by its action and this package as Android resolves another app's
        final Intent search = new Intent("com.peasun.aispeech.action.video").setPackage(activity.getPackageName())
                .putExtra("common", "search").putExtra("keyword", "我想看赤焰追击");
        // Resolving through the package manager checks the manifest's intent filter instead of
        // naming the service class.
        final ResolveInfo found = activity.getPackageManager().resolveService(search, 0);
        assertNotNull(found);
        // create followed by startCommand with flags 0 and startId 1 delivers the intent as a
        // service start would.
        Robolectric.buildService(Class.forName(found.serviceInfo.name).asSubclass(Service.class), search).create().startCommand(0, 1);
        assertEquals("我想看赤焰追击", AIOpenService.pendingSearch.get());
        // The running service answers the assistant's register request.
        activity.sendBroadcast(new Intent("com.peasun.aispeech.action.app.register.require").putExtra("category", 8L));
        driver.settle(100);
        boolean registered = false;
        // The shadow records every broadcast the application sent. The |= makes any one register
        // action enough.
        for (Intent sent : shadowOf(activity.getApplication()).getBroadcastIntents())
            registered |= "com.peasun.aispeech.action.app.register".equals(sent.getAction());
        assertTrue(registered);

        UsrInfo.Ins().setUsrTOKEN("token-of-the-test");
        UsrInfo.Ins().setExpire("30");
        activity.dismissLoginMsgDialog();
        new MainActivity.ActListener(activity).onAct(true, "");
        // Up to 120 waits of 250 ms, about 30 virtual seconds, for the speech data to load and the
        // voice page to appear.
        for (int i = 0; i < 120 && !(page(activity) instanceof VoiceShowPage); i++) {
            driver.settle(250);
        }
        assertTrue(speech.isDataReady());
        final File titleIndex = new File(speech.dataPath, "lucene/VOD_TITLE/" + SpeechDataHandler.VERSION);
        assertTrue(titleIndex.list().length >= 4);
        assertTrue(page(activity) instanceof VoiceShowPage);
        final VoiceShowPage page = (VoiceShowPage) page(activity);
        assertEquals("VOD_TITLE", page.meanParser.queryDBCon);
        // Reads back the first 18 title rows saved under the parser's timestamp. The first row
        // must come from the pending search.
        final List<TitleData> saved = speech.queryTitleDataList("VOD_TITLE", 0, 18, page.meanParser.timestamp);
        assertEquals("赤焰追擊", saved.get(0).getSrcText());
        assertEquals(101, saved.get(0).getMid());
    }
}
