/*
 * On-screen search keyboard dialog driven by a D-pad, offering three Chinese input methods
 * (pinyin, zhuyin, cangjie) on a six-column key grid. A key press goes from the adapter to
 * KeyItemListener and then to onKeyInput, which keeps two parallel strings: the key labels shown
 * in the EditText and, in inputBuffer, the matching text from a per-method mapping array. "ok"
 * stores the buffer as the VODKind name, prepares the SearchActivity result list, starts the query
 * and closes the dialog. Focus moves between the method tabs and the grid by blocking one
 * container's descendants and unblocking the other. The chosen method is saved through AppAdapter
 * and restored in onCreate.
 */
package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import adapters.FocusPositionTask;
import adapters.KeyPadAdapter;
import adapters.MovieAdapter3;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.vod.ads.VodTaskManager;

import com.coorchice.library.SuperTextView;
import com.vallarex.VODKind;
import com.dream.hqyc.ai.R;
import com.rendara.utils.AppAdapter;
import com.rendara.utils.MLog;
import com.zalvetor.KeyboardResultListener;
import com.zalvetor.SearchActivity;

import java.util.Locale;

import listeners.ItemEventListener;
import utils.EXUtils;
import utils.EXVAL;

public final class SearchKeyboardDialog extends Dialog {

    public Context context;
    public VODKind kind;
    public LinearLayout inputRootLayout = null;
    public EditText inputView = null;
    public FrameLayout keyRootLayout = null;
    public RecyclerView keyRecyclerView = null;
    public SuperTextView pinyinButton;
    public SuperTextView zhuyinButton;
    public SuperTextView cangjieButton;

    public InputTypeClickListener inputClickListener;
    public KeyboardKeyListener keyListener;

    // 拼音全键盘按键
    public String[] pinyinKeys;
    /**
     * zhuyinKeys are the labels shown on the grid; zhuyin2pinyinKeys holds, at the same index, the
     * text added to inputBuffer, so it must be at least as long.
     */
    public String[] zhuyinKeys, zhuyin2pinyinKeys;
    /**
     * cangjieKeys are the labels shown; cangjie2Keys gives the buffer text at the same index,
     * following the same rule as the zhuyin pair.
     */
    public String[] cangjieKeys, cangjie2Keys;

    public GridLayoutManager layoutManager;
    public KeyOffsetDecoration keyDecoration;
    public KeyPadAdapter keyAdapter;
    public KeyItemListener keyItemListener;
    /**
     * Must stay in step with the EditText: "del" uses the buffer length as the text position, so
     * every key has to add the same number of characters to both.
     */
    public StringBuilder inputBuffer;

    // 输入方式：拼音 0，注音 1，仓颉 4
    public int inputType;

    /**
     * Horizontal grid padding, applied in updateKeyboard whenever the full keyboard is shown.
     */
    public int paddingLeft;
    public int paddingRight;
    public AppAdapter appAdapter;

    public SearchKeyboardDialog(Context context, VODKind kind) {
        super(context, R.style.KeyBoardDialog);
        this.context = context;
        this.kind = kind;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vod_search_layout);

        keyRootLayout = (FrameLayout) findViewById(R.id.search_key_rv_root_v);
        keyRecyclerView = (RecyclerView) findViewById(R.id.search_key_rv);
        inputRootLayout = (LinearLayout) findViewById(R.id.search_input_root_v);
        inputView = (EditText) findViewById(R.id.search_input_v);
        pinyinButton = (SuperTextView) findViewById(R.id.search_pinyin_v);
        zhuyinButton = (SuperTextView) findViewById(R.id.search_zhuyin_v);
        cangjieButton = (SuperTextView) findViewById(R.id.search_cangjie_v);

        keyListener = new KeyboardKeyListener(this);
        inputClickListener = new InputTypeClickListener(this);

        Resources resources = context.getResources();
        appAdapter = AppAdapter.getInstance();

