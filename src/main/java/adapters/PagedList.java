/*
 * Lists VODKind entries by name in a RecyclerView, each row inflated at one fixed width, with the
 * row at selectedPosition drawn in the highlight color. setItems installs a list, sets itemCount
 * from it and resets selection and focus to the first row, then rebinds. Every row shares one
 * click, focus and key listener, which map the row view to its adapter position and forward the
 * event to each registered ItemEventListener. The focus listener also sets the row text's selected
 * state as focus arrives and leaves. onAttachedToRecyclerView must run before any event or
 * focusPosition call, since they read recyclerView.
 */
package adapters;

import android.graphics.Color;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vallarex.VODKind;
import com.dream.hqyc.ai.R;

import java.util.ArrayList;

import listeners.ItemEventListener;
import utils.EXUtils;

public final class PagedList extends RecyclerView.Adapter {
  public int itemWidth;
  /**
   * Replaced only by setItems. The list passed there is stored as is, not copied.
   */
  public ArrayList<VODKind> items;
  public RecyclerView recyclerView;
  /**
   * Set by setItems to the list size; getItemCount, focusPosition and getKind all bound positions
   * with it.
   */
  public int itemCount;
  public PagedList.CategoryViewHolder selectedHolder;
  public PagedList.ClickListener clickListener;
  public int listenerCount;
  public int focusedPosition;
  public ArrayList rvItemListeners;
  public int selectedPosition;
  public int selectedTextColor;


  public PagedList(int itemWidth) {
    this.selectedTextColor = Color.parseColor("#2cfcf9");
    this.itemWidth = itemWidth;
    focusedPosition = -1;
    selectedPosition = -1;
    ClickListener clr = this.clickListener;
    if (clr != null) {
      clr.adapter = null;
      this.clickListener = null;
    }

    PagedList.KeyListener kr = this.keyListener;
    if (kr != null) {
      kr.adapter = null;
      this.keyListener = null;
    }

    PagedList.FocusListener fr = this.focusListener;
    if (fr != null) {
      fr.adapter = null;
      this.focusListener = null;
    }

    this.clickListener = new PagedList.ClickListener(this);
    this.keyListener = new PagedList.KeyListener(this);
    this.focusListener = new PagedList.FocusListener(this);
    ArrayList listeners = new ArrayList();
    this.rvItemListeners = listeners;

  }

  /**
   * Shared by every row like clickListener and created in the constructor.
   */
  public PagedList.FocusListener focusListener;
  public PagedList.KeyListener keyListener;

  @Override
  public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

    // The cast holds because onCreateViewHolder only ever makes CategoryViewHolder instances.
    PagedList.CategoryViewHolder categoryHolder = (PagedList.CategoryViewHolder) holder;
    VODKind category = items.get(position);
    categoryHolder.textView.setText( category.getName());

    boolean selected = false;
    if (position == this.selectedPosition) {
      selected = true;
    }

    // Color is set on each bind, because a recycled holder may still show another row's color.
    categoryHolder.applySelection(this, selected);
    View itemView = categoryHolder.itemView;
    if (itemView != null) {
      itemView.setOnClickListener(this.clickListener);
      categoryHolder.itemView.setOnFocusChangeListener(this.focusListener);
      categoryHolder.itemView.setOnKeyListener(this.keyListener);
    }

