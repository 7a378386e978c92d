/*
 * Audio playback screen that controls a separate MusicService by sending it action intents instead
 * of playing audio itself. On create it sets up the ad banner, the volume overlay and the gesture
 * detector, stops any track the service still holds, and then sends PLAY. Button taps send play,
 * pause, back and skip commands. Drags on the song image either seek MusicService.mPlayer or set
 * the music stream volume. Views, flags and the last created instance are static, so code without
 * a reference to this activity can reach them. buttonClickableFalse and buttonClickableTrue switch
 * isLoading, which blocks gesture seeking while it is set.
 */
package com.player.audiaPlayer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.view.MotionEventCompat;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dorvilix.mvplayer.audioplayer.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.player.activity.MainActivity;
import com.player.utils.SettingsPreferences;
import com.player.verticalseekbar.VerticalSeekBar;

import java.util.List;

/**
 * Implements both gesture listener interfaces so one object can be handed to GestureDetectorCompat
 * for both roles. Every one of those callbacks returns false or does nothing, so the real touch
 * handling is in the touch listener set up in onCreate.
 */
public class AudioPlayer extends Activity implements GestureDetector.OnDoubleTapListener,GestureDetector.OnGestureListener,View.OnClickListener{

    private static final String DEBUG_TAG = "Gestures";
    private Context mContext;
    private boolean isVisible;
    /**
     * Drag-classification flags for the song-image touch listener. ACTION_DOWN resets isMoving,
     * isVolume, isXAxis and isBrightness to false. The first move that qualifies sets isMoving
     * together with either isXAxis (seek) or isVolume (volume), and later moves check these to
     * keep one drag on one task.
     */
    boolean isMoving,isVolume,isXAxis,isAfterMoving,isBrightness;
    private GestureDetectorCompat mDetector;
    private TextView tvTimeForwardBackward,tvResize,tvVolume,tvBrightness;
    private TextView txtStartTime,txtEndTime,tvCurrentProgress;
    RelativeLayout relativeLayoutVolume,relativeLayoutBrightness,relativeLayoutMediaForwardBackward;
    /**
     * Drag offsets in pixels from the ACTION_DOWN point. They are truncated to whole pixels before
     * they are stored, and negative values mean left or up.
     */
    public static float coverXAxisDistance = 0,
            coverYAxisDistance = 0;
    /**
     * haifWidth is half the screen width and decides which half a drag started in. prog and
     * progVolume hold the seek position and the volume at touch-down, so each move is measured
     * from the start of the drag rather than added up.
     */
    int haifWidth,screenWidth,screenHeight,progVolume,prog,progBrightness;
    private ImageView ivVolume, ivBrightness;
    VerticalSeekBar volumeSeekBar,brightnessSeekBar;
    ProgressBar progressBarLoadingVideo;
    public static ProgressBar pbLoading;
    /**
     * Raw screen coordinates of the last ACTION_DOWN. They are in the same space as screenWidth
     * and screenHeight.
     */
    public static float downXAxis, downYAxis;
    public static float xZoom, yZoom;
    /**
     * onResume restarts the track only while this is true. onCreate, onPause and onBackPressed
     * reset it to false.
     */
    public static boolean isBackPressed=false;
    /**
     * Set by buttonClickableFalse and cleared by buttonClickableTrue. While it is true,
     * convertInProgressTime neither moves the seek bar nor seeks the player.
     */
    public static boolean isLoading=false;

    public static final String LOGTAG = "CUSTOM_VIDEO_PLAYER";

    /**
     * Text that prefills the manual URL dialog.
     */
    final String SUGGESTED_URL =
            "http://www.vorbis.com/music/Epoq-Lepidoptera.ogg";

    public static Context context;
    public static MediaPlayer mediaPlayer;

    public static SurfaceView surfaceView;
    SurfaceHolder surfaceHolder;
    int videoHeight;
    int videoWidth;
    /**
     * Obtained in initialize. The volume drag path and convertInProgressVolume depend on it, so
     * initialize must run before any touch reaches the song image.
     */
    private  AudioManager audioManager = null;

