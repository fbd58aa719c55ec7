/*
 * Runs the music player's main screen: a tabbed pager of song, artist, album and playlist lists, a
 * mini-player slot, a full-screen player area, a search list over the cached library and a drawer
 * for picking the default album art. Fragments report clicks and state through the implemented
 * callback interfaces, and the activity reacts by starting and binding MainService, rebuilding the
 * media notification, refreshing the mini player and repainting a blurred background from the
 * current art. The playing position lives in SharedPreferences: lastSongPlayedFragment picks the
 * source list (0 main, 1 artist, 2 album, 3 playlist) and a per-source index key, which the
 * next/previous checks move and pathSongFragment turns into a file path. Library data is shared
 * through the DataMainFragment singleton. A media-store observer either finishes the activity or
 * marks it to finish on the next root back press when audio content changes.
 */
package com.alberio.dhol.musicplayer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.ColorUtils;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RemoteViews;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Random;

public class MainActivity extends AppCompatActivity implements MainFragment.SongCliked,SmallFragment.ShowFullScreen,SongInfoFragment.SongInfoInterface,MainService.ServiceInterface,AlbumFragment.AlbumInterface,ArtistFragment.ArtistInterface,ArtistListFragment.ArtistListInterface,AlbumListFragment.AlbumListInterface,PlaylistFragment.PlaylistInterface,SongPhotoFragment.SongPhotoInterface,VisualizerFragment.VisualizerInterface,PlaylistFragmentList.PlaylistFragmentListInterface,AddSongsToPlaylist.AddSongsToPlaylistInterface
{
    /**
     * Root layout whose background is replaced by the blurred art or by the random gradient; the
     * four views below are thin border strips recolored by the color handler.
     */
    LinearLayout mainLayout;
    View viewTop;
    View viewRight;
    View viewLeft;
    View viewBottom;

    /**
     * Id under which the media notification is cancelled when the service connection drops.
     */
    static int notiId=231;
    static NotificationManager notificationManager;
    /**
     * Notification channel id, applied to the builder only on Android O and later.
     */
    static String channelId="channel";
    CustomViewPager mainViewPager;
    TabLayout tab;
    LinearLayout songsList;
    LinearLayout songSmallInfo;
    FrameLayout tabFrame;
    LinearLayout tabDummy;
    Uri musicUri= Uri.parse("content://media/external/audio/media/");
    DataClass dataClass;
    ArrayList<RowItem> tempArrayList;
    ArrayList<CombinedItem> combinedArrayList;
    Random random;
    /**
     * True between onCreate and onDestroy; static, so it is shared across instances of the
     * activity.
     */
    static boolean activityOn=false;
    /**
     * True from onResume until onStop; it ends the border color loop and decides whether the media
     * observer finishes the activity at once.
     */
    static boolean activityVisible=false;
    LinearLayout.LayoutParams songsListParams,songSmallInfoParams;
    NotificationCompat.Builder builder;
    NotificationCompat.BigTextStyle bigTextStyle;
    static String appName="Punjabi Dhol";
    static RemoteViews remoteViews;
    SmallFragment smallFragment;
    SongInfoFragment sif;
    /**
     * Set true by setNotification; this class never clears it.
     */
    static boolean notificationExists=false;
    MainFragment f;
    ListView searchList;
    /**
     * Set true by onBackPressed when leaving the photo screen or in the mini-player case; this
     * class never clears it.
     */
    static boolean backPressed=false;
    /**
     * Title, artist and art of the current row, filled by actualNameArtistImage and its HD
     * variant; name and artist keep their previous values when there is no current row, while the
     * image falls back to defaultImage.
     */
    String actualName="Unknown Track";
    String actualArtist="Unknown Artist";
    Bitmap actualImage;
    String actualImageString;
    /**
     * Bound playback service; null until onServiceConnected runs and again after stopSer, so
     * callers in this class check it for null before use.
     */
    MainService mySer;
    private AdView mAdView;
    MainPagerAdapter mainPagerAdapter;
    SearchView search;
    /**
     * Fallback art for rows with no album image, decoded from the wallpaper resource id saved in
     * preferences; static and shared across instances.
     */
    static Bitmap defaultImage;
    FragmentManager fm;
    /**
     * Transaction field reused by the navigation methods; each assignment begins a fresh
     * transaction that is committed in the same method.
     */
    FragmentTransaction ft;
    BitmapFactory.Options options;
    BlurBuilder blurBuilder;
    /**
     * Name of the preferences file that holds the wallpaper choice, the play source, the
     * per-source indices and the visualize flag.
     */
    public static String sharedPreferencesFile="sharedPreferencesFile";
    DataMainFragment dataMainFragment;
    static boolean songChanged=false;
    RemoteViews remoteViewsSmall;
    DrawerLayout drawerLayout;
    ActionBarDrawerToggle actionBarDrawerToggle;
    boolean drawerOpen=false;
    RecyclerView leftDrawer;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    ImageAdapter imageAdapter;
    String[] artists;
    String[] names;
    Bitmap[] images;
    MyBroadcast broadcastReceiver;
    /**
     * Full-size default-art choices; entry p matches entry p of wallpapers_grid_view, so a drawer
     * click at grid position p saves wallpapers[p].
     */
    private Integer [] wallpapers={R.drawable.wallpaper_1,R.drawable.wallpaper_2,R.drawable.wallpaper_3,R.drawable.wallpaper_4,R.drawable.wallpaper_5,
            R.drawable.wallpaper_6,R.drawable.wallpaper_7,R.drawable.wallpaper_8,R.drawable.wallpaper_9,R.drawable.wallpaper_10,R.drawable.wallpaper_11,
            R.drawable.wallpaper_12,R.drawable.wallpaper_13,R.drawable.wallpaper_14,R.drawable.wallpaper_15,R.drawable.wallpaper_16,R.drawable.wallpaper_17,
            R.drawable.wallpaper_18,R.drawable.wallpaper_19,R.drawable.wallpaper_20,R.drawable.wallpaper_21,R.drawable.wallpaper_22,R.drawable.wallpaper_23,
            R.drawable.wallpaper_24,R.drawable.wallpaper_25,R.drawable.wallpaper_26,R.drawable.wallpaper_27,R.drawable.wallpaper_28,R.drawable.wallpaper_29,
            R.drawable.wallpaper_30,R.drawable.wallpaper_31,R.drawable.wallpaper_32,R.drawable.wallpaper_33,R.drawable.wallpaper_34,R.drawable.wallpaper_35,
            R.drawable.wallpaper_36,R.drawable.wallpaper_37,R.drawable.wallpaper_38,R.drawable.wallpaper_39,R.drawable.wallpaper_40,R.drawable.wallpaper_41,
            R.drawable.wallpaper_42,R.drawable.wallpaper_43,R.drawable.wallpaper_44,R.drawable.wallpaper_45,R.drawable.wallpaper_46,R.drawable.wallpaper_47,
            R.drawable.wallpaper_48,R.drawable.wallpaper_49};
    /**
     * Thumbnails shown in the drawer grid, in the same order and the same count of 49 as
     * wallpapers.
     */
    private Integer [] wallpapers_grid_view={R.drawable.wallpaper_1_grid_view,R.drawable.wallpaper_2_grid_view,R.drawable.wallpaper_3_grid_view,R.drawable.wallpaper_4_grid_view,
            R.drawable.wallpaper_5_grid_view,R.drawable.wallpaper_6_grid_view,R.drawable.wallpaper_7_grid_view,R.drawable.wallpaper_8_grid_view,R.drawable.wallpaper_9_grid_view,
            R.drawable.wallpaper_10_grid_view,R.drawable.wallpaper_11_grid_view,R.drawable.wallpaper_12_grid_view,R.drawable.wallpaper_13_grid_view,R.drawable.wallpaper_14_grid_view,
            R.drawable.wallpaper_15_grid_view,R.drawable.wallpaper_16_grid_view,R.drawable.wallpaper_17_grid_view,R.drawable.wallpaper_18_grid_view,R.drawable.wallpaper_19_grid_view,
            R.drawable.wallpaper_20_grid_view,R.drawable.wallpaper_21_grid_view,R.drawable.wallpaper_22_grid_view,R.drawable.wallpaper_23_grid_view,R.drawable.wallpaper_24_grid_view,
            R.drawable.wallpaper_25_grid_view,R.drawable.wallpaper_26_grid_view,R.drawable.wallpaper_27_grid_view,R.drawable.wallpaper_28_grid_view,R.drawable.wallpaper_29_grid_view,
            R.drawable.wallpaper_30_grid_view,R.drawable.wallpaper_31_grid_view,R.drawable.wallpaper_32_grid_view,R.drawable.wallpaper_33_grid_view,R.drawable.wallpaper_34_grid_view,
            R.drawable.wallpaper_35_grid_view,R.drawable.wallpaper_36_grid_view,R.drawable.wallpaper_37_grid_view,R.drawable.wallpaper_38_grid_view,R.drawable.wallpaper_39_grid_view,
            R.drawable.wallpaper_40_grid_view,R.drawable.wallpaper_41_grid_view,R.drawable.wallpaper_42_grid_view,R.drawable.wallpaper_43_grid_view,R.drawable.wallpaper_44_grid_view,
            R.drawable.wallpaper_45_grid_view,R.drawable.wallpaper_46_grid_view,R.drawable.wallpaper_47_grid_view,R.drawable.wallpaper_48_grid_view,R.drawable.wallpaper_49_grid_view};
    /**
     * Last notification built by notifyNotification, with the custom small and expanded views
     * attached.
     */
    static Notification notification;
    /**
     * Set by the media observer while the activity is visible; when true, a back press with an
     * empty back stack goes to the default back handling instead of moving the task to the
     * background.
     */
    static boolean finishActivity=false;
    MyObserver observer;
    /**
     * Dominant color of the current art, set by changeBackground; -1 makes the blur use
     * defaultImage instead of the song art.
     */
    int color=-1;
    /**
     * Border strip colors for top, right, bottom and left, derived by createRandomColor and
     * rotated one step per tick by the color handler.
     */
    static int color1,color2,color3,color4;
    boolean visualize;

    /**
     * Active source and per-source indices copied from preferences by defineSharedPreferences;
     * they go stale until it runs again.
     */
    int indexAlbumListFragment;
    int indexArtistListFragment;
    int indexMainFragment;
    int indexPlayListFragment;
    int lastSongPlayedFragment;

    Fragment albumListFragment;
    ArtistListFragment artistListFragment;
    AddSongsToPlaylist addSongsToPlaylist;
    VisualizerFragment visualizerFragment;
    PlaylistFragmentList playlistFragmentList;
    SongPhotoFragment spf;
    SearchFragment searchFragment;
    ImageView splash;

    /**
     * Song lists for the four sources, indexed by the stored per-source positions; set by the
     * pass*Info callbacks and restored from DataMainFragment in onCreate.
     */
    ArrayList<RowItem> arrayListPlayListFragment;
    ArrayList<RowItem> arrayListAlbumListFragment;
    ArrayList<RowItem> arrayListMainFragment;
    ArrayList<RowItem> arrayListArtistListFragment;

    // loads the user-chosen default album art
    public void getCustomWallapaer()
    {
        sharedPreferences=getSharedPreferences(sharedPreferencesFile, MODE_PRIVATE);
        // The saved value is a drawable resource id, not a grid position; when nothing has been
        // saved, wallpaper_42 is used.
        int val=sharedPreferences.getInt("wallpaper",R.drawable.wallpaper_42);
        defaultImage= BitmapFactory.decodeResource(getResources(),val);
    }

