/*
 * Drives a list of category rows, each made of a title and a nested horizontal RecyclerView of
 * that category's movies. Binding a row reads the movies from the database, appends a trailing
 * "more" entry, and wires a new MovieAdapter2 into the nested list. Row clicks, focus changes and
 * keys become ItemEventListener callbacks through three shared listener objects that read this
 * adapter's fields. focusRow moves focus in code: it scrolls the outer list to a row and, after a
 * post, focuses the first tile of that row's movie adapter, scrolling the inner list first if
 * needed.
 */
package adapters;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.data.db.cls.DBMgr;
import com.vallarex.VODKind;
import com.vallarex.VODMovie;
import com.dream.hqyc.ai.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import listeners.ItemEventListener;
import utils.EXUtils;
import utils.RecyclerExtras;

public final class VodKindAdapter extends RecyclerView.Adapter {

    public static final int DEFAULT_INDEX = 0;

    /**
     * One listener of each kind is created here and shared by every row. The inflater uses the
     * RecyclerView's own context, and the context argument is only stored.
     */
    public VodKindAdapter(RecyclerView recyclerView, Context context) {
        this.recyclerView = recyclerView;
        this.inflater = LayoutInflater.from(recyclerView.getContext());
        if ( clickListener != null ) {
            clickListener.owner = null;
            this.clickListener = null;
        }
        if ( keyListener != null ) {
            keyListener.owner = null;
            this.keyListener = null;
        }
        if ( focusListener != null ) {
            focusListener.owner = null;
            this.focusListener = null;
        }
        this.clickListener = new KindClickListener(this);
        this.keyListener = new KindKeyListener(this);
        this.focusListener = new KindFocusListener(this);
        itemListeners = new ArrayList<>();
        this.context = context;
    }

    public void setOnChildItemKeyListener(RecyclerExtras.OnChildItemKeyListener childKeyListener) {
        this.childKeyListener = childKeyListener;
    }

    /**
     * Null and duplicate listeners are skipped, which keeps listenerCount equal to the list size.
     */
    public void addRvItemListener(ItemEventListener listener) {
        if ( listener != null && itemListeners != null && itemListeners.indexOf(listener) < 0 ) {
            itemListeners.add(listener);
            listenerCount++;
        }
    }

    /**
     * Removing a listener that is not registered does nothing, so the count never drops below the
     * list size.
     */
    public void delRvItemListener(ItemEventListener listener) {
        if ( listener != null && itemListeners != null && itemListeners.indexOf(listener) >= 0 ) {
            itemListeners.remove(listener);
            listenerCount--;
        }
    }

    public static final class KindClickListener implements View.OnClickListener {
        public VodKindAdapter owner;

        public KindClickListener(VodKindAdapter adapter) {
            this.owner = adapter;
        }

        @Override
        public void onClick(View v) {
            if ( owner == null ) return;
            // An exception from any listener stops the rest and is dropped. pos is -1 when the
            // view has no adapter position.
            try {
                int pos = owner.recyclerView.getChildAdapterPosition(v);
                for (int i = 0, count = owner.listenerCount; i < count; i++) {
                    owner.itemListeners.get(i).onItemClick(v, pos);
                }
            } catch (Exception e) {}
        }
    }

    public static final class KindFocusListener implements View.OnFocusChangeListener {
        public VodKindAdapter owner;

        public KindFocusListener(VodKindAdapter adapter) {
            this.owner = adapter;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if ( owner == null ) return;
            try {
                int pos = owner.recyclerView.getChildAdapterPosition(v);
                // Focus is shown only through the row title's selected state; rows are not scaled
                // the way movie tiles are. The holder is null when the row is not laid out, and
                // then the title step is skipped.
                owner.focusedHolder = (KindViewHolder) owner.recyclerView.findViewHolderForAdapterPosition(pos);
                if ( owner.focusedHolder != null ) {
                    owner.focusedHolder.titleView.setSelected(hasFocus);
                }

                // Listeners hear only when a row gains focus, not when it loses it.
                if ( hasFocus ) {
                    for (int i = 0, count = owner.listenerCount; i < count; i++) {
                        owner.itemListeners.get(i).onItemFocused(pos);
                    }
                }
            } catch (Exception e) {}
        }
    }

