/*
 * Inflates the activity_fragment_progresbar layout into its container and returns it, with no
 * further setup and no state kept.
 */
package com.player.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorvilix.mvplayer.audioplayer.R;

public class FragmentProgress extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_fragment_progresbar, container, false);
        return view;
    }
}
