/*
 * Binds title rows from TitleData, each with a poster that Glide loads from the current data host.
 * Clicks, long clicks, focus gains and key-down events go to registered OnAdapterItemListener
 * objects. One listener object of each kind is created with the adapter, holds a back reference to
 * it and is attached to every bound view. All four route through dispatchItemEvent, which calls
 * the listener method for the event type and passes the item's adapter position. DelayedFocusTask
 * reads recyclerView to focus items by position.
 */
package adapters;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dream.hqyc.ai.R;
import com.rendara.listeners.OnAdapterItemListener;
import com.rendara.utils.HostUtil;
import com.rendara.utils.MLog;
import com.rendara.utils.RecyclerViewAdapterItemEvent;
import com.melmeria.db.datas.TitleData;

import java.util.ArrayList;

public final class TitleRowAdapter extends RecyclerView.Adapter<TitleRowAdapter.TitleViewHolder> {
    /**
     * Raw list of TitleData; getItemCount treats null as empty and binding casts each element.
     */
    public ArrayList titles = new ArrayList();
    /**
     * Listeners notified in registration order; addAdapterItemListener refuses null and
     * duplicates.
     */
    public ArrayList listeners = new ArrayList();
    public RecyclerView recyclerView;
    public int pendingIndex;
    public TitleRowAdapter.ClickListener clickListener;
    public TitleRowAdapter.FocusListener focusListener;
    public TitleRowAdapter.KeyListener keyListener;
    public final static int ZERO_FLAG = 0;
    public LongClickListener longClickListener;

    public TitleRowAdapter(RecyclerView recyclerView) {
        clickListener = new TitleRowAdapter.ClickListener(this);
        focusListener = new TitleRowAdapter.FocusListener(this);
        keyListener = new TitleRowAdapter.KeyListener(this);
        longClickListener = new LongClickListener(this);
        this.recyclerView = recyclerView;
    }

    public final static class LongClickListener implements View.OnLongClickListener {
        public TitleRowAdapter owner;

        public LongClickListener(TitleRowAdapter owner) {
            this.owner = owner;
        }

        @Override
        public boolean onLongClick(View v) {
            MLog.d("k", "onLongClick " + v);
            if (null != owner) {
                TitleRowAdapter.dispatchItemEvent(owner, RecyclerViewAdapterItemEvent.LONG_CLICK, v, null, -1);
            }
            // Returning true consumes the long press, so Android does not also deliver a click for
            // it.
            return true;
        }
    }

    public final static class ClickListener implements View.OnClickListener {
        public TitleRowAdapter owner;

        public ClickListener(TitleRowAdapter owner) {
            this.owner = owner;
        }

        @Override
        public void onClick(View v) {
            MLog.d("k", "onClick");
            if (null == owner) {
                return;
            }
            TitleRowAdapter.dispatchItemEvent(owner, RecyclerViewAdapterItemEvent.CLICK, v, null, -1);
        }
    }

    public final static class FocusListener implements View.OnFocusChangeListener {
        public TitleRowAdapter owner;

        public FocusListener(TitleRowAdapter owner) {
            this.owner = owner;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (null != owner) {
                // The item root must be a ViewGroup with at least two children; the child at index
                // 1 carries the selected state while the item has focus.
                ViewGroup root = (ViewGroup) v;
                root.getChildAt(1).setSelected(hasFocus);
                // Only focus gains are dispatched, as SELECTED; losing focus just clears the
                // child's selected state.
                if (hasFocus) {
                    TitleRowAdapter.dispatchItemEvent(owner, RecyclerViewAdapterItemEvent.SELECTED, v, null, -1);
                }
            }
        }
    }

    public final static class KeyListener implements View.OnKeyListener {
        public TitleRowAdapter owner;