    /**
     * Builds the views, loads the default art, starts the two background loads, attaches the mini
     * player, wires the art drawer and registers the media observer. The pager adapter is attached
     * later by LoadAsyncTask, so mainPagerAdapter is still null while this method runs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The overlay window feature has to be requested before content is added, hence before
        // super.onCreate and setContentView.
        supportRequestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        splash=findViewById(R.id.splash);
        splash.setVisibility(View.VISIBLE);
        // The action bar stays hidden behind the splash image until loadComplete shows it again.
        getSupportActionBar().hide();
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.argb(40,0,0,0)));
        options = new BitmapFactory.Options();
        // defaultImage has to exist before rows without art are drawn, so it is decoded before any
        // fragment is created.
        getCustomWallapaer();
        activityOn=true;
        dataClass=new DataClass();
        random=new Random();
        tempArrayList=new ArrayList<>();
        combinedArrayList=new ArrayList<>();
        mainLayout=findViewById(R.id.main_layout);
        viewTop=findViewById(R.id.viewTop);
        viewRight=findViewById(R.id.viewRight);
        viewBottom=findViewById(R.id.viewBottom);
        viewLeft=findViewById(R.id.viewLeft);
        mainViewPager=findViewById(R.id.main_view_pager);
        tab=findViewById(R.id.tabs);
        tabFrame=findViewById(R.id.tabFrame);
        tabDummy=findViewById(R.id.tabDummy);
        tab.setBackground(new ColorDrawable(Color.argb(20,0,0,0)));
        searchList=findViewById(R.id.search_list);
        searchList.setVisibility(View.GONE);
        songsList=findViewById(R.id.songs_list);
        songSmallInfo=findViewById(R.id.song_small_info);
        fm=getSupportFragmentManager();
        // LoadImages caches album art paths and thumbnails while LoadAsyncTask builds the pager
        // adapter; both run concurrently with the rest of onCreate.
        new LoadImages().execute();
        new LoadAsyncTask().execute();
        // After a recreation the fragment manager restores the mini player itself, so it is looked
        // up by tag first to avoid adding a second copy.
        smallFragment=(SmallFragment)fm.findFragmentByTag("smallFragment");
        if(smallFragment==null)
        {
            ft=fm.beginTransaction();
            if(smallFragment==null)
            {
                smallFragment=new SmallFragment();
                ft.add(R.id.song_small_info,smallFragment,"smallFragment");
            }
            ft.commit();
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        drawerLayout=findViewById(R.id.drawer_layout);

        leftDrawer=findViewById(R.id.left_drawer);
        // Two-column grid of wallpaper thumbnails inside the left drawer.
        leftDrawer.setLayoutManager(new GridLayoutManager(this,2));
        imageAdapter=new ImageAdapter(this,wallpapers_grid_view);
        leftDrawer.setAdapter(imageAdapter);
        // The toggle swaps the action bar title while the drawer is open and invalidates the menu
        // so onPrepareOptionsMenu can hide search and the color action.
        actionBarDrawerToggle=new ActionBarDrawerToggle(this,drawerLayout,R.string.app_name,R.string.action_settings)
        {
            @Override
            public void onDrawerClosed(View drawerView)
            {
                super.onDrawerClosed(drawerView);
                getSupportActionBar().setTitle(appName);
                drawerOpen=false;
                MainActivity.this.invalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView)
            {
                super.onDrawerOpened(drawerView);
                getSupportActionBar().setTitle("Choose Default ALBUM ART.");
                drawerOpen=true;
                MainActivity.this.invalidateOptionsMenu();
            }
        };
        // A tap on the navigation icon toggles the drawer, matching the android.R.id.home case in
        // onOptionsItemSelected.
        actionBarDrawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                if(drawerLayout.isDrawerVisible(Gravity.START))
                {
                    drawerLayout.closeDrawer(Gravity.START);
                }
                else
                {
                    drawerLayout.openDrawer(Gravity.START);
                }
            }
        });
        // Aligns the toggle indicator with the drawer's current open or closed state.
        actionBarDrawerToggle.syncState();
        drawerLayout.setDrawerListener(actionBarDrawerToggle);
        // Picking a thumbnail saves the matching full-size wallpaper, reloads defaultImage, pushes
        // it into the art-less items and refreshes the mini player, the four pager fragments and
        // the background.
        imageAdapter.setCustomOnItemClickListener(new ImageAdapter.CustomClickImageAdapter() {
            @Override
            public void onItemClickCustom(int position,View v)
            {
                drawerLayout.closeDrawer(Gravity.START);
                SharedPreferences.Editor editor=sharedPreferences.edit();
                // commit updates the stored value before returning, so getCustomWallapaer on the
                // next line decodes the new choice.
                editor.putInt("wallpaper",wallpapers[position]);
                editor.commit();
                getCustomWallapaer();
                // Art-less items carry the previous default bitmap until setNoImage replaces it,
                // so this runs before the fragments are told to redraw.
                setNoImage();
                if(smallFragment!=null)
                {
                    actualNameArtistImage();
                    smallFragment.setInfoSmallFragment(actualImage,actualName,actualArtist);
                }
                // Pager positions 0 to 3 are cast to the main, artist, album and playlist
                // fragments; changing the pager order would break these casts.
                if(mainPagerAdapter.getItem(0)!=null)
                {
                    MainFragment mainFragment=(MainFragment)mainPagerAdapter.getItem(0);
                    mainFragment.changesOccured();
                }
                if(mainPagerAdapter.getItem(1)!=null)
                {
                    ArtistFragment artistFragment=(ArtistFragment)mainPagerAdapter.getItem(1);
                    artistFragment.changesOccured();
                }
                if(mainPagerAdapter.getItem(2)!=null)
                {
                    AlbumFragment albumFragment=(AlbumFragment)mainPagerAdapter.getItem(2);
                    albumFragment.changesOccured();
                }
                if(mainPagerAdapter.getItem(3)!=null)
                {
                    PlaylistFragment playlistFragment=(PlaylistFragment)mainPagerAdapter.getItem(3);
                    playlistFragment.changesOccured();
                }
                changeBackground();
            }
        });

        if(dataMainFragment==null)
        {
            dataMainFragment=DataMainFragment.getInstance();
        }
        // The singleton is handed this activity as its context on each creation of the activity.
        dataMainFragment.setContext(this);
        // A relaunched activity takes back the source lists that the data holder kept, so the
        // saved source can still move and be played before its screen is opened again.
        arrayListMainFragment=dataMainFragment.arrayListMainFragment;
        arrayListArtistListFragment=dataMainFragment.arrayListArtistListFragment;
        arrayListAlbumListFragment=dataMainFragment.arrayListAlbumListFragment;
        arrayListPlayListFragment=dataMainFragment.arrayListPlaylistFragmentList;
        sharedPreferences=getSharedPreferences(sharedPreferencesFile, MODE_PRIVATE);
        // Callbacks arrive on a Handler made here on the main thread; the second argument true
        // means changes under child URIs of the external audio table also trigger the observer.
        observer=new MyObserver(new Handler());
        getContentResolver().registerContentObserver(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,true,observer);
    }

    /**
     * Assigns the current defaultImage to each song, artist, album and playlist item that
     * DataMainFragment lists as having no art; empty lists simply skip their loop.
     */
    public void setNoImage()
    {
        if(dataMainFragment==null)
        {
            dataMainFragment=DataMainFragment.getInstance();
        }
        ArrayList<RowItem> temp=dataMainFragment.getNoImageArraylist();
        for(int i=0;i<temp.size();i++)
        {
            RowItem rowItem=temp.get(i);
            rowItem.setSongIcon(defaultImage);
        }
        ArrayList<ArtistItem> tempArtist=dataMainFragment.getNoImageArraylistArtistItem();
        for(int i=0;i<tempArtist.size();i++)
        {
            ArtistItem artistItem=tempArtist.get(i);
            artistItem.setArtistImage(defaultImage);
        }
        ArrayList<AlbumItem> tempAlbum=dataMainFragment.getNoImageArraylistAlbumItem();
        for(int i=0;i<tempAlbum.size();i++)
        {
            AlbumItem albumItem=tempAlbum.get(i);
            albumItem.setAlbumImage(defaultImage);
        }
        ArrayList<PlayListItem> tempPlaylist=dataMainFragment.getNoImageArrayListPlaylistItem();
        Log.d("kiran","kiran size of tempPlaylist is  :  "+tempPlaylist.size());
        for(int i=0;i<tempPlaylist.size();i++)
        {
            PlayListItem playListItem=tempPlaylist.get(i);
            playListItem.setPlaylistImage(defaultImage);
        }
    }

    /**
     * Reloads the active source, the four stored indices and the visualize flag, then opens a new
     * editor. Callers that read the index fields or write through editor run this first so they
     * see values committed elsewhere. Missing keys read as 0, meaning the main list at position 0.
     */
    public void defineSharedPreferences()
    {
        sharedPreferences=getSharedPreferences(sharedPreferencesFile, MODE_PRIVATE);
        indexAlbumListFragment = sharedPreferences.getInt("indexAlbumListFragment", 0);
        indexArtistListFragment = sharedPreferences.getInt("indexArtistListFragment", 0);
        indexMainFragment = sharedPreferences.getInt("indexMainFragment", 0);
        indexPlayListFragment = sharedPreferences.getInt("indexPlayListFragment", 0);
        lastSongPlayedFragment = sharedPreferences.getInt("lastSongPlayedFragment", 0);
        visualize = sharedPreferences.getBoolean("visualize", false);
        editor=sharedPreferences.edit();
    }

    /**
     * Returns null until the service is bound.
     */
    @Override
    public MediaPlayer getMediaPlayer()
    {
        return mySer!=null?mySer.getMp():null;
    }

    /**
     * Asks the main song list to reload after a song is added; skipped while the pager adapter is
     * not yet attached.
     */
    @Override
    public void songAddedUpdateList()
    {
        if(mainViewPager!=null && mainPagerAdapter!=null && mainPagerAdapter.getItem(0)!=null)
        {
            MainFragment mf=(MainFragment)mainPagerAdapter.getItem(0);
            mf.forceUpdateList();
        }
    }

    /**
     * An empty title is shown while the visualizer is active; changeActionBar then hides or shows
     * the bar and locks or unlocks the drawer to match.
     */
    @Override
    public void changeActionBarVisualizer(boolean value)
    {
        if(value)
        {
            getSupportActionBar().setTitle("");
        }
        else
        {
            getSupportActionBar().setTitle(appName);
        }
        changeActionBar(value);
    }

    /**
     * The photo fragment is refreshed whenever it exists; the main list only when changes is true.
     */
    @Override
    public void updateList(boolean changes)
    {
        if(spf!=null)
        {
            spf.changesOccured();
        }
        if(changes)
        {
            if(mainViewPager!=null && mainPagerAdapter!=null && mainPagerAdapter.getItem(0)!=null)
            {
                MainFragment mainFragment=(MainFragment)mainPagerAdapter.getItem(0);
                mainFragment.changesOccured();
            }
        }
    }

    /**
     * Forwards the recording flag to the service, which adjusts the player volume; has no effect
     * while unbound.
     */
    @Override
    public void changeMPVolumeWhileRecording(boolean recording)
    {
        if(mySer!=null)
        {
            Log.d("kiran","kiran media player voice ");
            mySer.setVolume(recording);
        }
    }

    /**
     * Appends a newly found row to the main list fragment without a full reload.
     */
    @Override
    public void updateMainFrgmentAdapter(RowItem rowItem) {

        if (mainViewPager != null && mainPagerAdapter != null && mainPagerAdapter.getItem(0) != null) {
            Log.d("kiran", "kiran added new row item main activity");
            MainFragment mf = (MainFragment) mainPagerAdapter.getItem(0);
            mf.addRowItem(rowItem);
        }
    }

    /**
     * Opens the add-to-playlist screen in the song list area with a back-stack entry; if a
     * fragment with that tag already exists, nothing is added.
     */
    @Override
    public void addSongsToPlaylist(Long id, String name) {
        fm=getSupportFragmentManager();
        addSongsToPlaylist=(AddSongsToPlaylist)fm.findFragmentByTag("addSongsToPlaylist");
        if(addSongsToPlaylist==null)
        {
            ft=fm.beginTransaction();
            addSongsToPlaylist=new AddSongsToPlaylist();
            Bundle b=new Bundle();
            b.putLong("playlistId",id);
            b.putString("playlistName",name);
            addSongsToPlaylist.setArguments(b);
            ft.replace(R.id.songs_list,addSongsToPlaylist,"addSongsToPlaylist");
            ft.addToBackStack("addSongsToPlaylist");
            ft.commit();
        }
    }

    /**
     * Playlist song clicks reuse the album path for playback and UI updates.
     */
    @Override
    public void playlistSongInfo(Bitmap icon, String songName, String artistName) {
        Log.d("kiran", "kiran MainActivity playlistSongInfo");
        albumSongInfo(icon, songName, artistName);
    }

    /**
     * Stores the list for source 3; the next/previous checks and pathSongFragment index into it.
     */
    @Override
    public void passPlaylistInfo(ArrayList<RowItem> arrayList) {
            arrayListPlayListFragment=arrayList;
    }

    /**
     * Intentionally empty; the splash is hidden in loadComplete.
     */
    @Override
    public void removeSplashScreen()
    {

    }

    /**
     * Hides the action bar and locks the drawer closed, or shows the bar and unlocks the drawer.
     */
    @Override
    public void lockNavigationDrawer(boolean lock) {
        if(lock)
        {
            getSupportActionBar().hide();
            lockUnlockDrawer(true);
        }
        else
        {
            getSupportActionBar().show();
            lockUnlockDrawer(false);
        }
    }

