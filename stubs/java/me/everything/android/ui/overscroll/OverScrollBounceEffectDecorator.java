// Stand-in for the overscroll-decor library: drags the view past its vertical scroll end with resistance and bounces it back on release.
package me.everything.android.ui.overscroll;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import me.everything.android.ui.overscroll.adapters.IOverScrollDecoratorAdapter;

public abstract class OverScrollBounceEffectDecorator implements IOverScrollDecor, View.OnTouchListener {
    public static final int STATE_IDLE = 0;
    public static final int STATE_DRAG_START_SIDE = 1;
    public static final int STATE_DRAG_END_SIDE = 2;
    public static final int STATE_BOUNCE_BACK = 3;

    /**
     * The finger moves this many pixels for each pixel the view moves past its end.
     */
    private static final float TOUCH_DRAG_RATIO = 3f;
    private static final long BOUNCE_BACK_DURATION_MS = 300;

    private final IOverScrollDecoratorAdapter adapter;
    private int state = STATE_IDLE;
    private float lastPosition = Float.NaN;
    private ValueAnimator bounceBackAnimator;
    private IOverScrollStateListener stateListener;
    private IOverScrollUpdateListener updateListener;

    protected OverScrollBounceEffectDecorator(IOverScrollDecoratorAdapter adapter) {
        this.adapter = adapter;
        View view = adapter.getView();
        view.setOnTouchListener(this);
        view.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    @Override
    public void setOverScrollStateListener(IOverScrollStateListener listener) {
        stateListener = listener;
    }

    @Override
    public void setOverScrollUpdateListener(IOverScrollUpdateListener listener) {
        updateListener = listener;
    }

    /**
     * Consumes the moves that drag the view past its end; lets all other events through to the view.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        float position = event.getRawY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastPosition = position;
                return false;
            case MotionEvent.ACTION_MOVE:
                return onMove(position);
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                lastPosition = Float.NaN;
                if (state == STATE_DRAG_START_SIDE || state == STATE_DRAG_END_SIDE) {
                    bounceBack();
                }
                return false;
            default:
                return false;
        }
    }

    private boolean onMove(float position) {
        if (Float.isNaN(lastPosition)) {
            lastPosition = position;
            return false;
        }
        float delta = position - lastPosition;
        lastPosition = position;
        if (state != STATE_DRAG_START_SIDE && state != STATE_DRAG_END_SIDE) {
            if (delta > 0 && adapter.isInAbsoluteStart()) {
                startDrag(STATE_DRAG_START_SIDE);
            } else if (delta < 0 && adapter.isInAbsoluteEnd()) {
                startDrag(STATE_DRAG_END_SIDE);
            } else {
                return false;
            }
        }
        // One ratio of 3 applies whichever way the finger moves, so a 30 px drag back toward rest
        // moves the view only 10 px. The library's defaults use 3 only when moving away from rest
        // and 1 when moving back.
        float offset = getOffset() + delta / TOUCH_DRAG_RATIO;
        if ((state == STATE_DRAG_START_SIDE && offset <= 0) || (state == STATE_DRAG_END_SIDE && offset >= 0)) {
            // back within the content: the view scrolls normally again
            moveTo(0);
            setState(STATE_IDLE);
            return false;
        }
        moveTo(offset);
        return true;
    }

    private void startDrag(int dragState) {
        if (bounceBackAnimator != null) {
            bounceBackAnimator.cancel();
            bounceBackAnimator = null;
        }
        setState(dragState);
    }

    /**
     * Here the bounce-back is always a fixed 300 ms decelerating animation from the current offset
     * to 0. The library first lets the view coast on with the release velocity, then sizes the
     * bounce-back time to the distance, between 200 and 800 ms.
     */
    private void bounceBack() {
        setState(STATE_BOUNCE_BACK);
        final ValueAnimator animator = ValueAnimator.ofFloat(getOffset(), 0f);
        animator.setDuration(BOUNCE_BACK_DURATION_MS);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (bounceBackAnimator == animator) {
                    moveTo((Float) animation.getAnimatedValue());
                }
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (bounceBackAnimator == animator) {
                    bounceBackAnimator = null;
                    setState(STATE_IDLE);
                }
            }
        });
        bounceBackAnimator = animator;
        animator.start();
    }

    private float getOffset() {
        return adapter.getView().getTranslationY();
    }

    private void moveTo(float offset) {
        adapter.getView().setTranslationY(offset);
        if (updateListener != null) {
            updateListener.onOverScrollUpdate(this, state, offset);
        }
    }

    private void setState(int newState) {
        int oldState = state;
        state = newState;
        if (stateListener != null && oldState != newState) {
            stateListener.onOverScrollStateChange(this, oldState, newState);
        }
    }
}
