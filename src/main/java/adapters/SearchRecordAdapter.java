/*
 * Shows saved search strings as text rows. Clicks, key-down events and focus gains are passed to
 * registered ItemEventListeners along with each row's adapter position. recyclerView is set only
 * when the adapter is attached, so the listeners and focusItem rely on attachment having already
 * happened. records and itemCount are read as set from outside, and getItemCount reports
 * itemCount, so records must hold at least that many strings. Focus marks a row's text as
 * selected, and focusItem can scroll to and focus a row that is off screen.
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

public final class SearchRecordAdapter extends RecyclerView.Adapter<SearchRecordAdapter.RecordViewHolder> {

    public ArrayList<String> records;

    /**
     * Reported to RecyclerView as the row count. It must not exceed records.size(), because
     * binding indexes records by position.
     */
    public int itemCount;

    /**
     * Kept equal to the size of itemListeners by add and remove. Every dispatch loop counts up to
     * this value.
     */
    public int listenerCount = 0;

    public RecyclerView recyclerView;

    /**
     * Starts at 0 and changes only when focusItem actually gives a row focus.
     */
    public int focusedPosition = 0;

    public RecordViewHolder focusedHolder;

    public ClickListener clickListener;

    public KeyListener keyListener;

    public FocusListener focusListener;

    public ArrayList itemListeners;

    public SearchRecordAdapter() {
        super();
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
        keyListener = kl;
        FocusListener fl = focusListener;
        if (fl != null) {
            fl.adapter = null;
            fl = null;
        }
        focusListener = fl;
        // One instance of each listener is shared by every row. Each one finds the row from the
        // view it receives.
        clickListener = new ClickListener(this);
        keyListener = new KeyListener(this);
        focusListener = new FocusListener(this);
        itemListeners = new ArrayList();
        Color.parseColor("#2cfcf9");
    }

    public void addRvItemListener(ItemEventListener listener) {
        if (listener == null) return;
        if (itemListeners == null) return;
        // The indexOf check makes registration idempotent: a second add of the same listener
        // changes neither the list nor the count.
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

    @Override
    public void onBindViewHolder(RecordViewHolder holder, int position) {
        // The text is reset on every bind, and the listeners are attached again, so a recycled row
        // reports its events to this adapter.
        holder.textView.setText(records.get(position));
        if (holder.itemView != null) {
            holder.itemView.setOnClickListener(clickListener);
            holder.itemView.setOnFocusChangeListener(focusListener);
            holder.itemView.setOnKeyListener(keyListener);
        }
    }

    public static final class ClickListener implements View.OnClickListener {
        public SearchRecordAdapter adapter;

        public ClickListener(SearchRecordAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public final void onClick(View v) {
            if (adapter == null) return;
            try {
                // Until onAttachedToRecyclerView runs, recyclerView is null; the resulting
                // exception is swallowed, and the click reaches no listener.
                int position = adapter.recyclerView.getChildAdapterPosition(v);
                int count = adapter.listenerCount;
                for (int i = 0; i < count; ++i) {
                    ((ItemEventListener) adapter.itemListeners.get(i)).onItemClick(v, position);
                }
            } catch (Exception ex) {
            }
        }
    }

    public static final class KeyListener implements View.OnKeyListener {
        public SearchRecordAdapter adapter;

        public KeyListener(SearchRecordAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public final boolean onKey(View v, int keyCode, KeyEvent event) {
            // Key-up events and a missing adapter return false at once. Key-down events are
            // forwarded but never consumed, so normal focus movement continues.
            if (event.getAction() == KeyEvent.ACTION_UP || adapter == null) return false;
            try {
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

    public static final class FocusListener implements View.OnFocusChangeListener {
        public SearchRecordAdapter adapter;

        public FocusListener(SearchRecordAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public final void onFocusChange(View v, boolean hasFocus) {
            if (this.adapter == null) return;
            try {
                int position = adapter.recyclerView.getChildAdapterPosition(v);
                // The text view's selected state follows focus in both directions, while listeners
                // hear only about gains.
                RecordViewHolder holder = (RecordViewHolder) adapter.recyclerView.findViewHolderForAdapterPosition(position);
                if (holder != null) {
                    holder.textView.setSelected(hasFocus);
                }
                if (hasFocus) {
                    int count = adapter.listenerCount;
                    for (int i = 0; i < count; ++i) {
                        ((ItemEventListener) adapter.itemListeners.get(i)).onItemFocused(position);
                    }
                }
            } catch (Exception ex) {
            }
        }
    }

    @Override
    public RecordViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The inflater comes from the parent's context on every call, so the constructor needs no
        // view.
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v = inflater.inflate(R.layout.vod_search_record_item, parent, false);
        // WRAP_CONTENT makes each record as wide as its text.
        ViewGroup.LayoutParams lp = v.getLayoutParams();
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        v.setLayoutParams(lp);
        return new RecordViewHolder(v);
    }

    public final void focusItem(final int position) {
        if (position >= 0 && position < itemCount) {
            // Positions outside 0 to itemCount - 1 do nothing.
            this.focusedHolder = (RecordViewHolder) this.recyclerView.findViewHolderForAdapterPosition(position);
            if (this.focusedHolder == null) {
                // A row that is not laid out is scrolled into view first. Focus is retried when
                // the posted runnable runs, and nothing happens if the holder is still missing
                // then.
                this.recyclerView.scrollToPosition(position);
                this.recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        focusedHolder = (RecordViewHolder) recyclerView.findViewHolderForAdapterPosition(position);
                        if (focusedHolder != null) {
                            focusedPosition = position;
                            EXUtils.focusV(focusedHolder.itemView, true, true);
                        }
                    }
                });
            } else {
                focusedPosition = position;
                EXUtils.focusV(focusedHolder.itemView, true, true);
            }
        }
    }

    @Override
    public final int getItemCount() {
        return this.itemCount;
    }

    public static final class RecordViewHolder extends RecyclerView.ViewHolder {

        public TextView textView;

        public RecordViewHolder(View itemView) {
            super(itemView);
            // The text view is looked up once per holder and reused on every bind.
            this.textView = (TextView) itemView.findViewById(R.id.vod_filter_category_item_text_v);
        }

    }

    @Override
    public final void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // The only place recyclerView is assigned; listener dispatch and focusItem need it.
        this.recyclerView = recyclerView;
    }

}
