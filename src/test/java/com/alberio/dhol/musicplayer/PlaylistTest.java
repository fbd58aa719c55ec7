/*
 * Exercises the playlists tab, page 3 of the main pager, through the views and dialogs a user
 * touches, and checks each result both in the grid and in the MediaStore playlist tables. create
 * taps the add tile and answers the name dialog. delete checks rows, then presses the action
 * mode's delete item directly. count reads how many rows the provider returns. The add tile sits
 * at position 0, so a playlist's grid position is one more than its index among stored playlists,
 * and the asserts rely on that throughout.
 */
package com.alberio.dhol.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ActionMode;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

public class PlaylistTest extends AppTest {

    /**
     * Titles sort as Akhiyan, Boliyan, Mitran, so indices 0 to 2 of the activity's song list
     * follow this order, and the second test's member insert depends on it.
     */
    static final String[] SONGS = {"Bhangra Boys/Dhol Nights/Akhiyan", "Bhangra Boys/Dhol Nights/Boliyan", "Mela Queen/Village Fair/Mitran"};

    GridView playlists() {
        return activity.mainPagerAdapter.getItem(3).getView().findViewById(R.id.gridview);
    }

    void create(String name) {
        tap(playlists(), 0);
        answer(name, DialogInterface.BUTTON_POSITIVE);
    }

    /** Selects the rows as a long press does, then presses the action mode's delete. */
    void delete(AbsListView list, int... positions) throws Exception {
        layout();
        for (int position : positions) {
            // In modal multi-choice mode, checking an item starts the action mode if it is not
            // already running, just as a long press would.
            list.setItemChecked(position, true);
        }
        // The action mode and its callback are private to AbsListView, so reflection reaches them
        // to press delete without a menu on screen.
        Field modeField = AbsListView.class.getDeclaredField("mChoiceActionMode");
        modeField.setAccessible(true);
        Field callbackField = AbsListView.class.getDeclaredField("mMultiChoiceModeCallback");
        callbackField.setAccessible(true);
        ((ActionMode.Callback) callbackField.get(list)).onActionItemClicked((ActionMode) modeField.get(list), new RoboMenuItem(R.id.delete));
        Host.settle();
    }

    int count(Uri uri) {
        try (Cursor cursor = activity.getContentResolver().query(uri, null, null, null, null)) {
            return cursor.getCount();
        }
    }

    @Test
    public void createRefuseAndDeletePlaylists() throws Exception {
        start(SONGS);
        // The grid now holds the add tile and Road Trip, so the new playlist is at position 1 with
        // zero tracks.
        create("Road Trip");
        assertEquals(2, playlists().getCount());
        assertEquals("Road Trip", text(playlists(), 1, R.id.playlist_name));
        assertEquals("0", text(playlists(), 1, R.id.playlist_tracks));

        create("");
        assertEquals("Enter a valid name", ShadowToast.getTextOfLatestToast());
        // This name differs from Road Trip only in case, so the duplicate check ignores case.
        create("road TRIP");
        assertEquals("Playlist with same name already exists", ShadowToast.getTextOfLatestToast());
        create("Wedding");
        assertEquals(3, playlists().getCount());
        // There are three grid cells but only two provider rows, since the add tile is not stored.
        assertEquals(2, count(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI));

        // A row recycled from the add tile loses its scaling and gradient.
        ImageView recycled = playlists().getAdapter().getView(1, playlists().getAdapter().getView(0, null, playlists()), playlists()).findViewById(R.id.playlist_image);
        assertEquals(ImageView.ScaleType.CENTER_CROP, recycled.getScaleType());
        assertNull(recycled.getBackground());

        // Checks the add tile and Road Trip together, but only Road Trip goes: the tile stays at
        // 0, Wedding moves to 1 and the static selection flag is cleared.
        delete(playlists(), 0, 1);
        assertEquals(2, playlists().getCount());
        assertEquals("Wedding", text(playlists(), 1, R.id.playlist_name));
        assertEquals(1, count(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI));
        assertFalse(PlaylistFragment.checkboxCheck);
    }

