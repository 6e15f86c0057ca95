/*
 * Shows a window of numbered episodes, absolute indexes startIndex to endIndex-1, each labelled
 * with its 1-based episode number. Each row's click, focus-gain and key-down events are forwarded,
 * with the row's adapter position, to every registered ItemEventListener. loadDatas sets the
 * window and the episode to tint, rebinds all rows and posts a DeferredSelectRunnable.
 * setSelection focuses a row, scrolling first and retrying in a posted Runnable when the row is
 * not laid out. recyclerView comes from onAttachedToRecyclerView, so loadDatas and setSelection
 * need the adapter attached first.
 */
package adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dream.hqyc.ai.R;
import com.rendara.utils.MLog;

import java.util.ArrayList;

import listeners.ItemEventListener;
import utils.EXUtils;

/**
 * |--------------------------------------------------------------------------
 * | @description:剧集 Adapter
 * |--------------------------------------------------------------------------
 */
public final class EpisodeAdapter extends RecyclerView.Adapter<EpisodeAdapter.EpisodeHolder> {

    public EpisodeClickListener clickListener;
    public EpisodeFocusListener focusListener;
    public EpisodeKeyListener keyListener;

    /**
     * Holder bound to the initPosition episode at its latest bind; loadDatas clears it.
     */
    public EpisodeHolder focusedHolder;
    /**
     * 列表项数
     */
    public int itemCount;
    /**
     * Holds ItemEventListener objects; the event loops walk it up to listenerCount, so add and del
     * change both together.
     */
    public ArrayList listeners;
    public int listenerCount;
    public RecyclerView recyclerView;

    public EpisodeHolder selectedHolder;
    /**
     * Text color of the tinted episode, read once in the constructor; other rows are white.
     */
    public int selectedColor;
    /**
     * Absolute episode index shown at adapter position 0.
     */
    public int startIndex;
    /**
     * Exclusive end of the window; the row count is endIndex minus startIndex.
     */
    public int endIndex;
    /**
     * Absolute episode index to tint. It is compared with startIndex + position, not with an
     * adapter position.
     */
    public int initPosition;

    public EpisodeAdapter(Context context) {

        if (this.clickListener != null) {
            this.clickListener.adapter = null;
            this.clickListener = null;
        }

        if (this.keyListener != null) {
            this.keyListener.adapter = null;
            this.keyListener = null;
        }

        if (this.focusListener !=null) {
            this.focusListener.adapter = null;
            this.focusListener = null;
        }

        // Each listener keeps this adapter to read recyclerView, listeners, listenerCount and
        // itemCount on row events.
        this.clickListener = new EpisodeClickListener(this);
        this.keyListener = new EpisodeKeyListener(this);
        this.focusListener  = new EpisodeFocusListener(this);
        listeners = new ArrayList();

        selectedColor = context.getResources().getColor(R.color.detail_cardView_select);
    }

