/*
 * Draws a four-hour time-shift timeline with the current position fixed at the horizontal centre.
 * The drawing has hour tick labels, a track split into elapsed and coming halves, a marker dot and
 * the current time stamp. When a schedule is set, each program slot also gets a tick and a label.
 * Callers set baseSecond, currentSecond, isLive and the schedule, and each onDraw reads them.
 * Sizes are static fields, scaled once on the first draw and shared by every instance. While
 * drawing, the slot that covers currentSecond is announced over EventBus.
 */
package com.zalvolio.iptvgo.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import app.util.AppUtils;

import com.zalvolio.iptvgo.App;
import com.zalvolio.iptvgo.R;
import com.zalvolio.iptvgo.activity.TimeShiftPlayActivity;

import app.data.AppConfig;

import org.greenrobot.eventbus.EventBus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

public class TimeShiftView extends View {
    /**
     * currentSecond is compared with epoch seconds minus baseSecond, yet the labels format it
     * directly as a time of day modulo 24 hours.
     */
    public long baseSecond, currentSecond;
    public boolean isLive;
    /**
     * Set on every draw to width/14400, so the view's width always covers four hours, two on each
     * side of the centre.
     */
    public static float pixelsPerSecond;
    public static int lineThickness = 2;
    public static int liveDotRadius = 8;
    public static int dotRadius = 10;
    public static int labelOffset = 14;
    public static int labelGap = 20;
    /**
     * A negative value marks the static sizes as not yet scaled; the first onDraw sets it, so the
     * other sizes are rescaled only once for the whole process.
     */
    public static int textSize = -1;
    public Paint linePaint, dotPaint;
    public TextPaint textPaint;
    /**
     * Each slot takes slotStride consecutive entries: the first is its start time and the last is
     * the label drawn for it.
     */
    public Map<String, ArrayList<String>> schedule;
    public int slotStride;

    public static final SimpleDateFormat TIME_FORMAT = AppConfig.dateTimeFormat;