    @Test
    public void playlistSongsPlayAddAndRemove() throws Exception {
        start(SONGS);
        create("Road Trip");
        long id = ((PlaylistFragment) activity.mainPagerAdapter.getItem(3)).checkPlaylistId("Road Trip");
        Uri members = MediaStore.Audio.Playlists.Members.getContentUri("external", id);
        ContentValues member = new ContentValues();
        // Inserted straight into the members table at play order 1, outside the UI, so the open
        // list must read it from the provider.
        member.put("audio_id", activity.arrayListMainFragment.get(1).getSongID());
        member.put("play_order", 1);
        activity.getContentResolver().insert(members, member);

        tap(playlists(), 1);
        PlaylistFragmentList open = activity.playlistFragmentList;
        ListView songs = open.getView().findViewById(R.id.list);
        assertEquals(1, songs.getCount());
        assertEquals("Boliyan", text(songs, 0, R.id.name));
        tap(songs, 0);
        // Playing from a playlist stores 3, the playlists page, as the fragment the last song came
        // from.
        assertEquals(3, activity.getSharedPreferences(MainActivity.sharedPreferencesFile, 0).getInt("lastSongPlayedFragment", -1));
        assertEquals("Boliyan", activity.smallFragment.name.getText().toString());

        open.addSongs.performClick();
        Host.settle();
        AddSongsToPlaylist add = activity.addSongsToPlaylist;
        ListView all = add.getView().findViewById(R.id.listview);
        // Row 1 is Boliyan, already a member, so it is drawn ticked and disabled. Tapping it below
        // changes nothing, as the count of two after OK shows.
        CheckBox locked = all.getAdapter().getView(1, null, all).findViewById(R.id.checkbox);
        assertTrue(locked.isChecked());
        assertFalse(locked.isEnabled());
        tap(all, 1);
        tap(all, 2);
        // The tick stays when the row is drawn again after scrolling.
        assertTrue(((CheckBox) all.getAdapter().getView(2, null, all).findViewById(R.id.checkbox)).isChecked());
        add.onOptionsItemSelected(new RoboMenuItem(R.id.ok));
        Host.settle();
        songs = activity.playlistFragmentList.getView().findViewById(R.id.list);
        assertEquals(2, songs.getCount());
        assertEquals("Mitran", text(songs, 1, R.id.name));
        assertEquals(2, count(members));
        // Mitran joins after Boliyan's order of 1, so its play order is 2.
        try (Cursor cursor = activity.getContentResolver().query(members, new String[]{"play_order"}, "audio_id = ?",
                new String[]{String.valueOf(activity.arrayListMainFragment.get(2).getSongID())}, null)) {
            cursor.moveToFirst();
            assertEquals(2, cursor.getInt(0));
        }

        delete(songs, 0);
        assertEquals(1, songs.getCount());
        assertEquals("Mitran", text(songs, 0, R.id.name));
        assertEquals(1, count(members));

        // A song handed to the open list, as Add songs does, is drawn.
        activity.playlistFragmentList.addSongToDisplay(activity.arrayListMainFragment.get(0));
        assertEquals("Akhiyan", text(songs, 1, R.id.name));
    }

    @Test
    public void aLongPressInAScrolledGridDeletesThatPlaylist() throws Exception {
        start(SONGS);
        PlaylistFragment fragment = (PlaylistFragment) activity.mainPagerAdapter.getItem(3);
        // Forty playlists plus the add tile make 41 cells, so List n sits at position n.
        for (int i = 1; i <= 40; i++) {
            fragment.createNewPlaylist("List " + i);
        }
        activity.mainViewPager.setCurrentItem(3);
        layout();
        playlists().setSelection(36);
        layout();
        assertTrue(playlists().getFirstVisiblePosition() > 0);

        delete(playlists(), 38);
        // The count drops from 41 to 40 and List 39 moves into position 38, so the playlist at
        // adapter position 38 was removed, not the visible child with that index.
        assertEquals(40, playlists().getCount());
        assertEquals(-1, fragment.checkPlaylistId("List 38"));
        assertEquals("List 39", text(playlists(), 38, R.id.playlist_name));
    }
}
