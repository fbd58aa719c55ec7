/*
 * Keeps one lazily created MediaPlayer that every caller of getMediaPlayerInstance shares.
 */
package com.alberio.dhol.musicplayer;

import android.media.MediaPlayer;

public class MyMediaPlayer {

    static MediaPlayer mp = null;

    private MyMediaPlayer(){}

    public static MediaPlayer getMediaPlayerInstance(){
         if (mp == null)
             mp = new MediaPlayer();

        return mp;
    }

}
