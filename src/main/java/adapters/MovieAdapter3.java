/*
 * Shows a list of VODMovie items in one of three row layouts, chosen by layoutType. Clicks,
 * key-down events and focus gains are forwarded with the row's adapter position to every
 * registered ItemEventListener. All rows share one instance of each listener, and these listeners
 * read and change adapter fields directly. A long press toggles selection mode, and Back leaves
 * it; both rebind every row so the check boxes appear or disappear. Focus scales a row up, and
 * losing focus scales it back. Binding a row near the end of the list asks VodTaskManager to scan
 * for more movies through the activity behind the preload listener.
 */
package adapters;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.vod.ads.VodTaskManager;
import com.bumptech.glide.Glide;
import com.vallarex.VODKind;
import com.vallarex.VODMovie;
import com.dream.hqyc.ai.R;
import com.zalvetor.MoviesActivity;
import com.zalvetor.MoviesActivity.PreloadListener;

import java.util.ArrayList;
import java.util.List;

import listeners.ItemEventListener;
import utils.EXUtils;
import utils.MSG;

public final class MovieAdapter3 extends RecyclerView.Adapter<MovieAdapter3.MovieViewHolder> {

    /**
     * Kept equal to the size of itemListeners by add and remove. Every dispatch loop counts up to
     * this value.
     */
    public int listenerCount = 0;
    /**
     * When false, a long press does nothing and Back never leaves selection mode. selectMode holds
     * the current state, and while it is on every bound row shows an unchecked check box.
     */
    public boolean selectable;
    public boolean selectMode;
    /**
     * Cleared every time selection mode is toggled or left.
     */
    public ArrayList selectedItems;
    public ArrayList itemListeners;
    public RecyclerView recyclerView;
    public LayoutInflater inflater;
    public ClickListener clickListener;
    public KeyListener keyListener;
    public FocusListener focusListener;
    public LongClickListener longClickListener;

    /**
     * Only its presence and its concrete type matter. onBindViewHolder casts it to
     * MoviesActivity.PreloadListener to reach the activity, so any other implementation would
     * throw there.
     */
    public MovieAdapter3.OnPreloadListener preloadListener;

    public int focusedPosition;
    public MovieViewHolder focusedHolder;
    public ArrayList movies = new ArrayList<>();
    /**
     * Updated by clearMovies, removeMovie and addMovies, and used by focusItem's bounds check.
     * getItemCount reads movies.size() instead.
     */
    public int itemCount;
    public int layoutType = 0;//0:列表形式;2:收藏/历史;其他:网格形式

    public MovieAdapter3(RecyclerView recyclerView, int layoutType, boolean selectable) {
        super();
        selectMode = false;
        selectedItems = new ArrayList();
        this.recyclerView = recyclerView;
        inflater = LayoutInflater.from(this.recyclerView.getContext());
        ClickListener cl = clickListener;
        if (cl != null) {
            cl.adapter = null;
            cl = null;
        }
        clickListener = cl;
        KeyListener kl = keyListener;
        if (kl != null) {
            kl.adapter = null;
            kl = null;
        }
        this.keyListener = kl;
        FocusListener fl = focusListener;
        if (fl != null) {
            fl.adapter = null;
            fl = null;
        }
        focusListener = fl;
        LongClickListener lcl = longClickListener;
        if (lcl != null) {
            lcl.adapter = null;
            lcl = null;
        }
        longClickListener = lcl;
        clickListener = new ClickListener(this);
        keyListener = new KeyListener(this);
        focusListener = new FocusListener(this);
        longClickListener = new LongClickListener(this);
        itemListeners = new ArrayList();
        // -1 means no row has yet been focused through focusItem. The focus listener does not
        // update this value.
        focusedPosition = -1;
        this.layoutType = layoutType;
        this.selectable = selectable;
    }

    public void setOnPreloadListener(OnPreloadListener preloadListener) {
        this.preloadListener = preloadListener;
    }

    public void addRvItemListener(ItemEventListener listener) {
        if (listener == null) return;
        if (itemListeners == null) return;
        if (itemListeners.indexOf(listener) < 0) {
            itemListeners.add(listener);
            listenerCount++;
        }
    }

