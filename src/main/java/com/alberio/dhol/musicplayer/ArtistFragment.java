/*
 * Lists the artists in MediaStore in a grid, each with album and track counts and the cover of the
 * album holding most of their songs. onActivityCreated starts a LoadList task whose background
 * step queries the artists, calls fetchArtistAlbumArt for each one, builds ArtistItem objects and
 * hands the list to DataMainFragment. onPostExecute then attaches an ArtistAdapter to the grid
 * created in onCreateView. fetchArtistAlbumArt returns its result through the actualImage and
 * actualImageString fields, so each artist's values must be read right after its call. Tapping a
 * cell passes the artist's id, name and image to the host activity through ArtistInterface.
 */
package com.alberio.dhol.musicplayer;

import android.app.Activity;
import android.content.ContentResolver;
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import java.util.ArrayList;

public class ArtistFragment extends Fragment {

    ArrayList<ArtistItem> artistList;
    GridView gridView;
    Bitmap actualImage;
    String actualImageString;
    ArtistAdapter artistAdapter;
    /**
     * Static, so one value is shared by every instance; onDetach resets it to false.
     */
    static boolean artistFragmentLoadComplete = false;
    Bitmap defaultImage;
    ArtistInterface artistInterface;
    LoadList loadList;
    ContentResolver contentResolver;
    SharedPreferences sharedPreferences;
    DataMainFragment dataMainFragment;
    int loaderID = 10;
    Loader  loader;