        public KeyListener(TitleRowAdapter owner) {
            this.owner = owner;
        }

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Only ACTION_DOWN is dispatched, so releases are not reported. Returning false leaves
            // the key to default focus handling.
            if (null != owner && event.getAction() == KeyEvent.ACTION_DOWN) {
                TitleRowAdapter.dispatchItemEvent(owner, RecyclerViewAdapterItemEvent.KEYCODE, v, event, keyCode);
            }
            return false;
        }
    }


    /**
     * Shared by all four listener classes. For each registered listener it looks up v's adapter
     * position and calls the method for eventType. keyEvent and keyCode matter only for KEYCODE;
     * the other callers pass null and -1. With a null list, size is 0 and nothing runs.
     */
    public static void dispatchItemEvent(TitleRowAdapter owner, RecyclerViewAdapterItemEvent eventType, View v, KeyEvent keyEvent, int keyCode) {
        ArrayList listenerList = owner.listeners;
        int size = (listenerList == null) ? 0 : listenerList.size();
        for (int i = 0; i < size; i++) {
            OnAdapterItemListener listener = (OnAdapterItemListener) owner.listeners.get(i);
            // Recomputed for each listener, but v does not change inside the loop, so every
            // listener receives the same position.
            int adapterPosition = owner.recyclerView.getChildAdapterPosition(v);
            switch (eventType) {
                case SELECTED:
                    listener.onItemSelected(v, adapterPosition);
                    break;
                case CLICK:
                    listener.onItemClick(v, adapterPosition);
                    break;
                case LONG_CLICK:
                    listener.onItemLongClick(v, adapterPosition);
                    break;
                case KEYCODE:
                    listener.onItemKeyCode(v, keyCode, keyEvent, adapterPosition);
                    break;

            }
        }
    }

    public void addAdapterItemListener(OnAdapterItemListener listener) {
        if (null != listener) {
            if (null != listeners && listeners.indexOf(listener) < 0) {
                listeners.add(listener);
            }
        }
    }

    public void delAdapterItemListener(OnAdapterItemListener listener) {
        if (null != listener) {
            if (null != listeners && listeners.indexOf(listener) >= 0) {
                listeners.remove(listener);
            }
        }
    }

    @Override
    public int getItemCount() {
        return titles == null ? 0 : titles.size();
    }

    @Override
    public void onBindViewHolder(TitleViewHolder holder, int position) {
        TitleData title = (TitleData) titles.get(position);
        // A null entry skips text and image, so a recycled holder keeps what it showed before. The
        // listeners below are attached either way.
        if (title != null) {
            holder.titleView.setText(title.getSrcText());
            // An empty image path falls back to a fixed address. Otherwise the path is appended to
            // the current data host, so host h/ and path a.jpg give h/a.jpg.
            String img = TextUtils.isEmpty(title.getImg()) ? "http://www.baidu.com/unknown.jpg"
                    : String.format("%s%s", HostUtil.Ins().getCurDataHost(), title.getImg());
            Glide.with(holder.posterView.getContext())
                    .load(img)
                    .error(R.drawable.movie_placeholder)
                    .placeholder(R.drawable.movie_placeholder)
                    .into(holder.posterView);
        }
        holder.itemView.setOnClickListener(clickListener);
        holder.itemView.setOnFocusChangeListener(focusListener);
        holder.itemView.setOnKeyListener(keyListener);
        holder.itemView.setOnLongClickListener(longClickListener);
    }

    @Override
    public TitleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TitleViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.recom_img_vertical_item, parent, false));
    }

    /**
     * Holds the title text view and the poster image view looked up from recom_img_vertical_item.
     */
    public static class TitleViewHolder extends RecyclerView.ViewHolder {
        public ImageView posterView;
        public TextView titleView;

        public TitleViewHolder(View view) {
            super(view);
            titleView = (TextView) view
                    .findViewById(R.id.recom_img_item_textv);
            posterView = (ImageView) view
                    .findViewById(R.id.recom_img_img_textv);
        }
    }
}
