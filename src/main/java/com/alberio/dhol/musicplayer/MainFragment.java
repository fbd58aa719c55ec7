/*
 * Lists every audio track in the device's media store, sorted by title, in a RecyclerView.
 * onCreate starts a LoadList background task that queries the store and builds RowItem objects,
 * each with cached album art or a default bitmap. It hands the finished list to the
 * DataMainFragment singleton. LoadList.onPostExecute then builds the adapter, attaches it if the
 * view already exists, and passes the list to the host activity through SongCliked. Tapping a row
 * saves its position in shared preferences and reports the song to the host, and later single
 * additions go through addRowItem so the adapter stays in step with the list.
 */
package com.alberio.dhol.musicplayer;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.Loader;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.util.ArrayList;

public class MainFragment extends Fragment {

    ContentResolver contentResolver;
    byte[] art;
    int index = 0;
    int loaderID = 0;
    String path;
    Bitmap[] images;
    String[] items;
    String[] names;
    String[] artists;
    SongCliked mCallBack;
    /**
     * Row list built by LoadList and passed to CustomAdapter, DataMainFragment and the host. It is
     * cleared and refilled in place rather than replaced.
     */
    ArrayList<RowItem> alist;
    ArrayList<File> files;
    RecyclerView listView;


    /**
     * Copies of values saved in shared preferences, refreshed by defineSharedPreferences.
     */
    int lastSongPlayedFragment;
    int indexMainFragment;
    int indexArtistListFragment;
    int indexAlbumListFragment;

    SharedPreferences.Editor editor;
    SharedPreferences sharedPreferences;
    /**
     * Scratch values overwritten for each cursor row in LoadList.doInBackground.
     */
    Bitmap default_image;
    Bitmap song_image;
    String song_name;
    String song_artist;

    CustomAdapter adapter;
    DataClass dataClass;
    DataMainFragment dataMainFragment;

    MediaMetadataRetriever metaRetriver;
    MediaScannerReceiver mediaScannerReceiver;

    LoadList loadList;
    Loader loader;
    /**
     * Static, so it is shared by all instances. It is set true once the background load has filled
     * the list and reset on detach.
     */
    static boolean mainFragmentLoadComplete = false;
    /**
     * Set true when the user taps a row and cleared by MainService when a track finishes on its
     * own.
     */
    static boolean dontUseShuffle = false;


