/*
 * A draggable mini player meant to live in a window, whose position it changes through
 * WindowManager.updateViewLayout with the given LayoutParams. While attached, it listens for three
 * player broadcasts and redraws the avatar and the play/pause icon from AudioPlayer.
 * onInterceptTouchEvent records the down point and window position, then takes the gesture away
 * from the buttons once the finger passes the touch slop. onTouchEvent then moves the window by
 * the finger's offset and saves the final position in Constant. Movements within the slop stay
 * with the child views, so their clicks still work.
 */
package com.daltetec.com.xichuangzhu.audios;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.utils.Constant;
import com.daltetec.com.xichuangzhu.utils.ImageUtils;
import com.daltetec.com.xichuangzhu.vip.AudioModel;

/**
 * The small player that floats over a screen: the current item's picture (a tap opens the player
 * screen), play/pause and close (which stops playing). It can be dragged; where it was left is kept in
 * Constant.floatPlayerX/Y for the next screen.
 */
public class FloatPlayView extends LinearLayout {
    private final WindowManager windowManager;
    private final WindowManager.LayoutParams layoutParams;
    private final int touchSlop;
    private final ImageView avatar;
    private final ImageView playPause;
    /**
     * Raw screen coordinates of the last down event, used as the origin for drag offsets.
     */
    private float downX, downY;
    /**
     * Window position at that down event; each move is applied relative to it, not added up step
     * by step.
     */
    private int startX, startY;
    /**
     * Once true, the intercept returns true and the rest of the gesture goes to onTouchEvent.
     */
    private boolean dragging;

    /**
     * Each of the three registered actions only triggers a redraw from the player's current state.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refresh();
        }
    };

    public FloatPlayView(Context context, WindowManager.LayoutParams layoutParams) {
        super(context);
        this.layoutParams = layoutParams;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        inflate(context, R.layout.float_play_view, this);
        avatar = findViewById(R.id.float_play_avatar);
        playPause = findViewById(R.id.float_play_state);
        avatar.setOnClickListener(v -> getContext().startActivity(new Intent(getContext(), AudioPlayActivity.class)));
        playPause.setOnClickListener(v -> {
            AudioPlayer.getInstance().playAndPause();
            refresh();
        });
        findViewById(R.id.float_play_close).setOnClickListener(v -> {
            // Stops playback and removes the notification before hiding; close only sets GONE and
            // leaves the view in the window.
            AudioPlayer.getInstance().stop();
            AudioPlayer.getInstance().cancelNotify();
            close();
        });
    }

    public void show() {
        setVisibility(VISIBLE);
        refresh();
    }

    public void close() {
        setVisibility(GONE);
    }

    private void refresh() {
        AudioModel model = AudioPlayer.getInstance().getCurrAudio();
        // The avatar only changes when there is a current item, but the play/pause icon is always
        // updated.
        if (model != null) {
            ImageUtils.loadImage(model.getUserAvatar(), avatar);
        }
        playPause.setImageResource(AudioPlayer.getInstance().isPlaying() ? R.drawable.audio_pause : R.drawable.audio_play);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_OPT_MUSIC_PREPARED");
        filter.addAction("ACTION_OPT_MUSIC_PLAYORPAUSE");
        filter.addAction("ACTION_OPT_MUSIC_ERROR");
        // From API 33 the flag form is used, and RECEIVER_NOT_EXPORTED accepts only broadcasts
        // from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getContext().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getContext().registerReceiver(receiver, filter);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Pairs with the registration in onAttachedToWindow, so each attach registers once and
        // each detach releases it.
        getContext().unregisterReceiver(receiver);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getRawX();
                downY = ev.getRawY();
                startX = layoutParams.x;
                startY = layoutParams.y;
                // Reset on each new gesture so a drag from the previous touch does not carry over.
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // With a slop of 8 px, a 10 px horizontal move sets dragging; the children then
                // get a cancel instead of a click.
                dragging = Math.abs(ev.getRawX() - downX) > touchSlop || Math.abs(ev.getRawY() - downY) > touchSlop;
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // The finger's offset since down is added to the starting position; for example, a
                // start x of 100 with the finger moving from 300 to 340 gives 140.
                layoutParams.x = startX + (int) (ev.getRawX() - downX);
                layoutParams.y = startY + (int) (ev.getRawY() - downY);
                windowManager.updateViewLayout(this, layoutParams);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Saving the position on up or cancel lets the next screen place its player where
                // this one was left.
                Constant.floatPlayerX = layoutParams.x;
                Constant.floatPlayerY = layoutParams.y;
                dragging = false;
                break;
        }
        // Returns true to keep receiving move events for the drag.
        return true;
    }
}
