/*
 * Keeps song names, artists, images and paths in four static arrays indexed alike, so every
 * instance shares one table. setSize replaces all four arrays and drops earlier entries, setInfo
 * ignores a position outside 0 to maxi-1, and the getters do no range check.
 */
package com.alberio.dhol.musicplayer;

import android.graphics.Bitmap;

public class DataClass {

    static int maxi;
    static String names[];
    static Bitmap images[];
    static String paths[];

    static String artists[];

    public void setSize(int size) {
        maxi = size;
        names = new String[maxi];
        artists = new String[maxi];
        images = new Bitmap[maxi];
        paths = new String[maxi];
    }

    public void setInfo(int position, String path, String name, String artist, Bitmap image) {
        if (position >= 0 && position < maxi) {
            paths[position] = path;
            names[position] = name;
            artists[position] = artist;
            images[position] = image;
        }
    }

    /**
     * Before any setSize the array is null and this throws NullPointerException; an index out of
     * range throws ArrayIndexOutOfBoundsException.
     */
    public String getName(int index) {
        return names[index];
    }

    public String getArtist(int index) {
        return artists[index];
    }

    public Bitmap getImage(int index) {
        return images[index];
    }

    public String getPath(int index) {
        return paths[index];
    }
}
