package com.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView that reports, once a scroll has settled, the first fully visible position when its
 * focused item has been left clipped, so its owner can move focus there. The one
 * callback is offered under each name its users give it.
 */
public class MRecyclerView extends RecyclerView {
    public interface OnPositionListener {
        void onPosition(int position);
    }

    public interface ChangeItemFocusListener {
        void onChangeItemFocus(int firstCompletelyVisibleItemPosition);
    }

    public interface OnItemSelectedListener {
        void onItemSelected(int position);
    }

    public OnPositionListener positionListener;

    public MRecyclerView(@NonNull Context context) {
        super(context);
    }

    public MRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnPositionListener(OnPositionListener listener) {
        positionListener = listener;
    }

    public void setChangeItemFocusListener(final ChangeItemFocusListener listener) {
        // Adapts the method to OnPositionListener. Null clears it, and whichever of the three
        // setters ran last wins.
        setOnPositionListener(listener == null ? null : listener::onChangeItemFocus);
    }

    public void setOnItemSelectedListener(final OnItemSelectedListener listener) {
        setOnPositionListener(listener == null ? null : listener::onItemSelected);
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        // Reports only once a scroll has settled, with a listener set and a LinearLayoutManager or
        // subclass such as GridLayoutManager.
        if (state != SCROLL_STATE_IDLE || positionListener == null || !(getLayoutManager() instanceof LinearLayoutManager)) {
            return;
        }
        LinearLayoutManager manager = (LinearLayoutManager) getLayoutManager();
        int first = manager.findFirstCompletelyVisibleItemPosition();
        // NO_POSITION when no item is wholly on screen, for example a single item taller than the
        // list. Nothing is reported then.
        if (first == NO_POSITION) {
            return;
        }
        View focused = getFocusedChild();
        // getFocusedChild is the direct child that holds or contains focus; with none, there is
        // nothing to move.
        if (focused == null) {
            return;
        }
        // The item's own bounds, not its margins, tell whether it is left clipped.
        if (focused.getLeft() < 0 || focused.getTop() < 0 || focused.getRight() > getWidth() || focused.getBottom() > getHeight()) {
            // A focused item that is fully visible keeps focus; only a clipped one triggers the
            // report.
            positionListener.onPosition(first);
        }
    }
}
