/*
 * Runs a focus step for a KindAdapter. When the adapter has items, it focuses item 0, or, while
 * the parent blocks descendant focus, only recolours the selected title. selectedPosition then
 * becomes 0 either way.
 */
package adapters;

import android.view.ViewGroup;

public final class KindFocusTask implements Runnable {
    public final KindAdapter owner;
    public final int position;

    public KindFocusTask(KindAdapter owner) {
        this.owner = owner;
        this.position = 0;
    }

    @Override
    public void run() {
        if (owner.itemCount > 0) {
            if(owner.parentView.getDescendantFocusability()==ViewGroup.FOCUS_BLOCK_DESCENDANTS){
                // Reads selectedPosition before the reset below, so the recoloured title is the
                // previously selected one.
                KindAdapter.KindViewHolder holder = (KindAdapter.KindViewHolder) owner.recyclerView.findViewHolderForAdapterPosition(owner.selectedPosition);
                if (null != holder) {
                    holder.titleView.setTextColor(owner.selectedColor);
                }
            }
            else{
                owner.focusItem(position);
            }
        }
        owner.selectedPosition = position;
    }
}
