package com.player.audiaPlayer;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.dorvilix.mvplayer.audioplayer.R;
import com.player.model.Item;
import com.player.utils.StorageDirectories;

/**
 * Plays the queue of MusicRetriever, driven by the com.player.audiaPlayer.action.* intents that
 * AudioPlayer and MusicIntentReceiver send. The player, state and queue index are static because
 * AudioPlayer, VideoPlayer and FilePlayer read and change them directly.
 */
public class MusicService extends Service implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {

    final String TAG = "MusicService";
    private static final String ACTION_TOGGLE_PLAYBACK = "com.player.audiaPlayer.action.TOGGLE_PLAYBACK";
    private static final String ACTION_PLAY = "com.player.audiaPlayer.action.PLAY";
    private static final String ACTION_PAUSE = "com.player.audiaPlayer.action.PAUSE";
    private static final String ACTION_STOP = "com.player.audiaPlayer.action.STOP";
    private static final String ACTION_SKIP = "com.player.audiaPlayer.action.SKIP";
    private static final String ACTION_BACK = "com.player.audiaPlayer.action.BACK";
    private static final String ACTION_REWIND = "com.player.audiaPlayer.action.REWIND";

    public enum State {
        Stopped,    // nothing loaded; PLAY takes the item at position
        Preparing,  // a track is loading
        Playing,
        Paused      // PLAY resumes the loaded track
    }

    public static MediaPlayer mPlayer;
    public static State mState = State.Stopped;
    public static int position;

    static MusicService instance;
    MusicRetriever mRetriever;
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public static MusicService getInstance() {
        return instance;
    }

    // Moves the seek bar and elapsed time every 100 ms. The state check ends the loop when
    // playback stops by any path, including VideoPlayer nulling mPlayer.
    private Runnable updateProgress = new Runnable() {
        @Override
        public void run() {
            if (mPlayer == null || mState != State.Playing) return;
            if (AudioPlayer.getInstance() != null) {
                AudioPlayer.seekBar.setProgress(mPlayer.getCurrentPosition());
                AudioPlayer.tvAudioStartTime.setText(StorageDirectories.MillisecondsToHoursMinutesSeconds(mPlayer.getCurrentPosition()));
            }
            mHandler.postDelayed(updateProgress, 100);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        mRetriever = new MusicRetriever(getContentResolver());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // VideoPlayer and FilePlayer call onDestroy on the running service, which clears instance
        // while the service lives on; each command sets it again for the next such call.
        instance = this;
        String action = intent == null ? null : intent.getAction();
        Log.e(TAG, "action: " + action);
        if (ACTION_TOGGLE_PLAYBACK.equals(action)) {
            if (mState == State.Stopped || mState == State.Paused) {
                processPlayRequest();
            } else {
                processPauseRequest();
            }
        } else if (ACTION_PLAY.equals(action)) {
            processPlayRequest();
        } else if (ACTION_PAUSE.equals(action)) {
            processPauseRequest();
        } else if (ACTION_STOP.equals(action)) {
            processStopRequest();
        } else if (ACTION_SKIP.equals(action)) {
            playSong(mRetriever.getNextItem());
        } else if (ACTION_BACK.equals(action)) {
            // position is one past the playing track, so one step back gives the playing track
            // again. Two steps and getNextItem play the previous one and leave position after it.
            mRetriever.getBackwardItem();
            mRetriever.getBackwardItem();
            playSong(mRetriever.getNextItem());
        } else if (ACTION_REWIND.equals(action)) {
            if (mPlayer != null && (mState == State.Playing || mState == State.Paused)) {
                mPlayer.seekTo(0);
            }
        }
        return START_NOT_STICKY;
    }

    void processPlayRequest() {
        if (mState == State.Stopped) {
            playSong(mRetriever.getNextItem());
        } else if (mState == State.Paused) {
            mPlayer.start();
            mState = State.Playing;
            showPlaying(true);
            mHandler.post(updateProgress);
        }
    }

    void processPauseRequest() {
        if (mState == State.Playing) {
            mPlayer.pause();
            mState = State.Paused;
            showPlaying(false);
            mHandler.removeCallbacks(updateProgress);
        }
    }

    // Runs even when mState already reads Stopped: AudioPlayer and VideoPlayer set it before this
    // intent arrives. mPlayer may already be null (released by VideoPlayer or FilePlayer).
    void processStopRequest() {
        mHandler.removeCallbacks(updateProgress);
        if (mPlayer != null) {
            mPlayer.reset();
        }
        mState = State.Stopped;
        showPlaying(false);
    }

    // Keeps AudioPlayer's isPlaying and play/pause icon in step with this service's state, also
    // when a media key or unplugging changed it.
    private static void showPlaying(boolean playing) {
        if (AudioPlayer.getInstance() != null) {
            AudioPlayer.isPlaying = playing;
            AudioPlayer.mPlayPauseButton.setImageResource(playing ? R.drawable.ic_pause : R.drawable.ic_play);
        }
    }

    /**
     * Loads the item's path and starts it in onPrepared. The buttons stay disabled while it loads,
     * since seeking a player that is not prepared fails.
     */
    void playSong(Item item) {
        if (item == null) return;
        mHandler.removeCallbacks(updateProgress);
        if (mPlayer == null) {
            mPlayer = new MediaPlayer();
            mPlayer.setOnPreparedListener(this);
            mPlayer.setOnCompletionListener(this);
        } else {
            mPlayer.reset();
        }
        if (AudioPlayer.getInstance() != null) {
            AudioPlayer.buttonClickableFalse();
            AudioPlayer.tvAudioSongTitle.setText(item.getTitle());
        }
        try {
            mState = State.Preparing;
            mPlayer.setDataSource(item.getPath());
            mPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "cannot play " + item.getPath());
            mState = State.Stopped;
            // Re-enabled so next and previous can move past the track that failed.
            if (AudioPlayer.getInstance() != null) AudioPlayer.buttonClickableTrue();
        }
    }

    @Override
    public void onPrepared(MediaPlayer player) {
        if (AudioPlayer.getInstance() != null) {
            AudioPlayer.buttonClickableTrue();
            AudioPlayer.seekBar.setMax(player.getDuration());
            AudioPlayer.seekBar.setProgress(0);
            AudioPlayer.tvAudioEndTime.setText(StorageDirectories.MillisecondsToHoursMinutesSeconds(player.getDuration()));
        }
        player.start();
        mState = State.Playing;
        showPlaying(true);
        mHandler.post(updateProgress);
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        playSong(mRetriever.getNextItem());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        mHandler.removeCallbacks(updateProgress);
        // VideoPlayer and FilePlayer release and null mPlayer before calling this.
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        mState = State.Stopped;
        instance = null;
        super.onDestroy();
    }
}
