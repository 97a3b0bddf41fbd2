// Stand-in for the ProgressCircula circular progress view library, which no registry here serves:
// a View that draws a rim arc, spinning while the view is visible and indeterminate.
package com.mivozo.progresscircula;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class ProgressCircula extends View {

    private static final float SWEEP_DEGREES = 90f;
    private static final int DEFAULT_SIZE_DP = 48;

    private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rimBounds = new RectF();
    /** Degrees the arc turns per frame. */
    private final float speed;
    private final boolean indeterminate;
    private float startAngle = -90f;

    public ProgressCircula(Context context) {
        this(context, null);
    }

    public ProgressCircula(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ProgressCircula);
        int rimColor = a.getColor(R.styleable.ProgressCircula_pgc_rimColor, Color.rgb(33, 150, 243));
        float rimWidth = a.getDimension(R.styleable.ProgressCircula_pgc_rimWidth, 4 * density);
        speed = a.getFloat(R.styleable.ProgressCircula_pgc_speed, 6f);
        indeterminate = a.getBoolean(R.styleable.ProgressCircula_pgc_indeterminate, true);
        a.recycle();

        rimPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setStrokeCap(Paint.Cap.ROUND);
        rimPaint.setColor(rimColor);
        rimPaint.setStrokeWidth(rimWidth);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = Math.round(DEFAULT_SIZE_DP * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float half = rimPaint.getStrokeWidth() / 2f;
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float diameter = Math.min(width, height) - 2 * half;
        float left = getPaddingLeft() + (width - diameter) / 2f;
        float top = getPaddingTop() + (height - diameter) / 2f;
        rimBounds.set(left, top, left + diameter, top + diameter);
        canvas.drawArc(rimBounds, startAngle, SWEEP_DEGREES, false, rimPaint);

        // The next frame is asked for only while shown, so a hidden view stops the loop. Showing
        // it again invalidates the view, which restarts it.
        if (indeterminate && getVisibility() == VISIBLE) {
            startAngle = (startAngle + speed) % 360f;
            postInvalidateOnAnimation();
        }
    }
}
