/*
 * A video player widget with its own controller: a centre play button, a start/pause icon, a seek
 * bar scaled 0–1000, and current and total time labels. The constructor only stores the context,
 * so initView must be called before use. initView inflates the layout, sets the video path, finds
 * the views and attaches listeners. A Handler drives three messages: FADE_OUT hides the
 * controller, SHOW_PROGRESS refreshes the seek bar and reschedules itself while the controller is
 * shown and the user is not dragging, and ISFIRST clears isFirststart. The video path is set only
 * on the first start click, and playback completion sets isFirststart back to true.
 */
package com.daltetec.com.xichuangzhu.widget;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.utils.Utils;

public class MyVideoView extends LinearLayout implements View.OnClickListener {
	protected static final String TAG = "VideoViewSubtitle";
	private Context context;

	private ImageView start;
	private TextView mEndTime, mCurrentTime;
	private boolean mDragging;
	private SeekBar mProgress;
	private static final int sDefaultTimeout = 3000;
	private boolean mShowing;
	private String subtitle_path = "";
	private long mDuration;
	private RelativeLayout media_control_linear;
	private VideoView mVideoView;
	private AudioManager mAM;
	private boolean mInstantSeeking = false;
	private OnShownListener mShownListener;
	private OnHiddenListener mHiddenListener;
	private ProgressBar progressBar;
	private boolean mFromXml = false;
	private ImageView playButton;
	private ImageView showVideoImage;

	private static final int FADE_OUT = 1;
	private static final int SHOW_PROGRESS = 2;
	private static final int ISFIRST = 3;
	private boolean isFirststart = true;  //是否是第一次开始播放
	/**
	 * A Handler built with no arguments runs on the looper of the thread that creates the view, so
	 * all controller updates happen there.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case FADE_OUT:
					hide();
					break;
				case SHOW_PROGRESS:
					long pos = setProgress();
					if (!mDragging && mShowing) {
						msg = obtainMessage(SHOW_PROGRESS);
						// The delay lines each tick up with the next whole second of playback. For
						// example, at position 12340 ms the next tick comes after 660 ms.
						sendMessageDelayed(msg, 1000 - (pos % 1000));
						updatePausePlay();
					}
					break;
				case ISFIRST:
					isFirststart = false;
					break;
			}
		}
	};

	long pos;
	/**
	 * The seek bar's 0–1000 progress is mapped onto mDuration, which is set by the latest
	 * setProgress call.
	 */
	private SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
		public void onStartTrackingTouch(SeekBar bar) {
			mDragging = true;
			// An hour-long timeout keeps the controller from fading while dragging, and stopping
			// the ticks keeps setProgress from moving the thumb under the finger.
			show(3600000);
			mHandler.removeMessages(SHOW_PROGRESS);
			if (mInstantSeeking)
				mAM.setStreamMute(AudioManager.STREAM_MUSIC, true);
		}

