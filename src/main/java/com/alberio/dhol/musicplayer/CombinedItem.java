/*
 * Holds one combined search result, which is a song, an artist or an album. Each of the three
 * filled constructors sets only the fields of its kind and leaves the rest null or 0. searchMatch
 * says which kind the item is and queryRequest holds the text it matched; CombinedAdapter reads
 * both when it draws the row.
 */
package com.alberio.dhol.musicplayer;

import android.graphics.Bitmap;

public class CombinedItem {

    String songName;
    String artist;
    String album;
    String filePath;
    Long artistID;
    Long albumID;
    Bitmap songIcon;
    Bitmap artistImage;
    Bitmap albumImage;
    String songImageString;
    String artistImageString;
    String albumImageString;
    int artistTracks;
    int artistAlbumsCount;
    int albumTracks;
    String alubumArtistName;
    /**
     * CombinedAdapter reads 0 as song, 1 as artist and 2 as album. No constructor sets it, so an
     * artist or album item must have it set to 1 or 2 before display; left at 0, the adapter gets
     * a null song name as title and throws.
     */
    int searchMatch = 0;
    int pos = 0;
    /**
     * Null until set; CombinedAdapter lowercases it for every row it draws, so each displayed item
     * needs it.
     */
    String queryRequest = null;

    public CombinedItem() {
    }

    /**
     * Song result: the artist name goes to artist, the same field the artist constructor uses, and
     * the encoded picture goes to songImageString.
     */
    public CombinedItem(String naam, Bitmap ic, String arti, String path, String albu, Long artistId, Long albumId, String imageString) {
        this.songName = naam;
        this.songIcon = ic;
        this.artist = arti;
        this.filePath = path;
        this.album = albu;
        this.artistID = artistId;
        this.albumID = albumId;
        this.songImageString = imageString;
    }

    /**
     * Artist result: albums and songs become artistAlbumsCount and artistTracks; no album or song
     * fields are set.
     */
    public CombinedItem(long artID, String artistName, Bitmap artImage, int albums, int songs, String artistImageString) {
        this.artistID = artID;
        this.artist = artistName;
        this.artistImage = artImage;
        this.artistAlbumsCount = albums;
        this.artistTracks = songs;
        this.artistImageString = artistImageString;
    }


    /**
     * Album result, told apart from the artist constructor by its third parameter, a String here
     * against a Bitmap there. The album's artist goes to alubumArtistName, so getArtistName stays
     * null for albums.
     */
    public CombinedItem(long albID, String abmName, String imageString, Bitmap abmCover, int tracks, String albumArtistName) {
        this.albumID = albID;
        this.albumImageString = imageString;
        this.albumImage = abmCover;
        this.album = abmName;
        this.albumTracks = tracks;
        this.alubumArtistName = albumArtistName;

    }
    public void setSongName(String songname) {
        songName = songname;
    }

    public void setSongIcon(Bitmap icon) {
        songIcon = icon;
    }

    public void setImageString(String image) {
        songImageString = image;
    }

    public void setArtistName(String name) {
        artist = name;
    }

    public void setFilePath(String path) {
        filePath = path;
    }

    public void setAlbumName(String albumName) {
        album = albumName;
    }

    public void setArtistID(Long artid) {
        artistID = artid;
    }

    public void setAlbumID(Long albId) {
        albumID = albId;
    }

    public void setArtistImage(Bitmap artImage) {
        artistImage = artImage;
    }

    public void setArtistAlbums(int artAlbCount) {
        artistAlbumsCount = artAlbCount;
    }

    public void setArtistTracks(int artTracks) {
        artistTracks = artTracks;
    }

    public void setAlbumImage(Bitmap albImage) {
        albumImage = albImage;
    }

    public void setAlbumTracks(int albTracks) {
        albumTracks = albTracks;
    }

    public void setAlubumArtistName(String albArtName) {
        alubumArtistName = albArtName;
    }

    public void setAlbumImageString(String albImgString) {
        albumImageString = albImgString;
    }

    public String getSongName() {
        return songName;
    }

    public Bitmap getSongIcon() {
        return songIcon;
    }

    public String getImageString() {
        return songImageString;
    }

    public String getArtistName() {
        return artist;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getAlbumName() {
        return album;
    }

    public Long getArtistID() {
        return artistID;
    }

    public Long getAlbumID() {
        return albumID;
    }

    public Bitmap getArtistImage() {
        return artistImage;
    }

    public int getArtistAlbums() {
        return artistAlbumsCount;
    }

    public int getArtistTracks() {
        return artistTracks;
    }

    public Bitmap getAlbumImage() {
        return albumImage;
    }

    public int getAlbumTracks() {
        return albumTracks;
    }

    public String getAlubumArtistName() {
        return alubumArtistName;
    }

    public String getAlbumImageString() {
        return albumImageString;
    }
}
