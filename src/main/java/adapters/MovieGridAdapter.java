/*
 * Binds a list of movie posters and titles, loading posters with Glide, and fans item clicks, key
 * presses and focus changes out to registered ItemEventListener objects with each item's adapter
 * position. Single click, key and focus listener objects hold a back reference to the adapter and
 * are attached to every bound view. The focus listener also records the focused holder and scales
 * a focused item up by 10 percent. Binding near the end of the list asks VodTaskManager to scan
 * more movies through the ItemCallback set as preload listener. focusItem moves focus to a movie,
 * retrying after a scroll.
 */
package adapters;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.detail.ItemCallback;
import listeners.ItemEventListener;
import app.vod.ads.VodTaskManager;

import com.bumptech.glide.Glide;
import com.vallarex.VODMovie;
import com.dream.hqyc.ai.R;

import java.util.ArrayList;

import utils.EXUtils;
import utils.MSG;

/**
 * 电影区域
 */
public final class MovieGridAdapter extends RecyclerView.Adapter<MovieGridAdapter.MovieViewHolder> {
    /**
     * Raw list of VODMovie; binding casts the element at every position below itemCount.
     */
    public ArrayList movies = new ArrayList();
    public LayoutInflater inflater;
    public ArrayList listeners;
    /**
     * Kept equal to listeners.size() by the add and del methods; the dispatch loops count up to
     * it.
     */
    public int listenerCount;
    public RecyclerView recyclerView;

    public ClickListener clickListener;
    public KeyListener keyListener;
    public FocusListener focusListener;
    /**
     * When set, this must be an ItemCallback: onBindViewHolder casts it to reach the owning
     * screen's filter kind, handler and selected id.
     */
    public OnPreloadListener preloadListener;

    /**
     * Set by callers, not derived from movies. getItemCount, the preload check and the focusItem
     * range check all read it.
     */
    public int itemCount;
    /**
     * Starts at -1 in the constructor, meaning no movie has been focused through focusItem yet.
     */
    public int selectedPosition;
    public MovieViewHolder selectedHolder;

    public void addRvItemListener(ItemEventListener listener) {
        if(null!=listener){
            if(null!=listeners&&listeners.indexOf(listener)<0){
                listeners.add(listener);
                listenerCount++;
            }
        }
    }

    public void delRvItemListener(ItemEventListener listener) {
        if(null!=listener){
            if(null!=listeners&&listeners.indexOf(listener)>=0){
                listeners.remove(listener);
                listenerCount--;
            }
        }
    }