    public void addRvItemListener(ItemEventListener listener) {
        // indexOf compares with equals, so duplicates are refused and listenerCount stays equal to
        // the list size.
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
    public EpisodeHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.juji_item_layout, parent, false);
        return new EpisodeHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull EpisodeHolder holder, int position) {
        // Positions are relative to the window. With startIndex 20, position 0 is index 20 and
        // shows "21".
        int index = startIndex + position;
        holder.textView.setText(String.valueOf(index + 1));
        // The color is set on every bind, so a recycled holder tinted for another episode is reset
        // to white.
        boolean isInitPos = index == initPosition;
        if (isInitPos) {
            focusedHolder = holder;
        }
        holder.applyFocusColor(this, isInitPos);

        if (holder.itemView != null) {
            // Listeners are set on itemView, the row root, so getChildAdapterPosition resolves the
            // row.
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
     * 保存传入的 RecyclerView
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    /**
     * Replaces the visible window. Example: start 30, end 60, initialPosition 35 gives 30 rows
     * labelled 31 to 60, and the row labelled 36 is tinted at bind.
     */
    public final void loadDatas(int startIndex, int endIndex, int initialPosition) {

        MLog.d("e", String.format("loadDatas start=%d end=%d initPos=%d reqFocus=%b", new Object[]{
                Integer.valueOf(startIndex),
                Integer.valueOf(endIndex),
                Integer.valueOf(initialPosition),
                Boolean.valueOf(false)
        }));

        // Any held holder belongs to the old window, so it is dropped before notifyDataSetChanged
        // rebinds every row.
        selectedHolder = null;
        focusedHolder = null;
        this.startIndex = startIndex;
        this.endIndex = endIndex;
        // endIndex is exclusive; equal start and end give an empty list.
        itemCount = endIndex - startIndex;
        this.initPosition = initialPosition;
        notifyDataSetChanged();
        // post defers the runnable until after this call returns, passing initPosition as it
        // stands now.
        this.recyclerView.post(new DeferredSelectRunnable(this, initPosition));
    }

    /**
     * Focuses the row at an adapter position; values outside 0 to itemCount-1 are ignored. A
     * laid-out row is focused at once. Otherwise the list scrolls and the lookup is retried in a
     * posted Runnable; if the holder is still missing then, nothing changes. No index is stored
     * and no row is recolored here.
     */
    public final void setSelection(final int position) {
        MLog.d("e", String.format("setSelection %d", new Object[]{Integer.valueOf(position)}));
        if (position >= 0 && position < itemCount) {

            this.selectedHolder = (EpisodeHolder) recyclerView.findViewHolderForAdapterPosition(position);
            if (this.selectedHolder == null) {
                recyclerView.scrollToPosition(position);
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        selectedHolder = (EpisodeHolder) recyclerView.findViewHolderForAdapterPosition(position);
                        if (selectedHolder != null) {
                            EXUtils.focusV(selectedHolder.itemView, true, true);
                        }
                    }
                });
            } else {
                EXUtils.focusV(this.selectedHolder.itemView, true, true);
            }
        }
    }

    /**
     * 剧集 ViewHolder
     */
    public static final class EpisodeHolder extends RecyclerView.ViewHolder {

        public TextView textView;

        public EpisodeHolder(@NonNull View itemView) {
            super(itemView);
            // The episode label is the child view with id juji_item, not the row root.
            this.textView = itemView.findViewById(R.id.juji_item);
        }

        public void applyFocusColor(EpisodeAdapter adapter, boolean isFocused) {
            textView.setTextColor(isFocused ? adapter.selectedColor : Color.WHITE);
        }

    }

    /**
     * 单击事件
     */
    public static final class EpisodeClickListener implements View.OnClickListener {

        public EpisodeAdapter adapter;

        public EpisodeClickListener(EpisodeAdapter adapter) {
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
    public static final class EpisodeFocusListener implements View.OnFocusChangeListener {

        public EpisodeAdapter adapter;

        public EpisodeFocusListener(EpisodeAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (adapter == null) {
                return;
            }
            // Only focus gain is reported; losing focus does nothing.
            if (hasFocus) {
                try {
                    int position = adapter.recyclerView.getChildAdapterPosition(v);
                    int count = adapter.listenerCount;
                    for (int i = 0; i < count; i++) {
                        ItemEventListener itemListener = (ItemEventListener) adapter.listeners.get(i);
                        itemListener.onItemFocused(position);
                    }
                } catch (Exception unused) {
                }
            }

        }
    }

    /**
     * 按键事件
     */
    public static final class EpisodeKeyListener implements View.OnKeyListener {

        public EpisodeAdapter adapter;

        public EpisodeKeyListener(EpisodeAdapter adapter) {
            this.adapter = adapter;
        }


        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Key-down and repeat events pass this check; ACTION_UP events are ignored.
            if (event.getAction() != KeyEvent.ACTION_UP && adapter != null) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    int position = adapter.recyclerView.getChildAdapterPosition(v);
                    // DPAD_RIGHT on the last row is consumed, so focus does not leave the list's
                    // end and no listener hears the key.
                    if (position == adapter.itemCount - 1) {
                        return true;
                    }
                }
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
            // Returning false lets default focus navigation still handle the key after the
            // listeners have seen it.
            return false;
        }
    }
}
