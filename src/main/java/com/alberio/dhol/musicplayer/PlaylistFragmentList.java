/*
 * Shows the songs of one MediaStore playlist as a list under a cover image and a blurred
 * background, and lets the user play a song, open the add-songs screen or delete checked songs.
 * onCreate reads the playlist ID, name and image from the fragment arguments and prepares the
 * cover and blur. onCreateView builds the views and starts a CursorLoader, and onLoadFinished maps
 * its rows through DataMainFragment to RowItem objects in the playlist list that backs the
 * adapter. The host activity must implement PlaylistFragmentListInterface, which receives playback
 * requests and the navigation-drawer lock. A multi-choice action mode collects checked rows in
 * templist, and removeSongs deletes them from the MediaStore playlist and the adapter.
 */
package com.alberio.dhol.musicplayer;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class PlaylistFragmentList extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>{

    Long playlistID;
    String playlistName, songName, songArtist, songAlbumName ;
    Long artistID, albumID;
    Bitmap songImage, defaultImage, blurImage;
    BlurBuilder blurBuilder;
    byte[] art;
    Bitmap playlistImage;
    ContentResolver contentResolver;
    ArrayList<RowItem> playlist,templist;
    ListView listView;
    ImageView playlistImageCover, playlistImageCoverSmallImage;
    LinearLayout linearLayout;
    TextView playlistNameText;

    DataMainFragment dataMainFragment;

    PlaylistFragmentListAdapter playlistFragmentListAdapter;
    PlaylistFragmentListInterface playlistFragmentListInterface;

    MediaMetadataRetriever metaRetriver;
    Loader loader;

    /**
     * Static so the adapter can read it while drawing rows. It is true while the delete action
     * mode is open, which shows row checkboxes and makes plain row clicks do nothing.
     */
    static boolean checkboxCheck = false;
    /**
     * Checked state per playlist position for the action mode. It is recreated with the playlist's
     * size each time a load finishes.
     */
    boolean[] enabled;

    ImageView addSongs;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;

    int indexPlayListFragment;
    int lastSongPlayedFragment;
    /**
     * Loader ID used to find an existing playlist loader in onCreateView and restart it instead of
     * creating a second one.
     */
    int loaderID = 31;

    /**
     * Loads the saved playback keys and creates the editor that the row click handler writes with.
     * When the fragment has no activity, nothing is assigned.
     */
    public void defineSharedPreferences( ){
        if(getActivity()!=null) {
            sharedPreferences = getActivity().getSharedPreferences(MainActivity.sharedPreferencesFile, Context.MODE_PRIVATE);
            indexPlayListFragment = sharedPreferences.getInt("indexPlayListFragment", 0);
            lastSongPlayedFragment = sharedPreferences.getInt("lastSongPlayedFragment", 0);
            editor = sharedPreferences.edit();
        }
    }

    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException when the host activity does not implement the
        // interface, so every host must implement it.
        playlistFragmentListInterface = (PlaylistFragmentListInterface) activity;
    }

    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        playlist = new ArrayList<RowItem>();
        templist = new ArrayList<RowItem>();
        Bundle bundle = getArguments();
        // getArguments must return a bundle here. Missing keys yield 0 for the IDs and null for
        // the name and image.
        playlistID = bundle.getLong("playlistId");
        playlistName = bundle.getString("playlistName");
        playlistImage = bundle.getParcelable("playlistImage");
        albumID = bundle.getLong("albumID");
        // A nonzero album ID replaces the passed image with that album's art. The art is looked up
        // as an image string in DataMainFragment and decoded to about 400x400.
        if(albumID != 0) {
            if (dataMainFragment == null) {
                dataMainFragment = DataMainFragment.getInstance();
            }
            String imageString = dataMainFragment.getValueFromHashMap(albumID);
            playlistImage = MainActivity.decodeSampledBitmapFromResource(imageString, 400, 400);
        }
        try {
            getCustomWallapaer();
            if (playlistImage == null) {
                playlistImage = defaultImage;
            }
            blurBuilder = new BlurBuilder();

            // -1 is opaque white. A white dominant colour makes the background blur come from the
            // wallpaper with a larger radius instead of from the cover.
            int color = DataMainFragment.getDominantColor(playlistImage);
            Log.d("mohit", "mohit dominant color AlbumListFragment is :  " + color);
            if (color == -1) {
                Log.d("mohit", "mohit dominant color is white :  " + playlistImage + "   " + color);
                blurImage = BlurBuilder.fastblur(defaultImage, 0.1f, 16.0f);
            } else {
                blurImage = BlurBuilder.fastblur(playlistImage, 0.1f, 12.5f);
            }
        } catch (Exception e){
            // Any failure in the cover or blur setup is only logged, so blurImage can still be
            // null when onCreateView builds the background drawable.
            Log.d("mohit", "mohit this caused exception ... :  " +e);
        }
        metaRetriver = new MediaMetadataRetriever();
    }

    public void onDestroy() {
        super.onDestroy();
        try {
            // Errors from releasing the retriever are ignored.
            metaRetriver.release();
        } catch (Exception e) {
        }
    }

    public void getCustomWallapaer(){
        sharedPreferences = getActivity().getSharedPreferences(MainActivity.sharedPreferencesFile, Context.MODE_PRIVATE);
        // The stored wallpaper is a drawable resource ID, defaulting to wallpaper_42. It is
        // decoded at full size into defaultImage each time this runs.
        int wallpaper = sharedPreferences.getInt("wallpaper", R.drawable.wallpaper_42 );
        defaultImage = BitmapFactory.decodeResource(getResources(), wallpaper);
    }

    public void onResume(){
        super.onResume();
        // Locks the navigation drawer while this list is in the foreground; onPause unlocks it.
        if(playlistFragmentListInterface!=null){
            playlistFragmentListInterface.lockNavigationDrawer(true);
        }
    }

    public void onPause(){
        super.onPause();
        if(playlistFragmentListInterface!=null){
            playlistFragmentListInterface.lockNavigationDrawer(false);
        }
    }


    /**
     * Callbacks the host activity implements. Every call site checks the reference for null first.
     */
    interface PlaylistFragmentListInterface {
        void lockNavigationDrawer(boolean lock);

        void playlistSongInfo(Bitmap songImage, String songName, String songArtist);

        void passPlaylistInfo(ArrayList<RowItem> playlist);

        void addSongsToPlaylist(Long playlistID, String playlistName);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        // Members of the external-storage playlist with this ID, sorted case-insensitively by
        // title.
        Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistID);
        return new CursorLoader(getActivity(), uri, null, null, null, "lower(title)");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        getCustomWallapaer();
        // The same playlist object is reused. It was handed to the host in onCreateView and is
        // refilled here in place, so holders of the reference see the loaded songs.
        playlist.clear();
        if(cursor.getCount()>0) {
            Log.d("mohit", "mohit AddSongsToPlaylist addSongToPlaylist fetchPlaylistSongs playlist exists  " + cursor.getCount());
            while (cursor.moveToNext()) {
                Long songID = cursor.getLong(cursor.getColumnIndex("audio_id"));
                if (dataMainFragment == null) {
                    dataMainFragment = DataMainFragment.getInstance();
                }
                // Playlist entries whose audio_id has no RowItem in DataMainFragment are skipped,
                // so the list can be shorter than the cursor.
                RowItem rowItem = dataMainFragment.getMainFragmentRowitemFromSongID(songID);
                if (rowItem != null) {
                    playlist.add(rowItem);
                }
            }
        }
        if (dataMainFragment == null) {
            dataMainFragment = DataMainFragment.getInstance();
        }
        // Sized after filling so each loaded position has a checkbox slot. A fresh adapter is
        // built on each load and attached only if the view already exists.
        enabled = new boolean[playlist.size()];
        dataMainFragment.setTempPlaylistArrayList(playlist);
        playlistFragmentListAdapter = new PlaylistFragmentListAdapter(getActivity(), playlist);
        if (listView!=null){
            listView.setAdapter(playlistFragmentListAdapter);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    /**
     * Synchronous, unsorted form of the load in onLoadFinished. It queries the members on the
     * calling thread, fills playlist and closes the cursor, but builds no adapter and hands no
     * list to DataMainFragment.
     */
    public void fetchPlaylistSongs(){
        getCustomWallapaer();
        playlist.clear();
        contentResolver = getActivity().getContentResolver();
        Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistID);
        Cursor cursor = contentResolver.query(uri, null, null, null, null);
        if(cursor.getCount()>0) {
            Log.d("mohit", "mohit AddSongsToPlaylist addSongToPlaylist fetchPlaylistSongs playlist exists  " + cursor.getCount());
            while (cursor.moveToNext()) {
                Long songID = cursor.getLong(cursor.getColumnIndex("audio_id"));
                if (dataMainFragment == null) {
                    dataMainFragment = DataMainFragment.getInstance();
                }
                RowItem rowItem = dataMainFragment.getMainFragmentRowitemFromSongID(songID);
                if (rowItem != null) {
                    playlist.add(rowItem);
                }
            }
        }
        Log.d("mohit", "mohit AddSongsToPlaylist addSongToPlaylist fetchPlaylistSongs songs in playlist array list  " + playlist.size());
        cursor.close();
    }

    /**
     * Appending through the adapter also appends to playlist, since the adapter is backed by it,
     * and refreshes the rows. The adapter exists only after a load has finished.
     */
    public void addSongToDisplay(RowItem rowItem){
        playlistFragmentListAdapter.add(rowItem);
        Log.d("mohit", "mohit entries in list are : " + playlist.size());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view  = inflater.inflate(R.layout.playlist_fragment_list, container, false);
        playlistImageCover = view.findViewById(R.id.playlist_image);
        playlistImageCoverSmallImage = view.findViewById(R.id.small_image);
        playlistNameText = view.findViewById(R.id.playlist_name);
        addSongs = view.findViewById(R.id.add_song);
        listView = view.findViewById(R.id.list);
        playlistNameText.setText(playlistName);
        if (playlistImage == null){
            getCustomWallapaer();
            playlistImage = defaultImage;
            }
        Bitmap cover = playlistImage;
        if (playlistImage != null) {
            // A cover smaller than 200x200 on both sides is shown sharp in the small view. The
            // large cover then uses a blurred copy, and playlistImage stays sharp for a recreated
            // view.
            if (playlistImage.getWidth()<200 && playlistImage.getHeight()<200){
                playlistImageCoverSmallImage.setVisibility(View.VISIBLE);
                playlistImageCoverSmallImage.setImageBitmap(playlistImage);
                cover = BlurBuilder.fastblur(playlistImage, 1.1f, 7.5f);
            } else {
                playlistImageCoverSmallImage.setVisibility(View.GONE);
            }
        }
        playlistImageCover.setImageBitmap(cover);
        linearLayout = view.findViewById(R.id.cover_list);
        Drawable drawable = new BitmapDrawable(getResources(), blurImage);
        linearLayout.setBackground(drawable);
        if (dataMainFragment == null) {
            dataMainFragment = DataMainFragment.getInstance();
        }
        // initLoader runs on first creation. When the view is recreated and the loader already
        // exists, restartLoader forces a fresh query so added or removed songs appear.
        loader = getLoaderManager().getLoader(loaderID);
        if (loader == null) {
            getLoaderManager().initLoader(loaderID, null, this);
        } else {
            getLoaderManager().restartLoader(loaderID, null, this);
        }
        if(playlistFragmentListInterface!=null){
            Log.d("mohit", "mohit ArtistListFragment passArtistInfo" );
            playlistFragmentListInterface.passPlaylistInfo(playlist);
        }
        addSongs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(playlistFragmentListInterface!=null){
                    playlistFragmentListInterface.addSongsToPlaylist(playlistID, playlistName);
                }
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row clicks play a song only outside the delete action mode.
                if (checkboxCheck == false) {
                    Log.d("mohit", "mohit PlayListFragmentList setOnItemClickListener "+ position);
                    defineSharedPreferences();
                    // 3 marks this fragment as the source of the last played song. It is stored
                    // together with the clicked index so playback can be restored from these keys.
                    editor.putInt("lastSongPlayedFragment", 3);
                    editor.putInt("indexPlayListFragment", position);
                    editor.commit();
                    if (dataMainFragment == null) {
                        dataMainFragment = DataMainFragment.getInstance();
                    }
                    Log.d("mohit", "mohit FATAL setArrayList playlistFragmentList  " );
                    // Hands the whole playlist to DataMainFragment as the list to play, with the
                    // same source code 3, before the host is told which song to show.
                    dataMainFragment.setArrayList(playlist, 3);
                    RowItem rowItem = playlist.get(position);
                    if (playlistFragmentListInterface != null) {
                        Log.d("mohit", "mohit PlayListFragmentList setOnItemClickListener playlistFragmentListInterface not null");
                        MainFragment.dontUseShuffle = true;
                        playlistFragmentListInterface.playlistSongInfo(rowItem.getSongIcon(), rowItem.getSongName(), rowItem.getSongArtist());
                    }
                }
            }
        });
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        listView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
            @Override
            public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
                Log.d("mohit", "mohit AddSongsToPlaylist onItemCheckedStateChanged  "+ position+"    "+checked);
                // Only rows currently on screen are handled. The child index is the position minus
                // the first visible position; for example, position 7 with first visible 5 is
                // child 2. A change on an off-screen row is recorded in neither enabled nor
                // templist.
                if (listView.getChildAt((position-listView.getFirstVisiblePosition())) !=null) {
                    CheckBox checkBox = listView.getChildAt((position-listView.getFirstVisiblePosition())).findViewById(R.id.checkbox);
                    enabled[position] = checked;
                    checkBox.setChecked(enabled[position]);
                    Log.d("mohit", "mohit AddSongsToPlaylist onItemCheckedStateChanged  not null   "+(position-listView.getFirstVisiblePosition())+"    " + checked);
                    RowItem rowItem = playlist.get(position);
                    if (checkBox.isChecked()) {
                        // templist keeps each checked RowItem once, in check order, and unchecking
                        // removes it.
                        if (templist.contains(rowItem) == false) {
                            templist.add(rowItem);
                        }
                    } else {
                        if (templist.contains(rowItem) == true) {
                            templist.remove(rowItem);
                        }
                    }
                }
            }

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                Log.d("mohit", "mohit AddSongsToPlaylist onCreateActionMode  ");
                MenuInflater inflater = getActivity().getMenuInflater();
                inflater.inflate(R.menu.menu_delete_songs, menu);
                // Each new action mode starts with no selection. Only the checkboxes of rows on
                // screen are shown here; rows drawn later get their visibility from the adapter
                // through checkboxCheck.
                templist.clear();
                for (int i = 0; i < listView.getChildCount(); i++){
                    CheckBox checkBox = listView.getChildAt(i).findViewById(R.id.checkbox);
                    checkBox.setVisibility(View.VISIBLE);
                    checkBox.setChecked(false);
                }
                // Adding songs is disabled and greyed out while selecting, and restored in
                // onDestroyActionMode.
                checkboxCheck = true;
                if(addSongs!=null) {
                    addSongs.setEnabled(false);
                    addSongs.setImageResource(R.drawable.add_grey);
                }
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // The menu is not changed after creation.
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                boolean result = false;
                switch (item.getItemId()) {
                    case R.id.delete:
                        Log.d("mohit", "mohit AddSongsToPlaylist onActionItemClicked  delete");
                        // Deletes the checked songs before finishing the mode, because finishing
                        // hides the checkboxes and resets checkboxCheck.
                        removeSongs();
                        mode.finish();
                        result = true;
                        break;
                    default:
                        break;
                }
                return result;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                for (int i = 0; i < listView.getChildCount(); i++){
                    CheckBox checkBox = listView.getChildAt(i).findViewById(R.id.checkbox);
                    checkBox.setVisibility(View.GONE);
                }
                checkboxCheck = false;
                if(addSongs!=null) {
                    addSongs.setEnabled(true);
                    addSongs.setImageResource(R.drawable.add);
                }
            }
        });
        return view;
    }

    /**
     * For each checked song, deletes its playlist membership in MediaStore and removes it from the
     * adapter, which also removes it from playlist. templist is not cleared here;
     * onCreateActionMode clears it when the next selection starts.
     */
    public void removeSongs() {
        Log.d("mohit", "mohit removeSongs  " + templist.size());
        for (int i = 0; i < templist.size(); i++) {
            RowItem rowItem = templist.get(i);
            removeFromPlaylist(getActivity().getContentResolver(), playlistID, rowItem.getSongID());
            playlistFragmentListAdapter.remove(rowItem);
        }
    }

    /**
     * Deletes every member row of the playlist whose audio_id equals audioId, so a song listed
     * twice is removed in both places.
     */
    public static void removeFromPlaylist(ContentResolver resolver, long playlistId, long audioId) {
        Log.v("made it to add", ""+audioId);
        String[] cols = new String[] {
                "count(*)"
        };
        Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external",
                playlistId);
        Cursor cur = resolver.query(uri, cols, null, null, null);
        cur.moveToFirst();
        final int base = cur.getInt(0);
        cur.close();
        ContentValues values = new ContentValues();
        resolver.delete(uri, "audio_id = " + audioId, null);
    }


}