    public static final class FocusListener implements View.OnFocusChangeListener {
        public MovieGridAdapter owner;
        public FocusListener(MovieGridAdapter owner){this.owner=owner;}
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if(null==owner){
                return;
            }
            try {
                int index=owner.recyclerView.getChildAdapterPosition(v);
                // Looked up again by position, so selectedHolder also tracks focus moved by the
                // user and not only by focusItem. On focus loss it holds the item that lost focus.
                owner.selectedHolder=(MovieViewHolder)owner.recyclerView.findViewHolderForAdapterPosition(index);
                if(owner.selectedHolder!=null){
                    owner.selectedHolder.setTitleSelected(hasFocus);
                }
                if(hasFocus){
                    for (int i=0,n=owner.listenerCount;i<n;i++){
                        ((ItemEventListener)owner.listeners.get(i)).onItemFocused(index);
                    }

                    // Grows the item from 1.0 to 1.1 on both axes over 250 ms. The else branch
                    // runs the same animation in reverse, so an item shrinks back to normal size
                    // when it loses focus.
                    final ObjectAnimator scaleX = ObjectAnimator.ofFloat(v, "scaleX", new float[]{1.0F, 1.1F});
                    final ObjectAnimator scaleY = ObjectAnimator.ofFloat(v, "scaleY", new float[]{1.0F, 1.1F});

                    final AnimatorSet animation = new AnimatorSet();
                    animation.setDuration(250L);
                    animation.play(scaleX).with(scaleY);
                    animation.start();
                }else{
                    final ObjectAnimator scaleX = ObjectAnimator.ofFloat(v, "scaleX", new float[]{1.1F, 1.0F});
                    final ObjectAnimator scaleY = ObjectAnimator.ofFloat(v, "scaleY", new float[]{1.1F, 1.0F});

                    final AnimatorSet animation = new AnimatorSet();
                    animation.setDuration(250L);
                    animation.play(scaleX).with(scaleY);
                    animation.start();
                }
            }catch (Exception e){

            }

        }
    }

    /**
     * Forwards every key action except ACTION_UP to each listener with the item's position and key
     * code. Returning false leaves the key unconsumed, so default focus movement still happens.
     */
    public static final class KeyListener implements View.OnKeyListener {
        public MovieGridAdapter owner;
        public KeyListener(MovieGridAdapter owner){this.owner=owner;}
        @Override
        public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
            if(keyEvent.getAction()==KeyEvent.ACTION_UP){
                return false;
            }
            if(owner!=null){
                try {
                    int index=owner.recyclerView.getChildAdapterPosition(view);
                    for (int i=0,n=owner.listenerCount;i<n;i++){
                        ((ItemEventListener)owner.listeners.get(i)).onItemKey(index,keyCode);
                    }
                }catch (Exception e){

                }
            }
            return false;
        }
    }

    /**
     * Reports a click to every listener with the clicked view and its adapter position. Exceptions
     * from the lookup or the listeners are caught and dropped.
     */
    public static final class ClickListener implements View.OnClickListener {
        public MovieGridAdapter owner;
        public ClickListener(MovieGridAdapter owner){this.owner=owner;}
        @Override
        public void onClick(View v) {
            if(null==owner){
                return;
            }
            try {
                int index=owner.recyclerView.getChildAdapterPosition(v);
                for (int i=0,n=owner.listenerCount;i<n;i++){
                    ((ItemEventListener)owner.listeners.get(i)).onItemClick(v,index);
                }
            }catch (Exception e){

            }

        }
    }

    @Override
    public int getItemCount() {
        return itemCount;
    }

    /**
     * Creates the shared listener objects and an empty listener list once per adapter. The
     * inflater comes from the list's context and is reused by onCreateViewHolder.
     */
    public MovieGridAdapter(RecyclerView recyclerView){
        this.recyclerView=recyclerView;

        inflater= LayoutInflater.from(recyclerView.getContext());

        if(null!=clickListener){
            clickListener.owner=null;
            clickListener=null;
        }
        if(null!=keyListener){
            keyListener.owner=null;
            keyListener=null;
        }
        if(null!=focusListener){
            focusListener.owner=null;
            focusListener=null;
        }
        clickListener=new ClickListener(this);
        keyListener=new KeyListener(this);
        focusListener=new FocusListener(this);

        listeners=new ArrayList();
        selectedPosition=-1;
    }

    public void setOnPreloadListener(OnPreloadListener listener){
        preloadListener=listener;
    }

    /**
     * Declares no methods; the adapter only checks it for null and casts it to ItemCallback.
     */
    public interface OnPreloadListener{}

    @Override
    public MovieViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MovieViewHolder(inflater.inflate(R.layout.filter_movie_item,parent,false));
    }

    @Override
    public void onBindViewHolder(MovieViewHolder holder, int position) {
        VODMovie movie=(VODMovie)movies.get(position);
        Glide.with(holder.itemView.getContext())
                .load(movie.getImg())
                .placeholder(R.drawable.movie_placeholder)
                .error(R.drawable.movie_placeholder)
                .into(holder.poster);
        holder.titleView.setText(movie.getTitle());
        // Clears any selected state a recycled holder carries from a previously focused item.
        holder.setTitleSelected(false);
        if(null!=holder.itemView){
            holder.itemView.setOnClickListener(clickListener);
            holder.itemView.setOnFocusChangeListener(focusListener);
            holder.itemView.setOnKeyListener(keyListener);
        }

        // Near the end of the list, ask for more movies once both loads are done
        if(preloadListener!=null){
            // Counts the movies left after this position. For example, itemCount 100 and position
            // 60 give 40, which is within the 40-item threshold, so the scan starts if both
            // VodTaskManager flags report done.
            int remainCount=itemCount-position;
            if(remainCount<=40
                    &&VodTaskManager.getInstance().isScanMoviesDone()
                    &&VodTaskManager.getInstance().isScanServerMoviesDone()){
                ItemCallback callback=(ItemCallback) preloadListener;
                // Each bind inside that window issues a call while both flags stay done. The
                // arguments come from the ItemCallback's owner: its filter kind, context, handler
                // with the LOAD_MOVIES message, and selected kid.
                VodTaskManager.getInstance()
                        .scanMovies(callback.owner.filterKind
                                ,callback.owner.getContext()
                                ,false
                                ,false
                                ,callback.owner.handler
                                ,MSG.LOAD_MOVIES
                                ,callback.owner.selectedKid);
            }
        }
    }

    /**
     * Out-of-range indexes are ignored. If the holder is not laid out yet, the code calls scrollToPosition and
     * then retries on a later post. If the holder is still missing then, nothing is focused and
     * selectedPosition keeps its old value.
     */
    public void focusItem(final int index){
        if(index<0||index>=itemCount){
            return;
        }
        selectedHolder=(MovieViewHolder)recyclerView.findViewHolderForAdapterPosition(index);
        if(null==selectedHolder){
            // Scrolling brings the target into layout; the posted runnable looks it up again on a
            // later pass of the message queue.
            recyclerView.scrollToPosition(index);
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    selectedHolder=(MovieViewHolder)recyclerView.findViewHolderForAdapterPosition(index);
                    if(selectedHolder!=null){
                        selectedPosition=index;
                        EXUtils.focusV(selectedHolder.itemView,true,true);
                        selectedHolder.setTitleSelected(true);
                    }
                }
            });
        }else{
            selectedPosition=index;
            EXUtils.focusV(selectedHolder.itemView,true,true);
            selectedHolder.setTitleSelected(true);
        }
    }

    public static final class MovieViewHolder extends RecyclerView.ViewHolder{
        public ImageView poster;
        public TextView titleView;
        public MovieViewHolder(View view){
            super(view);
            poster=(ImageView)view.findViewById(R.id.main_movie_img_v);
            titleView=(TextView)view.findViewById(R.id.main_movie_text_v);
        }

        public void setTitleSelected(boolean selected){
            titleView.setSelected(selected);
        }
    }

}
