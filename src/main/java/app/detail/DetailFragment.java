/*
 * Shows a title's details page: text fields from VODMovieDetail, play, fav and full-screen cards,
 * and a horizontal row of other movies loaded in the background. When there is more than one play
 * URL, it also shows a paged row of juji items under a row of page categories. onCreate builds the
 * handler, listeners and both juji adapters, and onCreateView attaches them while inflating the
 * layout once and caching it in rootView. D-pad moves between rows by clearing focus on the
 * current row, blocking its descendants, then posting a runnable such as TopFocusRunnable that
 * focuses the next row afterwards. Clicks hand playback to DetailActivity through setVodMovie,
 * SCAN_PLAY_URL messages or startPlay, then hide this fragment.
 */
package app.detail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapters.CategoryAdapter;
import adapters.EpisodeAdapter;
import adapters.MovieAdapter3;
import app.vod.ads.VodTaskManager;
import com.data.db.cls.DBMgr;
import com.vallarex.VODMovie;
import com.vallarex.VODMovieDetail;
import com.donkingliang.consecutivescroller.ConsecutiveScrollerLayout;
import com.dream.hqyc.ai.R;
import com.rendara.utils.HostUtil;
import com.rendara.utils.MLog;
import com.rendara.utils.Utils;
import com.zalvetor.DetailActivity;
import com.umeng.analytics.MobclickAgent;
import com.views.MRecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

import listeners.ItemEventListener;
import utils.EXUtils;
import utils.EXVAL;
import utils.FragmentObserver;
import utils.MSG;
import base.BaseFragment;

public final class DetailFragment extends BaseFragment {
    public static final String TAG = DetailFragment.class.getSimpleName();
    /**
     * The title shown; its play position (getPlayPos, where onCreateView treats -1 as none)
     * decides which page and item are marked, and item clicks write it back.
     */
    public VODMovie movie;
    public ViewGroup rootView;
    public TextView mainTitle; // 标题
    public TextView yearText;  // 年份.时长
    public TextView areaText;  // 地区
    public TextView langText;  // 语言
    public TextView directorText;  // 导演
    public TextView actorText; //演员
    public TextView overviewText; // 故事梗概
    /**
     * Scroll targets for scrollToChild: startSpace when focus goes up to the op cards, endSpace
     * when it goes down to the movie row.
     */
    public ConsecutiveScrollerLayout scrollerLayout;
    public CardView playCard;
    public CardView favCard;
    public CardView fullCard;
    public LinearLayout opRoot;
    public MRecyclerView movieRecycler;
    public Space endSpace;
    public Space startSpace;
    public MovieAdapter3 movieAdapter;
    public ImageView favIcon;
    public TextView favText;
    /**
     * May be null; onCreateView then skips all text and the juji rows, and the fav card click does
     * nothing.
     */
    public VODMovieDetail movieDetail; // 详细信息
    /**
     * Local favourite state, seeded from the movie in the constructor and flipped by each fav
     * click; it picks the label and icon and whether the movie is inserted into or deleted from
     * the database.
     */
    public boolean faved;
    public MRecyclerView jujiItemRecycler;
    public MRecyclerView jujiCategoryRecycler;
    public EpisodeAdapter jujiItemAdapter;
    public CategoryAdapter jujiCategoryAdapter;
    /**
     * Holds both juji rows; whether it is shown decides where up and down keys send focus from the
     * op cards and the movie row.
     */
    public LinearLayout jujiRoot;
    /**
     * Item and category containers: their descendant focusability is blocked when focus leaves a
     * row and restored by the runnable that focuses that row again.
     */
    public FrameLayout jujiItemRoot;
    public FrameLayout jujiCategoryRoot;
    /**
     * The op card last clicked; DetailClickListener keeps at most one card in the selected state.
     */
    public View selectedView;

    public JujiCategoryListener jujiCategoryListener;
    public JujiItemListener jujiItemListener;
    public DetailKeyListener keyListener;

    /**
     * Passed to LoadRandomMoviesTask in onCreateView; it appends LOAD_MOVIES results to
     * movieAdapter.
     */
    public DetailHandler handler;
    public DetailClickListener clickListener;

