/*
 * Holds one artist's data for the artist grid: the MediaStore id, name, thumbnail bitmap, album
 * and track counts, and the art path the thumbnail came from. Only the image can change after
 * construction, through setArtistImage.
 */
package com.alberio.dhol.musicplayer;

import android.graphics.Bitmap;

public class ArtistItem {

    /**
     * Boxed from the constructor's long argument, so getArtistID returns a Long.
     */
    Long artistID;
    String artistName;
    Bitmap artistImage;
    int artistAlbumsCount;
    int artistTracks;
    String artistImageString;

    public ArtistItem(long artistID,String artistName, Bitmap artistImage,int artistAlbumsCount,int artistTracks, String artistImageString){

        this.artistID = artistID;
        this.artistName = artistName;
        this.artistImage = artistImage;
        this.artistAlbumsCount = artistAlbumsCount;
        this.artistTracks = artistTracks;
        this.artistImageString = artistImageString;

    }



    public Long getArtistID() {
        return artistID;
    }

    public String getArtistName() {
        return artistName;
    }

    public Bitmap getArtistImage() {
        return artistImage;
    }

    public void setArtistImage(Bitmap artistImage) {
        this.artistImage = artistImage;
    }

    /**
     * Returns the album count given at construction, which ArtistAdapter uses to choose "album" or
     * "albums".
     */
    public int getArtistAlbums() {
        return artistAlbumsCount;
    }

    public int getArtistTracks() {
        return artistTracks;
    }

    public String getArtistImageString() {
        return artistImageString;
    }
}
