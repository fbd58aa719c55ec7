/*
 * Lists every album in external MediaStore storage as a grid. A LoadList AsyncTask, started in
 * onActivityCreated, queries the albums off the main thread and builds AlbumItems. Each item gets
 * its bitmap from DataMainFragment's cache by album id, or the default image on a miss. The list
 * is stored in DataMainFragment, and onPostExecute then sets a new AlbumAdapter on the grid.
 * Albums left with the default image are registered with DataMainFragment, and changesOccured
 * redraws the grid when called. A click passes the album's id, name, art path and bitmap to the
 * host through AlbumInterface.
 */
package com.alberio.dhol.musicplayer;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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

public class AlbumFragment extends Fragment {

    AlbumAdapter albumAdapter;
    ArrayList<AlbumItem> albumList;
    ContentResolver contentResolver;
    Bitmap defaultImage;
    GridView gridView;
    /**
     * Static, so it is shared by every instance; onDetach resets it to false.
     */
    static boolean albumFragmentLoadComplete=false;
    Loader loader;
    int loaderID=20;
    AlbumInterface albumInterface;
    SharedPreferences sharedPreferences;
    AlbumItem object;
    LoadList loadList;
    DataMainFragment dataMainFragment;


    interface AlbumInterface{
        /**
         * Receives the clicked album's id, name, art path and bitmap.
         */
        void passAlbumID(long id,String name,String imageString,Bitmap image);
        void removeSplashScreen();
    }

    public void getCustomWallapaer(){
        defaultImage=MainActivity.defaultImage;
    }

    /**
     * Decodes in two passes: the first reads only the dimensions, then inSampleSize is chosen for
     * the requested size and the resource is decoded again with that option.
     */
    public Bitmap decodeSampledBitmapFromDrawable(int res,int reqWidth,int reqHeight){
        BitmapFactory.Options options=new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeResource fills only outWidth and outHeight and
        // allocates no pixels.
        options.inJustDecodeBounds=true;
        BitmapFactory.decodeResource(getResources(),res,options);

        options.inSampleSize=MainActivity.calculateInSampleSize(options,reqWidth,reqHeight);
        // Cleared so the following decodes produce real bitmaps at the chosen sample size.
        options.inJustDecodeBounds=false;

        Bitmap imageNew=BitmapFactory.decodeResource(getResources(),res,options);
        Log.d("tracelog","tracelog new image values are width and height  "+imageNew.getWidth()+"  "+imageNew.getHeight());
        return  BitmapFactory.decodeResource(getResources(),res,options);
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created once per fragment and reused by every LoadList run, which clears it before
        // refilling.
        albumList=new ArrayList<>();
            }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("tracelog","tracelog onResume AlbumFragment");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try{
            // If the host does not implement AlbumInterface, the failure is logged and
            // albumInterface stays null.
            albumInterface=(AlbumInterface)activity;
        }catch (Exception e){
            Log.d("tracelog","problem in onAttach of AlbumFragment");
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        // Started here, where getActivity is non-null; the resolver is taken now because the
        // fragment may be detached by the time doInBackground queries it.
        if(getActivity()!=null) {
                contentResolver=getActivity().getContentResolver();
                loadList = new LoadList();
                loadList.execute();
        }

    }

    public void removeAsyncTaskAlbum(){
        if(loadList!=null){
            // cancel(true) may interrupt the background thread. A cancelled AsyncTask does not run
            // onPostExecute; onCancelled closes the cursor instead.
            loadList.cancel(true);
        }
    }


    @Override
    public void onDetach() {
        super.onDetach();
        albumFragmentLoadComplete=false;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    class LoadList extends AsyncTask<Void,Void,Void>{
        Cursor myCursor;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.d("tracelog","tracelog LoadAsyncTask AlbumFragment onPreExcute");

        }

        @Override
        protected Void doInBackground(Void... params) {
            Log.d("tracelog","tracelog LoadAsyncTask AlbumFragment doInBackground");
            // A null projection returns every column; rows come sorted by album name.
            myCursor=contentResolver.query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,null,null,null,MediaStore.Audio.AlbumColumns.ALBUM);
            if(dataMainFragment==null){
                dataMainFragment=DataMainFragment.getInstance();
            }
            // Emptied before refilling, so a repeated load does not duplicate albums.
            albumList.clear();
            // The default image is read from MainActivity on each run.
            getCustomWallapaer();
            if(myCursor.getCount()>0){
                while(myCursor.moveToNext()){
                    long id=myCursor.getLong(myCursor.getColumnIndex(MediaStore.Audio.Albums._ID));
                    String name=myCursor.getString(myCursor.getColumnIndex(MediaStore.Audio.AlbumColumns.ALBUM));
                    String imageString=myCursor.getString(myCursor.getColumnIndex(MediaStore.Audio.AlbumColumns.ALBUM_ART));

                    int albumTracks=myCursor.getInt(myCursor.getColumnIndex(MediaStore.Audio.AlbumColumns.NUMBER_OF_SONGS));
                    String alubumArtistName=myCursor.getString(myCursor.getColumnIndex(MediaStore.Audio.AlbumColumns.ARTIST));

                    // A cache miss for this album id leaves null, and the default image replaces
                    // it.
                    Bitmap albumImage = dataMainFragment.getValueFromHashMapBitmap(id);
                    if(albumImage==null){
                        albumImage=defaultImage;
                    }
                    AlbumItem albumItem=new AlbumItem(id,name,imageString,albumImage,albumTracks,alubumArtistName);
                    albumList.add(albumItem);

                    // Compares references, so this is true for a cache miss and also when the
                    // cache holds the default bitmap object itself.
                    if(albumImage==defaultImage){
                        dataMainFragment.addNoImageAlbumitem(albumItem);
                    }
                }
            }
            // Stores the same list object the adapter will show, so DataMainFragment and the grid
            // share one list.
            dataMainFragment.setAlbumArrayList(albumList);
                Log.d("tracelog","tracelog AlbumFragment onLoadFinished end");
                // Triggers onProgressUpdate on the main thread, which only logs.
                publishProgress();
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
            Log.d("tracelog","tracelog LoadAsyncTask AlbumFragment onProgressUpdate");

        }

        @Override
        protected void onPostExecute(Void s) {
            super.onPostExecute(s);
            // A detached fragment builds no adapter, and gridView is still null if onCreateView
            // has not run.
            if(getActivity()!=null) {
                albumAdapter = new AlbumAdapter(getActivity(), albumList);
                if(gridView!=null){
                    gridView.setAdapter(albumAdapter);
                }

            }
            // Closed only after every row has been copied into an AlbumItem, so the adapter does
            // not need the cursor.
            myCursor.close();
            Log.d("tracelog","tracelog LoadAsyncTask AlbumFragment onPostExecute");
        }

        @Override
        protected void onCancelled() {
            // A cancelled task skips onPostExecute, so its cursor is closed here.
            if(myCursor!=null){
                myCursor.close();
            }
        }
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_album,container,false);
        gridView = view.findViewById(R.id.gridview);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Grid positions index albumList because the adapter wraps that same list.
                object = albumList.get(position);
                albumInterface.passAlbumID(object.getAlbumID(),object.getAlbumName(),object.getAlbumImageString(),object.getAlbumImage());
            }
        });


        return view;
    }

    /**
     * Does nothing until onPostExecute has built an adapter while attached.
     */
    public void changesOccured(){
        if(albumAdapter!=null){
            albumAdapter.notifyDataSetChanged();
        }
    }


}
