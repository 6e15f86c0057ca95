package adapters;

import android.view.KeyEvent;
import android.view.View;

public final class MovieKeyListener implements View.OnKeyListener {
    public final MovieAdapter2 owner;

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only down and repeat events are handled, not ACTION_UP, and false is returned so default
        // navigation still runs.
        if ( event.getAction() != KeyEvent.ACTION_UP && owner != null ) {

            if ( keyCode == KeyEvent.KEYCODE_DPAD_RIGHT ) { //右
                int pos = owner.recyclerView.getChildAdapterPosition(v);
                int lastPosition = MovieAdapter2.DEFAULT_INDEX, movieCount = owner.movies.size();
                // lastPosition is the last index; for 5 movies it is 4, and for an empty list it is
                // -1, which no position matches.
                lastPosition = movieCount - 1;

                //已是最后一项时拦截右键
                if ( pos == lastPosition ) return true;
            }

            if ( owner.childKeyListener != null ) {
                int pos = owner.recyclerView.getChildAdapterPosition(v);
                owner.childKeyListener.onChildItemKey(v, pos, event, keyCode);
            }
        }
        return false;
    }

    public MovieKeyListener(MovieAdapter2 adapter) {
        this.owner = adapter;
    }
}
