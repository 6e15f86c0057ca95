package adapters;

import utils.EXUtils;

/**
 * Posted focus step for KeyPadAdapter. position is always 0, so it only ever focuses the first key
 * and records it in focusedPosition.
 */
public final class FocusPositionTask implements Runnable {

    public final KeyPadAdapter owner;
    public final int position;

    @Override
    public final void run() {
        this.owner.focusedHolder = (KeyPadAdapter.KeyViewHolder) this.owner.recyclerView.findViewHolderForAdapterPosition(position);
        if (this.owner.focusedHolder != null) {
            this.owner.focusedPosition = position;
            EXUtils.focusV(this.owner.focusedHolder.itemView, true, true);
        }
    }

    public FocusPositionTask(KeyPadAdapter owner) {
        this.owner = owner;
        this.position = 0;
    }

}
