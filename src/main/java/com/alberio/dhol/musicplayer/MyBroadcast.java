/*
 * Handles the previous, pause, next and stop actions sent as intents, and forwards each one to the
 * MainService given to the constructor. Every public method first reloads four stored list
 * positions from shared preferences. The stored value lastSongPlayedFragment (0 to 3) picks which
 * of those four positions is current. For previous and next, the new position is computed from the
 * DataMainFragment singleton and written back under the matching key before the service is asked
 * to play. A receiver built with the no-argument constructor has no service, so its onReceive only
 * logs.
 */
package com.alberio.dhol.musicplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;

public class MyBroadcast extends BroadcastReceiver {

    /**
     * Null when the no-argument constructor is used; defineSharedPreferences and every action
     * branch in onReceive depend on it being set.
     */
    MainService mContext;
    DataMainFragment dataMainFragment;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    /**
     * Mirror the preference keys of the same names and are refreshed on each call to
     * defineSharedPreferences.
     */
    int indexArtistListFragment, indexAlbumListFragment, indexMainFragment, indexPlayListFragment;

    /**
     * Selects the current position: 0 uses indexMainFragment, 1 indexArtistListFragment, 2
     * indexAlbumListFragment and 3 indexPlayListFragment.
     */
    int lastSongPlayedFragment;

    public MyBroadcast() {
    }

    public MyBroadcast(MainService context) {
        mContext = context;
    }

    /**
     * Returns the stored position for the current source; a source value outside 0 to 3 gives 0.
     */
    public int actualIndex() {
        defineSharedPreferences();

        int indexToCheck = 0;
        switch (lastSongPlayedFragment) {
            case 0:
                indexToCheck = indexMainFragment;
                break;
            case 1:
                indexToCheck = indexArtistListFragment;
                break;
            case 2:
                indexToCheck = indexAlbumListFragment;
                break;
            case 3:
                indexToCheck = indexPlayListFragment;
                break;
        }

        return indexToCheck;
    }

    /**
     * Returns true unless the current source's stored position equals the last index of
     * dataMainFragment's list count. For example, a count of 10 and a stored position of 9 gives
     * false, while position 4 gives true.
     */
    public boolean lasstSongCheck() {
        boolean check = false;
        int lastValue;

        if (dataMainFragment == null) {
            dataMainFragment = DataMainFragment.getInstance();
        }

        defineSharedPreferences();

        switch (lastSongPlayedFragment) {
            case 0:
                lastValue = dataMainFragment.getListCount() - 1;
                if (indexMainFragment != lastValue) {
                    check = true;

                }
                break;

            case 1:
                lastValue = dataMainFragment.getListCount() - 1;
                if (indexArtistListFragment != lastValue) {
                    check = true;
                }
                break;

            case 2:
                lastValue = dataMainFragment.getListCount() - 1;
                if (indexAlbumListFragment != lastValue) {
                    check = true;
                }
                break;

            case 3:
                lastValue = dataMainFragment.getListCount() - 1;
                if (indexPlayListFragment != lastValue) {
                    check = true;
                }

                break;

            // An unknown source value is treated as not being at the last song.
            default:
                check = true;
        }

        return check;

    }