    if (selected) {

      this.selectedHolder = categoryHolder;
    }
  }

  @Override
  public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // attachToRoot false returns the row itself, with layout params from parent, which then get
    // itemWidth in pixels.
    View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.vod_filter_category_item, parent, false);
    ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
    layoutParams.width = this.itemWidth;
    itemView.setLayoutParams(layoutParams);
    return new PagedList.CategoryViewHolder(itemView);
  }

  /**
   * The previous list is cleared in place, so any other holder of it sees it empty. The list
   * already held is kept as it is, so passing it again refreshes the items.
   */
  public final void setItems(ArrayList vodKinds) {
    ArrayList previous = this.items;
    // If A holds 3 kinds and B holds 5, passing B empties A and itemCount becomes 5.
    if (previous != null && previous != vodKinds) {
      previous.clear();
      this.items = null;
    }

    this.items = vodKinds;
    int count;
    // A null list gives itemCount 0, so the list shows no rows.
    if (vodKinds == null) {
      count = 0;
    } else {
      count = vodKinds.size();
    }

    this.itemCount = count;
    // Both are reset to 0 even for an empty list; with entries, row 0 takes the highlight on the
    // next bind.
    this.selectedPosition = 0;
    this.focusedPosition = 0;
    // Rebinds every visible row so the new names and the highlight appear.
    this.notifyDataSetChanged();

  }

  public final void focusPosition(final int pos) {
    if (pos >= 0 && pos < this.itemCount) {
      PagedList.CategoryViewHolder holder = (PagedList.CategoryViewHolder) this.recyclerView.findViewHolderForAdapterPosition(pos);
      this.selectedHolder = holder;
      // selectedHolder is already replaced here, even when the lookup found nothing.
      if (holder == null) {
        // The item is not laid out yet: scroll to it and focus it on the next frame.
        this.recyclerView.scrollToPosition(pos);
        // If the row is still missing when the posted task runs, nothing is focused and
        // focusedPosition is left as before.
        this.recyclerView.post(new Runnable() {
          @Override
          public final void run() {
            selectedHolder = (PagedList.CategoryViewHolder) recyclerView.findViewHolderForAdapterPosition(pos);
            PagedList.CategoryViewHolder current = selectedHolder;
            if (current != null) {
              focusedPosition = pos;
              EXUtils.focusV(current.itemView, true, true);
            }
          }
        });
      } else {
        this.focusedPosition = pos;
        EXUtils.focusV(holder.itemView, true, true);
      }
    }
  }

  public void addRvItemListener(ItemEventListener listener) {
    // indexOf compares with equals, so a second add of the same listener is ignored and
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

  @Override
  public final int getItemCount() {
    return this.itemCount;
  }

  @Override
  public final void onAttachedToRecyclerView(RecyclerView recyclerView) {
    this.recyclerView = recyclerView;
  }

  public final VODKind getKind(int position) {
    // Bounds come from itemCount, so with itemCount 2 position 2 returns null without touching
    // items.
    return position >= 0 && this.itemCount > position ? this.items.get(position) : null;
  }

  public static final class ClickListener implements View.OnClickListener {
    public PagedList adapter;

    public ClickListener(PagedList pagedList) {
      this.adapter = pagedList;
    }

    @Override
    public final void onClick(View view) {
      if (this.adapter == null) {
        return;
      }

      // An exception from any listener, or a null recyclerView, ends dispatch for this click and
      // is dropped.
      try {
        int position = this.adapter.recyclerView.getChildAdapterPosition(view);
        int count = this.adapter.listenerCount;

        for (int k = 0; k < count; ++k) {
          ((ItemEventListener) this.adapter.rvItemListeners.get(k)).onItemClick(view, position);
        }
      } catch (Exception ignored) {
        ;
      }
    }
  }

  public static final class KeyListener implements View.OnKeyListener {
    public PagedList adapter;

    public KeyListener(PagedList pagedList) {
      this.adapter = pagedList;
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent event) {
      // Listeners see only key-down and multiple events, not ACTION_UP. Returning false never
      // consumes the key, so default handling such as focus movement still runs.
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
  }

  public static final class FocusListener implements View.OnFocusChangeListener {
    public PagedList adapter;

    public FocusListener(PagedList pagedList) {
      this.adapter = pagedList;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
      if (this.adapter == null) {
        return;
      }

      try {
        int position = this.adapter.recyclerView.getChildAdapterPosition(view);
        // A detached view yields position -1, so no holder is found and the selected-state step is
        // skipped, but listeners still get -1.
        PagedList.CategoryViewHolder holder = (PagedList.CategoryViewHolder) this.adapter.recyclerView.findViewHolderForAdapterPosition(position);
        if (holder != null) {
          // Runs for both gaining and losing focus, so only the focused row's text stays in the
          // selected state.
          holder.textView.setSelected(hasFocus);
        }

        // Only gaining focus goes to the listeners.
        if (hasFocus) {
          int count = this.adapter.listenerCount;

          for (int k = 0; k < count; ++k) {
            ((ItemEventListener) this.adapter.rvItemListeners.get(k)).onItemFocused(position);
          }
        }


      } catch (Exception ignored) {
        ;
      }
    }
  }

  public static final class CategoryViewHolder extends RecyclerView.ViewHolder {
    public TextView textView;

    public CategoryViewHolder(View view) {
      super(view);
      this.textView = (TextView) view.findViewById(R.id.vod_filter_category_item_text_v);
    }

    public final void applySelection(PagedList pagedList, boolean selected) {
      // Unselected items show white text.
      this.textView.setTextColor(selected ? pagedList.selectedTextColor : Color.WHITE);
    }


  }
}
