/*
 * Embeds a video player in a layout and adds touch seeking and automatic reloading of live
 * streams. The inflated layout is wired up in onFinishInflate: the views are looked up first, then
 * the MediaController and VideoView are configured with listeners and with the shared handler.
 * setVideoAddress loads a stream and stores its Uri and headers so that reload can replay them.
 * Horizontal swipes build up a target position in toProgress, and the seek happens only when the
 * finger lifts. setPortrait and setLandscape resize the player for rotation. The first layout pass
 * triggers setPortrait once.
 */
package com.youdao.ydplayer.view;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.youdao.device.YDDevice;
import com.youdao.ydplayer.Interface.PlayerInterface;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.R;
import io.vov.vitamio.utils.StringUtils;
import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.VideoView;

import java.util.HashMap;
import java.util.Map;

public class PlayerView extends RelativeLayout implements View.OnClickListener {

	/**
	 * A live stream is reloaded at most this many times in a row; onPrepared resets the count
	 * after each successful prepare.
	 */
	private static int RELOAD_MAX = 3;
	/**
	 * Delay in milliseconds before a reload attempt runs.
	 */
	private static int DELAY_TIME = 5000;

	private RelativeLayout loadingView, ffFrGroup;
	private TextView loadingRateTv, durationTv, progressTv;
	private Map<String, String> headerMap;
	private ImageView playBtnBig, ffFrIv, loadingIamge, bgDefaultIV;
	private VideoView liveVideoView;
	private MediaController mediaController;
	private Context mContext;
	private Uri uri;
	private GestureDetector mGestureDetector;
	/**
	 * The same handler is passed to both the controller and the video view through setMainHandler.
	 * Codes 10 and 11 report the controller hiding and showing. Codes 15 and 16 switch the big
	 * button to the play icon and the pause icon.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 10:
				if (onControllerShowAndHideInterface != null) {
					onControllerShowAndHideInterface.onMediaControllerHide();
				}
				// The big button is hidden only while playing, so a paused video keeps its play
				// control on screen.
				if (liveVideoView.isPlaying())
					playBtnBig.setVisibility(View.GONE);
				break;
			case 11:
				if (onControllerShowAndHideInterface != null) {
					onControllerShowAndHideInterface.onMediaControllerShow();
				}
				playBtnBig.setVisibility(View.VISIBLE);
				break;
			case 15:
				playBtnBig.setImageResource(R.drawable.video_play_big);
				break;
			case 16:
				playBtnBig.setImageResource(R.drawable.video_pause_big);
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Default width-to-height ratio of 16:9, used until the video reports its own ratio.
	 */
	private double mRatio = 1.7777778;
	private boolean enableSwipeOnPotrait = false;
	private boolean isLive = false;
	private boolean showFullScreenBtn = true;
	private int reloadCount = 0;
	private long videoDuration = 0;
	private boolean interupttedAsPauseState = false;
	/**
	 * -1 means no swipe seek is in progress; any other value is the pending target in
	 * milliseconds.
	 */
	private long toProgress = -1;
	/**
	 * Becomes true after the first layout pass has applied setPortrait, so later layout changes do
	 * not resize the player again.
	 */
	private Boolean ratioSet = false;
	private boolean showMediaController = true;

	private MediaPlayer.OnBufferingUpdateListener bufferingUpdateListener = new MediaPlayer.OnBufferingUpdateListener() {

		@Override
		public void onBufferingUpdate(MediaPlayer mp, int percent) {
			loadingRateTv.setText(String.valueOf(percent) + "%");
		}
	};

	private MediaPlayer.OnSeekCompleteListener onSeekCompleteListener = new MediaPlayer.OnSeekCompleteListener() {

		@Override
		public void onSeekComplete(MediaPlayer mp) {
			// The buffering percentage is reset so that the next buffering pass starts its display
			// at zero.
			loadingRateTv.setText("0%");

			// This flag is used once: the player pauses after the seek lands, and the flag is then
			// cleared.
			if (interupttedAsPauseState) {
				pause();
				interupttedAsPauseState = false;
			} else {
				playBtnBig.setVisibility(View.GONE);
			}
		}
	};

