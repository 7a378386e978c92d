/*
 * Plays one local video file on a SurfaceView, with touch gestures for seeking, volume and
 * brightness. onCreate() finds the views, turns the intent's URI into a file path and stops any
 * MusicService playback. init() then creates the static MediaPlayer, and Task prepares it off the
 * UI thread. onPrepared() enables the controls, sizes the seek bar in milliseconds, and either
 * starts, resumes or asks through a dialog. Runnables posted on two Handlers update the seek bar
 * and time labels and hide overlays, and stopRepeatingTask() removes them before the player is
 * stopped or reloaded. Brightness drags write system settings, which onPause() puts back from
 * values captured in initialized().
 */
package com.player.mediaplayer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.view.MotionEventCompat;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvilix.mvplayer.audioplayer.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.player.activity.MainActivity;
import com.player.audiaPlayer.AudioPlayer;
import com.player.audiaPlayer.MusicService;
import com.player.utils.SettingsPreferences;
import com.player.utils.StorageDirectories;
import com.player.verticalseekbar.VerticalSeekBar;

import java.io.File;

/**
 * One activity acts as the player's prepared and completion listener, the surface callback, the
 * gesture listener for taps and double taps, and the click and touch handler. These callbacks all
 * share the fields below, and most of them null-check the static player before using it.
 */
public class FilePlayer extends Activity implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, GestureDetector.OnDoubleTapListener, GestureDetector.OnGestureListener, SurfaceHolder.Callback, View.OnClickListener, View.OnTouchListener {

	/**
	 * Name of the preferences file holding the "restore" and "resume" flags, which onPrepared()
	 * reads and the resume dialog writes.
	 */
	public static final String MyPREFERENCES = "MyPrefs";
	/**
	 * Static, so it outlives the activity instance. onDestroy() releases it and sets it to null,
	 * which is why each use here checks it first.
	 */
	public static MediaPlayer mediaPlayer;
	public static SurfaceView surfaceView;
	/**
	 * Raw screen coordinates of the last ACTION_DOWN. Every ACTION_MOVE measures its drag from
	 * these.
	 */
	public static float downXAxis;
	public static float downYAxis;
	/**
	 * Drag offsets from the down point, truncated to whole pixels. Negative X means leftward and
	 * negative Y means upward.
	 */
	public static float coverXAxisDistance = 0;
	public static float coverYAxisDistance = 0;
	/**
	 * onPrepared() copies this into MainActivity.fabPlayPosition. This class never assigns it, so
	 * it keeps -1 unless set from outside.
	 */
	public static int videoPositionNo = -1;
	public static final String LOGTAG = "CUSTOM_VIDEO_PLAYER";

	private ImageButton imgButtonPlayPause, imgButtonBackward, imgButtonForward, imageButtonResize,
			imageButtonOrientation,back_button,lock_button,lock_open;
	private SeekBar seekBar;
	/**
	 * Set by a volume or brightness drag so that the following ACTION_UP does not bring the bars
	 * back. That ACTION_UP resets it.
	 */
	boolean isAfterMoving;
	/**
	 * hideControlsRunnable acts only while isVisible is true. Touch down and seek-bar dragging
	 * clear it so the bars stay up during the gesture.
	 */
	private boolean  isVisible, isOrientationChanged, isLockMode;
	RelativeLayout relativeLayout;
	private RelativeLayout lock_open_view,titlebar_view;
	VerticalSeekBar volumeSeekBar, brightnessSeekBar;
	RelativeLayout relativeLayoutRoot, relativeLayoutBrightness, relativeLayoutVolume,
			relativeLayoutMediaForwardBackward;
	private TextView tvCurrentProgress, tvBrightness, tvVolume, tvTimeForwardBackward, tvResize,tvVideoName;
	private ImageView ivBrightness, ivVolume;
	ProgressBar pbLoadingVideo;
	Context context;

