/*
 * Process-wide registry of the fragments an activity has pushed, kept in registration order so
 * getLastFragment returns the newest one. fragmentNum tracks the list size. release pops that many
 * back-stack entries, then discards the list and the singleton, so Ins() afterwards builds a fresh
 * registry.
 */
package utils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.base.BaseActivity;

import java.util.ArrayList;
import java.util.Map;

import base.BaseFragment;

public class FragmentObserver {
    private ArrayList<BaseFragment> fragments = new ArrayList<>();
    private int fragmentNum;

    private FragmentObserver() {
    }

    private static FragmentObserver instance;

    public static FragmentObserver Ins() {
        if (instance == null) {
            synchronized (FragmentObserver.class) {
                if (instance == null)
                    instance = new FragmentObserver();
            }
        }
        return instance;
    }

    public void regFragment(BaseFragment fragment) {
        // Null and already registered fragments are ignored, which keeps fragmentNum equal to the
        // list size.
        if (fragment != null && !fragments.contains(fragment)) {
            fragments.add(fragment);
            fragmentNum++;
        }
    }

    public void release(BaseActivity act) {
        if (fragments != null) {
            FragmentManager manager = act.getSupportFragmentManager();
            while (fragmentNum-- > 0)
                //回退到最底部 然后关闭事务
                manager.popBackStack();
            fragments.clear();
            fragments = null;
        }
        // A reference kept past release sees a null list, so get the registry again through Ins().
        instance = null;
    }

    public void unRegFragment(Fragment fragment) {
        if (fragment != null && fragments.contains(fragment)) {
            fragments.remove(fragment);
            fragmentNum--;
        }
    }

    public int getFragmentNum() {
        return fragmentNum;
    }

    public BaseFragment getLastFragment() {
        return fragmentNum == 0 ? null : fragments.get(fragmentNum - 1);
    }

    public void refreshLastFragmentHeaders(Map<String, String> headers) {
        if (headers == null)
            return;
        getLastFragment();
    }
}
