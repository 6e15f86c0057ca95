package base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.melmeria.datas.MeanParser;

/**
 * Base of every page fragment: the two-argument view hooks its pages override, the voice hook that
 * MainActivity hands the parsed speech to, and stop and destroy handling run once each, as
 * BaseActivity does for activities.
 */
public class BaseFragment extends Fragment {
    public static final String TAG = "BaseFragment";
    public boolean execStoped;
    public boolean execDestroyed;

    /**
     * The page's view; the Bundle of the framework call is not used by any page.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        return null;
    }

    public void onViewCreated(View view) {
    }

    /**
     * This is final so that pages override the two-argument form. savedInstanceState is dropped.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return onCreateView(inflater, container);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        // super runs first, so the framework's handling comes before the page's hook.
        super.onViewCreated(view, savedInstanceState);
        onViewCreated(view);
    }

    /**
     * Spoken request parsed by MainActivity for the page on top; pages that answer voice override it.
     */
    public void handleVoiceDatas(MeanParser mean) {
    }

    public FragmentActivity getHostActivity() {
        return getActivity();
    }

    public Context getAppContext() {
        FragmentActivity activity = getActivity();
        // Null while the fragment is not attached to an activity.
        return activity == null ? null : activity.getApplicationContext();
    }

    /**
     * Subclass hook, called once per stop.
     */
    public void onExStop() {
    }

    /**
     * Subclass hook, called once.
     */
    public void onExDestroy() {
    }

    @Override
    public void onStart() {
        super.onStart();
        // Re-arms the stop hook, so each start is followed by at most one onExStop.
        execStoped = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        // The flag limits onExStop to once per start, even if onStop runs again.
        if (!execStoped) {
            execStoped = true;
            onExStop();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // execDestroyed is never reset, so onExDestroy runs at most once for each instance.
        if (!execDestroyed) {
            execDestroyed = true;
            onExDestroy();
        }
    }
}
