/*
 * Shows one row of movie tiles in a RecyclerView, each bound from the movies list with a
 * Glide-loaded poster and a title. Shared listener objects keep a back reference to the adapter
 * and read its recyclerView, itemListeners and listenerCount to turn clicks and focus changes into
 * callbacks carrying the tile's adapter position. A focused tile is scaled up, its title is
 * selected, and its holder is kept in focusedHolder. Callers fill movies and then set itemCount
 * themselves, because RecyclerView is told the count only through that field.
 */
package adapters;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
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

import listeners.ItemEventListener;
import utils.RecyclerExtras;

public final class MovieAdapter2 extends RecyclerView.Adapter {
    public static final int DEFAULT_INDEX  = 0;

    public LayoutInflater inflater;

    public RecyclerExtras.OnChildItemKeyListener childKeyListener;

    public ArrayList<VODMovie> movies = new ArrayList<>();

    /**
     * Must be kept equal to movies.size() by whoever fills the list. getItemCount reports this
     * field, so movies added without updating it stay hidden, and a larger value makes
     * onBindViewHolder index past the end.
     */
    public int itemCount;

    public RecyclerView recyclerView;

    public MovieClickListener clickListener;

    public MovieFocusListener focusListener;

    /**
     * listenerCount mirrors the size of this list and changes only together with it in
     * addRvItemListener and delRvItemListener; the dispatch loops are bounded by that count.
     */
    public ArrayList<ItemEventListener> itemListeners;

    public int listenerCount;

    /**
     * Last holder found by focus handling; it is null when the focused position had no laid-out
     * holder.
     */
    public MovieViewHolder focusedHolder;

    /**
     * Chooses the item layout in onCreateViewHolder: METHOD_ORIGINAL gives the search item layout
     * and any other value gives the grid item layout. The constructor sets this to 1, so the grid
     * layout is used unless a caller sets it back to 0 before holders are created.
     */
    public int layoutType = METHOD_ORIGINAL;

    private static final int METHOD_ORIGINAL = 0;

    public RecyclerExtras.OnItemClickListener itemClickListener;

    public static final class MovieClickListener implements View.OnClickListener {

        public MovieAdapter2 owner;

        public MovieClickListener(MovieAdapter2 adapter) {
            this.owner = adapter;
        }

        @Override
        public void onClick(View v) {
            if ( owner == null ) return;
            // An exception from any listener stops the remaining ones and is dropped silently. pos
            // is -1 (RecyclerView.NO_POSITION) for a view that has no adapter position.
            try {
                int pos = owner.recyclerView.getChildAdapterPosition(v);
                // count is read once before the loop, so a listener removed during dispatch makes
                // get(i) throw, and the catch absorbs that.
                for (int i = 0, count = owner.listenerCount; i < count; i++) {
                    owner.itemListeners.get(i).onItemClick(v, pos);
                }
            } catch (Exception e) {}
        }
    }

    public static final class MovieFocusListener implements View.OnFocusChangeListener {
        public MovieAdapter2 owner;

        public MovieFocusListener(MovieAdapter2 adapter) {
            this.owner = adapter;
        }

        @Override
        public void onFocusChange(View v, boolean focus) {
            if ( owner == null ) return;

            try {
                int pos = owner.recyclerView.getChildAdapterPosition(v);
                // findViewHolderForAdapterPosition returns null for an item that is not laid out, so the highlight step is
                // skipped in that case.
                owner.focusedHolder = (MovieViewHolder) owner.recyclerView.findViewHolderForAdapterPosition(pos); //可能会空
                if ( owner.focusedHolder != null ) {
                    owner.focusedHolder.setHighlighted(focus);
                }
                // Gaining focus notifies every listener and then scales the tile up. Losing focus
                // only scales it back, with no callback.
                if ( focus ) {
                    //回调外部对应的监听器方法
                    for (int i = 0, count = owner.listenerCount; i < count; i++) {
                        owner.itemListeners.get(i).onItemFocused(pos);
                    }
                    ObjectAnimator animatorScaleX;
                    ObjectAnimator animatorScaleY;
                    AnimatorSet scaleSetBig;
                    //放大
                    animatorScaleX = ObjectAnimator.ofFloat(v, "scaleX", 1.0f, 1.05f);
                    animatorScaleY = ObjectAnimator.ofFloat(v, "scaleY", 1.0f, 1.1f);
                    scaleSetBig = new AnimatorSet();
                    scaleSetBig.setDuration(250);
                    scaleSetBig.play(animatorScaleX).with(animatorScaleY);
                    scaleSetBig.start();
                }else {
                    ObjectAnimator animatorScaleX;
                    ObjectAnimator animatorScaleY;
                    AnimatorSet scaleSetSmall;
                    //缩小
                    animatorScaleX = ObjectAnimator.ofFloat(v, "scaleX", 1.05f, 1.0f);
                    animatorScaleY = ObjectAnimator.ofFloat(v, "scaleY", 1.1f, 1.0f);
                    scaleSetSmall = new AnimatorSet();
                    scaleSetSmall.setDuration(250);
                    scaleSetSmall.play(animatorScaleX).with(animatorScaleY);
                    scaleSetSmall.start();
                }
            } catch (Exception e) {}
        }

    }


