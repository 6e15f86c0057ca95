/*
 * Application subclass that publishes the application Context statically, starts an analytics
 * library and tracks whether the app is in the background. The lifecycle listener registered in
 * onCreate updates the shared static isBackground flag from onActivityStarted and
 * onActivityStopped. It counts started activities and ignores stops caused by configuration
 * changes. Other classes read the flag through isBackground() and reach resources through res().
 */
package utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;

import com.rendara.utils.MLog;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

public class AppMain extends Application {
    /**
     * Set only in onCreate, so ctx() returns null and res() throws NullPointerException if called
     * before the Application has been created.
     */
    private static Context ctx;
    private static boolean isBackground;

    public static Context ctx() {
        return ctx;
    }

    public static Resources res() {
        return ctx.getResources();
    }

    public static boolean isBackground() {
        return isBackground;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ctx = this;
        registerActivityLifecycleCallbacks(new MActivityLifeCycleListener());
        //友盟
        UMConfigure.init(this, UMConfigure.DEVICE_TYPE_BOX, null);
        //默认为自动收集模式，采用普通的Activity页面统计，开发者若想支持页面恢复后重新创建不统计或Fragment统计，则需要设置为手动模式
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
        MobclickAgent.setCatchUncaughtExceptions(true);
    }

    public static class MActivityLifeCycleListener implements Application.ActivityLifecycleCallbacks {
        /**
         * Counts activities started and not yet normally stopped; a normal stop that brings it to
         * zero or below marks the app as background.
         */
        private int foregroundCount = 0;
        /**
         * Goes negative while an activity stopped for a configuration change waits to be
         * recreated; that recreated start repays it instead of raising foregroundCount.
         */
        private int bufferCount = 0;

        private MActivityLifeCycleListener() {
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
            MLog.d(activity.toString(), "onActivityCreated");
        }

        @Override
        public void onActivityStarted(Activity activity) {
            MLog.d(activity.toString(), "onActivityStarted");
            // Checked before counting, so the first start after everything stopped clears the
            // background flag.
            if (foregroundCount <= 0) {
                activity.toString();
                isBackground = false;
            }
            // Example: one activity running (foregroundCount 1) is rotated. Its stop sees
            // isChangingConfigurations and sets bufferCount to -1. The new instance's start raises
            // bufferCount back to 0 while foregroundCount stays 1, so the flag never flips.
            if (bufferCount < 0)
                bufferCount++;
            else
                foregroundCount++;
        }

        @Override
        public void onActivityResumed(Activity activity) {
            MLog.d(activity.toString(), "onActivityResumed");
        }

        @Override
        public void onActivityPaused(Activity activity) {
            MLog.d(activity.toString(), "onActivityPaused");
        }

        @Override
        public void onActivityStopped(Activity activity) {
            MLog.d(activity.toString(), "onActivityStopped");
            if (activity.isChangingConfigurations()) {
                bufferCount--;
                MLog.d(activity.toString(), "activity configs change");
            } else {
                foregroundCount--;
                if (foregroundCount <= 0) {
                    MLog.d(activity.toString(), "is background");
                    isBackground = true;
                }
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
            MLog.d(activity.toString(), "onActivitySaveInstanceState");
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            MLog.d(activity.toString(), "onActivityDestroyed");
        }
    }
}
