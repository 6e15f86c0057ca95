package app.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.melmeria.datas.MeanParser;
import com.melmeria.db.datas.TitleData;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.search2.MeanType;
import standin.SpeechDataHandler;
import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SpeechDataLoadTest {
    @BeforeClass
    public static void startStandIn() throws Exception {
        StandIn.start();
    }

    @AfterClass
    public static void stopStandIn() {
        StandIn.stop();
    }

    @Test
    public void dataLoadsAndASpokenTitleIsFoundAndSaved() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        List<Message> replies = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                Message copy = Message.obtain(msg);
                replies.add(copy);
            }
        };
        SpeechManager mgr = SpeechManager.getInstance();
        mgr.mgrPool.submit(new SpeechManager.PrepareDatabaseTask(mgr, app, handler)).get();
        mgr.pendingFuture = mgr.mgrPool.submit(new SpeechManager.InitDatasTask(mgr, app, handler));
        mgr.pendingFuture.get();
        assertTrue(mgr.isDataReady());
        File titleIndex = new File(mgr.dataPath, "lucene/VOD_TITLE/" + SpeechDataHandler.VERSION);
        assertTrue(Arrays.toString(titleIndex.list()), titleIndex.list().length >= 4);

        mgr.handleSpeechResult(app, handler, new ArrayList<>(Arrays.asList("我想看赤焰追击")));
        mgr.resultFuture.get();
        shadowOf(Looper.getMainLooper()).idle();
        MeanParser parser = null;
        for (Message m : replies) {
            if (m.what == 51) parser = m.getData().getParcelable(app.getString(com.dream.hqyc.ai.R.string.speech_mean_parser));
        }
        assertNotNull(parser);
        assertEquals(MeanType.MEAN_OPEN, parser.meanType);
        assertEquals("VOD_TITLE", parser.queryDBCon);
        assertEquals("赤焰追擊", parser.title);
        List<TitleData> saved = mgr.queryTitleDataList(parser.queryDBCon, parser.pageIndex, 18, parser.timestamp);
        assertEquals("赤焰追擊", saved.get(0).getSrcText());
        assertEquals(101, saved.get(0).getMid());
    }
}