        pinyinKeys = resources.getStringArray(R.array.pinyin_key_full);
        zhuyinKeys = resources.getStringArray(R.array.zhuyin_key_full);
        zhuyin2pinyinKeys = resources.getStringArray(R.array.zhuyin2pinyin_arr);
        cangjieKeys = resources.getStringArray(R.array.cangjie_key_arr);
        cangjie2Keys = resources.getStringArray(R.array.cangjie2_key_arr);
        // Starts with six columns; updateKeyboard sets the span count again for each input method.
        layoutManager = new GridLayoutManager(context, 6);
        keyDecoration = new KeyOffsetDecoration(getContext());
        keyItemListener = new KeyItemListener(this);
        inputBuffer = new StringBuilder();
        // A stored value of -1 means no method has been chosen, so the block below picks one from
        // the app locale.
        inputType = appAdapter.getInt(context.getString(R.string.type_input_key));

        paddingLeft = (int) resources.getDimension(R.dimen.search_key_rv_paddingLeft_full);
        paddingRight = (int) resources.getDimension(R.dimen.search_key_rv_paddingRight_full);

        if (inputType == -1) {
            Locale locale = EXUtils.getAppLocale(getContext());
            // Country codes are compared without case: "TW" picks zhuyin, "HK" picks cangjie, and
            // anything else, including a null locale ("unknown"), picks pinyin.
            String country = locale == null ? "unknown" : locale.getCountry();
            if (country.equalsIgnoreCase("tw")) {
                inputType = EXVAL.TYPE_INPUT_ZHUYIN;
            }else if (country.equalsIgnoreCase("hk")) {
                inputType = EXVAL.TYPE_INPUT_CANGJIE;
            }else {
                inputType = EXVAL.TYPE_INPUT_PINYIN;
            }
        }

        keyRecyclerView.setLayoutManager(layoutManager);
        keyRecyclerView.addItemDecoration(keyDecoration);
        // The adapter is assigned to keyAdapter inside the call, so the listener can be added on
        // the next line.
        keyRecyclerView.setAdapter(keyAdapter = new KeyPadAdapter(keyRecyclerView));
        keyAdapter.addRvItemListener(keyItemListener);

