/*
 * Runs a remote-control-driven search screen for a movie catalog. The movie list shows hot
 * searches as a horizontal row (layoutType 0) or results as a six-column grid (layoutType 1).
 * search() switches to the grid and loadRecords() switches back. Text of three or more characters
 * (typed or from voice), the IME search action and a record click reach search(). It saves the
 * keyword list as JSON in shared preferences and sends LOAD_SER_MOVIES to SearchHandler, which
 * rate-limits and starts a VodTaskManager load. Focus moves between groups by blocking the group
 * being left and posting a runnable that unblocks and focuses the target.
 */
package com.zalvetor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.base.BaseActivity;
import com.blankj.utilcode.util.SPUtils;
import com.vallarex.RecordBean;
import com.vallarex.VODKind;
import com.vallarex.VODMovie;
import com.dream.hqyc.ai.R;
import com.google.gson.Gson;
import com.rendara.utils.Utils;
import com.views.MRecyclerView;

import java.io.IOException;
import java.util.ArrayList;

import adapters.MovieAdapter3;
import adapters.SearchRecordAdapter;
import app.search.SpeechManager;
import app.handlers.SearchClickListener;
import app.ui.SearchKeyboardDialog;
import app.vod.ads.VodTaskManager;
import listeners.ItemEventListener;

import taobe.tec.jcc.JChineseConvertor;

import utils.Constants;
import utils.EXUtils;
import utils.EXVAL;
import utils.MSG;

/**
 * Holds every view and piece of state. The nested static listener classes reach these through the
 * activity they are given, and other package classes use the static get and set methods further
 * down.
 */
public class SearchActivity extends BaseActivity
{
    public static final int defaultIndex = 0;

    /**
     * Top row. The keyboard icon and search button are reached from the edit box by LEFT and RIGHT
     * in SearchKeyListener.
     */
    private RelativeLayout editRootV;
    private ImageView keyboard;
    private EditText search_edit;
    private ImageView search_btn;

    /**
     * Records row. It is made visible only when loadRecords finds stored records, and it is hidden
     * when search() leaves the hot layout.
     */
    private FrameLayout recordsRootV;
    private MRecyclerView recordsRv;         // 搜索记录
    /**
     * Title text shown only in the hot layout; search() hides it and loadRecords shows it again.
     */
    private TextView hot_search;

    /**
     * Movie group shared by both layouts. movieAdapter is replaced at every layout switch, so code
     * must read the field each time rather than keep an earlier reference.
     */
    private FrameLayout moviesRootV;
    private MRecyclerView moviesRv;         // 搜索电影list
    private MovieAdapter3 movieAdapter;

    private SearchRecordAdapter recordAdapter;
    private VODKind vodKind;

    private ItemEventListener recordListener;
    private ItemEventListener movieListener;

    /**
     * Handles both the load request and incoming movie lists, and is passed to VodTaskManager
     * along with vodKind.
     */
    private SearchHandler mHandler;

    // 当前显示的布局
    // 0为热门搜索布局
    // 1为搜索中布局
    private int layoutType = 0;

    // 搜索记录
    private ArrayList<String> records = new ArrayList<>(5);
    /**
     * Set once on moviesRv in onCreate; unlike movieAdapter it is not replaced when the layout
     * switches.
     */
    private MoviesScrollListener changeItemFocusListener;
    private String preKeyBoard = "";

    /**
     * searchTimes and lastSearchStamp form SearchHandler's rate limit: loads counted since the
     * start of a two-minute window.
     */
    private int searchTimes = 0;
    private long lastSearchStamp = 0L;
    /**
     * At most one keyboard dialog is kept; showSearchKeyBoard dismisses the previous one before
     * making a new one.
     */
    private SearchKeyboardDialog searchKeyBoardDialog;
    private SearchKeyListener mOnKeyListener;

