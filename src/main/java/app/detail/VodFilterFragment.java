/*
 * Drives a D-pad filter screen: the user picks a category, an area and a year from three
 * horizontal rows, and matching movies appear in a six-column grid. onCreateView builds views and
 * adapters once, then either starts a kind scan or posts LOAD_PKINDS. FilterHandler handles
 * LOAD_PKINDS by filling the rows and posting LOAD_SER_MOVIES, and appends LOAD_MOVIES pages to
 * the grid. Clicks store choices in filterValues and call refreshMovies to reload. Keys move focus
 * between rows through transferFocus, and the row whose root allows descendant focus is where
 * restoreFocus returns.
 */
package app.detail;

import adapters.ListAdapter;
import adapters.MovieGridAdapter;
import adapters.PagedList;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import base.BaseFragment;
import listeners.BackListener;
import listeners.ItemEventListener;
import app.vod.ads.VodTaskManager;
import com.data.db.cls.DBMgr;
import com.vallarex.VODKind;
import com.vallarex.VODMovie;
import com.donkingliang.consecutivescroller.ConsecutiveScrollerLayout;
import com.dream.hqyc.ai.R;
import com.rendara.utils.Utils;
import com.zalvetor.DetailActivity;
import com.views.MRecyclerView;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import utils.AppMain;
import utils.EXUtils;
import utils.EXVAL;
import utils.MSG;

public class VodFilterFragment extends BaseFragment {

    /**
     * Inflated once and kept, so later onCreateView calls reuse the same views and adapters.
     */
    public View rootView;
    // true while the fragment is stopped; pages loaded meanwhile are dropped
    public boolean stopped = true;

    /**
     * Rebuilt on each LOAD_PKINDS and handed directly to yearAdapter as its items.
     */
    public ArrayList<String> yearList = new ArrayList<>();
    public MRecyclerView moviesRv;
    public AVLoadingIndicatorView loadingView;
    public RecyclerView categoryRv, areaRv, yearRv;
    public LinearLayout categoryRoot, areaRoot, yearRoot, sinkLayout;
    public Space space;
    /**
     * Category and area rows page VODKind entries, while the year row is a plain ListAdapter of
     * strings.
     */
    public PagedList categoryAdapter, areaAdapter;
    public ListAdapter yearAdapter;
    public MovieGridAdapter moviesAdapter;
    /**
     * Asked to show the navigation menu when LEFT is pressed on the first column of any row; when
     * null, LEFT does nothing there.
     */
    public BackListener moreListener;
    public ConsecutiveScrollerLayout scrollerLayout;
    public TextView categoryHead, areaHead, yearHead, filterSummary;

    /**
     * Kid of the selected category as a string. It is "0" when the category row is on its leading
     * all entry or has no kind, and it is passed with every movie load.
     */
    public String selectedKid;

    public DBMgr dbMgr = DBMgr.Ins ();
    /**
     * Built with the fragment; the no-argument Handler constructor binds it to the looper of the
     * thread that creates the fragment.
     */
    public FilterHandler handler = new FilterHandler(this);

    public String allLabel;
    /**
     * Synthetic kind passed to the movie loaders; its name carries the encoded filter string, not
     * a display name.
     */
    public VODKind filterKind;

    // category, area, (unused), year
    public String[] filterValues = new String[4];

    /**
     * Runs before any view exists, so labels come from the application context rather than the
     * host activity.
     */
    public VodFilterFragment() {
        allLabel = AppMain.ctx().getString(R.string.all);
        // Every slot starts at allLabel, so before any choice the filter string is allLabel four
        // times, joined by '|'.
        Arrays.fill(filterValues, allLabel);

        filterKind = new VODKind();
        filterKind.setPid(EXVAL.FILTER_PID);
        filterKind.setKid(-4);
        filterKind.setName(AppMain.ctx ().getString(R.string.filter));
    }

