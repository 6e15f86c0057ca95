/*
 * Shows the child kinds of one VOD kind as rows in a vertical list. Before showing them, it
 * fetches movies for any child that has too few stored. Children with fewer than five stored
 * movies are queued, and loads run one at a time through the loader. Each LOAD_MOVIES message to
 * RowsHandler starts the next load. When nothing is left to load, every child is added to the
 * adapter, the spinner is hidden, the list is shown and row 0 is focused.
 */
package app.detail;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.data.db.cls.DBMgr;
import com.vallarex.VODKind;
import com.dream.hqyc.ai.R;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;

import adapters.VodKindAdapter;
import base.BaseFragment;
import listeners.BackListener;
import app.vod.ads.VodTaskManager;
import utils.CenterLayoutManager;
import utils.EXUtils;
import utils.MSG;

public final class RowsFragment extends BaseFragment {
    public RowsHandler handler;
    public DBMgr dbMgr;
    public VodTaskManager loader;

    public View rootView;
    public BackListener callback;
    public VodKindAdapter rowsAdapter;
    public RecyclerView rowsRecycler;
    public VODKind kind;
    public ArrayList<VODKind> kinds = new ArrayList<>();
    public ArrayList<VODKind> pendingKinds = new ArrayList<>();
    public MainFragment navListener;

    public AVLoadingIndicatorView loadingIndicator;
    public ImageView showRowsButton;

    /**
     * Handler() with no arguments binds to the calling thread's Looper, so this constructor must
     * run on a thread that has one for load results to arrive.
     */
    public RowsFragment(VODKind kind, BackListener callback, MainFragment navListener) {
        this.kind = kind;
        this.callback = callback;
        loader = VodTaskManager.getInstance();
        handler = new RowsHandler(this);
        dbMgr = DBMgr.Ins();
        this.navListener = navListener;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container) {
        if (rootView == null)
            rootView = inflater.inflate(R.layout.rows_fragment, container, false);

        if (rowsRecycler == null) {
            rowsRecycler = rootView.findViewById(R.id.rv_content);
            rowsRecycler.setLayoutManager(new CenterLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
            rowsAdapter = new VodKindAdapter(rowsRecycler, getActivity());
            rowsRecycler.setAdapter(rowsAdapter);
        }

        if (loadingIndicator == null)
            loadingIndicator = rootView.findViewById(R.id.avi);

        if (showRowsButton == null) {
            showRowsButton = rootView.findViewById(R.id.show_rows_btn);
            showRowsButton.bringToFront();
        }
        showRowsButton.setOnClickListener(new ShowRowsClickListener(this));

        rowsAdapter.setOnChildItemKeyListener(new RowKeyListener(this));

        boolean needLoad = true;

        // Replaces kinds with the children whose parent id is this kind's kid.
        kinds = dbMgr.queryVodKindsForPid(kind.getKid());
        for (int i = 0; i < kinds.size(); i++) {
            VODKind childKind = kinds.get(i);
            ArrayList<?> list = (ArrayList<?>) dbMgr.queryVodMoviesForKind(childKind.getPid(), childKind.getKid());
            // Fewer than five stored movies counts as not loaded. For example, a child with 3
            // movies is queued, while one with 5 is shown as is.
            if (list.size() < 5) // todo 代表没有加载完成
                pendingKinds.add(childKind);
        }

        // Only the first non-null pending kind is started here, and the loop breaks. RowsHandler
        // starts the rest one at a time as each load finishes.
        for (int i = 0; i < pendingKinds.size(); i ++) {
            VODKind childKind = pendingKinds.get(i);
            if (childKind != null) {
                pendingKinds.remove(childKind);
                loader.initKindMovies(childKind, getActivity(), handler, 10);
                needLoad = false;
                break;
            }
        }

        // Reached only when no load was started, meaning every child already had enough movies.
        // The rows are then shown at once without waiting for the handler.
        if (needLoad) {
            rowsAdapter.addKinds(kinds);
            rowsAdapter.focusRow(0);

            loadingIndicator.setVisibility(View.GONE);
            rowsRecycler.setVisibility(View.VISIBLE);
        }

        return rootView;
    }

    /**
     * rowsAdapter exists only after the first onCreateView, so a hide before that does nothing.
     */
    @Override
    public final void onHiddenChanged(boolean hidden) {
        // Focuses the last focused row again when the fragment is hidden.
        if (hidden && rowsAdapter != null)
            rowsAdapter.focusRow(rowsAdapter.focusedRow);
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    /**
     * Static handler that reaches the fragment only through owner. Messages other than
     * LOAD_MOVIES, and LOAD_MOVIES messages without a data bundle, are ignored.
     */
    public static final class RowsHandler extends Handler {
        public RowsFragment owner;

        public RowsHandler(RowsFragment owner) {
            this.owner = owner;
        }

        @Override
        public final void handleMessage(Message msg) {
            if (owner == null)
                return;
            Bundle bundle;
            switch (msg.what) {
                case MSG.LOAD_MOVIES: // todo 加载完一个子type数据结束
                    bundle = msg.getData();
                    if (bundle != null) {
                        boolean needLoad = true;
                        // Starts the next queued kind and removes it first, so each kind is loaded
                        // once. The rows stay hidden until the queue is empty.
                        if (owner.pendingKinds.size() > 0) {
                            VODKind childKind = owner.pendingKinds.get(0);
                            owner.pendingKinds.remove(childKind);
                            owner.loader.initKindMovies(childKind, owner.getActivity(), owner.handler, 10);
                            needLoad = false;
                        }

                        if (needLoad) {
                            // Adds every child kind, both those that were already complete and
                            // those just loaded.
                            owner.rowsAdapter.addKinds(owner.kinds);

                            owner.loadingIndicator.setVisibility(View.GONE);
                            owner.rowsRecycler.setVisibility(View.VISIBLE);

                            // Posted, so the focus runs on a later pass of the message loop, after
                            // the new rows and the visibility change have been handled.
                            owner.rowsRecycler.post(new Runnable() {
                                @Override
                                public void run() {
                                    EXUtils.focusV(owner.rowsRecycler, true, true);
                                    owner.rowsAdapter.focusRow(0);
                                }
                            });
                        }
                    }
                    break;
            }
        }
    }
}