    /**
     * Builds the screen in the hot layout. It finds views, attaches adapters and listeners, loads
     * stored records, requests hot movies and focuses the edit box. Adapters are assigned to
     * fields inside the setup calls because every listener reads movieAdapter and recordAdapter
     * from the activity when it fires.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        mHandler = new SearchHandler(this);
        mOnKeyListener = new SearchKeyListener(this);

        // 加载热点搜索
        vodKind = new VODKind();
        // vodKind is the query sent to VodTaskManager. Its name is the hot-search title at first
        // and search() overwrites it with the keyword, while pid and kid both stay the search
        // constant.
        vodKind.setName(getString(R.string.hot_search));
        vodKind.setPid(EXVAL.SEARCH_PID_KID);
        vodKind.setKid(EXVAL.SEARCH_PID_KID);

        search_edit = findViewById(R.id.search_edit);
        editRootV = findViewById(R.id.search_edit_root_v);

        moviesRootV = findViewById(R.id.vod_search_movies_root_v);
        moviesRv = findViewById(R.id.vod_search_movies_rv);
        hot_search = findViewById(R.id.hot_search);

        recordsRootV = findViewById(R.id.vod_search_records_root_v);
        recordsRv = findViewById(R.id.vod_search_records_rv);

        keyboard = findViewById(R.id.keyboard);
        search_btn = findViewById(R.id.search_btn);

        // The hot layout is one horizontal row. search() swaps in a six-column grid and
        // loadRecords swaps this back.
        moviesRv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        moviesRv.setAdapter(movieAdapter = new MovieAdapter3(moviesRv, layoutType, false));
        movieAdapter.addRvItemListener(movieListener = new MovieItemListener(this));
        // When the list reports a new first fully visible item, for example after scrolling, movie
        // focus moves to that position.
        moviesRv.setChangeItemFocusListener(changeItemFocusListener = new MoviesScrollListener(this));

        recordsRv.setLayoutManager(new LinearLayoutManager(SearchActivity.this, LinearLayoutManager.HORIZONTAL, false));
        recordsRv.setAdapter(recordAdapter = new SearchRecordAdapter());
        recordAdapter.addRvItemListener(recordListener = new RecordItemListener(this));

        search_edit.setOnKeyListener(mOnKeyListener);
        search_btn.setOnKeyListener(mOnKeyListener);
        // One SearchKeyListener serves the edit box, the search button and the keyboard icon, and
        // tells them apart by view id.
        keyboard.setOnKeyListener(mOnKeyListener);

        search_btn.setOnClickListener(new SearchClickListener(this, 0));

        keyboard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSearchKeyBoard(SearchActivity.this);
            }
        });

        search_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSoftInputFromWindow(SearchActivity.this, (EditText) v);
            }
        });

        search_edit.setOnKeyListener(mOnKeyListener);

        // The IME search action toggles the soft keyboard and then searches the text unless it is
        // empty. Every path returns false, so the action is never reported as consumed.
        search_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(actionId != EditorInfo.IME_ACTION_SEARCH)
                    return false;
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                if(TextUtils.isEmpty(v.getText().toString()))
                    return false;
                search(v.getText().toString());
                return false;
            }
        });

        search_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Searches as the user types once the text is at least 3 characters. For example,
            // typing "abcd" searches "abc" and then "abcd". setText from a record click or a voice
            // result also passes through this watcher, while loadRecords' setText(null) gives
            // length 0 and no search.
            @Override
            public void afterTextChanged(Editable s) {
                if(s.length() < 3)
                    return;
                search(s.toString());
            }
        });


        // 加载搜索记录
        loadRecords();

        // 加载热点数据
        Utils.sendMsg(mHandler, MSG.LOAD_SER_MOVIES);

        // 初始化状态
        EXUtils.focusV(search_edit, true, true);
    }

    /**
     * Handles request code 0xfffe by reading RecognizerIntent results. The first match is written
     * into the edit box, where the text watcher searches it if it has 3 or more characters.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 0xfffe && data != null) {
            ArrayList<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            // A result without words (an error or no match) leaves the text as it is.
            if(results != null && !results.isEmpty())
                this.search_edit.setText(results.get(0));
        }
    }

    /**
     * Bridges MRecyclerView's focus-change callback to the movie adapter. It reads
     * activity.movieAdapter on every call, so it follows the adapter when search() or
     * loadRecords() replaces it.
     */
    public static final class MoviesScrollListener implements MRecyclerView.ChangeItemFocusListener {
        public SearchActivity activity;
        public MoviesScrollListener(SearchActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onChangeItemFocus(int firstCompletelyVisibleItemPosition) {
            if(activity == null)
                return;
            if(activity.movieAdapter == null)
                return;
            activity.movieAdapter.focusItem(firstCompletelyVisibleItemPosition);
        }
    }

