/*
 * Draws a stroked arc spanning progress degrees inside the view's bounds. Each setter stores its
 * value and calls invalidate. After spin(), every onDraw advances rotation and requests another
 * frame, so the arc keeps turning, and nothing here clears spinning.
 */
package com.evvario.process.task.manager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.evvario.task.manager.R;

/**
 * A ring whose bar is an arc of progress degrees; after spin() the arc keeps turning.
 */
public class ProgressWheel extends View {
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int progress = 0;
    private float rotation = 0;
    private boolean spinning = false;

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
        barPaint.setColor(getResources().getColor(R.color.best_blue));
    }

    public void setBarColor(int color) {
        barPaint.setColor(color);
        invalidate();
    }

    public void setProgress(int degrees) {
        progress = degrees;
        invalidate();
    }

    public void spin() {
        spinning = true;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Insetting by half the stroke keeps the line inside the view: a 4 dp stroke at density 2
        // is 8 px, so the oval runs from 4 to width - 4.
        float half = barPaint.getStrokeWidth() / 2;
        bounds.set(half, half, getWidth() - half, getHeight() - half);
        // Canvas angle 0 is three o'clock, so subtracting 90 starts the arc at the top.
        canvas.drawArc(bounds, rotation - 90, progress, false, barPaint);
        if (spinning) {
            rotation = (rotation + 6) % 360;
            postInvalidateOnAnimation();
        }
    }
}
