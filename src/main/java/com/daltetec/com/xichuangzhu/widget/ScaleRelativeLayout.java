/*
 * Turns a LinearLayout into a draggable card. While it is marked top, flipping is allowed and
 * click mode is off, a drag rotates it by one twelfth of the horizontal offset and, once that
 * offset has passed 150 px, also moves it with the finger. dispatchTouchEvent runs first on each
 * event, deciding whether the parent may intercept and setting isMove, which onTouchEvent then
 * reads. A release while the drag is beyond 150 px plays a fall-off animation and reports
 * onLeftDismiss or onRightDismiss; otherwise the view animates back, if it moved, and reports
 * onReduction. mCurrentStatus carries the drag phase from the move handler to the release handler.
 */
package com.daltetec.com.xichuangzhu.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;

public class ScaleRelativeLayout extends LinearLayout {

    private final int SCALE_ADD = 30;
    //判断是否交给onTouchEvent处理的下拉距离
    private final int DISTANCE_FRASH = 150;
    /**
     * Drag phases kept in mCurrentStatus: NORMAL at rest, PULL after a press, LOAD_LEFT or
     * LOAD_RIGHT while the drag is beyond 150 px on that side, and RETURN_PULL after coming back
     * inside that range or on cancel.
     */
    public final int STATUS_NORMAL = 0;
    public final int STATUS_PULL = 1;
    public final int STATUS_LOAD_LEFT = 2;
    public final int STATUS_LOAD_RIGHT = 3;
    public final int STATUS_RETURN_PULL = 4;
    /**
     * When true (set by setCanClick), onTouchEvent skips all drag handling and behaves like a
     * plain LinearLayout.
     */
    private boolean isCatagory;
    private int mStandardLocationViewId;
    private int mDownX;
    private int mDownY;
    private int mMoveX;
    private int mMoveY;
    private int mCurrentStatus;
    /**
     * Bounds from the first onLayout call only; later layouts do not update them.
     */
    public int mRecordLeft;
    public int mRecordTop;
    public int mRecordRight;
    public int mRecordBotton;
    /**
     * Cleared after the first onLayout so the mRecord* bounds are captured once.
     */
    private boolean mFirstLayoutFlag = true;
    /**
     * Rotation from the latest move; reductionAnimator animates from it back to 0 and scales the
     * translation by the same fraction.
     */
    private float mRecordRotation;
    /**
     * Current drag translation, zeroed on each press and after either animation ends; both
     * animators start from it.
     */
    private float mRecorderX;
    private float mRecorderY;
    private boolean isTop;
    /**
     * True until a move passes 150 px from the press; once false, the release restores the layout
     * size stored by initSize.
     */
    private boolean mFirstMoveFlag = true;
    /**
     * Layout-param sizes, not measured pixels, so they can hold MATCH_PARENT or WRAP_CONTENT;
     * refreshed on every measure pass.
     */
    private int mOriginalHeight;
    private int mOriginalWidth;
    private OnDismissListener mDismissListener;
    private Context mCtx;

    boolean canFlip = true;

    public boolean isCanFlip() {
        return canFlip;
    }

    public void setCanFlip(boolean canFlip) {
        this.canFlip = canFlip;
    }