    /**
     * Adds a song to the open playlist detail screen; ignored if that screen was never opened.
     */
    @Override
    public void updateList(RowItem rowItem) {
        if(playlistFragmentList!=null)
        {
            playlistFragmentList.addSongToDisplay(rowItem);
        }
    }

    /**
     * While action mode is on, the drawer is locked, the home button and title are cleared and the
     * search view is hidden; turning it off restores home and title but leaves the search view's
     * visibility as it is.
     */
    @Override
    public void actionModeChanges(boolean lock)
    {
        lockUnlockDrawer(lock);
        if(lock)
        {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setHomeButtonEnabled(false);
            getSupportActionBar().setTitle("");
            if(search!=null)
            {
                search.setVisibility(View.GONE);
            }
        }
        else
        {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setTitle(appName);
        }
    }

    /**
     * Inflates the menu and wires the search view: expanding it shows the overlay result list,
     * closing hides it, and each text change rebuilds the results from DataMainFragment.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_main,menu);

        search=(SearchView)menu.findItem(R.id.action_search).getActionView();
        // Expanding search clears the title, shows the result list and locks the drawer so a swipe
        // cannot open it over the results.
        search.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                Log.d("kiran","kiran search setOnSearchClickListener ");
                    getSupportActionBar().setTitle("");
                    searchList.setVisibility(View.VISIBLE);
                    getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                    getSupportActionBar().setHomeButtonEnabled(false);
                    lockUnlockDrawer(true);
            }
        });
        // Returning false lets the SearchView carry out its default close handling after the
        // screen is restored.
        search.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                getSupportActionBar().setTitle(appName);
                searchList.setVisibility(View.GONE);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeButtonEnabled(true);
                lockUnlockDrawer(false);
                return false;
            }
        });


         search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
             @Override
             public boolean onQueryTextSubmit(String query)
             {
                 Log.d("kiran","kiran search onQueryTextSubmit ");
                 // Returning false leaves submit handling to the SearchView; results are already
                 // rebuilt on each keystroke.
                 return false;
             }

             @Override
             public boolean onQueryTextChange(final String query)
             {
                 // The shared list is cleared on each change; the click listener below reads it by
                 // position, so positions match the adapter that was set last.
                 combinedArrayList.clear();
                 // Measured from the view's current text; an empty query installs an empty adapter
                 // rather than listing the whole library.
                 if(search.getQuery().length()==0)
                 {
                     CombinedAdapter combinedAdapter=new CombinedAdapter(MainActivity.this,combinedArrayList);
                     searchList.setAdapter(combinedAdapter);
                 }
                 else
                 {
                     Log.d("kiran", "kiran onQueryTextChange pakda gya part 2  " + query);
                     if (dataMainFragment == null) {
                         dataMainFragment = DataMainFragment.getInstance();
                     }
                     ArrayList<RowItem> mainFragmentList=dataMainFragment.getMainFragmentArrayList();
                     ArrayList<ArtistItem> artistList=dataMainFragment.getArtistArrayList();
                     ArrayList<AlbumItem> albumList=dataMainFragment.getAlbumArrayList();
                     if (mainFragmentList != null)
                     {
                         Log.d("kiran", "kiran onTextChanged mainFragmentList");
                         for (int val = 0; val < mainFragmentList.size(); val++)
                         {
                             RowItem specificRowItem = mainFragmentList.get(val);
                             // Case-insensitive substring match: the query "dri" matches a song
                             // named "Night Drive". Songs are added first, then artists, then
                             // albums, so results are grouped in that order.
                             if (specificRowItem.getSongName().toLowerCase().contains(query.toLowerCase())) {
                                 Log.d("kiran", "kiran onTextChanged matchFound name " + specificRowItem.getSongName());
                                 CombinedItem specificCombinedItem = new CombinedItem(specificRowItem.getSongName(), specificRowItem.getSongIcon(), specificRowItem.getSongArtist(), specificRowItem.getFilePath(), specificRowItem.getAlbum(), specificRowItem.getArtistID(), specificRowItem.getAlbumID(), specificRowItem.getImageString());
                                 // searchMatch tags the result kind (0 song, 1 artist, 2 album)
                                 // for the click handler; pos records the index in the main list
                                 // so the song can be played from there.
                                 specificCombinedItem.searchMatch = 0;
                                 specificCombinedItem.pos = val;
                                 specificCombinedItem.queryRequest = query;
                                 combinedArrayList.add(specificCombinedItem);
                             }
                         }
                     }
                     if (artistList != null) {
                         Log.d("kiran", "kiran onTextChanged mainFragmentList");
                         for (int val = 0; val < artistList.size(); val++) {
                             ArtistItem specificArtistItem = artistList.get(val);
                             if (specificArtistItem.getArtistName().toLowerCase().contains(query.toLowerCase())) {
                                 Log.d("kiran", "kiran onTextChanged matchFound artist " + specificArtistItem.getArtistName());
                                 CombinedItem specificCombinedItem = new CombinedItem(specificArtistItem.getArtistID().longValue(), specificArtistItem.getArtistName(), specificArtistItem.getArtistImage(), specificArtistItem.getArtistAlbums(), specificArtistItem.getArtistTracks(), specificArtistItem.getArtistImageString());
                                 specificCombinedItem.searchMatch=1;
                                 specificCombinedItem.queryRequest=query;
                                 combinedArrayList.add(specificCombinedItem);
                             }
                         }
                     }
                     if (albumList != null) {
                         Log.d("kiran", "kiran onTextChanged mainFragmentList");
                         for (int val = 0; val < albumList.size(); val++) {
                             AlbumItem specificAlbumItem = albumList.get(val);
                             if (specificAlbumItem.getAlbumName().toLowerCase().contains(query.toLowerCase())) {
                                 Log.d("kiran", "kiran onTextChanged matchFound album " + specificAlbumItem.getAlbumName());
                                 CombinedItem specificCombinedItem = new CombinedItem(specificAlbumItem.getAlbumID(), specificAlbumItem.getAlbumName(), specificAlbumItem.getAlbumImageString(), specificAlbumItem.getAlbumImage(), specificAlbumItem.getAlbumTracks(), specificAlbumItem.getAlubumArtistName());
                                 specificCombinedItem.searchMatch=2;
                                 specificCombinedItem.queryRequest=query;
                                 combinedArrayList.add(specificCombinedItem);
                             }
                         }
                     }
                     CombinedAdapter combinedAdapter = new CombinedAdapter(MainActivity.this, combinedArrayList);
                     searchList.setAdapter(combinedAdapter);
                     searchList.setVisibility(View.VISIBLE);
                     // The listener is replaced on every text change and reads the field list, not
                     // a copy of it.
                     searchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                         @Override
                         public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
                         {
                             // Keeps the soft keyboard hidden once a result has been picked.
                             MainActivity.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                             // Loads a fresh editor before the stored source and index are
                             // written.
                             defineSharedPreferences();
                             CombinedItem specificCombinedItem=combinedArrayList.get(i);
                             if(specificCombinedItem.searchMatch==0)
                             {
                                 Log.d("kiran", "kiran open the name based songs");
                                 // A song result plays from the main list at its matched index:
                                 // source 0 and index pos are committed before songInfo starts
                                 // playback, then the full player opens.
                                 MainFragment.dontUseShuffle=true;
                                 editor.putInt("lastSongPlayedFragment",0);
                                 editor.putInt("indexMainFragment",specificCombinedItem.pos);
                                 editor.commit();
                                 songInfo(specificCombinedItem.getSongIcon(),specificCombinedItem.getSongName(),specificCombinedItem.getArtistName());
                                 searchList.setVisibility(View.GONE);
                                 showFullScreen(specificCombinedItem.getSongName(), specificCombinedItem.getArtistName());
                             }
                             else if(specificCombinedItem.searchMatch==1)
                             {
                                 Log.d("kiran", "kiran open the artist based songs");
                                 searchList.setVisibility(View.GONE);
                                 // An artist result opens that artist's song list instead of
                                 // playing anything.
                                 passArtistID(specificCombinedItem.getArtistID(), specificCombinedItem.getArtistName(), specificCombinedItem.getArtistImage());
                             }
                             else if(specificCombinedItem.searchMatch==2)
                             {
                                 Log.d("kiran", "kiran open the album based songs  image string is  "+specificCombinedItem.getImageString());
                                 searchList.setVisibility(View.GONE);
                                 // An album result opens the album list using the art path; no
                                 // bitmap is passed.
                                 passAlbumID(specificCombinedItem.getAlbumID(),specificCombinedItem.getAlbumName(),specificCombinedItem.getAlbumImageString(),null);
                             }
                             // Collapses the search view and restores the title after any of the
                             // three result kinds.
                             search.onActionViewCollapsed();
                             getSupportActionBar().setTitle(appName);
                         }
                     });
                 }
                     // True marks the text change as handled by this listener.
                     return true;
                 }
             });
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Hides search and the color action while the drawer is open; invalidateOptionsMenu in the
     * drawer callbacks triggers this pass.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        MenuItem menuItem=menu.findItem(R.id.action_search);
        MenuItem surprise=menu.findItem(R.id.surprise_color_animation);
        if (menuItem != null)
        {
            if(drawerOpen)
            {
                menuItem.setVisible(false);
                surprise.setVisible(false);
            }
            else
            {
                menuItem.setVisible(true);
                surprise.setVisible(true);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Home toggles the drawer; the color action paints a random two-color gradient and retints the
     * borders from its top color. Both cases then fall through to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch(item.getItemId())
        {
            case android.R.id.home:
                Log.d("kiran","kiran Main Activity onOptionsItemSelected");
                if(drawerLayout.isDrawerOpen(Gravity.START))
                {
                    drawerLayout.closeDrawer(Gravity.START);
                }
                else
                {
                    drawerLayout.openDrawer(Gravity.START);
                }
                break;
            case R.id.surprise_color_animation:
                int colorRandom1,colorRandom2;
                Random rnd = new Random();
                // Two opaque random colors; if they come out equal, the second is drawn once more,
                // which can still repeat.
                colorRandom1 = Color.argb(255, rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256));
                colorRandom2 = Color.argb(255, rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256));
                if(colorRandom1==colorRandom2)
                {
                    colorRandom2 = Color.argb(255, rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256));
                }
                // A top-to-bottom gradient with square corners replaces the blurred background
                // until the next changeBackground.
                GradientDrawable gd=new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,new int[]{colorRandom1,colorRandom2});
                gd.setCornerRadius(0f);
                if(mainLayout!=null)
                {
                    mainLayout.setBackground(gd);
                }
                // Border colors follow the gradient's top color; createRandomColor halves it
                // before use.
                createRandomColor(colorRandom1);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Marks the activity gone, cancels the pager fragments' background loads, unregisters the
     * media observer and clears the visualizer recording flag so a later instance does not finish
     * itself in onStop.
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        Log.d("kiran","kiran MyObserver onChange2 onDestroy of MainActivity is called");
        activityOn=false;
        if(dataMainFragment==null)
        {
            dataMainFragment=DataMainFragment.getInstance();
        }
        if(mainPagerAdapter!=null)
        {
            ((MainFragment)mainPagerAdapter.getItem(0)).removeAsyncTaskMain();
            ((ArtistFragment)mainPagerAdapter.getItem(1)).removeAsyncTaskArtist();
            ((AlbumFragment)mainPagerAdapter.getItem(2)).removeAsyncTaskAlbum();
            ((PlaylistFragment)mainPagerAdapter.getItem(3)).removeAsyncTaskPlaylist();
        }
        getContentResolver().unregisterContentObserver(observer);
        VisualizerFragment.recordingNewSong=false;
    }

    /**
     * Two-pass decode of a file: the first pass with inJustDecodeBounds only fills outWidth and
     * outHeight without allocating pixels, the second decodes at the power-of-two reduction chosen
     * by calculateInSampleSize.
     */
    public static Bitmap decodeSampledBitmapFromResource(String strPath, int reqWidth, int reqHeight) {

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
       BitmapFactory.decodeFile(strPath,options);
        // Calculate inSampleSize
        Log.d("kiran","kiran calculateeInSampleSize called from decodeSampledBitmapFromResource");
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(strPath,options);
    }

    /**
     * Same two-pass decode as the file variant, for embedded art bytes; both passes read the whole
     * array.
     */
    public static Bitmap decodeSampledBitmapFromByte(byte [] art, int reqWidth, int reqHeight) {

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(art,0,art.length,options);
        // Calculate inSampleSize
        Log.d("kiran","kiran calculateeInSampleSize called from decodeSampledBitmapFromByte");
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(art,0,art.length,options);
    }

