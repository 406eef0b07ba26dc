/*
 * Hosts a PageLoader, handing it the view size on layout and delegating drawing to it, and turns
 * touch gestures into page turns. A gesture is judged only on release: a press that stayed within
 * the touch slop is a tap, judged by where it lands, and a larger movement is a swipe, judged by
 * its dominant axis. The TouchListener is asked on each press whether to go on, and hears of menu
 * taps, each turn and turns that found no page.
 */
package com.mitv.reader.page;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.mitv.reader.model.CollBookBean;

/**
 * Shows the current page of its PageLoader. A tap in the middle opens the menu; a tap on the
 * right half, or a swipe to the left, turns to the next page; the left half or a swipe to the
 * right turns back.
 */
public class PageView extends View {
    private PageLoader mPageLoader;
    private TouchListener mTouchListener;
    private final int mTouchSlop;
    private RectF mCenterRect;
    private float mStartX, mStartY;
    /**
     * Set once the pointer leaves the slop square and kept until the next press, so returning to
     * the start still counts as a swipe.
     */
    private boolean isMove;
    /**
     * Answer of the listener's onTouch at the last press; false makes the release do nothing.
     */
    private boolean canTouch = true;

    public interface TouchListener {
        boolean onTouch();

        void center();

        void prePage();

        void nextPage();

        void cancel();
    }

    public PageView(Context context) {
        this(context, null);
    }

    public PageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public PageLoader getPageLoader(CollBookBean collBook) {
        // Created once; later calls return the same loader whatever book they pass. If the view is
        // already measured, the size is handed over now, since onSizeChanged has already run.
        if (mPageLoader == null) {
            mPageLoader = new PageLoader(this, collBook);
            if (getWidth() > 0 && getHeight() > 0) {
                mPageLoader.prepareDisplay(getWidth(), getHeight());
            }
        }
        return mPageLoader;
    }

    public void setTouchListener(TouchListener touchListener) {
        mTouchListener = touchListener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The menu area is the middle third in both directions: 1080 × 1920 gives x 360..720 and y
        // 640..1280.
        mCenterRect = new RectF(w / 3f, h / 3f, w * 2 / 3f, h * 2 / 3f);
        if (mPageLoader != null && w > 0 && h > 0) {
            mPageLoader.prepareDisplay(w, h);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mPageLoader != null) {
            mPageLoader.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mStartX = x;
                mStartY = y;
                isMove = false;
                // With no listener every touch is allowed.
                canTouch = mTouchListener == null || mTouchListener.onTouch();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!isMove) {
                    isMove = Math.abs(x - mStartX) > mTouchSlop || Math.abs(y - mStartY) > mTouchSlop;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!canTouch || mPageLoader == null) break;
                boolean next;
                if (!isMove) {
                    if (mCenterRect != null && mCenterRect.contains(x, y)) {
                        if (mTouchListener != null) mTouchListener.center();
                        break;
                    }
                    // A tap outside the centre area turns by the half it lands in, e.g. x 900 of
                    // 1080 goes forward.
                    next = x >= getWidth() / 2f;
                } else if (Math.abs(x - mStartX) > Math.abs(y - mStartY)) {
                    next = x < mStartX;
                } else {
                    break;
                }
                turnPage(next);
                break;
        }
        // Always consumes the event so this view keeps receiving the moves and the release of each
        // gesture.
        return true;
    }

    private void turnPage(boolean next) {
        // The listener hears of the turn before the loader tries it, then cancel when the loader
        // was at the book's start or end or had no chapter open.
        if (mTouchListener != null) {
            if (next) mTouchListener.nextPage();
            else mTouchListener.prePage();
        }
        boolean turned = next ? mPageLoader.skipToNextPage() : mPageLoader.skipToPrePage();
        if (!turned && mTouchListener != null) {
            mTouchListener.cancel();
        }
    }
}
