/*
 * Plays the entries of a media list picked by the launching screen in a MediaPlayer drawn onto a
 * SurfaceView, with drag gestures for seeking, volume and brightness, resume from a saved
 * position, and loop options. onCreate stops any music-service playback, then initialized binds
 * the views and chooses the static mediaFiles list from the intent, and init creates the player
 * and goes through setMediaPlayerPath and playVideo to Task, which resets and prepares the player
 * off the UI thread. onPrepared then starts playback, first offering a resume dialog when a saved
 * time exists. The static player, list and index are shared by all of these, and repeating
 * runnables on handler and mHandler are removed by stopRepeatingTask before the player is stopped.
 * onPause saves the position and the brightness, puts the system brightness back and finishes the
 * activity, and onDestroy releases the player.
 */
package com.player.mediaplayer;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.view.MotionEventCompat;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector.OnDoubleTapListener;
import android.view.GestureDetector.OnGestureListener;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvilix.mvplayer.audioplayer.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.player.activity.MainActivity;
import com.player.audiaPlayer.AudioPlayer;
import com.player.audiaPlayer.MusicService;
import com.player.fragments.DirectoryVideos;
import com.player.fragments.FragmentDirectory;
import com.player.fragments.FragmentFavouritesVideos;
import com.player.fragments.FragmentVideos;
import com.player.model.MediaFile;
import com.player.utils.SettingsPreferences;
import com.player.utils.StorageDirectories;
import com.player.verticalseekbar.VerticalSeekBar;

import java.util.ArrayList;
import java.util.List;

