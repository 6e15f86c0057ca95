package jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GlideUrl;
import com.data.db.cls.DBMgr;
import com.dream.hqyc.ai.R;
import com.garnonix.db.GarnoNix;
import com.rendara.cls.ActCls;
import com.rendara.data.UsrInfo;
import com.rendara.interfaces.OnActListener;
import com.rendara.utils.Utils;
import com.vallarex.VODMovieDetail;
import com.zalvetor.DetailActivity;
import com.zalvetor.MainActivity;
import com.zalvetor.MoviesActivity;
import com.zalvetor.SearchActivity;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import adapters.MovieAdapter2;
import adapters.MovieAdapter3;
import adapters.VodKindAdapter;
import app.detail.MainFragment;
import app.detail.VodFilterFragment;
import app.ui.LoginMsgDialog;
import app.ui.StreamFetcher;
import app.vod.ads.VodTaskManager;
import okhttp3.OkHttpClient;
import standin.StandIn;
import start.Start;
import utils.MSG;

/**
 * Browsing from MainActivity with remote keys, over the stand-in servers, behind the
 * licence (the licence server refuses; each test sets the account state a login leaves itself).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi") // the start command's Session: a TV screen
public class BrowsingJobsTest {

    @BeforeClass
    public static void servers() throws Exception {
        StandIn.start();
    }

    @AfterClass
    public static void stopServers() {
        StandIn.stop();
    }

    /** The process ends after each start: its account client and databases go with it. */
    @After
    public void processEnds() {
        Start.Driver.processEnds();
    }

    /** MainActivity started; the licence server's refusal dismissed. */
    private static Start.Driver launch() {
        final Start.Driver driver = Start.Driver.launch();
        // The licence server refuses every login, so its dialog is awaited and closed first.
        assertNotNull(driver.await(LoginMsgDialog.class));
        ((MainActivity) driver.top()).dismissLoginMsgDialog();
        // Up to 10 s for GarnoNix to finish its init before any page is used.
        for (int i = 0; i < 40 && !GarnoNix.Ins().isInited(); i++) driver.settle(250);
        return driver;
    }

    /** The account state a successful login leaves (the test's own call, not the app's). */
    private static void logIn() throws Exception {
        final UsrInfo usrInfo = UsrInfo.Ins();
        usrInfo.setUsrID("10211");
        usrInfo.setUsrPS("pass");
        usrInfo.setUsrTOKEN("token-211");
        // The field is private and set by reflection, so renaming loginOK or changing its type
        // breaks this at run time, not at compile time.
        final Field loginOK = ActCls.class.getDeclaredField("loginOK");
        loginOK.setAccessible(true);
        ((AtomicBoolean) loginOK.get(VodTaskManager.getInstance())).set(true);
    }

    /** What the heartbeat thread does on an accepted 1-1-3 reply: onToken to every listener. */
    @SuppressWarnings("unchecked")
    private static void heartbeat(Start.Driver driver) throws Exception {
        // The listener list is read from the instance VodTaskManager returns, so it must be an
        // ActCls.
        final Field listeners = ActCls.class.getDeclaredField("actListeners");
        listeners.setAccessible(true);
        for (OnActListener l : (List<OnActListener>) listeners.get(VodTaskManager.getInstance()))
            if (null != l) l.onToken();
        // Gives the main looper 500 ms to run what the listeners started.
        driver.settle(500);
    }

    /** Home with its kinds and the first kind's movies, as a logged-in user sees it. */
    private static Start.Driver home() throws Exception {
        final Start.Driver driver = launch();
        logIn();
        heartbeat(driver);
        // Up to 60 × 250 ms = 15 s for the first kind's movies, then 500 ms more for the header.
        for (int i = 0; i < 60 && homePage(driver).movieAdapter.itemCount == 0; i++) driver.settle(250);
        driver.settle(500);
        return driver;
    }

    private static String screen(Start.Driver driver) {
        return driver.texts().get(0);
    }

    /** The texts the user sees include these (the focused view marked '*'). */
    private static void seen(Start.Driver driver, String texts) {
        assertTrue(screen(driver), screen(driver).contains(texts));
    }

    private static Fragment page(Start.Driver driver) {
        return ((FragmentActivity) driver.top()).getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
    }

    private static MainFragment homePage(Start.Driver driver) {
        return (MainFragment) page(driver);
    }

    private static int count(Start.Driver driver, Class<? extends Activity> type) {
        // Counts each activity of the type on the driver's stack, so a second start of
        // SearchActivity shows as 2.
        int n = 0;
        for (org.robolectric.android.controller.ActivityController<?> c : driver.stack)
            if (type.isInstance(c.get())) n++;
        return n;
    }

    /** The last range of rows an adapter announced as inserted. */
    private static final class Inserted extends RecyclerView.AdapterDataObserver {
        /**
         * Only the last insertion is kept; earlier ones are overwritten.
         */
        int[] range;

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            range = new int[] {positionStart, itemCount};
        }
    }

    /** Heartbeat: its onToken loads the home kinds only behind the licence, and only while they are empty. */
    @Test
    public void heartbeatTokenReloadsEmptyHomeKinds() throws Exception {
        final Start.Driver driver = launch();
        heartbeat(driver);
        // Without loginOK set, onToken must leave the kinds empty for two seconds.
        driver.settle(2000);
        assertEquals(0, homePage(driver).kindAdapter.itemCount);
        assertFalse(screen(driver).contains("紀錄片"));

        logIn();
        heartbeat(driver);
        // Once logged in, the same call loads the kinds; up to 15 s.
        for (int i = 0; i < 60 && homePage(driver).kindAdapter.itemCount == 0; i++) driver.settle(250);
        driver.settle(1000);
        seen(driver, "*{ \"紀錄片\" } \"動漫\" \"綜藝\" \"影集\" \"電影\"");
        final List<?> kinds = homePage(driver).kindAdapter.kinds;
        heartbeat(driver);
        driver.settle(1000);
        // Compared by identity: a heartbeat while kinds are shown must not replace the list.
        assertTrue(kinds == homePage(driver).kindAdapter.kinds);
    }

    /** Home: kinds, the first kind's movie row, OK on a kind loads its row, the header follows the focused movie. */
    @Test
    public void homeShowsKindsAMovieRowAndTheFocusedMoviesHeader() throws Exception {
        final Start.Driver driver = home();
        seen(driver, "*{ \"紀錄片\" }");
        seen(driver, "\"藍色星球\" \"2018　|　45 min\" \"藍色星球（2018）：美國出品的影集作品。\" \"藍色星球\" \"高原之歌\" \"More\"");

        // RIGHT moves to the second kind, and OK loads its row.
        driver.keys(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_ENTER);
        seen(driver, "*{ \"動漫\" }");
        seen(driver, "\"少年冒險團\" \"2020　|　45 min\"");
        // another activity in front (the recogniser, say), then back: the kind the user moved to keeps focus
        driver.stack.peek().pause().stop();
        driver.stack.peek().restart().resume();
        driver.settle(500);
        seen(driver, "*{ \"動漫\" }");

        // DOWN into the movie row, RIGHT to its second movie.
        driver.keys(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT);
        seen(driver, "\"森林的小夥伴\" \"2019　|　45 min\"");
        seen(driver, "*{ \"森林的小夥伴\" }");
        final MainFragment home = homePage(driver);
        // The header's background comes from the focused movie's image URL.
        assertTrue(home.imageUrl, home.imageUrl.matches("http://.*/img/m\\d+\\.png"));
        assertNotNull(home.bgImage.getDrawable());

        // a detail with no image: its texts in the header, the placeholder behind them
        final VODMovieDetail noImage = new VODMovieDetail();
        noImage.setTitle("無圖");
        final Bundle data = new Bundle();
        data.putParcelable(home.getString(R.string.load_datas), noImage);
        // Sent straight to the home handler, as a loaded detail is.
        Utils.sendMsg(home.handler, data, MSG.LOAD_MOVIE_DETAIL);
        driver.settle(500);
        seen(driver, "\"無圖\"");
    }

    /** Home: an image URL the HTTP client cannot take (no host) fails its load rather than leaving it waiting. */
    @Test
    public void imageUrlWithoutAHostFailsItsLoad() {
        final Exception[] failed = new Exception[1];
        new StreamFetcher(new OkHttpClient(), new GlideUrl("http://:80/img/m1.png"), null).loadData(Priority.NORMAL,
                new DataFetcher.DataCallback<InputStream>() {
                    @Override
                    public void onDataReady(InputStream data) {
                    }

                    @Override
                    public void onLoadFailed(Exception e) {
                        failed[0] = e;
                    }
                });
        // Checked at once with no settle, so loadData must report the failure before it returns.
        assertNotNull(failed[0]);
    }

    /** Rows panel: DOWN from the movie row shows a row per child kind; its "More" opens the kind in MoviesActivity. */
    @Test
    public void rowsPanelMoreOpensTheKindsGrid() throws Exception {
        final Start.Driver driver = home();
        // The first DOWN enters the movie row, the second the rows panel.
        driver.keys(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN);
        driver.settle(1000);
        seen(driver, "\"自然\" *{ \"藍色星球\" } \"高原之歌\" \"More\"");

        // Two RIGHTs from the first movie reach "More", the third tile.
        driver.keys(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT);
        seen(driver, "*{ \"More\" }");
        final MainFragment home = homePage(driver);
        driver.key(KeyEvent.KEYCODE_ENTER);
        driver.settle(1000);
        assertTrue(driver.top() instanceof MoviesActivity);
        assertTrue(screen(driver), screen(driver).startsWith("[MoviesActivity] \"自然\" *{ \"藍色星球\" } \"高原之歌\""));

        // the "More" tile's holder, recycled for a movie, shows its poster as the layout does
        final RecyclerView row = ((VodKindAdapter.KindViewHolder) home.detailFragment.rowsRecycler.findViewHolderForAdapterPosition(0)).imageList;
        // Position 2 holds the "More" tile; binding it to position 0 makes it a movie, so the More
        // styling must be undone.
        final MovieAdapter2.MovieViewHolder more = (MovieAdapter2.MovieViewHolder) row.findViewHolderForAdapterPosition(2);
        ((MovieAdapter2) row.getAdapter()).onBindViewHolder(more, 0);
        assertEquals(ImageView.ScaleType.CENTER_CROP, more.posterView.getScaleType());
        assertEquals(0, more.posterView.getPaddingTop());
        // rows added to those shown are announced as inserted after them
        final VodKindAdapter rows = home.detailFragment.rowsAdapter;
        final Inserted inserted = new Inserted();
        rows.registerAdapterDataObserver(inserted);
        final int shown = rows.getItemCount();
        // Adding one row is announced as the range [shown, 1], not as a full change.
        rows.addKinds(Collections.singletonList(rows.kinds.get(0)));
        assertArrayEquals(new int[] {shown, 1}, inserted.range);
    }

    /** Rows panel: DOWN moves a row, UP walks back row by row and, on the first row, closes the panel. */
    @Test
    public void rowsPanelUpWalksBackRowByRow() throws Exception {
        final Start.Driver driver = home();
        // 影集, whose three child kinds make three rows
        driver.keys(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_ENTER);
        // The first DOWN enters the movie row, and the next two reach the panel's first and second
        // rows, so focusedRow is 1.
        driver.keys(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN);
        final MainFragment home = homePage(driver);
        assertEquals(1, home.detailFragment.rowsAdapter.focusedRow);
        driver.key(KeyEvent.KEYCODE_DPAD_UP);
        assertEquals(0, home.detailFragment.rowsAdapter.focusedRow);
        assertEquals(View.VISIBLE, home.movieFragmentContainer.getVisibility());
        // On the first row, UP hides the panel and gives focus back to the movie row.
        driver.key(KeyEvent.KEYCODE_DPAD_UP);
        assertEquals(View.GONE, home.movieFragmentContainer.getVisibility());
        assertTrue(home.movieList.hasFocus());
    }

    /** Side nav: LEFT at the edge opens the side nav; OK on each tab shows its page once. */
    @Test
    public void sideNavSwitchesPages() throws Exception {
        final Start.Driver driver = home();
        driver.key(KeyEvent.KEYCODE_DPAD_LEFT);
        // The tabs in order: Home, Search, Filter, Account.
        seen(driver, "*{ \"Home\" } \"Search\" \"Filter\" \"Account\"");

        // Two DOWNs from Home reach Filter.
        driver.keys(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_ENTER);
        assertTrue(page(driver) instanceof VodFilterFragment);
        assertTrue(screen(driver).startsWith("[MainActivity] \"Category\" \"All\""));

        // RIGHT leaves the side nav for the page; LEFT reopens it on the tab last chosen.
        driver.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        driver.key(KeyEvent.KEYCODE_DPAD_LEFT);
        seen(driver, "*{ \"Filter\" }");
        // One DOWN from Filter reaches Account.
        driver.keys(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_ENTER);
        assertEquals("[MainActivity] *{ \"Favourites\" } \"History\"", screen(driver));

        driver.key(KeyEvent.KEYCODE_DPAD_LEFT);
        // Two UPs from Account reach Search, which opens an activity rather than a page.
        driver.keys(KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_ENTER);
        assertTrue(driver.top() instanceof SearchActivity);
        assertEquals(1, count(driver, SearchActivity.class));
        driver.key(KeyEvent.KEYCODE_BACK);
        assertTrue(driver.top() instanceof MainActivity);
        // Back on MainActivity the nav still has Search focused; UP reaches Home.
        driver.keys(KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_ENTER);
        assertTrue(page(driver) instanceof MainFragment);
        seen(driver, "\"藍色星球\" \"高原之歌\" \"More\"");
    }

    /** From home: LEFT to the side nav, DOWN twice to Filter, OK; the filter page once its first grid page is in. */
    private static VodFilterFragment filterPage(Start.Driver driver) {
        driver.keys(KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_ENTER);
        final VodFilterFragment filter = (VodFilterFragment) page(driver);
        // Up to 10 s for the first grid page.
        for (int i = 0; i < 40 && filter.moviesAdapter.itemCount == 0; i++) driver.settle(250);
        return filter;
    }

    /** Filter page: a category chip filters the grid from the server; the summary names it. */
    @Test
    public void filterChipsFilterTheGrid() throws Exception {
        final Start.Driver driver = home();
        final VodFilterFragment filter = filterPage(driver);
        seen(driver, "\"Category　All　Area　All　Year　All　\" \"赤焰追擊\"");

        driver.keys(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_ENTER);
        driver.settle(1000);
        // After a choice the summary's separators widen to two full-width spaces, and only the
        // category's two movies remain.
        assertTrue(screen(driver), screen(driver).endsWith("\"Category　紀錄片　　Area　All　　Year　All　　\" \"藍色星球\" \"高原之歌\""));
        assertEquals(2, filter.moviesAdapter.itemCount);
        // the category row given again the list it holds keeps its kinds
        final int kinds = filter.categoryAdapter.itemCount;
        // Passing the adapter its own list must not empty it, so the count stays the same.
        filter.categoryAdapter.setItems(filter.categoryAdapter.items);
        assertEquals(kinds, filter.categoryAdapter.itemCount);
    }

    /** Filter page: DOWN within the last 40 of the filtered grid appends the server's next page. */
    @Test
    public void filterGridAppendsTheNextPageOnDown() throws Exception {
        final Start.Driver driver = home();
        final VodFilterFragment filter = filterPage(driver);
        // The first server page holds 180 movies.
        assertEquals(180, filter.moviesAdapter.itemCount);
        // 160 lies within the last 40 (140 to 179), so DOWN asks for the next page.
        filter.moviesAdapter.focusItem(160);
        driver.settle(1000);
        driver.key(KeyEvent.KEYCODE_DPAD_DOWN);
        // The next page adds 54: 180 + 54 = 234.
        assertEquals(234, filter.moviesAdapter.itemCount);
    }

    /** Account page: the favourite added from the detail panel is listed under Favourites; DEL deletes it. */
    @Test
    public void favouriteAddedFromTheDetailPanelIsListedAndDeleted() throws Exception {
        final Start.Driver driver = home();
        // DOWN to the movie row, and OK opens the focused movie's detail.
        driver.keys(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_ENTER);
        driver.settle(1000);
        assertTrue(driver.top() instanceof DetailActivity);
        driver.keys(KeyEvent.KEYCODE_DPAD_RIGHT);
        seen(driver, "*{ \"Favourite\" }");
        // OK toggles: added, removed, added
        driver.key(KeyEvent.KEYCODE_ENTER);
        seen(driver, "*{ \"Unfavourite\" }");
        driver.key(KeyEvent.KEYCODE_ENTER);
        seen(driver, "*{ \"Favourite\" }");
        // After two toggles nothing is stored.
        assertTrue(DBMgr.Ins().queryFavVodMovies().isEmpty());
        // The third OK adds it again, and BACK returns home.
        driver.keys(KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_BACK);
        assertTrue(driver.top() instanceof MainActivity);

        // UP to the kinds, LEFT to the side nav, three DOWNs to Account, then OK opens it.
        driver.keys(KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_DOWN,
                KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_ENTER);
        // OK on Favourites opens them in MoviesActivity.
        driver.key(KeyEvent.KEYCODE_ENTER);
        driver.settle(1000);
        assertTrue(screen(driver), screen(driver).startsWith("[MoviesActivity] \"Favourites\" *{ \"藍色星球\" }"));

        driver.key(KeyEvent.KEYCODE_DEL);
        assertFalse(screen(driver).contains("藍色星球"));
        // DEL removes it from both the list and the database.
        assertTrue(DBMgr.Ins().queryFavVodMovies().isEmpty());
    }

    /** MoviesActivity opened on the film kind's child 微電影 (15), as its "More" opens it; its grid. */
    private static MovieAdapter3 kindGrid(Start.Driver driver) {
        final Activity main = driver.top();
        main.startActivity(new android.content.Intent(main, MoviesActivity.class)
                .putExtra(main.getString(R.string.load_datas), DBMgr.Ins().queryVodKind(1, 15)));
        // Two seconds for MoviesActivity and its first page.
        driver.settle(2000);
        return (MovieAdapter3) ((RecyclerView) driver.top().findViewById(R.id.vod_movies_rv)).getAdapter();
    }

    /** Kind grid: a kind's grid, as the rows panel's "More" opens it: the kind's first page, DOWN moves a row. */
    @Test
    public void kindGridShowsTheKindsFirstPage() throws Exception {
        final Start.Driver driver = home();
        final MovieAdapter3 grid = kindGrid(driver);
        assertTrue(driver.top() instanceof MoviesActivity);
        seen(driver, "[MoviesActivity] \"微電影\" *{ \"微電影001\" } \"微電影002\"");
        assertEquals(180, grid.getItemCount());
        // row by row below the fold, the focus stays on the grid
        driver.keys(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN);
        // Four rows of six down from the first item is index 24, shown as 微電影025.
        seen(driver, "*{ \"微電影025\" }");
    }

    /** Kind grid: DOWN within the last 40 of the kind's first server page appends the server's next page. */
    @Test
    public void kindGridAppendsTheNextPageOnDown() throws Exception {
        final Start.Driver driver = home();
        final MovieAdapter3 grid = kindGrid(driver);
        final Inserted inserted = new Inserted();
        grid.registerAdapterDataObserver(inserted);
        // 150 lies within the last 40 (140 to 179).
        grid.focusItem(150);
        driver.settle(1000);
        // Stops at the first DOWN that grows the grid, after at most four.
        for (int i = 0; i < 4 && grid.getItemCount() == 180; i++) driver.key(KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(190, grid.getItemCount());
        // The next page adds 10 at the end, at positions 180 to 189.
        assertArrayEquals(new int[] {180, 10}, inserted.range);
    }
}
