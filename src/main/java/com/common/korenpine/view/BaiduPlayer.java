/*
 * Wraps the platform VideoView in a frame with overlaid control bars and notice panels, and
 * reports playback events to one OnVideoPlayerListener. A caller sets a path with setVideoPath,
 * which opens it. It then calls start, which checks the network for http paths before playing and
 * schedules a once-a-second progress task on the shared Handler. The flags prepared, needOpen and
 * userPaused are shared between the public calls and the MediaPlayer callbacks. onPrepared sets
 * prepared, while stop and onError clear it and set needOpen so the next start reopens the path.
 * Touches between the two bars are taken here, to toggle the bars or, in landscape, to seek by
 * dragging.
 */
package com.common.korenpine.view;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.common.korenpine.R;
import com.common.korenpine.manager.SharedPreferencesForSetting;
import com.common.korenpine.util.NetworkUtil;

/**
 * The course video player: the video (played with the platform's VideoView) under a top bar
 * (title, like, collect, download) and a bottom bar (play/pause, times, seek bar, full screen).
 * A tap on the video shows or hides the bars; in full screen a sideways drag seeks. Streams are
 * only started on a network: without one, or on mobile data when that is not allowed in the
 * settings, a notice panel shows instead (on mobile data it offers to play anyway).
 */
