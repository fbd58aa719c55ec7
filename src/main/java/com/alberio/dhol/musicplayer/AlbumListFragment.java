/*
 * Shows the tracks of one album over its cover art, using the album id and name passed in the
 * fragment arguments. onCreate resolves the cover from the path cached in DataMainFragment, falls
 * back to a full decode and then to the shared default image, and derives a blurred background
 * from the result. onCreateView must run after that, since it reads the decoded image. A
 * CursorLoader then queries MediaStore for the album's music, and onLoadFinished turns each row
 * into a RowItem held in albumList. Tapping a row saves its position in shared preferences,
 * registers albumList with DataMainFragment and reports the song to the host activity through
 * AlbumListInterface.
 */
package com.alberio.dhol.musicplayer;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class AlbumListFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {


    /**
     * Rows of the current album. The list is created once in onCreate, and each load clears and
     * refills it in place rather than replacing it, so it stays the same object handed to the host
     * and to DataMainFragment.
     */
    ArrayList<RowItem> albumList;
    ListView listView;
    String name;
    TextView albumName;
    long albumID;
    AlbumListAdapter albumListAdapter;
    LinearLayout linearLayout;
    ImageView albumImage;
    ImageView albumSmallImage;
    Bitmap blurImage;
    SharedPreferences.Editor editor;
    Bitmap defaultImage;
    BlurBuilder blurBuilder;
    Loader loader;
    String imageString = null;
    Bitmap image = null;
    ArrayAdapter arrayAdapter;
    /**
     * Saved list positions read back from shared preferences. lastSongPlayedFragment records which
     * list the last song came from, and this fragment writes 2 for itself.
     */
    int indexMainFragment,indexAlbumListFragment, indexArtistListFragment, lastSongPlayedFragment;
    Bitmap smallImageBackground = null;
    DataMainFragment dataMainFragment;



    String songName,artistName ;
    AlbumListInterface albumListInterface;

    SharedPreferences sharedPreferences;

    /**
     * Reloads the four saved positions, each 0 when absent, and opens a fresh editor. When the
     * fragment is detached, nothing changes.
     */
    public void defineSharedPreferences() {


        if (getActivity() != null) {
            sharedPreferences = getActivity().getSharedPreferences(
                    MainActivity.sharedPreferencesFile, Context.MODE_PRIVATE);

            indexAlbumListFragment = sharedPreferences.getInt(
                    "indexAlbumListFragment", 0);

            indexArtistListFragment = sharedPreferences.getInt(
                    "indexArtistListFragment", 0);

            indexMainFragment = sharedPreferences.getInt(
                    "indexMainFragment", 0);

            lastSongPlayedFragment = sharedPreferences.getInt(
                    "lastSongPlayedFragment", 0);

            editor = sharedPreferences.edit();

        }

    }

    public void getCustomWallapaer() {

        defaultImage = MainActivity.defaultImage;

    }


    /**
     * Decodes in two passes. The first pass, with inJustDecodeBounds set, only fills outWidth and
     * outHeight, which MainActivity.calculateInSampleSize turns into a subsampling factor for the
     * second, real decode, so the full-size bitmap is never allocated.
     */
    public Bitmap decodeSampledBitmapFromDrawable(int drawId,int reqWidth,int reqHeight){
        final BitmapFactory.Options options = new BitmapFactory.Options();

        options.inJustDecodeBounds = true ;

        BitmapFactory.decodeResource(getResources(),drawId,options);

        options.inSampleSize = MainActivity.calculateInSampleSize(options, reqWidth, reqHeight);

        options.inJustDecodeBounds = false;

        return BitmapFactory.decodeResource(getResources(), drawId, options);

    }



    /**
     * Identifies this fragment's loader in its LoaderManager.
     */
    int loaderID = 21;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        Bundle bundle = getArguments();
        // getLong returns 0 when the key is missing, and onCreateLoader treats 0 as no album
        // filter.
        albumID = bundle.getLong("albumId");
        name = bundle.getString("albumName");

        getCustomWallapaer();

        BitmapFactory.Options options = new BitmapFactory.Options();

        setHasOptionsMenu(true);


        if(dataMainFragment == null){
            dataMainFragment = DataMainFragment.getInstance();
        }




       // Path of the album's art, looked up by album id. It may be null, which the fallbacks below
       // cover.
       imageString = dataMainFragment.getValueFromHashMap(albumID);


        image = MainActivity.decodeSampledBitmapFromResource(imageString, 400, 400);

        if (image == null) {

            Log.d("devtrace", "devtrace image is nulll");
            try {
                // Fall back to decoding the full file

                image = BitmapFactory.decodeFile(imageString);

            }catch (Exception e){


            }

        }

        // Either a missing path or a failed decode ends with the shared default image, so image is
        // non-null from here on.
        if (imageString == null || image == null) {


            image = defaultImage;

        }



        try {
            blurBuilder = new BlurBuilder();


            int dominantColor = DataMainFragment.getDominantColor(image);

            Log.d("devtrace", "devtrace dominant color AlbumListFragment is :  " + dominantColor);

            // -1 is the packed ARGB value of opaque white; for such a cover the default image is
            // blurred instead.
            if (dominantColor == -1) {
                Log.d("devtrace", "devtrace dominant color is white :  " + image + "   " + dominantColor);


                // white cover: blur the default image instead

                blurImage = BlurBuilder.fastblur(defaultImage, 0.1f, 16.0f);


            } else {

                blurImage = BlurBuilder.fastblur(image, 0.1f, 12.5f);


            }

        }catch (Exception e){

            Log.d("devtrace", "devtrace this caused exception ... :  " + e);
        }



        albumList = new ArrayList<RowItem>();


    }




    @Override
    public void onResume() {

        super.onResume();


        // Paired with onPause: the host gets true while this fragment is resumed and false once it
        // pauses.
        if (albumListInterface != null) {

            albumListInterface.actionModeChange(true);
        }

    }

    @Override
    public void onPause() {
        super.onPause();

        if (albumListInterface != null) {

            albumListInterface.actionModeChange(false);
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        super.onCreateOptionsMenu(menu, inflater);

        // Clearing removes any items the host already added, so this screen shows no options menu.
        menu.clear();

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.album_list_fragment, container, false);
        albumImage = view.findViewById(R.id.album_image);
        albumSmallImage = view.findViewById(R.id.small_image);
        // Only a cover smaller than 200 in both dimensions goes to the small view, with a blurred
        // copy of itself behind it. A 150x300 cover fails the height test and is shown directly.
        if(image.getWidth() < 200 && image.getHeight() < 200 ){

            albumSmallImage.setVisibility(View.VISIBLE);
            albumSmallImage.setImageBitmap(image);
            smallImageBackground = BlurBuilder.fastblur(image, 1.1f, 7.5f);
            albumImage.setImageBitmap(smallImageBackground);

        }
        else{

            albumSmallImage.setVisibility(View.GONE);
            albumImage.setImageBitmap(image);


        }
        linearLayout = view.findViewById(R.id.cover_list);

        Drawable d = new BitmapDrawable(getResources(), blurImage);
        linearLayout.setBackground(d);
        listView = view.findViewById(R.id.listview);

        albumName = view.findViewById(R.id.album_name);
        albumName.setText(name);



        if(dataMainFragment == null){
            dataMainFragment = DataMainFragment.getInstance();
        }




        // If the loader already exists it is restarted, so a recreated view queries again;
        // otherwise initLoader creates it with this fragment as its callbacks.
        loader = getLoaderManager().getLoader(loaderID);




        if (loader == null) {


            getLoaderManager().initLoader(loaderID,null,this);


        } else {

            getLoaderManager().restartLoader(loaderID,null,this);

        }
        if(albumListInterface != null){
            // albumList is still empty here unless an earlier load filled it; the loader fills
            // this same object later.
            albumListInterface.passAlbumInfo(albumList);
        }
        defineSharedPreferences();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                // Preferences are re-read before writing so that editor is current. commit writes
                // synchronously, so the saved position is stored before the song info is passed
                // on.
                defineSharedPreferences();

                editor.putInt("lastSongPlayedFragment", 2);
                editor.putInt("indexAlbumListFragment", position);
                editor.commit();


                Log.d("devtrace", "devtrace FATAL setArrayList albumListFragment  ");
                dataMainFragment.setArrayList(albumList, 2);
                RowItem rowItem = albumList.get(position);
                if(albumListInterface != null) {
                    // Set before the song info is handed over, so the player starts the tapped
                    // song rather than a shuffled one.
                    MainFragment.dontUseShuffle = true;
                    albumListInterface.albumSongInfo(rowItem.getSongIcon(), rowItem.getSongName(), rowItem.getSongArtist());

                }

            }
        });

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
            // Throws ClassCastException if the host activity does not implement
            // AlbumListInterface.
            albumListInterface = (AlbumListInterface) activity;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        Uri albumCursorUri =  MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

        // Selects only rows flagged as music. With albumID 12 the selection becomes "is_music != 0
        // and album_id = 12"; with 0 or less it matches every track. Sorting by lower(title) makes
        // the order ignore case.
        String condition = MediaStore.Audio.Media.IS_MUSIC  + " != 0";

        if(albumID > 0) {
            condition += " and album_id = " + albumID;


        }

        return new CursorLoader(getActivity(), albumCursorUri,
                null, condition,null, "lower(" + MediaStore.Audio.Media.TITLE + ")");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {


        // Cleared first, so a restarted loader replaces the rows instead of appending duplicates.
        albumList.clear();
        if (data.getCount() > 0) {

            while (data.moveToNext()) {

                songName = data.getString(data.getColumnIndex(MediaStore.Audio.Media.TITLE));
                artistName =  data.getString(data.getColumnIndex(MediaStore.Audio.Media.ARTIST));
                String path = data.getString(data.getColumnIndex(MediaStore.Audio.Media.DATA));
                Long idArtist = data.getLong(data.getColumnIndex(MediaStore.Audio.Media.ARTIST_ID));
                Long idSong =data.getLong(data.getColumnIndex(MediaStore.Audio.Media._ID));

                // Every row shares the album's decoded cover, art path and name from onCreate;
                // only the title, artist, file path and ids vary per track.
                RowItem object = new RowItem(songName, image, artistName,path,name,idSong,idArtist,albumID,imageString);


                albumList.add(object);

            }
        }


        // A new adapter is built for each load result rather than notifying the old one.
        albumListAdapter = new AlbumListAdapter(getActivity(),albumList);

        listView.setAdapter(albumListAdapter);


    }



    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    /**
     * Callbacks the host activity provides for song selection, handing over the track list and
     * toggling action mode.
     */
    interface AlbumListInterface{

        void albumSongInfo(Bitmap image,String songName, String artistName);
        void passAlbumInfo(ArrayList albumList);
        void albumSongInfoNew(String iconString, String songName, String artistName);
        void actionModeChange(boolean on);

    }
}