    public VodTaskManager taskManager;
    public DetailActivity detailActivity;
    public DBMgr dbMgr;

    /**
     * vodMovie must be non-null because getIsFav is read here; vodDetail may be null.
     */
    public DetailFragment(VODMovie vodMovie, VODMovieDetail vodDetail) {
        movie = vodMovie;
        movieDetail = vodDetail;
        faved = vodMovie.getIsFav();
    }

    /**
     * Appends movies sent with LOAD_MOVIES to movieAdapter, reading them under the load_datas
     * string key, the same key MoviesItemListener uses to pass a movie to DetailActivity.
     * onExDestroy sets fragment to null, after which messages are ignored.
     */
    public static final class DetailHandler extends Handler {
        public DetailFragment fragment;

        public DetailHandler(DetailFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void handleMessage(Message msg) {
            if(null == fragment) {
                return;
            }
            if(msg.what == MSG.LOAD_MOVIES) {
                Bundle bundle = msg.getData();
                if(null != bundle) {
                    ArrayList<VODMovie> movies =
                            bundle.getParcelableArrayList(
                                    fragment.getString(R.string.load_datas)
                            );
                    if(null != movies) {
                        if(null != fragment.movieAdapter) {
                            fragment.movieAdapter.addMovies(movies);
                        }
                    }
                }
            }
        }
    }

    /**
     * Handles the page-category row: focusing or clicking a page loads that page's slice of play
     * URLs into jujiItemAdapter, and up or down keys move focus to the item row or the movie row.
     */
    public static final class JujiCategoryListener implements ItemEventListener {
        public DetailFragment fragment;

        public JujiCategoryListener(DetailFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onItemFocused(int position) {
            if(null == fragment) {
                return;
            }
            fragment.jujiCategoryAdapter.setSelIndex(position);
            // selIndex stays -1 unless the current play position falls inside this page, so only
            // the page holding it marks an item.
            int selIndex = -1;
            int playPos = fragment.movie.getPlayPos();
            // 每个分类10集
            int startIndex = position * EXVAL.DETAIL_PLAY_URL_EACH_PAGE_NUM;
            int endIndex = startIndex + EXVAL.DETAIL_PLAY_URL_EACH_PAGE_NUM;
            int itemCount = fragment.movieDetail.getPlayUrlNum();
            // The last page is cut at the URL count: with a page size of 10 and 25 URLs, page 2
            // gives start 20 and end 30, clamped to 25; a play position of 23 then passes through
            // as selIndex 23.
            endIndex = endIndex > itemCount ? itemCount : endIndex;
            if(startIndex <= playPos && playPos < endIndex) {
                selIndex = playPos;
            }
            fragment.jujiItemAdapter.loadDatas(startIndex, endIndex, selIndex);
        }

        @Override
        public void onItemKey(int position, int keyCode) {
            if(null == fragment) {
                return;
            }
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_LEFT: {
                }
                break;
                case KeyEvent.KEYCODE_DPAD_RIGHT: {
                }
                break;
                case KeyEvent.KEYCODE_DPAD_UP: {
                    // Up goes to the item row: clear focus here, block the category root so it
                    // cannot take focus back while this key is still being handled, then post
                    // JujiFocusRunnable to focus the item row afterwards.
                    EXUtils.focusV(fragment.jujiCategoryRoot, false, false);
                    EXUtils.focusV(fragment.jujiCategoryRecycler, false, false);
                    fragment.jujiCategoryRoot.
                            setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                    fragment.jujiCategoryRecycler.post(new JujiFocusRunnable(this));
                }
                break;
                case KeyEvent.KEYCODE_DPAD_DOWN: {
                    // Down goes to the movie row only when it has movies; otherwise this handler
                    // does nothing.
                    if (fragment.movieAdapter.getItemCount() > 0) {
                        EXUtils.focusV(fragment.jujiCategoryRoot, false, false);
                        EXUtils.focusV(fragment.jujiCategoryRecycler, false, false);
                        fragment.jujiCategoryRoot.
                                setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                        fragment.jujiCategoryRecycler.post(new MoviesFocusRunnable(this));
                    }
                }
                break;

            }
        }