    /**
     * Handles focus, click and key events from movie items. A new instance is attached to each new
     * MovieAdapter3.
     */
    public static final class MovieItemListener implements ItemEventListener {
        public SearchActivity activity;
        public MovieItemListener(SearchActivity activity) {
            this.activity = activity;
        }

        /**
         * Remembering the position lets the DOWN moves from the edit row and the records row
         * refocus the same movie.
         */
        @Override
        public void onItemFocused(int position) {
            if(activity == null)
                return;
            activity.movieAdapter.focusedPosition = position;
        }

        /**
         * Opens DetailActivity with the movie stored as a Parcelable under the load_datas string
         * key.
         */
        @Override
        public void onItemClick(View v, int position) {
            if(activity == null)
                return;

            VODMovie movie = activity.movieAdapter.getMovie(position);
            Bundle bundle = new Bundle();
            bundle.putParcelable(activity.getString(R.string.load_datas), movie);
            Intent intent = new Intent(activity, DetailActivity.class);
            intent.putExtras(bundle);
            activity.startActivity(intent);
        }

        /**
         * Only UP is handled. Leaving blocks the movies root's descendants and posts the move onto
         * moviesRv, so it runs after this key event is done. Other UP presses, and all other keys,
         * are left to the list's own handling.
         */
        @Override
        public void onItemKey(int position, int keycode) {
            if(activity == null)
                return;

            if(keycode == KeyEvent.KEYCODE_DPAD_UP) { // 返回到搜索记录或编辑框

                // The results grid is 6 wide, so positions 0 to 5 are its top row. UP from
                // position 4 leaves the grid, while UP from position 8 stays inside it. In the hot
                // layout, a single row, UP always leaves.
                if((activity.layoutType == 1 && activity.movieAdapter.focusedPosition < 6)) {
                    EXUtils.focusV(activity.moviesRootV, false, false);
                    EXUtils.focusV(activity.moviesRv, false, false);
                    activity.moviesRootV.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                    activity.moviesRv.post(new FocusUpFromResultsRunnable(MovieItemListener.this));
                }

                else if((activity.layoutType == 0)) {
                    EXUtils.focusV(activity.moviesRootV, false, false);
                    EXUtils.focusV(activity.moviesRv, false, false);
                    activity.moviesRootV.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                    activity.moviesRv.post(new FocusUpFromHotRunnable(MovieItemListener.this));
                }
            }
        }
    }

    /**
     * These static accessors expose private fields to the focus runnables and other package
     * classes; each reads or writes the field on the given activity.
     */
    public static FrameLayout getRecordsRootV(SearchActivity activity) {
        return activity.recordsRootV;
    }

    public static TextView getHotSearch(SearchActivity activity) {
        return activity.hot_search;
    }

    public static MRecyclerView getMoviesRv(SearchActivity activity) {
        return activity.moviesRv;
    }

    public static MovieAdapter3 getMovieAdapter(SearchActivity activity) {
        return activity.movieAdapter;
    }

    /**
     * The setters return the value they store.
     */
    public static MovieAdapter3 setMovieAdapter(SearchActivity activity, MovieAdapter3 movieAdapter) {
        activity.movieAdapter = movieAdapter;
        return movieAdapter;
    }

    public static ItemEventListener setMovieListener(SearchActivity activity, ItemEventListener movieListener) {
        activity.movieListener = movieListener;
        return movieListener;
    }

    public static SearchHandler getHandler(SearchActivity activity) {
        return activity.mHandler;
    }

    public static SearchRecordAdapter getRecordAdapter(SearchActivity activity) {
        return activity.recordAdapter;
    }

    public static RelativeLayout getEditRootV(SearchActivity activity) {
        return activity.editRootV;
    }

    public static MRecyclerView getRecordsRv(SearchActivity activity) {
        return activity.recordsRv;
    }

    public static FrameLayout getMoviesRootV(SearchActivity activity) {
        return activity.moviesRootV;
    }

    public static ImageView getSearchBtn(SearchActivity activity) {
        return activity.search_btn;
    }

    public static ImageView getKeyboard(SearchActivity activity) {
        return activity.keyboard;
    }

