/*
 * Drives the now-playing panel: it shows the current song's name and artist from DataMainFragment,
 * a seek bar, and the previous, play/pause, next, shuffle, loop and visualizer buttons. Button
 * presses go to the host activity through SongInfoInterface, which onAttach takes by casting the
 * activity. Shuffle and loop modes live in static fields, so they outlive any one fragment.
 * Whether previous and next are enabled comes from list positions saved in shared preferences,
 * picked by which list the song was played from. onResume starts a one-second polling loop that
 * moves the seek bar, and onPause ends it through activityFlag.
 */
package com.alberio.dhol.musicplayer;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

public class SongInfoFragment extends Fragment {

    /**
     * Set in onAttach from the host activity; most handlers still check it for null before use.
     */
    SongInfoInterface mInterface;
    /**
     * Instance field starting false, so a newly created fragment shows the photo icon in onResume
     * until toggled.
     */
    boolean visualizer;
    TextView songName,songArtist;
    ImageButton previous,next,pause,shuffle,loop,visual;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    /**
     * Static, so the mode is shared by all instances and kept when the fragment is recreated;
     * while on, enabled() turns both previous and next on.
     */
    static boolean shuffleOn=false;
    SeekBar seekBar;
    //0 for no loop, 1 for loop once, 2 for loop always
    static int loopCheck=0;
    /**
     * Saved positions in each list, reloaded by defineSharedPreferences on every use; a missing
     * key reads as 0.
     */
    int indexMainFragment,indexAlbumListFragment,indexArtistListFragment,indexPlayListFragment;
    /**
     * Selects the saved index to use: 0 main, 1 artist, 2 album and 3 playlist, as the branches in
     * enabled() and actualIndex() read it.
     */
    int lastSongPlayedFragment;
    DataMainFragment dataMainFragment;
    DataClass dataClass;
    int position;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,final ViewGroup container,  Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.song_info_fragment, container, false);
        songName = v.findViewById(R.id.song_name);
        songArtist = v.findViewById(R.id.song_artist);
        previous = v.findViewById(R.id.previous);
        visual = v.findViewById(R.id.visualizer);
        pause = v.findViewById(R.id.pause);
        next = v.findViewById(R.id.next);
        shuffle = v.findViewById(R.id.shuffle);
        loop = v.findViewById(R.id.loop);
        // Always starts at the no-loop icon; onResume redraws it from loopCheck.
        loop.setImageResource(R.drawable.loop_no);
        seekBar = v.findViewById(R.id.seekbar);
        // Must follow the lookups of previous and next, because enabled() does nothing while
        // either is null.
        enabled();

        setInfo();


        previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mInterface != null) {
                    // Direction -1 means previous; its boolean result is not used, and changeSong
                    // runs whatever it returns.
                    mInterface.previousNextCheck(-1);
                    Log.d("nirav", "nirav MainActivity changeSong called songInfoFragment previous");
                    Log.d("nirav","nirav changeSong called from SongInfoFragment previous");
                    // The static MainFragment flag is cleared before changeSong, so the change
                    // runs with it false.
                    MainFragment.dontUseShuffle = false;
                    mInterface.changeSong();
                    // Shows the pause icon because a changed song is taken to be playing.
                    playPauseButton(true);

                }


                // Runs even without an interface, refreshing text, seek bar and button states from
                // DataMainFragment.
                setInfo();

            }
        });

        visual.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips the mode, swaps the icon to match, then tells the activity the new value.
                if (visualizer) {
                    //this should be the case when true and we need to set it false

                    visualizer = false;
                    Log.d("nirav", "nirav visual false");
                    visual.setImageResource(R.drawable.photo);
                    if (mInterface != null) {
                        mInterface.photoOrVisualizer(visualizer);
                    }


                } else {
                    //this should be the case when false needs to be set true
                    visualizer = true;
                    Log.d("nirav", "nirav visual true");
                    // Set only on the switch to the visualizer, not on the switch back.
                    MainActivity.backPressed = true;
                    visual.setImageResource(R.drawable.visualizer);
                    if (mInterface != null) {
                        mInterface.photoOrVisualizer(visualizer);
                    }

                }

            }
        });

        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity decides between pause and resume; the icon is updated elsewhere
                // through playPauseButton.
                mInterface.pauseSong();
            }
        });

        next.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {

                Log.d("nirav", "nirav songInfoFragment next clicked 1");
                Log.d("nirav", "nirav songInfoFragment next clicked 2");

                if (mInterface != null) {
                    // Direction 1 means next; the same sequence as the previous button follows.
                    mInterface.previousNextCheck(1);
                    Log.d("nirav", "nirav MainActivity changeSong called songInfoFragment next");
                    Log.d("nirav","nirav changeSong called from SongInfoFragment next");
                    MainFragment.dontUseShuffle = false;
                    mInterface.changeSong();
                    playPauseButton(true);

                }


                Log.d("nirav", "nirav songInfoFragment next clicked 3");
                setInfo();
                Log.d("nirav", "nirav songInfoFragment next clicked 4");

            }
        });

        shuffle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // After toggling, enabled() recomputes previous and next, since shuffle makes both
                // always available.
                if(shuffleOn){
                    shuffleOn = false;
                    shuffle.setImageResource(R.drawable.shuffle_disable);
                }
                else{
                    shuffleOn = true;
                    shuffle.setImageResource(R.drawable.shuffle);
                }

                enabled();
            }
        });

        loop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Cycles 0 to 1 to 2 and back to 0; any other value also goes to 0.
                if(loopCheck==0){
                    loopCheck = 1;
                    loop.setImageResource(R.drawable.loop_1);
                }

                else if(loopCheck==1) {
                    loopCheck = 2;
                    loop.setImageResource(R.drawable.loop_always);
                }
                else {
                    loopCheck = 0;
                    loop.setImageResource(R.drawable.loop_no);
                }

                enabled();
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // setProgress from seekbarRunnable and seekbarInitialize fires this too, with
                // fromUser false; the check keeps those updates from seeking the player again.
                if (fromUser) {
                    Log.d("nirav","nirav inside onProgressChanged");
                    if (mInterface != null) {
                        mInterface.changeMusicTime(progress);
                    }
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        return v;
    }

    /**
     * Does nothing when not attached to an activity. Any missing key reads as 0.
     */
    public void defineSharedPreferences(){
        if(getActivity()!=null) {
            // Read fresh on each call so the indices reflect what was last saved elsewhere in the
            // app.
            sharedPreferences = getActivity().getSharedPreferences(MainActivity.sharedPreferencesFile, Context.MODE_PRIVATE);
            indexAlbumListFragment = sharedPreferences.getInt("indexAlbumListFragment", 0);
            indexArtistListFragment = sharedPreferences.getInt("indexArtistListFragment", 0);
            indexMainFragment = sharedPreferences.getInt("indexMainFragment", 0);
            indexPlayListFragment = sharedPreferences.getInt("indexPlayListFragment", 0);
            lastSongPlayedFragment = sharedPreferences.getInt("lastSongPlayedFragment", 0);
            editor = sharedPreferences.edit();
        }
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host activity does not implement SongInfoInterface.
        mInterface = (SongInfoInterface) activity;
    }

    /**
     * seekBarTiming and maxDuration feed setProgress and setMax, and changeMusicTime receives the
     * bar's progress, so all three must share one time unit.
     */
    interface SongInfoInterface {
        boolean previousNextCheck(int direction);
        void changeSong();
        void photoOrVisualizer(boolean visual);
        void pauseSong();
        void changeMusicTime(int position);
        int seekBarTiming();
        int maxDuration();

    }


    boolean activityFlag;
    @Override
    public void onPause() {
        super.onPause();
        // The pending seekbarRunnable still runs once more, sees the flag false and stops posting
        // itself.
        activityFlag = false;
    }

    /**
     * Enabled state and icon change together; the null check covers calls made before onCreateView
     * has found the button.
     */
    public void changePreviousIcon(boolean value){
        if(previous!=null) {
            if(value) {
                previous.setEnabled(true);
                previous.setImageResource(R.drawable.previous_info);
            }
            else{
                previous.setEnabled(false);
                previous.setImageResource(R.drawable.previous_info_disabled);
            }
        }
    }

    public void changeNextIcon(boolean value){
        if(next!=null) {
            if(value) {
                next.setEnabled(true);
                next.setImageResource(R.drawable.next_info);
            }
            else{
                next.setEnabled(false);
                next.setImageResource(R.drawable.next_info_disabled);
            }
        }
    }

    /**
     * With shuffle off and loop at 0, the buttons follow the saved index of the last list played
     * against dataMainFragment.getListCount(). Example with 5 songs: index 0 gives previous off
     * and next on, index 4 gives previous on and next off, index 2 gives both on. With 1 song,
     * index 0 is both first and last, so both are off.
     */
    public void enabled(){
        if(previous!=null && next!=null) {
            defineSharedPreferences();
            // Loop values 1 and 2 count as looping; only 0 leads to the edge checks.
            if (!shuffleOn && loopCheck != 1 && loopCheck != 2) {
                if(dataMainFragment==null){
                    dataMainFragment = DataMainFragment.getInstance();
                }
                // A lastSongPlayedFragment outside 0 to 3 changes neither button.
                if (lastSongPlayedFragment == 0) {
                    // A one-song list: index 0 is also the last index, so neither direction is
                    // possible.
                    if(indexMainFragment==0 && indexMainFragment==dataMainFragment.getListCount()-1){
                        changePreviousIcon(false);
                        changeNextIcon(false);

                    }
                    else if(indexMainFragment==0){
                        changePreviousIcon(false);
                        changeNextIcon(true);
                    }
                    else if(indexMainFragment==dataMainFragment.getListCount()-1){
                        changePreviousIcon(true);
                        changeNextIcon(false);
                    }
                    else {
                        changePreviousIcon(true);
                        changeNextIcon(true);

                    }


                } else if
                        (lastSongPlayedFragment == 1) {
                            // Same edge logic for the artist-list index, still measured against
                            // dataMainFragment.getListCount().
                            if(indexArtistListFragment==0 && indexArtistListFragment==dataMainFragment.getListCount()-1){
                        changePreviousIcon(false);
                        changeNextIcon(false);

                    }
                    else if(indexArtistListFragment==0){
                        changePreviousIcon(false);
                        changeNextIcon(true);
                    }
                    else if(indexArtistListFragment==dataMainFragment.getListCount()-1){
                        changePreviousIcon(true);
                        changeNextIcon(false);
                    }
                    else {
                        changePreviousIcon(true);
                        changeNextIcon(true);

                    }

                } else if (lastSongPlayedFragment == 2) {
                    // Same edge logic for the album-list index.
                    if(indexAlbumListFragment==0 && indexAlbumListFragment==dataMainFragment.getListCount()-1){
                        changePreviousIcon(false);
                        changeNextIcon(false);

                    }
                    else if(indexAlbumListFragment==0){
                        changePreviousIcon(false);
                        changeNextIcon(true);
                    }
                    else if(indexAlbumListFragment==dataMainFragment.getListCount()-1){
                        changePreviousIcon(true);
                        changeNextIcon(false);
                    }
                    else {
                        changePreviousIcon(true);
                        changeNextIcon(true);

                    }

                } else if (lastSongPlayedFragment == 3) {
                    // Same edge logic for the playlist index.
                    if(indexPlayListFragment==0 && indexPlayListFragment==dataMainFragment.getListCount()-1){
                        changePreviousIcon(false);
                        changeNextIcon(false);

                    }
                    else if(indexPlayListFragment==0){
                        changePreviousIcon(false);
                        changeNextIcon(true);
                    }
                    else if(indexPlayListFragment==dataMainFragment.getListCount()-1){
                        changePreviousIcon(true);
                        changeNextIcon(false);
                    }
                    else {
                        changePreviousIcon(true);
                        changeNextIcon(true);

                    }

                }
            } else {
                // With shuffle or looping on, there is always a song to move to in either
                // direction.
                changePreviousIcon(true);
                changeNextIcon(true);
            }
        }
    }

    /**
     * Returns the saved index for the list last played, after reloading preferences; an unknown
     * lastSongPlayedFragment gives 0.
     */
    public int actualIndex(){
        int actualIndex=0;
        defineSharedPreferences();

        switch(lastSongPlayedFragment){
            case 0:
                actualIndex = indexMainFragment;
                break;
            case 1:
                actualIndex = indexArtistListFragment;
                break;
            case 2:
                actualIndex = indexAlbumListFragment;
                break;
            case 3:
                actualIndex = indexPlayListFragment;
                break;
            default:
                break;
        }
        return actualIndex;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Must be true before startSeekbarProgress, or the first run of seekbarRunnable stops at
        // once.
        activityFlag = true;
        // Refreshes text, button states and seek bar range before polling starts, so the first
        // progress value fits the new maximum.
        setInfo();

        startSeekbarProgress();

        // Icons are redrawn from the static modes, the visualizer field and MainService.paused,
        // because a recreated view starts with its layout defaults.
        defineSharedPreferences();
        if(visualizer){
            visual.setImageResource(R.drawable.visualizer);
        }
        else{
            visual.setImageResource(R.drawable.photo);
        }
        if(shuffleOn){
            shuffle.setImageResource(R.drawable.shuffle);
        }
        else{
            shuffle.setImageResource(R.drawable.shuffle_disable);
        }
        if(loopCheck==0){
            loop.setImageResource(R.drawable.loop_no);
        }
        else if(loopCheck==1){
            loop.setImageResource(R.drawable.loop_1);
        }
        else{
            loop.setImageResource(R.drawable.loop_always);
        }

        if(MainService.paused){
            pause.setImageResource(R.drawable.play_info);
        }
        else{
            pause.setImageResource(R.drawable.pause_info );
        }
    }

    /**
     * Created with the fragment on the main thread, so seekbarRunnable runs on that thread and may
     * touch views.
     */
    Handler mHandler = new Handler();
    Runnable seekbarRunnable = new Runnable() {
        @Override
        public void run() {
            // Re-posts itself every 1000 ms while the fragment is resumed and the service is bound
            // and playing; once any of these is false the chain ends until startSeekbarProgress
            // posts it again.
            if (activityFlag && MainService.isBound && MainService.isPlaying) {
                Log.d("nirav","nirav handler running");
                if(mInterface!=null && seekBar!=null) {
                    Log.d("nirav","nirav handler running and nothing is null");
                    // Fires onProgressChanged with fromUser false, so it only moves the bar and
                    // does not seek.
                    seekBar.setProgress(mInterface.seekBarTiming());
                }
                mHandler.postDelayed(this, 1000);
            } else {
                Log.d("nirav","nirav end of handler");
            }
        }
    };

    public void startSeekbarProgress() {
        // Posted rather than run directly, so the first update happens on the handler's next turn.
        mHandler.post(seekbarRunnable);
    }

    /**
     * Called from setInfo on every refresh so the range matches the current song's duration.
     */
    public void setMax(){
        Log.d("nirav","inside setMax");
        if(mInterface != null && seekBar!=null) {
            Log.d("nirav","inside setMax,,,value to be set is "+mInterface.maxDuration());
            seekBar.setMax(mInterface.maxDuration());
        }
    }

    public void seekbarInitialize(){
        if(seekBar!=null) {
            // Reset to 0 so a new song does not start showing the old position; this does not
            // seek, as fromUser is false.
            seekBar.setProgress(0);
        }
    }

    /**
     * Order matters: the bar is zeroed before enabled() and setMax update it for the new song,
     * then the name and artist are written. The text views are null-checked because setInfo can be
     * called before onCreateView.
     */
    public void setInfo(){

        Log.d("nirav", "nirav SongInfoFragment setInfo method");


        if(dataMainFragment==null) {
            dataMainFragment = DataMainFragment.getInstance();
        }
        seekbarInitialize();
        enabled();
        setMax();
        if (songName != null) {
            songName.setText(dataMainFragment.getName());
        }

        if (songArtist != null) {
            songArtist.setText(dataMainFragment.getArtist());
        }


    }

    /**
     * true shows the pause icon (song playing) and false shows the play icon; a call before the
     * view exists is only logged.
     */
    public void playPauseButton(boolean playing){
        if(pause==null){
            Log.d("nirav:","nirav: SongInfoFragment playPauseButton null");
        }
        else {
            if (playing) {
                Log.d("nirav", "nirav playPauseChange PAUSE " + playing);
                pause.setImageResource(R.drawable.pause_info);
            } else {
                Log.d("nirav", "nirav playPauseChange PLAY " + playing);
                pause.setImageResource(R.drawable.play_info);
            }
        }
    }
}
