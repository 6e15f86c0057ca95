/*
 * Shows a grid of keypad keys in a RecyclerView. The entries "del", "empty" and "ok" are drawn as
 * icons, and every other entry is drawn as its text. Each bound key view gets the same three
 * shared listener objects. Each listener looks up the view's adapter position and passes clicks,
 * key-down events or focus gains to every registered ItemEventListener in registration order. keys
 * and itemCount are read as they were set from outside, and getItemCount reports itemCount, so
 * keys must hold at least that many entries before the list lays out. FocusPositionTask writes
 * focusedHolder and focusedPosition when it focuses the first key.
 */
package adapters;

import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.coorchice.library.SuperTextView;
import com.dream.hqyc.ai.R;

import java.util.ArrayList;

import listeners.ItemEventListener;

public final class KeyPadAdapter extends RecyclerView.Adapter<KeyPadAdapter.KeyViewHolder> {

    public String[] keys;

    /**
     * Number of entries in itemListeners. Add and remove keep it equal to the list size, and the
     * dispatch loops count up to it rather than reading the list's size.
     */
    public int listenerCount = 0;

    /**
     * Row count reported to RecyclerView. onBindViewHolder uses each position as an index into
     * keys, so this must not exceed keys.length.
     */
    public int itemCount;

    public int focusedPosition;

    public boolean fullKeyboard;

    public ArrayList itemListeners;

    public RecyclerView recyclerView;

    public LayoutInflater inflater;

    public KeyViewHolder focusedHolder;

    public ClickListener clickListener;

    public KeyListener keyListener;

    public FocusListener focusListener;

    public KeyPadAdapter(RecyclerView recyclerView) {
        super();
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
        // One instance of each listener serves every row. None of them stores a position; each
        // works out the row from the view it is handed.
        clickListener = new ClickListener(this);
        keyListener = new KeyListener(this);
        focusListener = new FocusListener(this);
        itemListeners = new ArrayList();
    }

    @Override
    public final int getItemViewType(int position) {
        // Both branches return a layout id, and onCreateViewHolder inflates viewType as that id,
        // so the view type and the layout are the same value.
        return this.fullKeyboard ? R.layout.search_key_full_item : R.layout.search_key_t9_item;
    }

    @Override
    public KeyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 创建视图
        View view = inflater.inflate(viewType, parent, false);
        return new KeyViewHolder(view);
    }

    @Override
    public final int getItemCount() {
        return this.itemCount;
    }

    @Override
    public final void onBindViewHolder(KeyViewHolder holder, int position) {
        String key = this.keys[position];
        SuperTextView text = (SuperTextView) holder.itemView;
        // The three reserved words select an icon with setShowState(true). Any other string is
        // shown as text with the state off. key must not be null, because equals is called on it.
        if (key.equals("del")) {
            text.setShowState(true);
            text.setDrawable(R.drawable.search_backspace);
        } else if (key.equals("empty")) {
            text.setShowState(true);
            text.setDrawable(R.drawable.search_clear);
        } else if (key.equals("ok")) {
            text.setShowState(true);
            text.setDrawable(R.drawable.search_btn_icon_nof);
        } else {
            text.setShowState(false);
            text.setText(key);
        }
        // Listeners are set again on every bind, so a recycled view always carries this adapter's
        // shared listeners.
        holder.itemView.setOnClickListener(clickListener);
        holder.itemView.setOnFocusChangeListener(focusListener);
        holder.itemView.setOnKeyListener(keyListener);
    }

    public static final class KeyViewHolder extends RecyclerView.ViewHolder {

        public KeyViewHolder(View itemView) {
            super(itemView);
        }

    }

    public void addRvItemListener(ItemEventListener listener) {
        if (listener == null) return;
        if (itemListeners == null) return;
        // The indexOf check makes registration idempotent: adding the same listener twice leaves
        // one entry and the count unchanged.
        if (itemListeners.indexOf(listener) < 0) {
            itemListeners.add(listener);
            listenerCount++;
        }
    }

    public void delRvItemListener(ItemEventListener listener) {
        if (listener == null) return;
        if (itemListeners == null) return;
        // Removing a listener that was never registered does nothing, so listenerCount stays equal
        // to the list size.
        if (itemListeners.indexOf(listener) >= 0) {
            itemListeners.remove(listener);
            listenerCount--;
        }
    }

    public static final class FocusListener implements View.OnFocusChangeListener {
        public KeyPadAdapter adapter;

        public FocusListener(KeyPadAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public final void onFocusChange(View v, boolean hasFocus) {
            // Focus loss returns early, so listeners hear only about focus gains.
            if (this.adapter == null) return;
            if (!hasFocus) return;
            try {
                // For a view that is no longer bound, getChildAdapterPosition gives
                // RecyclerView.NO_POSITION (-1), and that value is passed on unchanged. Any
                // exception, including one thrown by a listener, ends the loop silently, so later
                // listeners miss that event.
                int position = adapter.recyclerView.getChildAdapterPosition(v);
                int count = adapter.listenerCount;
                for (int i = 0; i < count; ++i) {
                    ((ItemEventListener) adapter.itemListeners.get(i)).onItemFocused(position);
                }
            } catch (Exception ex) {
            }
        }
    }

    public static final class KeyListener implements View.OnKeyListener {
        public KeyPadAdapter adapter;

        public KeyListener(KeyPadAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public final boolean onKey(View v, int keyCode, KeyEvent event) {
            // Key-up is ignored. false is always returned so arrow keys still move focus.
            if (event.getAction() == KeyEvent.ACTION_UP || adapter == null) return false;
            try {
                // Each listener receives the row position and the raw keyCode, such as
                // KEYCODE_DPAD_CENTER, in registration order.
                int position = adapter.recyclerView.getChildAdapterPosition(v);
                int count = adapter.listenerCount;
                for (int i = 0; i < count; ++i) {
                    ((ItemEventListener) adapter.itemListeners.get(i)).onItemKey(position, keyCode);
                }
            } catch (Exception ex) {
            }
            return false;
        }
    }

    public static final class ClickListener implements View.OnClickListener {
        public KeyPadAdapter adapter;

        public ClickListener(KeyPadAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public final void onClick(View v) {
            if (adapter == null) return;
            try {
                // Clicks also pass the clicked view, so a listener can read the key's contents. An
                // exception stops the dispatch here the same way it does in the other two
                // listeners.
                int position = adapter.recyclerView.getChildAdapterPosition(v);
                int count = adapter.listenerCount;
                for (int i = 0; i < count; ++i) {
                    ((ItemEventListener) adapter.itemListeners.get(i)).onItemClick(v, position);
                }
            } catch (Exception ex) {
            }
        }
    }

}