    @Nullable
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        artistList = new ArrayList<ArtistItem>();

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host activity does not implement ArtistInterface.
        artistInterface = (ArtistInterface)activity;
    }



    /**
     * Started here, where getActivity() is non-null, with the content resolver the task queries.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);



        if(getActivity() != null){

            // Taken now, because the fragment may be detached when the task queries it.
            contentResolver = getActivity().getContentResolver();
            loadList = new LoadList();

         loadList.execute();
        }

    }

    /**
     * After cancel(true), AsyncTask calls onCancelled instead of onPostExecute, so no adapter is
     * attached for that run and onCancelled closes the cursor.
     */
    public void removeAsyncTaskArtist(){

        if(loadList != null) {

            loadList.cancel(true);
        }
    }

    /**
     * Redraws the grid from artistList after its items change in place, for example through
     * setArtistImage. Before the first load attaches an adapter, it does nothing.
     */
    public void changesOccured(){

        if(artistAdapter != null){
            artistAdapter.notifyDataSetChanged();
        }

    }


    /**
     * Builds artistList on the calling thread with the same per-artist steps as LoadList, sorted
     * by lower(artist) so that case is ignored. Unlike LoadList, it neither records artists
     * without art nor stores the list in DataMainFragment.
     */
    private void fetchArtistList(){


        // Cleared first, so repeated calls do not duplicate artists.
        artistList.clear();

        getCustomWallapaer();

        contentResolver = getActivity().getContentResolver();
        Uri musicUri =  MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI;
        Cursor artistCursor = contentResolver.query(musicUri,null,null,null,"lower(" + MediaStore.Audio.Artists.ARTIST + ")");
        if (artistCursor.getCount() > 0) {

            while (artistCursor.moveToNext()) {

                long artistID = artistCursor.getLong(artistCursor.
                        getColumnIndex(MediaStore.Audio.Artists._ID));

                String artistName = artistCursor.getString(artistCursor.
                        getColumnIndex(MediaStore.Audio.Artists.ARTIST));

                // Sets actualImage and actualImageString for this artist, which the next two lines
                // read.
                fetchArtistAlbumArt(artistID);

                Bitmap artistImage = actualImage;
                String artistStringValue = actualImageString;

                int numberOfAlbums = artistCursor.getInt(artistCursor.
                        getColumnIndex(MediaStore.Audio.Artists.NUMBER_OF_ALBUMS));

                int numberOfTracksByArtist = artistCursor.getInt(artistCursor.
                        getColumnIndex(MediaStore.Audio.Artists.NUMBER_OF_TRACKS));

                if(artistName.contains("Akhil")){

                    Log.d("devtrace","devtrace Akhil album and songs count is " + numberOfAlbums + "   " + numberOfTracksByArtist);

                }

                ArtistItem artistItem = new ArtistItem(artistID, artistName, artistImage, numberOfAlbums,numberOfTracksByArtist,artistStringValue);

                artistList.add(artistItem);

            }
        }
        artistCursor.close();


    }


    /**
     * Background loader for the artist grid: doInBackground queries and builds the list off the
     * main thread, and onPostExecute attaches the adapter on the main thread.
     */
    class LoadList extends AsyncTask<Void, Void, Void> {

        /**
         * Kept as a field so that whichever of onPostExecute or onCancelled runs can close it.
         */
        Cursor myCursor;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

                        Log.d("devtrace", "devtrace LoadAsyncTask ArtistFragment onPreExcute");



        }

        @Override
        protected Void doInBackground(Void... unused) {

            Log.d("devtrace", "devtrace LoadAsyncTask ArtistFragment doInBackground");

            // Sorted by the artist column directly, without the lower() that fetchArtistList
            // applies.
            myCursor =  contentResolver.query(MediaStore.
                    Audio.Artists.EXTERNAL_CONTENT_URI, null, null, null,
                    MediaStore.Audio.Artists.ARTIST);

            if(dataMainFragment == null){
                dataMainFragment = DataMainFragment.getInstance();
            }


            artistList.clear();
            // Loads defaultImage before the loop, since the no-art check below compares against
            // it.
            getCustomWallapaer();



            if (myCursor.getCount() > 0) {

                while (myCursor.moveToNext()) {

                    long artistID = myCursor.getLong(myCursor.
                            getColumnIndex(MediaStore.Audio.Artists._ID));

                    String artistName = myCursor.getString(myCursor.
                            getColumnIndex(MediaStore.Audio.Artists.ARTIST));

                    fetchArtistAlbumArt(artistID);

                    Bitmap artistImage = actualImage;
                    String artistStringValue = actualImageString;


                    int numberOfAlbums = myCursor.getInt(myCursor.
                            getColumnIndex(MediaStore.Audio.Artists.NUMBER_OF_ALBUMS));

                    int numberOfTracksByArtist = myCursor.getInt(myCursor.
                            getColumnIndex(MediaStore.Audio.Artists.NUMBER_OF_TRACKS));

                    ArtistItem artistItem = new ArtistItem(artistID, artistName, artistImage, numberOfAlbums,numberOfTracksByArtist,artistStringValue);

                    artistList.add(artistItem);

                    // This is a reference comparison. It is true only when fetchArtistAlbumArt
                    // fell back to defaultImage, so those artists are recorded in DataMainFragment
                    // as lacking art.
                    if(artistImage == defaultImage) {

                        dataMainFragment.addNoImageArtistItem(artistItem);
                    }


                }
            }

            // Handed over only after the whole list is built.
            dataMainFragment.setArtistArrayList(artistList);




            Log.d("devtrace", "devtrace ArtistFragment onLoadFinished end");

            // Triggers onProgressUpdate on the main thread, which only logs.
            publishProgress();
            return null;


        }
        @Override
        protected void onProgressUpdate(Void... values){
            super.onProgressUpdate(values);
                        Log.d("devtrace", "devtrace LoadAsyncTask ArtistFragment onProgressUpdate");

        }

    protected void onPostExecute(Void unused) {
        super.onPostExecute(unused);


        // the fragment may have been detached while loading
        if(getActivity() != null) {

            // artistList is the same list object the background step filled.
            artistAdapter = new ArtistAdapter(getActivity(), artistList);
            if (gridView != null)
                gridView.setAdapter(artistAdapter);
        }

        myCursor.close();

        Log.d("devtrace", "devtrace LoadAsyncTask ArtistFragment onPostExecute");
    }

    @Override
    protected void onCancelled() {
        // A cancelled task skips onPostExecute, so its cursor is closed here.
        if(myCursor != null) {
            myCursor.close();
        }
    }

    }

    /**
     * Points defaultImage at MainActivity's shared default bitmap; every artist without art holds
     * this same reference.
     */
    public void getCustomWallapaer() {

        defaultImage = MainActivity.defaultImage;




    }

    /**
     * Uses the same two-pass decode as AlbumListFragment. The logged width and height are the
     * source bounds from the first pass, since the real decode runs after the log.
     */
    public Bitmap decodeSampledBitmapFromDrawable(int drawId,int reqWidth,int reqHeight){

        final BitmapFactory.Options options = new BitmapFactory.Options();

        options.inJustDecodeBounds = true ;

        BitmapFactory.decodeResource(getResources(),drawId,options);

        options.inSampleSize = MainActivity.calculateInSampleSize(options, reqWidth, reqHeight);

        options.inJustDecodeBounds = false;

        Log.d("devtrace","devtrace after dedcoding width and height are  : " + options.outWidth + "   " + options.outHeight );

        return BitmapFactory.decodeResource(getResources(), drawId, options);

    }

    /**
     * Returns the art path of the artist's album with the most songs by that artist. It is null
     * when there are no albums or every album's count is 0.
     */
    private String fetchArtistAlbumArtString(long artist_id){


        String album_art = null;

        Bitmap albumImage = null;
        int maxCount=0;

        BitmapFactory.Options sBitmapOptions = new BitmapFactory.Options();

        sBitmapOptions.inSampleSize = 2;

        Uri artistAlbumUri =  MediaStore.Audio.Artists.Albums.getContentUri("external",artist_id);

        Cursor artistAlbumContentCursor = getActivity().getContentResolver().query(artistAlbumUri, null, null, null, null);

        if(artistAlbumContentCursor.getCount() > 0) {

            while (artistAlbumContentCursor.moveToNext()) {

                int numberOfSongs = artistAlbumContentCursor.getInt(artistAlbumContentCursor.
                        getColumnIndexOrThrow(MediaStore.Audio.Artists.Albums.NUMBER_OF_SONGS_FOR_ARTIST));

                if (numberOfSongs > maxCount) {


                    album_art = artistAlbumContentCursor.getString(artistAlbumContentCursor.
                                    getColumnIndex(MediaStore.Audio.Artists.Albums.ALBUM_ART)
                    );

                    maxCount = numberOfSongs;
                    try{

                        albumImage = MainActivity.decodeSampledBitmapFromResource(album_art, 150, 150);
                    }
                    catch (Exception e){

                    }catch (Error e){

                        Log.d("devtrace","FATAL devtrace ArtistFragment handled out of memory error" );

                    }
                }

            if(albumImage == null){

               albumImage=defaultImage;

            }
            }
        }

        artistAlbumContentCursor.close();






        return album_art;






    }

    @Override
    public void onDetach() {

        super.onDetach();

        // Reset so the shared flag reads false after detaching.
        artistFragmentLoadComplete=false;


    }

    /**
     * Picks the artist's album with the most songs by that artist and publishes its cached bitmap
     * and art path through actualImage and actualImageString. Only a strictly greater count
     * replaces the pick, so ties keep the earlier album: with counts 3, 5, 5 the second album
     * wins. A row with 0 songs is never chosen, because maxCount starts at 0. When the fragment is
     * detached, the defaults set below stay.
     */
    private void fetchArtistAlbumArt(long artist_id){


        String album_art = null;

        Bitmap albumImage = null;
        int maxCount=0;

        BitmapFactory.Options sBitmapOptions = new BitmapFactory.Options();

        // An artist with no album rows keeps the default image, not the previous artist's.
        actualImage = defaultImage;
        actualImageString = null;

        if(getActivity() != null) {

            contentResolver = getActivity().getContentResolver();

            Uri artistAlbumUri = MediaStore.Audio.Artists.Albums.getContentUri("external", artist_id);

            Cursor artistAlbumContentCursor = getActivity().getContentResolver().query(artistAlbumUri, null, null, null, null);

            if (artistAlbumContentCursor.getCount() > 0) {

                while (artistAlbumContentCursor.moveToNext()) {

                    int numberOfSongs = artistAlbumContentCursor.getInt(artistAlbumContentCursor.
                            getColumnIndexOrThrow(MediaStore.Audio.Artists.Albums.NUMBER_OF_SONGS_FOR_ARTIST));

                    // use the art of the album with the most songs by this artist
                    if (numberOfSongs > maxCount) {

                        if (dataMainFragment == null) {
                            dataMainFragment = DataMainFragment.getInstance();
                        }

                        long id = artistAlbumContentCursor.getLong(artistAlbumContentCursor.
                                getColumnIndex(MediaStore.Audio.Artists.Albums.ALBUM_ID));

                        album_art = artistAlbumContentCursor.getString(artistAlbumContentCursor.
                                getColumnIndex(MediaStore.Audio.Artists.Albums.ALBUM_ART));

                        // The bitmap comes from DataMainFragment's cache, keyed by album id,
                        // rather than being decoded here. A cache miss leaves null, which the
                        // check below replaces with defaultImage.
                        albumImage = dataMainFragment.getValueFromHashMapBitmap(id);

                        maxCount = numberOfSongs;
                    }

                    if (albumImage == null) {


                        albumImage = defaultImage;

                    }

                    // Written on every row, but albumImage and album_art change only on a new
                    // maximum, so after the loop the fields hold the winning album's values.
                    actualImage = albumImage;
                    actualImageString = album_art;
                }
            }

            artistAlbumContentCursor.close();

        }


    }






    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Reuses the fragment_album layout, whose gridview holds the artist cells.
        View view = inflater.inflate(R.layout.fragment_album,container,false);

        gridView = view.findViewById(R.id.gridview);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // position indexes artistList directly, matching the adapter built from the same
                // list.
                ArtistItem item = artistList.get(position);

                if(artistInterface != null){

                    artistInterface.passArtistID(item.getArtistID(),item.getArtistName(),item.getArtistImage());

                }
            }
        });

        return view;
    }

    /**
     * Callbacks the host activity provides; passArtistID is called when a cell is tapped.
     */
    interface ArtistInterface{

        void passArtistID(long artistID,String artistName,Bitmap artistImage);
        void removeSplash();
    }
}
