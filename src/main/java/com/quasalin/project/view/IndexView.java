/*
 * A vertical strip of 27 labels in equal slots, highlighting the one under the finger. Touches are
 * mapped to a slot index, and touchIndex holds the current slot, shared by onDraw and
 * onTouchEvent. The listener hears only changes of slot, and lifting the finger clears the
 * highlight without notifying anyone.
 */
package com.quasalin.project.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 右边字母栏：触摸或滑动时把手指下的大写字母告诉 OnIndexChangeListener
 */
public class IndexView extends View {

    private static final String[] WORDS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * -1 means no label is touched, so onDraw paints every label gray.
     */
    private int touchIndex = -1;
    private OnIndexChangeListener onIndexChangeListener;

    public IndexView(Context context) {
        this(context, null);
    }

    public IndexView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Each label gets an equal slot of the height; a 540 px view gives 20 px per label.
        float itemHeight = (float) getHeight() / WORDS.length;
        for (int i = 0; i < WORDS.length; i++) {
            paint.setColor(i == touchIndex ? Color.RED : Color.GRAY);
            // Adding a third of the text size to the slot centre roughly centres the glyphs
            // vertically, since drawText takes a baseline.
            canvas.drawText(WORDS[i], getWidth() / 2f, itemHeight * i + itemHeight / 2 + paint.getTextSize() / 3, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Maps the touch to a slot. At a height of 540, y = 100 gives 100*27/540 = 5,
                // which is "F".
                int index = (int) (event.getY() * WORDS.length / getHeight());
                // Clamping keeps a finger dragged above or below the view on "A" or "#" instead of
                // indexing out of bounds.
                index = Math.max(0, Math.min(WORDS.length - 1, index));
                // The listener fires only when the slot changes, so sliding within one label does
                // not repeat the callback.
                if (index != touchIndex) {
                    touchIndex = index;
                    invalidate();
                    if (onIndexChangeListener != null) {
                        onIndexChangeListener.onIndexChange(WORDS[index]);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchIndex = -1;
                invalidate();
                break;
        }
        // Returning true for every event keeps the move and up events of the gesture coming to
        // this view.
        return true;
    }

    public void setOnIndexChangeListener(OnIndexChangeListener onIndexChangeListener) {
        this.onIndexChangeListener = onIndexChangeListener;
    }

    public interface OnIndexChangeListener {
        void onIndexChange(String word);
    }
}
