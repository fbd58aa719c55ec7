/*
 * Shows the shared song list with checkboxes so the user can pick songs for one MediaStore
 * playlist. Ticks are collected in selectedArrayList. The menu's ok action inserts each picked
 * song that is not already in DataMainFragment's temp playlist, then pops the back stack. onCreate
 * needs arguments holding playlistId and playlistName. The host activity must implement
 * AddSongsToPlaylistInterface: it is told to lock action mode in onResume and unlock it in
 * onPause, and it gets every row this fragment inserts through updateList.
 */
package com.alberio.dhol.musicplayer;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;

public class AddSongsToPlaylist extends Fragment {

    /**
     * Created in defineSharedPreferences from the same preferences file; nothing in this class
     * writes through it.
     */
    SharedPreferences.Editor editor;
    SharedPreferences sharedPreferences;
    DataMainFragment dataMainFragment;
    /**
     * Read from preferences in defineSharedPreferences; each defaults to 0 when its key is absent.
     */
    int indexAlbumListFragment;

    int indexArtistListFragment;
    int indexMainFragment;
    int lastSongPlayedFragment;
    MediaMetadataRetriever metaRetriver;
    AddSongsToPlaylistInterface addSongsToPlaylistInterface;
    AddSongsToPlaylistAdapter addSongsToPlaylistAdapter;
    ContentResolver contentResolver;
    Bitmap song_image;
    String song_artist,song_name,path;
    byte[] art;

