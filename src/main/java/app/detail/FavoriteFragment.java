/*
 * Shows two focusable cards, one for favorites and one for watch history, and opens MoviesActivity
 * for the chosen one. onCreateView inflates the layout and binds the cards once, then returns the
 * same view on later calls. Both cards share one focus listener, one key listener and one click
 * listener. Focus grows a card to 1.1x. A click passes a VODKind named after the card. Left on the
 * D-pad asks the presenter to show the navigation menu. onResume gives focus to the favorites
 * card.
 */
package app.detail;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import app.vod.ads.VodTaskManager;
import base.BaseFragment;
import com.data.db.cls.DBMgr;
import com.vallarex.VODKind;
import com.dream.hqyc.ai.R;
import com.rendara.utils.MLog;
import com.zalvetor.MoviesActivity;
import listeners.BackListener;

public class FavoriteFragment extends BaseFragment {
    public static final String TAG = FavoriteFragment.class.getSimpleName();
    public CardView favoriteCard;
    public CardView historyCard;
    /**
     * Receives the left-key request to show the navigation menu; it may be null, and the key
     * listener checks for that.
     */
    public BackListener presenter;
    /**
     * Kept across calls, so the layout is inflated only the first time onCreateView runs and each
     * later call returns the same view.
     */
    public View contentView;
    public FocusScaleListener focusListener;
    public CardClickListener clickListener;
    public CardKeyListener keyListener;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container) {
        MLog.d(TAG, "onCreateView");
        getActivity();
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fav_fragment, container, false);
        }
        if (clickListener == null) {
            clickListener = new CardClickListener(this);
        }
        if (focusListener == null) {
            focusListener = new FocusScaleListener();
        }
        if (keyListener == null) {
            keyListener = new CardKeyListener(this);
        }
        // Looked up and wired only while still null, so repeated onCreateView calls never attach
        // the listeners a second time.
        if (favoriteCard == null) {
            favoriteCard = contentView.findViewById(R.id.fav_root_v);
            favoriteCard.setOnFocusChangeListener(focusListener);
            favoriteCard.setOnKeyListener(keyListener);
            favoriteCard.setOnClickListener(clickListener);
        }
        if (historyCard == null) {
            historyCard = contentView.findViewById(R.id.his_root_v);
            historyCard.setOnFocusChangeListener(focusListener);
            historyCard.setOnKeyListener(keyListener);
            historyCard.setOnClickListener(clickListener);
        }
        return contentView;
    }

    @Override
    public final void onPause() {
        super.onPause();
        MLog.d(TAG, "onPause");
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The card is only set once onCreateView has run. Requesting focus here makes D-pad
        // navigation start on favorites each time the fragment resumes.
        if (favoriteCard != null) {
            favoriteCard.requestFocus();
        }
    }

    @Override
    public final void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        MLog.d(TAG, "onActivityCreated");
    }

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MLog.d(TAG, "onCreate");
        VodTaskManager.getInstance();
        DBMgr.Ins();
    }

    @Override
    public final void onStart() {
        super.onStart();
    }

    // Builds a scale animation on both axes of the given view.
    private AnimatorSet scaleAnim(View view, float from, float to) {
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", new float[]{from, to});
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", new float[]{from, to});
        AnimatorSet set = new AnimatorSet();
        set.play(scaleX).with(scaleY);
        return set;
    }

    public final class FocusScaleListener implements View.OnFocusChangeListener
    {
        @Override
        public final void onFocusChange(View v, boolean hasFocus) {
            // Only the two card ids react, and views with any other id are left unscaled.
            switch (v.getId()) {
                case R.id.fav_root_v:
                case R.id.his_root_v:
                    if (hasFocus) {
                        AnimatorSet set = scaleAnim(v, 1.0F, 1.1F);
                        set.start();
                    } else {
                        AnimatorSet set = scaleAnim(v, 1.1F, 1.0F);
                        set.start();

                    }
                    break;
            }
        }
    }

    public static final class CardClickListener implements View.OnClickListener
    {
        public FavoriteFragment fragment;
        public CardClickListener(FavoriteFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public final void onClick(View v) {
            // A null fragment means there is no context to read strings from or to start the
            // activity with.
            if (fragment == null) return;
            VODKind kind = new VODKind();
            // An id other than the two cards leaves the kind without a name.
            switch (v.getId()) {
                case R.id.fav_root_v:
                    kind.setName(fragment.getString(R.string.fav_jl));
                    break;
                case R.id.his_root_v:
                    kind.setName(fragment.getString(R.string.history_jl));
                    break;
            }
            Bundle bundle = new Bundle();
            // The extra's key is itself a string resource, so the receiving activity must read it
            // with the same resource.
            bundle.putParcelable(fragment.getString(R.string.load_datas), kind);
            Intent intent = new Intent(fragment.getActivity(), MoviesActivity.class);
            intent.putExtras(bundle);
            fragment.startActivity(intent);
        }
    }

    public static final class CardKeyListener implements View.OnKeyListener
    {
        public FavoriteFragment fragment;
        public CardKeyListener(FavoriteFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public final boolean onKey(View v, int keyCode, KeyEvent event) {
            if (fragment == null) return false;
            // Acts on every action except ACTION_UP, so the menu opens on key press. Returning
            // false leaves the event unconsumed for default handling.
            if (event.getAction() != KeyEvent.ACTION_UP) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        // 左
                        if (fragment.presenter != null) {
                            fragment.presenter.showNavMenu();
                        }
                        break;
                }
            }
            return false;
        }
    }
}
