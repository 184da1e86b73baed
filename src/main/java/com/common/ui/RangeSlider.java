/*
 * Shows a fixed row of seven playback speeds as a horizontal slider whose thumb sits on one of
 * several evenly spaced ticks. Touch, keys and accessibility actions all end in selectIndex. It
 * clamps the index, ignores repeats, redraws, sends an accessibility selection event and tells the
 * listener whether the user caused the change. indexToX places ticks between the padded track
 * ends, and selectFromX maps an x back to the nearest tick, so both depend on the current width.
 */
package com.common.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

public class RangeSlider extends View {

    public interface OnValueChangeListener {
        /**
         * value is the speed at index. fromUser is false only for calls that come from
         * setSelectedIndex and setValue.
         */
        void onValueChanged(RangeSlider slider, float value, int index, boolean fromUser);
    }

    /**
     * speeds and labels are parallel, so the same index must give a speed and its matching label.
     */
    public static final float[] speeds = new float[]{0.5f, 0.75f, 1.0f, 1.25f, 1.5f, 1.75f, 2.0f};
    public static final String[] labels = new String[]{"0.5x", "0.75x", "1.0x", "1.25x", "1.5x", "1.75x", "2.0x"};

    public final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint thumbOuterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint thumbInnerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint focusRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Rect textBounds = new Rect();

    /**
     * Index 2 starts the slider at 1.0, and listeners are not told of this first value.
     */
    public int selectedIndex = 2;
    public int trackStrokeWidth;
    public int dotRadius;
    public int thumbRadius;
    public int focusStrokeWidth;
    public int horizontalPadding;
    public int minWidth;
    public int bottomPadding;
    public int labelTopOffset;
    public int touchSlop;
    public boolean dragging;
    public float downX;
    public OnValueChangeListener valueChangeListener;

    public RangeSlider(Context context, AttributeSet attributeSet) {
        super(context, attributeSet, 0);
        setFocusable(true);
        setClickable(true);
        float density = getResources().getDisplayMetrics().density;
        float scaledDensity = getResources().getDisplayMetrics().scaledDensity;
        trackStrokeWidth = dp(density, 4);
        dotRadius = dp(density, 3);
        thumbRadius = dp(density, 10);
        focusStrokeWidth = dp(density, 2);
        horizontalPadding = dp(density, 16);
        minWidth = dp(density, 280);
        bottomPadding = dp(density, 8);
        labelTopOffset = dp(density, 14);
        // Sizes are converted once, so every size field is in pixels for the density at
        // construction.
        touchSlop = dp(density, 4);

        trackPaint.setColor(0xFFE0E0E0);
        progressPaint.setColor(0xFF50CB84);
        thumbOuterPaint.setColor(0xFFE0E0E0);
        thumbInnerPaint.setColor(0xFFFFFFFF);
        focusRingPaint.setStyle(Paint.Style.STROKE);
        focusRingPaint.setStrokeWidth((float) focusStrokeWidth);
        focusRingPaint.setColor(0xFF50CB84);

        labelPaint.setColor(0xFF666666);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setTextSize(scaledDensity * 12.0F);
    }

    public static int dp(float density, int value) {
        // With density 2.625, 3 dp is 7.875, which rounds to 8 pixels.
        return Math.round((float) value * density);
    }

    /**
     * Uses the tallest bounds of all labels, so the measured height does not depend on which label
     * is selected.
     */
    private int getMaxLabelHeight() {
        int maxHeight = 0;
        for (String label : labels) {
            labelPaint.getTextBounds(label, 0, label.length(), textBounds);
            maxHeight = Math.max(maxHeight, textBounds.height());
        }
        return maxHeight;
    }

    private float getTrackCenterY() {
        // Leaves room above the track for the thumb plus two focus strokes. At density 1 that is
        // max(10 + 4, 4) = 14 pixels below the top padding.
        return (float) getPaddingTop() + (float) Math.max(thumbRadius + focusStrokeWidth * 2, trackStrokeWidth);
    }