    /**
     * Rereads the preferences on every call, so values written by changeIndex or elsewhere are
     * picked up. Without a service, the fields keep their earlier values (0 at first) and editor
     * stays null.
     */
    public void defineSharedPreferences() {

        if (mContext != null) {
            sharedPreferences = mContext.getSharedPreferences(MainActivity.sharedPreferencesFile, Context.MODE_PRIVATE);
            indexAlbumListFragment = sharedPreferences.getInt("indexAlbumListFragment", 0);
            indexArtistListFragment = sharedPreferences.getInt("indexArtistListFragment", 0);
            indexMainFragment = sharedPreferences.getInt("indexMainFragment", 0);
            indexPlayListFragment = sharedPreferences.getInt("indexPlayListFragment", 0);

            lastSongPlayedFragment = sharedPreferences.getInt("lastSongPlayedFragment", 0);
            editor = sharedPreferences.edit();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        defineSharedPreferences();
        Log.d("playerlog", "playerlog onReceive"+context+" "+intent);
        // A null intent or a missing service is checked before any action branch, so the branches
        // below can call mContext directly; unknown actions fall through and do nothing.
        if (intent == null) {
            Log.d("playerlog", "playerlog intent is null");
        } else if (mContext == null) {
            Log.d("playerlog", "playerlog mContext is null");
        } else if ("previous_clicked".equals(intent.getAction())) {
            if (mContext != null) {

                Log.d("playerlog", "playerlog previous clicked");


                // The service is told to play only when a new position was chosen; at an end of
                // the list with no wrap, nothing happens.
                if (arrayListPreviousNextSongCheck(-1)) {
                    MainFragment.dontUseShuffle = false;

                    mContext.playMusic();

                    mContext.songChangedFromNotification();
                }

            }

        } else if ("pause_clicked".equals(intent.getAction())) {
            if (mContext != null) {
                Log.d("playerlog", "playerlog pause clicked");

                // Pause goes straight to the service without touching any stored position.
                mContext.pauseSongFromNotification();
            }
        } else if ("next_clicked".equals(intent.getAction())) {
            if (mContext != null) {

                Log.d("playerlog", "playerlog next clicked");

                if (arrayListPreviousNextSongCheck(1)) {
                    MainFragment.dontUseShuffle = false;

                    mContext.playMusic();

                    mContext.songChangedFromNotification();

                }

            }
        } else if ("stop_clicked".equals(intent.getAction())) {
            if (mContext != null) {
                // The shuffle override flag is reset before the service is ended, as it is on
                // previous and next.
                MainFragment.dontUseShuffle = false;
                Log.d("playerlog", "playerlog stop clicked");
                mContext.endService();
            }
        }
    }

    /**
     * check < 0 means previous and anything else means next. Returns whether the caller should
     * play. The starting position comes from dataMainFragment.getIndex(), and the result is stored
     * under the current source's key.
     */
    public boolean arrayListPreviousNextSongCheck(int check) {
        boolean value = true;

        defineSharedPreferences();

        if (dataMainFragment == null) {
            dataMainFragment = DataMainFragment.getInstance();
        }
        // This branch returns true, so the caller still calls playMusic.
        if (SongInfoFragment.loopCheck == 1) {
            // loop mode 1 leaves the stored index unchanged
        } else if (SongInfoFragment.shuffleOn) {
            // In shuffle mode the choice is left to shuffleMusic and the result is always true.
            dataMainFragment.shuffleMusic();
        } else {

            ArrayList<RowItem> arrayList = dataMainFragment.getArrayList();

            // With no list there is nothing to move through, so playback is not triggered.
            if (arrayList == null)
                value = false;
            else {
                int size = arrayList.size();

                int index = dataMainFragment.getIndex();
                if (check < 0) {
                    // Loop mode 2 wraps around. For example, previous at index 0 in a list of 5
                    // stores 4; without loop mode 2 it returns false.
                    if (SongInfoFragment.loopCheck == 2 && index == 0) {
                        index = size - 1;
                        changeIndex(index);
                    } else if (index > 0) {
                        index--;
                        changeIndex(index);
                    } else
                        value = false;
                } else {
                    // Next at index 4 in a list of 5 stores 0 under loop mode 2; otherwise it
                    // returns false.
                    if (SongInfoFragment.loopCheck == 2 && index == size - 1) {
                        index = 0;
                        changeIndex(index);
                    } else if (index < size - 1) {
                        index++;
                        changeIndex(index);
                    } else
                        value = false;
                }
            }
        }

        return value;
    }

    /**
     * Writes the value under the key chosen by lastSongPlayedFragment. A source value outside 0 to
     * 3 writes nothing, but still commits.
     */
    public void changeIndex(int value) {
        defineSharedPreferences();
        if (lastSongPlayedFragment == 0) {
            editor.putInt("indexMainFragment", value);
        } else if (lastSongPlayedFragment == 1) {
            editor.putInt("indexArtistListFragment", value);
        } else if (lastSongPlayedFragment == 2) {
            editor.putInt("indexAlbumListFragment", value);
        } else if (lastSongPlayedFragment == 3) {
            editor.putInt("indexPlayListFragment", value);
        }
        // commit writes synchronously, so a read of the preferences straight after this call sees
        // the new position.
        editor.commit();
    }
}
