/*
 * Shows movies as poster-and-title cards, with posters loaded through Glide, and forwards each
 * card's click, focus-gain and key-down events, with its adapter position, to every registered
 * ItemEventListener. The RecyclerView is passed to the constructor and also supplies the
 * inflater's context. A card's title carries the selected state: each bind clears it, the focus
 * listener sets or clears it as the card gains or loses focus, and setSelection sets it on the
 * card it focuses. The key listener never consumes a key.
 */
package adapters;

import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.vallarex.VODMovie;
import com.dream.hqyc.ai.R;

import java.util.ArrayList;

import app.ui.AppRequestOptions;

import listeners.ItemEventListener;
import utils.EXUtils;

public final class MovieAdapter extends RecyclerView.Adapter<MovieAdapter.MovieHolder> {

    public MovieClickListener clickListener;

    public MovieFocusListener focusListener;

    public MovieKeyListener keyListener;
    public RecyclerView recyclerView;
    /**
     * 列表项数
     */
    public int itemCount;
    /**
     * 电影列表数据
     */
    public ArrayList<VODMovie> movies = new ArrayList();
    public LayoutInflater layoutInflater;

    public ArrayList listeners;
    /**
     * Position of the card last focused through setSelection; -1 until then. Focus moved by the
     * user does not change it.
     */
    public int selectedIndex;

    public int listenerCount;
    public MovieHolder selectedHolder;

    public MovieAdapter(RecyclerView recyclerView) {

        this.recyclerView = recyclerView;
        // Built once from the list's context and reused for every card.
        this.layoutInflater = LayoutInflater.from(recyclerView.getContext());


        if (this.clickListener != null) {
            this.clickListener.adapter = null;
            this.clickListener = null;
        }

        if (this.keyListener != null) {
            this.keyListener.adapter = null;
            this.keyListener = null;
        }

        if (this.focusListener != null) {
            this.focusListener.adapter = null;
            this.focusListener = null;
        }


        // Each listener keeps this adapter to read recyclerView, listeners and listenerCount on
        // card events.
        this.clickListener = new MovieClickListener(this);
        this.keyListener = new MovieKeyListener(this);
        this.focusListener = new MovieFocusListener(this);
        listeners = new ArrayList();

        selectedIndex = -1;
    }

    /**
     * indexOf compares with equals, so duplicates are refused and listenerCount stays equal to the
     * list size.
     */
    public void addRvItemListener(ItemEventListener listener) {
        if (listener != null && listeners != null && listeners.indexOf(listener) < 0) {
            listeners.add(listener);
            listenerCount++;
        }
    }

    public void delRvItemListener(ItemEventListener listener) {
        if (listener != null && listeners != null && listeners.indexOf(listener) >= 0) {
            listeners.remove(listener);
            listenerCount--;
        }
    }

