/*
 * Turns two kinds of system broadcast into playback commands: audio about to become noisy, and
 * hardware media-button presses. Each case ends in AudioPlayer.startServiceForMusic with an action
 * string such as PAUSE, PLAY, SKIP or BACK, so playback work happens in what that call starts, not
 * here. Key codes not listed in the switch are ignored.
 */
package com.player.audiaPlayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

public class MusicIntentReceiver extends BroadcastReceiver
{

    @Override
    public void onReceive(Context context, Intent intent)
    {

        // ACTION_AUDIO_BECOMING_NOISY is sent when output is about to move to the built-in
        // speaker, for example when headphones are unplugged, so playback is paused.
        if(intent.getAction().equals(android.media.AudioManager.ACTION_AUDIO_BECOMING_NOISY))
        {

            if (AudioPlayer.currentapiVersion >= android.os.Build.VERSION_CODES.LOLLIPOP)
            {

                AudioPlayer.startServiceForMusic(context, "com.player.audiaPlayer.action.PAUSE");
            }
            else
            {
                AudioPlayer.startServiceForMusic(context, "com.player.audiaPlayer.action.PAUSE");
            }

        }
        else if(intent.getAction().equals(android.content.Intent.ACTION_MEDIA_BUTTON))
        {
            KeyEvent keyEvent = (KeyEvent) intent.getExtras().get(Intent.EXTRA_KEY_EVENT);
            // One press sends a down event and an up event; acting only on ACTION_DOWN keeps a
            // single press from firing the action twice.
            if (keyEvent.getAction() != KeyEvent.ACTION_DOWN)
            {
                return;
            }
            switch (keyEvent.getKeyCode())
            {

                // The headset hook button and the play/pause key share the toggle action, so a
                // one-button headset can both start and pause.
                case KeyEvent.KEYCODE_HEADSETHOOK:
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    AudioPlayer.startServiceForMusic(context, "com.player.audiaPlayer.action.TOGGLE_PLAYBACK");
                    break;

                case KeyEvent.KEYCODE_MEDIA_PLAY:
                    AudioPlayer.startServiceForMusic(context, "com.player.audiaPlayer.action.PLAY");
                    break;

                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                    if (AudioPlayer.currentapiVersion >= android.os.Build.VERSION_CODES.LOLLIPOP) {

                        AudioPlayer.startServiceForMusic(context, "com.player.audiaPlayer.action.PAUSE");
                    } else {
                        AudioPlayer.startServiceForMusic(context, "com.player.audiaPlayer.action.PAUSE");
                    }
                    break;

                case KeyEvent.KEYCODE_MEDIA_STOP:
                    AudioPlayer.startServiceForMusic(context, "com.player.audiaPlayer.action.STOP");
                    break;

                case KeyEvent.KEYCODE_MEDIA_NEXT:
                    AudioPlayer.startServiceForMusic(context, "com.player.audiaPlayer.action.SKIP");
                    break;

                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                    AudioPlayer.startServiceForMusic(context, "com.player.audiaPlayer.action.BACK");
                    break;

                case KeyEvent.KEYCODE_MEDIA_REWIND:
                    AudioPlayer.startServiceForMusic(context, "com.player.audiaPlayer.action.REWIND");
                    break;

            }
        }

    }
}