    /**
     * The inflater comes from the RecyclerView's context. One focus listener is created per
     * adapter and shared by every tile it binds.
     */
    public MovieAdapter2(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        this.inflater = LayoutInflater.from(recyclerView.getContext());
        if ( clickListener != null ) {
            clickListener.owner = null;
            this.clickListener = null;
        }
        if ( focusListener != null ) {
            focusListener.owner = null;
            this.focusListener = null;
        }
        this.clickListener = new MovieClickListener(this);
        this.focusListener = new MovieFocusListener(this);
        itemListeners = new ArrayList<>();

        layoutType = METHOD_ORIGINAL + 1;
    }

    public void setOnItemClickListener(RecyclerExtras.OnItemClickListener onItemClickListener) {
        this.itemClickListener = onItemClickListener;
    }

    public void setOnChildItemKeyListener(RecyclerExtras.OnChildItemKeyListener childKeyListener) {
        this.childKeyListener = childKeyListener;
    }

    /**
     * Null and duplicate listeners are ignored, so a listener registered twice still receives each
     * event once.
     */
    public void addRvItemListener(ItemEventListener listener) {
        if ( listener != null && itemListeners != null && itemListeners.indexOf(listener) < 0 ) {
            itemListeners.add(listener);
            listenerCount++;
        }
    }

    /**
     * Removing a listener that was never registered does nothing, which keeps listenerCount equal
     * to the list size.
     */
    public void delRvItemListener(ItemEventListener listener) {
        if ( listener != null && itemListeners != null && itemListeners.indexOf(listener) >= 0 ) {
            itemListeners.remove(listener);
            listenerCount--;
        }
    }

    public static final class MovieViewHolder extends RecyclerView.ViewHolder {

        public ImageView posterView;
        public TextView titleView;



        public MovieViewHolder(View itemView) {
            super(itemView);
            posterView = itemView.findViewById(R.id.main_movie_img_v);
            titleView = itemView.findViewById(R.id.main_movie_text_v);
        }

        /**
         * The highlight is shown only through the title's selected state; the poster does not
         * change.
         */
        public void setHighlighted(boolean isHighlighted) {
            titleView.setSelected(isHighlighted);
        }

        /**
         * The movie id must be non-null because it is compared with equals against the boxed
         * Long.MAX_VALUE.
         */
        public void bindMovie(VODMovie movie) {
            //id 为 Long.MAX_VALUE 的是"更多"项
            if ( movie.getId().equals(Long.MAX_VALUE) ) {
                Glide.with(itemView.getContext()).load(R.drawable.more_icon).placeholder(R.drawable.movie_placeholder).error(R.drawable.movie_placeholder).into(posterView);
                posterView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // The padding and background set for the "more" tile are reset in the else branch,
                // so a recycled holder shows a normal movie as the layout does.
                posterView.setPadding(15, 15, 15, 15);
                posterView.setBackgroundColor(itemView.getContext().getColor(R.color.more_color));
            }else {
                posterView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                posterView.setPadding(0, 0, 0, 0);
                posterView.setBackground(null);
                Glide.with(itemView.getContext()).load(movie.getImg()).placeholder(R.drawable.movie_placeholder).error(R.drawable.movie_placeholder).into(posterView);
            }
            titleView.setText(movie.getTitle());
            // Cleared on every bind so a recycled holder does not keep the selection of the tile
            // it showed before.
            setHighlighted(false);
        }

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates MovieViewHolder. position stays
        // below movies.size() only while itemCount matches that size.
        MovieViewHolder movieViewHolder = (MovieViewHolder) holder;

        VODMovie movie = movies.get(position);

        movieViewHolder.bindMovie(movie);
        if ( movieViewHolder.itemView != null ) {
            movieViewHolder.itemView.setOnClickListener(clickListener);
            movieViewHolder.itemView.setOnFocusChangeListener(focusListener);
            // Key handling and item clicks use listener objects created fresh on each bind, while
            // focus uses the adapter's shared listener.
            movieViewHolder.itemView.setOnKeyListener(new MovieKeyListener(this));
            movieViewHolder.itemView.setOnClickListener(new MovieItemClickListener(this));
        }

    }


    @NonNull
    @Override
    public MovieViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v;
        // attachToRoot is false so the RecyclerView attaches the view itself, while the parent
        // still supplies layout params for sizing.
        if ( layoutType == METHOD_ORIGINAL ) {
            v = inflater.inflate(R.layout.main_search_movie_item, parent, false);
        }else
            v = inflater.inflate(R.layout.main_search_grid_movie_item, parent, false);
        return new MovieViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return itemCount;
    }
}
