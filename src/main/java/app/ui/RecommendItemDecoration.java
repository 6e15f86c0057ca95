/*
 * RecyclerView decoration for the recommended-video list that adds a fixed right gap, read from a
 * dimension resource, to every item.
 */
package app.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dream.hqyc.ai.R;

/**
 * 推荐视频节目RecyclerView的Item布局偏移
 */
public final class RecommendItemDecoration extends RecyclerView.ItemDecoration {

    public int rightOffset;

    public RecommendItemDecoration(Context context) {
        Resources resources = context.getResources();
        // getDimension returns pixels as a float, and the cast truncates it; for example 12.75
        // becomes 12.
        this.rightOffset = (int) resources.getDimension(R.dimen.recom_img_item_r_offset);
        resources.getDimension(R.dimen.recom_img_item_b_offset);
    }

    @Override
    public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        parent.getChildAdapterPosition(view);
        // The gap is added to any offset already in outRect and applies to every position, the
        // last item included.
        outRect.right += rightOffset;
    }
}
