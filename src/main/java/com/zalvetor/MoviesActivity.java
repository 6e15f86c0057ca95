/*
 * Shows the movies of one VODKind, read from the launching Intent, in a six-column grid where the
 * user can page, select, open and delete them. Loaded movies reach the grid through MoviesHandler:
 * the VodTaskManager calls here are given mHandler, and a LOAD_MOVIES message carrying a movie
 * list is appended to the adapter. Whether the screen acts as a favourites or history list is
 * decided once in onCreate by comparing the title text. That flag then picks the adapter mode, the
 * reload rule in onResume and the paging rule in MovieItemListener, while the same title
 * comparisons choose which DBMgr delete runs. The nested listeners and handler reach the
 * activity's private fields through the activity reference each one holds.
 */
package com.zalvetor;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.GridLayoutManager;

import app.vod.ads.VodTaskManager;
import adapters.MovieAdapter3;
import com.base.BaseActivity;
import com.data.db.cls.DBMgr;
import com.vallarex.VODKind;
import com.vallarex.VODMovie;
import com.dream.hqyc.ai.R;
import com.rendara.utils.MLog;
import com.views.MRecyclerView;
import listeners.ItemEventListener;

import java.util.ArrayList;
import java.util.concurrent.Future;

import utils.MSG;

public class MoviesActivity extends BaseActivity {
    private final static String TAG = "MoviesActivity";

    private TextView titleV;
    private MRecyclerView moviesRv;
    private VODKind vodKind;
    /**
     * Handed to every VodTaskManager load started here, so results come back as messages on this
     * handler.
     */
    private MoviesHandler mHandler;

    private MovieItemListener movieListener;
    private ItemFocusListener changeItemFocusListener;

