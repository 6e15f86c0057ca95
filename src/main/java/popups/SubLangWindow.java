/*
 * Shows subtitle language names in a focusable popup list and maps a tapped row to the value at
 * the same index of a parallel value array. The constructor inflates the list, hooks an
 * ItemListener into the adapter and wraps the content in the popup. A click marks the row, posts a
 * HidePopupRunnable with mode 0 so the popup closes on a later pass of the list's message queue,
 * and then passes the chosen value to each registered callback.
 */
package popups;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dream.hqyc.ai.R;

import java.util.ArrayList;
import java.util.Arrays;

import langlist.SubLangAdapter;
import runnables.HidePopupRunnable;

/**
 * Popup list of subtitle languages (names from sub_name_arr, values from sub_val_arr); choosing
 * one closes it and tells every registered callback.
 */
public class SubLangWindow {
    /**
     * Each click walks a copy of this list, so a callback may add or remove listeners while it is
     * being notified.
     */
    public ArrayList<Callback> listeners = new ArrayList<>();
    public PopupWindow popupWindow;
    public RecyclerView recyclerView;
    public SubLangAdapter adapter;
    public ItemListener itemListener;
    /**
     * Indexed by adapter position, so its order must match the name array the adapter shows, and
     * it needs at least as many entries as there are names.
     */
    public String[] values;

    public interface Callback {
        void onSelect(String lang);
    }

    public static final class ItemListener implements SubLangAdapter.OnItemListener {
        public SubLangWindow owner;

        public ItemListener(SubLangWindow owner) {
            this.owner = owner;
        }

        @Override
        public final void onItemClick(int position) {
            // A listener with no owner or adapter ignores the click.
            if (owner == null || owner.adapter == null) return;
            owner.adapter.selectedPosition = position;
            owner.adapter.notifyDataSetChanged();
            // Posting the close lets the row's new selected state be drawn before the popup goes
            // away.
            owner.recyclerView.post(new HidePopupRunnable(owner, 0));
            for (Callback callback : new ArrayList<>(owner.listeners)) {
                callback.onSelect(owner.values[position]);
            }
        }
    }

    public SubLangWindow(Activity activity) {
        values = activity.getResources().getStringArray(R.array.sub_val_arr);
        View content = LayoutInflater.from(activity).inflate(R.layout.sub_lang_window, null);
        recyclerView = content.findViewById(R.id.sub_lang_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        adapter = new SubLangAdapter(new ArrayList<>(Arrays.asList(activity.getResources().getStringArray(R.array.sub_name_arr))));
        itemListener = new ItemListener(this);
        adapter.listener = itemListener;
        recyclerView.setAdapter(adapter);
        // The last argument makes the popup focusable, so it takes key and touch input while it is
        // shown.
        popupWindow = new PopupWindow(content,
                activity.getResources().getDimensionPixelSize(R.dimen.sub_lang_window_width),
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
    }
}
