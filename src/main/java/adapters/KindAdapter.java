/*
 * Shows a list of VOD kind titles and fans item clicks, key presses and focus changes out to
 * registered ItemEventListener objects, passing each item's adapter position. One click, key and
 * focus listener object is created per adapter and attached to every bound item view; each holds a
 * back reference to the adapter and walks its listeners list up to listenerCount. The item count
 * comes from the itemCount field rather than from kinds, so callers set both. focusItem moves
 * focus to a kind and retries after a scroll when the item is not laid out yet.
 */
package adapters;

import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import listeners.ItemEventListener;

import com.vallarex.VODKind;
import com.dream.hqyc.ai.R;

import java.util.ArrayList;

import utils.EXUtils;

public final class KindAdapter extends RecyclerView.Adapter<KindAdapter.KindViewHolder> {
    public static final int DEFAULT_INDEX = 0;
    /**
     * Raw list of VODKind; onBindViewHolder casts each element and needs at least itemCount
     * entries.
     */
    public ArrayList kinds;
    public ArrayList listeners;
    /**
     * Kept equal to listeners.size() by addRvItemListener and delRvItemListener; the dispatch
     * loops count up to it.
     */
    public int listenerCount;
    public RecyclerView recyclerView;
    public ClickListener clickListener;
    public KeyListener keyListener;
    public FocusListener focusListener;
    /**
     * Parent of the list; KindFocusTask reads it to see whether it blocks focus on its
     * descendants.
     */
    public ViewGroup parentView;
    public int itemCount;
    /**
     * Adapter position of the last focused kind, set by focusItem and KindFocusTask.
     */
    public int selectedPosition;
    public KindViewHolder selectedHolder;
    /**
     * Text colour from main_kind_text_color. KindFocusTask applies it to the selected title when
     * focus is blocked.
     */
    public int selectedColor;

    /**
     * Ignores null and listeners already present, so each listener is notified at most once per
     * event.
     */
    public void addRvItemListener(ItemEventListener listener) {
        if(null!=listener){
            if(null!=listeners&&listeners.indexOf(listener)<0){
                listeners.add(listener);
                listenerCount++;
            }
        }
    }

    /**
     * Removes only a registered listener, so listenerCount cannot drop for an unknown one.
     */
    public void delRvItemListener(ItemEventListener listener) {
        if(null!=listener){
            if(null!=listeners&&listeners.indexOf(listener)>=0){
                listeners.remove(listener);
                listenerCount--;
            }
        }
    }