        pinyinButton.setOnClickListener(inputClickListener);
        zhuyinButton.setOnClickListener(inputClickListener);
        cangjieButton.setOnClickListener(inputClickListener);
        pinyinButton.setOnKeyListener(keyListener);
        zhuyinButton.setOnKeyListener(keyListener);
        cangjieButton.setOnKeyListener(keyListener);
        // true moves focus to the active method's tab when the dialog opens.
        updateKeyboard(true);
    }

    @Override
    public final void show() {
        super.show();
        // Attributes are read after super.show(); the window is pinned bottom-left at full height,
        // and clearing the decor padding lets the layout reach the window edges.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.BOTTOM | Gravity.LEFT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        getWindow().getDecorView().setPadding(0,0,0,0);
        getWindow().setAttributes(params);
    }

    /**
     * Only handles D-pad Down on the three method tabs, moving focus from the tab row into the key
     * grid; it always returns false, so the default key handling still runs.
     */
    public static final class KeyboardKeyListener implements View.OnKeyListener {

        public SearchKeyboardDialog dialog;
        public KeyboardKeyListener(SearchKeyboardDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public final boolean onKey(View v, int keyCode, KeyEvent event) {
            if(dialog == null) {
                return false;
            }
            int action = event.getAction();
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    // Any action except ACTION_UP triggers the move, so a held key repeats it.
                    if(action != KeyEvent.ACTION_UP) {
                        int id = v.getId();
                        if(id != R.id.search_pinyin_v && id != R.id.search_zhuyin_v
                                && id != R.id.search_cangjie_v) {
                            break;
                        }
                        EXUtils.focusV(dialog.inputRootLayout, false, false);
                        // Blocking the input row stops focus from going back to the tabs while the
                        // grid takes over.
                        dialog.inputRootLayout.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                        EXUtils.focusV(dialog.keyRootLayout, true, false);
                        EXUtils.focusV(dialog.keyRecyclerView, true, true);
                        // The key grid's descendants are unblocked only in this posted task, after
                        // the focus changes above have been handled.
                        dialog.keyRecyclerView.post(new Runnable() {
                            @Override
                            public final void run() {
                                dialog.keyRootLayout.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                                // 让第一个按键获得焦点，未布局时先滚动过去
                                KeyPadAdapter adapter = dialog.keyAdapter;
                                // With an empty key set there is nothing to focus, so focus stays
                                // on the grid itself.
                                if (adapter.itemCount > 0) {
                                    KeyPadAdapter.KeyViewHolder holder = (KeyPadAdapter.KeyViewHolder) adapter.recyclerView.findViewHolderForAdapterPosition(0);
                                    adapter.focusedHolder = holder;
                                    // A null holder means position 0 is not laid out; the grid
                                    // scrolls there, and FocusPositionTask is posted to run once
                                    // that has happened.
                                    if (holder == null) {
                                        adapter.recyclerView.scrollToPosition(0);
                                        adapter.recyclerView.post(new FocusPositionTask(adapter));
                                    } else {
                                        adapter.focusedPosition = 0;
                                        EXUtils.focusV(holder.itemView, true, true);
                                    }
                                }
                            }
                        });
                    }
                    break;
            }
            return false;
        }
    }

    /**
     * Switches only when a different tab is clicked, so clicking the active tab keeps the typed
     * text; updateKeyboard(false) leaves focus on the clicked tab.
     */
    public static final class InputTypeClickListener implements View.OnClickListener {

        public SearchKeyboardDialog dialog;

        public InputTypeClickListener(SearchKeyboardDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public final void onClick(View v) {
            if(dialog == null) {
                return;
            }
            switch (v.getId()) {
                case R.id.search_pinyin_v:
                    if(dialog.inputType != EXVAL.TYPE_INPUT_PINYIN){
                        dialog.inputType = EXVAL.TYPE_INPUT_PINYIN;
                        dialog.updateKeyboard(false);
                    }
                    break;
                case R.id.search_zhuyin_v:
                    if(dialog.inputType != EXVAL.TYPE_INPUT_ZHUYIN){
                        dialog.inputType = EXVAL.TYPE_INPUT_ZHUYIN;
                        dialog.updateKeyboard(false);
                    }
                    break;
                case R.id.search_cangjie_v:
                    if(dialog.inputType != EXVAL.TYPE_INPUT_CANGJIE){
                        dialog.inputType = EXVAL.TYPE_INPUT_CANGJIE;
                        dialog.updateKeyboard(false);
                    }
                    break;
            }
        }
    }

    /**
     * Sets the tab states and picks the key set for inputType, then always clears both the text
     * and the buffer so they start out matching. TYPE_INPUT_TEXT uses span 0: the grid is hidden
     * and the EditText gets focus. Any other value keeps span 6; a value outside the four cases
     * leaves keys null, so the grid shows no keys.
     */
    public final void updateKeyboard(boolean initFocus) {
        int spanCount = 6;
        View focusV = null;
        String[] keys = null;

        switch (inputType) {
            case EXVAL.TYPE_INPUT_PINYIN:
                pinyinButton.setShowState(true);
                zhuyinButton.setShowState(false);
                cangjieButton.setShowState(false);
                focusV = pinyinButton;
                spanCount = 6;
                keys = pinyinKeys;
                break;
            case EXVAL.TYPE_INPUT_ZHUYIN:
                pinyinButton.setShowState(false);
                zhuyinButton.setShowState(true);
                cangjieButton.setShowState(false);
                focusV = zhuyinButton;
                spanCount = 6;
                keys = zhuyinKeys;
                break;
            case EXVAL.TYPE_INPUT_CANGJIE:
                pinyinButton.setShowState(false);
                zhuyinButton.setShowState(false);
                cangjieButton.setShowState(true);
                focusV = cangjieButton;
                spanCount = 6;
                keys = cangjieKeys;
                break;
            case EXVAL.TYPE_INPUT_TEXT:
                pinyinButton.setShowState(false);
                zhuyinButton.setShowState(false);
                cangjieButton.setShowState(false);
                spanCount = 0;
                break;
        }
        inputView.setText("");
        inputBuffer.setLength(0);
        if(spanCount == 0) {
            keyRootLayout.setVisibility(View.INVISIBLE);
            EXUtils.focusV(inputView, true, true);
        }else {
            // Focus is taken away from the EditText so the D-pad moves between the tabs and the
            // grid instead.
            if(inputView.isFocusable()) {
                EXUtils.focusV(inputView, false, false);
            }
            // In this branch spanCount can only be 6, so fullKbd is true here.
            boolean fullKbd = spanCount == 6;
            keyDecoration.fullKeyboard = fullKbd;
            if(fullKbd) {
                keyRecyclerView.setPadding(paddingLeft, 0, paddingRight, 0);
            }
            // Saved only for the grid keyboards; TYPE_INPUT_TEXT is never stored, so it is not
            // restored next time.
            appAdapter.saveInt(context.getString(R.string.type_input_key), inputType);
            keyRootLayout.setVisibility(View.VISIBLE);
            layoutManager.setSpanCount(spanCount);
            keyAdapter.keys = keys;
            keyAdapter.fullKeyboard = fullKbd;
            // A null key array gives zero items rather than an exception.
            keyAdapter.itemCount = keys != null ? keys.length : 0;
            keyAdapter.notifyDataSetChanged();
            if(initFocus) {
                EXUtils.focusV(focusV, true, true);
            }
        }
    }

    /**
     * Marker type with no methods; onKeyInput casts the listener to KeyboardResultListener to
     * reach its activity, so any other implementation throws ClassCastException on "ok".
     */
    public interface OnResultListener {
    }

    /**
     * keyword is the label of the pressed key and position its index. "del", "empty" and "ok" are
     * commands; any other label is appended to the EditText while the buffer gets the mapped text
     * at the same index. For example, on the zhuyin grid the key at position 3 appends
     * zhuyinKeys[3] to the text and zhuyin2pinyinKeys[3] to the buffer.
     */
    public final void onKeyInput(String keyword, int position) {
        switch (keyword) {
            case "del":
                if(inputBuffer.length() == 0) {
                    break;
                }
                int index = inputBuffer.length();
                // With a buffer of length 3, this deletes text range [2,3) and shortens the buffer
                // to 2, removing the last key from both.
                inputView.getText().delete(index - 1, index);
                inputBuffer.setLength(index - 1);
                break;
            case "empty":
                if(inputBuffer.length() == 0) {
                    break;
                }
                inputBuffer.setLength(0);
                inputView.setText("");
                break;
            case "ok":
                // The check uses the shown text; the search name itself comes from the buffer.
                if (TextUtils.isEmpty(inputView.getText().toString())) {
                    break;
                }
                // The mapped buffer becomes the search name even when no result listener is set,
                // while the shown text goes to setPreKeyBoard below.
                kind.setName(inputBuffer.toString());
                if(resultListener != null) {
                    VODKind searchKind = kind;
                    int type = inputType;
                    String searchWord = inputView.getText().toString();
                    SearchActivity activity = ((KeyboardResultListener) resultListener).activity;
                    SearchActivity.getSearchEdit(activity).setText("");
                    SearchActivity.setVodKind(activity, searchKind);
                    SearchActivity.setPreKeyBoard(activity, searchWord);
                    // 第一次搜索时初始化结果列表
                    if (SearchActivity.getLayoutType(activity) == 0) {
                        SearchActivity.getHotSearch(activity).setVisibility(View.GONE);
                        SearchActivity.getRecordsRootV(activity).setVisibility(View.GONE);
                        SearchActivity.setSearchLayoutType(activity);
                        SearchActivity.getMoviesRv(activity).setLayoutManager(new GridLayoutManager(activity, 6));
                        RecyclerView resultView = SearchActivity.getMoviesRv(activity);
                        MovieAdapter3 resultAdapter = new MovieAdapter3(SearchActivity.getMoviesRv(activity),
                                SearchActivity.getLayoutType(activity), false);
                        SearchActivity.setMovieAdapter(activity, resultAdapter);
                        resultView.setAdapter(resultAdapter);
                        MovieAdapter3 adapter = SearchActivity.getMovieAdapter(activity);
                        SearchActivity.MovieItemListener itemListener = new SearchActivity.MovieItemListener(activity);
                        SearchActivity.setMovieListener(activity, itemListener);
                        adapter.addRvItemListener(itemListener);
                    }
                    // Old results are cleared and both pending loads are cancelled before the new
                    // query starts, so earlier responses don't mix into the list; type tells the
                    // query which input method produced the name.
                    SearchActivity.getMovieAdapter(activity).clearMovies();
                    VodTaskManager taskManager = VodTaskManager.getInstance();
                    taskManager.cancelKindMovies();
                    taskManager.cancelServerMovies();
                    taskManager.previewKindMovies(activity, SearchActivity.getVodKind(activity),
                            SearchActivity.getHandler(activity), type);
                }
                // Reached on every "ok" with non-empty text, with or without a listener.
                dismiss();
                break;
            default:
                // In TYPE_INPUT_TEXT none of these branches applies, so the buffer is left as it
                // is.
                if(inputType == EXVAL.TYPE_INPUT_PINYIN) {
                    inputBuffer.append(pinyinKeys[position]);
                } else if(inputType == EXVAL.TYPE_INPUT_ZHUYIN) {
                    inputBuffer.append(zhuyin2pinyinKeys[position]);
                } else if(inputType == EXVAL.TYPE_INPUT_CANGJIE) {
                    inputBuffer.append(cangjie2Keys[position]);
                }
                inputView.getText().append(keyword);
                break;
        }
    }

    /**
     * Set by the search screen; while it is null, "ok" only renames kind and closes the dialog.
     */
    public OnResultListener resultListener;
    public void setOnResultListener(OnResultListener resultListener) {
        this.resultListener = resultListener;
    }

    public static final class KeyItemListener implements ItemEventListener {

        public SearchKeyboardDialog dialog;

        public KeyItemListener(SearchKeyboardDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public final void onItemFocused(int pos) {
            if(dialog == null) {
                return;
            }
            // Records the focused key so the adapter knows which position holds focus.
            dialog.keyAdapter.focusedPosition = pos;
        }

        @Override
        public final void onItemKey(int pos, int keyCode) {
            if(dialog == null) {
                return;
            }
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_UP:
                    // 第一行按上键时把焦点交回输入区
                    if(pos < dialog.layoutManager.getSpanCount()) {
                        EXUtils.focusV(dialog.keyRootLayout, false, false);
                        EXUtils.focusV(dialog.keyRecyclerView, false, false);
                        // The grid is blocked before FocusRunnable runs, so focus cannot land back
                        // on a key while the input row takes it.
                        dialog.keyRootLayout.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                        dialog.inputRootLayout.post(new FocusRunnable(this));
                    }
                    break;
            }
        }

        @Override
        public final void onItemClick(View v, int pos) {
            if(dialog == null) {
                return;
            }
            KeyPadAdapter adapter = dialog.keyAdapter;
            adapter.focusedPosition = pos;
            String keyword = "";
            try {
                // If the index is out of range or keys is null, keyword falls back to "" and still
                // reaches onKeyInput's default branch.
                keyword = adapter.keys[pos];
            } catch (Exception e) {
                e.printStackTrace();
                keyword = "";
                MLog.e("", "");
            }
            dialog.onKeyInput(keyword, pos);
        }
    }
}
