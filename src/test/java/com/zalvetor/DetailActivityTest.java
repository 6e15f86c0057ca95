package com.zalvetor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.data.db.cls.DBMgr;
import com.dream.hqyc.ai.R;
import com.garnonix.db.cls.TranslationDBMgr;
import com.rendara.data.UsrInfo;
import com.rendara.utils.HostUtil;
import com.rendara.utils.OKHttpUtils;
import com.vallarex.VODMovie;
import com.views.medias.IjkVideoView;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.detail.DetailFragment;
import app.ui.PlaybackSettingsDialog;
import standin.StandIn;
import start.Start;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/** Detail, playback, settings: DetailActivity over the stand-in servers and the stand-in player, behind the licence. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi") // the start command's Session: a TV screen
public class DetailActivityTest {

    @AfterClass
    public static void stopStandIns() {
        StandIn.stop();
    }

    @After
    public void tearDown() {
        // These singletons outlive the activity; releasing them lets each test open its databases
        // and account afresh.
        DBMgr.Ins().release();
        TranslationDBMgr.Ins().release();
        UsrInfo.Ins().release();
    }

    /**
     * playPos picks the episode: -1 starts from episode 1, and 1 plays the second episode, as the
     * two opens below show.
     */
    private static Start.Driver open(int playPos) {
        Application app = RuntimeEnvironment.getApplication();
        VODMovie movie = new VODMovie();
        movie.setMid(211);
        movie.setKid(21);
        movie.setPid(2);
        movie.setTitle("山河故人");
        movie.setPlayPos(playPos);
        Intent intent = new Intent(app, DetailActivity.class).putExtra(app.getString(R.string.load_datas), movie);
        Start.Driver driver = new Start.Driver();
        // Built directly rather than started from MainActivity, so the test sets up the account
        // and hosts itself.
        driver.stack.push(Robolectric.buildActivity(DetailActivity.class, intent).setup());
        return driver;
    }

    private static IjkVideoView video(Start.Driver driver) {
        return driver.top().findViewById(R.id.video_view);
    }

    private static String text(Start.Driver driver, int id) {
        TextView view = driver.top().findViewById(id);
        return null == view ? "" : view.getText().toString(); // the detail panel comes with its data
    }

    /** Settles until the player is prepared and playing. */
    private static IjkVideoView playing(Start.Driver driver) {
        // Up to 40 × 250 ms = 10 s for the player to start.
        for (int i = 0; i < 40 && !video(driver).isPlaying(); i++) driver.settle(250);
        assertTrue(video(driver).isPlaying());
        return video(driver);
    }

    /** MENU while the video plays full screen: the playback settings dialog, then these keys. */
    private static void menu(Start.Driver driver, int... keyCodes) {
        driver.key(KeyEvent.KEYCODE_MENU);
        assertNotNull(Start.Driver.showing(PlaybackSettingsDialog.class));
        driver.keys(keyCodes);
    }

    @Test
    public void playsEpisodesWithTheAccountHeadersSeeksKeepsTheBreakpointAndAppliesThePlaybackSettings() throws Exception {
        StandIn.start();
        Application app = RuntimeEnvironment.getApplication();
        com.blankj.utilcode.util.Utils.init(app);
        // behind the licence: the account state a successful login leaves
        UsrInfo usrInfo = UsrInfo.Ins();
        usrInfo.readUserInfo(app);
        usrInfo.setUsrID("10211");
        usrInfo.setUsrPS("pass");
        usrInfo.setUsrTOKEN("token-211");
        HostUtil.Ins().init(app, "http://api.media-server.example/api/YOUR_APP_ID");
        OKHttpUtils.getIns().initNetTools(app);
        TranslationDBMgr.Ins().init(app);
        // The translation the first cue shows once English is picked, checked after the seek back.
        app.openOrCreateDatabase("translation.db", 0, null).execSQL(
                "INSERT INTO TRANSLATION_ENTRY (SRC_TEXT, DST_LANG, TRANSLATION_TEXT) VALUES (?, ?, ?)",
                new Object[]{"山河故人 1", "en", "Mountains May Depart 1"});

        Start.Driver driver = open(-1);
        // The title view appears only with the detail data; up to 10 s.
        for (int i = 0; i < 40 && text(driver, R.id.details_main_title).isEmpty(); i++) driver.settle(250);
        assertEquals("山河故人", text(driver, R.id.details_main_title));
        // the series' episode pages, and the first page's episodes
        DetailFragment page = (DetailFragment) ((DetailActivity) driver.top()).getSupportFragmentManager().findFragmentById(R.id.detail_fragment);
        assertEquals(page.movieDetail.getPageTitles().size(), page.jujiCategoryAdapter.itemCount);
        // The first episode page lists at most 10 episodes.
        assertEquals(Math.min(10, page.movieDetail.getPlayUrlNum()), page.jujiItemAdapter.itemCount);

        // OK on the play button: episode 1 from the vod host, with the account headers
        driver.key(KeyEvent.KEYCODE_DPAD_CENTER);
        IjkVideoView video = playing(driver);
        assertEquals("山河故人 第1集", text(driver, R.id.movie_title_v));
        // The token set above reaches the player as the "usertoken" header.
        assertEquals("token-211", ((IjkMediaPlayer) video.mediaPlayer).getHeaders().get("usertoken"));
        // Playback is full screen, so the detail panel is hidden.
        assertEquals(View.GONE, driver.top().findViewById(R.id.detail_fragment).getVisibility());

        // MENU: settings, DOWN to the subtitle language, OK, DOWN to English, OK: downloaded and shown with its translation
        menu(driver, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_ENTER);
        driver.keys(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_ENTER);

        // LEFT shows the controls, LEFT again seeks back 15 s (to the start): the first cue, translated
        driver.key(KeyEvent.KEYCODE_DPAD_LEFT);
        driver.key(KeyEvent.KEYCODE_DPAD_LEFT);
        driver.settle(1000);
        // A 15 s seek back from under 15 s stops at 0; the 4000 ms bound leaves room for the
        // second of playback since.
        assertTrue(video.getCurrentPosition() < 4000);
        assertEquals("Mountains May Depart 1", text(driver, R.id.subtitle_view));

        // RIGHT seeks forward 15 s (from the position the controls last showed, up to 1 s old)
        int before = video.getCurrentPosition();
        driver.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue(video.getCurrentPosition() >= before + 14000);

        // MEDIA_NEXT: episode 2 from its start
        driver.key(KeyEvent.KEYCODE_MEDIA_NEXT);
        video = playing(driver);
        assertEquals("山河故人 第2集", text(driver, R.id.movie_title_v));
        // Three seconds of playback give a breakpoint of at least 3000 ms.
        driver.settle(3000);
        int breakpoint = video.getCurrentPosition();
        assertTrue(breakpoint >= 3000 && breakpoint < 10000);

        // leaving saves the breakpoint; the next start of episode 2 resumes there
        driver.top().finish();
        driver.settle(100);
        driver = open(1);
        for (int i = 0; i < 40 && text(driver, R.id.details_main_title).isEmpty(); i++) driver.settle(250);
        driver.key(KeyEvent.KEYCODE_DPAD_CENTER);
        video = playing(driver);
        assertEquals("山河故人 第2集", text(driver, R.id.movie_title_v));
        assertTrue(video.getCurrentPosition() >= breakpoint);
        // Resumes at the saved position, with at most 5 s played since.
        assertTrue(video.getCurrentPosition() < breakpoint + 5000);

        // MENU, OK on speed, OK on 2x: the position advances twice as fast
        menu(driver, KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_ENTER);
        int start = video.getCurrentPosition();
        driver.settle(2000);
        // At 2x, 2000 ms of settling moves about 4000 ms; the 3800 bound allows 200 ms of slack.
        assertTrue(video.getCurrentPosition() - start >= 3800);

        // MENU, subtitle settings: RIGHT, RIGHT to the large size, OK: the subtitle's size; BACK closes it
        menu(driver, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN,
                KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_ENTER);
        driver.keys(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_ENTER);
        TextView subtitle = driver.top().findViewById(R.id.subtitle_view);
        // Large is 32 sp; at mdpi the scaled density is 1, so 32 px.
        assertEquals(32 * app.getResources().getDisplayMetrics().scaledDensity, subtitle.getTextSize(), 0.01f);
        driver.key(KeyEvent.KEYCODE_BACK);

        // MENU, DOWN to the aspect ratio, OK, UP from 16:9 to 4:3, OK
        menu(driver, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_ENTER);
        assertEquals(IjkVideoView.AR_4_3_FIT_PARENT, video.aspectRatio);

        // MENU, DOWN to decoding, OK, UP from hardware to software, OK: the episode reloads and resumes where it was
        menu(driver, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_DPAD_UP);
        // Read before OK, because OK reloads the episode.
        int decodedUpTo = video.getCurrentPosition();
        driver.key(KeyEvent.KEYCODE_ENTER);
        video = playing(driver);
        assertTrue(video.getCurrentPosition() >= decodedUpTo);
        // Six seconds covers the reload and the playback since.
        assertTrue(video.getCurrentPosition() < decodedUpTo + 6000);
        driver.top().finish();
        driver.settle(100);
    }
}