    String[] items;
    Bitmap[] images;
    String[] names;
    String[] artists;
    int index=0;
    ArrayList<File> al;
    ListView listView;
    /**
     * alist is the list the adapter and the click listener both index by position. tempArrayList
     * is replaced in addSongs by the temp playlist list.
     */
    ArrayList<RowItem> alist,tempArrayList;
    /**
     * Rows the user has ticked. The click listener only adds a row when it is absent, so each row
     * appears at most once.
     */
    ArrayList<RowItem> selectedArrayList;
    /**
     * Target playlist, read from the fragment arguments in onCreate and passed to
     * addSongToPlaylist for every insert.
     */
    Long playlistId;
    String playlistName;
    Bitmap default_image;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the activity does not implement
        // AddSongsToPlaylistInterface; it is not caught here.
        addSongsToPlaylistInterface= (AddSongsToPlaylistInterface) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Any exception from release is swallowed, so onDestroy always finishes.
        try {
            metaRetriver.release();
        } catch (Exception e) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
            Log.d("tracelog", "tracelog onResume MainFragment");
        // Paired with actionModeChanges(false) in onPause, so the host's action mode is locked
        // only while this fragment is resumed.
        if(addSongsToPlaylistInterface!=null){
            addSongsToPlaylistInterface.actionModeChanges(true);
        }
    }

    /**
     * Does nothing while detached, so the four index fields keep their earlier values, which are 0
     * before the first successful call.
     */
    public void defineSharedPreferences(){
        if(getActivity()!=null){
            sharedPreferences=getActivity().getSharedPreferences(MainActivity.sharedPreferencesFile,Context.MODE_PRIVATE);
            indexAlbumListFragment=sharedPreferences.getInt("indexAlbumListFragment",0);
            indexArtistListFragment=sharedPreferences.getInt("indexArtistListFragment",0);
            indexMainFragment= sharedPreferences.getInt("indexMainFragment",0);
            lastSongPlayedFragment=sharedPreferences.getInt("lastSongPlayedFragment",0);
            editor=sharedPreferences.edit();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(addSongsToPlaylistInterface!=null){
            addSongsToPlaylistInterface.actionModeChanges(false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("tracelog","tracelog onCreate MainFragemnt");
        metaRetriver = new MediaMetadataRetriever();
        alist=new ArrayList<>();
        selectedArrayList = new ArrayList<>();
        tempArrayList = new ArrayList<>();

        // The arguments bundle must be set before the fragment is added. A missing playlistId key
        // yields 0 from getLong.
        Bundle bundle = getArguments();
        playlistId = bundle.getLong("playlistId");
        playlistName = bundle.getString("playlistName");

        setHasOptionsMenu(true);

        if(dataMainFragment==null){
            dataMainFragment = DataMainFragment.getInstance();
        }
        // Replaces the empty list made above with the shared list. The adapter built in
        // onCreateView therefore shows this same object, and positions from clicks map into it.
        alist=dataMainFragment.getMainFragmentArrayList();

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_add_songs,menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Assumes menu_add_songs or another inflated menu holds action_search; the item is hidden
        // on this screen.
        MenuItem item = menu.findItem(R.id.action_search);
        item.setVisible(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()){

            // addSongs runs before popBackStack, while getActivity still returns the attached
            // activity whose resolver it uses.
            case R.id.ok:
                addSongs();
                getActivity().getSupportFragmentManager().popBackStack();
                break;

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Songs are inserted in the order they were ticked. RowItem equality decides membership.
     * Example: selected [A, B] with temp playlist [B] inserts only A, and only A is passed to
     * updateList.
     */
    public void addSongs(){

        if(dataMainFragment==null){
            dataMainFragment=DataMainFragment.getInstance();
        }
        // Read fresh on each call, so rows already in the playlist when the user presses ok are
        // skipped.
        tempArrayList = dataMainFragment.getTempPlaylistArrayList();
        Log.d("tracelog","tracelog size is : "+selectedArrayList.size());
        for(int i=0;i<selectedArrayList.size();i++){
            RowItem object = selectedArrayList.get(i);
            if(!tempArrayList.contains(object)){
                Log.d("tracelog","tracelog add this song : "+object.getSongName());
                // Each call counts the members again, so successive inserts get consecutive play
                // orders. Example: a playlist of 3 gives the first new song order 4 and the next
                // order 5.
                AddSongsToPlaylist.addSongToPlaylist(getActivity().getContentResolver(),playlistId,object.getSongID());
                if(addSongsToPlaylistInterface!=null){
                    addSongsToPlaylistInterface.updateList(object);
                }
            }
        }

    }

    /**
     * Static, so it needs only a resolver, a playlist id and an audio id, not a fragment instance.
     */
    public static void addSongToPlaylist(ContentResolver resolver, long playlistId, long audioId){

        Log.d("tracelog","tracelog AddSongsToPlaylist addSongToPlaylist");
        // The count(*) projection returns one row holding the current number of playlist members;
        // the new song takes the next position after them.
        final String[] cols = new String[] { "count(*)" };
        final Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
        final Cursor cur = resolver.query(uri, cols, null, null, null);
        cur.moveToFirst();
        final int base = cur.getInt(0);
        cur.close();
        final ContentValues values = new ContentValues();
        // base + 1 puts the song after the current members. An empty playlist gives PLAY_ORDER 1.
        values.put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, Integer.valueOf(base + 1));
        values.put(MediaStore.Audio.Playlists.Members.AUDIO_ID, audioId);
        // An insert failure is only logged. Nothing is returned, so addSongs still reports the
        // song through updateList.
        try{
            resolver.insert(uri, values);
        }catch (Exception e){
            Log.d("tracelog","tracelog AddSongsToPlaylist addSongToPlaylist insert error");
        }
    }


    /**
     * The host's callbacks: lock is true while this fragment is resumed and false after it pauses;
     * updateList receives each row just inserted into the playlist.
     */
    interface AddSongsToPlaylistInterface{
        void actionModeChanges(boolean lock);
        void updateList(RowItem object);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("tracelog","tracelog onCreateView MainFragemnt");
        View v= inflater.inflate(R.layout.add_songs_to_playlist,container,false);
        listView= v.findViewById(R.id.listview);
        // The adapter wraps alist itself, so positions in the list view match indices in alist.
        addSongsToPlaylistAdapter=new AddSongsToPlaylistAdapter(getActivity(),alist);
        listView.setAdapter(addSongsToPlaylistAdapter);
        dataMainFragment = DataMainFragment.getInstance();
        defineSharedPreferences();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                RowItem object = alist.get(position);
                // toggle this song in selectedArrayList
                CheckBox checkBox = view.findViewById(R.id.checkbox);
                // The adapter disables boxes for rows already in the temp playlist, so clicks on
                // those rows change neither the tick nor the selection.
                if(checkBox.isEnabled()) {
                    // Changing the box also fires the adapter's checked listener, which stores the
                    // tick in its check array so it survives row recycling.
                    checkBox.setChecked(!checkBox.isChecked());
                    Log.d("tracelog","tracelog setOnItemClickListener AddSongsToPlaylist ");
                    if (checkBox.isChecked()) {
                        if(!selectedArrayList.contains(object)) {
                            Log.d("tracelog","tracelog setOnItemClickListener AddSongsToPlaylist added");
                            selectedArrayList.add(object);
                        }
                    } else {
                        if(selectedArrayList.contains(object)) {
                            Log.d("tracelog","tracelog setOnItemClickListener AddSongsToPlaylist removed");
                            selectedArrayList.remove(object);
                        }
                    }
                }
            }
        });
        Log.d("tracelog","tracelog array list is done");


        return v;
    }

    /**
     * Null until onCreateView has run.
     */
    public ArrayAdapter getMainFragmentAdapter(){
        return addSongsToPlaylistAdapter;
    }


}
