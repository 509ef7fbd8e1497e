/*
 * Copies its checked flag into the view's selected state and paints the red dot after the normal
 * TextView drawing, so the dot sits on top of the content.
 */
package com.obmemex.sdklibrary.widget.redDot;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Tab button of RedDotImageRadioGroup: a checked state (shown through the selected state) and
 * an optional red dot in the top right corner.
 */
public class RedDotRadioButton extends TextView {
    private boolean mChecked;
    private boolean mRedDotVisible;
    private Paint mDotPaint;

    public RedDotRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mDotPaint.setColor(Color.RED);
    }

    public boolean isChecked() {
        return mChecked;
    }

    public void setChecked(boolean checked) {
        mChecked = checked;
        setSelected(checked);
    }

    /**
     * 选中此按钮，并通知所在的按钮组
     */
    public void toggle() {
        // Inside the group, the group does the checking, so siblings get unchecked and the
        // listener runs. On its own, the button only sets its flag.
        if (getParent() instanceof RedDotImageRadioGroup) {
            ((RedDotImageRadioGroup) getParent()).check(this);
        } else {
            setChecked(true);
        }
    }

    public boolean isRedDotVisible() {
        return mRedDotVisible;
    }

    public void setRedDotVisible(boolean visible) {
        mRedDotVisible = visible;
        // invalidate makes onDraw run again, so the dot appears or disappears.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mRedDotVisible) {
            // The radius is 4 dp in pixels, and the center is two radii in from the right edge and
            // two radii down from the top. For example, at density 2 the radius is 8 px and the
            // center is 16 px from each of those edges.
            float radius = getResources().getDisplayMetrics().density * 4;
            canvas.drawCircle(getWidth() - radius * 2, radius * 2, radius, mDotPaint);
        }
    }
}
