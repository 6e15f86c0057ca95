/*
 * Side navigation panel with four tabs (home, search, filter, account) whose text labels can be
 * hidden or shown while the icons stay visible. selectedTab is the shared state: refreshIcons and
 * focusSelectedTab read it to choose icons, focus and highlight. The key and click listeners write
 * it (search never becomes selected), ask mainCallbacks to switch fragments, and then hide the
 * labels again. Right on a tab also hides the labels and reports a false state to navCallbacks.
 * focusSelectedTab shows the labels and reports a true state. onCreate must run before
 * onCreateView, which attaches the listeners, and both callbacks must be assigned before any tab
 * is pressed.
 */
package app.detail;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dream.hqyc.ai.R;

import app.handlers.MainNavToggleTask;

import utils.Constants;

public class NavFragment extends Fragment {
    /**
     * Starts at HOME. Search is never stored here, so after choosing search the previously
     * selected tab keeps its selected icon.
     */
    public String selectedTab = Constants.HOME;
    public LinearLayout homeRoot;
    public LinearLayout searchRoot;
    public LinearLayout filterRoot;
    public LinearLayout accountRoot;
    public ImageView homeImg, searchImg, filterImg, accountImg;
    public TextView homeTab, searchTab, filterTab, accountTab;
    public View navView;
    public LinearLayout navRoot;
    /**
     * Neither callback is assigned in this class. mainCallbacks only receives switchFragment
     * calls, and navCallbacks only receives onStateChanged calls.
     */
    public MainNavToggleTask mainCallbacks;
    public MainNavToggleTask navCallbacks;
    public NavFocusListener focusListener;
    public NavKeyListener keyListener;
    public NavClickListener clickListener;
    /**
     * Delay in milliseconds for the posted SlideInRunnable. setNavVisibility(GONE) resets it to 0,
     * so a show that follows a hide is posted with no wait.
     */
    public long focusDelay = 0;

    /**
     * Posts a SlideInRunnable for the given view after the fragment's current focusDelay, so
     * later steps of a visibility change use the same delay as the first.
     */
    public static void postVisibility(NavFragment fragment, View view, int visibility, int step) {
        view.postDelayed(new SlideInRunnable(fragment, view, visibility, step), fragment.focusDelay);
    }

