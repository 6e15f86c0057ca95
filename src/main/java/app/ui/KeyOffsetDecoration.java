/*
 * Gives every item in a RecyclerView the same right and bottom gap, choosing one of two dimen
 * pairs by the public fullKeyboard flag. The flag is read on each offset query, so a change shows
 * on the next layout of the items.
 */
package app.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dream.hqyc.ai.R;

public final class KeyOffsetDecoration extends RecyclerView.ItemDecoration {
    public boolean fullKeyboard;
    public int fullRightOffset;
    public int fullBottomOffset;
    public int t9BottomOffset;
    public int t9RightOffset;


    public KeyOffsetDecoration(final Context context) {
        final Resources resource = context.getResources();

        // getDimension returns pixels and the cast truncates them, e.g. 12.8 becomes 12.
        fullRightOffset = (int) resource.getDimension(R.dimen.full_key_left_offset_full);
        fullBottomOffset = (int) resource.getDimension(R.dimen.full_key_bottom_offset_full);

        t9RightOffset = (int) resource.getDimension(R.dimen.full_key_left_offset_t9);
        t9BottomOffset = (int) resource.getDimension(R.dimen.full_key_bottom_offset_t9);
    }

    @Override
    public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewLayoutPosition();

        // Zeroing every side before adding makes the result depend only on the flag, not on what
        // the Rect held; the left and top edges stay zero.
        outRect.set(0, 0, 0, 0);

        if (fullKeyboard) {
            // The dimens named left offsets are applied to the right edge.
            outRect.right += fullRightOffset;
            outRect.bottom += fullBottomOffset;
        } else {
            outRect.right += t9RightOffset;
            outRect.bottom += t9BottomOffset;
        }
    }
}
