/*
 * Carries an EpisodeAdapter and a position to a later turn of the UI thread; run calls
 * setSelection(position) only when requestFocus is true, which the constructor sets false.
 */
package adapters;

public final class DeferredSelectRunnable implements Runnable {

    public final EpisodeAdapter adapter;

    public final int position;
    public final boolean requestFocus;

    public DeferredSelectRunnable(EpisodeAdapter adapter, int position) {
        this.adapter = adapter;
        this.requestFocus = false;
        this.position = position;
    }

    @Override
    public void run() {
        if (requestFocus) {
            adapter.setSelection(position);
        }
    }
}