    public ScaleRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mCtx = context;
        init();
    }

    public ScaleRelativeLayout(Context context) {
        super(context);
        this.mCtx = context;
        init();
    }

    private void init() {
        isTop = false;
        mCurrentStatus = STATUS_NORMAL;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        initSize();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (mFirstLayoutFlag) {
            mRecordLeft = l;
            mRecordTop = t;
            mRecordRight = r;
            mRecordBotton = b;

            mFirstLayoutFlag = false;
        }
        if (mCurrentStatus != STATUS_PULL) {
            if (mCurrentStatus == STATUS_RETURN_PULL) {
            }
        }
    }

    /**
     * Dereferences the layout params, so they must already be set when measuring starts.
     */
    private void initSize() {
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        mOriginalHeight = layoutParams.height;
        mOriginalWidth = layoutParams.width;
    }


    /**
     * Press position in view coordinates, recorded by dispatchTouchEvent to judge the drag
     * direction.
     */
    int dx;
    int dy;

    /**
     * Set on any move in dispatchTouchEvent, which runs before onTouchEvent for the same event, so
     * the release handling there sees whether this gesture moved.
     */
    boolean isMove;

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                //解决按下后,再滑动时
                dx = (int) event.getX();
                dy = (int) event.getY();
                // Claims the gesture by default so the parent does not take it before the
                // direction is known.
                getParent().requestDisallowInterceptTouchEvent(true);
                isMove = false;
                break;
            case MotionEvent.ACTION_MOVE:
                int mx = (int) event.getX();
                int my = (int) event.getY();
                isMove = true;
                // Mostly vertical move hands the gesture back to the parent, e.g. dx 10 and dy 30.
                if (Math.abs(my - dy) > Math.abs(mx - dx)) {
                    //当滑动角度 大于 45°
                    getParent().requestDisallowInterceptTouchEvent(false);
                    break;
                } else {
                    int e = (mx - dx);
                    //向左滑动时
                    if (e < 0) {
                        // Leftward horizontal moves are released to the parent too; only rightward
                        // horizontal moves stay claimed by this view.
                        getParent().requestDisallowInterceptTouchEvent(false);
                    }
                }

                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Reasserts the claim as the gesture ends.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Returns false when flipping is off and click mode is off, so nothing is consumed; in drag
     * mode it consumes every event.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean give2Child = false;

        if (isCatagory) {
            give2Child = super.onTouchEvent(event);
        } else {
            if (isCanFlip()) {
                //处理按下后一起滑动效果
                if (isTop) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // Raw screen coordinates are used because the view is translated
                            // during the drag, which would shift its local coordinates.
                            mDownX = (int) event.getRawX();
                            mDownY = (int) event.getRawY();
                            setOnDownLayoutStat();
                            mRecorderX = 0;
                            mRecorderY = 0;

                            mFirstMoveFlag = true;
                            break;
                        case MotionEvent.ACTION_MOVE:
                            // Reads mMoveX from the previous move event, since this event's
                            // position is stored only afterwards.
                            if (mFirstMoveFlag) {
                                if (Math.abs(mMoveX - mDownX) > DISTANCE_FRASH) {
                                    setScaleBigger();
                                    mFirstMoveFlag = false;
                                }
                            }
                            mMoveX = (int) event.getRawX();
                            mMoveY = (int) event.getRawY();
                            // Offsets are from the press, e.g. press at 300 and move to 120 gives
                            // distanceX -180.
                            setOnMoveLayoutStat(mMoveX - mDownX, mMoveY - mDownY);
                            break;
                        case MotionEvent.ACTION_CANCEL:
                            // A cancelled drag always animates back, even if it had passed 150 px.
                            if (isMove) {
                                mCurrentStatus = STATUS_RETURN_PULL;
                                setOnUpLayoutStat();
                            }
                            mCurrentStatus = STATUS_NORMAL;
                            break;
                        case MotionEvent.ACTION_UP:
                            if (isMove) {
                                setOnUpLayoutStat();
                            }
                            mCurrentStatus = STATUS_NORMAL;
                            // A moved release is consumed without reaching the default handler, so
                            // it does not also count as a click.
                            if (isMove) return true;
                            break;
                    }
                    give2Child = super.onTouchEvent(event);
                    // Consumes the event whatever the default handler returned, so the rest of the
                    // gesture keeps arriving here.
                    give2Child = true;
                } else {
                    give2Child = super.onTouchEvent(event);
                }
            }
        }
        return give2Child;
    }

    /**
     * Example: distanceX 200 gives rotation 16 (integer division) and LOAD_RIGHT; moving back to
     * 100 gives rotation 8 and RETURN_PULL.
     */
    private void setOnMoveLayoutStat(int distanceX, int distanceY) {
        mRecordRotation = distanceX / 12;
        setRotation(distanceX / 12);

        int distance = distanceX;
        if (Math.abs(distance) > DISTANCE_FRASH) {
            if (distance < 0) {
                mCurrentStatus = STATUS_LOAD_LEFT;
            } else if (distance > 0) {
                mCurrentStatus = STATUS_LOAD_RIGHT;
            }
        } else {
            if (mCurrentStatus == STATUS_LOAD_LEFT || mCurrentStatus == STATUS_LOAD_RIGHT) {
                mCurrentStatus = STATUS_RETURN_PULL;
            }
        }

        // Translation follows the finger only after the drag has left PULL, that is once it has
        // passed 150 px; before that the view only rotates.
        if (mCurrentStatus != STATUS_PULL) {
            ViewGroup.LayoutParams rl = getLayoutParams();
            Math.abs(distanceY);
            // Re-applies the unchanged params, which requests a new layout.
            setLayoutParams(rl);
            //移动效果
            mRecorderX = distanceX * 1;
            mRecorderY = distanceY * 1;

            setTranslationX(mRecorderX);
            setTranslationY(mRecorderY);
        }
    }

    private void setOnDownLayoutStat() {
        mCurrentStatus = STATUS_PULL;
    }

    /**
     * Restores the layout size captured by initSize.
     */
    private void setScaleBigger() {
        ViewGroup.LayoutParams rl = getLayoutParams();
        rl.height = mOriginalHeight;
        rl.width = mOriginalWidth;
        setLayoutParams(rl);
    }

    /**
     * Picks the release animation from the phase left by the last move, then puts back the stored
     * layout size if a move had passed 150 px.
     */
    private void setOnUpLayoutStat() {
        ViewGroup.LayoutParams rl = getLayoutParams();
        if (mCurrentStatus == STATUS_LOAD_LEFT) {
            dissmissAnimator(this, 0);
        } else if (mCurrentStatus == STATUS_LOAD_RIGHT) {
            dissmissAnimator(this, 1);
        } else if (mCurrentStatus == STATUS_PULL || mCurrentStatus == STATUS_RETURN_PULL) {
            reductionAnimator(this);
        }
        if (!mFirstMoveFlag) {
            rl.height = mOriginalHeight;
            rl.width = mOriginalWidth;
        }
        setLayoutParams(rl);
    }

    /**
     * opt 0 slides left, 1 slides right; either way the view also moves down by the same amount.
     */
    private void dissmissAnimator(final View view, final int opt) {

        //设置消失动画效果：
        final ValueAnimator animator = ValueAnimator.ofInt(0, dip2px(mCtx, 600));
        animator.setDuration(200);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Integer value = (Integer) animator.getAnimatedValue();
                float tx = 0;
                if (opt == 0) {
                    tx = mRecorderX - value;
                    view.setTranslationX(tx);
                } else {
                    tx = mRecorderX + value;
                    view.setTranslationX(mRecorderX + value);
                }
                // Keeps the drag ratio of one degree per 12 px of horizontal offset.
                view.setRotation(tx / 12);
                view.setTranslationY(mRecorderY + value);
            }
        });
        animator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                setRotation(0);                                               //回到原始角度
                mRecorderX = 0;
                mRecorderY = 0;
                setTranslationX(0);                                        //回到原来位置
                setTranslationY(0);
                // The view is back at its rest position before the listener is told which side it
                // left by.
                if (mDismissListener != null) {
                    if (opt == 0)
                        mDismissListener.onLeftDismiss(view);
                    else if (opt == 1) {
                        mDismissListener.onRightDismiss(view);
                    }
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
        animator.start();
    }

    private void reductionAnimator(final View view) {
        // Nothing moved, so no animation runs and onReduction is not called.
        if (mRecordRotation == 0 && mRecorderX == 0 && mRecorderY == 0) {
            isMove = false;
        } else {
            final ValueAnimator animator =
                    ValueAnimator.ofFloat(mRecordRotation, 0);
            animator.setDuration(100);
            animator.setInterpolator(new LinearInterpolator());
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = ((Float) animator.getAnimatedValue())
                            .floatValue();
                    view.setRotation(value);
                    // The remaining fraction of the rotation scales the translation back, e.g.
                    // start rotation 16 and translation (200, 40) give (100, 20) at value 8; with
                    // a start rotation of 0 the translation drops to 0 at once.
                    float param = (mRecordRotation == 0 ? 0 : (value / mRecordRotation));
                    float x = mRecorderX * param;
                    float y = mRecorderY * param;
                    view.setTranslationX(x);
                    view.setTranslationY(y);
                }
            });
            animator.addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    mRecorderX = 0;
                    mRecorderY = 0;
                    // Fires only after the animation has brought the view back to rest.
                    if (mDismissListener != null) {
                        mDismissListener.onReduction(view);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }
            });
            animator.start();
        }
    }

    public int getmCurrentStatus() {
        return mCurrentStatus;
    }

    public void setIsTop(boolean bool) {
        isTop = bool;
    }

    public boolean getIsTop() {
        return isTop;
    }

    public void getStandardLocationViewId(int rId) {
        mStandardLocationViewId = rId;
    }

    public int getScreenWidth(Activity activity) {
        return activity.getWindowManager().getDefaultDisplay().getWidth();
    }

    public int getScreenHeight(Activity activity) {
        return activity.getWindowManager().getDefaultDisplay().getHeight();
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale);
    }

    public void setOnDismissListener(OnDismissListener listener) {
        this.mDismissListener = listener;
    }

    /**
     * Told when the card leaves by the left or right after a release beyond 150 px, or when it has
     * been animated back into place.
     */
    public interface OnDismissListener {
        void onRightDismiss(View view);

        void onLeftDismiss(View view);

        void onReduction(View view);
    }

    /**
     * true switches dragging off entirely in favor of the default touch handling.
     */
    public void setCanClick(boolean b) {
        isCatagory = b;
    }
}