public class VideoPlayer extends Activity implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener,
		OnDoubleTapListener, OnGestureListener, SurfaceHolder.Callback, OnClickListener, OnTouchListener {
	private static final String DEBUG_TAG = "Gestures";
	/**
	 * Copies the player position into seekBar every 100 ms, but reposts itself only while the
	 * player is playing. Each start or resume (onPrepared, the play button, double tap) therefore
	 * posts it again.
	 */
	private Runnable UpdateSongTime = new Runnable() {
		public void run() {
			if (seekBar != null) {
				seekBar.setProgress(mediaPlayer.getCurrentPosition());
			}
			if (mediaPlayer.isPlaying()) {
				handler.postDelayed(this, 100);
			}
		}
	};
	ActionBar actionBar;
	private AudioManager audioManager = null;
	AdView mAdView;
	private ImageButton back_button;
	public static final String LOGTAG = "CUSTOM_VIDEO_PLAYER";
	/**
	 * Saved position in milliseconds as a decimal string, set by Task from the datasource or by
	 * ResumeTask, and parsed with Integer.valueOf in onPrepared.
	 */
	String resumeTime;
	String resumeFileName;
	SharedPreferences sharedpreferences;
	public static final String MyPREFERENCES = "MyPrefs";
	/**
	 * Display size taken once in onCreate and used only to place the loop popup; the gesture code
	 * uses screenWidth and screenHeight, which resize reads again.
	 */
	int Screenwidth;
	int ScreenHeight;
	/**
	 * Keeps the screen on at full brightness; acquired in onCreate and released in onDestroy.
	 */
	PowerManager.WakeLock mWakeLock;
	int videoWidth;
	int videoHeight;
	/**
	 * Half of screenWidth. A drag that starts at or right of it goes through the volume branch of
	 * onTouch first.
	 */
	int haifWidth;
	/**
	 * The drag-mode flags are compared with isMoving by equality, so a branch runs when no mode is
	 * chosen yet (both false) or when that mode is already chosen (both true).
	 */
	boolean isXAxis;
	boolean isVolume;
	RelativeLayout relativeLayoutRoot;
	RelativeLayout bottom_view;
	private ImageView ivBrightness, ivVolume;
	private TextView tvCurrentProgress, tvTimeForwardBackward, tvBrightness, tvVolume, tvResize;
	RelativeLayout relativeLayoutBrightness;
	RelativeLayout relativeLayoutMediaForwardBackward;
	RelativeLayout relativeLayoutVolume;
	ProgressBar pbLoadingVideo;
	/**
	 * Dismisses the loop options popup; a click on either checkbox posts it 3 s ahead.
	 */
	Runnable hidePopupLoop = new Runnable() {
		public void run() {
			try {
				if (popup.isShowing()) {
					popup.dismiss();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	};
	PopupWindow popup;

	VerticalSeekBar volumeSeekBar;
	VerticalSeekBar brightnessSeekBar;
	Context context;
	private ImageButton lock_open;
	private RelativeLayout lock_open_view;
	private TextView tvVideoName;
	private ImageButton lock_button;
	boolean isBrightness = false;
	boolean isMoving;
	boolean isFavouriteList = false;
	boolean isPaused = false;
	/**
	 * Kept up to date by onConfigurationChanged, so the orientation button can request the
	 * opposite orientation.
	 */
	boolean isPortrait = false;
	private RelativeLayout titlebar_view;
	private ImageButton imageButtonOrientation;
	/**
	 * Set by Task when the datasource holds a time for the file. Together with isBackPressed it
	 * decides whether onPrepared shows the resume dialog.
	 */
	boolean isResumeable = false;
	Handler handler;
	/**
	 * Brightness value and mode written back to the system by onPause. defaultBrightnes takes
	 * progBrightness as set in initialized: the stored preference when that is positive, otherwise
	 * the current system value.
	 */
	int defaultBrightnes;
	int defaultBrightnesMode;
	int progBrightness;
	int progVolume;
	int prefsBrightnes;
	/**
	 * Both are read by hideVolumeOverlay to decide when the volume overlay goes away after a key
	 * press.
	 */
	private boolean isVolumeKeyPressed = false;
	private int keydownCount = 0;
	private ImageButton ibLoopOptions;

	/**
	 * requestFeature has to come before setContentView. initialized must run before the seek bar
	 * listener is set and before init, since it finds seekBar, the surface and the media list that
	 * those use.
	 */
	@SuppressLint("NewApi")
	public void onCreate(Bundle savedInstanceState) {
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mediaplayer);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		Screenwidth = display.getWidth();
		ScreenHeight = display.getHeight();
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "My Tag");
		mWakeLock.acquire();
		sharedpreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
		// A music-service player that is playing is stopped, reset and released, and the audio
		// screen finished, so that only one stream plays. A null service player throws here, and
		// the exception is caught.
		try {
			if (MusicService.mPlayer.isPlaying()) {
				AudioPlayer.startServiceForMusic(this, "com.player.audiaPlayer.action.STOP");
				MusicService.mState = MusicService.State.Stopped;
				MusicService.mPlayer.reset();
				MusicService.mPlayer.release();
				MusicService.mPlayer = null;
				MusicService.getInstance().onDestroy();
				AudioPlayer.getInstance().finish();

			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		initialized();
		// The ad is loaded at start. It is shown only while playback is paused by the button or a
		// double tap, and only when ads are not removed.
		mAdView = (AdView) findViewById(R.id.adView);

		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
		seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// The maximum equals the media duration set in onPrepared, so a player standing at
				// it has reached the end of playback. A seek to the end plays on into onCompletion.
				if (mediaPlayer.getCurrentPosition() == seekBar.getMax()) {
					stopRepeatingTask();
					mediaPlayer.stop();
				}
				// Only seeks caused by the user's drag are sent to the player; the setProgress
				// calls from UpdateSongTime and the gestures arrive with fromUser false.
				if (mediaPlayer != null && fromUser) {
					mediaPlayer.seekTo(progress);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// Clearing isVisible keeps hideControlsRunnable from hiding the controls while the thumb
				// is held.
				isVisible = false;
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// When the thumb is released the controls hide again 4 s later.
				isVisible = true;
				handler.postDelayed(hideControlsRunnable, 4000);
			}
		});

		init();
	}

	/**
	 * Registers the surface callback so surfaceCreated can attach the display, creates this
	 * activity's player with its listeners, and starts loading the current entry. Playback itself
	 * begins only in onPrepared.
	 */
	@SuppressWarnings("deprecation")
	public void init() {

		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(this);

		surfaceView.requestFocus();
		surfaceView.setFocusableInTouchMode(true);
		surfaceView.setOnTouchListener(this);
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		mediaPlayer = new MediaPlayer();
		// A partial wake lock held by the player keeps the CPU running during playback.
		mediaPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnCompletionListener(this);
		setMediaPlayerPath();
	}

	/**
	 * Volume keys show the volume overlay with the current stream level. Back and the move-home
	 * key set flags or finish. Every key, volume or not, posts hideVolumeOverlay, and the event
	 * then goes on to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.d("TEST", "keyCode: " + keyCode);
		if ((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) || (keyCode == KeyEvent.KEYCODE_VOLUME_UP)) {
			int progress = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			keydownCount++;
			Log.e(LOGTAG, "" + progress);

			// Cleared on each volume key so that, on a second or later press, hideVolumeOverlay
			// first marks the press and hides the overlay only on its following run.
			isVolumeKeyPressed = false;
			Log.d("TEST", "after key down: " + isVolumeKeyPressed);

			relativeLayoutVolume.setVisibility(View.VISIBLE);

			// A 0..15 clamp, and the icon thresholds used by convertInProgressVolume.
			if (progress > 15) {
				progress = 15;
			} else if (progress <= 0) {
				progress = 0;
				ivVolume.setImageResource(R.drawable.ic_mute);
			} else if (progress > 0 && progress < 8)
				ivVolume.setImageResource(R.drawable.ic_volumehaif);
			else {
				ivVolume.setImageResource(R.drawable.ic_volumefull);
			}
			tvVolume.setText(progress + "");
			volumeSeekBar.setProgress(progress);
			volumeSeekBar.updateThumb();

		}

		// Marks the exit so a completion arriving afterwards neither loops nor advances, and
		// onPrepared shows no resume dialog.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			isBackPressed = true;

		}
		if (keyCode == KeyEvent.KEYCODE_MOVE_HOME) {

			finish();
		}
		Log.e(LOGTAG, "before call hideVolumeOverlay: " + isVolumeKeyPressed);
		handler.postDelayed(hideVolumeOverlay, 3000);
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Path of the entry being played, set by setMediaPlayerPath.
	 */
	String filePath;

	/**
	 * mediaFiles.get runs outside the try, so videoPositionNo has to be a valid index into the
	 * list. A path containing ".mp3", in any letter case, gets the file's thumbnail as the screen
	 * background because there are no video frames to show.
	 */
	public void setMediaPlayerPath() {
		filePath = mediaFiles.get(videoPositionNo).getPath();
		Log.d("TEST", "VD filePath-->" + filePath);
		if (filePath != null && filePath.toLowerCase().contains(".mp3")) {
			BitmapDrawable bitmap = new BitmapDrawable(mediaFiles.get(videoPositionNo).getThumbnail());
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
				relativeLayoutRoot.setBackground(bitmap);
			else
				relativeLayoutRoot.setBackgroundDrawable(bitmap);
		}

		// Any exception from starting the load is swallowed. The controls are scheduled to hide 4
		// s after the load begins.
		try {

			playVideo();
			isVisible = true;
			handler.postDelayed(hideControlsRunnable, 4000);
		} catch (Exception e) {
		}

	}

	private SurfaceHolder holder;
	/**
	 * Static, and so shared across instances. init makes a new player for each activity, and the
	 * resume dialog's listeners read this field rather than the callback argument.
	 */
	public static SurfaceView surfaceView;
	SurfaceHolder surfaceHolder;
	public static MediaPlayer mediaPlayer;

	/**
	 * The surface may be created before or after preparation finishes; setDisplay accepts either
	 * order.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mediaPlayer.setDisplay(holder);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {

	}

	/**
	 * Called on the main thread once Task's prepare has succeeded. It hides the spinner, stores
	 * the video size for resize and sets the seek bar range to the duration. It then picks how to
	 * start: with "restore" set it starts at once, at the saved time when "resume" is set;
	 * otherwise it shows the resume dialog for a file with a saved time, or starts from 0.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onPrepared(final MediaPlayer mp) {
		pbLoadingVideo.setVisibility(RelativeLayout.INVISIBLE);
		videoHeight = mp.getVideoHeight();
		videoWidth = mp.getVideoWidth();

		// Setting the unchanged layout params again asks for a new layout pass of the surface.
		final ViewGroup.LayoutParams lp = surfaceView.getLayoutParams();
		surfaceView.setLayoutParams(lp);

		duration = mediaPlayer.getDuration();
		// Back to 0 first: a lower maximum would pull the old progress onto it and the end-stop in
		// onProgressChanged would stop the player just prepared.
		seekBar.setProgress(0);
		seekBar.setMax(duration);
		tvVideoName.setText(videoName);
		final SharedPreferences prefs = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
		final Editor editor = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE).edit();
		boolean restoreIt = prefs.getBoolean("restore", false);
		boolean resumeIt = prefs.getBoolean("resume", false);
		if (restoreIt) {

			if (resumeIt) {
				// A saved time within 1.5 s of the end is ignored. For example, 120000 on a 121000
				// ms file gives 120000 >= 119500, so playback starts from where prepare left the
				// player.
				int _resumeTime = resumeTime != null ? Integer.valueOf(resumeTime) : 0;
				if (_resumeTime >= mp.getDuration() - 1500) {
					mp.start();
				} else {

					mp.seekTo(_resumeTime);
					mp.start();
				}
				handler.postDelayed(UpdateSongTime, 100);

			} else {
				mp.start();
				handler.postDelayed(UpdateSongTime, 100);

			}
		} else {
			// The dialog is not cancelable and its key listener returns true for every key, so it
			// ends only through its buttons or Back. Back resets the player and finishes the
			// activity.
			if (isResumeable && !isBackPressed) {
				final Dialog dialog = new Dialog(context);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.resume_dialoge);
				dialog.setCancelable(false);
				mediaPlayer = mp;
				dialog.setOnKeyListener(new OnKeyListener() {

					@Override
					public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_BACK) {

							mediaPlayer.reset();
							isBackPressed = true;
							dialog.dismiss();
							finish();

						}
						return true;
					}
				});
				TextView resumeVideoTitle = (TextView) dialog.findViewById(R.id.tvSongTitle);
				if (resumeFileName != null) {
					resumeVideoTitle.setText(resumeFileName);
				}
				Button btnresume = (Button) dialog.findViewById(R.id.btnResume);
				Button btnStartOver = (Button) dialog.findViewById(R.id.btnStartOver);
				CheckBox cbResume = (CheckBox) dialog.findViewById(R.id.cbResumeDialoge);
				// The checkbox only stages "restore" in the editor; the value is committed when
				// Resume or Start over is pressed, so Back discards it.
				cbResume.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if (isChecked) {

							editor.putBoolean("restore", true);
						} else {

							editor.putBoolean("restore", false);
						}

					}
				});
				mediaPlayer = mp;
				// Does nothing, and leaves the dialog open, when resumeTime is null. Otherwise it
				// starts at the saved time, or from the current position when that time is within
				// 1.5 s of the end, and records "resume" as true.
				btnresume.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							editor.putBoolean("resume", true);
							if (resumeTime != null) {
								int _resumeTime = Integer.valueOf(resumeTime);
								if (_resumeTime >= mediaPlayer.getDuration() - 1500) {
									mediaPlayer.start();

								} else {

									mediaPlayer.seekTo(_resumeTime);
									mediaPlayer.start();
								}
								handler.postDelayed(UpdateSongTime, 100);
								editor.commit();
								dialog.dismiss();
							}

						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				});
				mediaPlayer = mp;
				// Starts from the position where prepare left the player and records "resume" as
				// false, so later opens with "restore" set also start without seeking.
				btnStartOver.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						editor.putBoolean("resume", false);
						mediaPlayer.start();

						handler.postDelayed(UpdateSongTime, 100);
						editor.commit();

						dialog.dismiss();
					}
				});
				dialog.show();
			} else {
				mp.start();
				handler.postDelayed(UpdateSongTime, 100);
			}
		}
		// Publishes the index now playing to the main screen.
		MainActivity.fabPlayPosition = videoPositionNo;
	}

	/**
	 * One handler for the control buttons, told apart by view id. Every click ends by setting
	 * isVisible and scheduling the controls to hide 4 s later.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View v) {
		int id = v.getId();

		if (id == R.id.ibPlayPause) {
			// Pausing brings the ad to the front unless ads are removed; resuming hides it and
			// restarts the seek bar updates and the hide timer.
			if (mediaPlayer.isPlaying()) {

				if (SettingsPreferences.isRemoveAds(VideoPlayer.this)) {
					mAdView.setVisibility(View.GONE);
				} else {
					mAdView.setVisibility(View.VISIBLE);
					mAdView.bringToFront();
				}
				mediaPlayer.pause();
				imgButtonPlayPause.setBackgroundResource(R.drawable.ic_play);
				isPaused = true;

			} else {
				mAdView.setVisibility(View.GONE);
				mAdView.removeView(mAdView);
				mediaPlayer.start();
				imgButtonPlayPause.setBackgroundResource(R.drawable.ic_pause);
				isPaused = false;
				handler.postDelayed(UpdateSongTime, 100);
				handler.postDelayed(hideControlsRunnable, 3000);
			}
		}
		// The pending hide is removed first so the controls stay up while the new size mode and
		// its label are shown.
		if (id == R.id.ibResize) {

			handler.removeCallbacks(hideControlsRunnable);
			isOrientationChanged = false;
			resize();
			handler.postDelayed(hideControlsRunnable, 3000);

		}

		// The current file's position is saved first, then the index moves on with wraparound. For
		// example, with 3 entries, index 2 goes to 0. The spinner stays until onPrepared hides it.
		if (id == R.id.ibForward) {
			pbLoadingVideo.setVisibility(RelativeLayout.VISIBLE);
			mAdView.setVisibility(View.GONE);
			mAdView.removeView(mAdView);

			// ResumeTask and the Task started by playVideo both go through AsyncTask.execute,
			// whose default executor runs tasks one after another in the order given.
			if (videoPositionNo < mediaFiles.size() - 1) {
				SaveMediaPositionForResume(videoPositionNo);
				videoPositionNo = videoPositionNo + 1;

				stopRepeatingTask();
				playVideo();

			} else {

				SaveMediaPositionForResume(videoPositionNo);
				stopRepeatingTask();
				videoPositionNo = 0;
				playVideo();
			}

		}

		// Steps back with wraparound: from index 0 it jumps to the last entry.
		if (id == R.id.ibaBackward) {
			pbLoadingVideo.setVisibility(RelativeLayout.VISIBLE);
			mAdView.setVisibility(View.GONE);
			mAdView.removeView(mAdView);
			if (videoPositionNo > 0) {
				SaveMediaPositionForResume(videoPositionNo);
				videoPositionNo = videoPositionNo - 1;

				stopRepeatingTask();
				playVideo();

			} else {
				SaveMediaPositionForResume(videoPositionNo);
				videoPositionNo = mediaFiles.size() - 1;

				stopRepeatingTask();
				playVideo();

			}

		}

		// Requests the opposite orientation, with the sensor choosing which landscape or portrait
		// way round.
		if (id == R.id.ibScreenOrientation) {

			if (isPortrait) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			}

			else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
			}
		}
		// The popup is placed using the button's on-screen rectangle.
		if (id == R.id.ibLoopOptions) {
			showPopup(this, StorageDirectories.locateView(ibLoopOptions));

		}
		isVisible = true;
		handler.postDelayed(hideControlsRunnable, 4000);
	}

	/**
	 * Leaves fullscreen so the status bar returns, and shows the title bar, the bottom bar, the
	 * name and the orientation button.
	 */
	public void showControls() {

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		bottom_view.setVisibility(RelativeLayout.VISIBLE);
		tvVideoName.setVisibility(RelativeLayout.VISIBLE);
		titlebar_view.setVisibility(RelativeLayout.VISIBLE);
		imageButtonOrientation.setVisibility(ImageView.VISIBLE);

	}

	/**
	 * Enters fullscreen and hides the bars. The orientation button becomes GONE, not just
	 * invisible.
	 */
	public void hideControls() {

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		bottom_view.setVisibility(RelativeLayout.INVISIBLE);
		tvVideoName.setVisibility(RelativeLayout.INVISIBLE);
		titlebar_view.setVisibility(RelativeLayout.INVISIBLE);
		imageButtonOrientation.setVisibility(ImageView.GONE);

	}

	private Handler myHandler = new Handler();

	/**
	 * Hides the controls only if no touch or seek drag is in progress (isVisible) and playback was
	 * not paused by the play button (isPaused).
	 */
	Runnable hideControlsRunnable = new Runnable() {
		public void run() {
			if (isVisible && !isPaused) {
				hideControls();
			}
		}
	};

	public static float yZoom;
	public static float xZoom;

	/**
	 * Set by a volume or brightness drag, so the ACTION_UP that ends it does not bring the
	 * controls back.
	 */
	boolean isAfterMoving;



	/**
	 * Volume follows vertical drag as max * -dy / screenHeight added to the level at touch-down.
	 * Screen y grows downward, so dragging up raises it. With max 15 and height 1080, a 540 px
	 * upward drag (dy -540) gives 15*540/1080 = 7 after integer truncation. The result is clamped
	 * to 0..max: 0 shows the mute icon, 1..7 half, 8 and above full.
	 */
	private int convertInProgressVolume(int prog, int coverYAxisDistance) {
		int progress = (audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * -1 * coverYAxisDistance) / screenHeight + prog;
		Log.e(DEBUG_TAG, "" + progress);
		if (progress > audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)) {
			progress = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		} else if (progress <= 0) {
			progress = 0;
			ivVolume.setImageResource(R.drawable.ic_mute);
		} else if (progress > 0 && progress < 8)
			ivVolume.setImageResource(R.drawable.ic_volumehaif);
		else
			ivVolume.setImageResource(R.drawable.ic_volumefull);
		tvVolume.setText(progress + "");
		return progress;
	}

	/**
	 * Same scaling as the volume version, with the bar maximum of 255. With height 1080, a 270 px
	 * upward drag adds 255*270/1080 = 63. The result is clamped to 0..255: values 1..149 show the
	 * half icon and values above 150 the full one; exactly 0 or 150 leave the icon as it was.
	 */
	private int convertInProgressBrightness(int prog, int coverYAxisDistance) {
		int progress = (brightnessSeekBar.getMax() * -1 * coverYAxisDistance) / screenHeight + prog;
		Log.e(DEBUG_TAG, "" + progress);
		if (progress > 255) {
			progress = 255;
		} else if (progress < 0) {
			progress = 0;
			ivBrightness.setImageResource(R.drawable.ic_brightnesshaif);
		} else if (progress > 0 && progress < 150)
			ivBrightness.setImageResource(R.drawable.ic_brightnesshaif);
		else if (progress > 150)
			ivBrightness.setImageResource(R.drawable.ic_brightnessfull);
		tvBrightness.setText(progress + "");
		return progress;
	}

	/**
	 * Turns a horizontal drag into a seek relative to the position at touch-down, one second for
	 * each percent of screen width. The player seeks on every move event, and the overlay shows
	 * the jump as [ +mm:ss ] or [ -mm:ss ].
	 */
	private void convertInProgressTime(int prog, int coverXAxisDistance) {
		showControls();
		// Integer percent of width. With width 1920, a 384 px drag to the right gives 20, so 20000
		// ms is added to prog.
		int progress = coverXAxisDistance * 100 / screenWidth;
		Log.e("progress", "on move progress: " + progress);
		int valforwardBackwardProgress = progress * 1000;
		progress = progress * 1000 + prog;
		Log.e("progress: ", "tot preMov progress: " + progress);
		// A seek to before the start lands at 100 ms, and this case falls to the "[ +00:00 ]"
		// label.
		if (progress < 0)
			progress = 100;
		seekBar.setProgress(progress);
		mediaPlayer.seekTo(progress);
		tvCurrentProgress.setText(StorageDirectories.MillisecondsToHoursMinutesSeconds(progress));

		if (valforwardBackwardProgress > 0 && progress > 100) {
			tvTimeForwardBackward.setText("[ +"
					+ StorageDirectories.MillisecondsToHoursMinutesSeconds(valforwardBackwardProgress) + "]");
		} else if (valforwardBackwardProgress < 0 && progress > 100) {
			mediaPlayer.seekTo(progress);
			tvTimeForwardBackward.setText("[ -"
					+ StorageDirectories.MillisecondsToHoursMinutesSeconds(valforwardBackwardProgress * -1) + "]");
		} else {
			mediaPlayer.seekTo(progress);
			tvTimeForwardBackward.setText("[ +00:00 ]");
		}
	}

	private TextView txtStartTime;
	private TextView txtEndTime;
	private SeekBar seekBar;

	/*
	 * for Gesture
	 */
	public static float downXAxis;
	/**
	 * Raw screen coordinates of the touch-down; each move measures its offsets from them.
	 */
	public static float downYAxis;

	int screenWidth;
	int screenHeight;
	/**
	 * Seek bar position at touch-down, the base for a horizontal seek.
	 */
	int prog;
	/**
	 * Offsets since touch-down, truncated to whole pixels; screen y grows downward.
	 */
	public static float coverXAxisDistance = 0;
	public static float coverYAxisDistance = 0;
	private GestureDetectorCompat mDetector;

	/**
	 * Replaced in initialized by the list of the screen that launched the player, shared by
	 * reference except for a single directory file. videoPositionNo indexes into it.
	 */
	public static List<MediaFile> mediaFiles = new ArrayList<MediaFile>();
	public static int videoPositionNo = -1;
	String videoName;
	/**
	 * Intent extra naming which screen's list to play.
	 */
	String isVideoList;

	/**
	 * Binds the views and the button listeners, shows the controls and schedules them to hide, and
	 * picks the media list. It also reads the starting brightness and volume into the side bars.
	 * The intent has to carry a non-null "isVideoList", because its equals call comes first; an
	 * unmatched value keeps whatever static list was there before.
	 */
	public void initialized() {
		lock_open_view = (RelativeLayout) findViewById(R.id.lock_open_view);
		back_button = (ImageButton) findViewById(R.id.back_button);
		lock_button = (ImageButton) findViewById(R.id.lock_button);
		titlebar_view = (RelativeLayout) findViewById(R.id.titlebar_view);
		lock_open = (ImageButton) findViewById(R.id.lock_open);
		tvVideoName = (TextView) findViewById(R.id.tvVideoName);
		isBackPressed = false;
		pbLoadingVideo = (ProgressBar) findViewById(R.id.progressBar2);
		// To listen for a tap on the whole view object,
		// instantiate the
		// gesture detector and pass it your implementation.
		mDetector = new GestureDetectorCompat(this, this);
		mDetector.setOnDoubleTapListener(this);

		seekBar = (SeekBar) findViewById(R.id.seekBar);
		seekBar.setClickable(false);
		txtStartTime = (TextView) findViewById(R.id.txtStartTime);
		txtEndTime = (TextView) findViewById(R.id.txtEndTime);

		bottom_view = (RelativeLayout) findViewById(R.id.layout_bottom);
		relativeLayoutRoot = (RelativeLayout) findViewById(R.id.media);
		relativeLayoutBrightness = (RelativeLayout) findViewById(R.id.layoutBrightness);
		relativeLayoutVolume = (RelativeLayout) findViewById(R.id.layoutVolume);
		relativeLayoutMediaForwardBackward = (RelativeLayout) findViewById(R.id.layoutMediaForwardBackWard);

		tvCurrentProgress = (TextView) findViewById(R.id.tvCurrentProgress);
		tvTimeForwardBackward = (TextView) findViewById(R.id.tvTimeForwardBackward);
		tvBrightness = (TextView) findViewById(R.id.tvBrigtness);
		tvVolume = (TextView) findViewById(R.id.tvVolume);
		tvResize = (TextView) findViewById(R.id.tvResize);
		ivBrightness = (ImageView) findViewById(R.id.ivBrightness);
		ivVolume = (ImageView) findViewById(R.id.ivVolume);
		imgButtonPlayPause = (ImageButton) findViewById(R.id.ibPlayPause);
		imgButtonBackward = (ImageButton) findViewById(R.id.ibaBackward);
		imgButtonForward = (ImageButton) findViewById(R.id.ibForward);
		imageButtonResize = (ImageButton) findViewById(R.id.ibResize);
		imageButtonOrientation = (ImageButton) findViewById(R.id.ibScreenOrientation);
		ibLoopOptions = (ImageButton) findViewById(R.id.ibLoopOptions);
		ibLoopOptions.setVisibility(View.VISIBLE);
		imgButtonPlayPause.setOnClickListener(this);
		imgButtonBackward.setOnClickListener(this);
		imgButtonForward.setOnClickListener(this);
		imageButtonResize.setOnClickListener(this);
		imageButtonOrientation.setOnClickListener(this);
		ibLoopOptions.setOnClickListener(this);
		handler = new Handler();
		showControls();
		handler.postDelayed(hideControlsRunnable, 4000);

		// "position" is the start index into the chosen list.
		Bundle extras = getIntent().getExtras();
		videoPositionNo = extras.getInt("position");
		isVideoList = extras.getString("isVideoList");
		if (isVideoList.equals("videoDirectory")) {
			mediaFiles = DirectoryVideos.mediaFiles;
		}
		if (isVideoList.equals("video")) {

			mediaFiles = FragmentVideos.mediaFiles;
		}
		if (isVideoList.equals("directory")) {
			// A list of its own, so no other screen's list is changed.
			mediaFiles = new ArrayList<MediaFile>();
			mediaFiles.add(FragmentDirectory.mediaFile);
		}
		if (isVideoList.equals("favourite")) {

			mediaFiles = FragmentFavouritesVideos.mediaFilesFavourite;
		}
		Log.d("TEST", "VD mediaFiles -->" + mediaFiles.size());
		getWindow().setFormat(PixelFormat.TRANSPARENT);
		surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
		context = this;
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// Screen size used to scale drags; haifWidth splits it into the volume side and the other
		// side.
		screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		screenHeight = getWindowManager().getDefaultDisplay().getHeight();
		haifWidth = screenWidth / 2;
		volumeSeekBar = (VerticalSeekBar) findViewById(R.id.seekBarVolume);
		brightnessSeekBar = (VerticalSeekBar) findViewById(R.id.seekBarBrightness);
		// get default brightness values
		try {
			// The user's brightness mode, put back by onPause.
			defaultBrightnesMode = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
					Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
			// The "brightness" preference holds the bar value stored by onPause. A positive value
			// is applied at once, in manual mode, to both the system setting and this window.
			// Otherwise the current system brightness is read. Exceptions, for example from
			// writing system settings, are caught, and the brightness setup stops there.
			SharedPreferences prefs = getSharedPreferences("brightness", Context.MODE_PRIVATE);
			final Editor editor = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE).edit();
			prefsBrightnes = prefs.getInt("brightness", -1);
			if (prefsBrightnes > 0)
			{
				progBrightness=prefsBrightnes;
				Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
						Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
				Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, progBrightness);
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				// Window brightness is a 0..1 fraction, so 128 becomes about 0.502.
				lp.screenBrightness = progBrightness / 255f;
				getWindow().setAttributes(lp);
			}
				
			else{
			progBrightness = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
			}

			brightnessSeekBar.setMax(255);
			brightnessSeekBar.setProgress(progBrightness);
			defaultBrightnes = progBrightness;
			tvBrightness.setText(progBrightness + "");
		} catch (Exception e) {
			e.printStackTrace();
		}

		audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
		// The volume bar uses the stream's own maximum, as the gesture does, though the key path
		// clamps to 15.
		volumeSeekBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
		// The bar starts at the current music stream level.
		int progress = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		volumeSeekBar.setProgress(progress);
		tvVolume.setText(progress + "");
		clickListerRegister();

	}

	/**
	 * Lock mode hides the bars and the orientation button and shows only the unlock view. Both the
	 * unlock button and the view itself leave the mode. While locked, Back is ignored and taps do
	 * not show the controls.
	 */
	private void clickListerRegister() {
		lock_open.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				isLockMode = false;
				imageButtonOrientation.setVisibility(ImageView.VISIBLE);
				lock_open_view.setVisibility(RelativeLayout.GONE);
				tvVideoName.setVisibility(RelativeLayout.VISIBLE);
				titlebar_view.setVisibility(RelativeLayout.VISIBLE);
				bottom_view.setVisibility(RelativeLayout.VISIBLE);

			}
		});
		lock_open_view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				isLockMode = false;
				imageButtonOrientation.setVisibility(ImageView.VISIBLE);
				lock_open_view.setVisibility(RelativeLayout.GONE);
				tvVideoName.setVisibility(RelativeLayout.VISIBLE);
				titlebar_view.setVisibility(RelativeLayout.VISIBLE);
				bottom_view.setVisibility(RelativeLayout.VISIBLE);

			}
		});
		// The scheduled runnables are removed before stop and reset so none of them asks the
		// player for its position afterwards. IllegalStateException from a player that cannot be
		// stopped in its current state is caught, and the activity still finishes.
		back_button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					stopRepeatingTask();
					mediaPlayer.stop();
					mediaPlayer.reset();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				}

				finish();

			}
		});
		lock_button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				isLockMode = true;
				imageButtonOrientation.setVisibility(ImageView.GONE);
				lock_open_view.setVisibility(RelativeLayout.VISIBLE);
				titlebar_view.setVisibility(RelativeLayout.GONE);
				bottom_view.setVisibility(RelativeLayout.GONE);
			}
		});
	}

	private boolean isLockMode;
	private boolean isVisible;
	private boolean isOrientationChanged;

	/**
	 * Back does nothing while the screen is locked.
	 */
	@Override
	public void onBackPressed() {
		if (!isLockMode)
			super.onBackPressed();
	}

	/**
	 * A playing player is paused and rewound and the play icon is shown; Task then resets it and
	 * loads the entry at videoPositionNo.
	 */
	public void playVideo() {
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
			mediaPlayer.seekTo(0);
			imgButtonPlayPause.setBackgroundResource(R.drawable.ic_play);

		}
		try {
			new Task().execute();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Loads the current entry off the UI thread. doInBackground resets the player, records the
	 * name and any saved time, and calls the blocking prepare, after which onPrepared runs on the
	 * main thread.
	 */
	public class Task extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			mediaPlayer.reset();
			MediaFile mediaFile = mediaFiles.get(videoPositionNo);
			String path = "";
			try {
				path = mediaFile.getPath();
				videoName = mediaFile.getName();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The datasource returns the saved time string for the path, or null when none is
			// stored.
			String time = MainActivity.datasource.selectData(path);
			if (time != null) {
				isResumeable = true;
				resumeFileName = mediaFile.getName();
				resumeTime = time;
			} else {
				// A file with no saved time must not offer the previous file's.
				isResumeable = false;
				resumeTime = null;
			}

			try {
				// A file that cannot be opened or prepared is reported and the player closes.
				mediaPlayer.setDataSource(path);
				mediaPlayer.prepare();
			} catch (Exception e) {
				e.printStackTrace();
				showToast("Unfortunately this file cannot be played!");
				// Cancelled, so onPostExecute starts no time labels on a player holding no file.
				cancel(false);
			}
			return null;
		}

		/**
		 * Starts the repeating time-label refresh and shows the pause icon.
		 */
		protected void onPostExecute(String result) {
			updateProgressBar();
			imgButtonPlayPause.setBackgroundResource(R.drawable.ic_pause);
			super.onPostExecute(result);
		}

	}

	/**
	 * Can be called from the background thread. The toast and finish run on the UI thread, so a
	 * file that fails to load closes the player.
	 */
	private void showToast(final String message) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(VideoPlayer.this, message, Toast.LENGTH_SHORT).show();
				finish();
			}
		});
	}

	private int startTime = 0;
	/**
	 * Index of the next resize mode to apply, 0..4, advanced by resize and wrapped to 0 after the
	 * native-size mode.
	 */
	private int surfaceViewSize = 0;

	/**
	 * Reads the loop settings written by the loop popup. Loop replays the same index through
	 * playVideo, and Loop all advances, wrapping to 0 with a save of the position. With neither
	 * set, or after Back or leaving the screen, the player stops and the activity finishes.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		try {

			SharedPreferences prefs = getSharedPreferences("loops", Context.MODE_PRIVATE);
			boolean isLoop = prefs.getBoolean("loop", false);
			boolean isLoopAll = prefs.getBoolean("loopAll", false);

			if (isLoop || isLoopAll) {

				if (isLoop && !isBackPressed) {
					Log.e("showVolumeSeekBar", " KeyEvent.KEYCODE_BACK: " + isBackPressed);

					mAdView.setVisibility(View.GONE);
					mAdView.removeView(mAdView);
					stopRepeatingTask();
					playVideo();

				} else if (isLoopAll && !isBackPressed) {
					// The spinner covers the gap until the next file's onPrepared.
					pbLoadingVideo.setVisibility(RelativeLayout.VISIBLE);

					Log.i(LOGTAG, "MediaFile created with id on play next" + mediaPlayer.getCurrentPosition());

					mAdView.setVisibility(View.GONE);
					mAdView.removeView(mAdView);

					// Past the end the index wraps to 0, so Loop all keeps cycling through the
					// list.
					if (videoPositionNo < mediaFiles.size() - 1) {
						videoPositionNo = videoPositionNo + 1;

						stopRepeatingTask();
						playVideo();

					} else {

						SaveMediaPositionForResume(videoPositionNo);
						stopRepeatingTask();
						videoPositionNo = 0;
						playVideo();
					}

				} else {
					// Reached when a loop option is set but isBackPressed is true.
					stopRepeatingTask();
					mp.stop();
					finish();

				}
			} else {
				stopRepeatingTask();
				mp.stop();
				finish();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Stores the position and playing state and pauses the player; onRestoreInstanceState seeks
	 * back and restarts playback only if it was playing.
	 */
	@SuppressLint("NewApi")
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putInt("Position", mediaPlayer.getCurrentPosition());
		savedInstanceState.putBoolean("isplaying", mediaPlayer.isPlaying());
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
		}
	}

	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mediaPlayer.seekTo(savedInstanceState.getInt("Position"));
		boolean isplaying = savedInstanceState.getBoolean("isplaying");
		if (isplaying) {
			mediaPlayer.start();
		}

	}

	/**
	 * Cycles through five size modes on each call and re-reads the screen size so an orientation
	 * change is taken into account; the updated size also feeds the gestures. The mode name is
	 * shown for 2 s.
	 */
	@SuppressWarnings("deprecation")
	public void resize() {
		Log.e("MediaPlayer", "call from restore:" + isOrientationChanged);

		final ViewGroup.LayoutParams lp = surfaceView.getLayoutParams();
		screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		screenHeight = getWindowManager().getDefaultDisplay().getHeight();
		// Mode 0 fills the width and keeps the aspect: 1280x720 on a 1920-wide screen gives ratio
		// 1.777 and height 1920/1.777 = 1080.
		if (surfaceViewSize == 0) {
			final float videoProportion = (float) videoWidth / (float) videoHeight;
			lp.width = screenWidth;
			lp.height = (int) (screenWidth / videoProportion);
			tvResize.setText("Fit horizontal");
			imageButtonResize.setBackgroundResource(R.drawable.ic_fit_horizontal);
			surfaceViewSize++;
		} else if (surfaceViewSize == 1) {
			// Mode 1 fills the height and keeps the aspect.
			lp.width = (int) (screenHeight * ((float) videoWidth / (float) videoHeight));
			lp.height = screenHeight;
			tvResize.setText("Fit Vertical");
			imageButtonResize.setBackgroundResource(R.drawable.ic_fit_vertical);
			surfaceViewSize++;
		} else if (surfaceViewSize == 2) {
			lp.width = screenWidth;
			lp.height = screenHeight;
			tvResize.setText("Fill");
			imageButtonResize.setBackgroundResource(R.drawable.ic_resize);
			surfaceViewSize++;
		} else if (surfaceViewSize == 3) {
			// Mode 3 fits the whole frame. A 4:3 video (1.333) on 1920x1080 (1.777) is narrower
			// than the screen, so it gets height 1080 and width 1080*1.333 = 1440.
			final float videoProportion = (float) videoWidth / (float) videoHeight;
			if (videoProportion > (float) screenWidth / (float) screenHeight) {
				lp.width = screenWidth;
				lp.height = (int) ((float) screenWidth / videoProportion);
			} else {
				lp.width = (int) (screenHeight * videoProportion);
				lp.height = screenHeight;
			}
			tvResize.setText("Best Fit");
			imageButtonResize.setBackgroundResource(R.drawable.ic_fit_best);
			surfaceViewSize++;
		} else {

			// Mode 4 uses the video's own pixel size and wraps the cycle back to mode 0.
			lp.width = videoWidth;
			lp.height = videoHeight;
			tvResize.setText("Center");
			imageButtonResize.setBackgroundResource(R.drawable.ic_crop);
			surfaceViewSize = 0;
		}
		tvResize.setVisibility(TextView.VISIBLE);
		handler.postDelayed(hideResizeLabel, 2000);
		surfaceView.setLayoutParams(lp);
	}

	private int current = 0;
	/**
	 * Media length in milliseconds, set in onPrepared and used as the seek bar maximum.
	 */
	private int duration = 0;

	/**
	 * Schedules the refresh of the elapsed and total time labels
	 * */
	public void updateProgressBar() {
		mHandler.postDelayed(mUpdateTimeTask, 100);

	}

	/**
	 * Refreshes the time labels every 100 ms
	 * */
	private Handler mHandler = new Handler();
	/**
	 * Unlike UpdateSongTime, it reposts itself without checking playback, so it keeps running
	 * while paused until stopRepeatingTask removes it.
	 */
	private Runnable mUpdateTimeTask = new Runnable() {
		public void run() {

			long currentDuration = mediaPlayer.getCurrentPosition();
			// Displaying Total Duration time
			txtEndTime.setText("" + StorageDirectories.MillisecondsToHoursMinutesSeconds(mediaPlayer.getDuration()));
			// Displaying time completed playing
			txtStartTime.setText("" + StorageDirectories.MillisecondsToHoursMinutesSeconds(currentDuration));

			// Running this thread after 100 milliseconds
			mHandler.postDelayed(this, 100);
		}
	};
	private float scale = 1.0f;

	/**
	 * Hides the resize mode label; resize posts it 2 s ahead.
	 */
	Runnable hideResizeLabel = new Runnable() {
		public void run() {
			tvResize.setVisibility(TextView.INVISIBLE);
		}

	};

	/**
	 * onTouch passes every event to the detector and returns true itself, so this return value
	 * does not decide whether later events arrive.
	 */
	public boolean onDown(MotionEvent event) {
		return false;
	}

	/**
	 * Every event first goes to the gesture detector for taps and double taps, then to the drag
	 * handling below. Returning true keeps the whole event sequence coming to this view.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Any touch clears the exit flag, so loop and resume behaviour apply again.
		isBackPressed = false;
		this.mDetector.onTouchEvent(event);
		switch (MotionEventCompat.getActionMasked(event)) {

			// Snapshots the start point and the seek, brightness and volume values, clears the
			// mode flags and holds off the control auto-hide until the finger lifts.
			case MotionEvent.ACTION_DOWN:
				handler.removeCallbacks(hideControlsRunnable);
				downXAxis = event.getRawX();
				downYAxis = event.getRawY();
				prog = seekBar.getProgress();
				Log.e("progress", "on down progress: " + prog);
				isMoving = false;
				isBrightness = false;
				isVolume = false;
				isXAxis = false;
				progBrightness = brightnessSeekBar.getProgress();
				progVolume = volumeSeekBar.getProgress();
				isVisible = false;
				break;

			// Hides every overlay and restarts the 4 s hide. The controls come back only after a
			// tap or seek, not after a volume or brightness drag, and never in lock mode.
			case MotionEvent.ACTION_UP:
				relativeLayoutVolume.setVisibility(RelativeLayout.INVISIBLE);
				relativeLayoutBrightness.setVisibility(RelativeLayout.INVISIBLE);
				relativeLayoutMediaForwardBackward.setVisibility(RelativeLayout.INVISIBLE);
				handler.postDelayed(hideControlsRunnable, 4000);
				isVisible = true;
				if (!isAfterMoving && !isLockMode)
					showControls();
				isAfterMoving = false;
				break;

			// On every move event a drag mode is chosen again from the offsets since touch-down.
			// Beyond 50 px horizontally it seeks; closer than that, a drag on the right half sets
			// volume and one elsewhere sets brightness.
			case MotionEvent.ACTION_MOVE:
				float moveXAxis = event.getRawX();
				float dy = event.getRawY() - downYAxis;
				coverXAxisDistance = (int) (moveXAxis - downXAxis);
				coverYAxisDistance = (int) dy;
				Log.d("TEST", "downXAxis-->" + downXAxis + " haifWidth-->" + haifWidth);
				// right half of the screen controls volume
				if (downXAxis >= haifWidth) {
					Log.d("TEST", "dy-->" + dy);
					// On the right half a horizontal offset of 50 px or more, either way, means a
					// seek.
					if (coverXAxisDistance >= 50 || coverXAxisDistance <= -50) {

						// Both blocks below seek from the horizontal offset; the first is taken
						// for a leftward drag of more than 50 px.
						if (isMoving == isXAxis) {
							if (moveXAxis - downXAxis <= 50 && downXAxis - moveXAxis > 50) {
								relativeLayoutBrightness.setVisibility(RelativeLayout.INVISIBLE);
								relativeLayoutVolume.setVisibility(RelativeLayout.INVISIBLE);
								relativeLayoutMediaForwardBackward.setVisibility(RelativeLayout.VISIBLE);
								convertInProgressTime(prog, (int) coverXAxisDistance);
								isMoving = true;
								isXAxis = true;
								break;
							}
							relativeLayoutBrightness.setVisibility(RelativeLayout.INVISIBLE);
							relativeLayoutVolume.setVisibility(RelativeLayout.INVISIBLE);
							relativeLayoutMediaForwardBackward.setVisibility(RelativeLayout.VISIBLE);
							convertInProgressTime(prog, (int) coverXAxisDistance);
							isMoving = true;
							isXAxis = true;
							Log.d("TEST", "*****isXAxis true1-->");
							break;
						}
					} else {

						// Volume follows the vertical offset from the level at touch-down, unless
						// a different mode was already chosen. A move that matches neither
						// right-half branch falls through to the rules below.
						if (isMoving == isVolume) {
							isAfterMoving = true;
							relativeLayoutBrightness.setVisibility(RelativeLayout.INVISIBLE);
							relativeLayoutVolume.setVisibility(RelativeLayout.VISIBLE);
							int progress = convertInProgressVolume(progVolume, (int) coverYAxisDistance);
							volumeSeekBar.setProgress(progress);
							volumeSeekBar.updateThumb();
							// Flags 0 apply the level without showing the system volume panel.
							audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);

							isMoving = true;
							isVolume = true;
							break;
						}

					}
				}
				Log.d("TEST", "*****dy-->" + dy);
				Log.d("TEST", "*****isBrightness-->" + isBrightness + " isMoving-->" + isMoving + " isXAxis-->" + isXAxis
						+ " isVolume-->" + isVolume);
				// Both flags are set just before the comparison, so a horizontal offset of 50 px
				// or more reaching this point always seeks.
				if (coverXAxisDistance >= 50 || coverXAxisDistance <= -50) {
					isXAxis = true;
					isMoving = true;
					if (isMoving == isXAxis) {
						if (moveXAxis - downXAxis <= 50 && downXAxis - moveXAxis > 50) {
							relativeLayoutBrightness.setVisibility(RelativeLayout.INVISIBLE);
							relativeLayoutVolume.setVisibility(RelativeLayout.INVISIBLE);
							relativeLayoutMediaForwardBackward.setVisibility(RelativeLayout.VISIBLE);
							convertInProgressTime(prog, (int) coverXAxisDistance);
							isMoving = true;
							isXAxis = true;
							Log.d("TEST", "*****isXAxis true2-->");
							break;
						}
						relativeLayoutBrightness.setVisibility(RelativeLayout.INVISIBLE);
						relativeLayoutVolume.setVisibility(RelativeLayout.INVISIBLE);
						relativeLayoutMediaForwardBackward.setVisibility(RelativeLayout.VISIBLE);
						convertInProgressTime(prog, (int) coverXAxisDistance);
						isMoving = true;
						isXAxis = true;
						isBrightness = true;
						break;
					}
				} else {
					// Below 50 px the brightness block below is entered, because isMoving and
					// isBrightness are both true by then.
					isXAxis = false;
					isBrightness = true;
				}

				isMoving = true;
				if (isMoving == isBrightness) {
					isAfterMoving = true;
					relativeLayoutBrightness.setVisibility(RelativeLayout.VISIBLE);
					relativeLayoutVolume.setVisibility(RelativeLayout.INVISIBLE);
					int progress = convertInProgressBrightness(progBrightness, (int) coverYAxisDistance);
					// Switches the system to manual brightness, writes the new level to it, and
					// also sets this window's brightness so the change shows at once.
					Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
							Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
					Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, progress);
					WindowManager.LayoutParams lp = getWindow().getAttributes();
					lp.screenBrightness = progress / 255f;
					getWindow().setAttributes(lp);

					brightnessSeekBar.setProgress(progress);
					brightnessSeekBar.updateThumb();
					isMoving = true;
					isBrightness = true;
					break;
				}

		}

		return true;
	}

	/**
	 * Fires only once the double-tap timeout has passed, so a double tap does not also show the
	 * controls.
	 */
	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		Log.d("TEST", "onSingleTapConfirmed");
		if (!isLockMode)
			showControls();
		return false;

	}

	/**
	 * Exit flag: set by the back key, by Back in the resume dialog and by onPause; cleared in
	 * initialized and on every touch. It suppresses looping in onCompletion and the resume dialog
	 * in onPrepared.
	 */
	Boolean isBackPressed;

	/**
	 * Toggles playback like the play button, including the ad handling, but leaves isPaused and
	 * the hide timer as they are.
	 */
	@Override
	public boolean onDoubleTap(MotionEvent e) {
		if (mediaPlayer.isPlaying()) {
			if (SettingsPreferences.isRemoveAds(VideoPlayer.this)) {
				mAdView.setVisibility(View.GONE);
			} else {

				mAdView.bringToFront();
				mAdView.setVisibility(View.VISIBLE);
			}
			mediaPlayer.pause();
			imgButtonPlayPause.setBackgroundResource(R.drawable.ic_play);

		} else {
			mAdView.setVisibility(View.GONE);
			mAdView.removeView(mAdView);
			mediaPlayer.start();
			imgButtonPlayPause.setBackgroundResource(R.drawable.ic_pause);
			handler.postDelayed(UpdateSongTime, 100);

		}

		return false;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent e) {
		return false;
	}

	private ImageButton imageButtonResize;
	private ImageButton imgButtonForward;
	private ImageButton imgButtonBackward;
	private ImageButton imgButtonPlayPause;

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return false;
	}

	@Override
	protected void onStop() {

		super.onStop();
	}

	/**
	 * Posted runnables are removed before the player is reset so none of them touch it afterwards.
	 * The wake lock acquired in onCreate and the player are released here; init creates the next
	 * activity's player.
	 */
	@Override
	protected void onDestroy() {
		stopRepeatingTask();
		mediaPlayer.stop();
		mediaPlayer.reset();

		mWakeLock.release();
		Log.i(LOGTAG, "MediaFile created with id on destroy" + mediaPlayer.getCurrentPosition());
		mediaPlayer.release();

		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
	}

	/**
	 * Leaving the screen saves the chosen brightness and the playback position, then finishes the
	 * activity. System brightness returns to the mode and the value read at start.
	 * isBackPressed is set so a pending completion does not loop or advance.
	 */
	@Override
	protected void onPause() {

		mediaPlayer.pause();
		imgButtonPlayPause.setBackgroundResource(R.drawable.ic_play);
		Log.i("brightnessaaaaaaaaaaaa", "MediaFile created with id on pause");
		/* for brightness -start */
		Editor editor = getSharedPreferences("brightness", Context.MODE_PRIVATE).edit();
		editor.putInt("brightness", brightnessSeekBar.getProgress());
		editor.commit();
		/* for brightness -end */

		Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
				defaultBrightnesMode);
		Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, defaultBrightnes);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.screenBrightness = defaultBrightnes / 255f;
		getWindow().setAttributes(lp);

		Log.i(LOGTAG, "MediaFile created with id on pause" + mediaPlayer.getCurrentPosition());
		// Saved on this thread, so no background save is still at the shared player when
		// onDestroy stops and releases it.
		new ResumeTask().doInBackground(videoPositionNo);

		finish();
		isBackPressed = true;
		super.onPause();
	}

	/**
	 * Removes every repeating or delayed runnable posted on handler and mHandler apart from
	 * hidePopupLoop. It has to run before the player is stopped or released, since UpdateSongTime
	 * and mUpdateTimeTask query the player.
	 */
	void stopRepeatingTask() {
		mHandler.removeCallbacks(mUpdateTimeTask);
		handler.removeCallbacks(hideResizeLabel);
		handler.removeCallbacks(hideControlsRunnable);
		handler.removeCallbacks(hideVolumeOverlay);
		handler.removeCallbacks(UpdateSongTime);
	}

	/**
	 * Saves the current position for the entry at the given index. onPreExecute pauses the player
	 * on the UI thread; doInBackground stops and resets it and updates or inserts the datasource
	 * row for the path.
	 */
	private class ResumeTask extends AsyncTask<Integer, String, String> {

		@Override
		protected void onPreExecute() {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.pause();

			}
			super.onPreExecute();
		}

		/**
		 * onPause calls this directly on the main thread, which skips onPreExecute; the player is
		 * already paused there.
		 */
		@SuppressWarnings("static-access")
		@Override
		protected String doInBackground(Integer... params) {

			// Positions under one second are not saved. For example, 999 ms leaves any earlier
			// saved time in place.
			if (mediaPlayer.getCurrentPosition() >= 1000) {

				resumeTime = mediaPlayer.getCurrentPosition() + "";
				MediaFile playedFile = mediaFiles.get(params[0]);
				// Stopped and reset before the database write, so the next Task starts from a
				// player that holds no file.
				mediaPlayer.stop();
				mediaPlayer.reset();
				MediaFile mediaFile = new MediaFile();
				String path = "";
				try {
					path = playedFile.getPath();
				} catch (Exception e) {
					e.printStackTrace();
				}

				// An existing row for the path is updated; otherwise a new MediaFile carrying only
				// the path and time is created.
				if (MainActivity.datasource.selectData(path) != null) {
					MainActivity.datasource.updateData(path, resumeTime);

				} else {
					mediaFile.setPath(path);
					mediaFile.setTime(resumeTime);

					MainActivity.datasource.create(mediaFile);

				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
		}

	}

	/**
	 * Runs the save asynchronously; the forward, backward and Loop-all wrap paths use it before
	 * changing the index.
	 */
	private void SaveMediaPositionForResume(int videoPosition) {

		new ResumeTask().execute(videoPosition);

	}

	/**
	 * Tracks the current orientation so the orientation button can request the other one.
	 */
	@Override
	public void onConfigurationChanged(android.content.res.Configuration newConfig) {

		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			isPortrait = false;
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			isPortrait = true;
		}
	}

	/**
	 * Hides the volume overlay when a key press has already been marked or exactly one key-down
	 * has happened, then marks one and reposts itself every 3 s until stopRepeatingTask removes
	 * it. After the first key press it hides at 3 s; after a later volume press it hides on the
	 * second run, 3 to 6 s later.
	 */
	Runnable hideVolumeOverlay = new Runnable() {

		public void run() {

			if (isVolumeKeyPressed || keydownCount == 1)
				relativeLayoutVolume.setVisibility(RelativeLayout.INVISIBLE);

			isVolumeKeyPressed = true;

			handler.postDelayed(hideVolumeOverlay, 3000);

		}

	};

	/**
	 * Shows the loop options popup under the anchor, then moves it. With Screenwidth 1920,
	 * popupWidth is 1920/2 - 200 = 760, so x = 1920 - 760 - 20 = 1140. The checkboxes start from
	 * the "loops" preferences and commit on each click.
	 */
	private void showPopup(final Activity context, Rect p) {
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = layoutInflater.inflate(R.layout.dialoge_loop_options,
				(LinearLayout) context.findViewById(R.id.parent));
		int popupWidth = (Screenwidth / 2) - 200;
		popup = new PopupWindow(context);
		popup.setContentView(layout);

		popup.setWidth(RelativeLayout.LayoutParams.WRAP_CONTENT);
		popup.setHeight(RelativeLayout.LayoutParams.WRAP_CONTENT);
		popup.setFocusable(true);
		// A background drawable is set so the focusable popup can be dismissed by touching outside
		// it.
		popup.setBackgroundDrawable(new BitmapDrawable());
		popup.showAtLocation(layout, Gravity.NO_GRAVITY, p.left, p.bottom + 30);
		popup.update(Screenwidth - popupWidth - 20, p.bottom + 30, RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		final CheckBox cbLoop = (CheckBox) layout.findViewById(R.id.cbLoop);
		final CheckBox cbLoopAll = (CheckBox) layout.findViewById(R.id.cbLoopAll);
		SharedPreferences prefs = getSharedPreferences("loops", Context.MODE_PRIVATE);
		boolean isLoop = prefs.getBoolean("loop", false);
		boolean isLoopAll = prefs.getBoolean("loopAll", false);

		cbLoop.setChecked(isLoop);
		cbLoopAll.setChecked(isLoopAll);

		cbLoop.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checking Loop clears Loop all, both on screen and in the preferences, so these
				// handlers never leave both set; unchecking clears only its own key.
				if (cbLoop.isChecked()) {
					cbLoopAll.setChecked(false);
					SharedPreferences.Editor editor = getSharedPreferences("loops", Context.MODE_PRIVATE).edit();
					editor.putBoolean("loop", true);
					editor.putBoolean("loopAll", false);
					editor.commit();
				} else {
					SharedPreferences.Editor editor = getSharedPreferences("loops", Context.MODE_PRIVATE).edit();
					editor.putBoolean("loop", false);
					editor.commit();
				}
				handler.postDelayed(hidePopupLoop, 3000);

			}
		});
		cbLoopAll.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Loop all mirrors Loop: checking it clears "loop", unchecking clears only
				// "loopAll".
				if (cbLoopAll.isChecked()) {
					cbLoop.setChecked(false);
					SharedPreferences.Editor editor = getSharedPreferences("loops", Context.MODE_PRIVATE).edit();
					editor.putBoolean("loop", false);
					editor.putBoolean("loopAll", true);
					editor.commit();
				} else {
					SharedPreferences.Editor editor = getSharedPreferences("loops", Context.MODE_PRIVATE).edit();
					editor.putBoolean("loopAll", false);
					editor.commit();
				}
				handler.postDelayed(hidePopupLoop, 3000);

			}
		});

	}
}
