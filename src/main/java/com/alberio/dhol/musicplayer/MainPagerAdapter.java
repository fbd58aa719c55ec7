/*
 * Supplies the four top-level tabs of the main screen to a ViewPager: all tracks, artists, albums
 * and playlists. All four fragments are created once in the constructor, and getItem returns the
 * same instance for a position every time.
 */
package com.alberio.dhol.musicplayer;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Log;

public class MainPagerAdapter extends FragmentStatePagerAdapter {

    String[] tabTitles = new String[]{"All Tracks","Artists","Albums","PlayLists"};
    Fragment mainFragment;
    Fragment artistFragment;
    Fragment albumFragment;
    Fragment playlistFragment;
    public MainPagerAdapter(FragmentManager fm) {
        super(fm);
        Log.d("arjun","arjun MainPagerAdapter constructor");
        mainFragment = new MainFragment();
        artistFragment = new ArtistFragment();
        albumFragment = new AlbumFragment();
        playlistFragment = new PlaylistFragment();

    }

    /**
     * Positions outside 0–3 fall through to null, and getCount keeps the pager within that range.
     */
    @Override
    public Fragment getItem(int position) {
        Log.d("arjun","arjun MainPagerAdapter getItem");
        Fragment fragment = null;
        switch (position){
            case 0:
                fragment = mainFragment;
                break;
            case 1:
                fragment = artistFragment;
                break;
            case 2:
                fragment =  albumFragment;
                break;
            case 3:
                fragment = playlistFragment;
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return 4;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles use the same order as the switch in getItem.
        return tabTitles[position];
    }
}
