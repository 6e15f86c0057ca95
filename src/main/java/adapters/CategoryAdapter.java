/*
 * Binds a list of category strings to TextView rows and forwards each row's click, focus-gain and
 * key-down events, with the row's adapter position, to every registered ItemEventListener. One
 * click, one focus and one key listener per adapter are attached to every bound row, and each
 * finds the row's position through the stored RecyclerView. Two indexes are kept: sourceSelIndex
 * picks the row tinted with selectedColor at bind time, and selectedIndex records the row last
 * chosen by setSelection, setSelIndex or setSrcSelIndex. Those selection calls need recyclerView,
 * which onAttachedToRecyclerView assigns, so the adapter must be attached first.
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
import java.util.List;

import listeners.ItemEventListener;
import utils.EXUtils;

public final class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryHolder> {

    /**
     * Shared by every bound row; each listener keeps a back-reference to this adapter and does
     * nothing while that reference is null.
     */
    public CategoryClickListener clickListener;

    public CategoryFocusListener focusListener;

    public CategoryKeyListener keyListener;
    /**
     * Row count reported to RecyclerView. It is kept apart from items, so it must not exceed
     * items.size() or onBindViewHolder throws IndexOutOfBoundsException.
     */
    public int itemCount;
    public CategoryHolder selectedHolder;
    public int selectedIndex;
    public CategoryHolder focusedHolder;
    public List<String> items;
    /**
     * Holds ItemEventListener objects. The event loops walk it up to listenerCount rather than its
     * size, so add and del update both together.
     */
    public ArrayList listeners;
    public int listenerCount;
    /**
     * Text color of the tinted row, read from resources once in the constructor; every other row
     * is drawn white.
     */
    public int selectedColor;
    /**
     * Adapter position of the tinted row; -1 marks none, since no adapter position is negative.
     */
    public int sourceSelIndex;
    public RecyclerView recyclerView;


    public CategoryAdapter(Context context) {


        if(this.clickListener!=null){
            this.clickListener.adapter = null;
            this.clickListener = null;
        }

        if(this.keyListener!=null){
            this.keyListener.adapter = null;
            this.keyListener = null;
        }

        if(this.focusListener !=null){
            this.focusListener.adapter = null;
            this.focusListener = null;
        }
        // Each listener is given this adapter so it can read recyclerView, listeners,
        // listenerCount and itemCount when a row event arrives.
        this.clickListener = new CategoryClickListener(this);
        this.keyListener = new CategoryKeyListener(this);
        this.focusListener  = new CategoryFocusListener(this);

        listeners = new ArrayList();

        selectedColor = context.getResources().getColor(R.color.detail_cardView_select);

        sourceSelIndex = -1;
    }



    public void addRvItemListener(ItemEventListener listener) {
        // indexOf compares with equals, so a listener already present is not added twice and
        // listenerCount stays equal to the list size.
        if (listener != null && listeners != null && listeners.indexOf(listener) < 0) {
            listeners.add(listener);
            listenerCount++;
        }
    }

    public void delRvItemListener(ItemEventListener listener) {
        // Removing a listener that is absent changes nothing, so listenerCount cannot drop below
        // the list size.
        if (listener != null && listeners != null && listeners.indexOf(listener) >= 0) {
            listeners.remove(listener);
            listenerCount--;
        }
    }

    @Override
    public CategoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.juji_cate_layout, parent, false);
        return new CategoryHolder(view);
    }

    @Override
    public void onBindViewHolder(CategoryHolder holder, int position) {
        // The color is set on every bind, so a recycled holder that was tinted for another
        // position is reset to white here.
        boolean isSelected = (position == sourceSelIndex);
        if (isSelected) {
            focusedHolder = holder;
        }
        holder.applyFocusColor(this, isSelected);

        // The position indexes items directly, so items must hold at least itemCount strings.
        String item = items.get(position);
        holder.textView.setText(item);

        if (holder.textView != null) {
            // The listeners go on the TextView, which is the row's itemView, so
            // getChildAdapterPosition inside them receives the row view.
            holder.textView.setOnClickListener(clickListener);
            holder.textView.setOnFocusChangeListener(focusListener);
            holder.textView.setOnKeyListener(keyListener);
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
     * Focuses the row at position; values outside 0 to itemCount-1 are ignored. A laid-out row is
     * focused at once. Otherwise the list scrolls to it and the lookup is retried in a Runnable
     * posted to the list. Example: with itemCount 8 and row 6 off screen, the scroll is requested,
     * the posted lookup finds the holder, selectedIndex becomes 6 and focus moves there; if the
     * holder is still missing then, nothing changes.
     */
    public final void setSelection(final int position) {
        MLog.d("c", String.format("setSelection %d", new Object[]{Integer.valueOf(position)}));
        if (position >= 0 && position < itemCount) {
            this.selectedHolder = (CategoryHolder) recyclerView.findViewHolderForAdapterPosition(position);
            if (this.selectedHolder == null) {
                recyclerView.scrollToPosition(position);
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        selectedHolder = (CategoryHolder) recyclerView.findViewHolderForAdapterPosition(position);
                        if (selectedHolder != null) {
                            selectedIndex = position;
                            EXUtils.focusV(selectedHolder.itemView, true, true);
                        }
                    }
                });
            } else {
                recyclerView.scrollToPosition(position);
                selectedIndex = position;
                EXUtils.focusV(this.selectedHolder.itemView, true, true);
            }
        }
    }

    /**
     * Records the index only; focus and row colors are left as they are.
     */
    public void setSelIndex(int index) {
        MLog.d("c", String.format("setSelIndex %d", new Object[]{Integer.valueOf(index)}));
        this.selectedIndex = index;
    }

    /**
     * This sets the tinted source index and selectedIndex together. If a holder is found, it is
     * recolored at once, and so is the one tinted before. Otherwise the tint is applied when the row is next bound, through
     * sourceSelIndex.
     */
    public void setSrcSelIndex(int index) {
        MLog.d("c", String.format("setSrcSelIndex %d", new Object[]{Integer.valueOf(index)}));
        // While sourceSelIndex is still -1 no holder is found, so the first call only tints the
        // new row.
        CategoryHolder previous = (CategoryHolder) this.recyclerView.findViewHolderForAdapterPosition(this.sourceSelIndex);
        if (previous != null) {
            previous.applyFocusColor(this, false);
        }
        this.sourceSelIndex = index;
        this.selectedIndex = index;

        this.selectedHolder = (CategoryHolder) this.recyclerView.findViewHolderForAdapterPosition(selectedIndex);
        if (this.selectedHolder != null) {
            this.selectedHolder.applyFocusColor(this, true);
        }

    }

    /**
     * VOD分类 ViewHolder
     */
    public static final class CategoryHolder extends RecyclerView.ViewHolder {

        public TextView textView;

        public CategoryHolder(@NonNull View itemView) {
            super(itemView);
            // The row layout's root must itself be a TextView, or this cast throws
            // ClassCastException.
            textView = (TextView) itemView;
        }

        /**
         * Both states go through this one method: selectedColor for true, white for false.
         */
        public void applyFocusColor(CategoryAdapter adapter, boolean isFocused) {
            textView.setTextColor(isFocused ? adapter.selectedColor : Color.WHITE);
        }
    }


    /**
     * 单击事件
     */
   public static final class CategoryClickListener implements View.OnClickListener {

        public CategoryAdapter adapter;

        public CategoryClickListener(CategoryAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public void onClick(View v) {
            if (adapter == null) {
                return;
            }
            try {
                // An exception from the lookup or from any listener ends the loop and is dropped,
                // so the listeners after it are not told of this click.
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
    public static final class CategoryFocusListener implements View.OnFocusChangeListener {

        public CategoryAdapter adapter;

        public CategoryFocusListener(CategoryAdapter adapter) {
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
    public static final class CategoryKeyListener implements View.OnKeyListener {

        public CategoryAdapter adapter;

        public CategoryKeyListener(CategoryAdapter adapter) {
            this.adapter = adapter;
        }


        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Key-down and repeat events pass this check; ACTION_UP events are ignored.
            if (event.getAction() != KeyEvent.ACTION_UP && adapter != null) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    int position = adapter.recyclerView.getChildAdapterPosition(v);
                    // DPAD_RIGHT on the last row is consumed. With itemCount 5, position 4 returns
                    // true, so focus stays put and no listener hears the key.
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
            // Returning false leaves the event to the default focus handling, so listeners observe
            // keys without consuming them.
            return false;
        }
    }
}
