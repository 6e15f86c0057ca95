/*
 * Opens a screen when an item in a kind row is clicked. The marker item starts MoviesActivity with
 * the whole kind, and any other item starts DetailActivity with that movie.
 */
package adapters;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.vallarex.VODKind;
import com.vallarex.VODMovie;
import com.dream.hqyc.ai.R;
import com.zalvetor.DetailActivity;
import com.zalvetor.MoviesActivity;

import utils.RecyclerExtras;

public final class ItemClickOpener implements RecyclerExtras.OnItemClickListener {
    public final VodKindAdapter owner;
    public final VodKindAdapter.KindViewHolder holder;
    public final VODKind kind;

    public ItemClickOpener(VodKindAdapter owner, VodKindAdapter.KindViewHolder holder, VODKind kind) {
        this.owner = owner;
        this.holder = holder;
        this.kind = kind;
    }

    @Override
    public void onItemClick(View v, int itemPos, VODMovie itemBean) {
        // The id Long.MAX_VALUE marks the "more" item, which opens the whole kind
        if (itemBean.getId().equals(Long.MAX_VALUE)) {
            Bundle b = new Bundle();
            // The key comes from the load_datas string resource, so the receiving activity reads
            // the parcelable under that same key. The return keeps the detail branch below from
            // also running.
            b.putParcelable(holder.itemView.getContext().getString(R.string.load_datas), kind);
            Intent mIntent = new Intent(owner.context, MoviesActivity.class);
            mIntent.putExtras(b);
            owner.context.startActivity(mIntent);
            return;
        }
        // Same key and launch through owner.context as above; only the payload and the target
        // activity differ.
        Bundle b = new Bundle();
        b.putParcelable(holder.itemView.getContext().getString(R.string.load_datas), itemBean);
        Intent mIntent = new Intent(owner.context, DetailActivity.class);
        mIntent.putExtras(b);
        owner.context.startActivity(mIntent);
    }
}