        @Override
        public void onItemClick(View v, int position) {
            // Clicking the page already shown does not reload it. Unlike onItemFocused, this has
            // no null check on fragment.
            if (position == fragment.jujiCategoryAdapter.selectedIndex) {
                return;
            }
            // From here the steps match onItemFocused: mark the page and load its slice with the
            // played item, if any, selected.
            fragment.jujiCategoryAdapter.setSelIndex(position);
            int selIndex = -1;
            int playPos = fragment.movie.getPlayPos();
            int startIndex = position * EXVAL.DETAIL_PLAY_URL_EACH_PAGE_NUM;
            int endIndex = startIndex + EXVAL.DETAIL_PLAY_URL_EACH_PAGE_NUM;
            int itemCount = fragment.movieDetail.getPlayUrlNum();
            endIndex = endIndex > itemCount ? itemCount : endIndex;
            if(startIndex <= playPos && playPos < endIndex) {
                selIndex = playPos;
            }
            fragment.jujiItemAdapter.loadDatas(startIndex, endIndex, selIndex);
        }
    }

    /**
     * Handles the juji item row. Positions are relative to the loaded page, so a click adds
     * jujiItemAdapter.startIndex to get the absolute play index.
     */
    public static final class JujiItemListener implements ItemEventListener {
        public DetailFragment fragment;

        public JujiItemListener(DetailFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onItemFocused(int position) {
            // Only logs; focusing an item changes no state.
            MLog.d(TAG, String.format("JuJi Item onItemSelected %d", position));
            if(null == fragment) {
                return;
            }
        }

        @Override
        public void onItemKey(int position, int keyCode) {
            if(null == fragment) {
                return;
            }
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_LEFT: {
                }
                break;
                case KeyEvent.KEYCODE_DPAD_RIGHT: {
                }
                break;
                case KeyEvent.KEYCODE_DPAD_UP: {
                    // Up goes to the op cards through TopFocusRunnable and down to the page row
                    // through CategoryFocusRunnable, each after blocking the item root so focus
                    // cannot fall back into it first.
                    EXUtils.focusV(fragment.jujiItemRoot, false, false);
                    EXUtils.focusV(fragment.jujiItemRecycler, false, false);
                    fragment.jujiItemRoot.
                            setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                    fragment.jujiItemRecycler.post(new TopFocusRunnable(this));
                }
                break;
                case KeyEvent.KEYCODE_DPAD_DOWN: {
                    EXUtils.focusV(fragment.jujiItemRoot, false, false);
                    EXUtils.focusV(fragment.jujiItemRecycler, false, false);
                    fragment.jujiItemRoot.
                            setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                    fragment.jujiItemRecycler.post(new CategoryFocusRunnable(this));
                }
                break;
            }
        }

