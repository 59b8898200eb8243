/*
 * onInterceptTouchEvent records the item under the finger and posts startDrag after the long-press
 * timeout. It cancels startDrag if the finger moves past the touch slop first. Once dragging is
 * set, the gesture is intercepted, and both touch methods pass moves to moveTo. moveTo reports
 * each newly entered position and keeps dragPosition on it. Lifting the finger clears dragging and
 * restores every child's opacity.
 */
package com.garvorio.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.GridView;

/**
 * A GridView whose items are reordered by dragging: hold an item for the long-press time, then
 * move it; each time it passes over another item the listener is told onChange(from, to), and the
 * adapter is expected to move the item there.
 */
public class DragGridView extends GridView {

    public interface OnChanageListener {
        void onChange(int from, int to);
    }

    private OnChanageListener onChangeListener;
    private final int touchSlop;
    private float downX, downY;
    /**
     * Adapter position of the item being held or dragged; it changes as the item moves.
     */
    private int dragPosition = INVALID_POSITION;
    private boolean dragging;

    private final Runnable startDrag = new Runnable() {
        @Override
        public void run() {
            dragging = true;
            // Children are indexed from the first visible item, so the adapter position is
            // shifted. A held item that scrolled out of view has no child and is not dimmed.
            if (getChildAt(dragPosition - getFirstVisiblePosition()) != null) {
                getChildAt(dragPosition - getFirstVisiblePosition()).setAlpha(0.6f);
            }
        }
    };

    public DragGridView(Context context) {
        this(context, null);
    }

    public DragGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DragGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnChangeListener(OnChanageListener listener) {
        this.onChangeListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragPosition = pointToPosition((int) downX, (int) downY);
                if (dragPosition != INVALID_POSITION) {
                    postDelayed(startDrag, ViewConfiguration.getLongPressTimeout());
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    moveTo(ev);
                } else if (Math.abs(ev.getX() - downX) > touchSlop || Math.abs(ev.getY() - downY) > touchSlop) {
                    // Moving first means scrolling, so the pending drag is cancelled and the grid
                    // scrolls as usual.
                    removeCallbacks(startDrag);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(startDrag);
                if (dragging) {
                    // While dragging, the lift is intercepted so that no child takes it as a
                    // click.
                    return true;
                }
                break;
            default:
                break;
        }
        // Once dragging, every event is intercepted so that it reaches onTouchEvent instead of a
        // child.
        return dragging || super.onInterceptTouchEvent(ev);
    }

    /**
     * The dragged item has come over the item at the event's point: it moves there.
     */
    private void moveTo(MotionEvent ev) {
        int position = pointToPosition((int) ev.getX(), (int) ev.getY());
        if (position != INVALID_POSITION && position != dragPosition) {
            if (onChangeListener != null) {
                // Example: dragging from 2 over 3 reports onChange(2, 3), and then over 4 reports
                // onChange(3, 4), because dragPosition follows the item.
                onChangeListener.onChange(dragPosition, position);
            }
            dragPosition = position;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Events reach here without the intercept path when no child took the touch, so a pending
        // drag is cancelled on lift here too.
        if (!dragging) {
            if (ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                removeCallbacks(startDrag);
            }
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                moveTo(ev);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // All children are reset, because after the adapter has moved items the dragged
                // item may sit in a different child view.
                for (int i = 0; i < getChildCount(); i++) {
                    getChildAt(i).setAlpha(1f);
                }
                break;
            default:
                break;
        }
        return true;
    }
}
