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
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.search2.MeanType;
import standin.SpeechData;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SpeechDataLoadTest {
    static HttpServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        List<SpeechData.Title> titles = new ArrayList<>();
        String[][] rows = {{"101", "大话西游", "周星驰,吴孟达", "1"}, {"102", "功夫", "周星驰", "1"}, {"103", "爱情公寓2046", "陈赫", "2"}};
        for (String[] row : rows) {
            SpeechData.Title t = new SpeechData.Title();
            t.mid = Integer.parseInt(row[0]);
            t.title = row[1];
            t.actor = row[2];
            t.kid = Integer.parseInt(row[3]);
            t.img = "/img/" + row[0] + ".png";
            t.area = "香港";
            titles.add(t);
        }
        Map<Integer, String> kinds = new LinkedHashMap<>();
        kinds.put(1, "喜剧");
        kinds.put(2, "爱情");
        SpeechData data = new SpeechData(titles, kinds);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        server.createContext("/", exchange -> {
            byte[] body = data.get(exchange.getRequestURI().getPath());
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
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
        File titleIndex = new File(mgr.dataPath, "lucene/VOD_TITLE/" + SpeechData.VERSION);
        assertTrue(Arrays.toString(titleIndex.list()), titleIndex.list().length >= 4);

        mgr.handleSpeechResult(app, handler, new ArrayList<>(Arrays.asList("我想看大话西游")));
        mgr.resultFuture.get();
        shadowOf(Looper.getMainLooper()).idle();
        MeanParser parser = null;
        for (Message m : replies) {
            if (m.what == 51) parser = m.getData().getParcelable(app.getString(com.dream.hqyc.ai.R.string.speech_mean_parser));
        }
        assertNotNull(parser);
        assertEquals(MeanType.MEAN_OPEN, parser.meanType);
        assertEquals("VOD_TITLE", parser.queryDBCon);
        assertEquals("大话西游", parser.title);
        List<TitleData> saved = mgr.queryTitleDataList(parser.queryDBCon, parser.pageIndex, 18, parser.timestamp);
        assertEquals("大话西游", saved.get(0).getSrcText());
        assertEquals(101, saved.get(0).getMid());
    }
}