        @Override
        public void onItemClick(View v, int position) {
            if(null == fragment) {
                return;
            }
            // Example with page size 10: startIndex 20 and position 3 give index 23, which is on
            // page 2 (23 / 10).
            int index = fragment.jujiItemAdapter.startIndex + position;
            // Clicking the item already playing only hides the page and leaves playback alone.
            if (index == fragment.movie.getPlayPos()) {
                fragment.detailActivity.hideDetailFragment();
                return;
            }
            // The play position is updated before the page math, so later reads of getPlayPos,
            // such as in the category listener, see the new item.
            fragment.movie.setPlayPos(index);
            int newPage = index / EXVAL.DETAIL_PLAY_URL_EACH_PAGE_NUM;
            int sourcePage = fragment.jujiCategoryAdapter.sourceSelIndex;
            // When the clicked item lies on a page other than the source page, the old page's
            // focus colour is removed and the source marker moves to the new page.
            if (sourcePage != newPage) {
                if (null != fragment.jujiCategoryAdapter.focusedHolder) {
                    fragment.jujiCategoryAdapter.focusedHolder.applyFocusColor(
                            fragment.jujiCategoryAdapter,
                            false
                    );
                }
                fragment.jujiCategoryAdapter.setSrcSelIndex(newPage);
            }

            // The item highlight moves the same way: the previous holder loses its focus colour,
            // and initPosition records the new item so JujiFocusRunnable and the op row's down key
            // reselect it.
            if (null != fragment.jujiItemAdapter.focusedHolder) {
                fragment.jujiItemAdapter.focusedHolder
                        .applyFocusColor(fragment.jujiItemAdapter, false);
            }

            fragment.jujiItemAdapter.initPosition = index;
            boolean inRange = (index >= fragment.jujiItemAdapter.startIndex
                    && index < fragment.jujiItemAdapter.endIndex);
            if (inRange) {
                // The holder is looked up by in-page slot, index % page size (23 gives 3); it is
                // null when no view is bound there, and then no colour is applied.
                fragment.jujiItemAdapter.focusedHolder =
                        (EpisodeAdapter.EpisodeHolder) fragment
                                .jujiItemAdapter
                                .recyclerView.findViewHolderForAdapterPosition(index % EXVAL.DETAIL_PLAY_URL_EACH_PAGE_NUM);
                if (null != fragment.jujiItemAdapter.focusedHolder) {
                    fragment.jujiItemAdapter.focusedHolder
                            .applyFocusColor(
                                    fragment.jujiItemAdapter,
                                    true
                            );
                }
            }

            // Order: the activity gets the updated movie first, then SCAN_PLAY_URL is sent to its
            // handler, then this page is hidden.
            fragment.detailActivity.setVodMovie(fragment.movie);
            Utils.sendMsg(fragment.detailActivity.mHandler,
                    MSG.SCAN_PLAY_URL);
            fragment.detailActivity.hideDetailFragment();
        }
    }

    /**
     * Handles the row of other movies: it records the focused position, moves focus up, and opens
     * a clicked movie in a new DetailActivity.
     */
    public static final class MoviesItemListener implements ItemEventListener {
        public DetailFragment fragment;

        public MoviesItemListener(DetailFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onItemFocused(int position) {
            if(null == fragment) {
                return;
            }
            // Remembered so that coming back down through MoviesFocusRunnable or DetailKeyListener
            // refocuses the same movie.
            fragment.movieAdapter.focusedPosition = position;
        }

        @Override
        public void onItemKey(int position, int keyCode) {
            if(null == fragment) {
                return;
            }
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_LEFT: {
                }
                break;
                case KeyEvent.KEYCODE_DPAD_RIGHT: {
                }
                break;
                case KeyEvent.KEYCODE_DPAD_UP: {
                    // Up targets the page row when the juji rows are shown, otherwise the op
                    // cards; either way the movie row is unfocused first and the move is posted.
                    if (fragment.jujiRoot.isShown()) {
                        EXUtils.focusV(fragment.movieRecycler, false, false);
                        fragment.movieRecycler.post(new MoviesCategoryFocusRunnable(this));
                    } else {
                        EXUtils.focusV(fragment.movieRecycler, false, false);
                        fragment.movieRecycler.post(new MoviesTopFocusRunnable(this));
                    }
                }
                break;
                case KeyEvent.KEYCODE_DPAD_DOWN: {
                }
                break;
            }

        }

        @Override
        public void onItemClick(View v, int position) {
            if(null == fragment) {
                return;
            }
            // Playback in the current activity is stopped before the new DetailActivity starts;
            // the movie is passed under the load_datas key.
            fragment.detailActivity.stopPlay();
            VODMovie movie = fragment.movieAdapter.getMovie(position);
            Bundle bundle = new Bundle();
            bundle.putParcelable(fragment.getString(R.string.load_datas), movie);
            Intent intent = new Intent(fragment.getActivity(), DetailActivity.class);
            intent.putExtras(bundle);
            fragment.startActivity(intent);
        }
    }

    /**
     * Key handling on the three op cards. All logic runs on key-down; the listener returns true
     * only for RIGHT on the fav card, so every other key still reaches the view's default
     * handling.
     */
    public final static class DetailKeyListener implements View.OnKeyListener {
        public DetailFragment fragment;