    /**
     * Marks the title of the item containing v as selected while it has focus. On gaining focus it
     * also reports the item's adapter position to each listener. Any exception in the lookup or
     * callbacks is caught and ignored.
     */
    public static final class FocusListener implements View.OnFocusChangeListener {
        public KindAdapter owner;
        public FocusListener(KindAdapter owner){this.owner=owner;}
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if(owner==null){
                return;
            }
            try{
                RecyclerView list=owner.recyclerView;
                View itemView = list.findContainingItemView(v);
                KindViewHolder holder = (KindViewHolder) (itemView == null ? null : list
                        .getChildViewHolder(itemView));
                if (null != holder.titleView){
                    holder.titleView.setSelected(hasFocus);
                }

                if(hasFocus){
                    // The position comes from v itself. onItemFocused is called in registration
                    // order.
                    int index = owner.recyclerView.getChildAdapterPosition(v);
                    for(int i=0,n=owner.listenerCount;i<n;i++){
                        ((ItemEventListener)owner.listeners.get(i)).onItemFocused(index);
                    }
                }
            }catch(Exception e){

            }

        }
    }

    /**
     * Forwards each key action other than ACTION_UP to every listener with the item's position and
     * key code. It returns false in every case, so the key is not consumed and normal focus
     * movement still runs.
     */
    public static final class KeyListener implements View.OnKeyListener {
        public KindAdapter owner;
        public KeyListener(KindAdapter owner){this.owner=owner;}
        @Override
        public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
            if(keyEvent.getAction()==KeyEvent.ACTION_UP){
                return false;
            }
            try{
                if(owner!=null){
                    int index = owner.recyclerView.getChildAdapterPosition(view);
                    for(int i=0,n=owner.listenerCount;i<n;i++){
                        ((ItemEventListener)owner.listeners.get(i)).onItemKey(index,keyCode);
                    }
                }
            }catch(Exception e){

            }

            return false;
        }
    }

    public static final class ClickListener implements View.OnClickListener {
        public KindAdapter owner;
        public ClickListener(KindAdapter owner){this.owner=owner;}
        @Override
        public void onClick(View v) {
            if(owner==null){
                return;
            }
            try{
                int index=owner.recyclerView.getChildAdapterPosition(v);
                for(int i=0,n=owner.listenerCount;i<n;i++){
                    ((ItemEventListener)owner.listeners.get(i)).onItemClick(v,index);
                }
            }catch(Exception e){

            }

        }
    }

    @Override
    public KindViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View kindItemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.main_kind_item, parent, false);
        ViewGroup.LayoutParams params = kindItemView.getLayoutParams();
        // WRAP_CONTENT makes each kind item as wide as its title, whatever width the layout file
        // sets.
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        kindItemView.setLayoutParams(params);
        return new KindViewHolder(kindItemView);
    }


    /**
     * Creates the shared listener objects and an empty listener list, then caches the list's
     * parent and the selected text colour from resources.
     */
    public KindAdapter(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        parentView = (ViewGroup) this.recyclerView.getParent();
        LayoutInflater.from(recyclerView.getContext());
        if (null != clickListener) {
            clickListener.owner = null;
            clickListener = null;
        }
        if (null != keyListener) {
            keyListener.owner = null;
            keyListener = null;
        }
        if (null != focusListener) {
            focusListener.owner = null;
            focusListener = null;
        }
        clickListener = new ClickListener(this);
        keyListener = new KeyListener(this);
        focusListener = new FocusListener(this);
        listeners = new ArrayList();
        selectedColor = recyclerView.getContext().getResources().getColor(R.color.main_kind_text_color);
    }

    @Override
    public void onBindViewHolder(KindViewHolder holder, int position) {
        VODKind kind = (VODKind) kinds.get(position);

        String title = kind.getName();
        holder.titleView.setText(title);
        if (null != holder.itemView) {
            // Each bind reattaches the three shared listeners, so recycled views keep dispatching
            // to this adapter.
            holder.itemView.setOnClickListener(clickListener);
            holder.itemView.setOnFocusChangeListener(focusListener);
            holder.itemView.setOnKeyListener(keyListener);
        }
    }

    @Override
    public int getItemCount() {
        // Not derived from kinds: the list shows 0 items until a caller sets itemCount.
        return itemCount;
    }

    /**
     * Out-of-range indexes are ignored. A holder that is not laid out yet is retried once on a
     * later post, after calling scrollToPosition. If it is still missing then, selectedPosition keeps its old
     * value.
     */
    public void focusItem(final int index) {
        if (index < 0 || index >= itemCount) {
            return;
        }
        selectedHolder = (KindViewHolder) recyclerView.findViewHolderForAdapterPosition(index);
        if (null == selectedHolder) {
            // Scroll first so the target can be laid out. The posted retry looks the holder up
            // again on a later pass of the message queue.
            recyclerView.scrollToPosition(index);
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    selectedHolder = (KindViewHolder) recyclerView.findViewHolderForAdapterPosition(index);
                    if (null != selectedHolder) {
                        selectedPosition = index;
                        EXUtils.focusV(selectedHolder.itemView, true, true);
                        if (null != selectedHolder.titleView) {
                            selectedHolder.titleView.setSelected(true);
                        }
                    }
                }
            });
            return;
        }

        selectedPosition = index;
        EXUtils.focusV(selectedHolder.itemView, true, true);
        if (null != selectedHolder.titleView) {
            selectedHolder.titleView.setSelected(true);
        }
    }

    public static final class KindViewHolder extends RecyclerView.ViewHolder {

        public TextView titleView;

        public KindViewHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.main_kind_text_item);
        }

    }
}