    /**
     * Stretches the bitmap to exactly newWidth by newHeight with independent X and Y ratios from
     * the origin, so the aspect ratio is not kept: 300x200 into 100x100 gives ratios 0.333 and
     * 0.5. The filter flag smooths the scaled pixels.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap,int newWidth,int newHeight)
    {
        Bitmap scaledBitmap= Bitmap.createBitmap(newWidth,newHeight, Bitmap.Config.ARGB_8888);
        float ratioX=newWidth/(float)bitmap.getWidth();
        float ratioY=newHeight/(float)bitmap.getHeight();
        float middleX=0.0f;
        float middleY=0.0f;

        Matrix scaleMatrix=new Matrix();
        scaleMatrix.setScale(ratioX,ratioY,middleX,middleY);
        Canvas canvas=new Canvas(scaledBitmap);
        canvas.setMatrix(scaleMatrix);
        canvas.drawBitmap(bitmap, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG));

        return scaledBitmap;
    }

    /**
     * Decodes the bytes at full size, then stretches them the same way as scaleBitmap; no sampling
     * is applied first.
     */
    public static Bitmap scaleByteArray(byte []art,int newWidth,int newHeight)
    {
        Bitmap bitmap= BitmapFactory.decodeByteArray(art,0,art.length);
        Bitmap scaledBitmap= Bitmap.createBitmap(newWidth,newHeight, Bitmap.Config.ARGB_8888);
        float ratioX=newWidth/(float)bitmap.getWidth();
        float ratioY=newHeight/(float)bitmap.getHeight();
        float middleX=0.0f;
        float middleY=0.0f;

        Matrix scaleMatrix=new Matrix();
        scaleMatrix.setScale(ratioX,ratioY,middleX,middleY);
        Canvas canvas=new Canvas(scaledBitmap);
        canvas.setMatrix(scaleMatrix);
        canvas.drawBitmap(bitmap, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG));

