/*
 * Keeps a ball view inside the activity's content frame and moves it with the finger. show
 * attaches it, positioning it only the first time, and hide detaches it; the position stays on the
 * view between the two. onTouchEvent records the start on ACTION_DOWN and turns the gesture into a
 * drag once it passes the touch slop. Every move is clamped inside the parent. On ACTION_UP the
 * ball either snaps to a side or, for a tap, runs performClick, which reaches the listener passed
 * to the constructor.
 */
package com.solrotra.sdk.oversea.hk.module.floatwindow.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.solrotra.sdk.library.utils.ScreenUtils;
import com.solrotra.sdk.oversea.hk.R;

/**
 * The float ball: a draggable ball laid over the activity's own content (not a system overlay),
 * with a red dot. A touch that does not drag is a tap and reaches the listener; a drag ends with
 * the ball snapped to the nearer side edge.
 */
public class FloatBallView extends FrameLayout {

    public interface OnBallClickListener {
        void onBallClick();
    }

    private final Activity activity;
    private final View redDot;
    private final int touchSlop;

    /**
     * Start of the current gesture: the finger's raw screen coordinates and the ball's position at
     * that moment. Each move adds the finger's screen delta to where the ball began.
     */
    private float downRawX;
    private float downRawY;
    private float downX;
    private float downY;
    /**
     * dragging is reset on every ACTION_DOWN. placed becomes true after the first attach, so later
     * shows keep the last position.
     */
    private boolean dragging;
    private boolean placed;

    public FloatBallView(Activity activity, final OnBallClickListener listener) {
        super(activity);
        this.activity = activity;
        LayoutInflater.from(activity).inflate(R.layout.rastar_sdk_float_ball, this, true);
        redDot = findViewById(R.id.rs_view_float_ball_red_dot);
        touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
        // Starts hidden; show is what makes it visible.
        setVisibility(GONE);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onBallClick();
            }
        });
    }

    /**
     * Puts the ball into the activity's content, on first use at the left edge half way down,
     * later where it was.
     */
    public void show() {
        if (null == getParent()) {
            ViewGroup content = activity.findViewById(android.R.id.content);
            if (null == content) {
                return;
            }
            // Added last, so it draws above the game's views. WRAP_CONTENT keeps the ball at its
            // layout size, and moveTo sets its place.
            content.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            if (!placed) {
                // Half the screen height becomes the top; for example, a 2400 px tall screen puts
                // the ball's top edge at y 1200.
                moveTo(0, ScreenUtils.getScreenHeight(activity) / 2);
                placed = true;
            }
        }
        setVisibility(VISIBLE);
        // Also runs when the ball was already attached, lifting it above views added after it.
        bringToFront();
    }

    /**
     * Takes the ball out of the activity's content, so a replaced ball leaves no view behind.
     */
    public void hide() {
        setVisibility(GONE);
        if (null != getParent()) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    public boolean isShowing() {
        // Needs both attached and VISIBLE; a ball that is added but still hidden reports false.
        return null != getParent() && VISIBLE == getVisibility();
    }

    public void setRedDotVisible(boolean visible) {
        redDot.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setBadge(boolean hasNotice) {
        setRedDotVisible(hasNotice);
    }

    public void moveTo(int x, int y) {
        setX(x);
        setY(y);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                downX = getX();
                downY = getY();
                dragging = false;
                // Consuming DOWN is what makes the view receive the MOVE and UP that follow.
                return true;
            case MotionEvent.ACTION_MOVE: {
                // Raw coordinates are used because the view itself moves under the finger, which
                // would shift coordinates measured relative to it.
                float dx = event.getRawX() - downRawX;
                float dy = event.getRawY() - downRawY;
                // The slop is checked only until the gesture first exceeds it. With a slop of 24,
                // a move of 10 by 10 (about 14.1) stays a tap, while 20 by 20 (about 28.3) starts
                // the drag.
                if (!dragging && Math.hypot(dx, dy) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    // Each axis is limited to 0 through parent size minus ball size. With a parent
                    // 1080 wide and a ball 120 wide, start x 900 plus dx 200 gives 1100, which is
                    // clamped to 960.
                    moveTo((int) clamp(downX + dx, parentWidth() - getWidth()), (int) clamp(downY + dy, parentHeight() - getHeight()));
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    // Snaps to the nearer side edge, keeping the height.
                    boolean left = getX() + getWidth() / 2f < parentWidth() / 2f;
                    // The ball's centre decides the side. With parent 1080 and ball 120, x 300 has
                    // centre 360, below 540, and goes to 0, while x 700 goes to 960. Math.max
                    // keeps x at 0 when the parent is narrower than the ball.
                    moveTo(left ? 0 : Math.max(0, parentWidth() - getWidth()), (int) getY());
                    dragging = false;
                } else {
                    // A gesture that never passed the slop is a tap; performClick runs the click
                    // listener set in the constructor.
                    performClick();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled drag stays where the last move left it, without snapping.
                dragging = false;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private static float clamp(float value, int max) {
        // A negative max is treated as 0, pinning the coordinate to 0. This happens when the
        // parent is smaller than the ball, or when the ball is detached and the parent size is 0.
        return Math.max(0, Math.min(value, Math.max(0, max)));
    }

    private int parentWidth() {
        // Returns 0 while detached, which makes clamp pin moves to 0.
        return null == getParent() ? 0 : ((View) getParent()).getWidth();
    }

    private int parentHeight() {
        return null == getParent() ? 0 : ((View) getParent()).getHeight();
    }
}
