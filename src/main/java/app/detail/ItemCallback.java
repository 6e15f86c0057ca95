package app.detail;

import adapters.ItemAdapter;

/**
 * Holds the filter fragment so item events can reach it.
 */
public final class ItemCallback implements ItemAdapter.OnItemListener {
    public final VodFilterFragment owner;
    public ItemCallback(VodFilterFragment owner) {
        this.owner = owner;
    }
}