    public static final class KindKeyListener implements View.OnKeyListener {

        public VodKindAdapter owner;

        public KindKeyListener(VodKindAdapter kindAdapter) {
            this.owner = kindAdapter;
        }

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Listeners see only key-down and repeat events, not ACTION_UP; returning false always
            // lets default focus handling continue.
            if ( event.getAction() == KeyEvent.ACTION_UP || owner == null ) return false;
            try {
                int pos = owner.recyclerView.getChildAdapterPosition(v);
                // Every registered listener receives the row position and key code, in
                // registration order.
                for (int i = DEFAULT_INDEX, len = owner.listenerCount; i < len; i++) {
                    owner.itemListeners.get(i).onItemKey(pos, keyCode);
                }
            } catch (Exception e) {}
            return false;
        }
    }

    public LayoutInflater inflater;

    public ArrayList<VODKind> kinds = new ArrayList<>();

    public int itemCount;

    public RecyclerView recyclerView;

    public VodKindAdapter.KindClickListener clickListener;
    public VodKindAdapter.KindKeyListener keyListener;

    public VodKindAdapter.KindFocusListener focusListener;

    public ArrayList<ItemEventListener> itemListeners;

    public int listenerCount;

    public Context context;

    /**
     * Shared by the focus listener and focusRow; whichever lookup ran last wins, and it may leave
     * this null.
     */
    public KindViewHolder focusedHolder;

    /**
     * Set only by focusRow once the row's holder is found after the scroll. It keeps its previous
     * value, 0 at first, when that lookup fails.
     */
    public int focusedRow;

    public RecyclerExtras.OnChildItemKeyListener childKeyListener;

    public static final class KindViewHolder extends RecyclerView.ViewHolder {

        public RecyclerView imageList;

        public TextView titleView;

        public KindViewHolder(View view) {
            super(view);
            imageList = view.findViewById(R.id.rv_images);
            titleView = view.findViewById(R.id.tv_content);
        }

    }

    public void addKinds(List<VODKind> kinds) {
        this.kinds.addAll(kinds);
        // Appends without clearing, and the list passed in must not be null. For example, with 3
        // rows present and 2 added, itemCount becomes 5 and rows 3 and 4 are reported as inserted.
        itemCount = this.kinds == null ? 0 : this.kinds.size();
        // The appended rows start where the list ended before the add.
        notifyItemRangeInserted(this.kinds.size() - kinds.size(), kinds.size());
    }

    /**
     * Rows outside 0 to itemCount-1 are ignored. A row with no laid-out holder yet is neither
     * scrolled to nor focused, so the row must already be near the visible area.
     */
    public void focusRow(int row) {
        if ( row < 0 || row >= itemCount ) return;

        focusedHolder = (KindViewHolder) recyclerView.findViewHolderForAdapterPosition(row);
        if ( focusedHolder != null ) {
            recyclerView.smoothScrollToPosition(row);
            // The post moves the second lookup to a later turn of the main thread's queue, after
            // the scroll has started. The holder is looked up again there instead of being reused.
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    focusedHolder = (KindViewHolder) recyclerView.findViewHolderForAdapterPosition(row);
                    if ( focusedHolder != null ) {
                        focusedRow = row;
                        // Each bound row gets a MovieAdapter2 in onBindViewHolder, so the cast
                        // holds; requireNonNull throws at once if a row has no adapter.
                        MovieAdapter2 movieAdapter = (MovieAdapter2) focusedHolder.imageList.getAdapter();
                        Objects.requireNonNull(movieAdapter);
                        // For a bound row this is at least 1, because the "more" entry is always
                        // appended.
                        if ( movieAdapter.itemCount > 0 ) {
                            //聚焦该行的第一项, 未布局时先滚动再聚焦
                            movieAdapter.focusedHolder = (MovieAdapter2.MovieViewHolder) movieAdapter.recyclerView.findViewHolderForAdapterPosition(0);
                            if ( movieAdapter.focusedHolder == null ) {
                                movieAdapter.recyclerView.scrollToPosition(0);
                                // FocusFirstRunnable repeats the position 0 lookup once after the
                                // scroll; if the holder is still absent then, no tile gets focus.
                                movieAdapter.recyclerView.post(new FocusFirstRunnable(movieAdapter));
                            } else {
                                EXUtils.focusV(movieAdapter.focusedHolder.itemView, true, true);
                                movieAdapter.focusedHolder.setHighlighted(true);
                            }
                        }
                    }
                }
            });
        }
    }


    @NonNull
    @Override
    public KindViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every row uses the same layout, so viewType is ignored. attachToRoot is false so the
        // RecyclerView adds the view itself.
        return new KindViewHolder(inflater.inflate(R.layout.item_rows_title, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        KindViewHolder kindViewHolder = (KindViewHolder) holder;
        VODKind kind = kinds.get(position);

        kindViewHolder.titleView.setText(kind.getName());
        // Cleared on every bind so a recycled row does not keep the focused look of the row it
        // showed before.
        kindViewHolder.titleView.setSelected(false);
        if ( kindViewHolder.itemView != null ) {
            kindViewHolder.itemView.setOnClickListener(clickListener);
            kindViewHolder.itemView.setOnFocusChangeListener(focusListener);
            kindViewHolder.itemView.setOnKeyListener(keyListener);
        }

        // A new MovieAdapter2 and a new layout manager are created on every bind and replace
        // whatever the recycled row held, so the inner list starts over each time. Its tiles use
        // the grid item layout set by MovieAdapter2's constructor.
        MovieAdapter2 movieAdapter = new MovieAdapter2(kindViewHolder.imageList);
        kindViewHolder.imageList.setLayoutManager(new LinearLayoutManager(kindViewHolder.itemView.getContext(), RecyclerView.HORIZONTAL, false));
        kindViewHolder.imageList.setAdapter(movieAdapter);
        // The query runs synchronously on each bind, keyed by the kind's pid and kid.
        List<VODMovie> vodMovies = DBMgr.Ins().queryVodMoviesForKind(kind.getPid(), kind.getKid());
        //末尾追加"更多"项, id 为 Long.MAX_VALUE
        VODMovie movie = new VODMovie();
        movie.setId(Long.MAX_VALUE);
        movie.setTitle(kindViewHolder.itemView.getContext().getString(R.string.more_and_more));
        // The "more" entry is always last, so MovieKeyListener's right-key stop at the last index
        // falls on it.
        vodMovies.add(movie);

        movieAdapter.movies.addAll(vodMovies);
        // itemCount has to be set by hand because MovieAdapter2 reports only that field. With 7
        // movies from the database plus the "more" entry, it becomes 8.
        movieAdapter.itemCount = movieAdapter.movies == null ? 0 : movieAdapter.movies.size();
        // The adapter is new and was empty, so the range starts at 0: with 8 items the start is 8
        // - 8 = 0 and the count is 8.
        movieAdapter.notifyItemRangeChanged(movieAdapter.movies.size() - vodMovies.size(), vodMovies.size());

        // The child's own position reaches the outer listener, and the row moves the focused row.
        movieAdapter.setOnChildItemKeyListener(new ChildKeyNavigator(this, position));
        // A movie opens its detail; the "more" entry opens the whole kind.
        movieAdapter.setOnItemClickListener(new ItemClickOpener(this, kindViewHolder, kind));
    }

    @Override
    public int getItemCount() {
        return itemCount;
    }

}
