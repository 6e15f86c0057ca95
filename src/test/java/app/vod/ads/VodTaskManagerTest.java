/*
 * Exercises the VOD task manager end to end under Robolectric. Before each test, setUp starts the
 * StandIn servers, gives UsrInfo a fixed logged-in account, points HostUtil at a fixed host and
 * initialises the HTTP and translation singletons. Work is then submitted to the manager, and its
 * replies arrive as Messages on a private HandlerThread. That handler copies each reply into a
 * blocking queue, and await drains the queue until the wanted message code arrives. Database tests
 * call DBMgr directly against data.db and oth.db, and tearDown releases every singleton so the
 * next test opens them afresh.
 */
package app.vod.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.data.db.cls.DBMgr;
import com.dream.hqyc.ai.R;
import com.garnonix.db.GarnoNix;
import com.garnonix.db.cls.TranslationDBMgr;
import com.rendara.data.UsrInfo;
import com.rendara.utils.HostUtil;
import com.rendara.utils.OKHttpUtils;
import com.vallarex.VODKind;
import com.vallarex.VODMovie;
import com.vallarex.VODMovieDetail;
import com.vallarex.VODMovieUrl;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import app.subtitle.SubtitleFetcher;
import standin.StandIn;
import utils.EXVAL;
import utils.MSG;
import vod.parse.VODMovieParser;

/**
 * VodTaskManager against the catalogue stand-in, behind the licence: each test sets the account
 * state itself (the licence stand-in refuses every login).
 */
@RunWith(RobolectricTestRunner.class)
public class VodTaskManagerTest {
    private static final String INNER_HOST = "http://api.media-server.example/api/YOUR_APP_ID";
    /**
     * The kid of the hot sub-kind, looked up under a parent id such as 1, the pid used for 電影
     * below.
     */
    private static final int HOT = EXVAL.KIND_HOT_KID;

    private Application app;
    private VodTaskManager manager;
    private HandlerThread thread;
    private Handler handler;
    /**
     * The reply thread adds to this queue and await drains it on the test thread. JUnit makes a
     * new instance per test, so the queue never spans tests, but within a test any message that
     * await skips is lost.
     */
    private final LinkedBlockingQueue<Message> replies = new LinkedBlockingQueue<>();

    /**
     * StandIn.start runs before every test, but the servers are stopped only once, after the whole
     * class.
     */
    @AfterClass
    public static void stopStandIns() {
        StandIn.stop();
    }

