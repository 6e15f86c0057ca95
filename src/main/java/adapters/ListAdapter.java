/*
 * Feeds a RecyclerView with rows of plain strings, each row inflated at one fixed width, and tints
 * the row at selectedPosition with the highlight color. The constructor builds one click, focus
 * and key listener, and every bound row shares them; each turns its view into an adapter position
 * and passes the event to every registered ItemEventListener. onAttachedToRecyclerView must run
 * before any event or focusPosition call, since both read recyclerView. Callers fill items and set
 * itemCount themselves, and itemCount must never exceed items.size().
 */
package adapters;

import android.graphics.Color;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dream.hqyc.ai.R;

import java.util.ArrayList;

import listeners.ItemEventListener;
import utils.EXUtils;

public final class ListAdapter extends RecyclerView.Adapter<ListAdapter.TextViewHolder> {
    public ArrayList<String> items = new ArrayList<>();
    public RecyclerView recyclerView;
    public TextViewHolder selectedHolder;
    public ClickListener clickListener;
    public FocusListener focusListener;
    public KeyListener keyListener;
    /**
     * Registered ItemEventListener objects in the order they were added; dispatch walks them by
     * index.
     */
    public ArrayList rvItemListeners;
    /**
     * Kept equal to rvItemListeners.size() by addRvItemListener and delRvItemListener; every
     * dispatch loop uses it as its bound.
     */
    public int listenerCount;
    /**
     * Read only in onBindViewHolder. Nothing in this class moves it from -1, so no row gets the
     * highlight unless other code sets it.
     */
    public int selectedPosition;
    /**
     * Updated only by focusPosition once a row really takes focus; the listeners never change it.
     */
    public int focusedPosition;
    /**
     * Returned by getItemCount and used as focusPosition's upper bound; it is not derived from
     * items.
     */
    public int itemCount;
    public int selectedTextColor;
    public int itemWidth;


    public ListAdapter(int itemWidth) {
        this.itemWidth = itemWidth;
        focusedPosition = -1;
        selectedPosition = -1;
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
        // Each listener holds a back reference to this adapter and returns early if that reference
        // is null.
        this.clickListener = new ClickListener(this);
        this.keyListener = new KeyListener(this);
        this.focusListener = new FocusListener(this);
        this.rvItemListeners = new ArrayList();
        this.selectedTextColor = Color.parseColor("#2cfcf9");
    }


    @Override
    public final void onBindViewHolder(TextViewHolder holder, int position) {
        // Binding is driven by itemCount, so an itemCount larger than items.size() throws
        // IndexOutOfBoundsException here.
        holder.textView.setText(items.get(position));
        boolean selected = false;
        if(position == selectedPosition){
            selected = true;
        }
        // A recycled holder may still carry another row's color, so every bind sets the color,
        // either the highlight or white.
        holder.applySelection(this, selected);
        if(holder.itemView != null){
            holder.itemView.setOnClickListener(this.clickListener);
            holder.itemView.setOnFocusChangeListener(this.focusListener);
            holder.itemView.setOnKeyListener(this.keyListener);
        }

        // Only a bind of the selected position updates selectedHolder; binds of other rows leave
        // it as it was.
        if(selected){
            this.selectedHolder = holder;
        }
    }


    public static final class ClickListener implements View.OnClickListener {

        public ListAdapter adapter;

        @Override
        public final void onClick(View view) {
            if (this.adapter == null) {
                return;
            }

            // Any exception, whether from a listener or from a null recyclerView before
            // attachment, ends dispatch for this click and is dropped, so later listeners miss the
            // event.
            try {
                // Gives RecyclerView.NO_POSITION (-1) when the view is not a current child, and
                // listeners still receive that value.
                int position = this.adapter.recyclerView.getChildAdapterPosition(view);
                int count = this.adapter.listenerCount;

                for (int k = 0; k < count; ++k) {
                    ((ItemEventListener) this.adapter.rvItemListeners.get(k)).onItemClick(view, position);
                }
            } catch (Exception ignored) {
                ;
            }
        }

        public ClickListener(ListAdapter listAdapter) {
            this.adapter = listAdapter;
        }
    }