    public static EditText getSearchEdit(SearchActivity activity) {
        return activity.search_edit;
    }

    public static long getLastSearchStamp(SearchActivity activity) {
        return activity.lastSearchStamp;
    }

    public static long setLastSearchStamp(SearchActivity activity, long lastSearchStamp) {
        activity.lastSearchStamp = lastSearchStamp;
        return lastSearchStamp;
    }

    public static int getSearchTimes(SearchActivity activity) {
        return activity.searchTimes;
    }

    public static int setSearchTimes(SearchActivity activity, int searchTimes) {
        activity.searchTimes = searchTimes;
        return searchTimes;
    }

    public static VODKind getVodKind(SearchActivity activity) {
        return activity.vodKind;
    }

    public static VODKind setVodKind(SearchActivity activity, VODKind vodKind) {
        activity.vodKind = vodKind;
        return vodKind;
    }

    public static String setPreKeyBoard(SearchActivity activity, String preKeyBoard) {
        activity.preKeyBoard = preKeyBoard;
        return preKeyBoard;
    }

    public static int getLayoutType(SearchActivity activity) {
        return activity.layoutType;
    }

    /**
     * Only sets layoutType to 1. Unlike search(), it does not swap the layout manager or the
     * adapter.
     */
    public static void setSearchLayoutType(SearchActivity activity) {
        activity.layoutType = 1;
    }

    /**
     * Replaces any open keyboard dialog with a new one built on the current vodKind, then attaches
     * a KeyboardResultListener after show().
     */
    public static void showSearchKeyBoard(SearchActivity activity) {
        if (activity.searchKeyBoardDialog != null) {
            activity.searchKeyBoardDialog.dismiss();
            activity.searchKeyBoardDialog = null;
        }

        SearchKeyboardDialog dialog = new SearchKeyboardDialog(activity, activity.vodKind);
        activity.searchKeyBoardDialog = dialog;
        activity.searchKeyBoardDialog.show();
        activity.searchKeyBoardDialog.setOnResultListener(new KeyboardResultListener(activity));
    }

    /**
     * Loads stored records into the records row and, if results are showing, returns to the hot
     * layout. onCreate and the BACK key in the results layout call it. After stored records are
     * found, recordAdapter.records is the same list object as this.records, so search()'s in-place
     * edits change the adapter's data.
     */
    public final void loadRecords()
    {
        SPUtils prefs = SPUtils.getInstance("");
        String recordJson = prefs.getString(Constants.SEARCH_RECORDS, "");
        if(!TextUtils.isEmpty(recordJson)) {
            Gson gson = new Gson();
            RecordBean storedRecord = gson.fromJson(recordJson, new RecordListTypeToken().getType());
            if(storedRecord != null) {
                records = new ArrayList<>();
                for(String record : storedRecord.getRecord()) {
                    // Keeps at most the first 5 entries: 7 stored records give the first 5.
                    if(records.size() >= 5)
                        break;
                    records.add(record);
                }
                SearchRecordAdapter adapter = recordAdapter;
                ArrayList<String> oldRecords = adapter.records;
                if(oldRecords != null) {
                    oldRecords.clear();
                    adapter.records = null;
                }
                adapter.records = records;
                // itemCount is kept by hand alongside records and must be set before
                // notifyDataSetChanged, because the UP and DOWN focus rules test it.
                adapter.itemCount = records == null ? 0 : records.size();
                adapter.notifyDataSetChanged();
                // The row is shown only when stored records parse to a non-null bean; with nothing
                // stored, its visibility is left unchanged.
                recordsRootV.setVisibility(View.VISIBLE);
            }
        }

        if(layoutType == 1) {
            // 需要切换回hot_search
            SearchActivity.this.vodKind.setName(getString(R.string.hot_search));
            hot_search.setVisibility(View.VISIBLE);
            // layoutType is reset before the new adapter is built, so the adapter is created in
            // hot mode.
            layoutType = 0;

            moviesRv.setLayoutManager(new LinearLayoutManager(SearchActivity.this, LinearLayoutManager.HORIZONTAL, false));
            moviesRv.setAdapter(movieAdapter = new MovieAdapter3(moviesRv, layoutType, false));
            movieAdapter.addRvItemListener(movieListener = new MovieItemListener(this));
            movieAdapter.clearMovies();

            // Clearing the text gives the watcher length 0, which is under 3, so no search starts.
            // The load below then uses the hot-search title set above.
            search_edit.setText(null);
            Utils.sendMsg(mHandler, MSG.LOAD_SER_MOVIES);
        }
    }

