/*
 * Draws its children scaled about a pivot point. setScale sets the factor and pivot, then redraws;
 * resetScale returns the factor to 1.
 */
package com.zalnorix.fontio;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class ZoomableRelativeLayout extends RelativeLayout {
    float scale = 1;
    float pivotX;
    float pivotY;

    public ZoomableRelativeLayout(Context context) {
        super(context);
    }

    public ZoomableRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ZoomableRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The save/restore pair confines the scale to the children drawn here; a scale of 2 about
        // (100, 50) doubles each child around that point.
        canvas.save(Canvas.MATRIX_SAVE_FLAG);
        canvas.scale(scale, scale, pivotX, pivotY);
        super.dispatchDraw(canvas);
        canvas.restore();
    }

    public void setScale(float scale, float pivotX, float pivotY) {
        this.scale = scale;
        this.pivotX = pivotX;
        this.pivotY = pivotY;
        invalidate();
    }

    public void resetScale() {
        this.scale = 1;
        invalidate();
    }
}