    /**
     * Callbacks to the host activity. In this class, songInfo is called on a row tap and passInfo
     * once the list is loaded.
     */
    public interface SongCliked {
        void songInfo(Bitmap image, String name, String artist);
        void songInfoNew(String imageString, String name,String artist);
        void passInfo(ArrayList<RowItem> al);
        void mediaDatabaseDelete();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // If the activity does not implement SongCliked, the cast throws, the exception is
            // swallowed, and mCallBack stays null.
            mCallBack = (SongCliked) activity;
        }catch (Exception e){

        }
    }


    /**
     * A cancelled task runs onCancelled instead of onPostExecute, so no adapter is built and the
     * host never receives the list.
     */
    public void removeAsyncTaskMain(){
        if(loadList!=null)
        loadList.cancel(true);
    }

    @Override
    public void onDetach() {
        mCallBack = null;
        mainFragmentLoadComplete = false;
        super.onDetach();
    }

    @Override
    public void onResume() {

        super.onResume();
        Log.d("arjun","arjun onResume MainFragment");
    }

    /**
     * Does nothing while detached, leaving the fields and editor as they were. Otherwise it
     * reloads all four indices and opens a fresh editor.
     */
    public void defineSharedPreferences() {
        if (getActivity() != null) {
            sharedPreferences = getActivity().getSharedPreferences(MainActivity.sharedPreferencesFile, Context.MODE_PRIVATE);
            indexAlbumListFragment = sharedPreferences.getInt("indexAlbumListFragment", 0);
            indexArtistListFragment = sharedPreferences.getInt("indexArtistListFragment", 0);
            indexMainFragment = sharedPreferences.getInt("indexMainFragment", 0);
            lastSongPlayedFragment = sharedPreferences.getInt("lastSongPlayedFragment", 0);
            editor = sharedPreferences.edit();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("arjun","arjun onCreate MainFragemnt");
        metaRetriver = new MediaMetadataRetriever();
        alist = new ArrayList<>();
        // Loading starts before any view exists. onPostExecute therefore tolerates a null listView
        // and a missing activity.
        // The resolver is taken now, because the fragment may be detached when the task runs.
        contentResolver = getActivity().getContentResolver();
        // The task is kept in a field so removeAsyncTaskMain can cancel it.
        loadList = new LoadList();
        loadList.execute();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            metaRetriver.release();
        } catch (Exception e) {
        }
    }

    public void forceUpdateList() {
        Log.d("arjun", "arjun forceUpdateList called");
        // Needs the adapter created in LoadList.onPostExecute, so it works only after loading has
        // finished.
        adapter.notifyDataSetChanged();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("arjun","arjun onCreateView MainFragemnt");
        View view = inflater.inflate(R.layout.fragment_main, container, false);
        listView = view.findViewById(R.id.listview);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        listView.setLayoutManager(mLayoutManager);
        listView.setItemAnimator(new DefaultItemAnimator());
        // Preferences are read here because an activity is available at this point.
        defineSharedPreferences();
        Log.d("arjun","arjun MainFragment onLoadFinished onCreateView ends");
        return view;
    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d("arjun","arjun onActivityCreated");
        if(metaRetriver!=null){
            Log.d("arjun","arjun onActivityCreated metaRetriver is null");
        }
    }



    /**
     * Builds the track list off the main thread, and its onPostExecute runs on the main thread.
     * The cursor is a field so that onPostExecute or onCancelled can close it.
     */
    class LoadList extends AsyncTask<Void, Void, Void> {
        Cursor myCursor;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.d("arjun", "arjun LoadAsyncTask MainFragment onPreExcute");
        }


        @Override
        protected Void doInBackground(Void... voids) {
            Log.d("arjun", "arjun LoadAsyncTask MainFragment doInBackground");
            // The sort order "lower(title)" makes titles sort case-insensitively.
            myCursor = contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    null, null, null, "lower(title)");
            Log.d("arjun", "arjun LoadAsyncTask MainFragment doInBackground query result came");
            if (dataMainFragment == null)
                dataMainFragment = DataMainFragment.getInstance();

            // Cleared first so that a second run does not duplicate rows.
            alist.clear();
            default_image= MainActivity.defaultImage;
            Log.d("arjun", "arjun LoadAsyncTask MainFragment doInBackground cursor starts");
            // An empty result skips the loop. The empty list is still handed to DataMainFragment
            // and, later, to the host.
            if (myCursor.getCount() > 0) {
                while (myCursor.moveToNext()) {
                    // The DATA column holds the file path stored in the RowItem.
                    String path = (myCursor.getString(myCursor.getColumnIndex(MediaStore.Audio.Media.DATA)));
                    // Reset for each row so that values from the previous track never carry over.
                    song_image = null;
                    song_name = null;
                    song_artist = null;

                    int titlePosition = myCursor.getColumnIndex(MediaStore.Audio.Media.TITLE);
                    song_name = myCursor.getString(titlePosition);

                    int artistPosition = myCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST);
                    song_artist = myCursor.getString(artistPosition);

                    long artist_id = myCursor.getLong(myCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST_ID));
                    long album_id = myCursor.getLong(myCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
                    long song_id = myCursor.getLong(myCursor.getColumnIndex(MediaStore.Audio.Media._ID));
                    String song_album = myCursor.getString(myCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM));
                    RowItem rowItem;

                    // Records that the default image was substituted, so the row can be registered
                    // with addNoImage once it exists.
                    boolean noImageCheck = false;
                    if (dataMainFragment == null) {
                        dataMainFragment = DataMainFragment.getInstance();
                    }
                    // fall back to the default bitmap when no cached album art exists
                    song_image = dataMainFragment.getValueFromHashMapBitmap(album_id);
                    if (song_image == null) {
                        noImageCheck = true;
                        song_image = default_image;
                    }
                    rowItem = new RowItem(song_name, song_image, song_artist, path, song_album, song_id, artist_id, album_id, null);
                    alist.add(rowItem);
                    if (noImageCheck) {
                        // Only rows shown with the default image are registered here.
                        dataMainFragment.addNoImage(rowItem);
                    }
                }
            }
            dataMainFragment=DataMainFragment.getInstance();
            Log.d("arjun","arjun FATAL setArrayList mainFragment LoadList");
            // The list is handed over before the flag below is set, so code that sees
            // mainFragmentLoadComplete true finds the data holder already filled.
            dataMainFragment.setArrayList(alist,0);
            mainFragmentLoadComplete =true;
            Log.d("arjun", "arjun LoadAsyncTask MainFragment doInBackground emthod completes");
            // Triggers onProgressUpdate on the main thread, which only logs.
            publishProgress();
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
            Log.d("arjun", "arjun LoadAsyncTask MainFragment onProgressUpdate");
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Skips adapter creation when the task finishes after the fragment has detached. The
            // host callback below is checked separately.
            if(getActivity()!=null) {
                adapter = new CustomAdapter(getActivity(), alist);
                adapter.setCustomOnItemClickListener(new CustomAdapter.MyClickListener() {
                    @Override
                    public void onItemClickCustom(int position, View v) {
                        // Prefs are reread so that the editor exists. For example, tapping the
                        // third row stores indexMainFragment = 2, and commit writes it
                        // synchronously before the host is told.
                        defineSharedPreferences();
                        editor.putInt("lastSongPlayedFragment", 0);
                        editor.putInt("indexMainFragment", position);
                        editor.commit();
                        Log.d("arjun", "arjun recycler view MainFragment");
                        Log.d("arjun", "arjun MainFragment check value " + sharedPreferences.getInt("indexMainFragment", 0) + "  and value of position is " + position);
                        if (alist != null) {
                            RowItem tempRowItem = alist.get(position);
                            // The flag is set before the host is notified of the tapped song.
                            dontUseShuffle = true;
                            mCallBack.songInfo(tempRowItem.getSongIcon(), tempRowItem.getSongName(), tempRowItem.getSongArtist());
                        }
                    }
                });
                if(listView!=null)
                listView.setAdapter(adapter);
            }
            if(mCallBack!=null)
            mCallBack.passInfo(alist);
            // Closed only after the list is handed out, because each RowItem already holds its own
            // values read from the cursor.
            myCursor.close();
            Log.d("arjun", "arjun LoadAsyncTask MainFragment onPostExecute");
        }

        @Override
        protected void onCancelled() {
            // A cancelled or failed task skips onPostExecute, so its cursor is closed here.
            if (myCursor != null) {
                myCursor.close();
            }
        }
    }

    /**
     * Redraws all rows, and does nothing before the adapter exists.
     */
    public void changesOccured() {
        if(adapter!=null){
            adapter.notifyDataSetChanged();
        }
    }
    /**
     * Appends to the shared list and notifies only the new last position. Before the adapter
     * exists, the row is not added at all.
     */
    public void addRowItem(RowItem rowItem){
        if(adapter!=null&&alist!=null){
            Log.d("arjun","arjun added new row item main fragment");
            alist.add(rowItem);
            adapter.notifyItemInserted(alist.size()-1);
        }
    }
    /**
     * Only logs each broadcast it receives.
     */
    class MediaScannerReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("arjun","arjun broadcast received");
        }
    }
}
