/*
 * Holds callback interfaces that list adapters can use to report item events. Each one passes the
 * item's view and position, and the click and key callbacks also pass the clicked movie or the key
 * event and code.
 */
package utils;

import android.view.KeyEvent;
import android.view.View;

import com.vallarex.VODMovie;

public class RecyclerExtras {
    public interface OnItemClickListener {
        void onItemClick(View view,int position, VODMovie movie);
    }

    public interface OnChildItemKeyListener {
        void onChildItemKey(View view, int position, KeyEvent event, int keyCode);
    }

    public interface OnItemEditClickListener {
        void onItemEditClickListener(View view,int position);
    }

    public interface OnItemDeleteClickListener {
        void onItemDeleteClick(View view,int position);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(View view,int position);
    }

    public interface OnItemCheckBoxClickListener {
        void onItemCheckBoxClick(View view,int position);
    }


}
