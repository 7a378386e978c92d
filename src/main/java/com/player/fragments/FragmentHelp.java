/*
 * Shows the help screen from fragment_help and asks the host activity for portrait orientation, a
 * request that holds until a video list screen asks for unspecified orientation again.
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

public class FragmentHelp  extends Fragment {

    Activity context;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context=getActivity();
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        View view = inflater.inflate(R.layout.fragment_help, container, false);
        return view;
    }
}