		public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
			if (!fromuser) {
				// We're not interested in programmatically generated changes to
				// the progress bar's position.
				return;
			}
			// For a duration of 120000 ms, progress 250 gives 30000 ms.
			long newposition = (mDuration * progress) / 1000L;
			String time = Utils.generateTime(newposition);
			if (mInstantSeeking)
				mVideoView.seekTo((int) newposition);
			if (mCurrentTime != null)
				mCurrentTime.setText(time);
		}

		public void onStopTrackingTouch(SeekBar bar) {
			Log.i(TAG, "onStopTrackingTouch");
			if (!mInstantSeeking)
				mVideoView.seekTo((int) ((mDuration * bar.getProgress()) / 1000L));
			// After a drag the normal fade timer restarts, sound is unmuted and the progress ticks
			// resume one second later.
			show(sDefaultTimeout);
			mHandler.removeMessages(SHOW_PROGRESS);
			mAM.setStreamMute(AudioManager.STREAM_MUSIC, false);
			mDragging = false;
			mHandler.sendEmptyMessageDelayed(SHOW_PROGRESS, 1000);
		}
	};

	/**
	 * The order matters: the path is set before initVideoViewData checks it, and the views are
	 * found before listeners are attached to them.
	 */
	public void initView() {
		inflate(context, R.layout.video_view_layout, this);
		initVideoViewBeforeData();
		initVideoView();
		initVideoViewData();
	}

	/**
	 * 初始化数据
	 */
	private void initVideoViewBeforeData() {
		subtitle_path = "http://video.example/e62bcc3083a85344ba59.mp4";
	}

	/**
	 * 初始化基本信息
	 */
	private void initVideoView() {
		playButton = (ImageView) findViewById(R.id.play);
		playButton.setOnClickListener(this);
		progressBar = (ProgressBar) findViewById(R.id.progressBar1);
		media_control_linear = (RelativeLayout) findViewById(R.id.media_control_linear);
		mVideoView = (VideoView) findViewById(R.id.surface_view);
		showVideoImage = (ImageView) findViewById(R.id.showVideoImage);
		start = (ImageView) findViewById(R.id.start);
		mCurrentTime = (TextView) findViewById(R.id.load_rate);
		mProgress = (SeekBar) findViewById(R.id.mediacontroller_progress);
		mEndTime = (TextView) findViewById(R.id.load_total);
		mEndTime.setVisibility(View.INVISIBLE);
		start.requestFocus();
		start.setOnClickListener(this);
		mProgress.setOnSeekBarChangeListener(mSeekListener);
		mProgress.setMax(1000);
		// With mFromXml set, show() makes media_control_linear visible.
		mFromXml = true;
		mAM = (AudioManager) context.getSystemService(context.AUDIO_SERVICE);
		findViewById(R.id.full).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});
	}

	/**
	 * 初始化数据
	 */
	private void initVideoViewData() {
		// An empty path shows a toast and returns early, so none of the player listeners below get
		// attached.
		if (subtitle_path == "") {
			ToastUtils.shortShowToast("数据链接有误");
			return;
		}
		// With instant seeking, dragging seeks live and mutes the music stream until the drag
		// ends.
		setInstantSeeking(true);
		/**
		 * 加载进度
		 */
		mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				progressBar.setVisibility(View.GONE);
			}
		});
		/**
		 * 播放完成
		 */
		mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mPlayer) {
				// On completion the poster image comes back and isFirststart is reset, so the next
				// start click sets the path again. The pending ticks and fade are cancelled.
				setBeginView();
				isFirststart = true;
				mHandler.removeMessages(SHOW_PROGRESS);
				mHandler.removeMessages(FADE_OUT);
			}
		});
		/**
		 * 设置mediaview 的控制器是否显示(点击视频是否会出现控制器)
		 */
		mVideoView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only ACTION_DOWN toggles the controller. Returning true consumes every touch
				// event on the video.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (mShowing) {
						hide();
					} else {
						show();
					}
				}
				return true;
			}
		});
		// This runs the play/pause toggle once at setup and updates the icons through
		// updatePausePlay.
		doPauseResume();

	}

	/**
	 * 设置视频结束后
	 */
	private void setBeginView() {
		mVideoView.pause();
		showVideoImage.setVisibility(View.VISIBLE);
		mVideoView.setVisibility(View.GONE);
		media_control_linear.setVisibility(View.VISIBLE);
		mProgress.setProgress(0);
		mCurrentTime.setText("00:00");
		start.setImageResource(R.drawable.iconfont_bofang);
	}

	public MyVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public void setInstantSeeking(boolean seekWhenDragging) {
		Log.i(TAG, "setInstantSeeking");
		mInstantSeeking = seekWhenDragging;
	}

	public void show() {
		Log.i(TAG, "show");
		show(sDefaultTimeout);
	}

	/**
	 * Show the controller on screen. It will go away automatically after
	 * 'timeout' milliseconds of inactivity.
	 * 
	 * @param timeout The timeout in milliseconds. Use 0 to show the controller until hide() is called.
	 */
	public void show(int timeout) {
		// Focus, visibility and the shown callback change only on the move from hidden to shown.
		// Repeated calls only refresh the icons and timers.
		if (!mShowing) {
			if (start != null) {
				start.requestFocus();
			}
			if (mFromXml) {
				media_control_linear.setVisibility(View.VISIBLE);
			}
			mShowing = true;
			if (mShownListener != null)
				mShownListener.onShown();
		}
		updatePausePlay();
		mHandler.sendEmptyMessage(SHOW_PROGRESS);

		// A timeout of 0 leaves the controller up with no fade. Any other timeout replaces a
		// pending fade, so the latest call decides when it hides.
		if (timeout != 0) {
			mHandler.removeMessages(FADE_OUT);
			mHandler.sendMessageDelayed(mHandler.obtainMessage(FADE_OUT), timeout);
		}
	}

	public boolean isShowing() {
		return mShowing;
	}

	/**
	 * Remove the controller from the screen.
	 */
	public void hide() {
		Log.i(TAG, "hide");
		// Nothing happens unless the controller is shown. Removing SHOW_PROGRESS ends the tick
		// chain, since the handler reschedules only while mShowing is true.
		if (mShowing) {

			try {
				mHandler.removeMessages(SHOW_PROGRESS);
				if (mFromXml) {
					media_control_linear.setVisibility(View.GONE);
				} else {
					media_control_linear.setVisibility(View.GONE);
				}
			} catch (IllegalArgumentException ex) {
			}
			mShowing = false;
			if (mHiddenListener != null)
				mHiddenListener.onHidden();
		}
	}


	public interface OnShownListener {
		void onShown();
	}

	public interface OnHiddenListener {
		void onHidden();
	}


	public void setOnShownListener(OnShownListener l) {
		mShownListener = l;
	}

	public void setOnHiddenListener(OnHiddenListener l) {
		mHiddenListener = l;
	}


	/***
	 * setProgress:(设置进度条)
	 */
	private long setProgress() {
		// While dragging it returns 0 and changes nothing, so the thumb the user holds is not
		// overwritten.
		if (mVideoView == null || mDragging) {
			return 0;
		}
		long position = mVideoView.getCurrentPosition();
		long duration = mVideoView.getDuration();
		if (mProgress != null) {
			if (duration > 0) {
				// use long to avoid overflow
				long pos = 1000L * position / duration;
				mProgress.setProgress((int) pos);
			}
			int percent = mVideoView.getBufferPercentage();
			// The buffer percentage (0–100) is multiplied by 10 to match the seek bar maximum of
			// 1000.
			mProgress.setSecondaryProgress(percent * 10);
		}
		mDuration = duration;
		if (mEndTime != null) {
			// The total time stays hidden while the formatted duration ends in "00:00".
			if (Utils.generateTime(mDuration).endsWith("00:00")) {
				mEndTime.setVisibility(View.INVISIBLE);
			} else {
				mEndTime.setVisibility(View.VISIBLE);
				mEndTime.setText(Utils.generateTime(mDuration));
			}
		}
		if (mCurrentTime != null)
			mCurrentTime.setText(Utils.generateTime(position));
		return position;
	}


	@Override
	public boolean onTrackballEvent(MotionEvent ev) {
		show(sDefaultTimeout);
		return false;
	}

	private void doPauseResume() {
		if (mVideoView.isPlaying()) {
			mVideoView.pause();
		} else {
			mVideoView.start();
		}
		updatePausePlay();
	}

	/**
	 * A playing video shows the pause icon and hides the centre play button. Otherwise the play
	 * icon and the button are shown.
	 */
	private void updatePausePlay() {
		if (start == null)
			return;
		if (mVideoView.isPlaying()) {
			start.setImageResource(R.drawable.iconfont_pause);
			playButton.setVisibility(View.GONE);
		} else {
			start.setImageResource(R.drawable.iconfont_bofang);
			playButton.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.start:
			case R.id.play:
				// The path is set only on the first start, and the spinner stays visible until
				// onPrepared hides it. ISFIRST is posted, not applied at once, so the flag clears
				// on a later handler turn.
				if (isFirststart) { //如果是第一次开始播放的话 设置视频路径
					mVideoView.setVideoPath(subtitle_path);
					mHandler.sendEmptyMessage(ISFIRST);
					progressBar.setVisibility(View.VISIBLE);
				}
				showVideoImage.setVisibility(View.GONE);
				mVideoView.setVisibility(View.VISIBLE);
				playButton.setVisibility(View.GONE);
				doPauseResume();
				show(sDefaultTimeout);
				break;
			default:
				break;
		}
	}
}