    /**
     * Each lookup is guarded by a null check. A second call on the kept rootView therefore keeps
     * the existing adapters, selections and listeners instead of rebuilding them.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.filter_fragment, container, false);
        }
        if (scrollerLayout == null) scrollerLayout = rootView.findViewById(R.id.scrollerLayout);
        if (sinkLayout == null) sinkLayout = rootView.findViewById(R.id.fl_sink);
        if (categoryHead == null) {
            categoryHead = rootView.findViewById(R.id.vod_filter_category_head_v);
            categoryHead.setText(AppMain.ctx().getString(R.string.kind_head));
        }
        if (areaHead == null) {
            areaHead = rootView.findViewById(R.id.vod_filter_area_head_v);
            areaHead.setText(AppMain.ctx().getString(R.string.area_head));
        }
        if (yearHead == null) {
            yearHead = rootView.findViewById(R.id.vod_filter_year_head_v);
            yearHead.setText(AppMain.ctx().getString(R.string.year_head));
        }
        // Shared item width for all three filter rows, truncated to whole pixels when handed to
        // the adapters.
        float width = getHostActivity().getResources().getDimension(R.dimen.filter_category_item_width);
        if (categoryRoot == null) {
            categoryRoot = rootView.findViewById(R.id.vod_filter_category_root_v);
        }
        if (categoryRv == null) {
            categoryRv = rootView.findViewById(R.id.vod_filter_category_rv);
            categoryRv.setLayoutManager(new LinearLayoutManager(getHostActivity(), RecyclerView.HORIZONTAL, false));
            categoryAdapter = new PagedList((int) width);
            categoryRv.setAdapter(categoryAdapter);
            // Listeners go on with the adapters, once, as the fragment is reused between tabs.
            categoryAdapter.addRvItemListener(new CategoryItemListener(this));
        }
        if (areaRoot == null) {
            areaRoot = rootView.findViewById(R.id.vod_filter_area_root_v);
        }
        if (areaRv == null) {
            areaRv = rootView.findViewById(R.id.vod_filter_area_rv);
            areaRv.setLayoutManager(new LinearLayoutManager(getHostActivity(), RecyclerView.HORIZONTAL, false));
            areaAdapter = new PagedList((int) width);
            areaRv.setAdapter(areaAdapter);
            areaAdapter.addRvItemListener(new AreaItemListener(this));
        }
        if (yearRoot == null) {
            yearRoot = rootView.findViewById(R.id.vod_filter_year_root_v);
        }
        if (yearRv == null) {
            yearRv = rootView.findViewById(R.id.vod_filter_year_rv);
            yearRv.setLayoutManager(new LinearLayoutManager(getHostActivity(), RecyclerView.HORIZONTAL, false));
            yearAdapter = new ListAdapter((int) width);
            yearRv.setAdapter(yearAdapter);
            yearAdapter.addRvItemListener(new YearItemListener(this));
        }
        if (filterSummary == null) {
            filterSummary = rootView.findViewById(R.id.vod_filter_movies_head_v);
            // The initial summary shows each head followed by the all label, separated by
            // ideographic spaces; refreshMovies later rewrites it with double spaces between
            // groups.
            filterSummary.setText(categoryHead.getText().toString() + "　" + AppMain.ctx().getString(R.string.all)
                    + "　" + areaHead.getText().toString() + "　" + AppMain.ctx().getString(R.string.all)
                    + "　" + yearHead.getText().toString() + "　" + AppMain.ctx().getString(R.string.all) + "　");
        }
        if (moviesRv == null) {
            moviesRv = rootView.findViewById(R.id.vod_filter_movies_rv);
            // Six columns. The key handlers rely on this, treating positions 0 to 5 as the top row
            // and positions divisible by 6 as the left column.
            moviesRv.setLayoutManager(new GridLayoutManager(getHostActivity(), 6));
            moviesAdapter = new MovieGridAdapter(moviesRv);
            moviesRv.setAdapter(moviesAdapter);
            moviesAdapter.addRvItemListener(new MoviesItemListener(this));
            moviesRv.setOnPositionListener(new MoviesScrollListener(this));
        }

        if (space == null) space = rootView.findViewById(R.id.space);
        if (loadingView == null) loadingView = rootView.findViewById(R.id.avi);


        // Installed again on every call, unlike the row listeners, which are added only when their
        // adapter is created.
        scrollerLayout.setOnVerticalScrollChangeListener(new ScrollCallback(this));

        // With no stored kinds under the filter pid, a scan is started and given this handler.
        // Otherwise the rows are filled right away from the database through LOAD_PKINDS.
        List<VODKind> kinds = dbMgr.queryVodKindsForPid(EXVAL.FILTER_PID);
        if (kinds == null || kinds.size() <= 0) VodTaskManager.getInstance().scanMediaKinds(getHostActivity(), handler);
        else Utils.sendMsg(handler, MSG.LOAD_PKINDS);

        moviesAdapter.setOnPreloadListener(new ItemCallback(this));

        return rootView;
    }

    /**
     * Clears stopped so new movie pages are appended again, then puts focus back on the active row
     * each time the fragment resumes.
     */
    @Override
    public final void onResume() {
        super.onResume();
        // Handler case 3 appends pages only while this is false.
        stopped = false;
        restoreFocus();
    }

