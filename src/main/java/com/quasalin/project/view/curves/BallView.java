package com.quasalin.project.view.curves;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;

/**
 * 加入购物车的小球：从起点沿抛物线飞到终点（窗口坐标），落下后把自己从父布局移除
 */
public class BallView extends View {

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int radius;

    public BallView(Context context) {
        super(context);
        paint.setColor(Color.RED);
        radius = (int) (8 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(radius * 2, radius * 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawCircle(radius, radius, radius, paint);
    }

    public void startAnimation(Point startPoint, Point endPoint) {
        // 控制点在两点中间的上方，得到一条二次贝塞尔抛物线
        final Point controlPoint = new Point((startPoint.x + endPoint.x) / 2, Math.min(startPoint.y, endPoint.y) - 200);
        ValueAnimator animator = ValueAnimator.ofObject(new TypeEvaluator<Point>() {
            @Override
            public Point evaluate(float t, Point start, Point end) {
                int x = (int) ((1 - t) * (1 - t) * start.x + 2 * t * (1 - t) * controlPoint.x + t * t * end.x);
                int y = (int) ((1 - t) * (1 - t) * start.y + 2 * t * (1 - t) * controlPoint.y + t * t * end.y);
                return new Point(x, y);
            }
        }, startPoint, endPoint);
        animator.setDuration(500);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Point point = (Point) animation.getAnimatedValue();
                setX(point.x);
                setY(point.y);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                ViewGroup parent = (ViewGroup) getParent();
                if (parent != null) {
                    parent.removeView(BallView.this);
                }
            }
        });
        setX(startPoint.x);
        setY(startPoint.y);
        animator.start();
    }
}