    private float getTrackEndX() {
        return (float) (getWidth() - getPaddingRight() - horizontalPadding);
    }

    private float getTrackStartX() {
        return (float) (getPaddingLeft() + horizontalPadding);
    }

    public final float indexToX(int index) {
        float startX = getTrackStartX();
        float endX = getTrackEndX();
        if (speeds.length == 1) return startX;
        // Ticks are spaced evenly: on a track from 16 to 316, index 3 lands at 16 + 300 * 3 / 6 =
        // 166.
        return startX + (endX - startX) * (float) index / (float) (speeds.length - 1);
    }

    public final void selectFromX(float x, boolean fromUser) {
        float startX = getTrackStartX();
        float endX = getTrackEndX();
        // If the view is too narrow for its paddings, including before layout, the x is ignored.
        if (endX <= startX) return;
        float clampedX = Math.max(startX, Math.min(endX, x));
        // Reverses indexToX with rounding. On a track from 16 to 316, x 200 gives 184 / 300 * 6 =
        // 3.68, which rounds to index 4, 1.5x.
        int nearestIndex = Math.round((clampedX - startX) / (endX - startX) * (float) (speeds.length - 1));
        selectIndex(nearestIndex, fromUser);
    }

    public final void selectIndex(int index, boolean fromUser) {
        int clampedIndex = Math.max(0, Math.min(speeds.length - 1, index));
        // Selecting the current tick again does nothing, so moves within one tick do not notify
        // over and over.
        if (selectedIndex == clampedIndex) return;
        selectedIndex = clampedIndex;
        invalidate();
        sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_SELECTED);
        if (valueChangeListener != null) {
            valueChangeListener.onValueChanged(this, speeds[selectedIndex], selectedIndex, fromUser);
        }
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public String getSelectedLabel() {
        return labels[selectedIndex];
    }

    public float getValue() {
        return speeds[selectedIndex];
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float startX = getTrackStartX();
        float endX = getTrackEndX();
        float centerY = getTrackCenterY();
        float thumbX = indexToX(selectedIndex);

        trackPaint.setStrokeWidth((float) trackStrokeWidth);
        trackPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setStrokeWidth((float) trackStrokeWidth);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        // The full track is drawn first, then the selected part from the start to the thumb on top
        // of it.
        canvas.drawLine(startX, centerY, endX, centerY, trackPaint);
        canvas.drawLine(startX, centerY, thumbX, centerY, progressPaint);

        for (int index = 0; index < speeds.length; ++index) {
            float tickX = indexToX(index);
            // Ticks at or before the selection share the progress color; this paint is recolored
            // on each pass.
            thumbOuterPaint.setColor(index <= selectedIndex ? 0xFF50CB84 : 0xFFE0E0E0);
            canvas.drawCircle(tickX, centerY, (float) dotRadius, thumbOuterPaint);
            labelPaint.setFakeBoldText(index == selectedIndex);
            labelPaint.setColor(index == selectedIndex ? 0xFF50CB84 : 0xFF666666);
            // ascent is negative, so subtracting it puts the top of the label about labelTopOffset
            // below the track center.
            canvas.drawText(labels[index], tickX, centerY + (float) labelTopOffset - labelPaint.ascent(), labelPaint);
        }

        labelPaint.setFakeBoldText(false);
        // The outer ring appears only while focused, 2 dp beyond the thumb and its stroke.
        // onFocusChanged redraws so the ring appears and goes away.
        if (isFocused()) {
            focusRingPaint.setColor(0xFF1B8F3A);
            canvas
                    .drawCircle(thumbX, centerY, (float) (thumbRadius + focusStrokeWidth + dp(getResources().getDisplayMetrics().density, 2)), focusRingPaint);
        }

        // Restores the ring paint's usual color, since the same paint outlines the thumb below.
        focusRingPaint.setColor(0xFF50CB84);
        canvas.drawCircle(thumbX, centerY, (float) thumbRadius, thumbInnerPaint);
        canvas.drawCircle(thumbX, centerY, (float) thumbRadius, focusRingPaint);
    }

