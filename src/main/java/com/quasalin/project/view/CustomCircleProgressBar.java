/*
 * Draws a ring whose thickness is a tenth of the view's shorter side. The progress arc starts at
 * the top and turns clockwise. Each setProgress call clamps the value, stores it and asks for a
 * redraw.
 */
package com.quasalin.project.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that shows a progress of 0..100 as a coloured arc over a grey circle.
 */
public class CustomCircleProgressBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progress;

    public CustomCircleProgressBar(Context context) {
        this(context, null);
    }

    public CustomCircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
    }

    public void setProgress(int progress) {
        // Out-of-range values are clamped, so 150 is stored as 100 and -5 as 0.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke scales with the view; a 200x200 view gets a 20 px stroke.
        float stroke = Math.min(getWidth(), getHeight()) / 10f;
        paint.setStrokeWidth(stroke);
        float size = Math.min(getWidth(), getHeight()) - stroke;
        // Insetting by half the stroke keeps the whole stroke inside the view. At 200x200 the oval
        // spans 10 to 190.
        oval.set(stroke / 2, stroke / 2, stroke / 2 + size, stroke / 2 + size);
        paint.setColor(Color.parseColor("#E1E1E1"));
        canvas.drawArc(oval, 0, 360, false, paint);
        paint.setColor(Color.parseColor("#3A8EFD"));
        // -90 degrees is twelve o'clock, and a progress of 25 sweeps 90 degrees clockwise.
        canvas.drawArc(oval, -90, 360 * progress / 100f, false, paint);
    }
}
