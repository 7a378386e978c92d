package com.player.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.dorvilix.mvplayer.audioplayer.R;
import com.player.db.MediaDataSource;
import com.player.fragments.DirectoryVideos;
import com.player.fragments.FragmentAbout;
import com.player.fragments.FragmentAudios;
import com.player.fragments.FragmentDirectory;
import com.player.fragments.FragmentFavouritesVideos;
import com.player.fragments.FragmentHelp;
import com.player.fragments.FragmentVideos;

/**
 * The launcher: shows one list screen at a time in the container, chosen from the action bar's
 * menu, and filters the list on screen from the search field.
 */
public class MainActivity extends Activity {

    /**
     * Opened in onCreate and used by the adapters and players while the lists show.
     */
    public static MediaDataSource datasource;
    public static int Screenwidth;
    public static int fabPlayPosition;
    public static int fragment;
    public static boolean isVideoFromVideosList;
    public static boolean isFromDirectory;

    /**
     * The source this activity opened. AudioPlayer's back may start a new MainActivity whose
     * onCreate runs before this one's onDestroy, so only this one is closed there.
     */
    private MediaDataSource mDatasource;
    private Fragment currentFragment;
    private EditText etSearch;

    private TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            filterList(s.toString());
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * The adapters broadcast "action.ACTION_RENAME" after a rename or delete changed the folder
     * list, so the screen showing it reloads.
     */
    private BroadcastReceiver renameReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (currentFragment instanceof DirectoryVideos) {
                ((DirectoryVideos) currentFragment).startLoadTask(true);
            } else if (currentFragment instanceof FragmentVideos) {
                ((FragmentVideos) currentFragment).startLoadTask();
            } else if (currentFragment instanceof FragmentDirectory) {
                // refreshContent only rebuilds the adapter, so it is set on the list here.
                ((FragmentDirectory) currentFragment).refreshContent(MainActivity.this);
                FragmentDirectory.directoryList.setAdapter(FragmentDirectory.directoryAdapter);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Screenwidth = getWindowManager().getDefaultDisplay().getWidth();
        // Opened before any list shows, because the adapters read favourites while binding rows.
        mDatasource = new MediaDataSource(this);
        mDatasource.open();
        datasource = mDatasource;

        etSearch = (EditText) findViewById(R.id.etSearch);
        etSearch.addTextChangedListener(searchWatcher);

        IntentFilter filter = new IntentFilter("action.ACTION_RENAME");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(renameReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(renameReceiver, filter);
        }

        if (savedInstanceState == null) {
            // AudioPlayer's back sends fragment=3; the launcher sends none and gets the videos.
            showScreen(getIntent().getIntExtra("fragment", 0));
        } else {
            // After a rotation the fragment manager has restored the screen itself.
            currentFragment = getFragmentManager().findFragmentById(R.id.container);
        }
    }

    /**
     * Uses the numbers the fragments give themselves: 2 audios, 3 folders, anything else videos.
     */
    private void showScreen(int number) {
        if (number == 2) {
            showFragment(new FragmentAudios());
        } else if (number == 3) {
            showFragment(new FragmentDirectory());
        } else {
            showFragment(new FragmentVideos());
        }
    }

    private void showFragment(Fragment newFragment) {
        // The adapters filter their fragment's list in place, so the list on screen is restored
        // before it goes.
        if (etSearch.length() > 0) {
            etSearch.setText("");
        }
        // Only a folder's videos show the up arrow; DirectoryVideos turns it on itself.
        enableViews(false);
        currentFragment = newFragment;
        getFragmentManager().beginTransaction().replace(R.id.container, newFragment).commit();
    }

    /**
     * Shows the videos of the folder FragmentDirectory stored in GlobalContentManager.
     */
    public void switchVideoDirectory() {
        showFragment(new DirectoryVideos());
    }

    public void enableViews(boolean enable) {
        getActionBar().setDisplayHomeAsUpEnabled(enable);
    }

    /**
     * The flags the fragments set tell the list on screen apart; the three video lists all set
     * the same flags, so the fragment shown decides among them. An adapter is null until its list
     * has loaded.
     */
    private void filterList(String text) {
        if (isFromDirectory) {
            if (FragmentDirectory.directoryAdapter != null) {
                FragmentDirectory.directoryAdapter.getFilter(text);
            }
        } else if (!isVideoFromVideosList) {
            if (FragmentAudios.audioAdapter != null) {
                FragmentAudios.audioAdapter.getFilter(text);
            }
        } else if (currentFragment instanceof DirectoryVideos) {
            if (DirectoryVideos.videoAdapter != null) {
                DirectoryVideos.videoAdapter.getFilter(text);
            }
        } else if (currentFragment instanceof FragmentFavouritesVideos) {
            if (FragmentFavouritesVideos.videoAdapterFavourite != null) {
                FragmentFavouritesVideos.videoAdapterFavourite.getFilter(text);
            }
        } else if (FragmentVideos.videoAdapter != null) {
            FragmentVideos.videoAdapter.getFilter(text);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                showFragment(new FragmentDirectory());
                return true;
            case R.id.action_videos:
                showFragment(new FragmentVideos());
                return true;
            case R.id.action_folders:
                showFragment(new FragmentDirectory());
                return true;
            case R.id.action_audios:
                showFragment(new FragmentAudios());
                return true;
            case R.id.action_favourites:
                showFragment(new FragmentFavouritesVideos());
                return true;
            case R.id.action_help:
                showFragment(new FragmentHelp());
                return true;
            case R.id.action_about:
                showFragment(new FragmentAbout());
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        // Back from a folder's videos returns to the folders, like up.
        if (currentFragment instanceof DirectoryVideos) {
            showFragment(new FragmentDirectory());
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(renameReceiver);
        mDatasource.close();
        super.onDestroy();
    }
}
