package app.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyCharacterMap;
import android.view.ViewRootImpl;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.rendara.data.UsrInfo;
import com.rendara.utils.HostUtil;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.vod.ads.VodTaskManager;
import standin.StandIn;

/**
 * The browsing pages (J3-J7, J9) hosted as the app hosts them, with the catalogue from the stand-in
 * server; keys go through the window as a remote control's do.
 */
@RunWith(RobolectricTestRunner.class)
public class PagesTest {
    private static final String API = "http://api.media-server.example/api/YOUR_APP_ID";

    private org.robolectric.android.controller.ActivityController<FragmentActivity> controller;
    private FragmentActivity host;

    @AfterClass
    public static void stopServers() {
        StandIn.stop();
    }

    /** Behind the licence: the test signs the account in itself, as a granted login would. */
    @Before
    public void signIn() throws Exception {
        StandIn.start();
        final Application app = RuntimeEnvironment.getApplication();
        // utilcode is set up on the main thread in the app's activities (BaseActivity: AdaptScreenUtils).
        com.blankj.utilcode.util.Utils.init(app);
        VodTaskManager.getInstance().init(app, API, "9999", "forcetv", "conf", "com.dream.hqyc.ai.fileprovider", "vod", true, 17177175);
        HostUtil.Ins().init(app, API);
        // MainActivity's start-up translator task, which home's data load waits for.
        com.garnonix.db.GarnoNix.Ins().init(app, true, false);
        final UsrInfo usr = UsrInfo.Ins();
        usr.readUserInfo(app);
        usr.setUsrID("8001");
        usr.setUsrPS("8001");
        usr.setUsrTOKEN("test-token");
        controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        host = controller.get();
    }

    @After
    public void signOut() {
        com.bumptech.glide.Glide.tearDown();
        com.garnonix.db.GarnoNix.Ins().release();
        com.data.db.cls.DBMgr.Ins().release();
        com.garnonix.db.cls.TranslationDBMgr.Ins().release();
        UsrInfo.Ins().release();
    }

    /** Runs the main looper, its clock moving, while the background loads finish. */
    private static void settle(long ms) {
        for (long t = 0; t < ms; t += 25) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** A remote-control key, through the window as a device delivers it. */
    private void key(int keyCode) {
        final ViewRootImpl root = host.getWindow().getDecorView().getViewRootImpl();
        root.windowFocusChanged(true);
        final long now = SystemClock.uptimeMillis();
        for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            root.dispatchInputEvent(new KeyEvent(now, now, action, keyCode, 0, 0,
                    KeyCharacterMap.VIRTUAL_KEYBOARD, 0, 0, InputDevice.SOURCE_KEYBOARD));
            settle(50);
        }
        settle(500);
    }

    private <T extends Fragment> T show(T fragment) {
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        settle(100);
        return fragment;
    }

    private void await(BooleanSupplier done) {
        for (int i = 0; i < 80 && !done.getAsBoolean(); i++) settle(100);
        assertTrue(done.getAsBoolean());
    }