        return scaledBitmap;
    }

    /**
     * Two-pass sampled decode of a drawable resource, using this activity's resources.
     */
    public Bitmap decodeSampledBitmapFromDrawable(int bitmap, int reqWidth, int reqHeight) {

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeResource(getResources(),bitmap,options);
        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(getResources(),bitmap, options);
    }

    /**
     * Returns the largest power of two that keeps both halved dimensions above the request.
     * Example: 2000x1500 with a 400x400 request gives halves 1000x750; at 1 both exceed 400 so it
     * doubles to 2, at 2 the height 750/2=375 is not above 400, so 2 is returned and the decode is
     * 1000x750. Images already within the request return 1.
     */
    public static int calculateInSampleSize(
            BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        Log.d("kiran", "kiran Fetched imaged size from db is :  " + width + "  " + height);
        int inSampleSize = 1;


        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth)
            {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * A song row was clicked: starts or resumes playback, rebuilds the notification, updates the
     * mini player with the given art and repaints the background.
     */
    @Override
    public void songInfo(Bitmap image, String name, String artist)
    {
        startServiceMethod();
        setNotification();
        if(smallFragment!=null)
        {
            Log.d("kiran","kiran small Fragment updated songInfo");
            smallFragment.listSongClicked(image, name,artist);
        }
        changeBackground();
    }

    /**
     * Same sequence as songInfo, but the mini player receives an art path string instead of a
     * bitmap.
     */
    @Override
    public void songInfoNew(String imageString, String name, String artist)
    {
        startServiceMethod();
        setNotification();
        if(smallFragment!=null)
        {
            smallFragment.listSongClickedNew(imageString, name,artist);
        }
        changeBackground();
    }

    /**
     * When no service is bound, starts and binds MainService on a worker thread and shows the
     * playing state at once; mySer stays null until onServiceConnected. When already bound, the
     * bound service is told to play.
     */
    public void startServiceMethod()
    {
        if(!MainService.isBound)
        {
            Log.d("kiran", "Service Created");
            final Intent i = new Intent(this, MainService.class);
            Thread t1 = new Thread(new Runnable() {
                @Override
                public void run() {
                    // startService keeps the service alive after onPause unbinds; bindService
                    // gives the activity its reference to it.
                    startService(i);
                    bindService(i, sc, BIND_AUTO_CREATE);
                }
            });
            t1.start();
            playPauseChange(true);
        }
        else
        {
            Log.d("kiran", "Service already Created");
            if(mySer!=null)
            {
                Log.d("kiran", "Service already Created....mySer is not null");
                mySer.playMusic();
            }
        }
    }

    /**
     * Builds both custom notification layouts for the current song and wires previous, play/pause,
     * next and stop to broadcast intents, each with its own action and request code. The previous
     * and next arrows look disabled at the list ends only when shuffle and loop are both off.
     */
    public void setNotification()
    {
        notificationExists=true;
        if(builder==null)
        {
            builder=new NotificationCompat.Builder(this);
        }
        if(dataMainFragment==null)
        {
            dataMainFragment=DataMainFragment.getInstance();
        }
        // Count and position of the current song, taken from DataMainFragment, decide whether the
        // arrows look disabled.
        int size=dataMainFragment.getListCount();
        int index=dataMainFragment.getIndex();

        Log.d("kiran","kiran MainActivity setNotification 1");
        setNotificationData();
        Log.d("kiran", "kiran MainActivity setNotification 2");

        // opens MainActivity when the notification is clicked
        Intent intent=new Intent(this,MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Tapping the notification body reopens MainActivity; FLAG_UPDATE_CURRENT refreshes an
        // existing matching PendingIntent rather than making another.
        PendingIntent fullClick=PendingIntent.getActivity(this,0,intent,PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(fullClick);
        sharedPreferences=getSharedPreferences(sharedPreferencesFile, MODE_PRIVATE);
        sharedPreferences.getInt("wallpaper",R.drawable.wallpaper_42);
        Intent previous=new Intent("previous_clicked");
        PendingIntent prev=PendingIntent.getBroadcast(this,123,previous,0);
        remoteViews.setOnClickPendingIntent(R.id.previous,prev);
        remoteViewsSmall.setOnClickPendingIntent(R.id.previous,prev);
        // Example: with shuffle off, loopCheck 0 and index 0, previous shows the disabled icon;
        // with loopCheck 2 the same index shows the normal icon because previous wraps.
        if(!SongInfoFragment.shuffleOn && SongInfoFragment.loopCheck==0 && index==0)
        {
            remoteViews.setImageViewResource(R.id.previous,R.drawable.previous_disabled);
            remoteViewsSmall.setImageViewResource(R.id.previous,R.drawable.previous_disabled);
        }
        else
        {
            remoteViews.setImageViewResource(R.id.previous,R.drawable.previous);
            remoteViewsSmall.setImageViewResource(R.id.previous, R.drawable.previous);
        }

        Intent pause=new Intent("pause_clicked");
        PendingIntent paus=PendingIntent.getBroadcast(this,456,pause,0);
        remoteViews.setOnClickPendingIntent(R.id.pause,paus);
        remoteViewsSmall.setOnClickPendingIntent(R.id.pause,paus);
        // The play/pause icon follows the service's paused state only while bound; otherwise the
        // layout's default image stays.
        if(mySer!=null)
        {
            if(mySer.pauseCheck())
            {
                remoteViews.setImageViewResource(R.id.pause,R.drawable.play);
                remoteViewsSmall.setImageViewResource(R.id.pause,R.drawable.play);
            }
            else
            {
                remoteViews.setImageViewResource(R.id.pause,R.drawable.pause);
                remoteViewsSmall.setImageViewResource(R.id.pause,R.drawable.pause);
            }
        }


        Intent nex=new Intent("next_clicked");
        PendingIntent next=PendingIntent.getBroadcast(this,789,nex,0);
        remoteViews.setOnClickPendingIntent(R.id.next,next);
        remoteViewsSmall.setOnClickPendingIntent(R.id.next,next);
        // Example: 10 songs at index 9 with no shuffle or loop shows next as disabled; index 8
        // shows it enabled.
        if(!SongInfoFragment.shuffleOn && SongInfoFragment.loopCheck==0 && index==size-1)
        {
            remoteViews.setImageViewResource(R.id.next,R.drawable.next_disabled);
            remoteViewsSmall.setImageViewResource(R.id.next,R.drawable.next_disabled);
        }
        else
        {
            remoteViews.setImageViewResource(R.id.next, R.drawable.next);
            remoteViewsSmall.setImageViewResource(R.id.next, R.drawable.next);
        }


        Intent sto=new Intent("stop_clicked");
        PendingIntent stop=PendingIntent.getBroadcast(this,10,sto,0);
        remoteViews.setOnClickPendingIntent(R.id.stop,stop);
        remoteViewsSmall.setOnClickPendingIntent(R.id.stop,stop);

        Log.d("kiran", "kiran MainActivity setNotification 3");
        // Builds the Notification from the builder and the views configured above.
        notifyNotification();
        Log.d("kiran", "kiran MainActivity setNotification 4");
    }

    /**
     * Refreshes the current song fields and recreates both RemoteViews from scratch, so it has to
     * run before setNotification attaches click intents; those calls would otherwise land on the
     * previous instances.
     */
    public void setNotificationData()
    {
        Log.d("kiran", "kiran MainActivity setNotificationData 1");
        actualNameArtistImage();
        Log.d("kiran", "kiran MainActivity setNotificationData 2");
        remoteViews=new RemoteViews(getPackageName(),R.layout.custom_notification);
        remoteViews.setImageViewBitmap(R.id.image,actualImage);
        remoteViews.setTextViewText(R.id.name,actualName);
        remoteViews.setTextViewText(R.id.artist,actualArtist);

        remoteViewsSmall=new RemoteViews(getPackageName(),R.layout.custom_notification_small);
        remoteViewsSmall.setImageViewBitmap(R.id.image,actualImage);
        remoteViewsSmall.setTextViewText(R.id.name,actualName);
        remoteViewsSmall.setTextViewText(R.id.artist,actualArtist);
        builder.setSmallIcon(R.mipmap.music_player_icon);
        builder.setContentTitle(actualName);
        builder.setContentText(actualArtist);
        builder.setLargeIcon(actualImage);
        // Notification channels exist only from Android O on, hence the version check.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O)
        {
            builder.setChannelId(channelId);
        }
        // Ongoing keeps the notification from being swiped away while its playback controls are
        // shown.
        builder.setOngoing(true);
    }

    /**
     * Builds the notification, lazily gets the NotificationManager and sends a start command to
     * MainService; the result is left in the static notification field.
     */
    public void notifyNotification()
    {
        Log.d("kiran","kiran MainActivity notifyNotification 1");
        notification=builder.build();
        // The custom layouts are set directly on the built Notification, replacing the builder's
        // standard expanded and collapsed views.
        notification.bigContentView=remoteViews;
        notification.contentView=remoteViewsSmall;
        Log.d("kiran","kiran MainActivity notifyNotification 2");
        if(notificationManager==null)
        {
            Log.d("kiran","kiran initialize notificationManager");
            notificationManager=(NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        }
        Intent i=new Intent(this,MainService.class);
        startService(i);
        Log.d("kiran","kiran MainActivity notifyNotification 3");
    }

    /**
     * Stores the main song list; loadComplete runs from here only if MainFragment has already
     * flagged its load as finished.
     */
    @Override
    public void passInfo(ArrayList<RowItem> arrayList)
    {
        arrayListMainFragment=arrayList;
        if(MainFragment.mainFragmentLoadComplete)
        {
            loadComplete();
        }
    }

    /**
     * Lets the service check whether the playing file still exists after media rows are deleted.
     */
    @Override
    public void mediaDatabaseDelete() {
        if(mySer!=null)
        {
            mySer.checkMusicPath();
        }
    }

    /**
     * Opens the full player: drops earlier photo or visualizer entries, puts SongInfoFragment in
     * the mini-player slot and the visualizer in the list area, then hides the pager, tabs and
     * search list. Only the visualizer replace gets a back-stack entry.
     */
    @Override
    public void showFullScreen(String name, String artist)
    {
        Log.d("kiran","kiran method of Main Activity");
        fm=getSupportFragmentManager();
        // Popping both tags first keeps repeated openings of the full player from stacking extra
        // entries.
        fm.popBackStackImmediate("songImage", FragmentManager.POP_BACK_STACK_INCLUSIVE);
        fm.popBackStackImmediate("visualizerFragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);
        spf=(SongPhotoFragment)fm.findFragmentByTag("songImage");
        sif=(SongInfoFragment)fm.findFragmentByTag("songInfo");
        defineSharedPreferences();
        ft=fm.beginTransaction();
        // An existing info fragment found by tag is reused, and it is only replaced in when not
        // already added.
        if(sif==null)
        {
            Log.d("kiran","kiran method of Main Activity   sif");
            sif=new SongInfoFragment();
        }
        if(!sif.isAdded())
        {
            ft.replace(R.id.song_small_info,sif,"songInfo");
        }
        if(visualizerFragment==null)
        {
            Log.d("kiran","kiran method of Main Activity null   visualizerFragment");
            visualizerFragment=new VisualizerFragment();
        }
        if(!visualizerFragment.isAdded())
        {
            Log.d("kiran", "kiran method of Main Activity still present spf");
            ft.replace(R.id.songs_list,visualizerFragment,"visualizerFragment");
            ft.addToBackStack("visualizerFragment");
        }
        ft.commit();
        mainViewPager.setVisibility(View.GONE);
        tabFrame.setVisibility(View.GONE);
        songsList.setVisibility(View.VISIBLE);
        searchList.setVisibility(View.GONE);
        songsListParams=(LinearLayout.LayoutParams)songsList.getLayoutParams();
        // Weight 2.0 gives the list area a smaller share than the 8.0 used for list screens,
        // leaving room for the full player controls.
        songsListParams.weight=2.0f;
    }

    /**
     * Connection callbacks for MainService; the binder is a local one, so the service object is
     * read directly from it.
     */
    ServiceConnection sc = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            Log.d("kiran", "service connected");
            MainService.LocalBinder localBin = (MainService.LocalBinder) service;
            mySer = localBin.getService();
            if (mySer != null) {
                Log.d("kiran", "kiran inside service is initialized");
                // Registers this activity for service callbacks, then lets the full player size
                // and start its seek bar now that durations can be read.
                mySer.initServiceInterface(MainActivity.this);
                if (sif != null) {
                    sif.setMax();
                    sif.startSeekbarProgress();
                }
            }
            // The visualizer needs the bound player, so when it was shown before binding finished,
            // its audio hookup starts here.
            if(visualizerFragment!=null && visualizerFragment.isAdded() && visualizerFragment.isVisible()) {
                Log.d("kiran", "kiran song started for 1st time and hence service started....start visualizer");
                visualizerFragment.initAudio();
            }
        }

        // The system calls this when the service's process dies, not on a normal unbind; the stale
        // notification is cancelled.
        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            Log.d("kiran", "FATAL service disconnected onServiceDisconnected");
            if (notificationManager == null) {
                notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            }
            notificationManager.cancel(notiId);
        }
    };

    /**
     * Stops and unbinds the service, clears the bound flag and the reference, resets the full
     * player's seek bar and shows paused buttons. Unbinding throws when onPause already unbound,
     * so that error is only logged.
     */
    @Override
    public void stopSer()
    {
        Log.d("kiran","kiran stopSer() MainActivity");
        if (MainService.isBound) {
            Log.d("kiran", "Stop Service");
            Intent i = new Intent(this, MainService.class);
            stopService(i);
            MainService.isBound =false;
            try {
                unbindService(sc);
            } catch (Exception e) {
                Log.d("kiran", "unbinding failed");
            }
            mySer = null;
            if (sif != null) {
                sif.seekbarInitialize();
            }
            // false switches the mini and full player buttons to their paused look.
            stopServiceChanges(false);
        }
    }

    /**
     * Reads the current row from DataMainFragment into the actual fields using its cached
     * thumbnail; falls back to defaultImage when the row or its icon is missing.
     */
    public void actualNameArtistImage()
    {
        actualImage=null;
        actualImageString=null;
        if(dataMainFragment==null)
        {
            dataMainFragment=DataMainFragment.getInstance();
        }
        RowItem rowItem=dataMainFragment.getRowItem();
        if(rowItem!=null)
        {
            actualName = rowItem.getSongName();
            actualArtist = rowItem.getSongArtist();
            actualImage = rowItem.getSongIcon();
            actualImageString = rowItem.getImageString();
        }
        if(actualImage==null)
        {
            actualImage=defaultImage;
        }
    }

    /**
     * Like actualNameArtistImage, but loads a 400x400 image from the song file for the background
     * blur; falls back to defaultImage when none is found.
     */
    public void actualNameArtistImageHD()
    {
        actualImage=null;
        actualImageString=null;
        if(dataMainFragment==null)
        {
            dataMainFragment=DataMainFragment.getInstance();
        }
        RowItem rowItem=dataMainFragment.getRowItem();
        if(rowItem!=null)
        {
            actualName = rowItem.getSongName();
            actualArtist = rowItem.getSongArtist();
            actualImage = dataMainFragment.getSongIcon(rowItem.getFilePath(),400,400);
            actualImageString = rowItem.getImageString();
        }
        if(actualImage==null)
        {
            actualImage=defaultImage;
        }
    }

    @Override
    public void pauseFromSmallFragment()
    {
        pauseSong();
    }

    /**
     * A negative value steps back, anything else forward. The check moves the stored index, and
     * changeSong then plays the resulting path even when the check returned false; the mini player
     * is refreshed last.
     */
    @Override
    public void changeMusic(int value)
    {
        if (value < 0)
        {
            arrayListPreviousSongCheck();
        } else
        {
            arrayListNextSongCheck();
        }
        Log.d("kiran","kiran changeSong called from MainActivity changeMusic");
        changeSong();
        Log.d("kiran", "kiran delay check aftr change music main activity");
        actualNameArtistImage();
        if(smallFragment!=null)
        {
            Log.d("kiran", "kiran small Fragment updated changeMusic");
            Log.d("kiran", "kiran delay check aftr actualNameArtistImage main activity "+actualName);
            smallFragment.setInfoSmallFragment(actualImage,actualName,actualArtist);
            Log.d("kiran", "kiran delay check aftr setInfoSmallFragment main activity  "+actualName);
        }
        Log.d("kiran", "kiran delay check aftr setInfoSmallFragment main activity  "+actualName);
    }

    /**
     * Rebinds when a started service exists, since onPause unbinds. createRandomColor(-1) after
     * changeBackground replaces the art-based border colors: -1/2 is 0, so top becomes
     * transparent, right and left 0x96000000 and bottom 0x50000000. The loop's first message is
     * handled after this method returns, when activityVisible is already true.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        if(MainService.isBound)
        {
            Log.d("kiran","onResume Service-isBound binding service "+MainService.isBound);
            Intent i= new Intent(this,MainService.class);
            bindService(i,sc,BIND_AUTO_CREATE);
        }
        if(dataMainFragment==null)
        {
            dataMainFragment=DataMainFragment.getInstance();
        }
        changeBackground();
        Log.d("kiran", "kiran onResume MainActivity");
        createRandomColor(-1);
        colorChangingViews();
        activityVisible=true;
    }

    /**
     * Unbinds each time the activity pauses; the service was also started, so playback continues.
     * An unbind without a live binding throws and is only logged.
     */
    @Override
    protected void onPause()
    {
        super.onPause();
        if (sc != null)
        {
            try
            {
                unbindService(sc);
            }
            catch(Exception e)
            {
                Log.d("kiran","unbinding failed");
            }
        }
    }

    /**
     * Locked-closed stops the drawer from being swiped open; unlocked restores swiping.
     */
    public void lockUnlockDrawer(boolean lock)
    {
        if(lock)
        {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
        else
        {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
    }
    /**
     * Back is handled in priority order: close the drawer, collapse search, hide playlist
     * checkboxes, send the task to the background at the root, and otherwise resize the list area
     * for the screen being returned to before popping.
     */
    @Override
    public void onBackPressed()
    {
        fm=getSupportFragmentManager();
        if(drawerLayout!=null && drawerLayout.isDrawerVisible(Gravity.START))
        {
            Log.d("kiran","kiran onBackPressed drawerlayout");
            drawerLayout.closeDrawer(Gravity.START);
        }
        else if(search!=null && !search.isIconified())
        {
            Log.d("kiran", "kiran onBackPressed aearch view isIconified");
            search.setIconified(true);
        }
        else if(mainViewPager.getCurrentItem()==3 && mainPagerAdapter!=null && ((PlaylistFragment)mainPagerAdapter.getItem(3)).checkboxVisible())
        {
            ((PlaylistFragment)mainPagerAdapter.getItem(3)).removeCheckboxVisibility();
            Log.d("kiran", "kiran onBackPressed playlistfragment checkbox");
        }
        else if(fm.getBackStackEntryCount()==0 && !finishActivity)
        {
            Log.d("kiran","kiran don't finish activity...move task to back");
            // At the root the app keeps running in the background instead of finishing, unless the
            // media observer set finishActivity.
            moveTaskToBack(true);
        }
        else
        {
            // Leaving the photo screen returns to the visualizer's smaller list area.
            if(spf!=null && spf.isAdded())
            {
                Log.d("kiran","kiran onBackPressed spf fragment");
                backPressed=true;
                songsListParams=(LinearLayout.LayoutParams)songsList.getLayoutParams();
                songsListParams.weight=2.0f;
            }
            else if(fm.getBackStackEntryCount()==1)
            {
                Log.d("kiran","kiran onBackPressed 1 entry in back stack");
                // Popping the only entry returns to the pager and tabs.
                songsList.setVisibility(View.GONE);
                mainViewPager.setVisibility(View.VISIBLE);
                tabFrame.setVisibility(View.VISIBLE);
            }
            else if(fm.getBackStackEntryCount()>1)
            {
                Log.d("kiran", "kiran onBackPressed more than 1 entry");
                // With deeper stacks the weight depends on which fragment is still added: the full
                // player or the add-to-playlist screen gives 8.0, the mini-player case 2.0.
                songsListParams=(LinearLayout.LayoutParams)songsList.getLayoutParams();
                if(sif!=null && sif.isAdded())
                {
                    Log.d("kiran", "kiran onBackPressed sif added");
                    songsListParams.weight=8.0f;
                }
                else if(addSongsToPlaylist!=null && addSongsToPlaylist.isAdded())
                {
                    Log.d("kiran", "kiran onBackPressed coming back from AddSongsTo Playlist Fragment");
                    songsListParams.weight=8.0f;
                }
                else if(smallFragment!=null && smallFragment.isAdded())
                {
                    Log.d("kiran", "kiran onBackPressed smal fragment case");
                    songsListParams.weight=2.0f;
                    backPressed=true;
                }
            }
            // The default handling pops the top back-stack entry after the layout has been
            // adjusted.
            super.onBackPressed();
        }
    }

    /**
     * Plays the current stored position, points the visible photo screen at it, repaints the
     * background and rebuilds the notification.
     */
    @Override
    public void changeSong()
    {
        Log.d("kiran", "kiran changeSong called");
        Log.d("kiran","kiran MainActivity changeSong 1");
        startServiceMethod();
        Log.d("kiran","kiran MainActivity changeSong 2");
        if(spf!=null && spf.isAdded() && spf.isVisible())
        {
            Log.d("kiran","kiran spf setPhoto from MainActivity changeSong");
            spf.setPhoto(getActualIndex());
        }
        Log.d("kiran","kiran MainActivity changeSong 3");
        Log.d("kiran","kiran MainActivity changeSong 4");
        changeBackground();
        Log.d("kiran","kiran MainActivity changeSong 5");
        setNotification();
    }

    /**
     * Returns the stored index of the active source; an unknown source yields 0.
     */
    public int getActualIndex()
    {
        int val=0;
        defineSharedPreferences();
        switch(lastSongPlayedFragment)
        {
            case 0:
                val=indexMainFragment;
                break;
            case 1:
                val=indexArtistListFragment;
                break;
            case 2:
                val=indexAlbumListFragment;
                break;
            case 3:
                val=indexPlayListFragment;
                break;
        }
        return val;
    }

    /**
     * When unbound, startServiceMethod starts playback asynchronously, so mySer is still null and
     * the pause below is skipped on that call.
     */
    @Override
    public void pauseSong()
    {
        if(mySer==null)
        {
            Log.d("kiran","starting service");
            startServiceMethod();
            setNotification();
        }
        if(mySer!=null)
        {
            mySer.pauseSong();
        }
    }

    @Override
    public int seekBarTiming()
    {
        // Returns 0 while unbound, so seek bars read an empty track.
        return mySer!=null?mySer.currentDuration():0;
    }

    @Override
    public int maxDuration()
    {
        return mySer!=null?mySer.maxDuration():0;
    }

    @Override
    public void changeMusicTime(int position)
    {
        if(mySer!=null)
        {
            mySer.setPosition(position);
        }
    }

    /**
     * Not a read-only query: the chosen check moves the stored index just as a skip does.
     */
    @Override
    public boolean previousNextCheck(int value) {
        boolean result;
        if(value<0)
        {
            result=arrayListPreviousSongCheck();
        }
        else
        {
            result=arrayListNextSongCheck();
        }
        return result;
    }

    /**
     * Switches the list area between visualizer (false) and photo (true). Earlier photo entries
     * are popped first, and only the photo screen gets a back-stack entry.
     */
    @Override
    public void photoOrVisualizer(boolean value)
    {
        fm=getSupportFragmentManager();
        spf=(SongPhotoFragment) fm.findFragmentByTag("songImage");
        visualizerFragment=(VisualizerFragment)fm.findFragmentByTag("visualizerFragment");
        fm.popBackStackImmediate("songImage", FragmentManager.POP_BACK_STACK_INCLUSIVE);
       ft=fm.beginTransaction();
        if(!value)
        {
            if(visualizerFragment==null)
            {
                Log.d("kiran","kiran method of Main Activity null   visualizerFragment");
                visualizerFragment=new VisualizerFragment();
            }
            if(!visualizerFragment.isAdded())
            {
                Log.d("kiran","kiran method of Main Activity still present spf");
                ft.replace(R.id.songs_list, visualizerFragment, "visualizerFragment");
            }
        }
        else
        {
            if(spf==null)
            {
                Log.d("kiran","kiran method of Main Activity   spf");
                spf=new SongPhotoFragment();
            }
            if(!spf.isAdded())
            {
                Log.d("kiran","kiran method of Main Activity still present visualizerFragment");
                ft.replace(R.id.songs_list, spf, "songImage");
                ft.addToBackStack("songImage");
            }
        }
        ft.commit();
    }

    /**
     * 1 skips forward and -1 backward within the track; other values, or an unbound service, do
     * nothing.
     */
    @Override
    public void forwardBackwardSong(int direction) {
        if(mySer!=null)
        {
            if (direction == 1)
            {
                mySer.forwardSong();
            } else if (direction == -1)
            {
                mySer.backwardSong();
            }
        }
    }

    /**
     * A swipe on the full player has already moved the index; this plays it and refreshes the info
     * screen and its button.
     */
    @Override
    public void changeSongFromSwipe()
    {
        Log.d("kiran","kiran MainActivity changeSong called from changeSongFromSwipe");
        Log.d("kiran","kiran changeSong called from MainActivity changeSongFromSwipe");
        changeSong();
        if(sif!=null)
        {
            sif.setInfo();
            sif.playPauseButton(true);
        }
    }

    /**
     * Action mode clears home and title and locks the drawer; ending it restores both and unlocks.
     */
    @Override
    public void actionModeRelatedChanges(boolean value)
    {
        if(value)
        {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setHomeButtonEnabled(false);
            getSupportActionBar().setTitle("");
            lockUnlockDrawer(true);
        }
        else
        {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setTitle(appName);
            lockUnlockDrawer(false);
        }
    }

    /**
     * Blurs the HD current art into the root background, using defaultImage when the dominant
     * color is -1, then derives border colors. An exception while decoding or blurring is logged
     * and the previous background stays; the colors then come from the last stored color value.
     */
    public void changeBackground()
    {
        Log.d("kiran","kiran changeBackground");
        try {
            if (mainLayout != null) {
                if(blurBuilder!=null)
                {
                    blurBuilder=new BlurBuilder();
                }
                actualNameArtistImageHD();
                // A getDominantColor result of -1 is taken to mean no usable color.
                color=DataMainFragment.getDominantColor(actualImage);
                Log.d("kiran", "kiran dominant color is :     " + color);
                Bitmap blurred=null;
                if(color==-1)
                {
                    blurred = BlurBuilder.fastblur(defaultImage);
                }
                else
                {
                    blurred = BlurBuilder.fastblur(actualImage);
                }
                Drawable d = new BitmapDrawable(getResources(), blurred);
                mainLayout.setBackground(d);
            }
        }
        catch(Exception e)
        {
            Log.d("kiran"," kiran out of memory exceotion....exception is :  "+e);
        }
        createRandomColor(color);
    }

    /**
     * Called when playback moves on by itself: refreshes the mini player, the full player and the
     * photo screen, then the notification and the background.
     */
    @Override
    public void songChangedAutomatically() {
        actualNameArtistImage();
        if (smallFragment != null) {
            Log.d("kiran", "kiran small Fragment updated songChangeAutomatically");
            smallFragment.setInfoSmallFragment(actualImage, actualName, actualArtist);
            smallFragment.playPauseButton(true);
        }
        if(sif!=null)
        {
            sif.setInfo();
            sif.playPauseButton(true);
        }

        if(spf!=null)
        {
            if(spf.isAdded())
            {
                Log.d("kiran","kiran spf setPhoto from MainActivity songChangedAutomatically");
                spf.setPhoto(getActualIndex());
            }
        }
        setNotification();
        changeBackground();
    }

    /**
     * Same teardown as stopSer, requested through the service interface.
     */
    @Override
    public void stopCompleteService()
    {
        stopSer();
    }

    /**
     * Sets the play/pause buttons on the mini and full players; stopSer passes false.
     */
    public void stopServiceChanges(boolean playing)
    {
        if(smallFragment!=null)
        {
            Log.d("kiran","kiran playPauseChange sf not null "+playing);
            smallFragment.playPauseButton(playing);
        }
        if(sif!=null)
        {
            Log.d("kiran", "kiran playPauseChange sif not null " + playing);
            sif.playPauseButton(playing);
        }
    }

    /**
     * Same body as stopServiceChanges; startServiceMethod calls it with true as soon as it starts
     * the service.
     */
    @Override
    public void playPauseChange(boolean playing)
    {
        Log.d("kiran","kiran playPauseChange start");
        if(smallFragment!=null)
        {
            Log.d("kiran","kiran playPauseChange sf not null "+playing);
            smallFragment.playPauseButton(playing);
        }
        if(sif!=null)
        {
            Log.d("kiran", "kiran playPauseChange sif not null " + playing);
            sif.playPauseButton(playing);
        }
    }


    /**
     * Opens an album's song list with a back-stack entry unless one exists by tag, then swaps the
     * pager for the list area at the larger weight.
     */
    @Override
    public void passAlbumID(long albumId, String albumName, String albumImageString, Bitmap albumImage) {
        fm=getSupportFragmentManager();
        albumListFragment=fm.findFragmentByTag("albumList");
        if(albumListFragment==null)
        {
            ft=fm.beginTransaction();
            Log.d("kiran","kiran passAlbumID albumImageString is :  "+albumImageString+" and albumImage is :  "+albumImage);
            albumListFragment=new AlbumListFragment();
            Bundle b=new Bundle();
            b.putLong("albumId", albumId);
            b.putString("albumName",albumName);
            b.putString("albumImageString",albumImageString);
            b.putParcelable("albumImage",albumImage);
            albumListFragment.setArguments(b);
            ft.replace(R.id.songs_list, albumListFragment, "albumList");
            ft.addToBackStack("albumList");
            ft.commit();
        }
        mainViewPager.setVisibility(View.GONE);
        tabFrame.setVisibility(View.GONE);
        songsList.setVisibility(View.VISIBLE);
        songsListParams=(LinearLayout.LayoutParams)songsList.getLayoutParams();
        songsListParams.weight=8.0f;
    }

    /**
     * Shows a covering view over the tabs and stops pager swiping, or removes both; does nothing
     * while tabDummy is null.
     */
    @Override
    public void tabViewDisabled(boolean disabled)
    {
        if(tabDummy!=null)
        {
            if (disabled)
            {
            Log.d("kiran","kiran tabView Disabled.....DISABLED");

                tabDummy.setVisibility(View.VISIBLE);
                if(mainViewPager!=null)
                {
                    mainViewPager.setPagingEnabled(false);
                }
            }
            else
            {
                Log.d("kiran","kiran tabView Disabled.....ENABLED");
                tabDummy.setVisibility(View.GONE);
                if(mainViewPager!=null)
                {
                    mainViewPager.setPagingEnabled(true);
                }
            }
        }
    }

    /**
     * Moves the active source's stored index to the next song and reports whether one exists.
     * Checks run in this order: shuffle picks a random index, repeat-one (loopCheck 1) keeps it,
     * repeat-all (loopCheck 2) wraps from the last index to 0, otherwise the index advances unless
     * already last. Writes are committed before returning so pathSongFragment sees them.
     */
    @Override
    public boolean arrayListNextSongCheck()
    {
        defineSharedPreferences();
        boolean value;
        switch(lastSongPlayedFragment)
        {
            case 0:
                Log.d("kiran","kiran arrayListNextSongCheck");
                if(SongInfoFragment.shuffleOn)
                {
                    Log.d("kiran","kiran arrayListNextSongCheck shuffle");
                    if(arrayListMainFragment!=null && arrayListMainFragment.size()!=0) {
                        // Random index in [0, size); it can equal the current one, which replays
                        // that song.
                        int r=random.nextInt(arrayListMainFragment.size());
                        editor.putInt("indexMainFragment",r);
                        editor.commit();
                        value = true;
                    }
                    else
                    {
                        value=false;
                    }
                }
                else if(SongInfoFragment.loopCheck==1)
                {
                    Log.d("kiran","kiran arrayListNextSongCheck loopCheck is 1");
                    // Repeat-one: the index is unchanged, so the same song plays again.
                    value=true;
                }
                else if(SongInfoFragment.loopCheck==2 && indexMainFragment==arrayListMainFragment.size()-1)
                {
                    Log.d("kiran","kiran arrayListNextSongCheck loopcheck is always");
                    // Example: 5 songs at index 4 with loopCheck 2 wraps to 0; with loopCheck 0
                    // the final branch returns false instead.
                    editor.putInt("indexMainFragment",0);
                    editor.commit();
                    value=true;
                }
                else if(indexMainFragment<arrayListMainFragment.size()-1)
                {
                    Log.d("kiran", "kiran arrayListNextSongCheck loopcheck NO");
                    // Example: index 2 of 5 becomes 3.
                    editor.putInt("indexMainFragment",indexMainFragment+1);
                    editor.commit();
                    value=true;
                }
                else
                {
                    Log.d("kiran","kiran arrayListNextSongCheck last song...no next");
                    value=false;
                }
                break;
            // Artist source, with the same rules applied to the artist song list.
            case 1:
                if(SongInfoFragment.shuffleOn)
                {
                    if(arrayListArtistListFragment!=null && arrayListArtistListFragment.size()!=0) {
                        int r=random.nextInt(arrayListArtistListFragment.size());
                        editor.putInt("indexArtistListFragment",r);
                        editor.commit();
                        value = true;
                    }
                    else
                    {
                        value=false;
                    }
                }
                else if(SongInfoFragment.loopCheck==1)
                {
                    value=true;
                }
                else if(SongInfoFragment.loopCheck==2 && indexArtistListFragment==arrayListArtistListFragment.size()-1)
                {
                    editor.putInt("indexArtistListFragment",0);
                    editor.commit();
                    value=true;
                }
                else if(indexArtistListFragment<arrayListArtistListFragment.size()-1)
                {
                    editor.putInt("indexArtistListFragment",indexArtistListFragment+1);
                    editor.commit();
                    value=true;
                }
                else
                {
                    value=false;
                }
                break;
            // Album source, with the same rules applied to the album song list.
            case 2:
                if(SongInfoFragment.shuffleOn)
                {
                    if(arrayListAlbumListFragment!=null && arrayListAlbumListFragment.size()!=0) {
                        int r=random.nextInt(arrayListAlbumListFragment.size());
                        editor.putInt("indexAlbumListFragment",r);
                        editor.commit();
                        value = true;
                    }
                    else
                    {
                        value=false;
                    }
                }
                else if(SongInfoFragment.loopCheck==1)
                {
                    value=true;
                }
                else if(SongInfoFragment.loopCheck==2 && indexAlbumListFragment==arrayListAlbumListFragment.size()-1)
                {
                    editor.putInt("indexAlbumListFragment",0);
                    editor.commit();
                    value=true;
                }
                else if(indexAlbumListFragment<arrayListAlbumListFragment.size()-1)
                {
                    editor.putInt("indexAlbumListFragment",indexAlbumListFragment+1);
                    editor.commit();
                    value=true;
                }
                else
                {
                    value=false;
                }
                break;
            // Playlist source, with the same rules applied to the playlist song list.
            case 3:
                if(SongInfoFragment.shuffleOn)
                {
                    if(arrayListPlayListFragment!=null && arrayListPlayListFragment.size()!=0) {
                        int r=random.nextInt(arrayListPlayListFragment.size());
                        editor.putInt("indexPlayListFragment",r);
                        editor.commit();
                        value = true;
                    }
                    else
                    {
                        value=false;
                    }
                }
                else if(SongInfoFragment.loopCheck==1)
                {
                    value=true;
                }
                else if(SongInfoFragment.loopCheck==2 && indexPlayListFragment==arrayListPlayListFragment.size()-1)
                {
                    editor.putInt("indexPlayListFragment",0);
                    editor.commit();
                    value=true;
                }
                else if(indexPlayListFragment<arrayListPlayListFragment.size()-1)
                {
                    editor.putInt("indexPlayListFragment",indexPlayListFragment+1);
                    editor.commit();
                    value=true;
                }
                else
                {
                    value=false;
                }
                break;
            // An unknown source reports no next song and changes nothing.
            default:
                value=false;
                break;
        }
        return value;
    }

    /**
     * Moves the active source's index back. Unlike the next check, repeat-one is tested before
     * shuffle, so with both on the index is kept. Repeat-all wraps from 0 to the last index;
     * otherwise the index steps back unless already at 0.
     */
    public boolean arrayListPreviousSongCheck()
    {
        defineSharedPreferences();
        boolean value;
        switch(lastSongPlayedFragment)
        {
            case 0:
                Log.d("kiran","kiran arrayListNextSongCheck");
                if(SongInfoFragment.loopCheck==1)
                {
                    Log.d("kiran","kiran arrayListNextSongCheck loopCheck is 1");
                    value=true;
                }
                else if(SongInfoFragment.shuffleOn)
                {
                    Log.d("kiran","kiran arrayListNextSongCheck shuffle");
                    if(arrayListMainFragment!=null && arrayListMainFragment.size()!=0) {
                        int r=random.nextInt(arrayListMainFragment.size());
                        editor.putInt("indexMainFragment",r);
                        editor.commit();
                        value = true;
                    }
                    else
                    {
                        value=false;
                    }
                }
                else if(SongInfoFragment.loopCheck==2 && indexMainFragment==0)
                {
                    Log.d("kiran","kiran arrayListNextSongCheck loopcheck is always");
                    // Example: 5 songs at index 0 with loopCheck 2 becomes index 4.
                    editor.putInt("indexMainFragment",arrayListMainFragment.size()-1);
                    editor.commit();
                    value=true;
                }
                else if(indexMainFragment>0)
                {
                    Log.d("kiran", "kiran arrayListNextSongCheck loopcheck NO");
                    // Example: index 3 becomes 2.
                    editor.putInt("indexMainFragment",indexMainFragment-1);
                    editor.commit();
                    value=true;
                }
                else
                {
                    Log.d("kiran","kiran arrayListNextSongCheck last song...no next");
                    value=false;
                }
                break;
            // Artist source, with the same backward rules.
            case 1:
                if(SongInfoFragment.loopCheck==1)
                {
                    value=true;
                }
                else if(SongInfoFragment.shuffleOn)
                {
                    if(arrayListArtistListFragment!=null && arrayListArtistListFragment.size()!=0) {
                        int r=random.nextInt(arrayListArtistListFragment.size());
                        editor.putInt("indexArtistListFragment",r);
                        editor.commit();
                        value = true;
                    }
                    else
                    {
                        value=false;
                    }
                }
                else if(SongInfoFragment.loopCheck==2 && indexArtistListFragment==0)
                {
                    editor.putInt("indexArtistListFragment",arrayListArtistListFragment.size()-1);
                    editor.commit();
                    value=true;
                }
                else if(indexArtistListFragment>0)
                {
                    editor.putInt("indexArtistListFragment",indexArtistListFragment-1);
                    editor.commit();
                    value=true;
                }
                else
                {
                    value=false;
                }
                break;
            // Album source, with the same backward rules.
            case 2:
                if(SongInfoFragment.loopCheck==1)
                {
                    value=true;
                }
                else if(SongInfoFragment.shuffleOn)
                {
                    if(arrayListAlbumListFragment!=null && arrayListAlbumListFragment.size()!=0) {
                        int r=random.nextInt(arrayListAlbumListFragment.size());
                        editor.putInt("indexAlbumListFragment",r);
                        editor.commit();
                        value = true;
                    }
                    else
                    {
                        value=false;
                    }
                }
                else if(SongInfoFragment.loopCheck==2 && indexAlbumListFragment==0)
                {
                    editor.putInt("indexAlbumListFragment",arrayListAlbumListFragment.size()-1);
                    editor.commit();
                    value=true;
                }
                else if(indexAlbumListFragment>0)
                {
                    editor.putInt("indexAlbumListFragment",indexAlbumListFragment-1);
                    editor.commit();
                    value=true;
                }
                else
                {
                    value=false;
                }
                break;
            // Playlist source, with the same backward rules.
            case 3:
                if(SongInfoFragment.loopCheck==1)
                {
                    value=true;
                }
                else if(SongInfoFragment.shuffleOn)
                {
                    if(arrayListPlayListFragment!=null && arrayListPlayListFragment.size()!=0) {
                        int r=random.nextInt(arrayListPlayListFragment.size());
                        editor.putInt("indexPlayListFragment",r);
                        editor.commit();
                        value = true;
                    }
                    else
                    {
                        value=false;
                    }
                }
                else if(SongInfoFragment.loopCheck==2 && indexPlayListFragment==0)
                {
                    editor.putInt("indexPlayListFragment",arrayListPlayListFragment.size()-1);
                    editor.commit();
                    value=true;
                }
                else if(indexPlayListFragment>0)
                {
                    editor.putInt("indexPlayListFragment",indexPlayListFragment-1);
                    editor.commit();
                    value=true;
                }
                else
                {
                    value=false;
                }
                break;
            // An unknown source reports no previous song and changes nothing.
            default:
                value=false;
                break;
        }
        return value;
    }

    /**
     * Only the upper bound is checked. The result is null when the stored index is past the end of
     * the list or the source is unknown. The list for the current source must already be non-null;
     * onCreate takes it back from DataMainFragment after a relaunch.
     */
    @Override
    public String pathSongFragment() {
        String path=null;
        defineSharedPreferences();
        switch(lastSongPlayedFragment)
        {
            case 0:
                // Example: 3 songs and stored index 3 gives null; index 2 gives the third song's
                // path.
                if(indexMainFragment<arrayListMainFragment.size())
                {
                    RowItem object=arrayListMainFragment.get(indexMainFragment);
                    path=object.getFilePath();
                }
                break;
            case 1:
                if(indexArtistListFragment<arrayListArtistListFragment.size())
                {
                    RowItem object=arrayListArtistListFragment.get(indexArtistListFragment);
                    path=object.getFilePath();
                }
                break;
            case 2:
                if(indexAlbumListFragment<arrayListAlbumListFragment.size())
                {
                    RowItem object=arrayListAlbumListFragment.get(indexAlbumListFragment);
                    path=object.getFilePath();
                }
                break;
            case 3:
                if(indexPlayListFragment<arrayListPlayListFragment.size())
                {
                    RowItem object=arrayListPlayListFragment.get(indexPlayListFragment);
                    path=object.getFilePath();
                }
                break;
        }
        return path;
    }

    /**
     * Opens the artist's song list with a back-stack entry unless one exists by tag, then swaps
     * the pager for the list area at the larger weight.
     */
    @Override
    public void passArtistID(long artistId,String artistName,Bitmap artistImage)
    {
        Log.d("kiran","kiran passArtistID method smallFragment value is : "+smallFragment);
        fm=getSupportFragmentManager();
        artistListFragment=(ArtistListFragment)fm.findFragmentByTag("artistList");
        Log.d("kiran", "kiran passArtistID method smallFragment value is : " + smallFragment);
        if(artistListFragment==null)
        {
            Log.d("kiran", "kiran passArtistID artistListFragment or sf is null");
            ft=fm.beginTransaction();
            if(artistListFragment==null)
            {
                artistListFragment=new ArtistListFragment();
                Bundle b=new Bundle();
                b.putLong("artistId",artistId);
                b.putString("artistName",artistName);
                b.putParcelable("artistImage",artistImage);
                artistListFragment.setArguments(b);
                ft.replace(R.id.songs_list,artistListFragment,"artistList");
            }
            ft.addToBackStack("artistList");
            ft.commit();
        }
        mainViewPager.setVisibility(View.GONE);
        tabFrame.setVisibility(View.GONE);
        songsList.setVisibility(View.VISIBLE);
        songsListParams=(LinearLayout.LayoutParams)songsList.getLayoutParams();
        songsListParams.weight=8.0f;
    }

    /**
     * Intentionally empty; the splash is hidden in loadComplete.
     */
    @Override
    public void removeSplash()
    {

    }

    /**
     * Stores the list for source 1 from the artist detail screen.
     */
    @Override
    public void passArtistInfo(ArrayList arrayList) {
        arrayListArtistListFragment=arrayList;
    }

    /**
     * Same playback and UI sequence as songInfo, for a click in an artist list.
     */
    @Override
    public void artistSongInfo(Bitmap icon, String songName, String artistName)
    {
        startServiceMethod();
        setNotification();
        if(smallFragment!=null)
        {
            Log.d("kiran", "kiran small Fragment updated artistSongInfo");
            smallFragment.listSongClicked(icon, songName,artistName);
        }
        changeBackground();
    }

    /**
     * Same as artistSongInfo, with an art path string for the mini player.
     */
    @Override
    public void artistSongInfoNew(String iconString, String songName, String artistName)
    {
        startServiceMethod();
        setNotification();
        if(smallFragment!=null)
        {
            smallFragment.listSongClickedNew(iconString, songName,artistName);
        }
        changeBackground();
    }

    /**
     * Visibility ends here, which stops the border color loop at its next tick. When the
     * visualizer flagged a new recording, the activity finishes and the flag is cleared.
     */
    @Override
    protected void onStop() {
        super.onStop();
        activityVisible=false;
        if(VisualizerFragment.recordingNewSong)
        {
            finish();
            VisualizerFragment.recordingNewSong=false;
        }
    }

    /**
     * Hides the action bar and locks the drawer, or shows the bar and unlocks the drawer.
     */
    @Override
    public void changeActionBar(boolean lock)
    {
        if(lock)
        {
            getSupportActionBar().hide();
            lockUnlockDrawer(true);
        }
        else
        {
            getSupportActionBar().show();
            lockUnlockDrawer(false);
        }
    }

    /**
     * Stores the list for source 2 from the album detail screen.
     */
    @Override
    public void passAlbumInfo(ArrayList arrayList) {
        arrayListAlbumListFragment=arrayList;
    }

    /**
     * Same playback and UI sequence as songInfo, for a click in an album or playlist list.
     */
    @Override
    public void albumSongInfo(Bitmap icon, String songName, String artistName)
    {
        startServiceMethod();
        setNotification();
        if(smallFragment!=null)
        {
            Log.d("kiran", "kiran small Fragment updated albumSongInfo");
            smallFragment.listSongClicked(icon, songName,artistName);
        }
        changeBackground();
    }

    /**
     * Same as albumSongInfo, with an art path string for the mini player.
     */
    @Override
    public void albumSongInfoNew(String iconString, String songName, String artistName)
    {
        startServiceMethod();
        setNotification();
        if(smallFragment!=null)
        {
            smallFragment.listSongClickedNew(iconString, songName,artistName);
        }
        changeBackground();
    }

    /**
     * Hides the action bar and locks the drawer while action mode runs, or reverses both.
     */
    @Override
    public void actionModeChange(boolean lock)
    {
        if(lock)
        {
            getSupportActionBar().hide();
            lockUnlockDrawer(true);
        }
        else
        {
            getSupportActionBar().show();
            lockUnlockDrawer(false);
        }
    }

    /**
     * After the fragments finish loading, the mini player rereads the current song and the
     * background is redrawn.
     */
    @Override
    public void loadingDone()
    {
        if(smallFragment!=null)
        {
            Log.d("kiran", "kiran small Fragment updated loadingDone");
            smallFragment.actualNameArtistImage();
        }
        changeBackground();
    }

    /**
     * Opens a playlist's songs with a back-stack entry unless one exists by tag, then swaps the
     * pager for the list area at the larger weight.
     */
    @Override
    public void passPlaylistId(long id, String name, Bitmap image, long albumID)
    {
        fm=getSupportFragmentManager();
        playlistFragmentList=(PlaylistFragmentList)fm.findFragmentByTag("playlist");
        if(playlistFragmentList==null)
        {
            ft=fm.beginTransaction();
            playlistFragmentList=new PlaylistFragmentList();
            Bundle b=new Bundle();
            b.putLong("playlistId",id);
            b.putString("playlistName",name);
            b.putParcelable("playlistImage",image);
            b.putLong("albumID",albumID);
            playlistFragmentList.setArguments(b);
            ft.replace(R.id.songs_list,playlistFragmentList,"playlist");
            ft.addToBackStack("playlist");
            ft.commit();
        }
        mainViewPager.setVisibility(View.GONE);
        tabFrame.setVisibility(View.GONE);
        songsList.setVisibility(View.VISIBLE);
        songsListParams=(LinearLayout.LayoutParams)songsList.getLayoutParams();
        songsListParams.weight=8.0f;
    }

    /**
     * Media-store observer registered in onCreate; a change marks the activity to finish, or
     * finishes it at once when it is not visible.
     */
    class MyObserver extends ContentObserver
    {

        public MyObserver(Handler handler) {
            super(handler);
        }

        /**
         * Only logs; the marking logic sits in the two-argument overload, which is overridden
         * below.
         */
        @Override
        public void onChange(boolean selfChange)
        {
            Log.d("kiran", "kiran MyObserver onChange");
        }

        @Override
        public void onChange(boolean selfChange, Uri uri)
        {
            Log.d("kiran", "kiran MyObserver onChange2  " + uri + "  self change is = " + selfChange);
            // Visible: the flag makes the next root back press finish instead of backgrounding.
            // Not visible: the flag is cleared and the activity finishes now.
            finishActivity=true;
            if(!activityVisible)
            {
                Log.d("kiran", "kiran MyObserver onChange2  activity is not visible....finish it");
                finishActivity=false;
                finish();
            }
        }
    }

    /**
     * Walks the albums sorted by name and records each album's art path and a 150x150 bitmap in
     * DataMainFragment by album id; an album whose art fails to load gets a null bitmap.
     */
    class LoadImages extends AsyncTask<Void,Void,Void>
    {
        @Override
        protected Void doInBackground(Void... voids)
        {
            Cursor cur = getContentResolver().query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, null, null, null, MediaStore.Audio.Albums.ALBUM);
            if (cur.getCount() > 0)
            {
                while (cur.moveToNext())
                {
                    long currentAlbumId = cur.getLong(cur.getColumnIndex(MediaStore.Audio.Albums._ID));
                    String albumImageString = cur.getString(cur.getColumnIndex(MediaStore.Audio.Albums.ALBUM_ART));
                    if(dataMainFragment==null)
                    {
                        dataMainFragment=DataMainFragment.getInstance();
                    }
                    dataMainFragment.addValueToHashMap(currentAlbumId, albumImageString);
                    Bitmap bitmap=null;
                    try {
                        // Glide's get() blocks until the image is ready, which is why this runs in
                        // doInBackground.
                        bitmap=Glide.with(MainActivity.this)
                                .load(albumImageString)
                                .asBitmap()
                                .into(150,150)
                                .get();
                    }
                    catch (Exception e)
                    {
                        Log.d("kiran","kiran FATAL MainActivity exception occured");
                        e.printStackTrace();
                    }
                    dataMainFragment.addValueToHashMapBitmap(currentAlbumId,bitmap);
                }
            }
        cur.close();
        return null;
        }
    }

    /**
     * Opens an album list from another screen: drops earlier album entries, adds a new list if
     * none is visible, restores the mini player when it is missing or hidden, and records one
     * back-stack entry.
     */
    @Override
    public void reachAlbumScreen(long albumID, String albumName, String albumImageString)
    {
        fm=getSupportFragmentManager();
        fm.popBackStackImmediate("albumList", FragmentManager.POP_BACK_STACK_INCLUSIVE);
        albumListFragment=fm.findFragmentByTag("albumList");
        smallFragment=(SmallFragment)fm.findFragmentByTag("smallFragment");
        ft=fm.beginTransaction();
        // An existing album list that is not visible, such as one covered by another screen, is
        // replaced by a fresh one.
        if(albumListFragment==null || !albumListFragment.isVisible())
        {
            Log.d("kiran","kiran reachAlbumScreen albumListFragment null");
            albumListFragment=new AlbumListFragment();
            Bundle b=new Bundle();
            b.putLong("albumId",albumID);
            b.putString("albumName",albumName);
            b.putString("albumImageString",albumImageString);
            b.putParcelable("albumImage",null);
            albumListFragment.setArguments(b);
            ft.replace(R.id.songs_list, albumListFragment, "albumList");
        }
        if(smallFragment==null || !smallFragment.isVisible())
        {
            Log.d("kiran", "kiran reachAlbumScreen smallFragment null");
            Log.d("kiran", "kiran passArtistID sf is null");
            smallFragment=new SmallFragment();
            ft.replace(R.id.song_small_info, smallFragment, "smallFragment");
        }
        // One entry covers both replacements, so a single back press undoes them together.
        ft.addToBackStack("albumList");
        ft.commit();
        mainViewPager.setVisibility(View.GONE);
        tabFrame.setVisibility(View.GONE);
        songsList.setVisibility(View.VISIBLE);
        songsListParams=(LinearLayout.LayoutParams)songsList.getLayoutParams();
        songsListParams.weight=8.0f;
    }

    /**
     * Artist counterpart of reachAlbumScreen: drops earlier artist entries, adds a fresh list and
     * mini player when needed, and records one back-stack entry.
     */
    @Override
    public void reachArtistScreen(long artistID, String artistName, Bitmap artistImage) {
        fm=getSupportFragmentManager();
        fm.popBackStackImmediate("artistList", FragmentManager.POP_BACK_STACK_INCLUSIVE);
        artistListFragment=(ArtistListFragment)fm.findFragmentByTag("artistList");
        smallFragment=(SmallFragment)fm.findFragmentByTag("smallFragment");
        Log.d("kiran", "kiran passArtistID method smallFragment value is : " + smallFragment);
        Log.d("kiran", "kiran passArtistID artistListFragment or sf is null");
        ft=fm.beginTransaction();

        if(artistListFragment==null || !artistListFragment.isVisible())
        {
            artistListFragment=new ArtistListFragment();
            Bundle b=new Bundle();
            b.putLong("artistId",artistID);
            b.putString("artistName",artistName);
            b.putParcelable("artistImage",artistImage);
            artistListFragment.setArguments(b);
            ft.replace(R.id.songs_list,artistListFragment,"artistList");
        }
        if(smallFragment==null || !smallFragment.isVisible())
        {
            Log.d("kiran", "kiran passArtistID sf is null");
            smallFragment=new SmallFragment();
            ft.replace(R.id.song_small_info, smallFragment, "smallFragment");
        }
        ft.addToBackStack("artistList");
        ft.commit();
        mainViewPager.setVisibility(View.GONE);
        tabFrame.setVisibility(View.GONE);
        songsList.setVisibility(View.VISIBLE);
        songsListParams=(LinearLayout.LayoutParams)songsList.getLayoutParams();
        songsListParams.weight=8.0f;
    }

    /**
     * Runs once the main list has loaded: hides the splash and shows the action bar. If nothing is
     * current, it reports an empty library, seeds source 0 at index 0, or disables the mini player
     * when no list is available. The mini player then follows the service state and the background
     * is redrawn.
     */
    public void loadComplete()
    {
        if(splash!=null) {
            splash.setVisibility(View.GONE);
        }
        getSupportActionBar().show();
        getSupportActionBar().setTitle(appName);

        if(dataMainFragment==null)
        {
            dataMainFragment=DataMainFragment.getInstance();
        }
        if(dataMainFragment.getRowItem()==null)
        {
            Log.d("kiran","kiran need to set default items");
            defineSharedPreferences();
            ArrayList<RowItem> temp = dataMainFragment.getMainFragmentArrayList();
            if (temp != null) {
                if (temp.size() == 0) {
                    if (smallFragment != null) {
                        // Empty library: the mini player shows its no-songs state.
                        smallFragment.noSongsAvailable(true);
                    }
                } else {
                    // Songs present but none current: the position defaults to the first song of
                    // the main list.
                    editor.putInt("lastSongPlayedFragment", 0);
                    editor.putInt("indexMainFragment", 0);
                    editor.commit();
                }
            }
            else
            {
                if (smallFragment != null) {
                    // No list available: the mini player's controls are disabled.
                    smallFragment.enableAll(false);
                }
            }
        }
        if (smallFragment != null) {
            Log.d("kiran", "kiran update small Fragment from Main Activity loadComplete as loading is done");

            smallFragment.actualNameArtistImage();
            if (mySer != null)
            {
                // The button shows playing only when bound and the service is not paused.
                smallFragment.playPauseButton(mySer.pauseCheck() ? false : true);
            }
            else
            {
                smallFragment.playPauseButton(false);
            }

        }
        changeBackground();
    }

    /**
     * Builds the pager adapter off the main thread; the adapter, tabs and offscreen limit are
     * attached in onPostExecute on the main thread.
     */
    class LoadAsyncTask extends AsyncTask<Void,Void,Void>
    {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.d("kiran","kiran LoadAsyncTask MainActivity onPreExcute");
        }

        @Override
        protected Void doInBackground(Void... voids) {
            Log.d("kiran","kiran LoadAsyncTask MainActivity doInBackground");
            mainPagerAdapter=new MainPagerAdapter(fm);
            publishProgress();
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
            Log.d("kiran","kiran LoadAsyncTask MainActivity onProgressUpdate");
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            mainViewPager.setAdapter(mainPagerAdapter);
            tab.setupWithViewPager(mainViewPager);
            // Keeps up to four pages on each side of the current one alive instead of the default
            // single page.
            mainViewPager.setOffscreenPageLimit(4);

            Log.d("kiran","kiran LoadAsyncTask MainActivity onPostExecute");
        }
    }

    /**
     * Animates the four border strips from color1 to color4 toward white together over 4 seconds;
     * the listener restarts the set each time it ends, repeating until it is cancelled.
     */
    public void changeColor(int colorDominant)
    {
        ObjectAnimator objectAnimatorTop=ObjectAnimator.ofObject(viewTop,"backgroundColor",new ArgbEvaluator(),color1,ContextCompat.getColor(this,R.color.white));
        ObjectAnimator objectAnimatorRight=ObjectAnimator.ofObject(viewRight,"backgroundColor",new ArgbEvaluator(),color2,ContextCompat.getColor(this,R.color.white));
        ObjectAnimator objectAnimatorBottom=ObjectAnimator.ofObject(viewBottom,"backgroundColor",new ArgbEvaluator(),color3,ContextCompat.getColor(this,R.color.white));
        ObjectAnimator objectAnimatorLeft=ObjectAnimator.ofObject(viewLeft,"backgroundColor",new ArgbEvaluator(),color4,ContextCompat.getColor(this,R.color.white));
        AnimatorSet animatorSet=new AnimatorSet();
        animatorSet.playTogether(objectAnimatorTop,objectAnimatorRight,objectAnimatorBottom,objectAnimatorLeft);
        animatorSet.setDuration(4000);
        animatorSet.start();
        animatorSet.addListener(new AnimatorListenerAdapter() {
            private boolean mCanceled;
            @Override
            public void onAnimationStart(Animator animation) {
                mCanceled = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                mCanceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                Log.d("kiran", "kiran onAnimationEnd  mCanceled value is   :  "+mCanceled);
                if (!mCanceled)
                {
                    animation.start();
                }
            }
        });
    }

    /**
     * Derives the border colors by halving the packed ARGB int, then applying alpha 150, 80 and
     * 150 to it for the other three. Example: opaque red -65536 halves to -32768, which is
     * 0xFFFF8000; right and left become 0x96FF8000 and bottom 0x50FF8000. Input -1 gives 0, a
     * transparent top.
     */
    public void createRandomColor(int color)
    {
        color1=color/2;
        color2=ColorUtils.setAlphaComponent(color1,150);
        color3=ColorUtils.setAlphaComponent(color1,80);
        color4=ColorUtils.setAlphaComponent(color1,150);
    }

    /**
     * Handler driving the border color loop; replaced on each colorChangingViews call.
     */
    Handler colorHandler;

    // rotates the four border colors every 300 ms while the activity is visible
    public void colorChangingViews()
    {
        // This Handler is built on the UI thread with no looper argument, so it posts to the main
        // looper and may touch the border views directly. The chain of an earlier call is dropped
        // first, so a resume without a stop does not run two.
        if(colorHandler!=null)
        {
            colorHandler.removeMessages(1);
        }
        colorHandler=new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                super.handleMessage(msg);
                Log.d("kiran","kiran hANDLER COLOR CHANGING RUNNING");
                // Paints the current colors, then rotates them one step clockwise: top's color
                // moves to the right, right's to the bottom, bottom's to the left and left's to
                // the top.
                viewTop.setBackgroundColor(color1);
                viewRight.setBackgroundColor(color2);
                viewBottom.setBackgroundColor(color3);
                viewLeft.setBackgroundColor(color4);
                int temp=color1;
                color1=color4;
                color4=color3;
                color3=color2;
                color2=temp;
                // The chain ends at the first tick after onStop clears activityVisible; onResume
                // starts a new one.
                if (activityVisible)
                {
                    this.sendEmptyMessageDelayed(1, 300);
                }
            }
        };
        // The first tick is posted right away; later ones follow every 300 ms.
        colorHandler.sendEmptyMessage(1);
    }

}
