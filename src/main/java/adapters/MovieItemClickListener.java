package adapters;

import android.view.View;

import com.vallarex.VODMovie;

public final class MovieItemClickListener implements View.OnClickListener {
    public final MovieAdapter2 owner;

    @Override
    public void onClick(View v) {
        if ( owner.itemClickListener != null ) {
            int pos = owner.recyclerView.getChildAdapterPosition(v);
            // The adapter position is used to index movies directly; a view being removed has
            // none, and its click is dropped.
            if (pos < 0) return;
            VODMovie movie = owner.movies.get(pos);
            owner.itemClickListener.onItemClick(v, pos, movie);
        }
    }

    public MovieItemClickListener(MovieAdapter2 owner) {
        this.owner = owner;
    }
}
