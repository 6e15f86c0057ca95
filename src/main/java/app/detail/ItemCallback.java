/*
 * Acts as MovieGridAdapter's preload listener and holds the VodFilterFragment it belongs to.
 */
package app.detail;

import adapters.MovieGridAdapter;

public final class ItemCallback implements MovieGridAdapter.OnPreloadListener {
    public final VodFilterFragment owner;
    public ItemCallback(VodFilterFragment owner) {
        this.owner = owner;
    }
}
