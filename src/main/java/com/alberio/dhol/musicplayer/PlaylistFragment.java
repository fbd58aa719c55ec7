/*
 * Lists the device's audio playlists from MediaStore in a grid whose first tile is an "Add
 * Playlist" entry, and lets the user open, create or delete playlists. onAttach keeps the activity
 * both as a PlaylistInterface and as MainActivity, onCreateView wires the grid's listeners, and
 * onActivityCreated starts LoadList to build arrayPlaylist off the main thread and attach a
 * PlaylistAdapter when it finishes. For each playlist, fetchPlaylistImage passes its results back
 * through the shared fields image, tracks and albumID, which the caller reads right after the
 * call. Long-pressing starts a multi-choice mode that collects checked playlists in templist for
 * removePlaylists, while tapping the first tile leads through showDialog, createNewPlaylist and
 * checkPlaylistId.
 */
package com.alberio.dhol.musicplayer;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.Loader;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Toast;

import java.util.ArrayList;

public class PlaylistFragment extends Fragment {

    /**
     * Set from the attached activity in onAttach; tile taps report the chosen playlist through it,
     * and the action mode turns tab switching off and back on through it.
     */
    PlaylistInterface playlistInterface;
    GridView gridView;
    ArrayList<PlayListItem> arrayPlaylist;
    /**
     * Member count of the playlist most recently passed to fetchPlaylistImage; LoadList resets it
     * to 0 before each row.
     */
    int tracks;
    PlaylistAdapter playlistAdapter;
    ContentResolver contentResolver;
    PlayListItem playListItem;
    /**
     * True only while the multi-choice action mode is open, and taps are ignored meanwhile; being
     * static, the flag is shared by every instance of the fragment.
     */
    static boolean checkboxCheck = false;
    Loader loader;
    int loaderID = 30;
    /**
     * Per-row values that LoadList reads from the playlist cursor and passes on to the fetch and
     * to PlayListItem.
     */
    long playlistID;
    String name;
    String path;
    /**
     * Output of fetchPlaylistImage: the art of the first member's album, or the default image when
     * no cached art exists.
     */
    Bitmap image;
    Bitmap defaultImage;
    Bitmap addImage;
    LoadList loadList;
    MainActivity mainActivity;
    DataMainFragment dataMainFragment;
    /**
     * Album of the first member, by lowercased title, of the last playlist fetched; it stays 0 for
     * an empty playlist because LoadList resets it before each row.
     */
    long albumID;
    /**
     * Last checkbox handled by removeCheckboxVisibility; checkboxVisible reads it.
     */
    CheckBox checkBox;
    static boolean playlistLoadComplete = false;
    /**
     * Playlists checked in the current action mode. It is cleared when a mode starts and read by
     * removePlaylists.
     */
    ArrayList<PlayListItem> templist;
    SharedPreferences sharedPreferences;

