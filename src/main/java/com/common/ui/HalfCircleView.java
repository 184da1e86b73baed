/*
 * Fills the view with one path: its full rectangle with a half-disc cut out of the left edge. The
 * path is built on the first draw and reused after that.
 */
package com.common.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

public class HalfCircleView extends View {
    public final Paint paint;
    public Path path;

    public HalfCircleView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setAntiAlias(true);
        paint.setColor(0xFF121E28);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The float-bounds arcTo overload used below exists only from API 21, so older devices
        // draw nothing.
        if (Build.VERSION.SDK_INT < 21) return;
        int w = getWidth();
        int h = getHeight();
        // The path keeps the width and height from its first draw, and later size changes do not
        // rebuild it.
        if (path == null) {
            // Rectangle with a half-circle cut out of its left edge
            path = new Path();
            path.lineTo((float) w, 0);
            path.lineTo((float) w, (float) h);
            path.lineTo(0, (float) h);
            // The oval spans x from -w/2 to w/2. Starting at 90 degrees, the point (0,h), the -180
            // sweep runs counterclockwise through (w/2,h/2) and ends at (0,0), where the path
            // began.
            path.arcTo(0 - (float) w / 2, 0, (float) w / 2, (float) h, 90, -180, false);
        }
        canvas.drawPath(path, paint);
    }
}
