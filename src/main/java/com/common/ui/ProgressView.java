/*
 * Draws a pill-shaped track across the whole view, then a second pill over it whose width is the
 * view width times percent.
 */
package com.common.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 功能：自定义进度条
 */

public class ProgressView extends View {
    public float percent = 0;
    public final Paint paint;

    public ProgressView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
    }

    @SuppressLint("DrawAllocation")
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        paint.setColor(0xFF808080);
        // A corner radius of h/2 rounds the short ends into semicircles.
        canvas.drawRoundRect(new RectF(0, 0, (float) w, (float) h), (float) h / 2, (float) h / 2, paint);
        paint.setColor(0xFFFFFFFF);
        // percent is a fraction of the width, so with w 200 and percent 0.25 the fill ends at x
        // 50.
        canvas.drawRoundRect(new RectF(0, 0, (float) w * percent, (float) h), (float) h / 2, (float) h / 2, paint);
    }

    public void setPercent(float percent) {
        // Only stores the value; the bar shows it on its next draw.
        this.percent = percent;
    }
}