    @Override
    public void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        invalidate();
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        info.setClassName(RangeSlider.class.getName());
        // Both text and description carry the selected label, so the value spoken is the speed.
        info.setText(getSelectedLabel());
        info.setContentDescription(getSelectedLabel());
        info.setFocusable(true);
        if (isEnabled()) {
            // performAccessibilityAction handles these two actions, and each one steps one tick.
            info.addAction(AccessibilityNodeInfo.ACTION_SCROLL_FORWARD);
            info.addAction(AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (!isEnabled()) return super.onKeyDown(keyCode, event);
        switch (keyCode) {
            // The first key group steps down one tick and the second steps up. selectIndex clamps,
            // so at either end the key is still consumed but nothing changes.
            case 21:
            case 69:
                selectIndex(selectedIndex - 1, true);
                return true;
            case 22:
            case 70:
            case 81:
                selectIndex(selectedIndex + 1, true);
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int labelHeight = getMaxLabelHeight();
        // At density 1 this is 20 + 14 + label height + 8, plus the vertical padding.
        int desiredHeight = getPaddingTop()
                + Math.max(thumbRadius * 2, trackStrokeWidth)
                + labelTopOffset
                + labelHeight
                + bottomPadding
                + getPaddingBottom();
        // minWidth is only a request: resolveSize lets an exact or smaller limit from the parent
        // win.
        int desiredWidth = getPaddingLeft() + minWidth + getPaddingRight();
        setMeasuredDimension(
                resolveSize(desiredWidth, widthMeasureSpec),
                resolveSize(desiredHeight, heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled slider consumes nothing, so its touches pass on.
        if (!isEnabled()) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                dragging = false;
                if (getParent() != null) {
                    // Stops scrolling parents from taking a gesture that starts here; the claim is
                    // released on up or cancel.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                requestFocus();
                // A tap selects at once, before any move.
                selectFromX(event.getX(), true);
                return true;
            case MotionEvent.ACTION_MOVE:
                // dragging only records that the finger has passed touchSlop; the selection
                // follows every move either way.
                if (!dragging && Math.abs(event.getX() - downX) > (float) touchSlop) {
                    dragging = true;
                }
                selectFromX(event.getX(), true);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // On UP the last x is applied and performClick runs; on both UP and CANCEL the
                // parent may intercept again.
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    selectFromX(event.getX(), true);
                }
                dragging = false;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    performClick();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean performAccessibilityAction(int action, Bundle arguments) {
        if (action == AccessibilityNodeInfo.ACTION_SCROLL_FORWARD) {
            selectIndex(selectedIndex + 1, true);
            return true;
        } else if (action == AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD) {
            selectIndex(selectedIndex - 1, true);
            return true;
        } else {
            return super.performAccessibilityAction(action, arguments);
        }
    }

    @Override
    public boolean performClick() {
        super.performClick();
        // Always reports the click as handled.
        return true;
    }

    public void setOnValueChangeListener(OnValueChangeListener listener) {
        valueChangeListener = listener;
    }

    public void setSelectedIndex(int index) {
        // Passes fromUser as false, so listeners can tell code changes from user changes.
        selectIndex(index, false);
    }

    public void setValue(float value) {
        int nearestIndex = 0;
        float nearestDistance = Math.abs(speeds[0] - value);
        for (int index = 1; index < speeds.length; ++index) {
            float distance = Math.abs(speeds[index] - value);
            // The strict comparison keeps the lower index on ties. 0.625 is 0.125 from both 0.5
            // and 0.75, so it selects 0.5x, while 1.1 picks 1.0x (0.1 against 0.15).
            if (distance < nearestDistance) {
                nearestDistance = distance;
                nearestIndex = index;
            }
        }
        selectIndex(nearestIndex, false);
    }
}