    @Override
    public MovieHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MovieHolder(this.layoutInflater.inflate(R.layout.main_movie_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MovieHolder holder, int position) {
        // The position indexes movies directly, so movies must hold at least itemCount entries.
        VODMovie vodMovie = this.movies.get(position);
        // The poster size is read at bind time. A holder that has not been laid out yet reports 0
        // by 0, and Glide then waits for the view's own size.
        AppRequestOptions requestOptions = new AppRequestOptions().override(holder.poster.getWidth(), holder.poster.getHeight());
        // The placeholder is shown while the image loads and stays if the load fails.
        Glide.with(holder.itemView.getContext()).load(vodMovie.getImg()).placeholder(R.drawable.movie_placeholder).error(R.drawable.movie_placeholder).apply(requestOptions).into(holder.poster);

        holder.titleView.setText(vodMovie.getTitle());

        // Cleared on every bind, so a recycled card does not keep the title state of the movie it
        // showed before.
        holder.setSelectedState(false);

        if (holder.itemView != null) {
            holder.itemView.setOnClickListener(clickListener);
            holder.itemView.setOnFocusChangeListener(focusListener);
            holder.itemView.setOnKeyListener(keyListener);
        }
    }

    @Override
    public int getItemCount() {
        return itemCount;
    }

    /**
     * Focuses the card at position and marks its title selected; values outside 0 to itemCount-1
     * are ignored. If the card is not laid out, the list scrolls and the lookup is retried in a
     * posted Runnable. Example: position 12 off screen scrolls, the posted lookup finds the
     * holder, selectedIndex becomes 12, focus moves and the title is marked; if the holder is
     * still missing, nothing changes.
     */
    public final void setSelection(final int position) {
        if (position >= 0 && position < this.itemCount) {
            this.selectedHolder = (MovieHolder) this.recyclerView.findViewHolderForAdapterPosition(position);
            if (this.selectedHolder == null) {
                this.recyclerView.scrollToPosition(position);
                this.recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        selectedHolder = (MovieHolder) recyclerView.findViewHolderForAdapterPosition(position);
                        if (selectedHolder != null) {
                            selectedIndex = position;
                            EXUtils.focusV(selectedHolder.itemView, true, true);
                            selectedHolder.setSelectedState(true);
                        }
                    }
                });
                // The posted Runnable completes the selection, so the immediate path below must
                // not also run.
                return;
            }
            selectedIndex = position;
            EXUtils.focusV(this.selectedHolder.itemView, true, true);
            this.selectedHolder.setSelectedState(true);
        }
    }


    /**
     * 电影 ViewHolder
     */
    public static final class MovieHolder extends RecyclerView.ViewHolder {
        /**
         * 海报
         */
        public ImageView poster;
        /**
         * 标题
         */
        public TextView titleView;

        public MovieHolder(@NonNull View itemView) {
            super(itemView);
            this.poster = itemView.findViewById(R.id.main_movie_img_v);
            this.titleView = itemView.findViewById(R.id.main_movie_text_v);
        }

        public void setSelectedState(boolean isSelected) {
            // Only the title view is marked; the poster and the card root keep their own state.
            this.titleView.setSelected(isSelected);
        }
    }

    /**
     * 单击事件
     */
    public static final class MovieClickListener implements View.OnClickListener {

        public MovieAdapter adapter;

        public MovieClickListener(MovieAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public void onClick(View v) {
            if (adapter == null) {
                return;
            }
            try {
                // An exception from the lookup or from any listener ends the loop and is dropped,
                // so the later listeners miss this click.
                int position = adapter.recyclerView.getChildAdapterPosition(v);
                int count = adapter.listenerCount;
                for (int i = 0; i < count; i++) {
                    ItemEventListener itemListener = (ItemEventListener) adapter.listeners.get(i);
                    itemListener.onItemClick(v, position);
                }
            } catch (Exception unused) {
            }
        }
    }

    /**
     * 聚焦事件
     */
    public static final class MovieFocusListener implements View.OnFocusChangeListener {

        public MovieAdapter adapter;

        public MovieFocusListener(MovieAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (adapter == null) {
                return;
            }
            try {
                int position = adapter.recyclerView.getChildAdapterPosition(v);
                // The event may be a gain or a loss, so this card's title is set to match
                // hasFocus. selectedHolder ends up as the card whose focus last changed, even one
                // that just lost it.
                adapter.selectedHolder = (MovieHolder) adapter.recyclerView.findViewHolderForAdapterPosition(position);
                if (adapter.selectedHolder != null) {
                    adapter.selectedHolder.setSelectedState(hasFocus);
                }
                // Listeners hear only focus gain; a loss only clears the title state above.
                if (hasFocus) {
                    int count = adapter.listenerCount;
                    for (int i = 0; i < count; i++) {
                        ItemEventListener itemListener = (ItemEventListener) adapter.listeners.get(i);
                        itemListener.onItemFocused(position);
                    }
                }
            } catch (Exception unused) {
            }
        }
    }

    /**
     * 按键事件
     */
    public static final class MovieKeyListener implements View.OnKeyListener {

        public MovieAdapter adapter;

        public MovieKeyListener(MovieAdapter adapter) {
            this.adapter = adapter;
        }


        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // ACTION_UP events are ignored. Unlike the category and episode key listeners,
            // DPAD_RIGHT on the last card is not blocked.
            if (event.getAction() != KeyEvent.ACTION_UP && adapter != null) {
                try {
                    int position = adapter.recyclerView.getChildAdapterPosition(v);
                    int count = adapter.listenerCount;
                    for (int i = 0; i < count; i++) {
                        ItemEventListener itemListener = (ItemEventListener) adapter.listeners.get(i);
                        itemListener.onItemKey(position, keyCode);
                    }
                } catch (Exception unused) {
                }
            }
            // Always false, so default focus navigation handles every key after the listeners have
            // seen it.
            return false;
        }
    }
}
