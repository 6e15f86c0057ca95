/*
 * Turns tagged child views into style buttons. After inflation it walks the view tree and makes
 * itself the click listener of each view whose tag is a string holding a colon. On a click it
 * splits that tag into key and value and sends the parsed value to the registered
 * OnStyleChangedListener.
 */
package ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * Subtitle style options: each option view carries a tag "size:&lt;sp&gt;", "color:&lt;#rrggbb&gt;" or
 * "gravity:&lt;1 top, 2 centre, 3 bottom&gt;", and a click applies it through the listener.
 */
public class SubtitleStylePanel extends LinearLayout implements View.OnClickListener {
    private OnStyleChangedListener listener;

    public interface OnStyleChangedListener {
        void applyTextSize(int size);

        void applyTextColor(String color);

        void applyGravity(int gravity);
    }

    public SubtitleStylePanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnStyleChangedListener(OnStyleChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bindOptions(this);
    }

    /**
     * Recursion stops at a tagged view, so the children of a tagged ViewGroup are not bound, and
     * views added after inflation are not bound either.
     */
    private void bindOptions(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child.getTag() instanceof String && ((String) child.getTag()).contains(":")) {
                child.setOnClickListener(this);
            } else if (child instanceof ViewGroup) {
                bindOptions((ViewGroup) child);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks that arrive before a listener is set are dropped, not queued.
        if (listener == null) return;
        // The limit of 2 keeps any later colons inside the value. For example, "size:24" gives
        // applyTextSize(24). A non-numeric size or gravity makes parseInt throw, and an unknown
        // key is ignored.
        String[] option = ((String) v.getTag()).split(":", 2);
        switch (option[0]) {
            case "size":
                listener.applyTextSize(Integer.parseInt(option[1]));
                break;
            case "color":
                listener.applyTextColor(option[1]);
                break;
            case "gravity":
                listener.applyGravity(Integer.parseInt(option[1]));
                break;
            default:
                break;
        }
    }
}
