/*
 * Process-wide audio player wrapping a single MediaPlayer that plays one URL at a time and drives
 * an ImageView animation and a ProgressBar. initPlayer loads a new URL synchronously and binds the
 * views, but it does not start sound: play() or playAndPause must be called next. A Timer fires
 * every 200 ms and posts to a Handler, which moves the progress bar and cycles three sound frames
 * while playing. On completion the player clears its URL, resets the views, stops the timer and
 * notifies an optional listener.
 */
package com.daltetec.xichuangzhu.lean.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.daltetec.xichuangzhu.lean.R;

import java.util.Timer;
import java.util.TimerTask;

public class AudioPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {
	public static final int PLAY_START = 0;
	public static final int PLAY_STOP = 1;
	public static final int PLAY_PAUSE = 2;
	/**
	 * Static and shared by all callers; initPlayer sets it to PLAY_STOP (1), play() to PLAY_START
	 * and pause() to PLAY_PAUSE.
	 */
	public static int playState = PLAY_STOP;// 当前状态，0播放，1停止, 2暂停
	public Context context;
	private String url = "";
	public MediaPlayer mediaPlayer;
	private ImageView imageView;
	private ProgressBar progressBar;
	/**
	 * Three animation frames; index 2 doubles as the idle image shown when not playing.
	 */
	private int[] audioPlayImageList = new int[3];
	private Timer timer = null;
	private Handler handler = null;
	private TimerTask timerTask = null;

	/**
	 * Created eagerly, so the Handler in the constructor binds to the thread that first loads this
	 * class, which must have a looper.
	 */
	private static AudioPlayer ourInstance = new AudioPlayer();

	private AudioPlayer() {
		audioPlayImageList[0] = R.drawable.sound_one;
		audioPlayImageList[1] = R.drawable.sound_two;
		audioPlayImageList[2] = R.drawable.sound_three;
		// Creation errors are swallowed; if mediaPlayer stayed null, only isPlaying, isLooping,
		// setloop and stop guard against it.
		try {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnPreparedListener(this);
			mediaPlayer.setOnCompletionListener(this);
		} catch (Exception e) {
		}

		initHandler();
	}

	public static AudioPlayer getInstance() {
		return ourInstance;
	}

	public void initPlayer(String url, Context context, ImageView imageView, ProgressBar progressBar) {
	  L.i("audioPlayer---");
		// A repeat call with the same URL and the same view is ignored; onCompletion clears url so
		// a finished track can be loaded again.
		if (TextUtils.isEmpty(url) || (this.url.equals(url) && this.imageView == imageView))
			return;

		if (this.progressBar != null)
			this.progressBar.setProgress(0);
		// Returns the previously bound view to the idle frame before switching to the new one.
		if (this.imageView != null)
		  this.imageView.setImageDrawable(context.getResources().getDrawable(audioPlayImageList[2]));
		playState = 1;
		this.url = url;
		this.context = context;
		this.imageView = imageView;
		this.progressBar = progressBar;
		play(url);
		// prepare() in play(url) is synchronous, so the duration is available here to size the
		// progress bar in milliseconds.
		progressBar.setMax(mediaPlayer.getDuration());
		initTimerTask();
	}

	private void initTimerTask() {
		// Cancelling the old task and timer first keeps only one ticker running.
		if (timerTask != null)
			timerTask.cancel();

		if (timer != null)
			timer.cancel();

		timerTask = new TimerTask() {
			@Override
			public void run() {
				if (mediaPlayer == null)
					return;
				// Skips updates while the progress bar is pressed, so the bar does not move under
				// the user's touch.
				if (mediaPlayer.isPlaying() && !progressBar.isPressed()) {
					handler.sendEmptyMessage(0);
				}
			}
		};
		timer = new Timer();
		// No delay, then every 200 ms, which is five updates per second.
		timer.schedule(timerTask, 0, 200);
	}

	private void initHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Ignores ticks for an unprepared or non-playing player.
				if (mediaPlayer.getDuration() <= 0 || playState != PLAY_START) {
					return;
				}

				int position = mediaPlayer.getCurrentPosition();
				progressBar.setProgress(position);
				// The frame follows the position in milliseconds modulo 3, e.g. 1201 ms gives
				// frame 1.
				imageView.setImageDrawable(context.getResources().getDrawable(audioPlayImageList[position % 3]));

			}
		};
	}

	public void play() {
		playState = PLAY_START;
		mediaPlayer.start();
	}

	/**
	 * Any state other than PLAY_START, including PLAY_STOP, starts playback.
	 */
	public void playAndPause() {
		if (playState == PLAY_START) {
		  L.i("audioPlayer---s");
			pause();
		} else {
		  L.i("audioPlayer---p");
			play();
		}
	}

	private void play(String path) {
		try {
			mediaPlayer.reset();
			mediaPlayer.setDataSource(path);
			mediaPlayer.prepare();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void pause() {
		playState = PLAY_PAUSE;
		mediaPlayer.pause();
	}

	public void stop() {
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			// reset clears the data source, so a new URL must go through initPlayer before playing
			// again.
			mediaPlayer.reset();
			mediaPlayer.seekTo(0);
			playState = PLAY_STOP;
			// Stopping the timer ends the progress and animation updates.
			if (timerTask != null)
				timerTask.cancel();
			if (timer != null)
				timer.cancel();
		}

	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		url = "";
		mp.seekTo(0);// 重新设置播放位置
		// Without bound views it returns here, so stop() and the completion listener are not
		// reached.
		if (progressBar == null || imageView == null)
			return;
		progressBar.setProgress(0);
		imageView.setImageDrawable(context.getResources().getDrawable(audioPlayImageList[2]));
		stop();
		if (completionListener != null)
			completionListener.onComplete();
	}

	@Override
	public void onPrepared(MediaPlayer mp) {

	}

	public interface CompletionListener {
		public void onComplete();
	}

	CompletionListener completionListener;

	public boolean isPlaying() {
		if (mediaPlayer != null)
			return mediaPlayer.isPlaying();
		else
			return false;
	}

	public boolean isLooping() {
		if (mediaPlayer != null)

			return mediaPlayer.isLooping();

		else
			return false;
	}

	/**
	 * Flips looping; while looping, MediaPlayer does not report completion, so onCompletion and
	 * the listener stay silent.
	 */
	public void setloop() {
		if (mediaPlayer != null) {

			mediaPlayer.setLooping(!mediaPlayer.isLooping());
		}
	}

	public void setCompletionListener(CompletionListener completionListener) {
		this.completionListener = completionListener;
	}
}