    @Override
    public final void onStop() {
        super.onStop();
        stopped = true;
    }

    /**
     * Moves focus between filter rows. Either the origin pair or the target pair may be null to
     * skip that half. Pass the PagedList for the category and area rows, or the ListAdapter for
     * the year row.
     */
    public final void transferFocus(LinearLayout origin, RecyclerView originRv, LinearLayout target, RecyclerView targetRv, PagedList page, ListAdapter list) {
        if (origin != null && originRv != null) {
            // The origin loses focus on both container and list, then blocks its descendants. This
            // keeps the D-pad out of it, and restoreFocus stops treating it as the active row.
            EXUtils.focusV(origin, false, false);
            EXUtils.focusV(originRv, false, false);
            origin.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        }
        if (target != null && targetRv != null) {
            EXUtils.focusV(target, true, false);
            // Posting defers unblocking the target and focusing its selected item until the
            // current key event has been handled.
            target.post(new FocusRunnable(target, page, list));
        }
    }

    /**
     * Called after every filter choice. It encodes the choices, empties the grid and shows the
     * spinner until LOAD_SER_MOVIES brings new movies.
     */
    public final void refreshMovies() {
        // Example: picking category Action with nothing else chosen gives "Action|A|A|A", where A
        // is allLabel; the loader receives this as filterKind's name.
        String filter = String.format("%s|%s|%s|%s", filterValues[0], filterValues[1], filterValues[2], filterValues[3]);
        // Slot 2 is left out of the summary, which shows only the three on-screen rows.
        filterSummary.setText(categoryHead.getText().toString() + "　" + filterValues[0]
                + "　　" + areaHead.getText().toString() + "　" + filterValues[1]
                + "　　" + yearHead.getText().toString() + "　" + filterValues[3] + "　　");
        filterKind.setName(filter);
        // Replacing the list after clearing it drops the old movies and sets itemCount to 0 before
        // the notify, so the grid is empty while loading. When movies is null, only the notify
        // runs.
        if (moviesAdapter.movies != null) {
            moviesAdapter.movies.clear();
            moviesAdapter.movies = new ArrayList<>();
            moviesAdapter.itemCount = moviesAdapter.movies.size();
        }
        moviesAdapter.notifyDataSetChanged();
        // The grid stays hidden until a LOAD_MOVIES message delivers a non-null page.
        moviesRv.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        Utils.sendMsg(handler, MSG.LOAD_SER_MOVIES);
    }

    /**
     * Finds the active row by checking which root allows descendant focus, in the order category,
     * area, year, and otherwise falls back to the grid. The refocus is posted so it runs after
     * layout, and is skipped when that row has no items. Returns early if onCreateView has not yet
     * found the views.
     */
    public final void restoreFocus() {
        if (categoryRoot == null) return;
        if (categoryRoot.getDescendantFocusability() == ViewGroup.FOCUS_AFTER_DESCENDANTS) {
            if (categoryAdapter.itemCount > 0) categoryRv.post(new DelayedRefresher(this, 0));
        } else if (areaRoot.getDescendantFocusability() == ViewGroup.FOCUS_AFTER_DESCENDANTS) {
            if (areaAdapter.itemCount > 0) areaRv.post(new DelayedRefresher(this, 1));
        } else if (yearRoot.getDescendantFocusability() == ViewGroup.FOCUS_AFTER_DESCENDANTS) {
            if (yearAdapter.itemCount > 0) yearRv.post(new DelayedRefresher(this, 2));
        } else {
            if (moviesAdapter.itemCount > 0) moviesRv.post(new Runnable() {
                @Override
                public void run() {
                    // selectedPosition is kept current by MoviesItemListener.onItemFocused.
                    moviesAdapter.focusItem(moviesAdapter.selectedPosition);
                }
            });
        }
    }

