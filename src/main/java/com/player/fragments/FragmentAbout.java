/*
 * Shows a fixed about screen from the fragment_about layout and locks the screen to portrait while
 * it is created.
 */
package com.player.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorvilix.mvplayer.audioplayer.R;

public class FragmentAbout extends Fragment
{
    Activity context;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = null;
        try
        {
            context = getActivity();
            // Any exception here is only printed, so the method can return null and the fragment
            // then shows no view.
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            rootView = inflater.inflate(R.layout.fragment_about, container, false);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return rootView;
    }
}
