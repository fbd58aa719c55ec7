/*
 * Holds one album row as read from MediaStore: id, name, art path, bitmap, track count and artist.
 * Only the bitmap can change after construction.
 */
package com.alberio.dhol.musicplayer;

import android.graphics.Bitmap;

public class AlbumItem {

    long albumID;
    Bitmap albumImage;
    /**
     * albumImageString keeps the ALBUM_ART column value as read from the cursor, separately from
     * the decoded bitmap.
     */
    String albumName,albumImageString;
    int albumTracks;
    String alubumArtistName;

    public AlbumItem(long id,String albumNameTemp,String imageString,Bitmap image,int albumTracksTemp, String alubumArtistNameTemp){
        albumID=id;
        albumImageString=imageString;
        albumImage=image;
        albumName=albumNameTemp;
        albumTracks=albumTracksTemp;
        alubumArtistName=alubumArtistNameTemp;
    }

    public long getAlbumID(){
        return albumID;
    }

    public String getAlbumName(){
        return albumName;
    }

    /**
     * Replaces the bitmap in place; the grid shows it once the adapter is notified.
     */
    public void setAlbumImage(Bitmap image){
        albumImage=image;
    }

    public Bitmap getAlbumImage(){
        return albumImage;
    }

    public int getAlbumTracks(){
        return albumTracks;
    }

    public String getAlubumArtistName(){
        return alubumArtistName;
    }

    public String getAlbumImageString(){
        return albumImageString;
    }
}