    /**
     * Builds the view once and reuses it. Every lookup is guarded by a null check, so a second
     * call keeps the same views. The listeners come from onCreate(), so it must run first or null
     * listeners are attached.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle savedInstanceState) {
        if (navView == null)
            navView = inflater.inflate(R.layout.fragment_nav, group, false);

        if (navRoot == null)
            navRoot = navView.findViewById(R.id.open_nav_root_v);
        if (homeTab == null)
            homeTab = navView.findViewById(com.rendara.R.id.home);
        if (searchTab == null)
            searchTab = navView.findViewById(R.id.search);
        if (filterTab == null)
            filterTab = navView.findViewById(R.id.filter);
        if (accountTab == null)
            accountTab = navView.findViewById(R.id.my_account);
        if (homeImg == null)
            homeImg = navView.findViewById(R.id.home_img);
        if (searchImg == null)
            searchImg = navView.findViewById(R.id.search_img);
        if (filterImg == null)
            filterImg = navView.findViewById(R.id.filter_img);
        if (accountImg == null)
            accountImg = navView.findViewById(R.id.my_account_img);

        if (homeRoot == null)
            homeRoot = navView.findViewById(R.id.home_root_v);
        if (searchRoot == null)
            searchRoot = navView.findViewById(R.id.search_root_v);
        if (filterRoot == null)
            filterRoot = navView.findViewById(R.id.filter_root_v);
        if (accountRoot == null)
            accountRoot = navView.findViewById(R.id.account_root_v);

        // Listeners are set on every call, even when the views were kept from an earlier call, so
        // the listener objects from the latest onCreate are the ones in use.
        homeRoot.setOnFocusChangeListener(focusListener);
        searchRoot.setOnFocusChangeListener(focusListener);
        filterRoot.setOnFocusChangeListener(focusListener);
        accountRoot.setOnFocusChangeListener(focusListener);

        homeRoot.setOnKeyListener(keyListener);
        searchRoot.setOnKeyListener(keyListener);
        filterRoot.setOnKeyListener(keyListener);
        accountRoot.setOnKeyListener(keyListener);

        homeRoot.setOnClickListener(clickListener);
        searchRoot.setOnClickListener(clickListener);
        filterRoot.setOnClickListener(clickListener);
        accountRoot.setOnClickListener(clickListener);

        return navView;
    }

    /**
     * Hides the labels and then repaints the icons from selectedTab. The selected tab gets its
     * select icon. Each of the other three gets its plain icon and a transparent background. For
     * example, with FILTER selected, filterImg shows the select icon while home, search and
     * account are reset. The selected tab's background is left as it was. If selectedTab matches
     * none of the four, all four are reset.
     */
    public final void refreshIcons() {
        setNavVisibility(View.GONE);
        // The width wraps its content, so the panel width follows whether the labels are shown.
        // Height fills the parent.
        navRoot.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT));

        if (selectedTab.equals(Constants.HOME)) {
            homeImg.setImageResource(R.drawable.nav_home_select_icon);
        }
        else if (selectedTab.equals(Constants.SEARCH)) {
            searchImg.setImageResource(R.drawable.nav_search_select_icon);
        }
        else if (selectedTab.equals(Constants.FILTER)) {
            filterImg.setImageResource(R.drawable.nav_filter_select_icon);
        }
        else if (selectedTab.equals(Constants.ACCOUNT)) {
            accountImg.setImageResource(R.drawable.nav_account_select_icon);
        }

        if (! selectedTab.equals(Constants.HOME)) {
            homeImg.setImageResource(R.drawable.nav_home_icon);
            setHighlight(homeRoot, false);
        }
        if (! selectedTab.equals(Constants.SEARCH)) {
            searchImg.setImageResource(R.drawable.nav_search_icon);
            setHighlight(searchRoot, false);
        }
        if (! selectedTab.equals(Constants.FILTER)) {
            filterImg.setImageResource(R.drawable.nav_filter_icon);
            setHighlight(filterRoot, false);
        }
        if (! selectedTab.equals(Constants.ACCOUNT)) {
            accountImg.setImageResource(R.drawable.nav_account_icon);
            setHighlight(accountRoot, false);
        }
    }

    /**
     * GONE acts at once on all four labels. Any other value only posts a SlideInRunnable for the
     * home label at step 1, so the other labels are not touched here.
     */
    public final void setNavVisibility(int visibility) {
        if (visibility == View.GONE) {
            focusDelay = 0;
            homeTab.setVisibility(visibility);
            searchTab.setVisibility(visibility);
            filterTab.setVisibility(visibility);
            accountTab.setVisibility(visibility);
        } else
            homeTab.postDelayed(new SlideInRunnable(this, homeTab, visibility, 1), focusDelay);
    }

    /**
     * Shows the labels, reports a true state with the current tab, then focuses and highlights
     * that tab's root.
     */
    public final void focusSelectedTab() {
        setNavVisibility(View.VISIBLE);
        navRoot.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT));

        // onStateChanged runs before focus is requested, so the activity hears of the state before
        // any focus change fires.
        navCallbacks.activity.onStateChanged(Boolean.TRUE, selectedTab);
        if (selectedTab.equals(Constants.HOME)) {
            homeRoot.requestFocus();
            // The label show is posted, so homeTab still has its earlier visibility when focus
            // arrives. If the labels were hidden, NavFocusListener skips its animation and
            // background, and this call sets the highlight instead.
            setHighlight(homeRoot, true);
        }
        else if (selectedTab.equals(Constants.SEARCH)) {
            searchRoot.requestFocus();
            setHighlight(searchRoot, true);
        }
        else if (selectedTab.equals(Constants.FILTER)) {
            filterRoot.requestFocus();
            setHighlight(filterRoot, true);
        }
        else if (selectedTab.equals(Constants.ACCOUNT)) {
            accountRoot.requestFocus();
            setHighlight(accountRoot, true);
        }
    }

    /**
     * Uses getActivity(), so it needs the fragment to be attached. A detached fragment returns
     * null here.
     */
    public final void setHighlight(View v, boolean highlight) {
        if (highlight)
            v.setBackgroundColor(getActivity().getColor(R.color.main_line_color));
        else
            v.setBackgroundColor(getActivity().getColor(android.R.color.transparent));
    }

    /**
     * Creates the listeners before onCreateView() attaches them to the tab roots.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        focusListener = new NavFocusListener(this);
        keyListener = new NavKeyListener(this);
        clickListener = new NavClickListener(this);
    }

    /**
     * Reacts only to the four tab roots. It scales a tab from 1 to 1.1 on focus and back on blur,
     * but only while the home label is visible, which is used as the test for the shown state.
     * Losing focus clears the background even when the labels are hidden.
     */
    public final class NavFocusListener implements View.OnFocusChangeListener {
        public NavFragment fragment;

        public NavFocusListener(NavFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public final void onFocusChange(View v, boolean hasFocus) {
            switch (v.getId()) {
                case R.id.account_root_v:
                case R.id.home_root_v:
                case R.id.filter_root_v:
                case R.id.search_root_v:
                    if (hasFocus) {
                        if (homeTab.getVisibility() == View.VISIBLE) {
                            ObjectAnimator scaleX = ObjectAnimator.ofFloat(v, "scaleX", 1f, 1.1f);
                            ObjectAnimator scaleY = ObjectAnimator.ofFloat(v, "scaleY", 1f, 1.1f);
                            AnimatorSet animSetXY  = new AnimatorSet();
                            animSetXY.play(scaleX).with(scaleY);
                            animSetXY.start();
                            v.setBackgroundColor(fragment.getActivity().getColor(R.color.main_line_color));
                        }
                    } else {
                        if (homeTab.getVisibility() == View.VISIBLE) {
                            ObjectAnimator scaleX = ObjectAnimator.ofFloat(v, "scaleX", 1.1f, 1f);
                            ObjectAnimator scaleY = ObjectAnimator.ofFloat(v, "scaleY", 1.1f, 1f);
                            AnimatorSet animSetXY  = new AnimatorSet();
                            animSetXY.play(scaleX).with(scaleY);
                            animSetXY.start();
                        }
                        v.setBackgroundColor(fragment.getActivity().getColor(android.R.color.transparent));
                    }
                break;
            }
        }
    }

    public final class NavKeyListener implements View.OnKeyListener {
        public NavFragment fragment;

        public NavKeyListener(NavFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public final boolean onKey(View v, int keyCode, KeyEvent event) {
            // Key-up is passed on unhandled, so each action below runs once per press, on the
            // key-down.
            if (event.getAction() == KeyEvent.ACTION_UP || fragment == null)
                return false;

            else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                // Consumed, so the default focus search does not also move focus to the right of
                // the tab.
                refreshIcons();
                navCallbacks.activity.onStateChanged(Boolean.FALSE, selectedTab);
                return true;
            }
            else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
                // The tag must be a non-null String. For example, pressing Enter on search
                // switches to the search fragment while selectedTab stays at, say, HOME, so
                // refreshIcons keeps home's select icon.
                if (! v.getTag().equals(Constants.SEARCH))
                    selectedTab = (String)v.getTag();

                mainCallbacks.activity.switchFragment((String)v.getTag());
                refreshIcons();
                // Consumed, so the key-up does not click the tab and switch a second time.
                return true;
            }
            else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN
                    && v.getTag().equals(Constants.ACCOUNT))
                return true;
            // Other keys fall through to the default handling. Down on the account tab was
            // consumed just above, so focus cannot move down from it.
            return false;
        }
    }

    /**
     * Static, so it reaches the fragment only through its field. It follows the same path as Enter
     * in NavKeyListener: store the tag unless it is search, switch fragments, then hide the
     * labels.
     */
    public static final class NavClickListener implements View.OnClickListener {
        public NavFragment fragment;

        public NavClickListener(NavFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public final void onClick(View v) {
            if (fragment == null)
                return;

            switch (v.getId()) {
                case R.id.account_root_v:
                case R.id.home_root_v:
                case R.id.filter_root_v:
                case R.id.search_root_v:
                    if (! v.getTag().equals(Constants.SEARCH))
                        fragment.selectedTab = (String)v.getTag();
                    // The fragment is switched before the icons are refreshed, so refreshIcons
                    // sees the selectedTab just stored.
                    fragment.mainCallbacks.activity.switchFragment((String)v.getTag());
                    fragment.refreshIcons();
                break;
            }
        }
    }

}