    @Override
    public final void onAttachedToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }


    @Override
    public final TextViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With attachToRoot false the row itself is returned, carrying layout params made by
        // parent, which then get the fixed width in pixels.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.vod_filter_category_item, parent, false);
        ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
        layoutParams.width = itemWidth;
        itemView.setLayoutParams(layoutParams);
        return new TextViewHolder(itemView);
    }

    public final void focusPosition(final int position) {
        // With itemCount 5, positions 0 to 4 go ahead, while -1 or 5 do nothing at all.
        if (position >= 0 && position < itemCount) {
            TextViewHolder holder = (TextViewHolder) recyclerView.findViewHolderForAdapterPosition(position);
            // selectedHolder is replaced even when the lookup returns null.
            this.selectedHolder = holder;
            if (holder == null) {
                // The item is not laid out yet: scroll to it and focus it on the next frame.
                this.recyclerView.scrollToPosition(position);
                // If the row is still not laid out when the posted task runs, nothing is focused
                // and focusedPosition keeps its old value.
                this.recyclerView.post(new Runnable() {
                   @Override
                   public final void run() {
                        selectedHolder = (TextViewHolder) recyclerView.findViewHolderForAdapterPosition(position);
                        RecyclerView.ViewHolder holder = ListAdapter.this.selectedHolder;
                        if (holder != null) {
                            focusedPosition = position;
                            EXUtils.focusV(holder.itemView, true, true);
                        }
                    }
                });
            } else {
                this.focusedPosition = position;
                EXUtils.focusV(holder.itemView, true, true);
            }
        }
    }

    @Override
    public final int getItemCount() {
        return this.itemCount;
    }

    public static final class KeyListener implements View.OnKeyListener {

        public ListAdapter adapter;

        @Override
        public final boolean onKey(View view, int keyCode, KeyEvent event) {
            // Listeners see only key-down and multiple events, not ACTION_UP. Returning false never
            // consumes the key.
            if (event.getAction() != KeyEvent.ACTION_UP && this.adapter != null) {
                try {
                    int position = this.adapter.recyclerView.getChildAdapterPosition(view);
                    int count = this.adapter.listenerCount;

                    for (int k = 0; k < count; ++k) {
                        ((ItemEventListener) this.adapter.rvItemListeners.get(k)).onItemKey(position, keyCode);
                    }
                } catch (Exception ignored) {
                    ;
                }
            }

            return false;
        }

        public KeyListener(ListAdapter listAdapter) {
            this.adapter = listAdapter;
        }
    }

    public static final class TextViewHolder extends RecyclerView.ViewHolder {
        public TextView textView;

        public final void applySelection(ListAdapter listAdapter, boolean selected) {
            // Unselected items show white text.
            this.textView.setTextColor(selected ? listAdapter.selectedTextColor : Color.WHITE);
        }


        public TextViewHolder(View view) {
            super(view);
            this.textView = (TextView) view.findViewById(R.id.vod_filter_category_item_text_v);
        }
    }

    public static final class FocusListener implements View.OnFocusChangeListener {

        public ListAdapter adapter;

        @Override
        public final void onFocusChange(View view, boolean hasFocus) {
            if (this.adapter == null) {
                return;
            }

            // Only gaining focus is reported; losing focus sends nothing to the listeners.
            if (hasFocus) {
                try {
                    int position = this.adapter.recyclerView.getChildAdapterPosition(view);
                    int count = this.adapter.listenerCount;
                    for (int k = 0; k < count; ++k) {
                        ((ItemEventListener) this.adapter.rvItemListeners.get(k)).onItemFocused(position);
                    }
                } catch (Exception ignored) {
                    ;
                }
            }

        }

        public FocusListener(ListAdapter listAdapter) {
            this.adapter = listAdapter;
        }
    }

    public void addRvItemListener(ItemEventListener listener) {
        // indexOf compares with equals, so a listener already present is not added twice and
        // listenerCount stays in step.
        if (listener != null && this.rvItemListeners != null && this.rvItemListeners.indexOf(listener) < 0) {
            this.rvItemListeners.add(listener);
            this.listenerCount++;
        }
    }

    public void delRvItemListener(ItemEventListener listener) {
        // remove(Object) drops the first equal entry, which matches the single decrement.
        if (listener != null && this.rvItemListeners != null && this.rvItemListeners.indexOf(listener) >= 0) {
            this.rvItemListeners.remove(listener);
            this.listenerCount--;
        }
    }


}
