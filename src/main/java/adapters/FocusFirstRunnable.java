/*
 * Runs once after a posted layout pass. It looks up the movie row's holder at adapter position 0
 * and stores it as the adapter's focused holder, and if that holder exists it gives it focus and
 * highlights its title.
 */
package adapters;

import utils.EXUtils;

public final class FocusFirstRunnable implements Runnable {
    public final int position;

    public final MovieAdapter2 owner;

    @Override
    public void run() {
        owner.focusedHolder = (MovieAdapter2.MovieViewHolder) owner.recyclerView.findViewHolderForAdapterPosition(position);
        if ( owner.focusedHolder != null ) {
            EXUtils.focusV(owner.focusedHolder.itemView, true, true);
            owner.focusedHolder.setHighlighted(true);
        }
    }

    public FocusFirstRunnable(MovieAdapter2 adapter) {
        owner = adapter;
        position = 0;
    }
}