    /**
     * Handles the movie grid: it tracks the focused position, leaves the grid upward or leftward
     * at its edges, requests the next page near the end, and opens the detail screen on click.
     */
    public static final class MoviesItemListener implements ItemEventListener {

        public VodFilterFragment owner;

        public MoviesItemListener(VodFilterFragment owner) {
            this.owner = owner;
        }

        @Override
        public void onItemFocused(int focus) {
            if (owner == null) return;
            owner.moviesAdapter.selectedPosition = focus;
        }

        @Override
        public void onItemKey(int focus, int keyCode) {
            if (owner == null) return;

            final VodTaskManager manager = VodTaskManager.getInstance();

            switch (keyCode) {

                case KeyEvent.KEYCODE_DPAD_UP:
                    // Positions 0 to 5 form the top row of the six-column grid. For example, UP on
                    // position 3 moves to the year row, while UP on position 9 stays in the grid.
                    if (owner.moviesAdapter.selectedPosition <= 5) {
                        // Hides the spacer that is shown when entering the grid from the year row.
                        owner.space.setVisibility(View.GONE);
                        EXUtils.focusV(owner.moviesRv, false, false);
                        owner.moviesRv.post(new FilterFocusRunnable(this));
                    }
                    break;

                case KeyEvent.KEYCODE_DPAD_LEFT:
                    // A position divisible by 6 is in the leftmost column, for example 0, 6 or 12.
                    if (owner.moviesAdapter.selectedPosition % 6 == 0 && owner.moreListener != null)
                        owner.moreListener.showNavMenu();
                    break;

                // With 100 loaded items, DOWN on focus 60 or later triggers a load, since 100 − 60
                // = 40. The request is skipped while either scan reports not done, and its results
                // come back as LOAD_MOVIES.
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    // load the next page when close to the end of the list
                    if (owner.moviesAdapter.itemCount - focus <= 40 && manager.isScanMoviesDone() && manager.isScanServerMoviesDone())
                        manager.scanMovies(owner.filterKind, owner.getAppContext(), false, false, owner.handler, MSG.LOAD_MOVIES, owner.selectedKid);
                    break;

            }
        }

        @Override
        public void onItemClick(View view, int position) {
            if (owner == null) return;
            VODMovie movie = null;
            try {
                movie = (VODMovie) owner.moviesAdapter.movies.get(position);
            } catch (Exception e) {}
            Bundle bundle = new Bundle();
            // The movie is stored under the load_datas string, the same key FilterHandler uses to
            // read movie pages.
            bundle.putParcelable(owner.getString(R.string.load_datas), movie);
            Intent intent = new Intent(owner.getHostActivity(), DetailActivity.class);
            intent.putExtras(bundle);
            owner.startActivity(intent);
        }
    }

    /**
     * Handles the year row: UP moves focus to the area row, DOWN moves it into the grid, and a
     * click stores the clicked year label and reloads.
     */
    public static final class YearItemListener implements ItemEventListener {

        public VodFilterFragment owner;

        public YearItemListener(VodFilterFragment owner) {
            this.owner = owner;
        }

        @Override
        public void onItemFocused(int focus) {
            // Unlike the other callbacks, these onItemFocused methods do not check owner for
            // null.
            owner.yearAdapter.focusedPosition = focus;
        }

