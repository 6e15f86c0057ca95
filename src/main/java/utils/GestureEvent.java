package utils;

import android.view.MotionEvent;

/**
 * Direction of a gesture from its first to its last event, as one of eight octants counted
 * clockwise from up: 1 up, 2 up-right, 3 right, 4 down-right, 5 down, 6 down-left, 7 left,
 * 8 up-left.
 */
public final class GestureEvent {
    private GestureEvent() {
    }

    public static int getEventDirection(MotionEvent e1, MotionEvent e2) {
        double dx = e2.getX() - e1.getX();
        // Screen y grows downward, so up is e1 minus e2.
        double up = e1.getY() - e2.getY();
        // angle clockwise from up, 0..360
        double angle = Math.toDegrees(Math.atan2(dx, up));
        if (angle < 0) angle += 360;
        // Rounds to the nearest 45°. For 350°, round(7.8) = 8 and 8 % 8 = 0, which gives 1 (up);
        // no movement at all also gives 1.
        return (int) Math.round(angle / 45) % 8 + 1;
    }
}