	private MediaPlayer.OnPreparedListener onPreparedListener = new MediaPlayer.OnPreparedListener() {

		@Override
		public void onPrepared(MediaPlayer mp) {
			if (bgDefaultIV.getVisibility() == View.VISIBLE) {
				bgDefaultIV.startAnimation(AnimationUtils.loadAnimation(mContext, android.R.anim.fade_out));
				bgDefaultIV.setVisibility(View.GONE);
			}
			// A successful prepare resets the reload budget, so each new stall gets RELOAD_MAX
			// fresh attempts.
			reloadCount = 0;
			// The duration is stored because onProgressSlide uses it both to scale swipe distance
			// and to clamp the target.
			videoDuration = liveVideoView.getDuration();
			durationTv.setText("/" + StringUtils.generateTime(videoDuration));
			if (onPlayerStateChangeListener != null) {
				onPlayerStateChangeListener.onResume();
			}

		}
	};

	/**
	 * The player keeps the full screen width, and its height comes from the default ratio. For
	 * example, a width of 1080 px gives (int)(1080 / 1.7777778) = 607 px.
	 */
	public void setPortrait() {
		int screenWdith = YDDevice.getDefaultDisplayMetrics(mContext).widthPixels;
		int screenHeight = (int) (screenWdith / mRatio);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, screenHeight);
		setLayoutParams(params);
		liveVideoView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, screenHeight));
		bgDefaultIV.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, screenHeight));
		// The controller width is taken from the video view's current width, so it is only
		// meaningful after a layout pass.
		mediaController.setLayoutParams(new FrameLayout.LayoutParams(liveVideoView.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT));

		if (mediaController != null) {
			mediaController.rotateFinish(true);
		}
		resetViewSizes();
	}

	/**
	 * In landscape, the player, the video and the placeholder image all fill their parent.
	 */
	public void setLandscape() {
		setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		liveVideoView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		bgDefaultIV.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		mediaController.setLayoutParams(new FrameLayout.LayoutParams(liveVideoView.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT));

		if (mediaController != null) {
			mediaController.rotateFinish(false);
		}
		resetViewSizes();
	}

	private void resetViewSizes() {

		MediaPlayer mp = liveVideoView.getmMediaPlayer();
		// fall back to the default ratio while the video's own aspect ratio is unknown
		float ratio = mp != null && mp.getVideoAspectRatio() > 0 ? mp.getVideoAspectRatio() : (float) mRatio;
		// After the view's bounds change, the video is laid out again with the known aspect ratio.
		liveVideoView.setVideoLayout(3, ratio);
		// Lets the surface buffer follow the view's laid-out pixel size.
		liveVideoView.getHolder().setSizeFromLayout();
	}

	private MediaPlayer.OnCompletionListener onCompletionListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mp) {
			// Reaching the end of a live stream is treated as a dropped connection and triggers a
			// reload. For on-demand video, completion does nothing here.
			if (isLive) {
				reload();
			}
		}
	};

	/**
	 * Returns false once the budget is used up, and true when an attempt has been scheduled. The
	 * count goes up only when the delayed task actually runs.
	 */
	private boolean reload() {
		if (reloadCount >= RELOAD_MAX) {
			return false;
		}
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// The reload is skipped if playback resumed or started buffering during the delay.
				// It reuses the stored uri, isLive and headerMap.
				if (!liveVideoView.isPlaying() && !liveVideoView.isBuffering()) {
					reloadCount++;
					setVideoAddress(uri, isLive, headerMap);
					liveVideoView.start();
				}
			}
		}, DELAY_TIME);
		return true;
	}

	private void initView(Context context) {
		mContext = context;
		LayoutInflater.from(context).inflate(R.layout.view_player, this);
	}

	/**
	 * Must run after setViews, because every video view call here uses views looked up there.
	 */
	private void initPlayer() {
		mediaController = new MediaController(mContext);
		mediaController.setMainHandler(handler);
		mediaController.setOnScreenOrientationButtonClick(onScreenOrientationButtonClick);
		liveVideoView.setMediaController(mediaController);
		liveVideoView.setMainHandler(handler);
		liveVideoView.setMediaBufferingIndicator(loadingView);
		liveVideoView.setOnBufferingUpdateListener(bufferingUpdateListener);
		liveVideoView.setOnSeekCompleteListener(onSeekCompleteListener);
		liveVideoView.setOnPreparedListener(onPreparedListener);
		liveVideoView.setOnCompletionListener(onCompletionListener);
		liveVideoView.setBufferSize(128 * 1024);

		Map<String, String> map = new HashMap<String, String>();
		map.put("headers", "Referer:http://live.player.example\r\n");

		mediaController.setAnchorView(liveVideoView);

		mGestureDetector = new GestureDetector(mContext, new MyGestureListener());

		// The first layout pass runs setPortrait, because setPortrait needs a measured width for
		// the controller. ratioSet makes sure this happens only once.
		liveVideoView.addOnLayoutChangeListener(new OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
				if (!ratioSet) {
					setPortrait();
					ratioSet = true;
				}
			}
		});
	}

	/**
	 * These IDs must exist in the view_player layout, which is inflated into this view by
	 * initView.
	 */
	private void setViews() {
		liveVideoView = (VideoView) findViewById(R.id.view_live_player);
		loadingView = (RelativeLayout) findViewById(R.id.loading_group);
		loadingRateTv = (TextView) findViewById(R.id.loading_rate);
		playBtnBig = (ImageView) findViewById(R.id.play_btn_big);
		durationTv = (TextView) findViewById(R.id.tv_duration);
		bgDefaultIV = (ImageView) findViewById(R.id.iv_default);
		ffFrGroup = (RelativeLayout) findViewById(R.id.ff_fr_group);
		progressTv = (TextView) findViewById(R.id.tv_progress);
		ffFrIv = (ImageView) findViewById(R.id.iv_ff_fr);
		loadingIamge = (ImageView) findViewById(R.id.im_loading);
	}

	private void setListeners() {
		playBtnBig.setOnClickListener(this);
	}

	public PlayerView(Context context) {
		super(context);
		initView(context);
	}

	public PlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		setViews();
		Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(mContext, R.anim.loading_animation);
		loadingIamge.startAnimation(hyperspaceJumpAnimation);

		setListeners();
		initPlayer();
		mGestureDetector = new GestureDetector(mContext, new MyGestureListener());
	}

	/**
	 * Shows the pause icon and reports a resume, since playback continues from the new position.
	 */
	public void seekTo(long msec) {
		liveVideoView.seekTo(msec);
		handler.sendEmptyMessage(16);
		if (onPlayerStateChangeListener != null) {
			onPlayerStateChangeListener.onResume();
		}
	}

	public long getCurrentPos() {
		// Returns 0 when the video view has not been looked up yet.
		return liveVideoView != null ? liveVideoView.getCurrentPosition() : 0;
	}

	public void setIsLive(boolean isLive) {
		this.isLive = isLive;
		// The live flag is also passed to the controller. While it is true, dispatchTouchEvent
		// turns off swipe seeking.
		mediaController.setIsLive(isLive);
	}

	public void setShowFullScreenBtn(boolean showFullScreenBtn) {
		this.showFullScreenBtn = showFullScreenBtn;
		mediaController.setShowShrinkBtn(showFullScreenBtn);
	}

	public void setVideoAddress(String address, boolean isLive) {
		setVideoAddress(Uri.parse(address), isLive, null);
	}

	public void setVideoAddress(String address, boolean isLive, Map<String, String> headerMap) {
		setVideoAddress(Uri.parse(address), isLive, headerMap);
	}

	/**
	 * Stops any current playback, then shows the placeholder image and the loading view until
	 * onPrepared fades them out. The Uri and headers are stored so that reload can replay the same
	 * request.
	 */
	public void setVideoAddress(Uri uri, boolean isLive, Map<String, String> headerMap) {
		if (liveVideoView.isPlaying()) {
			liveVideoView.stopPlayback();
		}
		if (bgDefaultIV.getVisibility() != View.VISIBLE) {
			bgDefaultIV.setVisibility(View.VISIBLE);
			loadingView.setVisibility(VISIBLE);
		}
		// The pause icon is shown ahead of time because the new stream is expected to play.
		playBtnBig.setImageResource(R.drawable.video_pause_big);
		this.headerMap = headerMap;
		this.uri = uri;
		setIsLive(isLive);
		loadingRateTv.setText("0%");
		liveVideoView.setVideoURI(uri, headerMap);
	}

	public void showController() {
		if (handler != null) {
			mediaController.show();
		}
	}

	public void hideController() {
		if (handler != null) {
			mediaController.hide();
		}
	}

	/**
	 * percent is a signed fraction of the duration. For example, with a duration of 600000 ms, a
	 * step of 0.01 moves the target by +6000 ms. The result is clamped to 0..videoDuration and
	 * shown on the controller as a drag, without seeking yet.
	 */
	private void onProgressSlide(float percent) {
		// The first step of a swipe starts from the current playback position.
		if (toProgress == -1) {
			toProgress = liveVideoView.getCurrentPosition();
		}
		toProgress += (long) (videoDuration * percent);
		if (toProgress > videoDuration) {
			toProgress = videoDuration;
		} else if (toProgress < 0) {
			toProgress = 0;
		}
		progressTv.setText(StringUtils.generateTime(toProgress));
		mediaController.setmDragging(true);
		mediaController.showProgressAS(toProgress);
	}

	/**
	 * Called when the finger lifts. If no swipe seek happened, the view is told progress did not
	 * change. Otherwise the pending seek is applied, the overlay is hidden and the sentinel is
	 * reset.
	 */
	private void endGesture() {
		if (toProgress == -1) {
			Log.d("END GESTURE", "END GESTURE");
			liveVideoView.setHasChangedProgress(false);
		} else {
			liveVideoView.setHasChangedProgress(true);
			liveVideoView.seekTo(toProgress);
			ffFrGroup.setVisibility(GONE);
			toProgress = -1;
		}
	}

	private class MyGestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

			// distanceX is the old position minus the new one, so negating it makes rightward
			// movement positive.
			float mOldX = -distanceX;
			float mOldY = -distanceY;

			int screenHeight = YDDevice.getDefaultDisplayMetrics(mContext).heightPixels;

			// Gestures that are mostly vertical are ignored for seeking.
			if (Math.abs(mOldY) > Math.abs(mOldX)) {
				return super.onScroll(e1, e2, distanceX, distanceY);
			}

			Log.d("LOG_TOUCH", "deltaX=" + mOldX + " deltaY" + mOldY);

			if (ffFrGroup.getVisibility() != VISIBLE) {
				// A horizontal move under 0.1 px does not open the fast-forward/rewind overlay.
				if (Math.abs(mOldX) < 0.1) {
					return super.onScroll(e1, e2, distanceX, distanceY);
				} else {
					ffFrGroup.setVisibility(VISIBLE);
				}
			}
			if (mOldX > 0) {
				ffFrIv.setImageResource(R.drawable.ic_video_ff);
			} else {
				ffFrIv.setImageResource(R.drawable.ic_video_fr);
			}
			// Dividing by the screen height sets the speed. On a screen 1920 px high, a 19.2 px
			// move equals 1% of the duration.
			onProgressSlide(mOldX / screenHeight);
			return super.onScroll(e1, e2, distanceX, distanceY);
		}
	}

	/**
	 * Set this before a seek so that the player stays paused once the seek completes.
	 */
	public void setInterupttedAsPauseState(boolean interupttedAsPauseState) {
		this.interupttedAsPauseState = interupttedAsPauseState;
	}

	private PlayerInterface.OnScreenOrientationButtonClick onScreenOrientationButtonClick = new PlayerInterface.OnScreenOrientationButtonClick() {

		@Override
		public void onScreenOrientationClicked() {

			// The context must be an Activity. The toggle only switches between exact landscape
			// and exact portrait. Any other requested orientation stays as it is, but the
			// controller is still hidden.
			if (((Activity) mContext).getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
				((Activity) mContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} else if (((Activity) mContext).getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
				((Activity) mContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
			mediaController.hide();
		}
	};

	private PlayerInterface.OnControllerShowAndHideInterface onControllerShowAndHideInterface = null;

	public void setOnControllerShowAndHideInterface(PlayerInterface.OnControllerShowAndHideInterface onControllerShowAndHideInterface) {
		this.onControllerShowAndHideInterface = onControllerShowAndHideInterface;
	}

	/**
	 * Replaces the default orientation toggle and passes it on to the controller if the controller
	 * already exists.
	 */
	public void setOnScreenOrientationButtonClick(PlayerInterface.OnScreenOrientationButtonClick onScreenOrientationButtonClick) {
		this.onScreenOrientationButtonClick = onScreenOrientationButtonClick;
		if (mediaController != null) {
			mediaController.setOnScreenOrientationButtonClick(this.onScreenOrientationButtonClick);
		}
	}

	private PlayerInterface.onPlayerStateChangeListener onPlayerStateChangeListener = null;

	public PlayerInterface.onPlayerStateChangeListener getOnPlayerStateChangeListener() {
		return onPlayerStateChangeListener;
	}

	public void setOnPlayerStateChangeListener(PlayerInterface.onPlayerStateChangeListener onPlayerStateChangeListener) {
		this.onPlayerStateChangeListener = onPlayerStateChangeListener;
	}

	public void setShowMediaController(boolean showMediaController) {
		this.showMediaController = showMediaController;
		if (mediaController != null) {
			mediaController.setShowController(showMediaController);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		// Swipe seeking is active when portrait is not the requested orientation or when portrait
		// swiping has been enabled, and never for live streams.
		if (((Activity) mContext).getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT || enableSwipeOnPotrait) {
			if (isLive) {
				return super.dispatchTouchEvent(ev);
			}
			// When the detector reports the event as handled, it skips endGesture. The pending
			// seek is applied only on an ACTION_UP that the detector did not handle.
			if (mGestureDetector.onTouchEvent(ev))
				return super.dispatchTouchEvent(ev);

			// 处理手势结束
			switch (ev.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_UP:
				endGesture();
				break;
			}

			return super.dispatchTouchEvent(ev);
		} else {
			return super.dispatchTouchEvent(ev);
		}
	}

	public void switchOrientation() {
		if (onScreenOrientationButtonClick != null) {
			onScreenOrientationButtonClick.onScreenOrientationClicked();
		}
	}

	@Override
	public void onClick(View view) {
		// Only the big play/pause button is wired to this listener. It toggles playback based on
		// the current playing state.
		int id = view.getId();
		if (id == R.id.play_btn_big) {
			if (liveVideoView.isPlaying()) {
				pause();
			} else {
				start();
			}
		}
	}

	/**
	 * Message 16 switches the big button to the pause icon before playback starts.
	 */
	public void start() {
		handler.sendEmptyMessage(16);
		liveVideoView.start();
		if (onPlayerStateChangeListener != null) {
			onPlayerStateChangeListener.onResume();
		}
	}

	/**
	 * Message 15 switches the big button back to the play icon.
	 */
	public void pause() {
		handler.sendEmptyMessage(15);
		liveVideoView.pause();
		if (onPlayerStateChangeListener != null) {
			onPlayerStateChangeListener.onPause();
		}
	}

	/**
	 * Any exception from the video view is logged, and the method reports not playing.
	 */
	public boolean isPlaying() {
		try {
			return liveVideoView.isPlaying();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Any exception is logged, and the method reports not buffering.
	 */
	public boolean isBuffering() {
		try {
			return liveVideoView.isBuffering();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public boolean isEnableSwipeOnPotrait() {
		return enableSwipeOnPotrait;
	}

	/**
	 * When true, swipe seeking also works in portrait.
	 */
	public void setEnableSwipeOnPotrait(boolean enableSwipeOnPotrait) {
		this.enableSwipeOnPotrait = enableSwipeOnPotrait;
	}
}