        @Override
        public void onItemKey(int focus, int keyCode) {
            if (owner == null) return;

            switch (keyCode) {

                case KeyEvent.KEYCODE_DPAD_UP:
                    owner.transferFocus(owner.yearRoot, owner.yearRv, owner.areaRoot, owner.areaRv, owner.areaAdapter, null);
                    break;

                case KeyEvent.KEYCODE_DPAD_LEFT:
                    // focusedPosition 0 is the leftmost item, which is the all entry.
                    if (owner.yearAdapter.focusedPosition == 0 && owner.moreListener != null)
                        owner.moreListener.showNavMenu();
                    break;

                case KeyEvent.KEYCODE_DPAD_DOWN:
                    // DOWN is ignored while the grid is empty, including while refreshMovies is
                    // loading, because itemCount is 0 then.
                    if (owner.moviesAdapter != null && owner.moviesAdapter.itemCount > 0) {
                        // Shows the spacer that UP from the grid's top row hides again.
                        owner.space.setVisibility(View.VISIBLE);
                        EXUtils.focusV(owner.yearRoot, false, false);
                        EXUtils.focusV(owner.yearRv, false, false);
                        // Blocking the year row stops restoreFocus from choosing it, so a resume
                        // returns focus to the grid or to an earlier unblocked row.
                        owner.yearRoot.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                        owner.yearRv.post(new ScrollToMoviesRunnable(this));
                    }
                    break;

            }
        }

        @Override
        public void onItemClick(View view, int position) {
            if (owner == null) return;

            // Same selection swap as applyKind: unhighlight the old holder, record the position,
            // and highlight the new holder if it is currently laid out.
            ListAdapter years = owner.yearAdapter;
            if (years.selectedHolder != null) years.selectedHolder.applySelection(years, false);
            years.selectedPosition = position;
            if (position >= 0) years.selectedHolder = (ListAdapter.TextViewHolder) years.recyclerView.findViewHolderForAdapterPosition(position);
            if (years.selectedHolder != null) years.selectedHolder.applySelection(years, true);

            ListAdapter.TextViewHolder holder = owner.yearAdapter.selectedHolder;
            // The year text is read from the holder's view. A click on an item with no bound
            // holder changes selectedPosition but leaves the filter and the movies as they were.
            if (holder != null) {
                owner.filterValues[3] = holder.textView.getText().toString();
                VODKind kind = owner.categoryAdapter.getKind(owner.categoryAdapter.selectedPosition);
                // Category position 0 is the all entry added in LOAD_PKINDS, so that entry and a
                // missing kind both send kid 0.
                owner.selectedKid = String.valueOf(kind != null && owner.categoryAdapter.selectedPosition != 0 ? kind.getKid() : 0);
                owner.refreshMovies();
            }
        }
    }

    /**
     * Middle row: UP moves focus to the category row, DOWN to the year row, and a click applies
     * the area through applyKind with slot 1.
     */
    public static final class AreaItemListener implements ItemEventListener {

        public VodFilterFragment owner;

        public AreaItemListener(VodFilterFragment owner) {
            this.owner = owner;
        }

        @Override
        public void onItemFocused(int focus) {
            owner.areaAdapter.focusedPosition = focus;
        }

        @Override
        public void onItemKey(int focus, int keyCode) {
            if (owner == null) return;

            switch (keyCode) {

                case KeyEvent.KEYCODE_DPAD_UP:
                    owner.transferFocus(owner.areaRoot, owner.areaRv, owner.categoryRoot, owner.categoryRv, owner.categoryAdapter, null);
                    break;

                case KeyEvent.KEYCODE_DPAD_LEFT:
                    if (owner.areaAdapter.focusedPosition == 0 && owner.moreListener != null)
                        owner.moreListener.showNavMenu();
                    break;

                case KeyEvent.KEYCODE_DPAD_DOWN:
                    // The year row uses a ListAdapter, so it goes in the list argument and page is
                    // null.
                    owner.transferFocus(owner.areaRoot, owner.areaRv, owner.yearRoot, owner.yearRv, null, owner.yearAdapter);
                    break;

            }
        }

        @Override
        public void onItemClick(View view, int position) {
            if (owner == null) return;
            applyKind(owner, owner.areaAdapter, 1, position);
        }
    }

    /**
     * Top row: only LEFT and DOWN are handled, with DOWN moving focus to the area row, and a click
     * applies the category through applyKind with slot 0.
     */
    public static final class CategoryItemListener implements ItemEventListener {