    public void delRvItemListener(ItemEventListener listener) {
        if (listener == null) return;
        if (itemListeners == null) return;
        if (itemListeners.indexOf(listener) >= 0) {
            itemListeners.remove(listener);
            listenerCount--;
        }
    }

    @Override
    public void onBindViewHolder(MovieViewHolder holder, int position) {
        // position indexes movies directly. The same placeholder image is shown while the poster
        // loads and when loading fails.
        VODMovie movie = (VODMovie) movies.get(position);
        Glide.with(holder.itemView.getContext()).load(movie.getImg()).placeholder(R.drawable.movie_placeholder).error(R.drawable.movie_placeholder).into(holder.posterView);
        holder.titleView.setText(movie.getTitle());
        // The title's selected state is cleared on each bind, so a recycled view does not keep the
        // highlight of a row that was focused earlier.
        holder.setSelectedState(false);
        if (holder.itemView != null) {
            holder.itemView.setOnClickListener(clickListener);
            holder.itemView.setOnFocusChangeListener(focusListener);
            holder.itemView.setOnKeyListener(keyListener);
            holder.itemView.setOnLongClickListener(longClickListener);
        }
        // Rebinding every row after a selectMode change is what shows or hides these boxes. Each
        // bind unchecks the box, so ticks are not restored from selectedItems.
        if (this.selectMode) {
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.checkBox.setChecked(false);
        } else {
            holder.checkBox.setVisibility(View.GONE);
        }
        if (this.preloadListener != null) {
            // This is the distance from the end of the list. With 100 movies, binding position 60
            // gives 40 and triggers a scan, while position 59 gives 41 and does not.
            int preloadIndex = this.getItemCount() - position;
            if (preloadIndex <= 40) {
                // A scan is requested only after both the local movie scan and the server movie
                // scan report done.
                if (VodTaskManager.getInstance().isScanMoviesDone()
                        && VodTaskManager.getInstance().isScanServerMoviesDone()) {
                    MoviesActivity activity = ((PreloadListener) preloadListener).activity;
                    //收藏和历史记录不预加载
                    if (!MoviesActivity.getKindTitleView(activity).getText().toString().equals(activity.getString(R.string.fav_jl))
                            && !MoviesActivity.getKindTitleView(activity).getText().toString()
                            .equals(activity.getString(R.string.history_jl))) {
                        // The scan targets the activity's current kind and reports back through
                        // the activity's handler with MSG.LOAD_MOVIES.
                        VodTaskManager manager = VodTaskManager.getInstance();
                        VODKind kind = MoviesActivity.getCurrentKind(activity);
                        // Each bind within the last 40 rows calls scanMovies again, so repeated
                        // calls must be harmless on that side.
                        manager.scanMovies(kind, activity, false, false, MoviesActivity.getHandler(activity), MSG.LOAD_MOVIES, "");
                    }
                }
            }
        }
    }

    public static final class ClickListener implements View.OnClickListener {
        public MovieAdapter3 adapter;

        public ClickListener(MovieAdapter3 adapter) {
            this.adapter = adapter;
        }

        @Override
        public final void onClick(View view) {
            if (this.adapter == null) return;
            try {
                // The position comes from the clicked view itself, so one shared listener can
                // serve every row. An exception from any listener ends the loop silently.
                int position = this.adapter.recyclerView.getChildAdapterPosition(view);
                int count = this.adapter.listenerCount;
                for (int i = 0; i < count; ++i) {
                    ((ItemEventListener) this.adapter.itemListeners.get(i)).onItemClick(view, position);
                }
            } catch (Exception ex) {
            }
        }

    }

    //长按切换选择模式
    public static final class LongClickListener implements View.OnLongClickListener {

        public MovieAdapter3 adapter;

        public LongClickListener(MovieAdapter3 adapter) {
            this.adapter = adapter;
        }