    /**
     * Queries the keyword converted to simplified Chinese, but stores the keyword as given in the
     * records. The first search from the hot layout hides the records row and title and switches
     * to the grid. Every call saves the record list, clears the current results and requests a
     * load.
     */
    public final void search(String keyword) {
        vodKind.setName(toSimplified(keyword));
        // 切换当前的hot_search到search_movies布局
        if(layoutType == 0) {
            recordsRootV.setVisibility(View.GONE);
            hot_search.setVisibility(View.GONE);

            layoutType = 1;
            // The six columns here match the top-row rule in MovieItemListener.onItemKey, which
            // treats positions below 6 as the first row.
            moviesRv.setLayoutManager(new GridLayoutManager(SearchActivity.this, 6));
            moviesRv.setAdapter(movieAdapter = new MovieAdapter3(moviesRv, layoutType, false));
            movieAdapter.addRvItemListener(movieListener = new MovieItemListener(this));
        }

        // 存储搜索记录
        SPUtils prefs = SPUtils.getInstance("");
        // New keywords go to the front and the list is capped at 5 by dropping the oldest. For
        // example, with [a,b,c,d,e], searching f gives [f,a,b,c,d]. Repeated keywords keep their
        // place. Typing on, the newest keyword gives way to the longer one it starts.
        if(!records.contains(keyword)) {
            // Example: with [ab,cd], searching abc drops ab because abc starts with it, and the
            // list becomes [abc,cd].
            if(!records.isEmpty() && keyword.startsWith(records.get(0)))
                records.remove(0);
            if(records.size() >= 5) {
                records.add(0, keyword);
                records.remove(records.size() - 1);
            } else if(records.size() >= 1) {
                records.add(0, keyword);
            } else {
                records.add(keyword);
            }
        }

        RecordBean recordBean = new RecordBean();
        recordBean.setRecord(this.records);
        Gson gson = new Gson();
        String recordJson = gson.toJson(recordBean);
        // The whole list is saved on every search, even when the keyword was already present and
        // nothing changed.
        prefs.put(Constants.SEARCH_RECORDS, recordJson);

        // 加载数据
        movieAdapter.clearMovies();
        // SearchHandler starts the fetch for the updated vodKind unless its rate limit is reached.
        Utils.sendMsg(mHandler, MSG.LOAD_SER_MOVIES);
    }

    /**
     * Handles events from record items: it tracks focus, searches a clicked record again, and
     * moves focus out of the row on UP or DOWN.
     */
    public static final class RecordItemListener implements ItemEventListener {
        public SearchActivity activity;
        public RecordItemListener(SearchActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onItemFocused(int position) {
            if(activity == null)
                return;
            activity.recordAdapter.focusedPosition = position;
        }

        /**
         * A position outside 0 to itemCount-1 gives a null keyword and nothing happens. Otherwise
         * the keyword goes into the edit box and the records group is blocked. search() runs at
         * once and hides the records row if the hot layout was showing. The posted runnable runs
         * later, focusing the edit box with the cursor at the end of the keyword.
         */
        @Override
        public void onItemClick(View v, int position) {
            if(activity == null)
                return;
            SearchRecordAdapter adapter = activity.recordAdapter;
            final String keyword;
            if(adapter.itemCount > position && position >= 0) {
                keyword = adapter.records.get(position);
            } else {
                keyword = null;
            }
            if(!TextUtils.isEmpty(keyword)) {
                activity.search_edit.setText(keyword);
                EXUtils.focusV(activity.recordsRootV, false, false);
                EXUtils.focusV(activity.recordsRv, false, false);
                activity.recordsRootV.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

                activity.recordsRv.post(new Runnable() {
                    @Override
                    public void run() {
                        activity.editRootV.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                        EXUtils.focusV(activity.editRootV, true, false);
                        EXUtils.focusV(activity.search_edit, true, true);
                        activity.search_edit.setSelection(keyword.length());
                    }
                });

                activity.search(keyword);
            }
        }

        /**
         * DOWN goes to the movie list only when it has items; otherwise the key is not handled
         * here. UP always goes to the edit box. Both block the records group before posting the
         * move.
         */
        @Override
        public void onItemKey(int position, int keycode) {
            if(activity == null)
                return;

            if(keycode == KeyEvent.KEYCODE_DPAD_DOWN) {
                if(activity.movieAdapter.getItemCount() > 0) {
                    EXUtils.focusV(activity.recordsRootV, false, false);
                    EXUtils.focusV(activity.recordsRv, false, false);
                    activity.recordsRootV.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                    activity.recordsRv.post(new FocusMoviesFromRecordsRunnable(RecordItemListener.this));
                }
            } else if(keycode == KeyEvent.KEYCODE_DPAD_UP){
                EXUtils.focusV(activity.recordsRootV, false, false);
                EXUtils.focusV(activity.recordsRv, false, false);
                activity.recordsRootV.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                activity.recordsRv.post(new FocusSearchEditRunnable(RecordItemListener.this));
            }
        }
    }

