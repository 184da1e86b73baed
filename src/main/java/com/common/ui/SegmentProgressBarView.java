/*
 * Draws a bar of 20 equal rounded segments with fixed gaps between them, filling one segment for
 * each 5 percent of progress. setProgress clamps to 0 to 100, then picks the fill color by
 * threshold and redraws. The drawn height follows the view's actual height; barHeight only sets
 * the height requested in onMeasure.
 */
package com.common.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class SegmentProgressBarView extends View {
    private static final int SEGMENT_COUNT = 20;
    private static final int STEP = 5;

    public final Paint emptyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Writing this field directly skips updateColor and invalidate; setProgress does both.
     */
    public int progress = 0; // 0-100
    public float segmentGap;
    public float segmentRadius;
    public float barHeight;

    public SegmentProgressBarView(Context context, AttributeSet attrs) {
        super(context, attrs);

        emptyPaint.setStyle(Paint.Style.FILL);
        progressPaint.setStyle(Paint.Style.FILL);

        emptyPaint.setColor(Color.parseColor("#D9D9D9"));

        segmentGap = dp(4);
        segmentRadius = dp(2);
        barHeight = dp(16);

        updateColor();
    }

    public final float dp(float value) {
        return TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                value,
                getResources().getDisplayMetrics()
        );
    }

    public final void updateColor() {
        int color;

        // Three bands each get their own fill color: 90 and above, 70 to 89, and below 70.
        if (progress >= 90) {
            color = Color.parseColor("#00C853"); // green
        } else if (progress >= 70) {
            color = Color.parseColor("#FFD600"); // yellow
        } else {
            color = Color.parseColor("#D50000"); // red
        }

        progressPaint.setColor(color);
    }

    @SuppressLint("DrawAllocation")
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();

        float totalWidth = right - left;
        float totalHeight = bottom - top;

        // Nothing is drawn when padding leaves no room.
        if (totalWidth <= 0 || totalHeight <= 0) {
            return;
        }

        float segmentWidth =
                (totalWidth - (segmentGap * (SEGMENT_COUNT - 1))) / SEGMENT_COUNT;

        // Gaps wider than the whole width would make the segment width negative, so drawing stops.
        if (segmentWidth <= 0) {
            return;
        }

        // Progress 37 fills floor(7.4) = 7 segments. Progress 100 already gives 20, and the check
        // below keeps it at the full count.
        int filledSegments = (int) Math.floor(progress / (float) STEP);

        if (progress >= 100) {
            filledSegments = SEGMENT_COUNT;
        }

        for (int i = 0; i < SEGMENT_COUNT; i++) {
            RectF rect = new RectF(
                    left,
                    top,
                    left + segmentWidth,
                    top + totalHeight
            );

            // Every segment gets the empty fill first, and filled ones are painted again on top in
            // the progress color.
            canvas.drawRoundRect(rect, segmentRadius, segmentRadius, emptyPaint);

            if (i < filledSegments) {
                canvas.drawRoundRect(rect, segmentRadius, segmentRadius, progressPaint);
            }

            left += segmentWidth + segmentGap;
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int desiredHeight = (int) (barHeight + getPaddingTop() + getPaddingBottom());
        // Width takes the spec's size whatever its mode, so the bar spans whatever size it is
        // offered.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = resolveSize(desiredHeight, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    public void setProgress(int value) {
        // Out-of-range values clamp, so -5 becomes 0 and 120 becomes 100. A value equal to the
        // current one skips the recolor and redraw.
        int clamped = Math.max(0, Math.min(100, value));
        if (progress != clamped) {
            progress = clamped;
            updateColor();
            invalidate();
        }
    }
}