public class BaiduPlayer extends FrameLayout implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

	/**
	 * Milliseconds between progress refreshes while playing.
	 */
	private static final int PROGRESS_INTERVAL = 1000;
	/** Seconds moved by a drag across the whole width in full screen. */
	private static final int SEEK_RANGE_SEC = 90;

	private final VideoView videoView;
	private final LinearLayout llayoutTop;
	private final LinearLayout llayoutBottom;
	private final TextView tvDescription;
	private final ImageView ivSupport;
	private final ImageView ivCollect;
	private final ImageView ivPlay;
	private final TextView tvTime;
	private final SeekBar seekBar;
	private final TextView tvFullScreen;
	private final TextView tvGestureGuide;
	private final TextView tvNoNetwork;
	private final TextView tvMobileNetwork;
	/**
	 * Created with the thread that builds the view; the progress task and the deferred icon
	 * refresh in onPrepared run on it.
	 */
	private final Handler handler = new Handler();

	private OnVideoPlayerListener listener;
	private String videoPath;
	/**
	 * Set when stop or an error released the player while a path is kept; start and a same-path
	 * setVideoPath then reopen the path instead of using the released one.
	 */
	private boolean needOpen = false;
	/**
	 * True only between onPrepared and the next open, stop or error; while false, positions and
	 * durations read as 0.
	 */
	private boolean prepared = false;
	/**
	 * Set by a pause from the play button and cleared by start; lets the next button press report
	 * onResume rather than a plain start.
	 */
	private boolean userPaused = false;
	/**
	 * Last value given to setIsSupported; the icon click sends its negation to the listener
	 * without changing it, so the caller must set the new state back.
	 */
	private boolean isSupported = false;
	private boolean isCollected = false;
	/**
	 * Set by a tap on the mobile-data panel; lets start play over mobile data for the current
	 * path, and setVideoPath clears it when the path changes.
	 */
	private boolean mobileAllowedOnce = false;
	/**
	 * Milliseconds held by stop(true) for resumeStop; 0 means nothing is held.
	 */
	private int stoppedPosition = 0;
	/**
	 * X where the current touch went down, used in onTouchEvent to measure a drag.
	 */
	private float downX;
	private boolean dragging = false;

	public interface OnVideoPlayerListener {
		void onStart();

		void onPause();

		void onResume();

		void onFullScreen(boolean isFullScreen);

		void onSupportCilck(boolean isSupport);

		void onCollectClick(boolean isCollect);

		void onDownloadClick();

		void onFinish();

		void onError(int what, int extra);

		/** Position and duration in seconds, about once a second while playing. */
		void onProgressUpdate(int position, int duration);

		void onPrepared();

		void onGestureGuideHide();
	}

	/**
	 * Reposts itself every interval until it is removed, so it keeps ticking during a pause from
	 * the play button; start, both stops, completion, error and detach remove it.
	 */
	private final Runnable progressTask = new Runnable() {
		@Override
		public void run() {
			// Updates only while prepared and playing, so a paused player keeps showing its last
			// time.
			if (prepared && videoView.isPlaying()) {
				int position = getCurrentPositionInSec();
				int duration = getDurationInSec();
				refreshProgress(position, duration);
				if (listener != null) {
					listener.onProgressUpdate(position, duration);
				}
			}
			handler.postDelayed(this, PROGRESS_INTERVAL);
		}
	};

	public BaiduPlayer(Context context) {
		this(context, null);
	}

	/**
	 * Builds all children in code; the order of addView sets the stacking, so the bars lie over
	 * the video and the panels, added last, cover everything.
	 */
	public BaiduPlayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.BLACK);
		// 8 dp in pixels, the padding shared by the bar icons and texts.
		int pad = dp(8);

		videoView = new VideoView(context);
		videoView.setOnPreparedListener(this);
		videoView.setOnCompletionListener(this);
		videoView.setOnErrorListener(this);
		addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));

		llayoutTop = bar(Gravity.TOP);
		tvDescription = text("", pad);
		tvDescription.setSingleLine(true);
		tvDescription.setEllipsize(TextUtils.TruncateAt.END);
		// Width 0 with weight 1 lets the title take whatever the three icons leave.
		llayoutTop.addView(tvDescription, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
		ivSupport = icon(R.drawable.ic_support_selector_blue, pad);
		ivCollect = icon(R.drawable.ic_collect_selector, pad);
		ImageView ivDownload = icon(R.drawable.ic_download_start, pad);
		llayoutTop.addView(ivSupport);
		llayoutTop.addView(ivCollect);
		llayoutTop.addView(ivDownload);

		llayoutBottom = bar(Gravity.BOTTOM);
		ivPlay = icon(android.R.drawable.ic_media_play, pad);
		llayoutBottom.addView(ivPlay);
		seekBar = new SeekBar(context);
		// Same weighting as the title: the seek bar stretches between the play icon and the two
		// texts.
		llayoutBottom.addView(seekBar, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
		tvTime = text("00:00/00:00", pad);
		llayoutBottom.addView(tvTime);
		tvFullScreen = text("全屏", pad);
		llayoutBottom.addView(tvFullScreen);

		// Panels start hidden (see panel) and fill the whole player when shown.
		tvGestureGuide = panel("左右滑动调节播放进度\n点击画面显示或隐藏控制栏\n\n点击关闭");
		tvNoNetwork = panel("当前没有网络，无法播放视频");
		tvMobileNetwork = panel("当前为移动网络，继续播放将消耗流量\n点击继续播放");

		tvGestureGuide.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setGestureGuideVisible(GONE);
				if (listener != null) {
					listener.onGestureGuideHide();
				}
			}
		});
		tvMobileNetwork.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tap counts as consent for the current path only, so start skips the
				// mobile-data check.
				mobileAllowedOnce = true;
				dismissDialogMobileNetwork();
				start();
			}
		});
		ivPlay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (videoView.isPlaying()) {
					videoView.pause();
					userPaused = true;
					refreshPlayIcon();
					if (listener != null) {
						listener.onPause();
					}
				} else {
					// Read before start, which clears userPaused; onResume goes out only after a
					// button pause and only if playback really began, not when start stopped at a
					// network panel.
					boolean resume = userPaused;
					start();
					if (resume && listener != null && videoView.isPlaying()) {
						listener.onResume();
					}
				}
			}
		});
		ivSupport.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					// Sends the wanted new state; isSupported itself changes only through
					// setIsSupported.
					listener.onSupportCilck(!isSupported);
				}
			}
		});
		ivCollect.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onCollectClick(!isCollected);
				}
			}
		});
		ivDownload.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onDownloadClick();
				}
			}
		});
		tvFullScreen.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				changeScreenStatus();
			}
		});
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
				if (fromUser && prepared) {
					// The seek bar counts seconds (its max is the duration in seconds), so
					// progress becomes milliseconds: progress 75 seeks to 75000 ms.
					videoView.seekTo(progress * 1000);
					refreshProgress(progress, getDurationInSec());
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar bar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar bar) {
			}
		});
	}

	private int dp(int value) {
		// Rounds to the nearest pixel: at density 1.5, dp(8) is 8 * 1.5 + 0.5 = 12.5, cast down to
		// 12.
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}

	private LinearLayout bar(int gravity) {
		LinearLayout bar = new LinearLayout(getContext());
		bar.setGravity(Gravity.CENTER_VERTICAL);
		// Half-transparent black, so the video shows through the bar.
		bar.setBackgroundColor(0x88000000);
		// The gravity pins the bar to the top or bottom edge of the frame.
		addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, gravity));
		return bar;
	}

	private TextView text(String text, int pad) {
		TextView tv = new TextView(getContext());
		tv.setText(text);
		tv.setTextColor(Color.WHITE);
		tv.setPadding(pad, pad, pad, pad);
		return tv;
	}

	private ImageView icon(int resId, int pad) {
		ImageView iv = new ImageView(getContext());
		iv.setImageResource(resId);
		iv.setPadding(pad, pad, pad, pad);
		return iv;
	}

	private TextView panel(String text) {
		TextView tv = text(text, dp(16));
		tv.setGravity(Gravity.CENTER);
		// Darker than the bars so the notice text stays readable over the video.
		tv.setBackgroundColor(0xCC000000);
		tv.setVisibility(GONE);
		addView(tv, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		return tv;
	}

	public void setOnVideoPlayerListener(OnVideoPlayerListener listener) {
		this.listener = listener;
	}

	/** The file or stream to play; null stops playback and forgets the video. */
	public void setVideoPath(String path) {
		// Also resets the seek bar and time text to zero.
		if (path == null) {
			videoView.stopPlayback();
			videoPath = null;
			prepared = false;
			refreshProgress(0, 0);
			return;
		}
		// The same path is opened again only when needOpen says the old player was released;
		// otherwise a repeated call leaves playback alone.
		if (!path.equals(videoPath) || needOpen) {
			videoPath = path;
			// Consent to mobile data does not carry over to a new path.
			mobileAllowedOnce = false;
			open();
		}
	}

	private void open() {
		// prepared stays false until onPrepared fires for this path, so times read 0 meanwhile.
		prepared = false;
		needOpen = false;
		videoView.setVideoPath(videoPath);
	}

	/** Starts playing the video set, if the network allows it for a stream. */
	public void start() {
		// With no path set (null or empty) nothing happens.
		if (TextUtils.isEmpty(videoPath)) {
			return;
		}
		// Any path starting with http, https included, counts as a stream; local files skip both
		// network checks.
		boolean remote = videoPath.startsWith("http");
		// Neither Wi-Fi nor mobile data: shows the no-network panel and returns without playing.
		if (remote && !NetworkUtil.isWifi(getContext()) && !NetworkUtil.isMobile(getContext())) {
			tvNoNetwork.setVisibility(VISIBLE);
			return;
		}
		// On mobile data, playing needs either the panel tap or the setting read from
		// SharedPreferencesForSetting; otherwise the mobile panel shows and playback waits for
		// that tap.
		if (remote && !NetworkUtil.isWifi(getContext()) && !mobileAllowedOnce
				&& !SharedPreferencesForSetting.getInstance(getContext()).getNetworkVideoWithoutWifi()) {
			tvMobileNetwork.setVisibility(VISIBLE);
			return;
		}
		// Reopens a path released by stop or an error, so playback starts again from the
		// beginning.
		if (needOpen) {
			open();
		}
		videoView.start();
		userPaused = false;
		refreshPlayIcon();
		// Removing before posting keeps a single progress task queued however often start is
		// called.
		handler.removeCallbacks(progressTask);
		handler.postDelayed(progressTask, PROGRESS_INTERVAL);
		if (listener != null) {
			listener.onStart();
		}
	}

	/** Stops playback and releases the video; start() opens it again from the beginning. */
	public void stop() {
		handler.removeCallbacks(progressTask);
		videoView.stopPlayback();
		prepared = false;
		needOpen = videoPath != null;
		stoppedPosition = 0;
		refreshPlayIcon();
	}

	/** Pauses playback; with keepPosition the position is also held for resumeStop. */
	public void stop(boolean keepPosition) {
		// A position is held only when asked for and prepared; otherwise 0, which resumeStop
		// treats as nothing held.
		stoppedPosition = keepPosition && prepared ? videoView.getCurrentPosition() : 0;
		handler.removeCallbacks(progressTask);
		if (videoView.isPlaying()) {
			videoView.pause();
		}
		refreshPlayIcon();
	}

	/** Returns to the position held by stop(true); with play, playback starts again. */
	public void resumeStop(boolean play) {
		// Seeks only while still prepared and with a position above 0 held; the held value is not
		// cleared, so a second call seeks there again.
		if (prepared && stoppedPosition > 0) {
			videoView.seekTo(stoppedPosition);
		}
		if (play) {
			start();
		}
	}

	public void seekTo(int positionInSec) {
		// Seconds to milliseconds; the seek bar and time text follow at once, before the player
		// reports back.
		videoView.seekTo(positionInSec * 1000);
		refreshProgress(positionInSec, getDurationInSec());
	}

	public int getDurationInSec() {
		// Integer division drops the milliseconds, so 125400 ms gives 125 s; the result is never
		// below 0.
		return prepared ? Math.max(0, videoView.getDuration() / 1000) : 0;
	}

	public int getCurrentPositionInSec() {
		// Truncated to whole seconds like the duration, so 59999 ms reads as 59.
		return prepared ? videoView.getCurrentPosition() / 1000 : 0;
	}

	public void setVideoDescription(String description) {
		tvDescription.setText(description == null ? "" : description);
	}

	public void setIsSupported(boolean isSupported) {
		this.isSupported = isSupported;
		// The icon shows the opposite action: the cancel image while supported.
		ivSupport.setImageResource(isSupported ? R.drawable.ic_support_cancel_selector_blue : R.drawable.ic_support_selector_blue);
	}

	public void setIsCollected(boolean isCollected) {
		this.isCollected = isCollected;
		ivCollect.setImageResource(isCollected ? R.drawable.ic_collect_cancel_selector : R.drawable.ic_collect_selector);
	}

	public void setGestureGuideVisible(int visibility) {
		tvGestureGuide.setVisibility(visibility);
	}

	/**
	 * Returns a View visibility constant (VISIBLE, INVISIBLE or GONE), not a boolean.
	 */
	public int isGestureGuideVisible() {
		return tvGestureGuide.getVisibility();
	}

	public void dismissDialogMobileNetwork() {
		tvMobileNetwork.setVisibility(GONE);
	}

	public void dismissDialogNoNetwork() {
		tvNoNetwork.setVisibility(GONE);
	}

	/** Switches the screen between portrait and landscape (full screen). */
	public void changeScreenStatus() {
		// Only an Activity context can ask for an orientation; with any other context nothing
		// happens. The label, layout and listener follow only when onScreenOrientationChanged is
		// called.
		if (getContext() instanceof Activity) {
			((Activity) getContext()).setRequestedOrientation(isLandscape()
					? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
	}

	/** Fits the player to the new orientation: full screen in landscape, 16:9 in portrait. */
	public void onScreenOrientationChanged() {
		boolean full = isLandscape();
		tvFullScreen.setText(full ? "退出全屏" : "全屏");
		// Remeasures so onMeasure applies the rule for the new orientation.
		requestLayout();
		if (listener != null) {
			listener.onFullScreen(full);
		}
	}

	private boolean isLandscape() {
		return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// In portrait the height is forced to 9/16 of the width: a 1080 px wide player gets
		// exactly 607 px (607.5 truncated). In landscape the parent's specs pass through
		// unchanged.
		if (!isLandscape()) {
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec) * 9 / 16,
					MeasureSpec.EXACTLY);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * The gesture guide and the mobile-data panel are left out so they can get their own taps.
	 * Bars hidden by a tap are INVISIBLE and keep their bounds, so the band stays the same.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Touches on the video itself (not on a bar or panel) are handled here.
		return ev.getY() > llayoutTop.getBottom() && ev.getY() < llayoutBottom.getTop()
				&& tvGestureGuide.getVisibility() != VISIBLE && tvMobileNetwork.getVisibility() != VISIBLE;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Returning true on down is what makes the later move and up events of the gesture
				// come here.
				downX = event.getX();
				dragging = false;
				return true;
			case MotionEvent.ACTION_MOVE:
				// A drag counts only in landscape and only once the finger moved more than 16 dp
				// sideways from the down point; smaller moves end as a tap.
				if (isLandscape() && Math.abs(event.getX() - downX) > dp(16)) {
					dragging = true;
				}
				return true;
			case MotionEvent.ACTION_UP:
				if (dragging && prepared && getWidth() > 0) {
					// The full width maps to SEEK_RANGE_SEC: on a 1920 px wide player a 640 px
					// drag right is 640 * 90 / 1920 = 30 s forward; a drag left gives a negative
					// delta.
					int delta = (int) ((event.getX() - downX) * SEEK_RANGE_SEC / getWidth());
					// The target is clamped between 0 and the duration, so a drag past either end
					// stops there.
					seekTo(Math.max(0, Math.min(getDurationInSec(), getCurrentPositionInSec() + delta)));
				} else {
					// Both bars follow the bottom bar's state, so they always show or hide
					// together.
					int visibility = llayoutBottom.getVisibility() == VISIBLE ? INVISIBLE : VISIBLE;
					llayoutTop.setVisibility(visibility);
					llayoutBottom.setVisibility(visibility);
				}
				return true;
			default:
				return super.onTouchEvent(event);
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// From here positions and durations are real, so the seek bar gets its true max.
		prepared = true;
		// VideoView starts a wanted playback only after this callback, so the icon follows later.
		handler.post(new Runnable() {
			@Override
			public void run() {
				refreshPlayIcon();
			}
		});
		refreshProgress(getCurrentPositionInSec(), getDurationInSec());
		if (listener != null) {
			listener.onPrepared();
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Stops progress ticking; the icon returns to play since the player is no longer playing.
		handler.removeCallbacks(progressTask);
		refreshPlayIcon();
		if (listener != null) {
			listener.onFinish();
		}
	}

	/** Handled here, so the platform shows no error dialog of its own. */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		handler.removeCallbacks(progressTask);
		// The player cannot go on after an error, so needOpen makes the next start or same-path
		// setVideoPath open the path anew.
		prepared = false;
		needOpen = videoPath != null;
		refreshPlayIcon();
		if (listener != null) {
			listener.onError(what, extra);
		}
		// Returning true also keeps VideoView from calling onCompletion after the error.
		return true;
	}

	@Override
	protected void onDetachedFromWindow() {
		// Removes the self-reposting progress task so it does not keep running once the view
		// leaves the window.
		handler.removeCallbacks(progressTask);
		super.onDetachedFromWindow();
	}

	private void refreshPlayIcon() {
		// Reads the real playing state rather than a flag, so it is right after any change.
		ivPlay.setImageResource(videoView.isPlaying() ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
	}

	private void refreshProgress(int position, int duration) {
		// Max is set before progress, so the progress is not clamped to an older, smaller max.
		seekBar.setMax(duration);
		seekBar.setProgress(position);
		tvTime.setText(format(position) + "/" + format(duration));
	}

	private static String format(int sec) {
		// Minutes are not capped at 59: 3725 s shows as 62:05.
		return String.format("%02d:%02d", sec / 60, sec % 60);
	}
}
