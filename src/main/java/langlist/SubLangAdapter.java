/*
 * The adapter lists language names, tints the row at selectedPosition, and reports taps as adapter
 * positions through one OnItemListener. A single ClickListener serves every row and works out the
 * position from the parent RecyclerView when the click happens, so recycled rows report their
 * current position.
 */
package langlist;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dream.hqyc.ai.R;

import java.util.ArrayList;

/**
 * The subtitle languages of the language popup; the chosen one is tinted.
 */
public class SubLangAdapter extends RecyclerView.Adapter<SubLangAdapter.Holder> {
    public ArrayList<String> items;
    /**
     * Read only in onBindViewHolder, so a change shows once the affected rows are bound again.
     */
    public int selectedPosition;
    public ClickListener clickListener;
    public OnItemListener listener;

    public interface OnItemListener {
        void onItemClick(int position);
    }

    /**
     * Holds the adapter in a field, and taps are ignored once owner or owner.listener is null.
     */
    public static final class ClickListener implements View.OnClickListener {
        public SubLangAdapter owner;

        public ClickListener(SubLangAdapter owner) {
            this.owner = owner;
        }

        @Override
        public final void onClick(View v) {
            if (owner == null || owner.listener == null || !(v.getParent() instanceof RecyclerView)) return;
            // NO_POSITION, as for a row being removed, is skipped below.
            int position = ((RecyclerView) v.getParent()).getChildAdapterPosition(v);
            if (position != RecyclerView.NO_POSITION) {
                owner.listener.onItemClick(position);
            }
        }
    }

    public static final class Holder extends RecyclerView.ViewHolder {
        public final TextView textView;

        public Holder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.sub_lang_item_text_v);
        }
    }

    public SubLangAdapter(ArrayList<String> items) {
        this.items = items;
        clickListener = new ClickListener(this);
    }

    /**
     * Clears only when the given instance is the current one, so an older owner cannot remove a
     * newer listener.
     */
    public void delListener(OnItemListener listener) {
        if (this.listener == listener) {
            this.listener = null;
        }
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sub_lang_item, parent, false);
        view.setOnClickListener(clickListener);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        holder.textView.setText(items.get(position));
        holder.textView.setTextColor(holder.itemView.getContext().getColor(
                position == selectedPosition ? R.color.player_option_selected : android.R.color.white));
    }

    @Override
    public int getItemCount() {
        // A null list shows as empty.
        return items == null ? 0 : items.size();
    }
}
