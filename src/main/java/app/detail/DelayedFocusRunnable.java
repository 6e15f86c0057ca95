/*
 * Deferred focus step for a MainFragment, run whenever it is posted. The mode picks the action:
 * modes 0 and 2 refocus the kind list at its selected position, 1 selects the first movie, 3
 * reselects the stored movie index, and any other value requests focus on the root view.
 */
package app.detail;

public final class DelayedFocusRunnable implements Runnable {

    public final int mode;
    public final MainFragment owner;

    public DelayedFocusRunnable(MainFragment owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0:
                owner.kindAdapter.focusItem(owner.kindAdapter.selectedPosition);
                break;

            case 1:
                owner.movieAdapter.setSelection(0);
                break;

            case 2:
                owner.kindAdapter.focusItem(owner.kindAdapter.selectedPosition);
                break;

            case 3:
                owner.movieAdapter.setSelection(owner.movieAdapter.selectedIndex);
                break;

            default:
                owner.rootView.requestFocus();
                break;
        }
    }
}