        public VodFilterFragment owner;

        public CategoryItemListener(VodFilterFragment owner) {
            this.owner = owner;
        }

        @Override
        public void onItemFocused(int focus) {
            owner.categoryAdapter.focusedPosition = focus;
        }

        @Override
        public void onItemKey(int focus, int keyCode) {
            if (owner == null) return;

            switch (keyCode) {

                case KeyEvent.KEYCODE_DPAD_LEFT:
                    if (owner.categoryAdapter.focusedPosition == 0 && owner.moreListener != null)
                        owner.moreListener.showNavMenu();
                    break;

                case KeyEvent.KEYCODE_DPAD_DOWN:
                    owner.transferFocus(owner.categoryRoot, owner.categoryRv, owner.areaRoot, owner.areaRv, owner.areaAdapter, null);
                    break;

            }
        }

        @Override
        public void onItemClick(View view, int position) {
            if (owner == null) return;
            applyKind(owner, owner.categoryAdapter, 0, position);
        }
    }

    /**
     * Focuses the grid item at each position that MRecyclerView reports.
     */
    public static final class MoviesScrollListener implements MRecyclerView.OnPositionListener {

        public VodFilterFragment owner;

        public MoviesScrollListener(VodFilterFragment owner) {
            this.owner = owner;
        }

        @Override
        public void onPosition(int position) {
            if (owner == null) return;
            if (owner.moviesAdapter != null) owner.moviesAdapter.focusItem(position);
        }
    }

    /**
     * Handles the loading messages. LOAD_PKINDS fills the three rows and then posts
     * LOAD_SER_MOVIES, which asks VodTaskManager for movies matching filterKind and selectedKid.
     * LOAD_MOVIES appends a delivered page to the grid.
     */
    public static final class FilterHandler extends Handler {

        public VodFilterFragment owner;

        public FilterHandler(VodFilterFragment owner) {
            this.owner = owner;
        }

