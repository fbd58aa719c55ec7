/*
 * Shows the current song's photos in a pager and keeps the pager's page in step with a song index
 * stored in shared preferences. There is one stored index per source list, and
 * lastSongPlayedFragment chooses which one is live. Swiping to another page writes that page into
 * the live index and asks the host activity to change the song; setPhoto moves the pager to a
 * stored index, for instance on resume. The options menu forwards artist, album, skip and
 * equalizer actions, and the album and artist lookups go through the DataMainFragment instance and
 * the media store. The static MainActivity.backPressed flag makes onPageSelected ignore one
 * selection.
 */
package com.alberio.dhol.musicplayer;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.audiofx.AudioEffect;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class SongPhotoFragment extends Fragment{

    /**
     * Fetched through getInstance on first use in setPhoto, reachToAlbum and reachToArtist; it
     * supplies the current song's album and artist names.
     */
    DataMainFragment dataMainFragment;
    int position;
    ViewPager mViewPager;
    SliderImageViewPager sliderImageViewPager;
    LinearLayout linearLayout;
    ImageView image;
    Bitmap actualImage;
    int radius;
    ContentResolver contentResolver;
    float x=0, y=0;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    /**
     * Cached copies of stored preference values, read again by defineSharedPreferences before each
     * use.
     */
    int indexMainFragment, indexAlbumListFragment, indexArtistListFragment, indexPlayListFragment, lastSongPlayedFragment;
    Loader loader;
    int loaderID = 1;
    /**
     * Callbacks the host activity must provide; onAttach casts the activity to this type, so an
     * activity without it throws ClassCastException at attach.
     */
    interface SongPhotoInterface {
        public void reachAlbumScreen(long albumID, String albumName, String albumPhoto);
        public void reachArtistScreen(long artistID, String artistName, Bitmap artistPhoto);
        public void changeSongFromSwipe();
        public void actionModeRelatedChanges(boolean status);
        public void forwardBackwardSong(int direction);
    }
    SongPhotoInterface songPhotoInterface;
    float speed = 1;

    /**
     * Does nothing until onCreateView has built the adapter.
     */
    public void changesOccured(){
        if (sliderImageViewPager != null){
            sliderImageViewPager.notifyDataSetChanged();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.song_photo_fragment, container, false);
        // Without this call the menu callbacks below are never invoked for this fragment.
        setHasOptionsMenu(true);
        mViewPager = v.findViewById(R.id.viewPager);

        // Draws a red filled circle of radius 50 at (x, y), which start at 0, and is added
        // straight into the pager as a child view.
        CustomView customView = new CustomView(getActivity());

        mViewPager.addView(customView);

        sliderImageViewPager = new SliderImageViewPager(getActivity());
        mViewPager.setAdapter(sliderImageViewPager);

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Preferences are read again on each selection, because other screens write these
                // indexes and the comparison below needs the stored value.
                defineSharedPreferences();
                int currentIndex = 0;

                // 0 = main list, 1 = artist list, 2 = album list, 3 = playlist
                if (lastSongPlayedFragment == 0) {
                    currentIndex = indexMainFragment;
                } else if (lastSongPlayedFragment == 1) {
                    currentIndex = indexArtistListFragment;
                } else if (lastSongPlayedFragment == 2) {
                    currentIndex = indexAlbumListFragment;
                } else if (lastSongPlayedFragment == 3) {
                    currentIndex = indexPlayListFragment;
                }

                // A selection caused by back navigation is consumed: the flag is cleared, nothing
                // is stored and the song stays the same.
                if (MainActivity.backPressed){
                    Log.d("devlog", "devlog FATAL onPageScrollStateChanged ignore changes due to back key ");
                    MainActivity.backPressed = false;
                }
                else if (currentIndex != position) {
                    Log.d("devlog", "devlog FATAL onPageScrollStateChanged onPageSelected  " + position);
                    if (lastSongPlayedFragment == 0) {
                        editor.putInt("indexMainFragment", position);
                    } else if (lastSongPlayedFragment == 1) {
                        editor.putInt("indexArtistListFragment", position);
                    } else if (lastSongPlayedFragment == 2) {
                        editor.putInt("indexAlbumListFragment", position);
                    } else if (lastSongPlayedFragment == 3) {
                        editor.putInt("indexPlayListFragment", position);
                    }
                    // The write is committed before the callback so the activity reads the new
                    // index.
                    editor.commit();
                    if(songPhotoInterface != null) {
                        songPhotoInterface.changeSongFromSwipe();
                    }
                }
                else{
                    Log.d("devlog", "devlog FATAL onPageScrollStateChanged no changes needed");
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        return v;
    }

    /**
     * With no activity attached, the cached fields and editor keep their earlier values, which are
     * 0 and null before the first successful read.
     */
    public void defineSharedPreferences(){
        if (getActivity() == null){
            Log.d("devlog", "devlog spf setPhoto definesharedpreferences....activity is null");
        }
        else {
            sharedPreferences = getActivity().getSharedPreferences(MainActivity.sharedPreferencesFile, Context.MODE_PRIVATE);
            indexAlbumListFragment = sharedPreferences.getInt("indexAlbumListFragment", 0);
            indexArtistListFragment = sharedPreferences.getInt("indexArtistListFragment", 0);
            indexMainFragment = sharedPreferences.getInt("indexMainFragment", 0);
            indexPlayListFragment = sharedPreferences.getInt("indexPlayListFragment", 0);
            lastSongPlayedFragment = sharedPreferences.getInt("lastSongPlayedFragment", 0);
            editor = sharedPreferences.edit();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        songPhotoInterface = (SongPhotoInterface) activity;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_song_photo_fragment, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The search action from the shared menu is hidden on this screen.
        MenuItem menuItem = menu.findItem(R.id.action_search);
        menuItem.setVisible(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        switch (item.getItemId()){
            case R.id.artist:
                reachToArtist();
                break;
            case R.id.equalizer:
                // The system audio effect panel is started with request code 10 only when some
                // activity resolves the intent; otherwise the choice is only logged.
                Intent equalizer = new Intent(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL);
                if ((equalizer.resolveActivity(getActivity().getPackageManager())) != null) {
                    startActivityForResult(equalizer, 10);
                } else {
                    Log.d("devlog", "Sorry. No default Eqaulizer found in your device");
                }
                break;
            case R.id.album:
                reachToAlbum();
                break;
            case R.id.forward:
                if(songPhotoInterface != null) {
                    // Direction +1 means the next song and -1 the previous one.
                    songPhotoInterface.forwardBackwardSong(1);
                }
                break;
            case R.id.backward:
                if(songPhotoInterface != null) {
                    songPhotoInterface.forwardBackwardSong(-1);
                }
                break;
        }
        // Returns false for every item, including handled ones.
        return false;
    }

    class CustomView extends View{

        Paint paint;
        Bitmap mBitmap;

        public CustomView(Context context) {
            super(context);
            Log.d("devlog", "devlog custom view");
            paint = new Paint();
            paint.setColor(Color.RED);
            paint.setStyle(Paint.Style.FILL);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            canvas.drawCircle(x, y, 50, paint);

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("devlog", "devlog spf setPhoto from SongPhotoFragmet onResume");
        // The pager is moved to the stored index of the live source list, then the activity
        // switches its action-mode changes on; onPause switches them off again.
        setPhoto(actualIndex());
        if (songPhotoInterface != null){
            songPhotoInterface.actionModeRelatedChanges(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (songPhotoInterface != null){
            songPhotoInterface.actionModeRelatedChanges(false);
        }
    }

    /**
     * setCurrentItem fires onPageSelected only when the page actually changes, and there a
     * location equal to the stored index causes no song change.
     */
    public void setPhoto(int location){
        Log.d("devlog", "devlog spf setPhoto method called  " + location);
        if (dataMainFragment == null){
            dataMainFragment = dataMainFragment.getInstance();
        }
        if (mViewPager != null){
            // Already on that page, no page change follows to clear the flag set for it.
            if (mViewPager.getCurrentItem() == location) {
                MainActivity.backPressed = false;
            }
            mViewPager.setCurrentItem(location);
        }

    }

    /**
     * Example: with lastSongPlayedFragment 3 this returns indexPlayListFragment; a value outside 0
     * to 3 returns 0.
     */
    public int actualIndex(){
        defineSharedPreferences();
        int actualIndex = 0;
        switch (lastSongPlayedFragment){
            case 0:
                actualIndex = indexMainFragment;
                break;
            case 1:
                actualIndex = indexArtistListFragment;
                break;
            case 2:
                actualIndex = indexAlbumListFragment;
                break;
            case 3:
                actualIndex = indexPlayListFragment;
                break;
        }
        return actualIndex;
    }

    /**
     * Scans the media store albums sorted by album name and uses the first whose name equals the
     * current song's album, ignoring case, passing its id, the current name and the album art path
     * on. With no match no screen is opened.
     */
    public void reachToAlbum(){

        if (dataMainFragment == null){
            dataMainFragment = dataMainFragment.getInstance();
        }
        String currentAlbumName = dataMainFragment.getAlbumName();
        contentResolver = getActivity().getContentResolver();
        Uri uri = MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI;
        String tempAlbumName;
        String albumPhoto;
        Cursor cursor = contentResolver.query(uri, null, null, null, MediaStore.Audio.Media.ALBUM);
        // An empty result skips the scan; the cursor is closed in both cases.
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()){
                tempAlbumName   = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM));
                if ((currentAlbumName).equalsIgnoreCase(tempAlbumName)) {
                    long albumID = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Albums._ID));
                    albumPhoto = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM_ART));
                    if(songPhotoInterface != null){
                        songPhotoInterface.reachAlbumScreen(albumID, currentAlbumName, albumPhoto);
                    }
                    break;
                }
            }
        }
        cursor.close();
    }

    /**
     * Opens the artist screen only when an ArtistItem exists for the current song's artist name;
     * otherwise nothing happens.
     */
    public void reachToArtist(){

        if (dataMainFragment == null){
            dataMainFragment = dataMainFragment.getInstance();
        }
        String artistName = dataMainFragment.getArtist();
        ArtistItem artistItem = dataMainFragment.getArtistItemFromArtistName(artistName);
        if (artistItem != null){
            if(songPhotoInterface != null){
                songPhotoInterface.reachArtistScreen(artistItem.getArtistID(), artistName, artistItem.getArtistImage());
            }
        }
    }
}
