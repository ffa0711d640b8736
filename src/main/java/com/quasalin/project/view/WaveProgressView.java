/*
 * Draws a translucent disc and then fills it with white from the bottom up to the stored level.
 * The fill is clipped to a circle path, and the percentage is written in the centre.
 */
package com.quasalin.project.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * A circle filled from the bottom up to a level of 0..100, with the percentage written in it.
 * ObjectAnimator drives it through setProgress(float) ("progress").
 */
public class WaveProgressView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path circle = new Path();
    private float progress;

    public WaveProgressView(Context context) {
        this(context, null);
    }

    public WaveProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgress(float progress) {
        // Values are clamped to 0..100 before each redraw, so an animator overshooting 100 still
        // draws a full disc.
        this.progress = Math.max(0f, Math.min(100f, progress));
        invalidate();
    }

    public float getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The radius comes from the shorter side, so the circle always fits inside the view.
        float r = Math.min(getWidth(), getHeight()) / 2f;
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.parseColor("#80FFFFFF"));
        canvas.drawCircle(cx, cy, r, paint);
        // save and restore confine the circle clip to the fill, so the text drawn afterwards is
        // not clipped.
        canvas.save();
        circle.reset();
        circle.addCircle(cx, cy, r, Path.Direction.CW);
        canvas.clipPath(circle);
        paint.setColor(Color.WHITE);
        // The fill's top edge rises 2r per 100 percent from the bottom. With r = 100 and progress
        // = 30, the top sits at cy + 40.
        canvas.drawRect(cx - r, cy + r - 2 * r * progress / 100f, cx + r, cy + r, paint);
        canvas.restore();
        paint.setColor(Color.parseColor("#3A8EFD"));
        paint.setTextSize(r / 2);
        paint.setTextAlign(Paint.Align.CENTER);
        // The cast truncates, so 99.9 shows "99%". Adding r/6 to the baseline roughly centres the
        // text vertically.
        canvas.drawText((int) progress + "%", cx, cy + r / 6, paint);
    }
}
