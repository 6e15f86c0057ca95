package listeners;

import android.view.View;

/**
 * Item events the list adapters fan out to their registered listeners: click, focus gained and
 * key down, each with the adapter position.
 */
public interface ItemEventListener {
    void onItemClick(View v, int position);

    void onItemFocused(int position);

    void onItemKey(int position, int keyCode);
}