        @Override
        public final boolean onLongClick(View view) {
            // With no adapter the long press is still consumed. When selectable is false, false is
            // returned, so the press is left unhandled.
            if (this.adapter == null) return true;
            try {
                if (!adapter.selectable) {
                    return false;
                }
                // Toggling the mode, clearing selectedItems and then rebinding rows 0 to
                // getItemCount() makes onBindViewHolder show or hide, and uncheck, every check
                // box. Exceptions are swallowed, and true is still returned.
                adapter.selectMode = !adapter.selectMode;
                adapter.selectedItems.clear();
                adapter.notifyItemRangeChanged(0, adapter.getItemCount());
            } catch (Exception ex) {
            }
            return true;
        }

    }

    public static final class KeyListener implements View.OnKeyListener {

        public MovieAdapter3 adapter;

        public KeyListener(MovieAdapter3 adapter) {
            this.adapter = adapter;
        }

        @Override
        public final boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
            // Key-up is skipped, so only down events are handled.
            if (keyEvent.getAction() != KeyEvent.ACTION_UP && adapter != null) {
                //返回键且处于选择模式
                if (keyCode == KeyEvent.KEYCODE_BACK && adapter.selectMode && adapter.selectable) {
                    // Back in selection mode leaves the mode, rebinds all rows and returns true.
                    // The event goes no further, and listeners never see that Back press.
                    adapter.selectMode = !adapter.selectMode;
                    adapter.selectedItems.clear();
                    adapter.notifyItemRangeChanged(0, adapter.getItemCount());
                    return true;
                }
                try {
                    // Other keys, and Back outside selection mode, are passed to each listener.
                    // false is returned so default handling such as focus movement still runs.
                    int position = this.adapter.recyclerView.getChildAdapterPosition(view);
                    int count = this.adapter.listenerCount;
                    for (int i = 0; i < count; ++i) {
                        ((ItemEventListener) adapter.itemListeners.get(i)).onItemKey(position, keyCode);
                    }
                } catch (Exception ex) {
                }
            }
            return false;
        }

    }

    public static final class FocusListener implements View.OnFocusChangeListener {

        public MovieAdapter3 adapter;

        public FocusListener(MovieAdapter3 adapter) {
            this.adapter = adapter;
        }

        @Override
        public final void onFocusChange(View view, boolean hasFocus) {
            if (this.adapter == null) return;
            try {
                int position = this.adapter.recyclerView.getChildAdapterPosition(view);
                // The holder for the view's position is stored as focusedHolder on both gain and
                // loss. After a loss, focusedHolder can therefore point at the row that just lost
                // focus.
                this.adapter.focusedHolder = (MovieAdapter3.MovieViewHolder) this.adapter.recyclerView.findViewHolderForAdapterPosition(position);
                if (this.adapter.focusedHolder != null) {
                    this.adapter.focusedHolder.setSelectedState(hasFocus);
                }
                // Listeners hear only about focus gains; the title highlight and the scaling
                // follow both directions.
                if (hasFocus) {
                    int count = this.adapter.listenerCount;
                    for (int i = 0; i < count; ++i) {
                        ((ItemEventListener) this.adapter.itemListeners.get(i)).onItemFocused(position);
                    }
                    // Gaining focus grows the view to 105% width and 110% height over 250 ms. The
                    // else branch animates from those same values back to 1.0.
                    ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", 1.0F, 1.05F);
                    ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", 1.0F, 1.10F);
                    AnimatorSet scaleSet = new AnimatorSet();
                    scaleSet.setDuration(250L);
                    scaleSet.play(scaleX).with(scaleY);
                    scaleSet.start();
                } else {
                    ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", 1.05F, 1.0F);
                    ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", 1.1F, 1.0F);
                    AnimatorSet scaleSet = new AnimatorSet();
                    scaleSet.setDuration(250L);
                    scaleSet.play(scaleX).with(scaleY);
                    scaleSet.start();
                }
            } catch (Exception ex) {
                // do nothing
            }
        }

    }

    @Override
    public MovieViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // layoutType 0 and 2 each pick their own row layout, and any other value falls through to
        // the grid layout. Every one of these layouts must contain the ids MovieViewHolder looks
        // up.
        if (layoutType == 0) {
            // 创建视图
            View itemView = inflater.inflate(R.layout.main_search_movie_item, parent, false);
            return new MovieViewHolder(itemView);
        } else if (layoutType == 2) {
            // 创建视图
            View itemView = inflater.inflate(R.layout.main_fav_his_movie_item, parent, false);
            return new MovieViewHolder(itemView);
        }
        // 创建视图
        View itemView = inflater.inflate(R.layout.main_search_grid_movie_item, parent, false);
        return new MovieViewHolder(itemView);

    }


    public final void clearMovies() {
        // After the list is cleared and replaced, itemCount is 0. notifyDataSetChanged runs even
        // when movies was null.
        if (movies != null) {
            movies.clear();
            movies = new ArrayList();
            itemCount = movies.size();
        }
        notifyDataSetChanged();
    }

    /**
     * 移除一个电影，支持动画
     */
    public final void removeMovie(VODMovie movie) {
        // lastIndexOf matches by equals, and only that last match is removed. A movie not in the
        // list changes nothing and sends no notification.
        int index = movies.lastIndexOf(movie);
        if (index != -1) {
            movies.remove(index);
            itemCount = movies.size();
            // Removing a movie also leaves selection mode. The range-changed call rebinds the
            // remaining rows, which hides their check boxes and redraws the rows that shifted.
            selectMode = false;
            notifyItemRangeRemoved(index, 1);
            notifyItemRangeChanged(0, itemCount);
        }
    }

    public final void addMovies(List<VODMovie> list) {
        // The inserted range starts at the old size: 10 existing movies plus 5 new gives
        // notifyItemRangeInserted(10, 5). list must not be null.
        movies.addAll(list);
        itemCount = movies == null ? 0 : movies.size();
        notifyItemRangeInserted(movies.size() - list.size(), list.size());
    }

    public final void focusItem(final int position) {
        // Positions outside 0 to itemCount - 1 are ignored.
        if (position >= 0 && position < itemCount) {
            MovieViewHolder holder = (MovieViewHolder) this.recyclerView.findViewHolderForAdapterPosition(position);
            this.focusedHolder = holder;
            if (holder == null) {
                // A row that is not laid out has no holder, so the list scrolls to it and retries
                // after the posted runnable runs. If the holder is still missing then, nothing is
                // focused.
                this.recyclerView.scrollToPosition(position);
                this.recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        focusedHolder = (MovieViewHolder) recyclerView.findViewHolderForAdapterPosition(position);
                        MovieViewHolder target = focusedHolder;
                        if (target != null) {
                            focusedPosition = position;
                            EXUtils.focusV(target.itemView, true, true);
                            target.setSelectedState(true);
                        }
                    }
                });
            } else {
                // A row that is already laid out is focused at once, and its title is marked
                // selected.
                focusedPosition = position;
                EXUtils.focusV(holder.itemView, true, true);
                holder.setSelectedState(true);
            }
        }
    }

    @Override
    public final int getItemCount() {
        // Counts movies directly rather than reading itemCount.
        return this.movies.size();
    }

    public final VODMovie getMovie(int position) {
        try {
            // An out-of-range position lands in the catch and returns null, so callers must check
            // for null.
            return (VODMovie) movies.get(position);
        } catch (Exception ex) {
            return null;
        }
    }

    public static final class MovieViewHolder extends RecyclerView.ViewHolder {

        public ImageView posterView;
        public TextView titleView;
        public CheckBox checkBox;

        public MovieViewHolder(View itemView) {
            super(itemView);
            posterView = itemView.findViewById(R.id.main_movie_img_v);
            titleView = itemView.findViewById(R.id.main_movie_text_v);
            // The check box id comes from the com.rendara R class rather than the app's own R.
            checkBox = itemView.findViewById(com.rendara.R.id.checkbox);
        }

        public final void setSelectedState(boolean selected) {
            // Only the title view's selected state changes; the poster and the row itself are left
            // as they are.
            titleView.setSelected(selected);
        }

    }

    /**
     * Declares no methods; setOnPreloadListener uses it only as a type.
     */
    public static interface OnPreloadListener {
    }
}
