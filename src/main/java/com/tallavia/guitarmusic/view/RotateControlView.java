/*
 * Turns drag gestures into a clamped turn amount. Each move adds the change in the finger's angle
 * around the centre to rotation, and temp is the whole-number part that listeners hear of.
 * rotation keeps the fraction, so slow drags still add up, and onDraw places a marker on the ring
 * at the rotation angle.
 */
package com.tallavia.guitarmusic.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Rotary tempo dial. A finger dragged round the centre turns it; `temp` is how far it is turned,
 * one unit per degree clockwise, kept between 0 and MAX_TEMP. The metronome screen reads it as
 * bpm = temp / 3 + 40, so the range is 40 to 240 bpm.
 */
public class RotateControlView extends View {

    public interface OnTempChangeListener {
        void onTempChanged(int temp);

        void onTouchStart();

        void onTouchEnd();
    }

    public static final int MAX_TEMP = 600;

    /**
     * The turn in degrees as a float, clamped to 0..MAX_TEMP; fractions are kept between moves.
     */
    private float rotation;
    private int temp;
    /**
     * The finger's angle at the last event, in degrees from -180 to 180.
     */
    private float lastAngle;
    private OnTempChangeListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RotateControlView(Context context) {
        super(context);
    }

    public RotateControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RotateControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnTempChangeListener(OnTempChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Turns the dial to the given position without telling the listener.
     */
    public void setTemp(int temp) {
        this.temp = Math.max(0, Math.min(MAX_TEMP, temp));
        // rotation is reset to the whole value, dropping any fraction left over from dragging.
        rotation = this.temp;
        invalidate();
    }

    private float angleOf(MotionEvent event) {
        // Screen y grows downward, so this angle grows as the finger goes clockwise: right of the
        // centre is 0 and below it is 90.
        return (float) Math.toDegrees(Math.atan2(event.getY() - getHeight() / 2f, event.getX() - getWidth() / 2f));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Only the start angle is taken, so the dial does not jump to where the finger
                // lands.
                lastAngle = angleOf(event);
                // Keeps a scrolling parent from taking over the drag.
                if (getParent() != null)
                    getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null)
                    listener.onTouchStart();
                // Answering true for the down event is what brings the later move and up events
                // here.
                return true;
            case MotionEvent.ACTION_MOVE:
                float angle = angleOf(event);
                // The raw change; from 170° to -170° it is -340°, which the wrap below turns into
                // +20°.
                float delta = angle - lastAngle;
                // The shortest way round: crossing the ±180° line is a small step, not a whole turn.
                if (delta > 180)
                    delta -= 360;
                else if (delta < -180)
                    delta += 360;
                lastAngle = angle;
                // Clamping stops the dial at both ends: turning further past 0 or MAX_TEMP has no
                // effect, and turning back moves it at once.
                rotation = Math.max(0, Math.min(MAX_TEMP, rotation + delta));
                // Listeners are told only when the whole number changes, not on every move.
                if ((int) rotation != temp) {
                    temp = (int) rotation;
                    invalidate();
                    if (listener != null)
                        listener.onTempChanged(temp);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null)
                    listener.onTouchEnd();
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        // The 4 px inset keeps the 6 px stroke, half of which lies outside the radius, inside the
        // view.
        float radius = Math.min(cx, cy) - 4;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(6);
        paint.setColor(Color.GRAY);
        canvas.drawCircle(cx, cy, radius, paint);
        // The marker starts at the top and goes clockwise with the turn.
        double a = Math.toRadians(rotation - 90);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xFFE8A23A);
        // The marker sits at 80% of the radius; rotation 0 and 360 place it at the same spot at
        // the top, so only temp tells them apart.
        canvas.drawCircle(cx + (float) (Math.cos(a) * radius * 0.8), cy + (float) (Math.sin(a) * radius * 0.8), 12, paint);
    }
}
