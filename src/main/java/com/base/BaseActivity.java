/*
 * Gives activities a shared lifecycle base. While the activity is started, a ConnectivityReceiver
 * listens for connectivity and clock broadcasts, and it is unregistered on stop. Stop and destroy
 * each run once through guard flags, then call the empty onActivityStopped and onActivityDestroyed
 * hooks that subclasses override. Fragments are swapped into one container with back-stack
 * entries, and getResources rescales density to the design width on every call.
 */
package com.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.blankj.utilcode.util.AdaptScreenUtils;
import com.dream.hqyc.ai.R;
import com.rendara.utils.MLog;
import com.rendara.utils.Utils;

import java.util.Objects;

import utils.EXVAL;
import utils.FragmentObserver;

import base.BaseFragment;

public class BaseActivity extends FragmentActivity {
	private static final String TAG="BaseActivity";
	public boolean actRestarted;
	public boolean execStoped;
	public boolean execDestroyed;
	private ConnectivityReceiver mReceiver;

	/**
	 * Holds a back-reference to the activity that markDestroyed clears, after which every
	 * broadcast returns at once. Connectivity changes call Utils.isNetAvailable and drop its
	 * result, while tick, time and time-zone changes reach onTimeChanged. A locale change is also
	 * in the filter but matches neither branch, so it is only logged.
	 */
	public static final class ConnectivityReceiver extends BroadcastReceiver{
		public BaseActivity activity;

		public ConnectivityReceiver(BaseActivity activity) {
			this.activity=activity;
		}
		@Override
		public final void onReceive(Context context,Intent intent) {
			if(activity == null){
				return;
			}
			String action = intent.getAction();
			MLog.d(TAG,"action = "+action);
			if(action.equals(ConnectivityManager.CONNECTIVITY_ACTION)){
				Utils.isNetAvailable(context);
			}else if(action.equals(Intent.ACTION_TIME_TICK) || action.equals(Intent.ACTION_TIMEZONE_CHANGED) || action.equals(Intent.ACTION_TIME_CHANGED)){
				activity.onTimeChanged();
			}
		}
	}

	/**
	 * Runs once per instance, since execDestroyed is never reset. Detaching the receiver means a
	 * broadcast delivered late does not call into a destroyed activity.
	 */
	public final void markDestroyed() {
		if (!execDestroyed) {
			execDestroyed = true;
			if (mReceiver != null) {
				mReceiver.activity = null;
				mReceiver = null;
			}
			onActivityDestroyed();
		}
	}

	/**
	 * Records the fragment with FragmentObserver, then replaces the container's content, and the
	 * back-stack entry lets Back restore the previous fragment. commit only schedules the change,
	 * and it throws if state has already been saved.
	 */
	public void changeFragment(BaseFragment fragment){
		FragmentObserver.Ins().regFragment(fragment);
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.addToBackStack(null);
		transaction.replace(R.id.main_fragment_container, fragment);
		transaction.commit();
	}

	/**
	 * Same as changeFragment, except the tag lets the fragment be found again by that tag.
	 */
	public void changeFragmentTag(BaseFragment fragment, String tag){
		FragmentObserver.Ins().regFragment(fragment);
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.addToBackStack(null);
		transaction.replace(R.id.main_fragment_container, fragment, tag);
		transaction.commit();
	}

	/**
	 * execStoped is cleared in onStart, so each start-stop pair unregisters once. Unregistering
	 * the same receiver a second time would throw.
	 */
	public final void markStopped() {
		if (!execStoped) {
			execStoped = true;
			unregisterReceiver(this.mReceiver);
			onActivityStopped();
		}
	}
	public void onActivityDestroyed() {
	}

	public void onActivityStopped() {
	}

	public boolean isActRestarted() {
		return this.actRestarted;
	}

	public void onTimeChanged(){}
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public Resources getResources() {
		Resources resources=super.getResources();
		Objects.requireNonNull(resources, "Argument 'resources' of type Resources (#0 out of 2, zero-based) is marked by @androidx.annotation.NonNull but got null for it");
        // Laid out for a 1280-wide design: the density is scaled so that 1280 fills the screen's width.
        AdaptScreenUtils.adaptWidth(resources, EXVAL.DESIGN_WIDTH);
		return resources;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mReceiver=new ConnectivityReceiver(this);
		actRestarted=false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		markDestroyed();
	}

	@Override
	public void onResume() {
		super.onResume();
		getWindow().getDecorView().setSystemUiVisibility(4102);
	}

	@Override
	public void onStart() {
		super.onStart();
		execStoped=false;
		IntentFilter intentFilter=new IntentFilter();
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		intentFilter.addAction(Intent.ACTION_LOCALE_CHANGED);
		intentFilter.addAction(Intent.ACTION_TIME_CHANGED);
		intentFilter.addAction(Intent.ACTION_TIME_TICK);
		intentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
		// This registration pairs with the unregister in markStopped.
		registerReceiver(mReceiver,intentFilter);
	}

	@Override
	public void onStop() {
		super.onStop();
		markStopped();
	}

	public void setActRestarted(boolean actRestarted) {
		this.actRestarted = actRestarted;
	}

}