        public DetailKeyListener(DetailFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            System.out.println("onKey " + event);
            if(event.getAction() == KeyEvent.ACTION_UP) {
                return false;
            }
            if(null == fragment) {
                return false;
            }
            int id = v.getId();
            boolean onPlayCard = id == R.id.details_op_play;
            boolean onFullCard = id == R.id.details_op_fulls;
            boolean onFavCard = id == R.id.details_op_fav;
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_LEFT: {
                }
                break;
                case KeyEvent.KEYCODE_DPAD_RIGHT: {
                    // RIGHT on the fav card jumps to the play card and consumes the key.
                    if (onFavCard) {
                        EXUtils.focusV(fragment.playCard, true, true);
                        return true;
                    }
                }
                break;
                case KeyEvent.KEYCODE_DPAD_UP: {

                }
                break;
                case KeyEvent.KEYCODE_DPAD_DOWN: {
                    // DOWN from any card leaves the op row: opRoot is unfocused and blocked first,
                    // then the posted lambda focuses the juji item row when it is shown, or else
                    // the movie row if it has movies.
                    if (onPlayCard || onFullCard || onFavCard) {
                        if (fragment.jujiRoot.isShown()) {
                            EXUtils.focusV(fragment.opRoot, false, false);
                            fragment.opRoot.setDescendantFocusability(
                                    ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                            fragment.opRoot.post(
                                    () -> {
                                        fragment
                                                .jujiItemRoot
                                                .setDescendantFocusability(
                                                        ViewGroup.FOCUS_AFTER_DESCENDANTS);
                                        EXUtils.focusV(fragment.jujiItemRoot,
                                                true, false);
                                        EXUtils.focusV(fragment.jujiItemRecycler,
                                                true, true);
                                        // With page size 10, initPosition 23 selects slot 3 on the
                                        // loaded page.
                                        int selIndex = fragment.jujiItemAdapter.initPosition % EXVAL.DETAIL_PLAY_URL_EACH_PAGE_NUM;
                                        fragment.jujiItemAdapter.setSelection(selIndex);
                                    }
                            );
                        } else {
                            if (fragment.movieAdapter.getItemCount() > 0) {
                                EXUtils.focusV(fragment.opRoot, false, false);
                                fragment.opRoot.setDescendantFocusability(
                                        ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                                fragment.opRoot.post(
                                        () -> {
                                            EXUtils.focusV(fragment.movieRecycler,
                                                    true, true);
                                            // The outer scroller moves to endSpace, then the
                                            // remembered movie is refocused.
                                            fragment.scrollerLayout.scrollToChild(fragment.endSpace);
                                            fragment.movieAdapter.focusItem(
                                                    fragment.movieAdapter.focusedPosition
                                            );
                                        }
                                );
                            }
                        }
                    }
                }
                break;
            }
            return false;
        }

    }

    /**
     * Handles clicks on the three op cards, then tracks which card is selected.
     */
    public static final class DetailClickListener implements View.OnClickListener {
        public DetailFragment fragment;

        public DetailClickListener(DetailFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            if(null == fragment) {
                return;
            }
            switch (v.getId()) {
                case R.id.details_op_play: {
                    // Play hides the page first; playback starts directly when the activity is
                    // prepared, otherwise a SCAN_PLAY_URL message is sent; nothing more happens
                    // when it is already playing.
                    fragment.detailActivity.hideDetailFragment();
                    if(!fragment.detailActivity.isPlaying()) {
                        if(fragment.detailActivity.isParpared()) {
                            fragment.detailActivity.startPlay();
                        } else {
                            Utils.sendMsg(fragment.detailActivity.mHandler,
                                    MSG.SCAN_PLAY_URL);
                        }
                    }
                    break;
                }
                case R.id.details_op_fav: {
                    // faved is flipped first so the label, icon and database call all follow the
                    // new state; the unfav label shows while the movie is faved.
                    if (null != fragment.movieDetail) {
                        fragment.faved = !fragment.faved;
                        fragment.favText.setText(fragment.getString(fragment.faved ? R.string.unfav : R.string.fav));
                        fragment.favIcon.setImageResource(fragment.faved ?
                                R.drawable.faved_icon : R.drawable.fav_icon);
                        if (fragment.faved) {
                            fragment.dbMgr.insertFavMovie(fragment.movie);
                        } else {
                            fragment.dbMgr.delFavMovie(fragment.movie);
                        }
                    }
                    break;
                }
                case R.id.details_op_fulls: {
                    fragment.detailActivity.hideDetailFragment();
                    break;
                }
                default:{
                    break;
                }
            }


            // Selection tracking runs for every id: a different previously selected card is
            // deselected and loses focus, clicking the same card again returns with it still
            // selected, and otherwise the clicked view becomes the selected one.
            if (null != fragment.selectedView) {
                boolean diff = fragment.selectedView != v;
                if (diff) {
                    fragment.selectedView.setSelected(false);
                    fragment.selectedView.clearFocus();
                }
            }
            boolean isSelected = null != fragment.selectedView && fragment.selectedView == v;
            if (isSelected) {
                return;
            }
            v.setSelected(true);
            fragment.selectedView = v;
        }
    }