    /**
     * Reads MainActivity's static default image again on each call, so a later change there
     * reaches the next playlist built.
     */
    public void defaultWallpaper() {
        defaultImage = MainActivity.defaultImage;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("jordan", "jordan onCreate PlaylistFragment");
        arrayPlaylist = new ArrayList<>();
        templist = new ArrayList<>();
        // Decoded once and used as the art of the Add tile at position 0.
        addImage = BitmapFactory.decodeResource(getResources(), R.drawable.add);
    }
    /**
     * Does nothing until LoadList's onPostExecute has created the adapter.
     */
    public void changesOccured() {
        if (playlistAdapter != null) {
            playlistAdapter.notifyDataSetChanged();
        }
    }



    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d("jordan", "jordan onActivityCreated PlaylistFragment");
        // onAttach runs before this and sets mainActivity, so loading starts only when an activity
        // is attached.
        if (mainActivity != null) {
            loadList = new LoadList();
            loadList.execute();
        }
    }

    /**
     * After cancel(true) AsyncTask calls onCancelled instead of onPostExecute, so the adapter is
     * not set; onCancelled closes the cursor.
     */
    public void removeAsyncTaskPlaylist() {
        if (loadList != null) {
            loadList.cancel(true);
        }
    }

    /**
     * Queries the members of playlist id sorted by lowercased title, sets tracks to their count,
     * and takes image from DataMainFragment's bitmap cache for the album of the first member,
     * using the default image when the cache has none or the playlist is empty.
     */
    public void fetchPlaylistImage(String name, long id) {
        Uri playListUri = MediaStore.Audio.Playlists.Members.getContentUri(
                "external", id);
        // The fragment's own activity is preferred and mainActivity is the fallback; with neither,
        // image, tracks and albumID keep their earlier values.
        if (getActivity() != null || mainActivity != null) {
            if (getActivity() != null)
                contentResolver = getActivity().getContentResolver();
            else
                contentResolver = mainActivity.getContentResolver();
            Cursor cursor = contentResolver.query(playListUri, null, null, null,
                    "lower(" + MediaStore.Audio.Playlists.Members.TITLE + ")");
            image = null;
            // The count is taken before the cursor moves, so an empty playlist gives 0 tracks and
            // skips the art lookup.
            tracks = cursor.getCount();
            if (cursor.moveToNext()) {
                if (dataMainFragment == null)
                    dataMainFragment = DataMainFragment.getInstance();
                // Example: members titled "beta" and "Alpha" sort as alpha, beta under lower(), so
                // Alpha's album supplies the tile art.
                albumID = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
                image = dataMainFragment.getValueFromHashMapBitmap(albumID);
                if (image == null) {
                    defaultWallpaper();
                    image = defaultImage;
                }
            }
            cursor.close();
            // Covers a playlist with no members, where the loop above never set image.
            if (image == null) {
                defaultWallpaper();
                image = defaultImage;
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        playlistLoadComplete = false;
    }

    /**
     * Builds the tile list in doInBackground and hands it to a new adapter on the main thread in
     * onPostExecute; the cursor is a field so that onCancelled can close it too.
     */
    class LoadList extends AsyncTask<Void, Void, Void> {

        Cursor myCursor;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.d("jordan", "jordan LoadAsyncTask PlaylistFragment onPreExcute");
        }

        @Override
        protected Void doInBackground(Void... params) {
            Log.d("jordan", "jordan LoadAsyncTask PlaylistFragment doInBackground");
            if (getActivity() != null || mainActivity != null) {
                if (getActivity() != null) {
                    myCursor = getActivity().getContentResolver().query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, null, null, null, null);
                } else {
                    myCursor = mainActivity.getContentResolver().query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, null, null, null, null);
                }
                Log.d("jordan", "jordan LoadAsyncTask PlaylistFragment doInBackground query complete");
                defaultWallpaper();
                // Clearing first lets a repeated load rebuild the list without duplicates, and
                // keeps the Add tile at index 0, where the click and selection handlers expect it.
                arrayPlaylist.clear();
                // The first tile is the "Add Playlist" entry that opens the create dialog
                playListItem = new PlayListItem(addImage, -1, "Add Playlist", null, -1, 0);
                arrayPlaylist.add(playListItem);
                Log.d("jordan", "jordan LoadAsyncTask PlaylistFragment doInBackground start count");
                if (myCursor.getCount() > 0) {
                    Log.d("jordan", "jordan playlist fragment count is :  " + myCursor.getCount());
                    while (myCursor.moveToNext()) {
                        // Per-row reset, so a playlist with no members, or a skipped fetch,
                        // doesn't inherit the previous playlist's art, count or album.
                        image = null;
                        tracks = 0;
                        albumID = 0;
                        name = myCursor.getString(myCursor.getColumnIndex(MediaStore.Audio.Playlists.NAME));
                        path = myCursor.getString(myCursor.getColumnIndex(MediaStore.Audio.Playlists.DATA));
                        playlistID = myCursor.getLong(myCursor.getColumnIndex(MediaStore.Audio.Playlists._ID));
                        Log.d("jordan", "jordan onLoadFinished loaderID1");
                        fetchPlaylistImage(name, playlistID);
                        Log.d("jordan", "jordan onLoadFinished image :  " + image + "  default image : " + defaultImage);
                        playListItem = new PlayListItem(image, playlistID, name, path, tracks, albumID);
                        arrayPlaylist.add(playListItem);
                        // sameAs compares pixels, so a playlist that fell back to the default art
                        // is registered with DataMainFragment as one without its own image.
                        // Example: the first member's album isn't cached, image becomes
                        // defaultImage, and the item is registered.
                        if (defaultImage != null && defaultImage.sameAs(image)) {
                            Log.d("jordan", "jordan default image in playlist");
                            dataMainFragment.addNoImagePlaylistItem(playListItem);
                        }
                        // image is null here only when the default image was null as well.
                        if (image == null) {
                            dataMainFragment.addNoImagePlaylistItem(playListItem);
                        }
                    }
                }

                Log.d("jordan", "jordan PlaylistFragment onLoadFinished end");
                // onProgressUpdate only logs, so this call marks progress in the log alone.
                publishProgress();
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
            Log.d("jordan", "jordan LoadAsyncTask PlaylistFragment onProgressUpdate");
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The adapter is built only while attached; if the grid has not been inflated yet, it
            // is created but not set on any view.
            if (mainActivity != null) {
                playlistAdapter = new PlaylistAdapter(mainActivity, arrayPlaylist);
                if (gridView != null)
                    gridView.setAdapter(playlistAdapter);
            }
            // The cursor is closed on the main thread once the list is complete; a cancelled task
            // closes it in onCancelled instead.
            myCursor.close();
            Log.d("jordan", "jordan LoadAsyncTask PlaylistFragment onPostExecute");
        }

        @Override
        protected void onCancelled() {
            // A cancelled task skips onPostExecute, so its cursor is closed here.
            if (myCursor != null)
                myCursor.close();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("jordan", "jordan onCreateView PlaylistFragment");

        View view = inflater.inflate(R.layout.fragment_album, container, false);
        gridView = view.findViewById(R.id.gridview);
        if (dataMainFragment == null)
            dataMainFragment = DataMainFragment.getInstance();

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position 0 is the Add tile and opens the create dialog; other positions pass the
                // playlist's id, name, art and album to the activity.
                if (checkboxCheck == false) {
                    if (i == 0) {
                        showDialog();
                    } else {
                        playListItem = arrayPlaylist.get(i);
                        if (playlistInterface != null)
                            playlistInterface.passPlaylistId(playListItem.getPlaylistId(), playListItem.getPlaylistName(), playListItem.getPlaylistImage(), playListItem.getAlbumID());
                    }
                }
            }
        });
        // In modal multi-choice mode, a long press opens the action mode that the listener below
        // drives.
        gridView.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE_MODAL);
        gridView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
            @Override
            public void onItemCheckedStateChanged(ActionMode actionMode, int i, long l, boolean b) {
                // Child views are indexed from the first visible tile; rows with no child view
                // are ignored.
                View child = gridView.getChildAt(i - gridView.getFirstVisiblePosition());
                if (child == null)
                    return;
                // The Add tile can't be selected; returning early keeps it out of templist.
                if (i == 0)
                    return;
                CheckBox checkBox = child.findViewById(R.id.playlist_checkbox);
                checkBox.setChecked(b);
                PlayListItem playListItem = arrayPlaylist.get(i);
                if (checkBox.isChecked() == true) {
                    // The contains checks keep templist free of duplicates when a tile's checked
                    // state is reported twice.
                    if (!templist.contains(playListItem)) {
                        templist.add(playListItem);
                    }
                } else {
                    if (templist.contains(playListItem)) {
                        templist.remove(playListItem);
                    }
                }
                Log.d("jordan", "jordan gridView.setMultiChoiceModeListener temp list value is :  " + templist.size());
            }

            @Override
            public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
                // This menu supplies the delete action handled in onActionItemClicked.
                mainActivity.getMenuInflater().inflate(R.menu.menu_delete_songs, menu);
                if (playlistInterface != null)
                    playlistInterface.tabViewDisabled(true);
                // Selection starts empty on each new action mode; the Add tile, the child at minus
                // the first visible position, is disabled and the loop skips it while it shows.
                templist.clear();
                if (gridView.getChildAt(-gridView.getFirstVisiblePosition()) != null)
                    gridView.getChildAt(-gridView.getFirstVisiblePosition()).setEnabled(false);
                // Child indexes count from the first visible tile, so the loop skips child 0 only
                // when the Add tile is on screen. Example: first visible position 6 gives a null
                // child at -6, and the loop starts at 0.
                for (int i = gridView.getFirstVisiblePosition() == 0 ? 1 : 0; i < gridView.getChildCount(); i++) {
                    CheckBox checkBox = gridView.getChildAt(i).findViewById(R.id.playlist_checkbox);
                    checkBox.setVisibility(View.VISIBLE);
                    checkBox.setChecked(false);
                }
                checkboxCheck = true;
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
                // Returning false tells the framework the menu was not changed.
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case R.id.delete:
                        Log.d("jordan", "jordan AddSongsToPlaylist onActionItemClicked  delete");
                        removePlaylists();
                        // Finishing the mode runs onDestroyActionMode, which hides the checkboxes
                        // and clears checkboxCheck.
                        actionMode.finish();
                        return true;
                    default:
                        return false;
                }
            }

            @Override
            public void onDestroyActionMode(ActionMode actionMode) {
                Log.d("jordan", "jordan gridView.setMultiChoiceModeListener onDestroy");
                if (playlistInterface != null)
                    playlistInterface.tabViewDisabled(false);
                if (gridView.getChildAt(-gridView.getFirstVisiblePosition()) != null)
                    gridView.getChildAt(-gridView.getFirstVisiblePosition()).setEnabled(true);
                // Same start rule as in onCreateActionMode, so the Add tile's child, which has its
                // enabled state restored just above, is left out.
                for (int i = gridView.getFirstVisiblePosition() == 0 ? 1 : 0; i < gridView.getChildCount(); i++) {
                    ((CheckBox) gridView.getChildAt(i).findViewById(R.id.playlist_checkbox)).setVisibility(View.GONE);
                }
                checkboxCheck = false;
            }
        });
        return view;
    }

    /**
     * Depends on the checkbox last set by removeCheckboxVisibility; before that has run, the field
     * is null and the result is false.
     */
    public boolean checkboxVisible() {
        if (checkBox != null && checkBox.getVisibility() == View.VISIBLE) {
            return true;
        }
        return false;
    }

    public void removeCheckboxVisibility() {
        if (arrayPlaylist != null) {
            if (gridView != null) {
                // Starts at 1 to pass over the Add tile; getChildAt returns null for indexes
                // beyond the visible children, and those are skipped.
                for (int i = 1; i < arrayPlaylist.size(); i++) {
                    View child = gridView.getChildAt(i);
                    if (child == null)
                        continue;
                    checkBox = child.findViewById(R.id.playlist_checkbox);
                    checkBox.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * The dialog can't be dismissed by tapping outside it, so only its two buttons close it, and
     * both hide the soft keyboard.
     */
    public void showDialog() {
        android.support.v7.app.AlertDialog.Builder dialog = new android.support.v7.app.AlertDialog.Builder(mainActivity, R.style.AlertDialogTheme);
        dialog.setMessage("Enter Name of the Playlist to be created");
        final EditText editText = new EditText(mainActivity);
        dialog.setView(editText);
        dialog.setCancelable(false);
        dialog.setPositiveButton("Create", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Log.d("jordan", "jordan name of the playlist is  :   " + editText.getText());
                createNewPlaylist(editText.getText().toString());
                mainActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            }
        });
        dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                mainActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            }
        });
        dialog.create();
        dialog.show();
    }

    public void createNewPlaylist(String name) {
        // Empty names are rejected, and because checkPlaylistId ignores case, an existing "Rock"
        // also blocks "rock".
        if (name == null || name.equals("")) {
            Log.d("jordan", "jordan name of the playlist is createNewPlaylist  :   " + name);
            Toast.makeText(mainActivity, "Enter a valid name", Toast.LENGTH_SHORT).show();
        } else if (checkPlaylistId(name) != -1) {
            Toast.makeText(mainActivity, "Playlist with same name already exists", Toast.LENGTH_SHORT).show();
        } else {
            Uri addPlayListUri = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;
            contentResolver = mainActivity.getContentResolver();
            ContentValues playListValue = new ContentValues();
            playListValue.put(MediaStore.Audio.Playlists.NAME, name);
            // MediaStore dates are in seconds, hence milliseconds divided by 1000.
            playListValue.put(MediaStore.Audio.Playlists.DATE_MODIFIED, System.currentTimeMillis() / 1000);
            contentResolver.insert(addPlayListUri, playListValue);
            // The new row's id is found again by name; -1 means no row was found, and then no tile
            // is added.
            long id = checkPlaylistId(name);
            if (id != -1) {
                playListItem = new PlayListItem(defaultImage, id, name, null, 0, 0);
                // Registered like the art-less playlists LoadList finds, so a new default art
                // reaches it too.
                dataMainFragment.addNoImagePlaylistItem(playListItem);
                // The new tile goes to the adapter with the default art and 0 tracks.
                playlistAdapter.add(playListItem);
                playlistAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Deletes each selected playlist in order; templist is not emptied here but at the start of
     * the next action mode.
     */
    public void removePlaylists() {
        for (int i = 0; i < templist.size(); i++) {
            PlayListItem playlistItem = templist.get(i);
            deletePlaylist(playlistItem);
        }
    }
    public void deletePlaylist(PlayListItem playlistItem) {
        contentResolver = mainActivity.getContentResolver();
        String where = MediaStore.Audio.Playlists._ID + "=?";
        String[] whereVal = {String.valueOf(playlistItem.getPlaylistId())};
        // _ID is bound as a selection argument rather than placed in the where string.
        contentResolver.delete(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, where, whereVal);
        playlistAdapter.remove(playlistItem);
    }

    /**
     * Scans every playlist row and returns the _ID of the first whose name matches, ignoring case,
     * or -1 when none does; an empty table also gives -1.
     */
    public long checkPlaylistId(String name) {
        long playListId = -1;
        Uri uri = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;
        if (contentResolver == null)
            contentResolver = mainActivity.getContentResolver();
        Cursor myCursor = contentResolver.query(uri, null, null, null, null);
        if (myCursor.getCount() > 0) {
            while (myCursor.moveToNext()) {
                if (name.equalsIgnoreCase(myCursor.getString(myCursor.getColumnIndex(MediaStore.Audio.Playlists.NAME)))) {
                    playListId = myCursor.getLong(myCursor.getColumnIndex(MediaStore.Audio.Playlists._ID));
                    break;
                }
            }
        }
        myCursor.close();
        return playListId;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.d("jordan", "jordan onAttach PlaylistFragment");
        // The activity must be a MainActivity that implements PlaylistInterface, or these casts
        // throw ClassCastException.
        playlistInterface = (PlaylistInterface) activity;
        mainActivity = (MainActivity) activity;
    }

    /**
     * Callbacks to the host activity: passPlaylistId opens a playlist from a tile tap, and
     * tabViewDisabled gets true when the selection mode starts and false when it ends.
     */
    interface PlaylistInterface {
        void passPlaylistId(long id, String name, Bitmap image, long albumID);
        void tabViewDisabled(boolean tabDisabled);
        void loadingDone();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("jordan", "jordan onResume PlaylistFragment");
    }

}
