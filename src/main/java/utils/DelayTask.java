/*
 * Debounces work on the main thread: each cancelAndDelayRun removes this instance's pending
 * runnable before posting the new one, so only the last call within the delay runs. The Handler is
 * static and shared, but cancel removes only this instance's runnable.
 */
package utils;

import android.os.Handler;
import android.os.Looper;

/**
 * 延时任务
 * 重复调用后,移除之前的任务
 */
public class DelayTask {
    private static Handler handler = new Handler(Looper.getMainLooper());
    private Runnable runnable;

    public DelayTask() {
    }

    public void cancel() {
        if (runnable != null)
            handler.removeCallbacks(runnable);
    }

    public void cancelAndDelayRun(Runnable runnable, long delay) {
        //移除之前的任务
        cancel();
        this.runnable = runnable;
        handler.postDelayed(runnable, delay);
    }

}
