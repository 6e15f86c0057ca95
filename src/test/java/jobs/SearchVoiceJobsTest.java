package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static start.Start.Driver.showing;

import android.app.Activity;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.dream.hqyc.ai.R;
import com.melmeria.db.datas.TitleData;
import com.zalnevan.VoiceShowPage;
import com.rendara.cls.ActCls;
import com.rendara.data.UsrInfo;
import com.rendara.interfaces.OnActListener;
import com.vallarex.VODMovie;
import com.zalvetor.DetailActivity;
import com.zalvetor.MainActivity;
import com.zalvetor.SearchActivity;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import adapters.MovieAdapter3;
import app.search.SpeechManager;
import app.ui.LoginMsgDialog;
import app.ui.SearchKeyboardDialog;
import app.vod.ads.VodTaskManager;
import start.Start;
import standin.DataHostHandler;
import standin.StandIn;

/** Search page, voice and other apps' requests, driven by keys as the start command does. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi") // the start command's Session: a TV screen
public class SearchVoiceJobsTest {
    /**
     * The servers run for the whole class; each test starts a fresh app process against them.
     */
    @BeforeClass
    public static void servers() throws Exception {
        StandIn.start();
        DataHostHandler.setUpdateList("[]"); // no update dialog over the pages
    }

    @AfterClass
    public static void stopServers() {
        // Undoes the empty update list set for this class before the servers stop, so it does not
        // carry into later test classes.
        DataHostHandler.setUpdateList(null);
        StandIn.stop();
    }

    /** The process ends after each start: its account client and databases go with it. */
    @After
    public void processEnds() {
        Start.Driver.processEnds();
    }

    /** MainActivity started, its login refused by the licence server and the refusal dialog closed. */
    private static Start.Driver launch() {
        SpeechManager.instance = null; // as in a new process: no speech data loaded yet
        Start.Driver driver = Start.Driver.launch();
        // The refusal dialog has to be showing before it is dismissed, so the wait comes first.
        driver.await(LoginMsgDialog.class);
        ((MainActivity) driver.top()).dismissLoginMsgDialog();
        return driver;
    }

    /** Behind the licence: the test sets the account state an accepted login leaves, and tells the app. */
    private static void loggedIn(Start.Driver driver) throws Exception {
        MainActivity activity = (MainActivity) driver.top();
        UsrInfo usrInfo = UsrInfo.Ins();
        usrInfo.setUsrID("10212");
        usrInfo.setUsrPS("pass");
        usrInfo.setUsrTOKEN("token-212");
        VodTaskManager account = MainActivity.getExActer(activity);
        // loginOK is private to ActCls and the licence never sets it here, so it is set by
        // reflection on the account object.
        Field loginOK = ActCls.class.getDeclaredField("loginOK");
        loginOK.setAccessible(true);
        ((AtomicBoolean) loginOK.get(account)).set(true);
        // Iterates a copy so a listener that registers or unregisters during its callback does not
        // break the loop.
        for (OnActListener listener : new ArrayList<>(account.getActListeners())) {
            if (null == listener) continue;
            // Each listener hears of the accepted login before it gets the token.
            listener.onAct(true, null);
            listener.onToken();
        }
        // Gives the work the listeners start time to run before the caller looks at the pages.
        driver.settle(2000);
    }

    private static Start.Driver home() throws Exception {
        Start.Driver driver = launch();
        loggedIn(driver);
        return driver;
    }

    private static String spoken() {
        TextToSpeech tts = SpeechManager.getInstance().tts;
        // Before SpeechManager has made its TextToSpeech this is null, so an assert on the spoken
        // text fails instead of throwing.
        return null == tts ? null : shadowOf(tts).getLastSpokenText();
    }

    private static void say(Start.Driver driver, String words) {
        // SEARCH starts the recogniser; the words are then given as the answer to that request.
        driver.keys(KeyEvent.KEYCODE_SEARCH);
        driver.say(words);
    }

    private static VoiceShowPage voicePage(MainActivity activity) {
        Fragment page = activity.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
        return page instanceof VoiceShowPage ? (VoiceShowPage) page : null;
    }

    private static List<String> voiceTitles(Start.Driver driver, MainActivity activity, String first) {
        List<String> titles = new ArrayList<>();
        // Polls at most 60 times 100 ms, about 6 s, until the first title is the expected one. On
        // timeout it returns what is there, so the caller's assert reports it. The list is cleared
        // each round so titles are not counted twice.
        for (int i = 0; i < 60 && (titles.isEmpty() || !titles.get(0).equals(first)); i++) {
            driver.settle(100);
            titles.clear();
            VoiceShowPage page = voicePage(activity);
            if (null != page && null != page.adapter)
                for (Object t : page.adapter.titles) titles.add(((TitleData) t).getSrcText());
        }
        return titles;
    }

    /** Waits until the speech data has loaded after the login; the app then says so. */
    private static void speechDataLoaded(Start.Driver driver, MainActivity activity) {
        // At most 240 waits of 250 ms, about 60 s, for the data loaded after the login.
        for (int i = 0; i < 240 && !SpeechManager.getInstance().isDataReady(); i++) driver.settle(250);
        assertTrue(SpeechManager.getInstance().isDataReady());
        // The announcement that loading is over is spoken after the ready flag is set, so it gets
        // time of its own.
        driver.settle(500);
        assertTrue(shadowOf(SpeechManager.getInstance().tts).getSpokenTextList().contains(activity.getString(R.string.speech_initing_datas_over)));
    }

    @Test
    public void voiceFromHomeOpensResultsPagesThemAndAnswersOtherPhrases() throws Exception {
        Start.Driver driver = launch();
        MainActivity activity = (MainActivity) driver.top();
        // SEARCH before the speech data is there
        driver.keys(KeyEvent.KEYCODE_SEARCH);
        assertEquals(activity.getString(R.string.speech_not_work_no_init_over), spoken());
        loggedIn(driver);
        speechDataLoaded(driver, activity);

        // a catalogue title: the voice results page, the count spoken; DOWN from the last row pages
        say(driver, "我想看微电影");
        List<String> firstPage = voiceTitles(driver, activity, "微電影001");
        assertEquals(activity.getResources().getInteger(R.integer.speech_num_each_page), firstPage.size());
        VoiceShowPage page = voicePage(activity);
        // More items than one page holds, so a second page exists to turn to.
        assertTrue(page.meanParser.itemNum > firstPage.size());
        assertEquals(activity.getString(R.string.speech_search_result, page.meanParser.itemNum), spoken());
        driver.keys(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN);
        List<String> secondPage = voiceTitles(driver, activity, "微電影019");
        // voiceTitles also returns on timeout, so this checks that the page really turned.
        assertEquals("微電影019", secondPage.get(0));
        // OK: the detail of the focused title
        driver.keys(KeyEvent.KEYCODE_ENTER);
        driver.settle(1500);
        assertTrue(driver.top() instanceof DetailActivity);
        assertEquals(activity.getString(R.string.speech_open_chal_fmt, "微電影019"), spoken());
        driver.keys(KeyEvent.KEYCODE_BACK);
        driver.settle(1000);
        assertTrue(driver.top() instanceof MainActivity);

        // a play control goes to the page on top
        say(driver, "暂停");
        // Read from the page found before the detail opened: the play control is handed to that
        // same page and its parser.
        assertEquals(3, page.meanParser.playCtrlType);
        // another app: not installed here
        say(driver, "打开直播");
        assertEquals(activity.getString(R.string.speech_no_app, "直播"), spoken());
        // words that name nothing: nothing found
        say(driver, "我想");
        assertEquals(activity.getString(R.string.speech_no_chal), spoken());
        // the recogniser heard no words: not understood
        driver.keys(KeyEvent.KEYCODE_SEARCH);
        // An OK result with an empty list: the recogniser ran but heard nothing.
        shadowOf(activity).receiveResult(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<String>()));
        driver.settle(1500);
        assertEquals(activity.getString(R.string.speech_unknow), spoken());
    }

    private static List<String> titles(SearchActivity search) {
        MovieAdapter3 adapter = SearchActivity.getMovieAdapter(search);
        List<String> titles = new ArrayList<>();
        for (Object m : adapter.movies) titles.add(((VODMovie) m).getTitle());
        return titles;
    }

    private static List<String> results(Start.Driver driver, SearchActivity search) {
        // Waits at most 40 times 100 ms, about 4 s, for a non-empty list; it can still return an
        // empty one.
        for (int i = 0; i < 40 && SearchActivity.getMovieAdapter(search).getItemCount() == 0; i++) driver.settle(100);
        return titles(search);
    }

    /** Moves the focused key of the keyboard grid (6 columns) from one position to another and presses OK. */
    private static void keyPad(Start.Driver driver, int from, int to) {
        // Focus only ever moves DOWN, never UP, so the row of "to" must not be above that of
        // "from". From 2 to 38: rows 0 to 6 is six DOWN, columns 2 to 2 none; from 2 to 28: four
        // DOWN and two RIGHT.
        for (int r = from / 6; r < to / 6; r++) driver.keys(KeyEvent.KEYCODE_DPAD_DOWN);
        for (int c = from % 6; c < to % 6; c++) driver.keys(KeyEvent.KEYCODE_DPAD_RIGHT);
        for (int c = from % 6; c > to % 6; c--) driver.keys(KeyEvent.KEYCODE_DPAD_LEFT);
        driver.keys(KeyEvent.KEYCODE_ENTER);
    }

    @Test
    public void searchPageFindsByTextAndKeyboardKeepsRecordsOpensDetailAndThrottles() throws Exception {
        Start.Driver driver = home();
        // side nav: LEFT opens it, DOWN to Search, OK
        driver.keys(KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_ENTER);
        driver.settle(1500);
        assertTrue(driver.top() instanceof SearchActivity);
        SearchActivity search = (SearchActivity) driver.top();
        // hot list: the ten newest movies of the catalogue
        assertEquals(10, results(driver, search).size());
        assertEquals(View.VISIBLE, SearchActivity.getHotSearch(search).getVisibility());

        // typed search
        EditText edit = SearchActivity.getSearchEdit(search);
        assertTrue(edit.isFocused());
        driver.type("城市獵");
        assertEquals(Arrays.asList("城市獵人"), results(driver, search));
        // the recogniser answers with no words: the text stays
        search.onActivityResult(0xfffe, RecognizerIntent.RESULT_NO_MATCH, new Intent());
        assertEquals("城市獵", edit.getText().toString());

        // more typed searches: records keep the newest five, newest first
        for (String word : new String[] {"赤焰追", "春日來", "長安夜", "藍色星", "高原之"}) {
            // Every keyword is three characters, so three DEL empty the field before the next one
            // is typed.
            driver.keys(KeyEvent.KEYCODE_DEL, KeyEvent.KEYCODE_DEL, KeyEvent.KEYCODE_DEL);
            driver.type(word);
        }
        // BACK: the hot list again, with the records
        driver.keys(KeyEvent.KEYCODE_BACK);
        assertEquals(View.VISIBLE, SearchActivity.getRecordsRootV(search).getVisibility());
        // Six typed searches in all; only five are kept, so the first one has dropped out.
        assertEquals(Arrays.asList("高原之", "藍色星", "長安夜", "春日來", "赤焰追"), SearchActivity.getRecordAdapter(search).records);
        // DOWN to the records, OK on the newest: searched again
        driver.keys(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_ENTER);
        driver.settle(1000);
        assertEquals(Arrays.asList("高原之歌"), results(driver, search));

        // the on-screen keyboard, in each of its modes: C (pinyin), ㄔ (zhuyin), 金 (cangjie), then ok
        List<String> initialC = Arrays.asList("赤焰追擊", "城市獵人", "春日來信", "長安夜話");
        driver.keys(KeyEvent.KEYCODE_DEL, KeyEvent.KEYCODE_DEL, KeyEvent.KEYCODE_DEL, KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_ENTER);
        assertNotNull(showing(SearchKeyboardDialog.class));
        // DOWN takes the focus into the key grid at position 0, where keyPad starts counting.
        driver.keys(KeyEvent.KEYCODE_DPAD_DOWN);
        keyPad(driver, 0, 2);
        keyPad(driver, 2, 38);
        assertEquals(initialC, results(driver, search));
        driver.keys(KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_DPAD_DOWN);
        keyPad(driver, 0, 15);
        assertEquals("ㄔ", showing(SearchKeyboardDialog.class).inputView.getText().toString());
        keyPad(driver, 15, 39);
        assertEquals(initialC, results(driver, search));
        driver.keys(KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_DPAD_DOWN);
        keyPad(driver, 0, 2);
        assertEquals("金", showing(SearchKeyboardDialog.class).inputView.getText().toString());
        keyPad(driver, 2, 28);
        assertEquals(initialC, results(driver, search));

        // DOWN to the results, OK: the detail panel of that movie
        driver.keys(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_ENTER);
        driver.settle(1500);
        assertTrue(driver.top() instanceof DetailActivity);

        // back on the search page, UP to the field: typing on searches each time until the server
        // is spared and the "too frequent" toast shows
        driver.keys(KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_DPAD_UP);
        assertTrue(edit.isFocused());
        String tooFrequent = search.getString(R.string.search_frequently);
        int typed = 0;
        // At most 12 more characters. typed counts the searches made before the toast.
        for (edit.append("赤焰"); typed < 12 && !tooFrequent.equals(ShadowToast.getTextOfLatestToast()); typed++) {
            edit.append("追");
            driver.settle(100);
        }
        assertEquals(tooFrequent, ShadowToast.getTextOfLatestToast());
        // More than one search went through before the throttling began.
        assertTrue(typed > 1);
        // typing on, the longer keyword takes the place of the one it starts in the records
        edit.append("追");
        driver.settle(100);
        // Index 1: the longer keyword now comes first, and the earlier newest record has moved
        // down one place.
        assertEquals("高原之", SearchActivity.getRecordAdapter(search).records.get(1));
    }
}