    /**
     * Set in onCreate from the title text and read in onResume to choose between a full reload and
     * a load-if-empty.
     */
    private boolean isFavHis = false;
    private AppCompatButton del;
    private MovieAdapter3 movieAdapter;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movies);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // The load_datas string is reused as the key for the movie list in MoviesHandler and
            // for the movie passed to DetailActivity.
            vodKind = extras.getParcelable(getString(R.string.load_datas));
            vodKind.toString();
        }

        mHandler = new MoviesHandler(this);
        titleV = findViewById(R.id.vod_movies_head_v);
        moviesRv = findViewById(R.id.vod_movies_rv);
        del = findViewById(R.id.del);

        titleV.setText(vodKind.getName());

        // Six is the span count, so adapter positions 0 to 5 form the first row and 6 to 11 the
        // second.
        moviesRv.setLayoutManager(new GridLayoutManager(this, 6));

        // The mode follows the displayed text, so a kind whose name equals the favourites or
        // history string gets the favourites or history behaviour.
        isFavHis = titleV.getText().toString().equals(getString(R.string.fav_jl)) || titleV.getText().toString().equals(getString(R.string.history_jl));
        if (isFavHis) {
            // The adapter receives 2 for favourites or history and 1 otherwise, together with the
            // flag itself.
            movieAdapter = new MovieAdapter3(moviesRv, 2, isFavHis);
            moviesRv.setAdapter(movieAdapter);
        } else {
            movieAdapter = new MovieAdapter3(moviesRv, 1, isFavHis);
            moviesRv.setAdapter(movieAdapter);
        }

        movieListener = new MovieItemListener(MoviesActivity.this);
        movieAdapter.addRvItemListener(movieListener);

        changeItemFocusListener = new ItemFocusListener(MoviesActivity.this);
        moviesRv.setOnItemSelectedListener(changeItemFocusListener);

        movieAdapter.setOnPreloadListener(new PreloadListener(this));

        // Raises the delete button above its siblings in the parent's drawing order so the grid
        // does not cover it.
        del.bringToFront();
        del.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // In select mode every checked movie is deleted; otherwise only the movie at
                // focusedPosition is, and nothing happens when getMovie returns null.
                if (movieAdapter.selectMode) {
                    for (VODMovie movie : (ArrayList<VODMovie>) movieAdapter.selectedItems) {
                        // The title, not isFavHis, chooses the store: a favourites title deletes
                        // from favourites, a history title from history, and any other title only
                        // calls removeMovie on the adapter.
                        if (titleV.getText().toString().equals(getString(R.string.fav_jl))) {
                            DBMgr.Ins().delFavMovie(movie);
                        }

                        if (titleV.getText().toString().equals(getString(R.string.history_jl))) {
                            DBMgr.Ins().delHistoryMovie(movie);
                        }

                        movieAdapter.removeMovie(movie);
                    }
                    // After the deletions the selection is emptied and replaced with a new list,
                    // so the next selection starts with nothing checked.
                    ArrayList selectedItems = movieAdapter.selectedItems;
                    if (selectedItems != null) {
                        selectedItems.clear();
                        movieAdapter.selectedItems = new ArrayList<>();
                    }
                } else {
                    VODMovie movie = movieAdapter.getMovie(movieAdapter.focusedPosition);
                    if(movie!=null)
                    {
                        if (titleV.getText().toString().equals(getString(R.string.fav_jl))) {
                            DBMgr.Ins().delFavMovie(movie);
                        }

                        if (titleV.getText().toString().equals(getString(R.string.history_jl))) {
                            DBMgr.Ins().delHistoryMovie(movie);
                        }

                        movieAdapter.removeMovie(movie);

                    }

                }
            }
        });

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        MLog.d(TAG, "onKeyDown " + event);
        // The DEL key repeats the delete button's logic, with the same selected-or-focused choice
        // and the same title-based choice of store.
        switch (keyCode) {
            case KeyEvent.KEYCODE_DEL:
                if (movieAdapter.selectMode) {
                    for (VODMovie movie : (ArrayList<VODMovie>) movieAdapter.selectedItems) {
                        if (titleV.getText().toString().equals(getString(R.string.fav_jl))) {
                            DBMgr.Ins().delFavMovie(movie);
                        }

                        if (titleV.getText().toString().equals(getString(R.string.history_jl))) {
                            DBMgr.Ins().delHistoryMovie(movie);
                        }

                        movieAdapter.removeMovie(movie);
                    }
                    ArrayList selectedItems = movieAdapter.selectedItems;
                    if (selectedItems != null) {
                        selectedItems.clear();
                        movieAdapter.selectedItems = new ArrayList<>();
                    }
                } else {
                    VODMovie movie = movieAdapter.getMovie(movieAdapter.focusedPosition);
                    if(movie!=null)
                    {
                        if (titleV.getText().toString().equals(getString(R.string.fav_jl))) {
                            DBMgr.Ins().delFavMovie(movie);
                        }

                        if (titleV.getText().toString().equals(getString(R.string.history_jl))) {
                            DBMgr.Ins().delHistoryMovie(movie);
                        }

                        movieAdapter.removeMovie(movie);

                    }

                }
                break;
        }
        // Every key, DEL included, still reaches the superclass, and its result is what this
        // method returns.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Favourites and history are cleared and reloaded on every resume, so the grid is rebuilt
        // each time the screen comes back to the front.
        if (isFavHis) {
            //收藏 历史
            movieAdapter.clearMovies();
            VodTaskManager taskMgr = VodTaskManager.getInstance();
            // 取消上一次的加载任务后重新加载
            VodTaskManager.LoadFavHistoryTask favHisTask = taskMgr.favHistoryTask;
            // A task left over from the previous resume drops its references and is forgotten
            // before a new one starts.
            if (favHisTask != null) {
                favHisTask.clearReferences();
                taskMgr.favHistoryTask = null;
            }
            Future favHisFuture = taskMgr.favHistoryFuture;
            if (favHisFuture != null) {
                // Passing true allows the previous load's thread to be interrupted if it is still
                // running.
                favHisFuture.cancel(true);
                taskMgr.favHistoryFuture = null;
            }
            // The new task and its Future are kept in the shared manager's fields, which is where
            // the next resume looks for them to cancel.
            taskMgr.favHistoryTask = new VodTaskManager.LoadFavHistoryTask(taskMgr, MoviesActivity.this, vodKind, mHandler);
            taskMgr.favHistoryFuture = taskMgr.submitTask(taskMgr.favHistoryTask);
            del.setVisibility(View.VISIBLE);
        } else {
            //其他从头开始
            if(movieAdapter.getItemCount()<=0)
            {
                // A load starts only when the adapter is empty, so returning to a filled grid
                // keeps the movies already shown; an empty string is passed as the filter.
                VodTaskManager vMgr = VodTaskManager.getInstance();
                vMgr.loadKindMoviesWithFilter(vodKind, MoviesActivity.this, mHandler, "");
            }
        }

    }

    /**
     * Built in onCreate with the no-argument Handler constructor, so it handles messages on the
     * main thread's looper. Message codes other than LOAD_MOVIES are ignored.
     */
    public static final class MoviesHandler extends Handler {
        public MoviesActivity activity;

        public MoviesHandler(MoviesActivity activity) {
            this.activity = activity;
        }

        @Override
        public final void handleMessage(Message msg) {
            // A null activity drops every message.
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case MSG.LOAD_MOVIES: {
                    Bundle data = msg.getData();
                    if (data == null) {
                        return;
                    }
                    // A missing bundle, missing list or missing adapter makes the message a no-op;
                    // otherwise the list is appended, never replacing what is already shown.
                    ArrayList<VODMovie> movies = data.getParcelableArrayList(activity.getString(R.string.load_datas));
                    if (movies != null && activity.movieAdapter != null) {
                        activity.movieAdapter.addMovies(movies);
                    }
                }
                break;
            }
        }
    }

    /**
     * Turns focus, key and click events from the adapter into activity actions.
     */
    public static final class MovieItemListener implements ItemEventListener {
        public MoviesActivity activity;

        public MovieItemListener(MoviesActivity activity) {
            this.activity = activity;
        }

        /**
         * 条目被选中，设置adapter当前聚焦位置
         *
         * @param index
         */
        @Override
        public final void onItemFocused(int index) {
            if (activity == null) {
                return;
            }
            // The delete button and the DEL key read this position when select mode is off.
            activity.movieAdapter.focusedPosition = index;
        }

        /**
         * 滚动到哪个位置
         *
         * @param lastItemPosition
         * @param keyCode
         */
        @Override
        public final void onItemKey(int lastItemPosition, int keyCode) {
            if (activity == null) {
                return;
            }
            VodTaskManager vMgr = VodTaskManager.getInstance();
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    // Favourites and history never page in more movies on DPAD_DOWN.
                    if (activity.titleV.getText().toString().equals(activity.getString(R.string.fav_jl))
                            || activity.titleV.getText().toString().equals(activity.getString(R.string.history_jl))
                    ) {
                        break;
                    }
                    // With 100 items and lastItemPosition 65, 35 remain, which is at most 40, so a
                    // scan may start; at position 50, 50 remain and nothing happens.
                    if ((activity.movieAdapter.getItemCount() - lastItemPosition) <= 40) {
                        //剩余不足40个，开始预加载
                        if (vMgr.isScanMoviesDone() && vMgr.isScanServerMoviesDone()) {
                            // A scan starts only when both isScanMoviesDone and
                            // isScanServerMoviesDone return true, so none begins while either
                            // reports an unfinished scan.
                            vMgr.scanMovies(activity.vodKind, activity, false, false, activity.mHandler,
                                    MSG.LOAD_MOVIES, "");
                        }
                    }
                    break;
            }
        }

        /**
         * item 被点击
         *
         * @param view
         * @param index
         */
        @Override
        public final void onItemClick(View view, int index) {
            if (activity == null) {
                return;
            }
            // In select mode a click toggles membership of selectedItems and the checkbox
            // together, with the checkbox state deciding which way.
            if (activity.movieAdapter.selectMode) {
                VODMovie movie = activity.movieAdapter.getMovie(index);
                // findViewHolderForAdapterPosition returns null when that position has no laid-out
                // view, and then the click is ignored.
                activity.movieAdapter.focusedHolder = ((MovieAdapter3.MovieViewHolder) activity.movieAdapter.recyclerView.findViewHolderForAdapterPosition(index));
                if (activity.movieAdapter.focusedHolder != null) {
                    if (activity.movieAdapter.focusedHolder.checkBox.isChecked()) {
                        activity.movieAdapter.selectedItems.remove(movie);
                        activity.movieAdapter.focusedHolder.checkBox.setChecked(false);
                    } else {
                        activity.movieAdapter.selectedItems.add(movie);
                        activity.movieAdapter.focusedHolder.checkBox.setChecked(true);
                    }
                }
            } else {
                // Outside select mode a click opens DetailActivity with the clicked movie as a
                // parcelable extra.
                VODMovie movie = activity.movieAdapter.getMovie(index);
                Bundle bundle = new Bundle();
                bundle.putParcelable(activity.getString(R.string.load_datas), movie);
                Intent intent = new Intent(activity, DetailActivity.class);
                intent.putExtras(bundle);
                activity.startActivity(intent);
            }
        }

    }

    /** Lets MovieAdapter3 page in more movies of this activity's kind as binding nears the end. */
    public static final class PreloadListener implements MovieAdapter3.OnPreloadListener {
        /**
         * Unlike the other listeners, this one holds its activity in a final field.
         */
        public final MoviesActivity activity;

        public PreloadListener(MoviesActivity activity) {
            this.activity = activity;
        }
    }

    /**
     * Gives code outside the activity access to its private title view; the two methods below do
     * the same for the current kind and the handler.
     */
    public static TextView getKindTitleView(MoviesActivity activity) {
        return activity.titleV;
    }

    public static VODKind getCurrentKind(MoviesActivity activity) {
        return activity.vodKind;
    }

    public static MoviesHandler getHandler(MoviesActivity activity) {
        return activity.mHandler;
    }

    //焦点索引变化
    public static final class ItemFocusListener implements MRecyclerView.OnItemSelectedListener {
        public MoviesActivity activity;

        public ItemFocusListener(MoviesActivity activity) {
            this.activity = activity;

        }

        /**
         * 聚焦
         *
         * @param index
         */
        @Override
        public final void onItemSelected(int index) {
            // Focus changes are forwarded to focusItem only while both the activity and its
            // adapter exist.
            if (activity == null) {
                return;
            }
            if (activity.movieAdapter != null) {
                activity.movieAdapter.focusItem(index);
            }
        }
    }


}