    private static List<String> texts(RecyclerView list, int id) {
        final List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            final View item = list.getChildAt(i);
            out.add(((TextView) item.findViewById(id)).getText().toString());
        }
        return out;
    }

    private static int focusedPosition(RecyclerView list) {
        final View focused = list.getFocusedChild();
        return null == focused ? -1 : list.getChildAdapterPosition(focused);
    }

    /** J3: the kinds, the first kind's movie row and the header of the focused movie. */
    @Test
    public void homeShowsKindsTheFirstKindsMoviesAndTheMovieHeader() {
        final MainFragment home = loadedHome();

        final List<String> kinds = texts(home.kindList, com.dream.hqyc.ai.R.id.main_kind_text_item);
        final List<com.vallarex.VODKind> stored = com.data.db.cls.DBMgr.Ins().queryVodKindsForPid(0);
        assertTrue(kinds.size() > 1);
        for (int i = 0; i < kinds.size(); i++) assertEquals(stored.get(i).getName(), kinds.get(i));
        assertTrue(home.movieAdapter.itemCount <= 10);
        final String firstTitle = home.movieAdapter.movies.get(0).getTitle();
        assertEquals(firstTitle, texts(home.movieList, com.dream.hqyc.ai.R.id.main_movie_text_v).get(0));
        assertEquals(firstTitle, home.titleView.getText().toString());
        assertTrue(home.yearView.getText().toString().contains("|"));
    }

    private MainFragment loadedHome() {
        final MainFragment home = show(new MainFragment());
        // What MainActivity does once the account is logged in (its message 57).
        VodTaskManager.getInstance().scanMediaKinds(home.getContext(), home.handler);
        await(() -> home.movieAdapter.itemCount > 0 && home.titleView.getText().length() > 0);
        return home;
    }

    /** Kind focus: the kind the user moved to is the one focus returns to when the nav closes. */
    @Test
    public void homeRestoresTheKindTheUserFocused() {
        final MainFragment home = loadedHome();
        home.kindAdapter.focusItem(0);
        settle(200);
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(2, focusedPosition(home.kindList));
        // Another activity in front (the recogniser, say), then back.
        controller.pause().stop();
        controller.restart().resume();
        settle(300);
        assertEquals(2, focusedPosition(home.kindList));
    }

    /** J4: DOWN from the movie row opens a row per child kind with a "more" tile; UP walks back row by row. */
    @Test
    public void rowsPanelOpensBelowTheMovieRowAndUpReturnsRowByRow() {
        final MainFragment home = loadedHome();
        // OK on the catalogue's film kind (id 1, with child kinds) loads its movies.
        home.kindAdapter.focusItem(kindIndex(home, 1));
        settle(200);
        key(KeyEvent.KEYCODE_ENTER);
        await(() -> 1 == home.currentKind.getKid() && home.movieAdapter.itemCount > 0);
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(home.movieList.hasFocus());
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(View.VISIBLE, home.movieFragmentContainer.getVisibility());
        final RowsFragment rows = home.detailFragment;
        await(() -> rows.rowsRecycler.getVisibility() == View.VISIBLE && rows.rowsRecycler.getChildCount() > 1);
        final RecyclerView first = rows.rowsRecycler.getChildAt(0).findViewById(com.dream.hqyc.ai.R.id.rv_images);
        assertEquals(com.data.db.cls.DBMgr.Ins().queryVodKindsForPid(home.currentKind.getKid()).get(0).getName(),
                ((TextView) rows.rowsRecycler.getChildAt(0).findViewById(com.dream.hqyc.ai.R.id.tv_content)).getText().toString());
        final adapters.MovieAdapter2 firstRow = (adapters.MovieAdapter2) first.getAdapter();
        assertEquals(host.getString(com.dream.hqyc.ai.R.string.more_and_more), firstRow.movies.get(firstRow.itemCount - 1).getTitle());

        first.getChildAt(0).requestFocus();
        settle(200);
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(1, rows.rowsAdapter.focusedRow);
        key(KeyEvent.KEYCODE_DPAD_UP);
        assertEquals(View.VISIBLE, home.movieFragmentContainer.getVisibility());
        assertEquals(0, rows.rowsAdapter.focusedRow);
        key(KeyEvent.KEYCODE_DPAD_UP);
        assertEquals(View.GONE, home.movieFragmentContainer.getVisibility());
        assertTrue(home.movieList.hasFocus());
    }

    /** J6: category, area and year chips over a 6-column grid; a year chip reloads the grid with that year. */
    @Test
    public void filterShowsChipsAndGridAndAChipFiltersTheGrid() throws Exception {
        final VodFilterFragment filter = new VodFilterFragment();
        final List<int[]> inserted = new ArrayList<>();
        show(filter).moviesAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                inserted.add(new int[] {positionStart, itemCount});
            }
        });
        await(() -> filter.moviesAdapter.itemCount > 0 && filter.yearAdapter.itemCount > 0);
        final String all = host.getString(com.dream.hqyc.ai.R.string.all);
        assertEquals(all, filter.categoryAdapter.getKind(0).getName());
        assertEquals(com.data.db.cls.DBMgr.Ins().queryVodKindsForPid(0).get(0).getName(), filter.categoryAdapter.getKind(1).getName());
        assertEquals("大陸", filter.areaAdapter.getKind(1).getName());
        assertEquals("香港", filter.areaAdapter.getKind(2).getName());
        assertEquals(all, filter.yearList.get(0));
        assertEquals(6, ((androidx.recyclerview.widget.GridLayoutManager) filter.moviesRv.getLayoutManager()).getSpanCount());
        // The first page is inserted at the start of the empty grid.
        assertEquals(0, inserted.get(0)[0]);
        assertEquals(filter.moviesAdapter.itemCount, inserted.get(0)[1]);

        final String year = "2021";
        final int chip = filter.yearList.indexOf(year);
        filter.yearRv.scrollToPosition(chip);
        settle(100);
        filter.yearRv.findViewHolderForAdapterPosition(chip).itemView.performClick();
        settle(200);
        await(() -> filter.moviesAdapter.itemCount > 0);
        assertTrue(filter.filterSummary.getText().toString().contains(year));
        final java.util.Set<String> ofYear = new java.util.HashSet<>();
        for (com.google.gson.JsonElement m : new standin.CatalogueHandler().getCatalogue().getAsJsonArray("movies"))
            if (year.equals(m.getAsJsonObject().get("year").getAsString())) ofYear.add(m.getAsJsonObject().get("title").getAsString());
        for (Object movie : filter.moviesAdapter.movies) assertTrue(ofYear.contains(((com.vallarex.VODMovie) movie).getTitle()));
    }

    /** J7: OK on the favourites card lists the favourites in MoviesActivity. */
    @Test
    public void accountCardsOpenFavouritesAndHistory() {
        final FavoriteFragment account = show(new FavoriteFragment());
        account.favoriteCard.requestFocus();
        key(KeyEvent.KEYCODE_ENTER);
        final android.content.Intent started = shadowOf(host).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(com.zalvetor.MoviesActivity.class.getName(), started.getComponent().getClassName());
        final com.vallarex.VODKind kind = started.getExtras().getParcelable(host.getString(com.dream.hqyc.ai.R.string.load_datas));
        assertEquals(host.getString(com.dream.hqyc.ai.R.string.fav_jl), kind.getName());
    }

    /** J5: OK on a side-nav tab switches the page, once. */
    @Test
    public void navOkSwitchesThePageOnce() {
        final com.zalvetor.MainActivity main = Robolectric.buildActivity(com.zalvetor.MainActivity.class).setup().get();
        host = main;
        settle(1000);
        // Behind the licence: the login message the refusing server causes is put away by the test.
        for (android.app.Dialog dialog : org.robolectric.shadows.ShadowDialog.getShownDialogs()) dialog.dismiss();
        settle(200);
        // What LEFT at a page's edge asks for (MainNavToggleTask).
        main.navMenuToggle(true);
        settle(500);
        final NavFragment nav = (NavFragment) main.getSupportFragmentManager().findFragmentById(com.dream.hqyc.ai.R.id.nav_fragment);
        assertTrue(nav.homeRoot.isFocused());
        final int entries = main.getSupportFragmentManager().getBackStackEntryCount();
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(nav.filterRoot.isFocused());
        key(KeyEvent.KEYCODE_ENTER);
        assertTrue(main.getSupportFragmentManager().findFragmentById(com.dream.hqyc.ai.R.id.main_fragment_container) instanceof VodFilterFragment);
        assertEquals(entries + 1, main.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals(View.GONE, nav.filterTab.getVisibility());
    }

    /** J9: a movie opened from home shows its details, its episode pages, and the favourite button toggles. */
    @Test
    public void detailShowsTheSeriesEpisodesAndTogglesTheFavourite() {
        final MainFragment home = loadedHome();
        // The catalogue's series kind (id 2).
        home.kindAdapter.focusItem(kindIndex(home, 2));
        settle(200);
        key(KeyEvent.KEYCODE_ENTER);
        await(() -> 2 == home.currentKind.getKid() && home.movieAdapter.itemCount > 0);
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        key(KeyEvent.KEYCODE_ENTER);
        final android.content.Intent opened = shadowOf(host).getNextStartedActivity();
        assertEquals(com.zalvetor.DetailActivity.class.getName(), opened.getComponent().getClassName());
        final com.vallarex.VODMovie movie = opened.getExtras().getParcelable(host.getString(com.dream.hqyc.ai.R.string.load_datas));

        host = Robolectric.buildActivity(com.zalvetor.DetailActivity.class, opened).setup().get();
        await(() -> null != detailPage() && null != detailPage().mainTitle && detailPage().mainTitle.getText().length() > 0);
        final DetailFragment page = detailPage();
        assertEquals(movie.getTitle(), page.mainTitle.getText().toString());
        assertEquals(View.VISIBLE, page.jujiRoot.getVisibility());
        assertEquals(page.movieDetail.getPageTitles().size(), page.jujiCategoryAdapter.itemCount);
        assertEquals(Math.min(10, page.movieDetail.getPlayUrlNum()), page.jujiItemAdapter.itemCount);

        final int favs = com.data.db.cls.DBMgr.Ins().queryFavMovieNum();
        page.favCard.performClick();
        assertEquals(host.getString(com.dream.hqyc.ai.R.string.unfav), page.favText.getText().toString());
        assertEquals(favs + 1, com.data.db.cls.DBMgr.Ins().queryFavMovieNum());
        page.favCard.performClick();
        assertEquals(host.getString(com.dream.hqyc.ai.R.string.fav), page.favText.getText().toString());
        assertEquals(favs, com.data.db.cls.DBMgr.Ins().queryFavMovieNum());
    }

    private DetailFragment detailPage() {
        return (DetailFragment) host.getSupportFragmentManager().findFragmentById(com.dream.hqyc.ai.R.id.detail_fragment);
    }

    private static int kindIndex(MainFragment home, int kid) {
        for (int i = 0; i < home.kindAdapter.itemCount; i++)
            if (kid == ((com.vallarex.VODKind) home.kindAdapter.kinds.get(i)).getKid()) return i;
        return -1;
    }
}