    /**
     * Builds the view only on the first call and returns the cached rootView afterwards, so later
     * calls keep the filled-in state and start no new load. It relies on onCreate having created
     * the listeners and juji adapters.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                                ViewGroup container) {

        MLog.d(TAG, "onCreateView " + rootView);
        if (null == rootView) {
            // The host must be a DetailActivity; the cast throws otherwise.
            detailActivity = (DetailActivity)getActivity();
            rootView = (ViewGroup) inflater.inflate(R.layout.detail_page,
                    container, false);
            mainTitle = rootView.findViewById(R.id.details_main_title);
            yearText = rootView.findViewById(R.id.details_year);
            directorText = rootView.findViewById(R.id.details_dy);
            areaText = rootView.findViewById(R.id.details_dq);
            langText = rootView.findViewById(R.id.details_lang);
            actorText = rootView.findViewById(R.id.details_yy);
            overviewText = rootView.findViewById(R.id.details_overview_text);
            playCard = rootView.findViewById(R.id.details_op_play);
            favCard = rootView.findViewById(R.id.details_op_fav);
            fullCard = rootView.findViewById(R.id.details_op_fulls);
            opRoot = rootView.findViewById(R.id.details_op_root);
            movieRecycler = rootView.findViewById(R.id.detail_movies_rv);
            scrollerLayout = rootView.findViewById(R.id.scrollerLayout);
            endSpace = rootView.findViewById(R.id.detail_end_v);
            startSpace = rootView.findViewById(R.id.detail_start_v);
            favIcon = rootView.findViewById(R.id.detail_op_fav_img);
            favText = rootView.findViewById(R.id.detail_op_fav_text);
            jujiItemRecycler = rootView.findViewById(R.id.detail_juji_item_rv);
            jujiCategoryRecycler = rootView.findViewById(R.id.detail_juji_category_rv);
            jujiRoot = rootView.findViewById(R.id.details_juji_root_v);
            jujiItemRoot = rootView.findViewById(R.id.detail_juji_item_root_v);
            jujiCategoryRoot = rootView.findViewById(R.id.detail_juji_category_root_v);
            favText.setText(getString(faved ? R.string.unfav : R.string.fav));
            favIcon.setImageResource(faved ? R.drawable.faved_icon : R.drawable.fav_icon);
            movieRecycler.setLayoutManager(new LinearLayoutManager(getContext(),
                    RecyclerView.HORIZONTAL, false));
            movieAdapter = new MovieAdapter3(movieRecycler,
                    1, false);
            movieRecycler.setAdapter(movieAdapter);
            movieAdapter.addRvItemListener(new MoviesItemListener(this));
            jujiCategoryRecycler.setLayoutManager(new LinearLayoutManager(detailActivity,
                    RecyclerView.HORIZONTAL, false));
            // Both juji adapters come from onCreate and are attached even when the juji rows end
            // up hidden.
            jujiCategoryRecycler.setAdapter(jujiCategoryAdapter);

            jujiItemRecycler.setLayoutManager(new LinearLayoutManager(detailActivity,
                    RecyclerView.HORIZONTAL, false));
            jujiItemRecycler.setAdapter(jujiItemAdapter);

            playCard.setOnClickListener(clickListener);
            favCard.setOnClickListener(clickListener);
            fullCard.setOnClickListener(clickListener);
            playCard.setOnKeyListener(keyListener);
            favCard.setOnKeyListener(keyListener);
            fullCard.setOnKeyListener(keyListener);

            if(null != movieDetail) {
                movieDetail.toString();
                mainTitle.setText(movieDetail.getTitle());
                yearText.setText(movieDetail.getYear() + "　" + movieDetail.getDuration());
                areaText.setText(getString(R.string.detail_dq_fmt,
                        movieDetail.getArea()));
                langText.setText(getString(R.string.detail_lang_fmt,
                        movieDetail.getLanguage()));
                // A missing director or actor falls back to the the_unknown string; an empty
                // overview hides its text view.
                directorText.setText(getString(R.string.detail_dy_fmt,
                        (TextUtils.isEmpty(movieDetail.getDirector()) ?
                                getString(R.string.the_unknown)
                                : movieDetail.getDirector())));
                actorText.setText(getString(R.string.detail_yy_fmt,
                        (TextUtils.isEmpty(movieDetail.getActor()) ?
                                getString(R.string.the_unknown)
                                :  movieDetail.getActor())));
                overviewText.setText(movieDetail.getContent());
                if(TextUtils.isEmpty(movieDetail.getContent())) {
                    overviewText.setVisibility(View.GONE);
                }
                // The focus request is posted, so it runs after view creation finishes.
                playCard.post(()-> {playCard.requestFocus();});
                // Juji rows appear only with more than one play URL.
                if(movieDetail.getPlayUrlNum() > 1) {
                    jujiRoot.setVisibility(View.VISIBLE);
                    movieDetail.getPageTitles().toString();
                    // The played page is playPos / page size (23 gives 2 with size 10); -1 stays
                    // -1 as the source marker, while index, the page loaded first, is clamped to
                    // 0.
                    int selectedIndex = movie.getPlayPos();
                    if (selectedIndex == -1) {
                        selectedIndex = -1;
                    } else {
                        selectedIndex = selectedIndex / EXVAL.DETAIL_PLAY_URL_EACH_PAGE_NUM;
                    }
                    int index = selectedIndex > 0 ? selectedIndex : 0;
                    jujiCategoryAdapter.setSrcSelIndex(selectedIndex);
                    // No page is marked selected yet; only the source page is.
                    jujiCategoryAdapter.setSelIndex(-1);
                    // 替换分类标题并刷新
                    List<String> pageTitles = movieDetail.getPageTitles();
                    // The old title list is emptied and dropped, and holder references cleared,
                    // before the new titles are installed and itemCount recomputed (0 for a null
                    // list).
                    List<String> oldTitles = jujiCategoryAdapter.items;
                    if (null != oldTitles) {
                        oldTitles.clear();
                        jujiCategoryAdapter.items = null;
                    }
                    jujiCategoryAdapter.selectedHolder = null;
                    jujiCategoryAdapter.focusedHolder = null;
                    jujiCategoryAdapter.items = pageTitles;
                    jujiCategoryAdapter.itemCount = null == pageTitles ? 0 : pageTitles.size();
                    jujiCategoryAdapter.notifyDataSetChanged();
                    // Calling the category listener directly loads the first page's items, the
                    // played page or page 0, without waiting for a focus event.
                    if(null != jujiCategoryListener) {
                        jujiCategoryListener.onItemFocused(index);
                    }
                } else {
                    jujiRoot.setVisibility(View.GONE);
                }
            }

            if(null != movie) {
                Context context = getContext();
                // 取消上一次加载后重新加载推荐影片
                Future randomTask = taskManager.extraFuture;
                // Only one such load is kept: an earlier future in extraFuture is cancelled with
                // interruption before the new one is stored in the same field.
                if (null != randomTask) {
                    randomTask.cancel(true);
                    taskManager.extraFuture = null;
                }
                taskManager.extraFuture = taskManager.submitTask(
                        new VodTaskManager.LoadRandomMoviesTask(taskManager, context, movie, handler));
            }
        }
        return rootView;
    }

    /**
     * Teardown: unregisters from FragmentObserver, drops pending handler messages, and sets
     * fragment to null in the handler, the click and key listeners and both juji listeners, so
     * callbacks that check for a null fragment return early.
     */
    @Override
    public void onExDestroy() {
        MLog.d(BaseFragment.TAG, "execExStop");
        MLog.d(TAG, "execExDestroy");
        FragmentObserver.Ins().unRegFragment(this);
        if (null != handler) {
            // A null token removes every pending message and runnable for this handler.
            handler.removeCallbacksAndMessages(null);
            handler.fragment = null;
            handler = null;
        }

        if(null != clickListener) {
            clickListener.fragment = null;
            clickListener = null;
        }

        if(null != keyListener) {
            keyListener.fragment = null;
            keyListener = null;
        }

        // The juji adapters are detached from their listeners, recycler and listener lists before
        // being dropped; the category title list is cleared in place.
        if(null != jujiCategoryAdapter) {
            jujiCategoryAdapter.delRvItemListener(jujiCategoryListener);
            List<String> pageTitles = jujiCategoryAdapter.items;
            if (null != pageTitles) {
                pageTitles.clear();
                jujiCategoryAdapter.items = null;
            }
            jujiCategoryAdapter.recyclerView = null;
            ArrayList listeners = jujiCategoryAdapter.listeners;
            if (null != listeners) {
                listeners.clear();
                jujiCategoryAdapter.listeners = null;
            }
            jujiCategoryAdapter = null;
        }

        if(null != jujiItemAdapter) {
            jujiItemAdapter.delRvItemListener(jujiItemListener);
            jujiItemAdapter.recyclerView = null;
            ArrayList listeners = jujiItemAdapter.listeners;
            if (null != listeners) {
                listeners.clear();
                jujiItemAdapter.listeners = null;
            }
            jujiItemAdapter = null;
        }

        if(null != jujiCategoryListener) {
            jujiCategoryListener.fragment = null;
            jujiCategoryListener = null;
        }

        if(null != jujiItemListener) {
            jujiItemListener.fragment = null;
            jujiItemListener = null;
        }
    }