    @Before
    public void setUp() throws Exception {
        StandIn.start();
        app = RuntimeEnvironment.getApplication();
        // utilcode is set up on the main thread at start (BaseActivity: AdaptScreenUtils)
        com.blankj.utilcode.util.Utils.init(app);
        // readUserInfo loads any stored state first. The setters then overwrite the id, password
        // and token, so every test starts with the same account.
        UsrInfo usrInfo = UsrInfo.Ins();
        usrInfo.readUserInfo(app);
        usrInfo.setUsrID("10001");
        usrInfo.setUsrPS("pass");
        usrInfo.setUsrTOKEN("token-of-the-test");
        HostUtil.Ins().init(app, INNER_HOST);
        OKHttpUtils.getIns().initNetTools(app);
        TranslationDBMgr.Ins().init(app);
        // The manager is one shared instance across tests; only the reply handler and its thread
        // are new each time.
        manager = VodTaskManager.getInstance();
        thread = new HandlerThread("replies");
        thread.start();
        // handleMessage runs on the reply thread. Message.obtain(msg) copies the message because
        // the Looper recycles the original once this method returns.
        handler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                replies.add(Message.obtain(msg));
            }
        };
    }

    @After
    public void tearDown() {
        // quitSafely lets replies already queued be delivered first. Releasing DBMgr also lets
        // tests reopen the databases mid-test to act like a restart.
        thread.quitSafely();
        GarnoNix.Ins().release();
        DBMgr.Ins().release();
        TranslationDBMgr.Ins().release();
        UsrInfo.Ins().release();
    }

    /**
     * Polls in 100 ms steps for up to 20 seconds and discards any message with another code. If no
     * matching reply comes, the test fails with the awaited code in the message.
     */
    private Message await(int what) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            Message msg = replies.poll(100, TimeUnit.MILLISECONDS);
            if (msg != null && msg.what == what) {
                return msg;
            }
        }
        throw new AssertionError("no message " + what);
    }

    /**
     * Lists travel in the message's Bundle under the key held in the load_datas string resource.
     */
    private <T extends android.os.Parcelable> ArrayList<T> data(Message msg) {
        return msg.getData().getParcelableArrayList(app.getString(R.string.load_datas));
    }

    private String text(Message msg, int key) {
        return msg.getData().getString(app.getString(key));
    }

    private static List<Integer> mids(List<VODMovie> movies) {
        List<Integer> mids = new ArrayList<>();
        for (VODMovie movie : movies) {
            mids.add(movie.getMid());
        }
        return mids;
    }

    /**
     * Most tests call this first, so the kind rows exist before movies or details are requested.
     */
    private ArrayList<VODKind> loadKinds() throws InterruptedException {
        manager.scanMediaKinds(app, handler);
        return data(await(MSG.LOAD_PKINDS));
    }

    /**
     * Sets only the parent id, kid and name. The other numeric fields are 0 or -1.
     */
    private static VODKind kind(int pid, int kid, String name) {
        return new VODKind(null, pid, kid, 0, 0, -1, -1, 0, 0, 0, 0, name);
    }

    /**
     * The poster path is built from the id, for example mid 101 gives /img/m101.png.
     */
    private static VODMovie movie(int mid, int kid, int pid, String title) {
        return new VODMovie(null, mid, kid, pid, -1, title, "/img/m" + mid + ".png", false, false);
    }

    @Test
    public void kindsArriveAsMessage1AfterTheTranslatorInit() throws Exception {
        // Released first so the submitted InitTranslatorTask does a full initialisation instead of
        // finding the one from setUp.
        TranslationDBMgr.Ins().release();
        manager.submitTask(new VodTaskManager.InitTranslatorTask(app, handler));
        // Kinds are scanned only after INIT_REFRESH_DATAS signals that the init has finished.
        await(MSG.INIT_REFRESH_DATAS);
        assertTrue(GarnoNix.Ins().isInited());
        ArrayList<VODKind> kinds = loadKinds();

        List<String> names = new ArrayList<>();
        for (VODKind kind : kinds) {
            names.add(kind.getName());
        }
        // top-level kinds only, by sort descending; "/" cuts the name, 視劇 and 少兒 are renamed
        assertEquals(Arrays.asList("紀錄片", "動漫", "綜藝", "影集", "電影"), names);

        // The kind scan also stores hot sub-kinds. Pid 1 gets one, with a hot number of 10 and the
        // localised hot name, while pid 3 gets none.
        DBMgr dbMgr = DBMgr.Ins();
        ArrayList<VODKind> hot = dbMgr.queryVodKindsForPidKid(1, HOT);
        assertEquals(1, hot.size());
        assertEquals(10, hot.get(0).getHotNum());
        assertEquals(app.getString(R.string.kind_hot), hot.get(0).getName());
        assertTrue(dbMgr.queryVodKindsForPidKid(3, HOT).isEmpty());
        // five child kinds and the hot one
        assertEquals(6, dbMgr.queryVodKindsForPid(1).size());
        // Filter rows sit under a shared filter pid: six areas and five languages are expected.
        assertEquals(6, dbMgr.queryVodKindsForPidKid(EXVAL.FILTER_PID, EXVAL.FILTER_AREA_KID).size());
        assertEquals(5, dbMgr.queryVodKindsForPidKid(EXVAL.FILTER_PID, EXVAL.FILTER_LANG_KID).size());
    }

    @Test
    public void kindMoviesFilteredPageAndNextPageArriveAsMessage3() throws Exception {
        loadKinds();

        // a child kind's newest movies
        manager.initKindMovies(kind(1, 11, "動作片"), app, handler, 10);
        ArrayList<VODMovie> action = data(await(MSG.LOAD_MOVIES));
        assertEquals(10, action.size());
        for (VODMovie movie : action) {
            assertEquals(11, movie.getKid());
            assertEquals(1, movie.getPid());
        }

        // the hot sub-kind of 電影: its hit count, most hit first
        manager.initKindMovies(DBMgr.Ins().queryVodKindsForPidKid(1, HOT).get(0), app, handler, 10);
        // The hot kind is read back from DBMgr, so it carries the hot number stored by the scan.
        // Its movies report the hot kid, not a category kid.
        ArrayList<VODMovie> hot = data(await(MSG.LOAD_MOVIES));
        assertEquals(10, hot.size());
        assertEquals(HOT, hot.get(0).getKid());

        // the filter page: area, language and year of one category
        VODKind filter = kind(-4, -4, "電影|香港|粵語|2022");
        // A filter kind uses -4 for both pid and kid and packs category, area, language and year
        // into the name, separated by "|".
        manager.loadKindMoviesWithFilter(filter, app, handler, "1");
        Message filtered = await(MSG.LOAD_MOVIES);
        // Only mid 111 matches all four filter values, so the kind info string reports a count of
        // 1.
        assertEquals(Arrays.asList(111), mids(data(filtered)));
        assertEquals(app.getString(R.string.filter_kind_fmt, "電影|香港|粵語|2022", 1),
                text(filtered, R.string.kind_info_key));

        // a kind of 190 movies: the first server page, then the next one fetched on demand
        VODKind micro = kind(1, 15, "微電影");
        // An empty page argument asks for the first page. The first server page brings 180 of the
        // 190 movies.
        manager.loadKindMoviesWithFilter(micro, app, handler, "");
        Message first = await(MSG.LOAD_MOVIES);
        assertEquals(180, data(first).size());
        // The expected page counts fit 12 movies per UI page: 190 / 12 rounds up to 16, and 400 /
        // 12 below rounds up to 34.
        assertEquals("1/16", text(first, R.string.page_info_key));
        assertEquals(app.getString(R.string.main_kind_fmt, "電影", "微電影", 190),
                text(first, R.string.kind_info_key));

        // Fetches the next server page on demand. Because 180 of the 190 are already cached, only
        // the remaining ten arrive.
        manager.scanMovies(micro, app, false, false, handler, 3, "");
        Message next = await(MSG.LOAD_MOVIES);
        List<Integer> nextMids = mids(data(next));
        assertEquals(10, nextMids.size());
        assertEquals(1181, (int) nextMids.get(0));
        assertEquals("2/16", text(next, R.string.page_info_key));
    }

    @Test
    public void detailWithEpisodesAsMessage7AndPlayUrlWithSavedProgressAsMessage8() throws Exception {
        loadKinds();
        VODMovie movie = movie(211, 21, 2, "山河故人");

        manager.loadMovieDetail(app, movie, handler);
        VODMovieDetail detail = await(MSG.LOAD_MOVIE_DETAIL).getData().getParcelable(app.getString(R.string.load_datas));
        // Waiting on the future makes sure the task has finished before DBMgr is released below.
        manager.detailFuture.get(10, TimeUnit.SECONDS);
        assertEquals("山河故人", detail.getTitle());
        assertEquals(24, detail.getPlayUrlNum());
        // The 24 play URLs are grouped ten to a page title: 1-10, 11-20 and the remainder 21-24.
        assertEquals(Arrays.asList("1-10", "11-20", "21-24"), detail.getPageTitles());

        // after a restart the detail comes from data.db: page titles and subtitles read back whole
        DBMgr.Ins().release();
        // With DBMgr released, this load reopens the databases and must rebuild the detail from
        // stored rows, page titles and subtitles included.
        manager.loadMovieDetail(app, movie, handler);
        VODMovieDetail stored = await(MSG.LOAD_MOVIE_DETAIL).getData().getParcelable(app.getString(R.string.load_datas));
        manager.detailFuture.get(10, TimeUnit.SECONDS);
        assertEquals(Arrays.asList("1-10", "11-20", "21-24"), stored.getPageTitles());
        assertEquals("subs/m211_e1.srt", stored.getSubtitle(0));
        assertEquals("subs/m211_e2.srt", stored.getSubtitle(1));

        // the second episode, not played yet
        movie.setPlayPos(1);
        // Play position 1 counts from zero, so it selects the second episode's URL.
        manager.loadPlayUrl(app, movie, stored, handler);
        VODMovieUrl url = await(MSG.PLAY_URL).getData().getParcelable(app.getString(R.string.load_datas));
        manager.playUrlFuture.get(10, TimeUnit.SECONDS);
        assertEquals("/vod/m211/e2.mp4", url.getUrl());
        assertEquals(0, url.getPlayProgress());

        // the player saves its breakpoint; the next play of that episode resumes there
        url.setPlayProgress(30000);
        url.setPlayTotalProgress(2700000);
        // Saves the breakpoint through DBMgr as the player would. The release that follows makes
        // the next lookup read it from disk.
        DBMgr.Ins().insertPlayedMovieUrl(url);
        DBMgr.Ins().release();
        // opened again from the hot row of 視劇: the same sources and breakpoint
        VODMovie fromHot = movie(211, HOT, 2, "山河故人");
        // The same mid and episode opened under the hot kid is still expected to resume at the
        // saved progress.
        fromHot.setPlayPos(1);
        manager.loadPlayUrl(app, fromHot, stored, handler);
        VODMovieUrl resumed = await(MSG.PLAY_URL).getData().getParcelable(app.getString(R.string.load_datas));
        manager.playUrlFuture.get(10, TimeUnit.SECONDS);
        assertEquals("/vod/m211/e2.mp4", resumed.getUrl());
        assertEquals(30000, resumed.getPlayProgress());
        // Loading a play URL also puts the movie into history.
        assertTrue(mids(DBMgr.Ins().queryHistoryVodMovies()).contains(211));

        // its subtitle, downloaded from the data host
        String subtitle = HostUtil.Ins().getCurDataHost() + "/" + stored.getSubtitle(resumed.getUrlIndex());
        // The subtitle URL joins the current data host with the relative path stored for the
        // resumed URL's index.
        manager.submitTask(new SubtitleFetcher.DownloadTask(app, subtitle, "zh-TW", handler));
        Bundle sub = await(MSG.ADD_SUB).getData();
        assertEquals("zh-TW", sub.getString(app.getString(R.string.sub_lang)));
        // ADD_SUB carries the path of the downloaded file, which is read as UTF-8 and must hold
        // the second episode's text.
        String srt = new String(Files.readAllBytes(Paths.get(sub.getString(app.getString(R.string.sub_src_path)))),
                StandardCharsets.UTF_8);
        assertTrue(srt, srt.contains("山河故人 2"));
    }

    /**
     * Favourites and history share pid and kid -5. The kind name, fav_jl or history_jl, selects
     * which list LoadFavHistoryTask returns.
     */
    private Message loadFavHistory(String name) throws InterruptedException {
        VODKind kind = kind(-5, -5, name);
        manager.submitTask(new VodTaskManager.LoadFavHistoryTask(manager, app, kind, handler));
        return await(MSG.LOAD_MOVIES);
    }

    @Test
    public void favouritesAndHistoryInsertListAndDelete() throws Exception {
        DBMgr dbMgr = DBMgr.Ins();
        dbMgr.insertFavMovie(movie(101, 11, 1, "赤焰追擊"));
        VODMovie watched = movie(211, 21, 2, "山河故人");
        watched.setPlayPos(3);
        dbMgr.insertHistoryMovie(watched);
        // Movie 211 goes into both history and favourites, so the deletes below can show that
        // removing it from one list leaves the other.
        dbMgr.insertFavMovie(movie(211, 21, 2, "山河故人"));

        String fav = app.getString(R.string.fav_jl);
        String history = app.getString(R.string.history_jl);
        Message favs = loadFavHistory(fav);
        assertEquals(Arrays.asList(101, 211), mids(data(favs)));
        assertEquals(app.getString(R.string.fav_history_kind_fmt, fav, 2), text(favs, R.string.kind_info_key));
        ArrayList<VODMovie> watchedList = data(loadFavHistory(history));
        assertEquals(Arrays.asList(211), mids(watchedList));
        // The history row keeps the play position 3 that was set before insertion.
        assertEquals(3, watchedList.get(0).getPlayPos());

        // a favourite that is also history keeps its history row, and the other way round
        dbMgr.delFavMovie(movie(211, 21, 2, "山河故人"));
        assertEquals(Arrays.asList(101), mids(data(loadFavHistory(fav))));
        assertEquals(Arrays.asList(211), mids(data(loadFavHistory(history))));
        dbMgr.delHistoryMovie(movie(211, 21, 2, "山河故人"));
        assertTrue(data(loadFavHistory(history)).isEmpty());
        // Once the movie is in neither list, its oth.db row is gone as well.
        assertNull(dbMgr.queryVodMovieForOthDB(movie(211, 21, 2, "山河故人")));
    }

    @Test
    public void moviesReadFromDataDbGetRowsOfTheirOwnInOthDb() {
        DBMgr dbMgr = DBMgr.Ins();
        dbMgr.insertFavMovie(movie(101, 11, 1, "赤焰追擊"));
        // data.db numbers its rows on its own: these carry ids that oth.db gives as well
        dbMgr.insertVodMovies(Arrays.asList(movie(211, 21, 2, "山河故人"), movie(212, 21, 2, "長安夜話")));
        List<VODMovie> stored = dbMgr.queryAllVodMoviesForKind(2, 21);
        dbMgr.insertHistoryMovie(stored.get(0));
        dbMgr.insertFavMovie(stored.get(1));
        // Each insert got an oth.db row of its own: 101 stays next to 212 in favourites, and 211
        // appears only in history.
        assertEquals(Arrays.asList(101, 212), mids(dbMgr.queryFavVodMovies()));
        assertEquals(Arrays.asList(211), mids(dbMgr.queryHistoryVodMovies()));
    }

    @Test
    public void upgradeOfOthDbKeepsFavouritesHistoryAndBreakpoints() throws Exception {
        DBMgr dbMgr = DBMgr.Ins();
        dbMgr.insertFavMovie(movie(101, 11, 1, "赤焰追擊"));
        dbMgr.insertHistoryMovie(movie(211, 21, 2, "山河故人"));
        dbMgr.insertPlayedMovieUrl(new VODMovieUrl(null, "/vod/m211/e2.mp4", 1, 211, 2, 21, 30000, 2700000));
        // Released so oth.db is closed before its version is changed directly below.
        dbMgr.release();

        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("oth.db").getPath(), null,
                SQLiteDatabase.OPEN_READWRITE);
        // Lowering the stored version makes the next DBMgr open see an older oth.db.
        db.setVersion(1);
        db.close();

        dbMgr = DBMgr.Ins();
        assertEquals(Arrays.asList(101), mids(dbMgr.queryFavVodMovies()));
        assertEquals(Arrays.asList(211), mids(dbMgr.queryHistoryVodMovies()));
        // The lookup key carries zero progress, yet it finds the saved row, so progress plays no
        // part in the match.
        VODMovieUrl breakpoint = dbMgr.queryPlayedMovieUrl(
                new VODMovieUrl(null, "/vod/m211/e2.mp4", 1, 211, 2, 21, 0, 0));
        assertNotNull(breakpoint);
        assertEquals(30000, breakpoint.getPlayProgress());
        // the detail table is made again, empty
        db = SQLiteDatabase.openDatabase(app.getDatabasePath("oth.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        // The detail table is expected to exist but hold no rows.
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "VODMOVIE_DETAIL"));
        db.close();
    }

    @Test
    public void countryLookupBrokenOffRepliesWithNoCountry() throws Exception {
        // a cancelled lookup: the interrupted request fails with an I/O error
        new Thread(() -> {
            // The interrupt flag is set on the same thread that then runs the task directly, so
            // the request starts already interrupted.
            Thread.currentThread().interrupt();
            new VodTaskManager.LoadCountryCodeTask(handler).run();
        }).start();
        // A failed lookup is expected to still post CLOSE_CHINA, with a null obj.
        assertNull(await(MSG.CLOSE_CHINA).obj);
    }

    @Test
    public void parseMoviesPagesByTotalAndPullsBackWhenTheTotalShrinks() {
        DBMgr dbMgr = DBMgr.Ins();
        VODKind kind = kind(1, 15, "微電影");
        // The kind row must exist, because parseMovies updates it and the assertions read it back.
        dbMgr.insertVodKind(kind);
        VODMovieParser parser = new VODMovieParser();

        // With 180 per cache page, a total of 400 splits into 180 + 180 + 40. That gives three
        // cache pages with a remainder of 40, and 400 / 12 rounds up to 34 UI pages.
        parser.parseMovies(app, "{\"data\":{\"list\":[],\"totalCount\":400}}", kind, true);
        VODKind paged = dbMgr.queryVodKind(1, 15);
        assertEquals(3, paged.getCachePageTotalNum());
        assertEquals(40, paged.getCachePageMod());
        assertEquals(34, paged.getUiPageTotalNum());
        assertFalse(parser.pageCached);

        // on the third cache page, the server total drops to 200: back to the new last page
        kind.setCachePageIndex(3);
        // With the total down to 200 while on cache page 3, only two cache pages remain (180 +
        // 20). The parser moves back to page 2, whose first UI page is 180 / 12 + 1 = 16, and it
        // sets pageCached.
        parser.parseMovies(app, "{\"data\":{\"list\":[],\"totalCount\":200}}", kind, false);
        assertTrue(parser.pageCached);
        VODKind shrunk = dbMgr.queryVodKind(1, 15);
        assertEquals(2, shrunk.getCachePageIndex());
        assertEquals(16, shrunk.getUiPageIndex());

        // a hot kind counts no more than its hot number
        VODKind hot = kind(1, HOT, "Hot");
        hot.setHotNum(10);
        dbMgr.insertVodKind(hot);
        // The hot number of 10 caps the total of 222, so there is one UI page.
        parser.parseMovies(app, "{\"data\":{\"list\":[],\"totalCount\":222}}", hot, true);
        assertEquals(10, dbMgr.queryVodKind(1, HOT).getTotalMovieNum());
        assertEquals(1, dbMgr.queryVodKind(1, HOT).getUiPageTotalNum());
    }
}
