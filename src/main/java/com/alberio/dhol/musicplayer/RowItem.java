/*
 * Holds the data for one song row: title, artist, album, file path, icon bitmap, an image string
 * and the song, artist and album IDs, all given to the constructor. Only the icon has a setter.
 */
package com.alberio.dhol.musicplayer;

import android.graphics.Bitmap;

import java.io.Serializable;

public class RowItem implements Serializable {

    String name, artist, album;
    Bitmap icon;
    Long songID, artistID, albumID;
    String filePath, imageString;
    int searchMatch = 0;
    int pos = 0;

    /**
     * Argument order differs from field order: the icon comes second and the artist third, then
     * path, album, the three IDs and the image string.
     */
    public RowItem(String naam, Bitmap ic, String arti, String path, String albu, Long songId, Long artistId, Long albumId, String imageAsString) {
        name = naam;
        icon = ic;
        artist = arti;
        filePath = path;
        album = albu;
        songID = songId;
        artistID = artistId;
        albumID = albumId;
        imageString = imageAsString;
    }

    public String getSongName() {
        return name;
    }

    public Bitmap getSongIcon() {
        return icon;
    }

    public void setSongIcon(Bitmap image) {
        icon = image;
    }

    public String getImageString() {
        return imageString;
    }

    public String getSongArtist() {
        return artist;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getAlbum(){
        return album;
    }

    public Long getArtistID() {
        return artistID;
    }

    public Long getAlbumID() {
        return albumID;
    }

    public Long getSongID() {
        return songID;
    }

}
