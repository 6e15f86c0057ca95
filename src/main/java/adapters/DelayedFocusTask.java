package adapters;

import androidx.recyclerview.widget.RecyclerView;

import com.rendara.utils.Utils;

/**
 * Focuses the item at a position: kind 0 through Utils.changeViewFocus, any other kind by a plain
 * requestFocus; both target a TitleRowAdapter.
 */
public final class DelayedFocusTask implements Runnable {
    public final RecyclerView.Adapter adapter;
    public final int position;
    public final int kind;

    public DelayedFocusTask(RecyclerView.Adapter adapter, int position, int kind) {
        this.kind = kind;
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void run() {
        // The adapter must be a TitleRowAdapter, or the cast throws. If no holder exists at the
        // position, nothing is focused.
        switch (kind) {
            case 0:
                // Only this path tolerates a null list.
                RecyclerView titleList = ((TitleRowAdapter) adapter).recyclerView;
                TitleRowAdapter.TitleViewHolder titleHolder = titleList == null ? null
                        : (TitleRowAdapter.TitleViewHolder) titleList.findViewHolderForAdapterPosition(position);
                if (titleHolder != null) {
                    Utils.changeViewFocus(titleHolder.itemView, true, true);
                }
                break;

            default:
                TitleRowAdapter.TitleViewHolder itemHolder = (TitleRowAdapter.TitleViewHolder) ((TitleRowAdapter) adapter)
                        .recyclerView.findViewHolderForAdapterPosition(position);
                if (itemHolder != null) {
                    // Page items only request focus, while title items go through
                    // Utils.changeViewFocus.
                    itemHolder.itemView.requestFocus();
                }
                break;
        }
    }
}
