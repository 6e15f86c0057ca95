/*
 * Runs a D-pad driven browse screen with a horizontal row of kinds, a horizontal row of movies, a
 * header showing one movie's detail, and a rows panel that slides up from the bottom. Item events
 * from the two adapters reach KindListener and MovieListener, which start loads through
 * VodTaskManager with this fragment's handler. Loaded data comes back as messages to MainHandler,
 * which refills the adapters and the header. Focus moves between rows by clearing focus on one
 * row, setting its root to FOCUS_BLOCK_DESCENDANTS and posting a runnable that reopens the other
 * root. onResume and restoreSelection read those focusability flags to decide where focus goes
 * back.
 */
package app.detail;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapters.KindAdapter;
import adapters.KindFocusTask;
import adapters.MovieAdapter;
import app.vod.ads.VodTaskManager;
import base.BaseFragment;
import listeners.BackListener;
import listeners.ItemEventListener;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.target.Target;
import com.vallarex.VODKind;
import com.vallarex.VODMovie;
import com.vallarex.VODMovieDetail;
import com.dream.hqyc.ai.R;
import com.rendara.utils.HostUtil;
import com.rendara.utils.MLog;
import com.zalvetor.DetailActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import utils.EXUtils;
import utils.MSG;

/**
 * 首页Fragment
 */
public class MainFragment extends BaseFragment {
    /**
     * Serves both as the log tag and as the page name passed to MobclickAgent page start and end.
     */
    public static final String TAG = MainFragment.class.getSimpleName();
    public HostUtil hostUtil;
    public View rootView;
    public FrameLayout kindRoot, fragmentRoot;
    public RecyclerView kindList;
    public KindAdapter kindAdapter;
    public RelativeLayout movieRoot;
    public RecyclerView movieList;
    public MovieAdapter movieAdapter;
    public ImageView bgImage;
    public TextView titleView, yearView, overviewView;
    public MainHandler handler;
    public MovieListener movieListener;
    public KindListener kindListener;
    /**
     * Kind whose movies were last requested; KindListener compares it by reference to skip
     * reloading, and each new RowsFragment is built from it.
     */
    public VODKind currentKind;

    public VodTaskManager vodManager;

    public ImageView showRowsButton;
    public FrameLayout movieFragmentContainer;

    public ShowRowsClickListener showRowsClickListener;
    public MainKeyListener keyListener;
    /**
     * Rebuilt when the kind changes and again on each showDetail; hideDetail removes it from the
     * child fragment manager and sets it to null.
     */
    public RowsFragment detailFragment;

