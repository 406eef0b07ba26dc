/*
 * Base class for the lock-screen pages. It shows the window over the keyguard, keeps one such page
 * alive at a time through ScreenService.activities, and provides a swipe-to-dismiss layer.
 * Subclasses call initBaseView after setContentView, which binds the background image, the under
 * view and the sliding content view, writes today's date and starts a random background load.
 * Touches on the under view drag the content view to the right and fade the under view's
 * background. On release the content either animates off-screen and the page finishes, or it snaps
 * back.
 */
package com.daltetec.com.xichuangzhu.screen;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import cn.leancloud.AVException;
import cn.leancloud.AVFile;
import cn.leancloud.AVObject;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.utils.ImageUtils;
import com.daltetec.com.xichuangzhu.utils.StatusBarUtil;
import com.daltetec.com.xichuangzhu.utils.Utils;
import com.valdafen.commonlib.api.AVCloudApiUtils;

import java.util.Calendar;

public class ScreenBaseActivity extends AppCompatActivity implements View.OnTouchListener {
    private ImageView shareBg;
    private int mWidth;
    private float mStartX;
    private View mMoveView;
    private View underView;
    private TextView appDate;
    /**
     * Set while a background request is in flight, so repeated getRandomPic calls start no second
     * request; the callback clears it whatever the result.
     */
    private boolean isLoading = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These window flags let the page appear over the lock screen and dismiss a non-secure
        // keyguard.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        StatusBarUtil.transparencyBar(this);
        // The shared static list holds at most one page. The oldest entry is finished and removed
        // before this page is added. A page removes its own entry when it is destroyed.
        if (ScreenService.activities != null && ScreenService.activities.size() > 0) {
            ScreenService.activities.get(0).finish();
            ScreenService.activities.remove(0);
        }
        ScreenService.activities.add(this);
    }

    @Override
    protected void onDestroy() {
        if (ScreenService.activities != null) {
            ScreenService.activities.remove(this);
        }
        super.onDestroy();
    }

    protected void initBaseView() {
        // Must run after the subclass has set its layout, because every view here is looked up by
        // id in that layout.
        mWidth = Utils.getScreenWidth(this);
        shareBg = findViewById(R.id.share_bg);
        underView = findViewById(R.id.underView);
        mMoveView = findViewById(R.id.contentView);
        underView.setOnTouchListener(this);
        appDate = findViewById(R.id.app_date);
        Calendar calendar = Calendar.getInstance();
        // MONTH is zero-based, so January gives 0 + 1 = 1. The integer sum is taken before any
        // concatenation because + is evaluated left to right.
        appDate.setText(calendar.get(Calendar.MONTH) + 1 + "月" + calendar.get(Calendar.DAY_OF_MONTH) + "日  " + getWeekDay(calendar.get(Calendar.DAY_OF_WEEK)));
        getRandomPic();
    }

    protected void getRandomPic() {
        if (isLoading) {
            return;
        }
        isLoading = true;
        // Asks the cloud function for a random image object and loads the file under its "image"
        // key into the background; a null result leaves the current background.
        AVCloudApiUtils.rpcFunctionInBackground("getRandomNarrowShareImage", null, new FunctionCallback<AVObject>() {
            @Override
            public void done(AVObject avObject, AVException avException) {
                if (avObject != null) {
                    AVFile avFile = avObject.getAVFile("image");
                    String url = avFile.getUrl();
                    ImageUtils.loadImage(Utils.getImgUrl(url, 1080), shareBg);
                }
                isLoading = false;
            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Every event is consumed. A down records the start x and falls through to handleMoveView
        // with dx 0, and moves update the drag. Up and cancel decide between closing and snapping
        // back, and any other action is ignored.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mStartX = event.getRawX();
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                doTriggerEvent(event.getRawX());
                return true;
            default:
                return true;
        }
        handleMoveView(event.getRawX());
        return true;
    }

    private void handleMoveView(float rawX) {
        float dx = rawX - mStartX;
        // Only rightward drags move the view; a leftward dx is clamped to 0.
        if (dx < 0) {
            dx = 0;
        }
        mMoveView.setTranslationX(dx);
        float screenWidth = Utils.getScreenWidth(this);
        // the under view may have no background
        if (underView.getBackground() != null) {
            // Alpha falls from 200 at rest to 0 at a full-width drag; on a 1080 px screen a 540 px
            // drag gives (1080 - 540) / 1080 * 200 = 100.
            underView.getBackground().setAlpha((int) ((screenWidth - mMoveView.getTranslationX()) / screenWidth * 200));
        }

    }

    private void doTriggerEvent(float rawX) {
        // A release more than 40% of the width to the right of the start closes the page, which on
        // a 1080 px screen means more than 432 px. The close target mWidth - getLeft() moves the
        // view's left edge to the screen's right edge. The snap-back target -getLeft() is 0 when
        // the view sits at its parent's left edge.
        if (rawX - mStartX > mWidth * 0.4) {
            final float distance = mWidth - mMoveView.getLeft();
            moveMoveView(distance, true);
        } else {
            final float distance = -mMoveView.getLeft();
            moveMoveView(distance, false);
        }
    }

    private void moveMoveView(float distance, boolean closeSelf) {
        // Animates translationX to the absolute target over 250 ms and repeats the same fade as
        // handleMoveView on each frame; only a closing move finishes the page when the animation
        // ends.
        ObjectAnimator animator = ObjectAnimator.ofFloat(mMoveView, "translationX", distance);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // the under view may have no background
                if (underView.getBackground() != null) {
                    underView.getBackground().setAlpha((int) ((mWidth - mMoveView.getTranslationX()) / mWidth * 200));
                }
            }
        });
        animator.setDuration(250).start();
        if (closeSelf) {
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    finish();
                    super.onAnimationEnd(animation);
                }
            });

        }
    }

    /**
     * Maps Calendar.DAY_OF_WEEK, where 1 is Sunday and 7 is Saturday, to a weekday name; any value
     * outside 1 to 7 gives an empty string.
     */
    protected String getWeekDay(int week) {
        String weekStr = "";
        switch (week) {
            case 1:
                weekStr = "星期日";
                break;
            case 2:
                weekStr = "星期一";
                break;
            case 3:
                weekStr = "星期二";
                break;
            case 4:
                weekStr = "星期三";
                break;
            case 5:
                weekStr = "星期四";
                break;
            case 6:
                weekStr = "星期五";
                break;
            case 7:
                weekStr = "星期六";
                break;
        }
        return weekStr;
    }
}
