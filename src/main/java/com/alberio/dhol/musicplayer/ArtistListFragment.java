/*
 * Shows the music tracks of one artist over a blurred copy of the artist's picture and lets the
 * user start one of them. onCreate reads the artist name, id and bitmap from the arguments and
 * prepares the blurred backdrop. onCreateView builds the header, starts a CursorLoader on the
 * media store and hands the track list to the host activity. onLoadFinished turns each cursor row
 * into a RowItem with its embedded cover art and rebinds the list. A click saves the position to
 * shared preferences and passes the list and the chosen track to DataMainFragment and the host.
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
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class ArtistListFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

    ImageView background;
    ImageView backgroundSmall;
    byte[] art;
    Long artistID;
    Long albumID;
    Bitmap defaultImage;
    Bitmap songImage;
    Bitmap smallImageBackground = null;
    Bitmap artistImage;
    MediaMetadataRetriever metaRetriver;
    Loader loader;
    ListView listView;
    TextView textView;
    String songName;
    String songAlbumName;
    String artistName;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    BlurBuilder blurBuilder;
    Bitmap blurImage;
    ArrayList<RowItem> artistList;
    ArtistListAdapter artistListAdapter;
    DataMainFragment dataMainFragment;
    /**
     * Copies of saved positions read by defineSharedPreferences; the click handler stores new
     * values through the editor, not through these fields.
     */
    int indexAlbumListFragment, indexArtistListFragment, indexMainFragment, lastSongPlayedFragment;
    ArtistListInterface artistListInterface;
    /**
     * Id of the single loader this fragment runs; onCreateView looks it up to choose between
     * initLoader and restartLoader.
     */
    int loaderID = 11;

    interface ArtistListInterface {
        void artistSongInfo(Bitmap icon, String songName, String artistName);

        void artistSongInfoNew(String iconString, String songName, String artistName);

        void changeActionBar(boolean lock);

        void passArtistInfo(ArrayList artistListCopy);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d("alex", "alex ArtistListFragment onCreate");
        artistList = new ArrayList<RowItem>();
        setHasOptionsMenu(true);

        // The arguments bundle must be present, or this line throws. A missing artistId reads as
        // 0, which onCreateLoader treats as no artist filter, so all music is listed. artistImage
        // must be non-null for onCreateView.
        Bundle bundle = getArguments();
        artistName = bundle.getString("artistName");
        artistID = bundle.getLong("artistId");
        artistImage = bundle.getParcelable("artistImage");
        getCustomWallapaer();
        try {
            blurBuilder = new BlurBuilder();
            //if the dominant color is white, blur the default image instead
            int dominantColor = DataMainFragment.getDominantColor(artistImage);
            Log.d("alex", "alex dominant color AlbumListFragment is :  " + dominantColor);
            // -1 is the ARGB int for opaque white, so a white picture is swapped for the app's
            // default image before blurring. Any exception in this block leaves blurImage null,
            // and the list background in onCreateView is then built from a null bitmap.
            if (dominantColor == -1) {
                Log.d("alex", "alex dominant color is white :  " + artistImage + "   " + dominantColor);
                blurImage = blurBuilder.fastblur(defaultImage, 0.1f, 16);
            } else {
                blurImage = blurBuilder.fastblur(artistImage, 0.1f, 12.5f);
            }
        } catch (Exception e) {
            Log.d("alex", "alex this caused exception ... :  " + e);
        }
        metaRetriver = new MediaMetadataRetriever();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Frees the retriever created in onCreate; an exception from it is ignored.
            metaRetriver.release();
        } catch (Exception e) {
        }
    }

    public void getCustomWallapaer() {
        defaultImage = MainActivity.defaultImage;
    }

    /**
     * Two-pass decode: the bounds pass fills outWidth and outHeight,
     * MainActivity.calculateInSampleSize picks the reduction factor from them, and the second pass
     * decodes at that factor. getResources needs the fragment to be attached.
     */
    public Bitmap decodeSampledBitmapFromDrawable(int resId, int reqWidth, int reqHeight) {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(), resId, options);

        // Calculate inSampleSize
        options.inSampleSize = MainActivity.calculateInSampleSize(options, reqWidth, reqHeight);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(getResources(), resId, options);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        //clear all menu items from the activity
        menu.clear();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The host activity must implement ArtistListInterface; any other activity makes this cast
        // throw ClassCastException.
        artistListInterface = (ArtistListInterface) activity;
    }

    @Override
    public void onResume() {
        super.onResume();

        Log.d("alex", "alex ArtistListFragment onResume");
        if (artistListInterface != null) {
            // changeActionBar(true) here and changeActionBar(false) in onPause bracket the time
            // this fragment is resumed.
            artistListInterface.changeActionBar(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (artistListInterface != null) {
            artistListInterface.changeActionBar(false);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.artist_list_fragment, container, false);
        Log.d("alex", "alex ArtistListFragment onCreateView");

        background = view.findViewById(R.id.image);
        backgroundSmall = view.findViewById(R.id.small_image);

        // A picture under 200 px in both width and height goes into the small view, with a blurred
        // copy of it filling the large view behind. A larger one goes straight into the large
        // view, and the small view is removed from layout.
        if (artistImage.getWidth() < 200 && artistImage.getHeight() < 200) {
            backgroundSmall.setVisibility(View.VISIBLE);
            backgroundSmall.setImageBitmap(artistImage);

            //blur small background
            smallImageBackground = blurBuilder.fastblur(artistImage, 1.1f, 7.5f);
            background.setImageBitmap(this.smallImageBackground);
        } else {
            backgroundSmall.setVisibility(View.GONE);
            background.setImageBitmap(artistImage);
        }

        LinearLayout coverList = view.findViewById(R.id.cover_list);

        Drawable dr = new BitmapDrawable(getResources(), blurImage);
        coverList.setBackground(dr);

        textView = view.findViewById(R.id.text);
        listView = view.findViewById(R.id.list);

        textView.setText(artistName);

        if (dataMainFragment == null)
            dataMainFragment = DataMainFragment.getInstance();

        // When the loader manager already holds this id, for example after the view is recreated,
        // restartLoader runs the query again so onLoadFinished fills the new ListView; otherwise
        // initLoader creates the loader.
        loader = getLoaderManager().getLoader(loaderID);
        if (loader == null)
            loader = getLoaderManager().initLoader(loaderID, null, this);
        else
            loader = getLoaderManager().restartLoader(loaderID, null, this);

        if (artistListInterface != null) {
            Log.d("alex", "alex ArtistListFragment passArtistInfo");
            // The host receives the artistList object itself. onLoadFinished clears and refills
            // that same object, so at this moment the list may still be empty or hold the previous
            // load.
            artistListInterface.passArtistInfo(artistList);
        }

        defineSharedPreferences();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reloaded on each click so the editor is fresh when an activity is attached;
                // without one, the editor from an earlier call is used. commit writes
                // synchronously, before the list goes to DataMainFragment.
                defineSharedPreferences();

                editor.putInt("lastSongPlayedFragment", 1);
                editor.putInt("indexArtistListFragment", position);
                editor.commit();

                Log.d("alex", "alex FATAL setArrayList artistListFragment  ");
                // The tag 1 matches the lastSongPlayedFragment value stored just above.
                dataMainFragment.setArrayList(artistList, 1);

                RowItem currentObject = artistList.get(position);

                if (artistListInterface != null) {
                    MainFragment.dontUseShuffle = true;
                    artistListInterface.artistSongInfo(currentObject.getSongIcon(), currentObject.getSongName(), currentObject.getSongArtist());
                }
            }
        });

        return view;
    }

    /**
     * Does nothing without an attached activity, so the fields and the editor keep their earlier
     * values, or stay 0 and null if never read. Missing keys read as 0.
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
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        //Condition to remove non-music audios
        String selection = MediaStore.Audio.Media.IS_MUSIC + " != 0";
        // The artist filter is added only for a positive id, so 0 or a negative id lists all
        // music. With id 42 the selection becomes is_music != 0 and artist_id = 42.
        if (artistID > 0) {
            selection = selection + " and artist_id = " + artistID;
        }

        // The query asks for every column and sorts by lower(title), so titles are ordered without
        // regard to case.
        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

        //CursorLoader runs the query on a background thread
        return new CursorLoader(getActivity(), uri, null, selection,
                null, "lower(" + MediaStore.Audio.Media.TITLE + ")");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Refreshes defaultImage from MainActivity, then empties artistList so a reload does not
        // append to the earlier results.
        getCustomWallapaer();
        artistList.clear();
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                songName = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
                songAlbumName = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM));
                String songArtist = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
                String filePat = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                Long albumIDD = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
                Long songID = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media._ID));

                songImage = null;
                String imageBase64String = null;

                try {
                    // If any step here throws an Exception, the icon falls back to defaultImage
                    // and imageBase64String stays null when the throw came before the encode. An
                    // Error, such as running out of memory while decoding, leaves songImage null
                    // for the check below, while imageBase64String may already hold the encoded
                    // art.
                    metaRetriver.setDataSource(filePat);
                    art = metaRetriver.getEmbeddedPicture();
                    imageBase64String = Base64.encodeToString(art, Base64.DEFAULT);

                    songImage = MainActivity.decodeSampledBitmapFromByte(art, 300, 300);
                } catch (Exception e) {
                    songImage = defaultImage;
                } catch (Error e) {
                    Log.d("alex", "FATAL alex handled out of memory error....songName is :  " + songName);
                }

                if (songImage == null) {
                    songImage = MainActivity.defaultImage;
                }

                // Every row gets the fragment's artistID, not an id read from the cursor, together
                // with the track's own album id and media id.
                RowItem item = new RowItem(songName, songImage, songArtist, filePat, songAlbumName, songID, artistID, albumIDD, imageBase64String);
                artistList.add(item);
            }
        }
        // A new adapter is built on each load and set on the current listView, which onCreateView
        // must already have found.
        artistListAdapter = new ArtistListAdapter(getActivity(), artistList);
        listView.setAdapter(artistListAdapter);
    }

    /**
     * The rows were copied out of the cursor into RowItems, so nothing here still refers to it.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }
}
