package app.detail;

// Re-applies the current selection of one of the owner's filter adapters, chosen by mode.
public final class DelayedRefresher implements Runnable {
    /**
     * Mode 0 picks the category adapter, 1 the area adapter, and any other value the year adapter.
     */
    public final int mode; public final VodFilterFragment owner;
    public DelayedRefresher(VodFilterFragment owner, int mode) { this.owner = owner; this.mode = mode; }
    @Override public final void run() {
        switch (mode) {
            case 0:
            {
                // Reads the adapter's current selectedPosition when run, not when posted.
                owner.categoryAdapter.focusPosition(owner.categoryAdapter.selectedPosition);
                break;
            }
            case 1:
            {
                owner.areaAdapter.focusPosition(owner.areaAdapter.selectedPosition);
                break;
            }
            default:
            {
                owner.yearAdapter.focusPosition(owner.yearAdapter.selectedPosition);
                break;
            }
        }
    }
}