	/**
	 * Posted by resize() to clear the mode label two seconds after each change.
	 */
	Runnable hideResizeLabel = new Runnable() {
		@Override
		public void run() {
			tvResize.setVisibility(View.INVISIBLE);
		}
	};
	Handler handler;
	/**
	 * A paused video keeps its controls on screen, because the bars are hidden only while visible
	 * and not paused.
	 */
	Runnable hideControlsRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				if (isVisible && !isPaused) {
					hideControls();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Reposts itself every 3 seconds, so once posted it keeps running until stopRepeatingTask().
	 * It hides the volume overlay when isVolumeKeyPressed is set or only one key press has been
	 * counted. onKeyDown clears the flag and this run sets it again, so after a later key press
	 * the overlay survives at least one more run before it hides.
	 */
	Runnable hideVolumeOverlay = new Runnable() {
		@Override
		public void run() {
			try {
				if (isVolumeKeyPressed || keydownCount == 1) {
					relativeLayoutVolume.setVisibility(View.INVISIBLE);
				}
				isVolumeKeyPressed = true;
				handler.postDelayed(hideVolumeOverlay, 3000);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * Index of the next resize() mode, from 0 to 4. Each call applies the current mode and then
	 * advances it, wrapping from 4 back to 0.
	 */
	private int surfaceViewSize = 0;
	private AudioManager audioManager = null;

	PowerManager.WakeLock mWakeLock;
	private int duration = 0;
	boolean isBrightness = false;
	boolean isVolume;
	boolean isXAxis;
	boolean isLoading = false;
	boolean isPaused = false;
	boolean isPortrait = false;
	int progBrightness;
	boolean isMoving;
	int progVolume;
	/**
	 * Seek-bar position in milliseconds captured at ACTION_DOWN. Horizontal drags are offsets from
	 * this value, not from where playback has moved since.
	 */
	int prog;
	// SharedPreference.
	String resumeTime;
	String resumeFileName;
	boolean isResumeable = false;
	SharedPreferences sharedpreferences;

	private boolean isVolumeKeyPressed = false;
	private int keydownCount = 0;
	/**
	 * A second Handler used only for mUpdateTimeTask. It is created with the activity on the UI
	 * thread, so its runnable can update views.
	 */
	private Handler mHandler = new Handler(); 
	/**
	 * Updates the elapsed and total time labels
	 */
	private Runnable mUpdateTimeTask = new Runnable() {
		// Refreshes both time labels every 100 ms for as long as the player exists. It stops when
		// stopRepeatingTask() removes it or onDestroy() nulls the player. Task.onPostExecute()
		// starts it through updateProgressBar().
		public void run() {

			if (mediaPlayer != null) {
				long currentDuration = mediaPlayer.getCurrentPosition();
				txtEndTime.setText(""
						+ StorageDirectories
						.MillisecondsToHoursMinutesSeconds(mediaPlayer
								.getDuration()));
				txtStartTime.setText(""
						+ StorageDirectories
						.MillisecondsToHoursMinutesSeconds(currentDuration));
				mHandler.postDelayed(this, 100);
			}

		}
	};


	/**
	 * Moves the seek bar to the current position and reposts only while playing. Pausing therefore
	 * ends the loop, and every path that starts playback posts it again.
	 */
	private Runnable UpdateSongTime = new Runnable() {
		public void run() {
			if(seekBar!=null && mediaPlayer!=null)
				seekBar.setProgress(mediaPlayer.getCurrentPosition());
			if (mediaPlayer != null && mediaPlayer.isPlaying()) {
				handler.postDelayed(this, 100);
			}
		}
	};

	/**
	 * Brightness value and brightness mode found at start-up. onPause() writes both back after
	 * swipes have changed them.
	 */
	int defaultBrightnes;
	int defaultBrightnesMode;
	private TextView txtStartTime, txtEndTime;
	AdView mAdView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature() has to run before setContentView(). initialized() must come
		// before buttonClickableFalse() and the seek-bar listener, because those use the views it
		// looks up. Any exception, such as an intent without data, ends in the toast, which also
		// finishes the activity.
		try {

			requestWindowFeature(Window.FEATURE_ACTION_BAR);
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_mediaplayer);
			Intent intent = getIntent();
			mAdView = (AdView) findViewById(R.id.adView);
			AdRequest adRequest = new AdRequest.Builder().build();
			mAdView.loadAd(adRequest);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			initialized();
			buttonClickableFalse();
			filePath = intent.getData().toString();
			if (filePath.contains("content:/")) {
				filePath = (new File(getRealPathFromURI(intent.getData())))
						.toString();
			} else {
				filePath = filePath.replace("file://", "");
			}

			// Device shouldn't go to sleep
			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			// Held while the screen is shown: onPause() releases it and onResume() acquires it
			// again.
			mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK,
					"My Tag");
			// Screen-bright lock for the whole visit. It is balanced by onPause(), onResume() and
			// onDestroy().
			mWakeLock.acquire();

			sharedpreferences = getSharedPreferences(MyPREFERENCES,
					Context.MODE_PRIVATE);


			try {
				// When the music service has no player, this call throws and the catch below
				// swallows it, so video starts whether or not music was playing.
				if (MusicService.mPlayer.isPlaying()) {

					// Sends the STOP action, then tears down the service's player and closes the
					// audio screen so its sound does not overlap the video.
					AudioPlayer.startServiceForMusic(
							FilePlayer.this, "com.player.audiaPlayer.action.STOP");
					MusicService.mState = MusicService.State.Stopped;
					MusicService.mPlayer.reset();
					MusicService.mPlayer.release();
					MusicService.mPlayer = null;
					MusicService.getInstance().onDestroy();
					AudioPlayer.getInstance().finish();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					// While a file is being prepared, bar changes are ignored, because the player
					// holds no usable media yet.
					if (!isLoading) {
						// Playback reaching the end of the bar stops it and all repeating callbacks;
						// a seek to the end plays on into onCompletion(). Only changes made by the
						// user are sent to the player as seeks.
						if (mediaPlayer != null && mediaPlayer.getCurrentPosition() == seekBar.getMax()) {
							stopRepeatingTask();
							if (mediaPlayer != null) {
								mediaPlayer.stop();
							}
						}
						if (mediaPlayer != null) {
							if (fromUser) mediaPlayer.seekTo(progress);
						}
					}
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
					// Keeps hideControlsRunnable from hiding the bar while the thumb is being
					// dragged.
					isVisible = false;
				}

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					if (!isLoading) {
						isVisible = true;
						// Re-arms hiding 4 seconds after the user lets go of the thumb.
						handler.postDelayed(hideControlsRunnable, 4000);
					}
				}

			});

			// Needs surfaceView, which initialized() has already looked up.
			init();
		} catch (Exception e) {
			e.printStackTrace();
			showToast("Unfortunately this file cannot be played!");
		}
	}

	/**
	 * Creates the player before the surface may exist. surfaceCreated() attaches the display once
	 * the holder is ready, and the listeners set here are how Task's background prepare() reports
	 * back.
	 */
	public void init() {
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(this);
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		// media player
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setWakeMode(getApplicationContext(),
				PowerManager.PARTIAL_WAKE_LOCK);
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnCompletionListener(this);
		surfaceView.setFocusableInTouchMode(true);
		surfaceView.setOnTouchListener(this);

		setMediaPlayerPath();

	}

	String videoName;
	int haifWidth;
	String filePath;

	SurfaceHolder surfaceHolder;

	/**
	 * Starts loading through playVideo() and schedules the bars to hide after 4 seconds.
	 * Exceptions from either step are swallowed.
	 */
	public void setMediaPlayerPath() {
		try {
			playVideo();

			isVisible = true;
			handler.postDelayed(hideControlsRunnable, 4000);
		} catch (Exception e) {
		}
	}

	int videoWidth, videoHeight;

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

	}

	/**
	 * Attaches the player's video output to the new surface. When the player is already gone,
	 * nothing happens.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder surfaceholder) {
		if (mediaPlayer != null) {
			mediaPlayer.setDisplay(surfaceholder);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {

	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		buttonClickableTrue();
		pbLoadingVideo.setVisibility(View.INVISIBLE);

		videoHeight = mp.getVideoHeight();
		videoWidth = mp.getVideoWidth();

		ViewGroup.LayoutParams surfaceViewParams = surfaceView.getLayoutParams();
		// Re-applying the same layout params requests a new layout pass for the surface.
		surfaceView.setLayoutParams(surfaceViewParams);

		if (mediaPlayer != null) {
			duration = mediaPlayer.getDuration();
		}

		// The seek bar's range is the duration in milliseconds, so a 90 000 ms video gives max
		// 90000, and progress values are positions.
		seekBar.setMax(duration);

		tvVideoName.setText(videoName);

		// ----------For Save Playback Info Start----------//

		SharedPreferences prefs = getSharedPreferences(MyPREFERENCES,
				Context.MODE_PRIVATE);
		// Changes made through this editor persist only when one of the dialog buttons calls
		// commit(). The checkbox alone writes nothing to storage.
		final SharedPreferences.Editor editor = getSharedPreferences(
				MyPREFERENCES, Context.MODE_PRIVATE).edit();
		boolean restoreIt = prefs.getBoolean("restore", false);
		boolean resumeIt = prefs.getBoolean("resume", false);

		if (restoreIt) {
			if (resumeIt) {

				// A missing time counts as 0. A stored time within 1500 ms of the end is skipped:
				// with a duration of 120000 and resumeTime "119000", 119000 >= 118500, so play
				// starts without seeking.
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
			if (isResumeable) {
				// The dialog cannot be cancelled by touching outside it. The back key dismisses it
				// and closes the player, and the key listener returns true, so every other key is
				// consumed.
				final Dialog dialog = new Dialog(context);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.resume_dialoge);
				dialog.setCancelable(false);

				dialog.setOnKeyListener(new Dialog.OnKeyListener() {

					@Override
					public boolean onKey(DialogInterface dialogInterface, int keyCode,
										 KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							dialog.dismiss();
							finish();
						}
						return true;
					}
				});

				final TextView resumeVideoTitle = (TextView) dialog
						.findViewById(R.id.tvSongTitle);

				if (resumeFileName != null)
					resumeVideoTitle.setText(resumeFileName);

				final Button btnResume = (Button) dialog
						.findViewById(R.id.btnResume);
				final Button btnStartOver = (Button) dialog
						.findViewById(R.id.btnStartOver);
				CheckBox cbResumeDialoge = (CheckBox) dialog
						.findViewById(R.id.cbResumeDialoge);

				// Sets "restore" in the pending edit. When that is committed, later opens skip
				// this dialog and go straight to the "resume" choice.
				cbResumeDialoge
						.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

							@Override
							public void onCheckedChanged(CompoundButton buttonView,
														 boolean isChecked) {
								if (isChecked) {
									editor.putBoolean("restore", true);
								} else {
									editor.putBoolean("restore", false);
								}

							}
						});

				// The button handlers below read the static field, so it is pointed at the player
				// that just prepared.
				this.mediaPlayer = mp;
				btnResume.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Records "resume" so later restored opens seek to the stored time. The
						// 1500 ms end margin applies the same way as in the restore path above.
						editor.putBoolean("resume", true);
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
				});

				this.mediaPlayer = mp;
				btnStartOver.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Starts from position 0, because a freshly prepared player has not been
						// moved.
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

		// Publishes this video's list position to MainActivity once it is ready to play.
		MainActivity.fabPlayPosition = videoPositionNo;
	}

	@Override
	public void onClick(View view) {

		if (view.getId() == R.id.ibPlayPause) {
			if (mediaPlayer != null && mediaPlayer.isPlaying()) {
				// Pausing shows the ad view unless the remove-ads preference is set, and resuming
				// hides it. isPaused keeps hideControlsRunnable from hiding the bars while paused.
				if (SettingsPreferences.isRemoveAds(this)) {
					mAdView.setVisibility(View.GONE);
				} else {
					mAdView.bringToFront();
					mAdView.setVisibility(View.VISIBLE);
				}

				mediaPlayer.pause();
				imgButtonPlayPause.setBackgroundResource(R.drawable.ic_play);
				isPaused = true;
			} else {
				mAdView.setVisibility(View.GONE);
				if (mediaPlayer != null) mediaPlayer.start();
				imgButtonPlayPause.setBackgroundResource(R.drawable.ic_pause);
				isPaused = false;
				handler.postDelayed(UpdateSongTime, 100);
				handler.postDelayed(hideControlsRunnable, 3000);
			}
		}
		if (view.getId() == R.id.ibResize) {
			handler.removeCallbacks(hideControlsRunnable);
			isOrientationChanged = false;
			resize();
			handler.postDelayed(hideControlsRunnable, 3000);
		}
		// Forward and backward both call playVideo(), which prepares filePath again. The spinner
		// shows and the buttons stay disabled until onPrepared().
		if (view.getId() == R.id.ibForward) {
			pbLoadingVideo.setVisibility(View.VISIBLE);
			buttonClickableFalse();
			mAdView.setVisibility(View.GONE);
			stopRepeatingTask();
			playVideo();
		}

		if (view.getId() == R.id.ibaBackward) {
			try {
				pbLoadingVideo.setVisibility(View.VISIBLE);
				buttonClickableFalse();
				mAdView.setVisibility(View.GONE);
				stopRepeatingTask();
				playVideo();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		// Asks for the other orientation. isPortrait holds whatever onConfigurationChanged() last
		// reported.
		if (view.getId() == R.id.ibScreenOrientation) {
			try {
				if (isPortrait) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
				} else {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
				}

			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		isVisible = true;
		handler.postDelayed(hideControlsRunnable, 4000);

	}

	/**
	 * Forcing the window out of fullscreen brings the status bar back along with the title and
	 * bottom bars. hideControls() reverses both flags.
	 */
	public void showControls() {

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		relativeLayout.setVisibility(View.VISIBLE);//bottom bar
		tvVideoName.setVisibility(View.VISIBLE);//title bar
		titlebar_view.setVisibility(View.VISIBLE);//title bar
		imageButtonOrientation.setVisibility(View.VISIBLE);
	}

	public void hideControls() {

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		relativeLayout.setVisibility(View.INVISIBLE);
		tvVideoName.setVisibility(View.INVISIBLE);//title bar
		titlebar_view.setVisibility(View.INVISIBLE);
		imageButtonOrientation.setVisibility(View.GONE);

	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		this.mDetector.onTouchEvent(event);

		// Get the action that was done on this touch event
		switch (MotionEventCompat.getActionMasked(event)) {
			// Cancels a pending hide and captures the base values. Seek, brightness and volume are
			// each taken at the finger's down point, so every move applies an offset from these
			// bases instead of adding up.
			case MotionEvent.ACTION_DOWN: {
				// store the X value when the user's finger was pressed down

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
			}
			// finger released
			case MotionEvent.ACTION_UP: {

				// Hides all three overlays. The bars come back only after a touch that did not
				// adjust volume or brightness, and only when not locked.
				relativeLayoutVolume.setVisibility(View.INVISIBLE);
				relativeLayoutBrightness.setVisibility(View.INVISIBLE);
				relativeLayoutMediaForwardBackward.setVisibility(View.INVISIBLE);
				handler.postDelayed(hideControlsRunnable, 4000);
				isVisible = true;
				if (!isAfterMoving && !isLockMode)
					showControls();
				isAfterMoving = false;

				break;
			}
			case MotionEvent.ACTION_MOVE: {

				float moveXAxis = event.getRawX();
				float dy = event.getRawY() - downYAxis;
				// Drags are measured in raw pixels from the down point. Example: down at x=1500
				// and now at x=1430 gives -70, which passes the 50-pixel seek threshold.
				coverXAxisDistance = (int) (moveXAxis - downXAxis);
				coverYAxisDistance = (int) dy;

				Log.d("TEST", "downXAxis-->" + downXAxis + " haifWidth-->" + haifWidth);
				// A drag that starts on the right half seeks when it moves 50 pixels or more
				// sideways, and otherwise sets the volume. Each branch runs only while isMoving
				// equals its own flag. Once a drag is claimed by another gesture, its guard fails
				// and the event falls through to the shared code below.
				if (downXAxis >= haifWidth) { // right half: volume

					Log.d("TEST", "dy-->" + dy);
					if (coverXAxisDistance >= 50 || coverXAxisDistance <= -50) {
						// Time

						if (isMoving == isXAxis) {
							// The leftward and rightward branches seek the same way. They differ
							// only in what they log.
							if (moveXAxis - downXAxis <= 50 && downXAxis - moveXAxis > 50) {
								relativeLayoutBrightness.setVisibility(View.INVISIBLE);
								relativeLayoutVolume.setVisibility(View.INVISIBLE);
								relativeLayoutMediaForwardBackward.setVisibility(View.VISIBLE);
								convertInProgressTime(prog, (int) coverXAxisDistance);
								isMoving = true;
								isXAxis = true;
							} else {
								relativeLayoutBrightness.setVisibility(View.INVISIBLE);
								relativeLayoutVolume.setVisibility(View.INVISIBLE);
								relativeLayoutMediaForwardBackward.setVisibility(View.VISIBLE);
								convertInProgressTime(prog, (int) coverXAxisDistance);
								isMoving = true;
								isXAxis = true;
								Log.d("TEST", "*****isXAxis true1-->");
							}
							break;
						}

					} else if (isMoving == isVolume) {
						// Upward drags raise the volume, as a fraction of screen height applied to
						// the level captured at down. The flags set here make this drag keep the
						// volume gesture.
						isAfterMoving = true;

						relativeLayoutBrightness.setVisibility(View.INVISIBLE);
						relativeLayoutVolume.setVisibility(View.VISIBLE);

						int progress = convertInProgressVolume(progVolume,
								(int) coverYAxisDistance);
						volumeSeekBar.setProgress(progress);
						volumeSeekBar.updateThumb();

						// Set Volume
						audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
								progress, 0);
						isMoving = true;
						isVolume = true;
						break;
					}
				}

				// left half, or right half when its gesture does not apply: a horizontal drag
				// seeks, any other drag sets the brightness
				Log.d("TEST", "*****dy-->" + dy);
				Log.d("TEST", "*****isBrightness-->" + isBrightness + " isMoving-->" + isMoving + " isXAxis-->" + isXAxis + " isVolume-->" + isVolume);
				// Shared by the left half and by right-half drags that no guard above claimed.
				// Fifty pixels or more sideways seeks, and anything less adjusts brightness.
				if (coverXAxisDistance >= 50 || coverXAxisDistance <= -50) {
					// Time

					isXAxis = true;
					isMoving = true;

					if (isMoving == isXAxis) {
						if (moveXAxis - downXAxis <= 50 && downXAxis - moveXAxis > 50) {
							relativeLayoutBrightness.setVisibility(View.INVISIBLE);
							relativeLayoutVolume.setVisibility(View.INVISIBLE);
							relativeLayoutMediaForwardBackward.setVisibility(View.VISIBLE);
							convertInProgressTime(prog, (int) coverXAxisDistance);
							isMoving = true;
							isXAxis = true;
							Log.d("TEST", "*****isXAxis true2-->");
						} else {
							relativeLayoutBrightness.setVisibility(View.INVISIBLE);
							relativeLayoutVolume.setVisibility(View.INVISIBLE);
							relativeLayoutMediaForwardBackward.setVisibility(View.VISIBLE);
							convertInProgressTime(prog, (int) coverXAxisDistance);
							isMoving = true;
							isXAxis = true;
							isBrightness = true;
						}
					}
					break;
				}

				// The system setting is switched to manual mode and given the new level, and the
				// window's own brightness is set as well. onPause() later writes back the values
				// captured at start-up.
				isXAxis = false;
				isBrightness = true;
				isMoving = true;
				if (isMoving == isBrightness) {

					isAfterMoving = true;

					relativeLayoutBrightness.setVisibility(View.VISIBLE);
					relativeLayoutVolume.setVisibility(View.INVISIBLE);

					int progress = convertInProgressBrightness(progBrightness,
							(int) coverYAxisDistance);

					// brightness
					android.provider.Settings.System.putInt(getContentResolver(),
							Settings.System.SCREEN_BRIGHTNESS_MODE,
							Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
					android.provider.Settings.System.putInt(getContentResolver(),
							Settings.System.SCREEN_BRIGHTNESS, progress);
					WindowManager.LayoutParams lp = getWindow().getAttributes();
					// window brightness is a fraction between 0 and 1
					lp.screenBrightness = progress / 255f;
					getWindow().setAttributes(lp);

					brightnessSeekBar.setProgress(progress);
					brightnessSeekBar.updateThumb();
					isMoving = true;
					isBrightness = true;
				}

				break;
			}
		}
		return true;
	}

	private void SaveMediaPositionForResume(int pos) {
		new ResumeTask().execute(pos);
	}

	/**
	 * Maps the vertical drag to stream volume levels: max × (−dy) / screenHeight + prog. The
	 * multiplication comes first, so small drags still count. Example: max 15, height 1080, a
	 * 360-pixel upward drag and a base of 7 give 15·360/1080 = 5, so 12, which shows the full
	 * icon.
	 */
	private int convertInProgressVolume(int prog, int coverYAxisDistance) {

		int inProgVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
				* (coverYAxisDistance * -1) / screenHeight
				+ prog;

		// The upper clamp is the stream maximum. Levels 1 to 7 show the half icon, and 8 and
		// above the full icon.
		if (inProgVolume > audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC))
			inProgVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		else if (inProgVolume <= 0) {
			inProgVolume = 0;
			ivVolume.setImageResource(R.drawable.ic_mute);
		} else if (inProgVolume > 0 && inProgVolume < 8) {
			ivVolume.setImageResource(R.drawable.ic_volumehaif);
		} else {
			ivVolume.setImageResource(R.drawable.ic_volumefull);
		}

		tvVolume.setText("" + inProgVolume);
		return inProgVolume;
	}

	/**
	 * Works like the volume mapping, on the 0–255 scale that initialized() sets. Example: a
	 * 540-pixel upward drag on a 1080-pixel screen from 100 gives 127 + 100 = 227, which shows the
	 * full icon. An unclamped value of exactly 0 or 150 leaves the icon unchanged.
	 */
	private int convertInProgressBrightness(int prog, int coverYAxisDistance) {

		int inProgBrightness = brightnessSeekBar.getMax() * (coverYAxisDistance * -1)
				/ screenHeight
				+ prog;
		if (inProgBrightness > 255)
			inProgBrightness = 255;
		else if (inProgBrightness < 0) {
			inProgBrightness = 0;
			ivBrightness.setImageResource(R.drawable.ic_brightnesshaif);

		} else if (inProgBrightness > 0 && inProgBrightness < 150) {
			ivBrightness.setImageResource(R.drawable.ic_brightnesshaif);
		} else if (inProgBrightness > 150) {
			ivBrightness.setImageResource(R.drawable.ic_brightnessfull);
		}

		tvBrightness.setText("" + inProgBrightness);
		return inProgBrightness;
	}

	/**
	 * A full screen-width drag is 100 seconds. The drag is turned into whole seconds by integer
	 * division, then into milliseconds, and added to the position at down. Example: width 1920 and
	 * a 480-pixel drag give 25 s, so 25000 ms past prog. The player seeks and the overlay shows
	 * the offset.
	 */
	private void convertInProgressTime(int prog, int coverXAxisDistance) {

		showControls();

		int inProgTime = coverXAxisDistance * 100 / screenWidth;

		int valforwardBackwardProgress = inProgTime * 1000;

		inProgTime = (inProgTime * 1000) + prog;

		// A seek before the start lands at 100 ms. Because the label checks need more than 100,
		// this clamped case shows "[ +00:00 ]".
		if (inProgTime < 0)
			inProgTime = 100;

		if (!isLoading) {
			seekBar.setProgress(inProgTime);
			if (mediaPlayer != null) {
				mediaPlayer.seekTo(inProgTime);
			}
			tvCurrentProgress.setText(StorageDirectories.MillisecondsToHoursMinutesSeconds(
					inProgTime));

			if (valforwardBackwardProgress > 0 && inProgTime > 100) {
				tvTimeForwardBackward.setText("[ +" + StorageDirectories
						.MillisecondsToHoursMinutesSeconds(valforwardBackwardProgress) + "]");
			} else if (valforwardBackwardProgress < 0 && inProgTime > 100) {
				if (mediaPlayer != null) {
					mediaPlayer.seekTo(inProgTime);
				}
				tvTimeForwardBackward.setText("[ -" + StorageDirectories
						.MillisecondsToHoursMinutesSeconds(valforwardBackwardProgress * -1)
						+ "]");
			} else {
				if (mediaPlayer != null) {
					mediaPlayer.seekTo(inProgTime);
				}
				tvTimeForwardBackward.setText("[ +00:00 ]");
			}
		}
	}

	/**
	 * Looks up every view and captures the start-up brightness and volume. The order matters:
	 * titlebar_view and handler must exist before showControls() and the first postDelayed(), and
	 * surfaceView must be set before init() runs.
	 */
	public void initialized() {

		tvVideoName = (TextView) findViewById(R.id.tvVideoName);
		pbLoadingVideo = (ProgressBar) findViewById(R.id.progressBar2);
		// Instantiate the gesture detector with the
		// application context and an implementation of
		// GestureDetector.OnGestureListener
		mDetector = new GestureDetectorCompat(this, this);
		// Set the gesture detector as the double tap
		// listener.
		mDetector.setOnDoubleTapListener(this);

		seekBar = (SeekBar) findViewById(R.id.seekBar);
		seekBar.setClickable(false);
		txtStartTime = (TextView) findViewById(R.id.txtStartTime);
		txtEndTime = (TextView) findViewById(R.id.txtEndTime);

		relativeLayout = (RelativeLayout) findViewById(R.id.layout_bottom);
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

		imgButtonPlayPause.setOnClickListener(this);
		imgButtonBackward.setOnClickListener(this);
		imgButtonForward.setOnClickListener(this);
		imageButtonResize.setOnClickListener(this);
		imageButtonOrientation.setOnClickListener(this);

		// showControls shows the title bar, so it is looked up first.
		titlebar_view   = (RelativeLayout) findViewById(R.id.titlebar_view);
		handler = new Handler();
		showControls();
		handler.postDelayed(hideControlsRunnable, 4000);
		getWindow().setFormat(PixelFormat.TRANSPARENT);
		surfaceView = (SurfaceView) findViewById(R.id.surfaceView);

		context = this;
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// The screen size is read once here for gestures. resize() reads it again each time it
		// runs.
		screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		screenHeight = getWindowManager().getDefaultDisplay().getHeight();
		// Boundary between the brightness zone on the left and the volume zone on the right.
		haifWidth = screenWidth / 2;

		volumeSeekBar = (VerticalSeekBar) findViewById(R.id.seekBarVolume);

		brightnessSeekBar = (VerticalSeekBar) findViewById(R.id.seekBarBrightness);

		// The user's brightness mode, put back by onPause().
		defaultBrightnesMode = Settings.System.getInt(getContentResolver(),
				Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
		try {
			// Matches the 0–255 range of the system brightness setting, which the swipe writes
			// back.
			brightnessSeekBar.setMax(255);
			progBrightness = Settings.System.getInt(getContentResolver(),
					Settings.System.SCREEN_BRIGHTNESS);
			brightnessSeekBar.setProgress(progBrightness);
			defaultBrightnes = progBrightness;
			tvBrightness.setText("" + progBrightness);

		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// The volume bar uses the stream's own level count, so its progress values are device
		// volume levels.
		volumeSeekBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
		int progress = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		volumeSeekBar.setProgress(progress);
		tvVolume.setText("" + progress);


		lock_open_view = (RelativeLayout)findViewById(R.id.lock_open_view);
		back_button = (ImageButton)findViewById(R.id.back_button);
		lock_button = (ImageButton)findViewById(R.id.lock_button);
		lock_open =(ImageButton)findViewById(R.id.lock_open);
		clickListerRegister();


	}

	/**
	 * If something is playing, it pauses and rewinds first, then hands reset, data source and
	 * prepare to Task on a background thread.
	 */
	public void playVideo() {
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
			mediaPlayer.seekTo(0);
			imgButtonPlayPause.setBackgroundResource(R.drawable.ic_pause);
		}

		try {
			new Task().execute();
		} catch (Exception e) {
			try {
				e.printStackTrace();
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}

	}


	/**
	 * Task calls this from a background thread, so the toast is posted to the UI thread. Finishing
	 * the activity here means every failure that shows this message also closes the player.
	 */
	private void showToast(final String message) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(FilePlayer.this, message, Toast.LENGTH_LONG).show();
				FilePlayer.this.finish();

			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
				|| keyCode == KeyEvent.KEYCODE_VOLUME_UP) {

			int progress = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			keydownCount++;
			isVolumeKeyPressed = false;
			relativeLayoutVolume.setVisibility(View.VISIBLE);

			if (progress > 15)
				progress = 15;
			else if (progress <= 0) {
				progress = 0;
				ivVolume.setImageResource(R.drawable.ic_mute);
			} else if (progress > 0 && progress < 8) {
				ivVolume.setImageResource(R.drawable.ic_volumehaif);
			} else {
				ivVolume.setImageResource(R.drawable.ic_volumefull);
			}
			tvVolume.setText("" + progress);
			volumeSeekBar.setProgress(progress);
			volumeSeekBar.updateThumb();

		}
		handler.postDelayed(hideVolumeOverlay, 3000);
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {

		stopRepeatingTask();
		mp.stop();
		finish();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Store the current playback position of the video
		outState.putInt("Position",
				mediaPlayer != null ? mediaPlayer.getCurrentPosition() : 0);
		outState.putBoolean("isplaying", mediaPlayer != null && mediaPlayer.isPlaying());
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
		}
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Restore the playback position of the video
		if (mediaPlayer != null) {
			mediaPlayer.seekTo(savedInstanceState
					.getInt("Position"));
		}
		if (savedInstanceState.getBoolean("isplaying")) {
			if (mediaPlayer != null) {
				mediaPlayer.start();
			}

		}
	}

	/**
	 * Each call applies the current mode and then advances it: fit width, fit height, fill, best
	 * fit, native size. Example for best fit: a 640×480 video (1.33) on 1920×1080 (1.78) is
	 * narrower than the screen, so it gets 1440×1080. A 1280×720 video in fit width becomes
	 * 1920×1080.
	 */
	public void resize() {
		try {
			ViewGroup.LayoutParams lp = surfaceView.getLayoutParams();

			screenWidth = getWindowManager().getDefaultDisplay().getWidth();
			screenHeight = getWindowManager().getDefaultDisplay().getHeight();
			float fitProportion;
			switch (surfaceViewSize) {

				case 0:
					fitProportion = (float) videoWidth / (float) videoHeight;
					lp.width = screenWidth;
					lp.height = (int) ((float) screenWidth / fitProportion);
					tvResize.setText("Fit horizontal");
					imageButtonResize.setImageResource(R.drawable.ic_fit_horizontal);
					surfaceViewSize++;
					break;
				case 1:
					lp.width = (int) (((float) videoWidth / (float) videoHeight) * (float) screenHeight);
					lp.height = screenHeight;
					tvResize.setText("Fit Vertical");
					imageButtonResize.setImageResource(R.drawable.ic_fit_vertical);

					surfaceViewSize++;
					break;
				case 2:

					lp.width = screenWidth;
					lp.height = screenHeight;
					tvResize.setText("Fill");
					imageButtonResize.setImageResource(R.drawable.ic_resize);

					surfaceViewSize++;
					break;
				case 3:

					float videoProportion = (float) videoWidth / (float) videoHeight;
					float screenProportion = (float) screenWidth / (float) screenHeight;

					if (videoProportion > screenProportion) {
						lp.width = screenWidth;

						lp.height = (int) ((float) screenWidth / videoProportion);
					} else {
						lp.width = (int) (videoProportion * screenHeight);

						lp.height = screenHeight;
					}

					tvResize.setText("Best Fit");
					imageButtonResize.setImageResource(R.drawable.ic_fit_best);
					surfaceViewSize++;

					break;

				case 4:
					lp.width = videoWidth;
					lp.height = videoHeight;
					tvResize.setText("Center");
					imageButtonResize.setImageResource(R.drawable.ic_crop);

					surfaceViewSize = 0;
					break;

				default:
					break;
			}
			// Shows the new mode's name for two seconds.
			tvResize.setVisibility(View.VISIBLE);
			handler.postDelayed(hideResizeLabel, 2000);
			surfaceView.setLayoutParams(lp);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void clickListerRegister(){
		// Tapping either the unlock icon or the lock overlay leaves lock mode and brings back the
		// bars that locking hid.
		lock_open.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isLockMode=false;
				imageButtonOrientation.setVisibility(View.VISIBLE);
				lock_open_view.setVisibility(View.GONE);
				tvVideoName.setVisibility(View.VISIBLE);//title bar
				titlebar_view.setVisibility(View.VISIBLE);//title bar
				relativeLayout.setVisibility(View.VISIBLE);//bottom bar
			}
		});
		lock_open_view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isLockMode=false;
				imageButtonOrientation.setVisibility(View.VISIBLE);
				lock_open_view.setVisibility(View.GONE);
				tvVideoName.setVisibility(View.VISIBLE);//title bar
				titlebar_view.setVisibility(View.VISIBLE);//title bar
				relativeLayout.setVisibility(View.VISIBLE);//bottom bar
			}
		});
		// Stops timers and playback before finishing. An IllegalStateException from stop() on a
		// player that is not prepared is caught, so the screen still closes.
		back_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				try{
					stopRepeatingTask();
					if (mediaPlayer != null) {
						mediaPlayer.stop();
						mediaPlayer.reset();
					}
				}catch (IllegalStateException ex){
					ex.printStackTrace();

				}
				FilePlayer.this.finish();
			}
		});
		// Lock mode hides the bars. showControls() calls from taps and scrolls are skipped while it is
		// set.
		lock_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isLockMode=true;
				imageButtonOrientation.setVisibility(View.GONE);
				lock_open_view.setVisibility(View.VISIBLE);
				titlebar_view.setVisibility(View.GONE);
				relativeLayout.setVisibility(View.GONE);//bottom bar
			}
		});

	}

	private class ResumeTask extends AsyncTask<Integer, String, String> {

		@Override
		protected void onPreExecute() {
			if (mediaPlayer != null && mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
			}
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Integer... pos) {
			if (mediaPlayer != null) {
				mediaPlayer.stop();
				mediaPlayer.reset();
			}

			return null;
		}

		@Override
		protected void onPostExecute(String str) {
			super.onPostExecute(str);

		}
	}


	/**
	 * reset(), setDataSource() and the blocking prepare() run off the UI thread. Completion is
	 * reported through the onPrepared listener set in init(). If any step throws, onPrepared is
	 * not reached: a message is shown and the player closes.
	 */
	public class Task extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected String doInBackground(String... strings) {

			try {

				if (mediaPlayer != null) {
					// reset() returns the player to idle, which allows a new data source even
					// after an earlier load.
					mediaPlayer.reset();
					mediaPlayer.setDataSource(filePath);
					videoName = filePath;
					mediaPlayer.prepare();
				}
			} catch (Exception e) {
				e.printStackTrace();
				showToast("Unfortunately this file cannot be played!");
				// Cancelled, so onPostExecute starts no time labels on a player holding no file.
				cancel(false);
			}
			return null;
		}

		@Override
		protected void onPostExecute(String string) {

			// Starts the time-label loop once prepare() has returned. onPrepared() itself starts
			// playback.
			updateProgressBar();
			imgButtonPlayPause.setBackgroundResource(R.drawable.ic_pause);

			super.onPostExecute(string);
		}
	}

	private GestureDetectorCompat mDetector;
	private static final String DEBUG_TAG = "Gestures";
	int screenWidth;
	int screenHeight;

	/**
	 * Shows the bars unless locked. The ACTION_UP handling in onTouch() has already scheduled them
	 * to hide again.
	 */
	@Override
	public boolean onSingleTapConfirmed(MotionEvent event) {
		Log.d("TEST", "onSingleTapConfirmed");
		if (!isLockMode)
			showControls();
		return false;
	}

	@Override
	public boolean onDoubleTap(MotionEvent event) {

		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
				imgButtonPlayPause.setBackgroundResource(R.drawable.ic_play);
			} else {
				mediaPlayer.start();
				imgButtonPlayPause.setBackgroundResource(R.drawable.ic_pause);
				handler.postDelayed(UpdateSongTime, 100);
			}
		}
		return false;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent event) {
		return false;
	}

	@Override
	public boolean onDown(MotionEvent event) {

		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public void onBackPressed() {
		if(!isLockMode){
			super.onBackPressed();
		}
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2,float distanceX, float distanceY) {

		Log.d("TEST", "onSingleTapConfirmed");
		if (!isLockMode)
			showControls();

		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onFling(MotionEvent event1, MotionEvent event2,
						   float velocityX, float velocityY) {
		return false;
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {

		stopRepeatingTask();
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		// Releases the wake lock if onPause() has not.
		if (mWakeLock != null && mWakeLock.isHeld()) {
			mWakeLock.release();
		}

		super.onDestroy();
	}

	@Override
	protected void onResume() {

		// Takes back the screen lock that onPause() released.
		if (mWakeLock != null && !mWakeLock.isHeld()) {
			mWakeLock.acquire();
		}
		super.onResume();
	}

	/**
	 * Puts back the brightness and the brightness mode captured in initialized(). This undoes the
	 * manual mode set by the brightness swipe. The wake lock is released until onResume().
	 */
	@Override
	protected void onPause() {

		android.provider.Settings.System.putInt(getContentResolver(),
				Settings.System.SCREEN_BRIGHTNESS_MODE,
				defaultBrightnesMode);
		android.provider.Settings.System.putInt(getContentResolver(),
				Settings.System.SCREEN_BRIGHTNESS, defaultBrightnes);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.screenBrightness = defaultBrightnes / 255f;
		getWindow().setAttributes(lp);

		imgButtonPlayPause.setBackgroundResource(R.drawable.ic_play);
		stopRepeatingTask();
		if (mWakeLock != null && mWakeLock.isHeld()) {
			mWakeLock.release();
		}
		super.onPause();
	}

	/**
	 * The first run comes 100 ms later, and after that the runnable reposts itself.
	 */
	public void updateProgressBar() {
		mHandler.postDelayed(mUpdateTimeTask, 100);
	}

	/**
	 * Stop repeating task
	 */
	void stopRepeatingTask() {
		// Clears all five runnables from both handlers. handler is created in initialized(), so a
		// call made before that throws and is caught here.
		try {
			mHandler.removeCallbacks(mUpdateTimeTask);
			handler.removeCallbacks(hideResizeLabel);
			handler.removeCallbacks(hideControlsRunnable);
			handler.removeCallbacks(hideVolumeOverlay);
			handler.removeCallbacks(UpdateSongTime);
		} catch (Exception e) {
			e.printStackTrace();
		}


	}


	@Override
	public void onConfigurationChanged(Configuration configuration) {
		super.onConfigurationChanged(configuration);
		if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			isPortrait = false;
		} else if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
			isPortrait = true;
		}
	}

	/**
	 * Reads the DATA column from the first row of the query. When no cursor, no row or no such
	 * column is returned, the URI's own path is used.
	 */
	private String getRealPathFromURI(Uri contentURI) {
		// MediaStore.Images.ImageColumns.DATA is the shared "_data" column, so the same lookup
		// also serves video URIs.
		Cursor cursor = getContentResolver().query(contentURI, null, null, null, null);
		if (cursor == null) {
			return contentURI.getPath();
		} else {
			boolean found = cursor.moveToFirst();
			int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
			String path = found && idx >= 0 ? cursor.getString(idx) : contentURI.getPath();
			cursor.close();
			return path;
		}
	}

	/**
	 * Besides disabling the buttons, isLoading makes the seek-bar listener and
	 * convertInProgressTime() ignore input until onPrepared() calls buttonClickableTrue().
	 */
	public void buttonClickableFalse() {
		imgButtonForward.setEnabled(false);
		imgButtonBackward.setEnabled(false);
		imgButtonPlayPause.setEnabled(false);
		isLoading = true;
		seekBar.setVisibility(View.INVISIBLE);

	}

	public void buttonClickableTrue() {
		imgButtonForward.setEnabled(true);
		imgButtonBackward.setEnabled(true);
		imgButtonPlayPause.setEnabled(true);
		isLoading = false;
		seekBar.setVisibility(View.VISIBLE);


	}
}