    /**
     * URL of the last background image, made absolute before Glide loads it.
     */
    public String imageUrl;
    public BackListener backListener;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container) {
        MLog.d(TAG, "onCreateView");

        FragmentActivity activity = getActivity();

        // Each view and helper is created only while its field is null, so a later onCreateView
        // call returns the same inflated tree and keeps the same adapters and their data.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.main_fragment, container, false);
        }

        if (kindRoot == null) {
            kindRoot = rootView.findViewById(R.id.main_kind_l_root);
        }

        if (fragmentRoot == null) {
            fragmentRoot = rootView.findViewById(R.id.main_fragment_root_v);
        }

        if (kindList == null) {
            kindList = rootView.findViewById(R.id.main_kind_l_list);
            // Both rows use a horizontal LinearLayoutManager; moving between the rows is done by
            // the listeners on D-pad up and down.
            kindList.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        }

        if (showRowsButton == null) {
            showRowsButton = rootView.findViewById(R.id.show_rows_btn);
        }

        if (kindAdapter == null) {
            kindAdapter = new KindAdapter(kindList);
            kindList.setAdapter(kindAdapter);
            // kindListener is built in onCreate, so this step relies on onCreate having run before the view is
            // created; otherwise the adapter gets a null listener.
            kindAdapter.addRvItemListener(kindListener);
        }

        if (movieRoot == null) {
            movieRoot = rootView.findViewById(R.id.main_movie_root);
        }

        if (movieList == null) {
            movieList = rootView.findViewById(R.id.main_movie_list);
            movieList.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        }

        if (bgImage == null) {
            bgImage = rootView.findViewById(R.id.vod_bg);
        }

        if (titleView == null) {
            titleView = rootView.findViewById(R.id.main_title);
        }

        if (yearView == null) {
            yearView = rootView.findViewById(R.id.main_year);
        }

        if (overviewView == null) {
            overviewView = rootView.findViewById(R.id.main_overview_text);
        }

        if (movieFragmentContainer == null) {
            movieFragmentContainer = rootView.findViewById(R.id.main_movie_fragment);
        }

        if (movieAdapter == null) {
            movieAdapter = new MovieAdapter(movieList);
            movieList.setAdapter(movieAdapter);
            // movieListener comes from onCreate as well and has the same ordering rule as the kind
            // listener.
            movieAdapter.addRvItemListener(movieListener);
        }

        if (showRowsClickListener == null) {
            showRowsClickListener = new ShowRowsClickListener(this);
        }

        if (keyListener == null) {
            keyListener = new MainKeyListener(this);
        }

        // The listener is set on every view creation because onDestroy clears the field, and a later
        // creation builds a new one.
        showRowsButton.setOnClickListener(showRowsClickListener);

        return rootView;
    }

    @Override
    public final void onDestroy() {
        // Cancels both pending VodTaskManager loads so no more results are started for this
        // fragment.
        super.onDestroy();
        vodManager.cancelKindMovies();
        vodManager.cancelServerMovies();
        // Clearing the back reference makes any late click or key on these listeners return early
        // at their null check.
        if (showRowsClickListener != null) {
            showRowsClickListener.fragment = null;
            showRowsClickListener = null;
        }
        if (keyListener != null) {
            keyListener.fragment = null;
            keyListener = null;
        }
        if (handler != null) {
            // A null token removes every pending message and posted callback, so queued load
            // results are dropped.
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Opens the rows panel, and only for clicks on the show_rows_btn view; once onDestroy has
     * cleared the fragment, clicks are ignored.
     */
    public static final class ShowRowsClickListener implements View.OnClickListener {
        public MainFragment fragment;

        public ShowRowsClickListener(MainFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public final void onClick(View v) {
            if (fragment == null) return;
            if (v.getId() == R.id.show_rows_btn) {
                fragment.showDetail();
            }
        }
    }

    /**
     * Returns false in every case, so a key event is never consumed here and keeps its normal
     * handling.
     */
    public static final class MainKeyListener implements View.OnKeyListener {
        public MainFragment fragment;

        public MainKeyListener(MainFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public final boolean onKey(View v, int keyCode, KeyEvent event) {
            if (fragment != null) {
                event.getAction();
            }
            return false;
        }
    }

    /**
     * Handles events from the kind row; the selectedPosition it keeps in kindAdapter is what
     * KindFocusRunnable, onResume and restoreSelection use to refocus a kind.
     */
    public static final class KindListener implements ItemEventListener {
        public MainFragment fragment;

        public KindListener(MainFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public final void onItemFocused(int position) {
            if (fragment == null) return;
            // Focus only records the position; a kind's movies are loaded on click, not on focus.
            fragment.kindAdapter.selectedPosition = position;
        }

        @Override
        public final void onItemKey(int position, int key) {
            if (fragment == null) return;
            MLog.d(TAG, String.format("PKind onItemSelected %d", fragment.kindAdapter.selectedPosition));
            switch (key) {
                case KeyEvent.KEYCODE_DPAD_UP: {
                    break;
                }
                case KeyEvent.KEYCODE_DPAD_LEFT: {
                    // Left on the first kind opens the navigation menu.
                    if (fragment.kindAdapter.selectedPosition == 0 && fragment.backListener != null) {
                        fragment.backListener.showNavMenu();
                    }
                    break;
                }
                case KeyEvent.KEYCODE_DPAD_DOWN: {
                    // Moving down is allowed only when the movie row has at least one item, so
                    // focus is never sent to an empty row.
                    if (fragment.movieAdapter != null && fragment.movieAdapter.itemCount > 0) {
                        EXUtils.focusV(fragment.kindRoot, false, false);
                        EXUtils.focusV(fragment.kindList, false, false);

                        // Blocking descendants stops the kind row from taking focus back before
                        // the posted step runs; MovieFocusRunnable then reopens the movie row and
                        // selects its stored index.
                        fragment.kindRoot.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                        // Posting defers the move until the current key event has been handled on
                        // the UI thread.
                        fragment.kindList.post(new MovieFocusRunnable(this));
                    }
                    break;
                }
                case KeyEvent.KEYCODE_DPAD_RIGHT: {
                    break;
                }
            }
        }

        @Override
        public final void onItemClick(View v, int position) {
            if (fragment == null) return;
            fragment.kindAdapter.selectedPosition = position;

            VODKind data = null;

            try {
                // An out-of-range position throws inside get and is swallowed, leaving data null,
                // so the click does nothing beyond storing the position.
                data = (VODKind) fragment.kindAdapter.kinds.get(position);
            } catch (Exception ignored) {
            }


            if (data != null) {
                // Compared by reference, so clicking the current kind again starts no new load; a
                // different kind starts loading its movies and gets a fresh RowsFragment.
                if (fragment.currentKind != data) {
                    fragment.vodManager.initKindMovies(data, fragment.getActivity(), fragment.handler, 200);
                    fragment.currentKind = data;
                    fragment.detailFragment = new RowsFragment(fragment.currentKind, fragment.backListener, fragment);
                }
            }
        }
    }

    public static final class MainHandler extends Handler {
        public MainFragment fragment;

        /**
         * Built in onCreate, so it uses that thread's looper and updates views on it; all loads
         * report back through this handler.
         */
        public MainHandler(MainFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public final void handleMessage(Message msg) {
            // Once the fragment reference is null, every message is ignored.
            if (fragment == null) return;
            switch (msg.what) {
                case MSG.LOAD_MOVIES_INFO: {
                    Bundle bundle = msg.getData();
                    if (bundle != null) {
                        String info = bundle.getString(fragment.getString(R.string.info_key));
                        int[] toastParams = bundle.getIntArray(fragment.getString(R.string.toast_params_key));
                        int paramLen = toastParams == null ? 0 : toastParams.length;
                        // A toast is shown only when exactly four ints come with the text; for
                        // example, a three-element array or a missing array shows nothing.
                        if (paramLen == 4) {
                            EXUtils.showToast(fragment.getActivity(), info, toastParams[0], toastParams[1], toastParams[2], toastParams[3]);
                        }
                    }
                    break;
                }
                case MSG.LOAD_PKINDS: {
                    Bundle bundle = msg.getData();
                    if (bundle != null && fragment.kindAdapter != null) {
                        // Replaces the kind list: the old list is cleared, the new one is set and
                        // itemCount and the view are refreshed.
                        ArrayList<VODKind> kinds = bundle.getParcelableArrayList(fragment.getString(R.string.load_datas));
                        KindAdapter kindAdapter = fragment.kindAdapter;
                        List oldKinds = kindAdapter.kinds;
                        if (oldKinds != null) {
                            oldKinds.clear();
                            kindAdapter.kinds = null;
                        }
                        kindAdapter.kinds = kinds;
                        // itemCount is kept in step with kinds by hand; a null kind list gives
                        // zero items.
                        kindAdapter.itemCount = kinds == null ? 0 : kinds.size();
                        kindAdapter.notifyDataSetChanged();
                        kindAdapter.recyclerView.post(new KindFocusTask(kindAdapter));
                        // With at least one kind, the first one becomes current and its movies
                        // start loading at once, so the screen fills without a click; for example,
                        // kinds [A, B] load A.
                        if (fragment.kindAdapter.itemCount > 0) {
                            fragment.vodManager.initKindMovies(kinds.get(0), fragment.getActivity(), fragment.handler, 200);
                            fragment.currentKind = kinds.get(0);
                            fragment.detailFragment = new RowsFragment(fragment.currentKind, fragment.backListener, fragment);
                        }
                    }
                    break;
                }
                case MSG.LOAD_MOVIES: {
                    Bundle bundle = msg.getData();
                    if (bundle != null) {
                        ArrayList<VODMovie> movies = bundle.getParcelableArrayList(fragment.getString(R.string.load_datas));
                        // A missing or empty list shows a short toast and returns from
                        // handleMessage, so the movies already shown stay in place.
                        if (movies == null || movies.isEmpty()) {
                            Toast.makeText(fragment.getContext(), fragment.getString(R.string.do_not_freqently), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (fragment.movieAdapter != null) {
                            // only the first ten movies are shown
                            ArrayList<VODMovie> firstMovies = new ArrayList<>();
                            // Copies indices 0 through 9 when there are ten or more; for example,
                            // 25 movies give 10 items and 3 movies give all 3.
                            if (movies.size() >= 10) {
                                for (int i = 0; i <= 9; i++) {
                                    firstMovies.add(movies.get(i));
                                }
                            } else {
                                for (int i = 0; i < movies.size(); i++) {
                                    firstMovies.add(movies.get(i));
                                }
                            }

                            MovieAdapter movieAdapter = fragment.movieAdapter;
                            ArrayList oldMovies = movieAdapter.movies;
                            // If movies is null the adapter keeps it null, so addAll below
                            // relies on a list having been set already.
                            if (oldMovies != null) {
                                oldMovies.clear();
                                // A new list replaces the cleared one, so the adapter does not
                                // keep the old list object.
                                movieAdapter.movies = new ArrayList<>();
                                movieAdapter.itemCount = movieAdapter.movies.size();
                            }
                            movieAdapter.movies.addAll(firstMovies);
                            ArrayList newMovies = movieAdapter.movies;
                            movieAdapter.itemCount = newMovies == null ? 0 : newMovies.size();
                            movieAdapter.notifyDataSetChanged();
                            // Scrolls back to the start so the first of the new items is visible.
                            fragment.movieList.scrollToPosition(0);
                            // firstMovies holds at least one item here because the empty case
                            // returned above; loading its detail makes the header show the first
                            // movie.
                            VODMovie firstMovie = firstMovies.get(0);
                            if (firstMovie != null) {
                                VodTaskManager.getInstance().loadMovieDetail(fragment.getContext(), firstMovie, fragment.handler);
                            }
                        }
                    }
                    break;
                }
                case MSG.LOAD_CKINDS: {
                    Bundle bundle = msg.getData();
                    break;
                }
                // Fills the header with the loaded detail: title, year with duration, overview
                // text and background image.
                case MSG.LOAD_MOVIE_DETAIL: {
                    Bundle bundle = msg.getData();
                    if (bundle != null) {
                        VODMovieDetail detail = bundle.getParcelable(fragment.getString(R.string.load_datas));
                        if (detail != null) {
                            detail.toString();
                            fragment.titleView.setText(detail.getTitle());
                            fragment.yearView.setText(detail.getYear() + "　|　" + detail.getDuration());
                            fragment.overviewView.setText(detail.getContent());
                            // An empty overview is set to GONE, so it takes no room in the layout.
                            if (TextUtils.isEmpty(detail.getContent())) {
                                fragment.overviewView.setVisibility(View.GONE);
                            } else {
                                fragment.overviewView.setVisibility(View.VISIBLE);
                            }
                            fragment.imageUrl = detail.getImgUrl();
                            // Relative image paths get the current VOD host prepended; for example
                            // "/img/a.jpg" becomes host + "/img/a.jpg". A detail with no image
                            // shows the error placeholder.
                            if (fragment.imageUrl != null && !fragment.imageUrl.startsWith("http://") && !fragment.imageUrl.startsWith("https://")) {
                                fragment.imageUrl = String.format("%s%s", fragment.hostUtil.getCurVodHost(), fragment.imageUrl);
                            }
                            // The placeholder shows while loading and on failure; RGB_565 uses 2
                            // bytes per pixel instead of 4, and SIZE_ORIGINAL decodes at the
                            // source size rather than the view size.
                            Glide.with(fragment.getActivity())
                                    .load(fragment.imageUrl)
                                    .placeholder(R.drawable.movie_placeholder)
                                    .error(R.drawable.movie_placeholder)
                                    .format(DecodeFormat.PREFER_RGB_565)
                                    .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                                    .into(fragment.bgImage);
                        }
                    }
                    break;
                }
            }
        }

    }

    /**
     * Handles events from the movie row; a focused movie has its detail loaded, so the header
     * follows focus.
     */
    public static final class MovieListener implements ItemEventListener {
        public MainFragment fragment;

        public MovieListener(MainFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public final void onItemFocused(int position) {
            if (fragment == null) return;
            MovieAdapter adapter = fragment.movieAdapter;
            // Throws NullPointerException when the adapter has not been created.
            Objects.requireNonNull(adapter);
            VODMovie movie = null;
            try {
                // An out-of-range position leaves movie null, so no detail is loaded, but
                // selectedIndex below is still updated.
                movie = adapter.movies.get(position);
            } catch (Exception ignored) {
            }
            if (movie != null) {
                VodTaskManager.getInstance().loadMovieDetail(fragment.getContext(), movie, fragment.handler);
            }
            // selectedIndex is read by MovieFocusRunnable, hideDetail and the LEFT case below.
            fragment.movieAdapter.selectedIndex = position;
        }

        @Override
        public final void onItemKey(int position, int key) {
            if (fragment == null) return;
            switch (key) {
                case KeyEvent.KEYCODE_DPAD_UP: {
                    // Moving up needs at least one kind; the steps mirror the kind row's DOWN
                    // case, with KindFocusRunnable reopening the kind row.
                    if (fragment.kindAdapter != null && fragment.kindAdapter.itemCount > 0) {
                        EXUtils.focusV(fragment.movieRoot, false, false);
                        EXUtils.focusV(fragment.movieList, false, false);

                        fragment.movieRoot.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                        fragment.movieList.post(new KindFocusRunnable(this));
                    }
                    break;
                }
                case KeyEvent.KEYCODE_DPAD_LEFT: {
                    // Left on the first movie opens the navigation menu, as on the first kind.
                    if (fragment.movieAdapter.selectedIndex == 0) {
                        if (fragment.backListener != null) {
                            fragment.backListener.showNavMenu();
                        }
                    }
                    break;
                }
                case KeyEvent.KEYCODE_DPAD_DOWN: {
                    // Down on any movie opens the rows panel.
                    fragment.showDetail();
                    break;
                }
                case KeyEvent.KEYCODE_DPAD_RIGHT: {

                    break;
                }
            }
        }

        @Override
        public final void onItemClick(View v, int position) {
            if (fragment == null) return;
            MovieAdapter adapter = fragment.movieAdapter;
            Objects.requireNonNull(adapter);
            VODMovie data = null;

            try {
                data = adapter.movies.get(position);
            } catch (Exception ignored) {
            }

            // The movie is passed to DetailActivity under the load_datas key as a Parcelable
            // extra.
            Bundle bundle = new Bundle();
            bundle.putParcelable(fragment.getString(R.string.load_datas), data);
            data.toString();

            Intent intent = new Intent(fragment.getActivity(), DetailActivity.class);
            intent.putExtras(bundle);
            fragment.startActivity(intent);
        }
    }

    public final void showDetail() {
        // Each call builds a new RowsFragment for currentKind and replaces whatever the container
        // holds; commit applies the change later, not at once.
        movieFragmentContainer.setVisibility(View.VISIBLE);
        Animation showListAnim = AnimationUtils.loadAnimation(getContext(), R.anim.detail_in_bottom_anim);
        movieFragmentContainer.startAnimation(showListAnim);
        detailFragment = new RowsFragment(currentKind, backListener, this);
        FragmentManager fragmentManager = getChildFragmentManager();
        fragmentManager.beginTransaction().replace(R.id.main_movie_fragment, detailFragment).commit();

        // Blocking the movie row keeps focus in the panel; with movieRoot blocked, onResume and
        // restoreSelection skip their movie-row branch.
        EXUtils.focusV(movieRoot, false, false);
        EXUtils.focusV(movieList, false, false);
        movieRoot.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        movieList.post(new DelayedFocusRunnable(this, 4));
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        MLog.d(TAG, "onActivityCreated");
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MLog.d(TAG, "onCreate");
        // Handler and listeners are built here, before view creation, because onCreateView wires them into
        // the adapters.
        handler = new MainHandler(this);
        kindListener = new KindListener(this);
        movieListener = new MovieListener(this);
        vodManager = VodTaskManager.getInstance();
        hostUtil = HostUtil.Ins();
    }

    @Override
    public final void onStart() {
        super.onStart();
        MLog.d(TAG, "onStart");
    }

    @Override
    public final void onStop() {
        super.onStop();
    }

    @Override
    public final void onPause() {
        super.onPause();
        MLog.d(TAG, "onPause");
        MobclickAgent.onPageEnd(TAG);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause, so each visible period is recorded under TAG.
        MobclickAgent.onPageStart(TAG);

        // Branches are checked in order and the first whose root accepts descendants wins; for
        // example, after moving down to the movies the kind root is blocked, so the movie branch
        // runs. The item-count checks skip focusing an empty row.
        if (kindRoot.getDescendantFocusability() == ViewGroup.FOCUS_AFTER_DESCENDANTS) {
            int count = kindAdapter == null ? 0 : kindAdapter.itemCount;
            if (count > 0) {
                kindList.post(new DelayedFocusRunnable(this, 2));
            }
        } else if (movieRoot.getDescendantFocusability() == ViewGroup.FOCUS_AFTER_DESCENDANTS) {
            int itemCount = movieAdapter == null ? 0 : movieAdapter.itemCount;
            if (itemCount > 0) {
                movieList.post(new DelayedFocusRunnable(this, 3));
            }
        } else if (movieFragmentContainer.getVisibility() == View.VISIBLE) {
            // With the panel open, focus goes to its container and onResume is forwarded to the
            // rows fragment, after the current frame's work.
            movieList.post(new Runnable() {
                @Override
                public final void run() {
                    movieFragmentContainer.requestFocus();
                    if (detailFragment != null) detailFragment.onResume();
                }
            });
        } else {
            // Fallback: reopens the kind row and focuses the selected kind right away, with the
            // same steps as KindFocusRunnable.
            kindRoot.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
            EXUtils.focusV(kindRoot, true, false);
            EXUtils.focusV(kindList, true, true);
            kindAdapter.focusItem(kindAdapter.selectedPosition);
        }

    }

    public final void hideDetail() {
        // The exit animation is started, but the container is set to GONE at once, and clearFocus
        // drops focus from the panel.
        Animation hideListAnim = AnimationUtils.loadAnimation(getContext(), R.anim.detail_out_bottom_anim);
        movieFragmentContainer.startAnimation(hideListAnim);
        movieFragmentContainer.setVisibility(View.GONE);
        movieFragmentContainer.clearFocus();
        movieList.post(new Runnable() {
            @Override
            public final void run() {
                // Runs after the current UI work: it reopens the movie row, reselects the stored
                // movie, then removes the rows fragment.
                movieRoot.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);

                EXUtils.focusV(movieRoot, true, false);
                EXUtils.focusV(movieList, true, true);

                movieAdapter.setSelection(movieAdapter.selectedIndex);
                // Removes the rows fragment, so a hidden panel's chained loads stop with it.
                if (detailFragment != null) {
                    getChildFragmentManager().beginTransaction().remove(detailFragment).commit();
                }
                detailFragment = null;
            }
        });
    }

    // 返回时恢复前面的选择
    public final void restoreSelection() {
        // Uses the same branch order as onResume, but with other codes for DelayedFocusRunnable;
        // isShown also needs every ancestor to be visible, and the rows fragment's onResume is not
        // called.
        MobclickAgent.onPageStart(TAG);
        MLog.d(TAG, "restoreSelection");

        if (kindRoot.getDescendantFocusability() == ViewGroup.FOCUS_AFTER_DESCENDANTS) {
            int count = kindAdapter == null ? 0 : kindAdapter.itemCount;
            if (count > 0) {
                kindList.post(new DelayedFocusRunnable(this, 0));
            }
        } else if (movieRoot.getDescendantFocusability() == ViewGroup.FOCUS_AFTER_DESCENDANTS) {
            int itemCount = movieAdapter == null ? 0 : movieAdapter.itemCount;
            if (itemCount > 0) {
                movieList.post(new DelayedFocusRunnable(this, 1));
            }
        } else if (movieFragmentContainer.isShown()) {
            movieList.post(new Runnable() {
                @Override
                public final void run() {
                    movieFragmentContainer.requestFocus();
                }
            });
        } else {
            kindRoot.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
            EXUtils.focusV(kindRoot, true, false);
            EXUtils.focusV(kindList, true, true);
            kindAdapter.focusItem(kindAdapter.selectedPosition);
        }
    }

}