    /**
     * Static so that the static buttonClickableFalse and buttonClickableTrue can enable or disable
     * them without an instance.
     */
    public static ImageButton mPlayPauseButton,mForwardButton,mBackwardButton;
    ImageButton mRewindButton;
    Button mEjectButton;
    Button mStopButton;
    /**
     * Records the last play or pause command sent from this class. onClick reads it to choose
     * between PAUSE and PLAY and to pick the button icon.
     */
    public static boolean isPlaying=false;
    private boolean isVolumeKeyPressed=false;
    /**
     * Read together with isVolumeKeyPressed by hideVolumeOverlay to decide whether a timer run
     * hides the volume overlay.
     */
    private int keydownCount=0;

    /**
     * Static views for the song title, times, thumbnail and seek bar, reachable through the class
     * without an activity reference.
     */
    public static TextView tvAudioEndTime,tvAudioStartTime,tvAudioSongTitle;
    public static ImageView ivAudioSongImage;
    public static SeekBar seekBar;
    /**
     * Cached in onCreate. On Lollipop and later the code uses startServiceForMusic, which builds
     * an explicit intent, because the platform refuses implicit intents for starting services
     * there. Some older-version branches still send the bare action intent.
     */
    static int currentapiVersion;
    public static boolean lastTimeAudioOpen=false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_player);
        mContext=this;

        // With the remove-ads preference set, the banner is hidden and no request is made.
        // Otherwise a request is loaded, and the listener makes the banner visible once an ad
        // arrives.
        AdView mAdView = (AdView) findViewById(R.id.adViewAudio);
        if(SettingsPreferences.isRemoveAds(mContext)){
            mAdView.setVisibility(View.GONE);
        }else {
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
            mAdView.setAdListener(new AdListener(){
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();

                    mAdView.setVisibility(View.VISIBLE);
                }
            });
        }

        // Must come before the touch listener is attached and before any service callbacks touch
        // the overlay. It assigns mDetector, audioManager, the screen sizes and the volume seek
        // bar that the gesture code divides by and reads.
        initialize();

        // Publishes this activity for getInstance. It is overwritten each time onCreate runs, so
        // getInstance returns the most recently created screen.
        audioPlayer=this;
        isBackPressed=false;
        mPlayPauseButton = (ImageButton) findViewById(R.id.ibPlayPause);

        mBackwardButton = (ImageButton)findViewById(R.id.ibaBackward);
        mForwardButton = (ImageButton) findViewById(R.id.ibForward);
        mRewindButton= (ImageButton) findViewById(R.id.ibForward);

        tvAudioSongTitle = (TextView)findViewById(R.id.tvAudioSongTitle);
        tvAudioStartTime = (TextView)findViewById(R.id.tvStartTimeAudio);
        tvAudioEndTime = (TextView)findViewById(R.id.tvEndTimeAudio);
        ivAudioSongImage= (ImageView) findViewById(R.id.ivAudioSongThumbnail);
        seekBar = (SeekBar) findViewById(R.id.seekBarAudio);
        seekBar.setClickable(false);

        Log.e("TEST" ,"in onCreate ");

        // set listeners
        mPlayPauseButton.setOnClickListener(this);
        mBackwardButton.setOnClickListener(this);
        mForwardButton.setOnClickListener(this);

        Log.i("TEST","android.os.Build.VERSION.SDK_INT");

        currentapiVersion = android.os.Build.VERSION.SDK_INT;
        // While the service holds a track, playing or paused, STOP is sent before the PLAY below,
        // so opening this screen plays the track at MusicService.position from its start.
        if(currentapiVersion>=android.os.Build.VERSION_CODES.LOLLIPOP){

            if(MusicService.mState != MusicService.State.Stopped){
                startServiceForMusic(mContext, "com.player.audiaPlayer.action.STOP");
                MusicService.mState = MusicService.State.Stopped;
                mPlayPauseButton.setImageResource(R.drawable.ic_play);
            }
        }else {

            if(MusicService.mState != MusicService.State.Stopped){
                startService(new Intent("com.player.audiaPlayer.action.STOP"));
                MusicService.mState = MusicService.State.Stopped;
                mPlayPauseButton.setImageResource(R.drawable.ic_play);
            }
        }
        // PLAY is always sent on create. isPlaying and the icon show the command sent until
        // MusicService sets them from its own state.
        if(currentapiVersion>=android.os.Build.VERSION_CODES.LOLLIPOP){

            startServiceForMusic(mContext, "com.player.audiaPlayer.action.PLAY");
            isPlaying=true;
            mPlayPauseButton.setImageResource(R.drawable.ic_pause);
        }else {
            startService(new Intent("com.player.audiaPlayer.action.PLAY"));
            isPlaying=true;
            mPlayPauseButton.setImageResource(R.drawable.ic_pause);


        }

        // Only changes made by the user seek the service player. Calls to seekBar.setProgress from
        // code, such as the gesture path in convertInProgressTime, arrive with fromUser false and
        // cause no second seek.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            public void onStopTrackingTouch(SeekBar seekBar) {


            }

            public void onStartTrackingTouch(SeekBar seekBar) {

                isVisible = false;
            }

            public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {

                if (seekBar.getProgress() == seekBar.getMax()) {
                }

                // Guards against a null player, for example when the user drags the bar before the
                // service has created one.
                if (MusicService.mPlayer != null && fromUser) {

                    MusicService.mPlayer.seekTo(progress);
                }
            }
        });

        // The listener passes every event to mDetector first and then handles the drag itself. It
        // always returns true, so the image keeps receiving the MOVE and UP events of a gesture it
        // accepted.
        ivAudioSongImage.setOnTouchListener(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mDetector.onTouchEvent(event);
                int action = MotionEventCompat.getActionMasked(event);
                switch(action) {
                    case (MotionEvent.ACTION_DOWN) :
                        // Raw coordinates are used so that the distances match the screen
                        // dimensions used as divisors, whatever the image's own position.
                        final float curX = event.getRawX(), curY = event.getRawY();

                        downXAxis = curX;
                        downYAxis = curY;
                        prog=seekBar.getProgress();
                        Log.e("progress","on down progress: "+prog);
                        isMoving=false;
                        isBrightness=false;
                        isVolume=false;
                        isXAxis=false;
                        // volumeSeekBar starts at the real stream volume (set in initialize) and
                        // follows each volume drag, so a new drag continues from the current
                        // level.
                        progVolume = volumeSeekBar.getProgress();
                        isVisible=false;


                        break;
                    case (MotionEvent.ACTION_MOVE) :

                        final float curXAxis = event.getRawX(), curYAxis = event.getRawY();
                        final float distanceY = curYAxis - downYAxis;
                        // Both offsets are stored as whole pixels. Only the vertical one decides
                        // between seek and volume, using a 50 px band around the down point.
                        coverYAxisDistance = (int) distanceY;
                        coverXAxisDistance = (int) (curXAxis - downXAxis);
                        // Drags that start in the right half can switch into seeking at any move
                        // that returns to the band. In the left half, seeking is only allowed
                        // while the drag has not become a volume drag.
                        if(downXAxis>=haifWidth){
                            Log.e("axis",""+downXAxis);

                            // Any move within 50 px vertically seeks here. All three inner
                            // branches make the same call with the horizontal offset and mark the
                            // drag as a seek.
                            if(distanceY<=50 && distanceY>=-50){
                                if (curXAxis - downXAxis <= 50 && downXAxis - curXAxis > 50) {
                                    convertInProgressTime(prog,(int) coverXAxisDistance);
                                    isMoving=true;
                                    isXAxis=true;
                                }else if(isMoving==isXAxis){
                                    convertInProgressTime(prog,(int) coverXAxisDistance);
                                    isMoving=true;
                                    isXAxis=true;
                                }else {
                                    convertInProgressTime(prog,(int) coverXAxisDistance);
                                    isMoving=true;
                                    isXAxis=true;
                                }
                            }else if(isMoving==isVolume){
                                isAfterMoving=true;
                                relativeLayoutVolume.setVisibility(View.VISIBLE);
                                // The volume is computed from the level at touch-down plus the
                                // whole vertical offset, not step by step. For the numbers, see
                                // convertInProgressVolume.
                                int progress=convertInProgressVolume(progVolume, (int) coverYAxisDistance);
                                volumeSeekBar.setProgress(progress);
                                volumeSeekBar.updateThumb();

                                // Flag 0 sets the music stream volume without showing the system
                                // volume UI, since the in-screen overlay shows the level instead.
                                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,progress,0);
                                isMoving=true;
                                isVolume=true;

                            }else {
                                Log.e("axis",""+downXAxis);
                            }

                        }else{
                            Log.e("axis",""+downXAxis);
                            if(distanceY<=50 && distanceY>=-50){
                                // isMoving equals isXAxis unless a volume drag is underway, so on
                                // this half a drag that began as a volume change never turns into
                                // a seek.
                                if(isMoving==isXAxis) {
                                    if (curXAxis - downXAxis <= 50 && downXAxis - curXAxis > 50) {
                                        convertInProgressTime(prog,(int) coverXAxisDistance);
                                        isMoving=true;
                                        isXAxis=true;
                                    }else {
                                        convertInProgressTime(prog,(int) coverXAxisDistance);
                                        isMoving=true;
                                        isXAxis=true;
                                    }
                                }
                            }else if(isMoving==isVolume){
                                isAfterMoving=true;
                                relativeLayoutVolume.setVisibility(View.VISIBLE);
                                int progress=convertInProgressVolume(progVolume, (int) coverYAxisDistance);
                                volumeSeekBar.setProgress(progress);
                                volumeSeekBar.updateThumb();

                                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,progress,0);
                                isMoving=true;
                                isVolume=true;

                            }
                        }

                        break;
                    case (MotionEvent.ACTION_UP) :

                        // Only the overlay is hidden on release. The classification flags stay as
                        // they are until the next ACTION_DOWN resets them.
                        relativeLayoutVolume.setVisibility(View.INVISIBLE);

                        break;

                }

                return true;
            }
        });

    }

    /**
     * Asks the package manager for services matching the implicit intent and returns null unless
     * exactly one matches, so both zero and two matches give null. The result is a copy of the
     * intent, with action, data and extras, pointing at that single service's component.
     */
    public static Intent convertImplicitIntentToExplicitIntent(Intent implicitIntent, Context context) {

        // Retrieve all services that can match the given intent
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> resolveInfoList = pm.queryIntentServices(implicitIntent, 0);

        // Make sure only one match was found
        if (resolveInfoList == null || resolveInfoList.size() != 1) {
            return null;
        }

        // Get component info and create ComponentName
        ResolveInfo serviceInfo = resolveInfoList.get(0);
        ComponentName component = new ComponentName(serviceInfo.serviceInfo.packageName, serviceInfo.serviceInfo.name);

        // Create a new intent, copying the old one's extras and such
        Intent explicitIntent = new Intent(implicitIntent);

        // Set the component to be explicit
        explicitIntent.setComponent(component);

        return explicitIntent;

    }

    /**
     * Finds which control was tapped by comparing view references. The icon and isPlaying are
     * updated right after the command is sent, without waiting for the service to act on it.
     */
    @Override
    public void onClick(View target) {

        if (target == mPlayPauseButton) {
            Log.e("CUSTOM_VIDEO_PLAYER", "in  mPlayPauseButton");
            // Toggles between PAUSE and PLAY based on the last command this class recorded, not on
            // the service's actual state.
            if(isPlaying==true){
                Log.e("CUSTOM_VIDEO_PLAYER", "in  isPlaying == true");
                if(currentapiVersion>=android.os.Build.VERSION_CODES.LOLLIPOP){
                    isPlaying=false;
                    startServiceForMusic(mContext, "com.player.audiaPlayer.action.PAUSE");
                    mPlayPauseButton.setImageResource(R.drawable.ic_play);

                }else {
                    isPlaying=false;
                    startServiceForMusic(mContext, "com.player.audiaPlayer.action.PAUSE");
                    mPlayPauseButton.setImageResource(R.drawable.ic_play);

                }
            }else{
                Log.e("CUSTOM_VIDEO_PLAYER", "in  isPlaying == false");
                if(currentapiVersion>=android.os.Build.VERSION_CODES.LOLLIPOP){
                    isPlaying=true;
                    startServiceForMusic(mContext, "com.player.audiaPlayer.action.PLAY");
                    mPlayPauseButton.setImageResource(R.drawable.ic_pause);
                }else {
                    isPlaying=true;
                    startService(new Intent("com.player.audiaPlayer.action.PLAY"));
                    mPlayPauseButton.setImageResource(R.drawable.ic_pause);

                }

            }
        } else if (target == mBackwardButton) {

            // Back and skip both assume that playback continues afterwards, so they set isPlaying
            // and show the pause icon.
            if(currentapiVersion>=android.os.Build.VERSION_CODES.LOLLIPOP){
                isPlaying=true;
                startServiceForMusic(mContext, "com.player.audiaPlayer.action.BACK");
                mPlayPauseButton.setImageResource(R.drawable.ic_pause);

            }else {
                isPlaying=true;
                startService(new Intent("com.player.audiaPlayer.action.BACK"));
                mPlayPauseButton.setImageResource(R.drawable.ic_pause);

            }
        } else if (target == mForwardButton) {

            if(currentapiVersion>=android.os.Build.VERSION_CODES.LOLLIPOP){
                isPlaying=true;
                startServiceForMusic(mContext, "com.player.audiaPlayer.action.SKIP");
                mPlayPauseButton.setImageResource(R.drawable.ic_pause);

            }else {
                isPlaying=true;
                startServiceForMusic(mContext, "com.player.audiaPlayer.action.SKIP");
                mPlayPauseButton.setImageResource(R.drawable.ic_pause);

            }
        } else if (target == mRewindButton) {

            if(currentapiVersion>=android.os.Build.VERSION_CODES.LOLLIPOP){

                startServiceForMusic(mContext, "com.player.audiaPlayer.action.REWIND");

            }else {

                startServiceForMusic(mContext, "com.player.audiaPlayer.action.REWIND");

            }
        } else if (target == mStopButton) {

            if(currentapiVersion>=android.os.Build.VERSION_CODES.LOLLIPOP){
                startServiceForMusic(mContext, "com.player.audiaPlayer.action.STOP");
                mPlayPauseButton.setImageResource(R.drawable.ic_play);

            }else {
                startServiceForMusic(mContext, "com.player.audiaPlayer.action.STOP");
                mPlayPauseButton.setImageResource(R.drawable.ic_play);

            }
        } else if (target == mEjectButton) {

            showUrlDialog();
        }
    }

    // Open dialog to enter a URL to play
    void showUrlDialog() {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        alertBuilder.setTitle("Manual Input");
        alertBuilder.setMessage("Enter a URL (must be http://)");

        // set an edit text for url
        final EditText input = new EditText(this);
        alertBuilder.setView(input);

        // Prefill with the suggested URL
        input.setText(SUGGESTED_URL);

        // set listener for "Play!" button
        alertBuilder.setPositiveButton("Play!",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dlg, int whichButton) {
                        // The entered text becomes the intent's data URI, and the service receives
                        // the URL action through an implicit intent. The text is sent as typed,
                        // without checking it here.
                        Intent i = new Intent("com.player.audiaPlayer.action.URL");
                        i.setData(Uri.parse(input.getText().toString()));
                        startService(i);
                        mPlayPauseButton.setImageResource(R.drawable.ic_play);

                    }
                }
        );

        // set listener for "Cancel" button
        alertBuilder.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dlg, int whichButton) {
                    }
                }
        );

        // show manual input URL dialog
        alertBuilder.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_HEADSETHOOK:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                // MusicService sets isPlaying and the button icon once it has toggled. Unhandled
                // keys fall through to default handling.
                startServiceForMusic(mContext, "com.player.audiaPlayer.action.TOGGLE_PLAYBACK");
                handled = true;
                break;
            default:
                break;
        }
        return handled || super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        isBackPressed=false;
        Log.e("CUSTOM_VIDEO_PLAYER", "in onBackPressed");
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Bundle bundle = new Bundle();
        bundle.putInt("fragment", 3);
        intent.putExtras(bundle);
        startActivity(intent);

    }

    @Override
    protected void onResume() {

        if(isBackPressed==true){
            startServiceForMusic(mContext, "com.player.audiaPlayer.action.STOP");
            mPlayPauseButton.setImageResource(R.drawable.ic_play);
            startServiceForMusic(mContext, "com.player.audiaPlayer.action.PLAY");
            mPlayPauseButton.setImageResource(R.drawable.ic_pause);
            MusicService.mState = MusicService.State.Stopped;
            Log.e("CUSTOM_VIDEO_PLAYER", "in onResume ");
        }

        super.onResume();
    }

    @Override
    protected void onPause() {
        isBackPressed=false;

        Log.e("CUSTOM_VIDEO_PLAYER", "in on pause ");
        super.onPause();
    }

    @Override
    protected void onStop() {
        Log.e("CUSTOM_VIDEO_PLAYER", "in on stop  ");
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * The touch listener ignores the detector's return values and returns true itself, so
     * reporting nothing handled here does not stop MOVE or UP from being delivered.
     */
    @Override
    public boolean onDown(MotionEvent event) {

        return false;
    }

    @Override
    public boolean onDoubleTap(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent event) {
        return false;
    }


    @Override
    public void onShowPress(MotionEvent event) {

    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent event) {

        return false;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        return false;
    }

    /**
     * Scrolling is not taken from the detector. The touch listener measures drags itself from raw
     * coordinates against the ACTION_DOWN point.
     */
    @Override
    public boolean onScroll(MotionEvent event, MotionEvent event2, float v, float v2) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent event) {

    }

    @Override
    public boolean onFling(MotionEvent event, MotionEvent event2, float v, float v2) {
        return false;
    }

    /**
     * The distance is negated so an upward drag, which has a negative raw delta, raises volume. A drag of the
     * full screen height spans the whole stream range. Example: max 15, screenHeight 1920, drag up
     * 640 px gives 640*15/1920 = 5, so 7 becomes 12. Drags shorter than screenHeight/max change
     * nothing.
     */
    private int convertInProgressVolume(int prog, int coverYAxisDistance) {
        coverYAxisDistance=-1*coverYAxisDistance;
        int progress=prog+((coverYAxisDistance*audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC))/screenHeight);
        Log.e("Gestures",""+progress);
        // The result is kept within 0..the stream's maximum. The icon shows mute at 0, half for
        // 1..7 and full above. It is not updated when the value is clamped down to the maximum.
        if(progress>audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)){
            progress=audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        }else if(progress<=0){
            progress=0;
            ivVolume.setImageResource(R.drawable.ic_mute);
        }else if(progress>0&&progress<8){
            ivVolume.setImageResource(R.drawable.ic_volumehaif);
        }else {
            ivVolume.setImageResource(R.drawable.ic_volumefull);
        }
        tvVolume.setText(""+progress);
        return progress;
    }

    /**
     * Mirrors the volume conversion: the offset is negated, scaled by the brightness bar's maximum
     * over screenHeight, added to prog and clamped to 0..255. For example, with max 255, height
     * 1920 and a 960 px drag up, 960*255/1920 = 127 is added. The icon is half below 150 and full
     * above it. It is left unchanged at exactly 0 or 150 and when the value is clamped to 255.
     */
    private int convertInProgressBrightness(int prog, int coverYAxisDistance) {
        coverYAxisDistance=-1*coverYAxisDistance;
        int progress=prog+((coverYAxisDistance*brightnessSeekBar.getMax())/screenHeight);
        Log.e("Gestures",""+progress);
        if(progress>255){
            progress=255;
        }else if(progress<0) {
            progress=0;
            ivBrightness.setImageResource(R.drawable.ic_brightnesshaif);
        }else if(progress>0&&progress<150){
            ivBrightness.setImageResource(R.drawable.ic_brightnesshaif);
        }else if(progress>150) {
            ivBrightness.setImageResource(R.drawable.ic_brightnessfull);
        }
        tvBrightness.setText(""+progress);
        return progress;
    }

    /**
     * Turns a horizontal drag into a seek target in milliseconds, where each whole percent of the
     * screen width is one second. For example, screenWidth 1080 and a 540 px drag right give
     * 540*100/1080 = 50, so 50000 ms is added to prog. Integer division truncates toward zero, so
     * a drag under 1% of the width seeks back to prog itself.
     */
    private void convertInProgressTime(int prog, int coverXAxisDistance) {
        int progress=coverXAxisDistance*100/screenWidth;
        Log.e("progress","on move progress: "+progress);

        int valforwardBackwardProgress=progress*1000;

        // Targets before the start of the track are replaced by 100 ms. No upper clamp is applied
        // here.
        progress=progress*1000+prog;
        Log.e("progress: ","tot preMov progress: "+progress);

        if(progress<0){
            progress=100;
        }

        // Seeking is skipped while loading. Otherwise MusicService.mPlayer is expected to be
        // non-null. setProgress here reaches the seek bar listener with fromUser false, so only
        // the explicit seekTo calls move the player.
        if(isLoading==false){

            seekBar.setProgress(progress);
            MusicService.mPlayer.seekTo(progress);
            if(valforwardBackwardProgress<=0 || progress<=100){

                if(valforwardBackwardProgress<0 && progress>100) {

                    MusicService.mPlayer.seekTo(progress);

                } else {

                    MusicService.mPlayer.seekTo(progress);
                }
            }
        }

    }

    /**
     * Sets up the touch and volume state that onCreate and the gestures rely on. The detector gets
     * this activity as both its gesture listener and its double-tap listener. Hardware volume keys
     * are tied to the music stream.
     */
    public void initialize(){

        pbLoading=(ProgressBar)findViewById(R.id.progressBarAudio);
        getWindow().setFormat(PixelFormat.TRANSPARENT);

        mDetector = new GestureDetectorCompat(this,this);
        mDetector.setOnDoubleTapListener(this);

        relativeLayoutVolume = (RelativeLayout) findViewById(R.id.layoutVolume);
        tvVolume= (TextView) findViewById(R.id.tvVolumeAudio);
        ivVolume= (ImageView) findViewById(R.id.ivVolumeAudio);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Screen size in pixels at creation time. It is the divisor for every drag conversion, and
        // haifWidth splits touches into left and right halves.
        screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        screenHeight = getWindowManager().getDefaultDisplay().getHeight();

        haifWidth = screenWidth / 2;

        volumeSeekBar=(VerticalSeekBar)findViewById(R.id.seekBarVolumeAudio);

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // The volume bar's range is the stream's own 0..max, so its progress can be passed
        // straight to setStreamVolume.
        volumeSeekBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));// set max volume
        int progress= audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        volumeSeekBar.setProgress(progress);//set the seekBar progress
        tvVolume.setText(""+progress);

    }
    /**
     * Holds the last activity created. It is null until the first onCreate, so getInstance can
     * return null.
     */
    static AudioPlayer audioPlayer;

    public static AudioPlayer getInstance(){
        return audioPlayer;
    }

    Handler handler;
    private Handler mHandler=new Handler();
    private Handler myHandler=new Handler();
    /**
     * Acts as a repeating timer on handler that reposts itself every 3000 ms. A run that finds
     * isVolumeKeyPressed false and keydownCount other than 1 only sets the flag, so the overlay is
     * hidden on the following run, 3 s later. Every run after that hides it again.
     */
    Runnable hideVolumeOverlay=new Runnable() {
        @Override
        public void run() {
            Log.e("CUSTOM_VIDEO_PLAYER","in run: "+isVolumeKeyPressed);
            if(isVolumeKeyPressed==true || keydownCount==1) {
                Log.e("CUSTOM_VIDEO_PLAYER", "in run in if: "+isVolumeKeyPressed);
                relativeLayoutVolume.setVisibility(View.INVISIBLE);
            }
            isVolumeKeyPressed=true;
            Log.e("CUSTOM_VIDEO_PLAYER","after run: "+isVolumeKeyPressed);
            handler.postDelayed(hideVolumeOverlay,3000);
        }
    };

    /**
     * Sends the action to MusicService through an explicit intent, which also works on Lollipop
     * and later. A null context sends nothing. Any exception from startService, such as the
     * platform refusing a start from the background, is logged and swallowed, so callers go on to
     * update the icon and flags anyway.
     */
    public static void startServiceForMusic(Context context, String action) {

        try {
            if (context != null) {

                Intent intent = new Intent(context, MusicService.class);
                intent.setAction(action);
                context.startService(intent);
            }
        } catch (Exception e) {

            e.printStackTrace();
            Log.d("TEST", "startServiceForMusic err->" + e.getMessage());
        }
    }

    /**
     * Static and acting on static views, so it must only be called after onCreate has assigned
     * them. It disables the transport buttons, hides the seek bar and sets isLoading, which stops
     * gesture seeking until buttonClickableTrue runs.
     */
    public static void buttonClickableFalse(){

        mPlayPauseButton.setEnabled(false);
        mForwardButton.setEnabled(false);
        mBackwardButton.setEnabled(false);
        isLoading=true;
        seekBar.setVisibility(View.INVISIBLE);
    }

    /**
     * Undoes buttonClickableFalse: the buttons are enabled, the seek bar is shown again and
     * gesture seeking is allowed again. It has the same requirement that onCreate has run first.
     */
    public static void buttonClickableTrue(){

        mPlayPauseButton.setEnabled(true);
        mForwardButton.setEnabled(true);
        mBackwardButton.setEnabled(true);
        isLoading=false;
        seekBar.setVisibility(View.VISIBLE);
    }
}
