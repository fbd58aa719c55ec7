/*
 * Holds the data for one playlist row: image, id, name, path, track count and an album id. Only
 * the image and the track count can change after construction. PlaylistAdapter reads the name,
 * count and image to fill a row.
 */
package com.alberio.dhol.musicplayer;

import android.graphics.Bitmap;

public class PlayListItem {

    Bitmap playlistImage;
    long playlistId;
    String playlistName;
    String playlistPath;
    int playlistTracks;
    long albumID;

    public PlayListItem(Bitmap playlistImage, long playlistId, String playlistName, String playlistPath, int playlistTracks, long albumID) {
        this.playlistImage = playlistImage;
        this.playlistId = playlistId;
        this.playlistName = playlistName;
        this.playlistPath = playlistPath;
        this.playlistTracks = playlistTracks;
        this.albumID = albumID;



    }

    public Bitmap getPlaylistImage() {
        return playlistImage;
    }

    public void setPlaylistImage(Bitmap playlistImage) {
        this.playlistImage = playlistImage;
    }

    public long getPlaylistId() {
        return playlistId;
    }

    public String getPlaylistName() {
        return playlistName;
    }

    public String getPlaylistPath() {
        return playlistPath;
    }

    public int getPlaylistTracks() {
        return playlistTracks;
    }

    /**
     * Adds one per call. The adapter shows the count only once it is zero or more.
     */
    public void incrementPlaylistTracks(){
        playlistTracks++;
    }

    public long getAlbumID() {
        return albumID;
    }
}