    public TimeShiftView(Context context, AttributeSet attrs) {
        super(context, attrs);

        linePaint = new Paint();
        linePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        textPaint = new TextPaint();
        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.LEFT);
    }

    /**
     * 设置节目单，stride 为每个节目占用的条目数
     */
    public void setSchedule(Map<String, ArrayList<String>> schedule, int stride) {
        // Stride must be positive and must divide every list's size; otherwise the drawing loop
        // reads an index outside the list.
        this.schedule = schedule;
        this.slotStride = stride;
    }

    public void setBaseSecond(long baseSecond) {
        this.baseSecond = baseSecond;
    }

    public void setCurrentSecond(long currentSecond) {
        this.currentSecond = currentSecond;
    }

    public void setIsLive(boolean isLive) {
        this.isLive = isLive;
    }

    @SuppressLint("DrawAllocation")
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = getWidth();
        int height = getHeight();

        int centerX = width / 2;
        // The track sits at 24% of the height, with hour labels hanging below it and the time
        // stamp above it.
        float centerY = height * 0.24f;
        int tempCenterY = (int) centerY;

        if (textSize < 0) {
            textSize = (int) App.instance.getResources().getDimension(R.dimen.sp16);
            // Scale factor is 0.5 plus the screen height over 720. A 1080-pixel screen gives 2.0,
            // so line thickness 4, live dot radius 16, dot radius 20 and label offset 22.
            float sm = AppUtils.getScreenHeight() / 720f;
            float sm1 = 0.5f + sm;
            lineThickness = (int) (2 * sm1);
            liveDotRadius = (int) (liveDotRadius * sm1);
            dotRadius = (int) (dotRadius * sm1);
            labelOffset = dotRadius + 2;
            labelGap = textSize;
        }

        if (dotPaint == null) {
            dotPaint = new Paint();
            dotPaint.setColor(0xFF019CF5);
            dotPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            // Built only once, so the gradient stays centred where the dot was on the first draw.
            dotPaint.setShader(new RadialGradient(centerX, tempCenterY, dotRadius,
                    new int[]{0xFFFFFFFF, 0xFFFFFFFF, 0xC0C0C0C0},
                    new float[]{0, 0.6f, 1.0f}, Shader.TileMode.MIRROR));
            dotPaint.setAntiAlias(true);
        }

        textPaint.setTextSize(textSize);

        // 与时间轴刻度疏密度等效，比如缩放逻辑
        pixelsPerSecond = (float) width / 14400;
        // playbackOffset is added in milliseconds before conversion to whole epoch seconds.
        long nowSecond = (System.currentTimeMillis() + AppConfig.playbackOffset) / 1000;

        // Every label box is a quarter of the width; text that does not fit is ellipsized at the
        // end.
        int maxHourLabelWidth = width / 4;

        linePaint.setColor(0xFF808080);

        // ⑴ hour labels
        textPaint.setColor(0xFFFFFFFF);
        // Rounds down to the hour: currentSecond 37230 gives currentHour 36000, formatted as
        // "10:00" and drawn 1230 seconds left of the centre.
        long tmp, currentHour = currentSecond - currentSecond % 3600;
        long hh = currentHour / 3600 % 24, mm = currentHour % 3600 / 60;
        String hourStamp = String.format(Locale.ENGLISH, "%02d:%02d", hh, mm);
        StaticLayout layout = new StaticLayout(hourStamp, 0, hourStamp.length(),
                textPaint, maxHourLabelWidth,
                Layout.Alignment.ALIGN_CENTER, 1.5f, 2f, false,
                TextUtils.TruncateAt.END, maxHourLabelWidth);

        // draw major label
        canvas.save();
        // Shifting left by half the box puts the centred text on the tick; the 2-pixel rect then
        // runs from the label top up to the track centre.
        canvas.translate((centerX - (currentSecond - currentHour) * pixelsPerSecond -
                        maxHourLabelWidth / 2f), tempCenterY + labelOffset
        );
        layout.draw(canvas);
        canvas.drawRect(maxHourLabelWidth / 2f - 1, 0,
                maxHourLabelWidth / 2f + 1, -labelOffset, linePaint
        );
        canvas.restore();

        // draw minor label
        for (int i = 1; i <= 2; i++) {
            tmp = currentHour - 3600 * i;
            // Adding 86400 before the modulo keeps the hour non-negative: currentHour 0 with i = 1
            // gives tmp -3600, shown as "23:00".
            hh = (tmp + 86400) % 86400 / 3600 % 24;
            mm = (tmp + 86400) % 86400 % 3600 / 60;
            hourStamp = String.format(Locale.ENGLISH, "%02d:%02d", hh, mm);
            layout = new StaticLayout(hourStamp, 0, hourStamp.length(),
                    textPaint, maxHourLabelWidth,
                    Layout.Alignment.ALIGN_CENTER, 1.5f, 2f, false,
                    TextUtils.TruncateAt.END, maxHourLabelWidth);
            // draw
            canvas.save();
            canvas.translate(
                    centerX - (currentSecond - tmp) * pixelsPerSecond - maxHourLabelWidth / 2f,
                    tempCenterY + labelOffset
            );
            layout.draw(canvas);
            canvas.drawRect(maxHourLabelWidth / 2f - 1, 0,
                    maxHourLabelWidth / 2f + 1, -labelOffset, linePaint
            );
            canvas.restore();

            tmp = currentHour + 3600 * i;
            hh = (tmp + 86400) % 86400 / 3600 % 24;
            mm = (tmp + 86400) % 86400 % 3600 / 60;
            hourStamp = String.format(Locale.ENGLISH, "%02d:%02d", hh, mm);
            layout = new StaticLayout(hourStamp, 0, hourStamp.length(),
                    textPaint, maxHourLabelWidth,
                    Layout.Alignment.ALIGN_CENTER, 1.5f, 2f, false,
                    TextUtils.TruncateAt.END, maxHourLabelWidth);
            // draw
            canvas.save();
            canvas.translate(
                    centerX + (tmp - currentSecond) * pixelsPerSecond - maxHourLabelWidth / 2f,
                    tempCenterY + labelOffset
            );
            layout.draw(canvas);
            canvas.drawRect(maxHourLabelWidth / 2f - 1, 0,
                    maxHourLabelWidth / 2f + 1, -labelOffset, linePaint
            );
            canvas.restore();
        }

        // ⑵ lines
        // past part
        linePaint.setColor(0xFF019CF5);
        // The left half, up to the dot, uses the elapsed colour; the right half uses the hour-tick
        // colour.
        canvas.drawRect(
                0,
                tempCenterY - lineThickness,
                centerX,
                tempCenterY + lineThickness,
                linePaint
        );

        // future part
        linePaint.setColor(0xFF808080);
        canvas.drawRect(
                centerX,
                tempCenterY - lineThickness,
                width,
                tempCenterY + lineThickness,
                linePaint
        );

        // live flag
        if (currentSecond < nowSecond - baseSecond) {
            linePaint.setColor(0xFFFFA800);
            canvas.drawRect(
                    centerX,
                    tempCenterY - lineThickness,
                    centerX + (nowSecond - baseSecond - currentSecond) * pixelsPerSecond,
                    tempCenterY + lineThickness,
                    linePaint
            );
        }

        // ⑶ dot
        if (isLive) {
            linePaint.setColor(0xFFFFFFFF);
            linePaint.setAntiAlias(true);
            canvas.drawCircle(centerX, tempCenterY, liveDotRadius, linePaint);
            // Anti-aliasing is switched back off because linePaint is shared with the track and
            // tick rectangles drawn on later passes.
            linePaint.setAntiAlias(false);
        } else
            canvas.drawCircle(centerX, tempCenterY, dotRadius, dotPaint);

        // ⑷ time stamp
        textPaint.setColor(0xFFFFA800);
        // currentSecond 37230 formats as "10:20:30"; the hour wraps modulo 24.
        String timeStamp = String.format(
                Locale.ENGLISH,
                "%02d:%02d:%02d",
                currentSecond / 3600 % 24,
                currentSecond % 3600 / 60,
                currentSecond % 60
        );

        layout = new StaticLayout(
                timeStamp, 0, timeStamp.length(), textPaint,
                maxHourLabelWidth, Layout.Alignment.ALIGN_CENTER, 1.5f, 2f, false,
                TextUtils.TruncateAt.END, maxHourLabelWidth
        );

        // draw
        canvas.save();
        // Raised by the dot radius plus labelGap so that the time stamp sits above the dot.
        canvas.translate(centerX - maxHourLabelWidth / 2f, tempCenterY - dotRadius - labelGap);
        layout.draw(canvas);
        canvas.restore();

        if (schedule == null)
            return;

        // ⑸ playback sign
        linePaint.setColor(0xFF808080);
        for (Map.Entry<String, ArrayList<String>> entry : schedule.entrySet()) {
            String dateKey = entry.getKey();
            long localBeginSecond;
            try {
                // Parsing the date key with a "00:00" time gives that day's midnight; an
                // unparseable key skips the whole day.
                Date date = TIME_FORMAT.parse(dateKey + "00:00");
                Objects.requireNonNull(date);
                // begin second start from 00:00:00
                localBeginSecond = date.getTime() / 1000;
            } catch (ParseException e) {
                e.printStackTrace();
                continue;
            }
            long localEndSecond = localBeginSecond + 86400;

            // Day bounds are moved onto the currentSecond scale. A day is skipped when it ends at
            // or before the left edge of the window, or starts at or after its right edge, two
            // hours from the centre.
            long relativeBegin = localBeginSecond - baseSecond;
            long dayRelativeEnd = localEndSecond - baseSecond;

            // not in view scope
            if (dayRelativeEnd <= currentSecond - 7200 ||
                    relativeBegin >= currentSecond + 7200
            ) continue;

            String slotNameBegin;
            String slotNameEnd;
            ArrayList<String> slotNames = entry.getValue();
            // Steps one slot at a time: with stride 3, offsets 0 and 2 give the start time and the
            // label, and the next slot starts at offset 3.
            for (int offset = 0; offset < slotNames.size(); offset += slotStride) {
                slotNameBegin = slotNames.get(offset);
                slotNameEnd = slotNames.get(slotStride + offset - 1);

                try {
                    Date date = TIME_FORMAT.parse(dateKey + slotNameBegin);
                    Objects.requireNonNull(date);
                    localBeginSecond = date.getTime() / 1000;
                } catch (ParseException e) {
                    e.printStackTrace();
                    continue;
                }
                relativeBegin = localBeginSecond - baseSecond;

                // a slot ends where the next one begins, the last one at the end of the day
                long relativeEnd;
                if (slotStride + offset < slotNames.size()) {
                    String nextSlotBegin = slotNames.get(slotStride + offset);
                    try {
                        Date date = TIME_FORMAT.parse(dateKey + nextSlotBegin);
                        Objects.requireNonNull(date);
                        localEndSecond = date.getTime() / 1000;
                    } catch (ParseException e) {
                        e.printStackTrace();
                        // A next start time that cannot be parsed drops this slot entirely, not
                        // just its end.
                        continue;
                    }
                    relativeEnd = localEndSecond - baseSecond;
                } else
                    relativeEnd = dayRelativeEnd;

                // The same window test as for the day, applied per slot, so slots fully outside
                // the four hours get neither a tick nor a label.
                if (relativeEnd <= currentSecond - 7200 ||
                        relativeBegin >= currentSecond + 7200
                ) continue;

                // color
                if (relativeEnd <= currentSecond)
                    textPaint.setColor(0xFF019CF5);
                else {
                    if (relativeBegin <= currentSecond) {
                        // Runs on every draw while the slot covers currentSecond, so the event is
                        // posted again on each redraw with that slot's label.
                        EventBus.getDefault().post(new TimeShiftPlayActivity.MessageEvent(1, slotNameEnd));
                    }

                    // Slots that started before now take the live colour and later ones the
                    // hour-label colour; finished slots already took the elapsed colour.
                    if (relativeBegin < nowSecond - baseSecond)
                        textPaint.setColor(0xFFFFA800);
                    else
                        textPaint.setColor(0xFFFFFFFF);
                }

                // start symbol
                long relativeOffset = relativeBegin - (currentSecond - 7200);
                // Measured from the window's left edge. At 0.1 px per second, a slot starting 30
                // minutes before currentSecond has offset 5400 and sits at x 540, which is 180 px
                // left of a 720 centre.
                float relativePosition = relativeOffset * pixelsPerSecond;
                float startPositionX = relativePosition, startPositionY =
                        labelOffset + centerY + labelGap + 2;
                // The 2-pixel tick starts labelGap + 2 pixels below the top of the hour labels and
                // runs for 40% of the view height.
                canvas.drawRect(
                        startPositionX,
                        startPositionY,
                        startPositionX + 2,
                        height * 0.4f + startPositionY,
                        linePaint
                );

                // label width from this slot's start to its end
                int milestoneWidth = (int) ((relativeEnd - (currentSecond - 7200) - relativeOffset)
                        * pixelsPerSecond) - 2 - 4;
                // The label gets the slot's pixel span minus the 2-pixel tick and 4 pixels of
                // padding: a 30-minute slot at 0.1 px per second gives 180 - 6 = 174. Below 20
                // pixels, the tick stays but the label is dropped.
                if (milestoneWidth < 20)
                    continue;
                StaticLayout labelLayout = new StaticLayout(
                        slotNameEnd, 0, slotNameEnd.length(), textPaint,
                        milestoneWidth,
                        Layout.Alignment.ALIGN_NORMAL, 1.5f, 2f, false,
                        TextUtils.TruncateAt.END, milestoneWidth
                );

                canvas.save();
                // Placed 2 pixels past the tick and 2 pixels down.
                canvas.translate(startPositionX + 2 + 2, startPositionY + 2);
                labelLayout.draw(canvas);
                canvas.restore();
            }
        }
    }
}