    /**
     * Converts traditional to simplified characters with JChineseConvertor; if it throws
     * IOException, the text is returned unchanged.
     */
    public static String toSimplified(String text) {
        try {
            return JChineseConvertor.getInstance().t2s(text);
        } catch (IOException e) {
            e.printStackTrace();
            return text;
        }
    }

    /**
     * Searches the edit box text and does nothing when it is empty.
     */
    public static void searchFromEdit(SearchActivity activity) {
        if(TextUtils.isEmpty(activity.search_edit.getText().toString()))
            return;
        activity.search(activity.search_edit.getText().toString());
    }

    /**
     * Makes the edit box focusable in both modes, requests focus for it and sets the window's soft
     * input mode to always visible.
     */
    public static void showSoftInputFromWindow(Activity activity, EditText editText) {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    /**
     * Handles two messages on the thread whose Looper was current when it was built, which is
     * onCreate's thread. LOAD_MOVIES adds a parceled movie list to the adapter. LOAD_SER_MOVIES
     * applies the rate limit and starts a load.
     */
    public static final class SearchHandler extends Handler {
        public SearchActivity activity;
        public SearchHandler(SearchActivity activity) {
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            if(activity == null)
                return;
            switch (msg.what) {
                // A missing bundle, list or adapter ends handling with no change.
                case MSG.LOAD_MOVIES: {
                    // 搜索
                    Bundle data = msg.getData();
                    if(data == null)
                        return;

                    ArrayList<VODMovie> movies = data.getParcelableArrayList(activity.getString(R.string.load_datas));
                    if(movies == null)
                        return;

                    if(activity.movieAdapter == null)
                        return;

                    activity.movieAdapter.addMovies(movies);
                    break;
                }

                case MSG.LOAD_SER_MOVIES: {
                    // 持续搜索
                    long currentStamp = System.currentTimeMillis();
                    // A window lasts 2 minutes (120000 ms) from lastSearchStamp. lastSearchStamp
                    // starts at 0, so the first load always opens a new window. Loads inside a
                    // window do not move its start.
                    if((currentStamp - getLastSearchStamp(activity)) >= 2 * 60 * 1000) {
                        // 长时间未搜索，重置搜索次数
                        activity.searchTimes = 0;
                        activity.lastSearchStamp = currentStamp;
                    }
                    // Counts 0 through 10 pass, so up to 11 loads run per window. A 12th load
                    // within the same two minutes only shows the search_frequently toast. Pending
                    // kind and server tasks are cancelled before each new load.
                    if(activity.searchTimes <= 10) {
                        VodTaskManager taskManager = VodTaskManager.getInstance();
                        taskManager.cancelKindMovies();
                        taskManager.cancelServerMovies();
                        taskManager.previewKindMovies(activity, activity.vodKind, activity.mHandler, 2);
                        activity.searchTimes++;
                    } else
                        Toast.makeText(activity, activity.getString(R.string.search_frequently), Toast.LENGTH_SHORT).show();
                    break;
                }
            }
        }
    }

    /**
     * Handles key-down events for the edit box, search button and keyboard icon. ACTION_UP events
     * are skipped, and every path returns false, so the views' own key handling still runs.
     */
    public static final class SearchKeyListener implements View.OnKeyListener {
        public SearchActivity activity;
        public SearchKeyListener(SearchActivity activity) {
            this.activity = activity;
        }

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if(event.getAction() == KeyEvent.ACTION_UP || activity == null)
                return false;

            int id = v.getId();
            switch (keyCode) {
                // ENTER or CENTER on the edit box toggles the soft keyboard; on the other two
                // views it does nothing here.
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_ENTER:
                    if(id == R.id.search_edit) {
                        InputMethodManager imm = (InputMethodManager) activity.getSystemService(INPUT_METHOD_SERVICE);
                        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                    break;

                // RIGHT jumps to the search button only when the cursor is at or past the end. For
                // example, with "abc" it jumps at cursor 3 but not at 2. LEFT below jumps to the
                // keyboard icon only at cursor 0.
                case KeyEvent.KEYCODE_DPAD_RIGHT: {
                    if(id == R.id.search_edit) {
                        String text = activity.search_edit.getText().toString();
                        if(activity.search_edit.getSelectionStart() >= text.length())
                            EXUtils.focusV(activity.search_btn, true, true);
                    }
                    break;
                }

                case KeyEvent.KEYCODE_DPAD_LEFT: {
                    if(id == R.id.search_edit) {
                        if(activity.search_edit.getSelectionStart() == 0)
                            EXUtils.focusV(activity.keyboard, true, true);
                    }
                    break;
                }

                // From any of the three top views, DOWN goes to the records row if it has items
                // and is visible. Otherwise it goes to the movie list if that has items, and
                // otherwise nowhere. The edit row is blocked first, and the posted runnable
                // unblocks the target and refocuses its last focused item.
                case KeyEvent.KEYCODE_DPAD_DOWN: {
                    if(id != R.id.search_edit && id != R.id.search_btn && id != R.id.keyboard)
                        break;
                    // 如果搜索框下边有搜索记录的话,focus到搜索记录去

                    if(activity.recordAdapter.itemCount > 0 && activity.recordsRootV.getVisibility() == View.VISIBLE) {

                        EXUtils.focusV(activity.editRootV, false, false);
                        EXUtils.focusV(activity.search_edit, false, false);
                        activity.editRootV.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                        activity.search_edit.post(new Runnable() {
                            @Override
                            public void run() {
                                activity.recordsRootV.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                                EXUtils.focusV(activity.recordsRootV, true, false);
                                EXUtils.focusV(activity.recordsRv, true, true);
                                activity.recordAdapter.focusItem(activity.recordAdapter.focusedPosition);
                            }
                        });
                    } else {
                        if(activity.movieAdapter.getItemCount() > 0) {

                            EXUtils.focusV(activity.editRootV, false, false);
                            EXUtils.focusV(activity.search_edit, false, false);
                            activity.editRootV.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                            activity.search_edit.post(new Runnable() {
                                @Override
                                public void run() {
                                    activity.moviesRootV.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                                    EXUtils.focusV(activity.moviesRootV, true, false);
                                    EXUtils.focusV(activity.moviesRv, true, true);
                                    activity.movieAdapter.focusItem(activity.movieAdapter.focusedPosition);
                                }
                            });
                        }
                    }
                }
            }
            return false;
        }
    }

    /**
     * BACK in the results layout goes back to the hot layout through loadRecords and returns false
     * without calling super.onKeyDown. In the hot layout, BACK goes on to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
            {
                if(layoutType == 1) {
                    // 当前是搜索布局
                    loadRecords();
                    return false;
                }
                break;
            }

            case KeyEvent.KEYCODE_SEARCH:
            // Key code 217 is treated like KEYCODE_SEARCH. It starts voice recognition when
            // SpeechManager reports its data ready, and otherwise speaks a not-ready message.
            // super.onKeyDown still receives the key afterwards.
            case 217:
            {
                if(SpeechManager.getInstance().isDataReady()) {
                    SpeechManager.getInstance().stopSpeaking();
                    SpeechManager.getInstance().startRecognizeIntent(this);
                } else {
                    SpeechManager.getInstance().speak(getString(R.string.speech_not_work_no_init_over));
                }
                break;
            }


        }
        return super.onKeyDown(keyCode, event);
    }
}
