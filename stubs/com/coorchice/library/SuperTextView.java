/*
 * A TextView that, after setDrawable and setShowState(true), draws that drawable over its text as
 * a centred square half its shorter side.
 */
package com.coorchice.library;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Stand-in for SuperTextView (com.coorchice.library), which no reachable registry serves: a
 * TextView that can show a drawable centred over it; setShowState turns the drawable on and off.
 */
public class SuperTextView extends TextView {
    private Drawable drawable;
    private boolean showState;

    public SuperTextView(Context context) {
        super(context);
    }

    public SuperTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SuperTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SuperTextView setDrawable(int resId) {
        drawable = getContext().getDrawable(resId);
        invalidate();
        return this;
    }

    public SuperTextView setShowState(boolean showState) {
        this.showState = showState;
        invalidate();
        return this;
    }

    public boolean isShowState() {
        return showState;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (showState && drawable != null) {
            int side = Math.min(getWidth(), getHeight()) / 2;
            int left = (getWidth() - side) / 2;
            int top = (getHeight() - side) / 2;
            drawable.setBounds(left, top, left + side, top + side);
            drawable.draw(canvas);
        }
    }
}
