/*
 * Turns raw RecyclerView touches into item taps, long presses and vertical flings. The touch
 * callbacks feed each MotionEvent to a GestureDetectorCompat. Its ItemTouchHelperGestureListener
 * finds the child under the touch point, or checks the fling, and calls the subclass's abstract
 * methods. Interception is always declined, so the RecyclerView keeps its own scrolling, and
 * release breaks the links between the two objects.
 */
package utils;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.view.GestureDetectorCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.rendara.utils.MLog;

public abstract class OnRecyclerItemTouchListener implements RecyclerView.OnItemTouchListener {
    private static final String TAG = "OnRecyclerItemTouchListener";

    private RecyclerView recyclerView;
    private ItemTouchHelperGestureListener itemTouchHelperGestureListener;
    private GestureDetectorCompat gestureDetector;

    public OnRecyclerItemTouchListener(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        // The gesture listener holds this object as its host, which is how its callbacks reach the
        // subclass's implementations.
        itemTouchHelperGestureListener = new ItemTouchHelperGestureListener(this, recyclerView);
        gestureDetector = new GestureDetectorCompat(recyclerView.getContext(), itemTouchHelperGestureListener);
    }

    /**
     * item单击事件
     *
     * @param view
     */
    public abstract void onItemClick(View view);

    /**
     * item长按事件
     *
     * @param view
     */
    public abstract void onItemLongClick(View view);

    /**
     * 手势向上滑动
     */
    public abstract void onFlingUp();

    /**
     * 手势向下滑动
     */
    public abstract void onFlingDown();

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        MLog.d(TAG, "onInterceptTouchEvent");
        gestureDetector.onTouchEvent(e);
        /*
           返回true时，RecyclerView自己不响应滑动事件，其滑动交由OnGestureListener动态处理
        * */
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        MLog.d(TAG, "onInterceptTouchEvent");
        // RecyclerView forwards events here only to a listener that intercepted, so with
        // interception declined the gestures are detected from the feed in onInterceptTouchEvent.
        gestureDetector.onTouchEvent(e);
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        MLog.d(TAG, "onRequestDisallowInterceptTouchEvent");
    }


    public static class ItemTouchHelperGestureListener extends GestureDetector.SimpleOnGestureListener {

        private RecyclerView recyclerView;
        private OnRecyclerItemTouchListener hostCls;


        public ItemTouchHelperGestureListener(OnRecyclerItemTouchListener host, RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
            this.hostCls = host;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (hostCls == null)
                return true;
            //获取触屏的位置
            View childView = recyclerView == null ? null : recyclerView.findChildViewUnder(e.getX(), e.getY());
            if (childView != null) {
                hostCls.onItemClick(childView);
            }
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            super.onLongPress(e);
            if (hostCls == null)
                return;
            View childView = recyclerView == null ? null : recyclerView.findChildViewUnder(e.getX(), e.getY());
            if (childView != null) {
                hostCls.onItemLongClick(childView);
            }
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (hostCls == null)
                return true;
            // GestureEvent.getEventDirection classifies the movement from e1 to e2. Codes 1, 2 and
            // 8 go to the upward check, 4, 5 and 6 to the downward check, and any other code is
            // ignored.
            int direction = GestureEvent.getEventDirection(e1, e2);
            switch (direction) {
                case 1:
                case 2:
                case 8: {
                    // Upward means y decreased. Example: e1.y 400 to e2.y 320 is 80 px, above the
                    // 50 px minimum, so onFlingUp fires if |velocityY| exceeds 10.
                    if (e1.getY() - e2.getY() > EXVAL.verticalMinistance
                            && Math.abs(velocityY) > EXVAL.minVelocity) {
                        hostCls.onFlingUp();
                    }
                    break;
                }
                case 4:
                case 5:
                case 6: {
                    // Mirrors the upward case with e2 below e1; the direction code alone never
                    // fires a callback without passing the distance and speed checks.
                    if (e2.getY() - e1.getY() > EXVAL.verticalMinistance
                            && Math.abs(velocityY) > EXVAL.minVelocity) {
                        hostCls.onFlingDown();
                    }
                    break;
                }
            }
            return true;
        }

        public void release() {
            hostCls = null;
            recyclerView = null;
        }
    }

    /**
     * Remove this listener from the RecyclerView first: after release gestureDetector is null, and
     * any further touch callback would throw NullPointerException.
     */
    public void release() {
        if (itemTouchHelperGestureListener != null) {
            itemTouchHelperGestureListener.release();
            itemTouchHelperGestureListener = null;
        }
        gestureDetector = null;
        recyclerView = null;
    }
}