    @Override
    public void onExStop() {
        MLog.d(BaseFragment.TAG, "execExStop");
        MLog.d(TAG, "execExStop");
        VodTaskManager.getInstance().cancelSpeedTask();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        MLog.d(TAG, "onDestroyView");
    }

    @Override
    public void onPause() {
        super.onPause();

        MLog.d(TAG, "onPause");
        // Page analytics: the start is reported on resume and the end on pause, both under TAG.
        MobclickAgent.onPageEnd(TAG);
    }

    @Override
    public void onResume() {
        super.onResume();

        MLog.d(TAG, "onResume");
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    public void onStart() {
        super.onStart();

        MLog.d(TAG, "onStart");
    }

    @Override
    public void onViewCreated(View view) {
        MLog.d(BaseFragment.TAG, "onViewCreated");
        MLog.d(TAG, "onViewCreated");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        MLog.d(TAG, "onActivityCreated");
    }

    /**
     * Runs before onCreateView: it creates the handler, the listeners and both juji adapters that
     * onCreateView attaches, and registers each juji listener with its adapter.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MLog.d(TAG, "onCreate");
        handler = new DetailHandler(this);
        clickListener = new DetailClickListener(this);
        keyListener = new DetailKeyListener(this);
        jujiCategoryListener = new JujiCategoryListener(this);
        jujiItemListener = new JujiItemListener(this);

        HostUtil.Ins();
        taskManager = VodTaskManager.getInstance();
        jujiCategoryAdapter = new CategoryAdapter(getContext());
        jujiItemAdapter = new EpisodeAdapter(getContext());
        jujiCategoryAdapter.addRvItemListener(jujiCategoryListener);
        jujiItemAdapter.addRvItemListener(jujiItemListener);
        dbMgr = DBMgr.Ins();
    }

}