        @Override
        public void handleMessage(Message msg) {
            if (owner == null) return;
            switch (msg.what) {

                case MSG.LOAD_PKINDS: {
                    // Areas are the kinds under the filter pid with the area kid; categories are
                    // the top-level kinds.
                    ArrayList<VODKind> all = owner.dbMgr.queryVodKindsForPidKid(EXVAL.FILTER_PID, EXVAL.FILTER_AREA_KID);
                    ArrayList<VODKind> top10 = owner.dbMgr.queryVodKindsForPid(EXVAL.TOP_LEVEL_KIND_PID);
                    all.toString();
                    List<String> filters = Arrays.asList(owner.getResources().getStringArray(R.array.filter_remove));
                    int filterLen = filters.size();
                    int allLen = all.size();
                    // move the listed kinds to the front, in the listed order; names missing from
                    // the kinds take no place
                    int placed = 0;
                    // Example: with filters [B, A] and areas [A, C, B], B is found at index 2 and
                    // swapped to 0, giving [B, C, A]; A is then found at 2 and swapped to 1,
                    // giving [B, A, C].
                    for (int i = 0; i < filterLen; i++) {
                        String kindName = filters.get(i);
                        for (int j = 0; j < allLen; j++) {
                            if (kindName.equals(all.get(j).getName()))
                                Collections.swap(all, placed++, j);
                        }
                    }
                    all.toString();
                    // An all entry carrying the area kid goes first in the area list, so position
                    // 0 of the area row shows allLabel.
                    VODKind allKind = new VODKind();
                    allKind.setName(owner.allLabel);
                    allKind.setPid(EXVAL.FILTER_PID);
                    allKind.setKid(EXVAL.FILTER_AREA_KID);
                    all.add(0, allKind);

                    // The category list gets its own all entry with kid 0 only when top-level
                    // kinds were found; a null list is passed to setItems unchanged.
                    if (top10 != null) {
                        VODKind allKind2 = new VODKind();
                        allKind2.setName(owner.allLabel);
                        allKind2.setPid(EXVAL.TOP_LEVEL_KIND_PID);
                        allKind2.setKid(0);
                        top10.add(0, allKind2);
                    }

                    owner.categoryAdapter.setItems(top10);
                    owner.areaAdapter.setItems(all);
                    // Nine entries: allLabel, the current year and the six before it, then the
                    // earlier label. With current year Y the row reads all, Y, Y-1 … Y-6, earlier.
                    owner.yearList = new ArrayList<>(9);
                    owner.yearList.add(owner.allLabel);
                    Calendar calendar = Calendar.getInstance();
                    int year = calendar.get(Calendar.YEAR);
                    for (int i = 0; i < 7; i++) {
                        owner.yearList.add(String.valueOf(year - i));
                    }
                    owner.yearList.add(AppMain.ctx().getString(R.string.earlier));
                    ListAdapter years = owner.yearAdapter;
                    // The year list is installed directly, and both focus and selection reset to
                    // the all entry, where transferFocus and restoreFocus will land.
                    years.items = owner.yearList;
                    years.itemCount = years.items.size();
                    years.focusedPosition = 0;
                    years.selectedPosition = 0;
                    years.notifyDataSetChanged();

                    // Built from whatever filterValues currently hold; on the first load every
                    // slot is allLabel. selectedKid is reset to 0 whatever the category choice.
                    String filter = String.format("%s|%s|%s|%s", owner.filterValues[0], owner.filterValues[1], owner.filterValues[2], owner.filterValues[3]);
                    owner.filterKind.setName(filter);
                    owner.selectedKid = String.valueOf(0);

                    Utils.sendMsg(owner.handler, MSG.LOAD_SER_MOVIES);

                    break;
                }

                case MSG.LOAD_SER_MOVIES:
                    // The filter reaches the loader twice: encoded in filterKind's name, and as
                    // selectedKid for the category.
                    VodTaskManager.getInstance().loadKindMoviesWithFilter(owner.filterKind, owner.getAppContext(), owner.handler, owner.selectedKid);
                    break;

                case MSG.LOAD_MOVIES: {
                    Bundle bundle = msg.getData();
                    if (bundle != null && !owner.stopped) {
                        String key = owner.getString(R.string.load_datas);
                        ArrayList<VODMovie> m = bundle.getParcelableArrayList(key);
                        if (m != null && owner.moviesAdapter != null) {
                            // itemCount is recomputed from the list after appending. Example: 36
                            // movies plus a page of 18 gives size 54, so positions 36 to 53 are
                            // announced as inserted.
                            owner.moviesAdapter.movies.addAll(m);
                            owner.moviesAdapter.itemCount = owner.moviesAdapter.movies == null ? 0 : owner.moviesAdapter.movies.size();
                            // The inserted range starts at the size before addAll.
                            owner.moviesAdapter.notifyItemRangeInserted(owner.moviesAdapter.movies.size() - m.size(), m.size());
                            // Only a non-null page hides the spinner that refreshMovies showed and
                            // reveals the grid.
                            owner.loadingView.setVisibility(View.GONE);
                            owner.moviesRv.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                }
            }
        }
    }

    /**
     * Shared click path for the category row (index 0) and the area row (index 1). It moves the
     * highlight to the clicked holder, stores the clicked kind's name in filterValues[index],
     * recomputes selectedKid from the category row's selection, and reloads the movies.
     * selectedKid follows the category row even on an area click.
     */
    public static void applyKind(VodFilterFragment owner, PagedList page, int index, int focus) {
        if (page.selectedHolder != null) page.selectedHolder.applySelection(page, false);
        page.selectedPosition = focus;
        // findViewHolderForAdapterPosition returns null for an item that is not laid out, leaving
        // no highlighted holder until the row is clicked again.
        if (focus >= 0) page.selectedHolder = (PagedList.CategoryViewHolder) page.recyclerView.findViewHolderForAdapterPosition(focus);
        if (page.selectedHolder != null) page.selectedHolder.applySelection(page, true);
        VODKind kind = page.getKind(focus);
        owner.filterValues[index] = kind.getName();
        kind = owner.categoryAdapter.getKind(owner.categoryAdapter.selectedPosition);
        owner.selectedKid = String.valueOf(kind != null && owner.categoryAdapter.selectedPosition != 0 ? kind.getKid() : 0);
        owner.refreshMovies();
    }
}
