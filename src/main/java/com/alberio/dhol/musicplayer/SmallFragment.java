/*
 * Mini-player bar showing the current song's icon, name and artist, with previous, play/pause and
 * next buttons. Taps on the buttons and the info area are passed to the host activity through the
 * ShowFullScreen callback captured in onAttach. Whether previous and next are enabled is
 * recomputed each time from list indexes read fresh from shared preferences, together with
 * SongInfoFragment's shuffle and loop flags. onResume reloads the current row from the
 * DataMainFragment singleton and sets the play/pause icon from MainService.paused. The update
 * methods null-check their views, so calling them before onCreateView changes no views.
 */
package com.alberio.dhol.musicplayer;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SmallFragment extends Fragment {

    /**
     * Set once in onAttach; every button and info-area action goes through it.
     */
    ShowFullScreen mCallBack;
    ImageView icon;
    TextView name, artist;
    ImageButton previous, pause, next;
    LinearLayout songInfo;
    Bitmap defaultImage, actualImage;
    String[] location;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    /**
     * lastSongPlayedFragment picks which saved index applies: 0 uses indexMainFragment, 1
     * indexArtistListFragment, 2 indexAlbumListFragment and 3 indexPlayListFragment.
     */
    int indexMainFragment, indexArtistListFragment,
            indexAlbumListFragment, indexPlayListFragment,
            lastSongPlayedFragment, position;
    String actualName, actualArtist, actualImageString;
    DataClass dataClass;
    DataMainFragment dataMainFragment;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.small_fragment, container, false);
        songInfo = view.findViewById(R.id.small_info);
        // Alpha 50 of 255 gives a black tint of about 20 percent over the bar.
        songInfo.setBackground(new ColorDrawable(Color.argb(50, 0, 0, 0))); // Setting shade above playing song in list
        icon = view.findViewById(R.id.icon);
        name = view.findViewById(R.id.name);
        name.setSelected(true);
        artist = view.findViewById(R.id.artist);
        artist.setSelected(true);
        previous = view.findViewById(R.id.previous);
        pause = view.findViewById(R.id.pause);
        next = view.findViewById(R.id.next);
        // Copies MainActivity.defaultImage, which actualNameArtistImage uses as the fallback icon,
        // so it has to be set before onResume runs.
        getCustomWallapaer();

        songInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCallBack.showFullScreen(name.getText().toString(), artist.getText().toString());
            }
        });
        previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("arlo", "arlo delay check b4 calling method 4m small fragment");
                // Clears the static MainFragment.dontUseShuffle flag before asking the host to
                // step back one track.
                MainFragment.dontUseShuffle = false;
                if (mCallBack != null)
                    mCallBack.changeMusic(-1);
                // The button then shows the pause icon, and previous/next availability is
                // recomputed from the saved indexes.
                playPauseButton(true);
                Log.d("arlo", "arlo delay check aft changeMusic 4m small fragment");
                setEnabled();
                Log.d("arlo", "arlo delay check aftr calling setEnabled 4m small fragment");
            }
        });
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike previous and next, this handler does not change the button image itself.
                mCallBack.pauseFromSmallFragment();
            }
        });
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("arlo", "arlo delay check b4 calling method 4m small fragment");
                MainFragment.dontUseShuffle = false;
                if (mCallBack != null)
                    mCallBack.changeMusic(1);
                playPauseButton(true);
                Log.d("arlo", "arlo delay check aft changeMusic 4m small fragment");
                setEnabled();
                Log.d("arlo", "arlo delay check aftr calling setEnabled 4m small fragment");
            }
        });

        return view;
    }

    public void getCustomWallapaer() {
        defaultImage = MainActivity.defaultImage;
    }

    /**
     * The image is decoded in two passes: the bounds-only pass reads its size,
     * calculateInSampleSize picks a subsampling factor from it and the requested size, and the
     * second pass decodes the reduced bitmap. This needs an attached activity for its resources.
     */
    public Bitmap decodeSampledBitmapFromDrawable(int res, int reqWidth, int reqHeight) {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // if its true we get only bounds not the bitmap into memory
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getActivity().getResources(), res, options);
        // Calculate inSampleSize
        options.inSampleSize = MainActivity.calculateInSampleSize(options, reqWidth, reqHeight);
        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(getActivity().getResources(), res, options);

    }


    /**
     * The values are reread on every call, so indexes saved elsewhere are seen; missing keys read
     * as 0. If the fragment is detached, the fields keep their previous values.
     */
    public void defineSharedPreferences() {
        if (getActivity() != null) {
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
    public void onResume() {
        super.onResume();
        // This call also refreshes the button states, because it ends in listSongClicked.
        actualNameArtistImage();
        setEnabled();
        if (MainService.paused)
            pause.setImageResource(R.drawable.play);
        else
            pause.setImageResource(R.drawable.pause);
        Log.d("arlo", "arlo onResume SmallFragment");
    }

    /**
     * Unlike listSongClicked, this writes name and artist even when they are null, and it leaves
     * the play/pause icon alone.
     */
    public void setInfoSmallFragment(Bitmap icon, String name, String artist) {
        if (dataClass == null)
            dataClass = new DataClass();
        Log.d("arlo", "arlo setInfoSmallFragment values are " + icon + "  " + name + "   " + artist);
        Log.d("arlo", "arlo SmallFragment updated from setInfoSmallFragment values are " + this.icon + "  " + this.name + "   " + this.artist);
        if (this.icon != null) {
            this.icon.setImageBitmap(icon);
        }
        if (this.name != null)
            this.name.setText(name);
        if (this.artist != null)
            this.artist.setText(artist);
        Log.d("arlo", "before set Enabled");
        setEnabled();
    }

    public void setInfoSmallFragmentNew(String uriStr, String name, String artist) {
        if (dataClass == null)
            dataClass = new DataClass();
        if (this.icon != null) {
            // The bitmap is decoded from uriStr at the icon view's measured width and height.
            Bitmap bitmap = MainActivity.decodeSampledBitmapFromResource(uriStr, this.icon.getMeasuredWidth(), this.icon.getMeasuredHeight());
            this.icon.setImageBitmap(bitmap);
        }
        if (this.name != null)
            this.name.setText(name);
        if (this.artist != null)
            this.artist.setText(artist);
        Log.d("arlo", "before set Enabled");
        setEnabled();
    }


    /**
     * Unlike the setInfo methods, this one also switches to the pause icon.
     */
    public void listSongClicked(Bitmap icon, String name, String artist) {
        Log.d("arlo", "arlo SmallFragment updated from listSongClikced");
        if (this.icon != null) {
            this.icon.setImageBitmap(icon);
        }
        // A null name or artist (no song yet) keeps the label's text, such as "No Songs Available".
        if (this.name != null && name != null)
            this.name.setText(name);
        if (this.artist != null && artist != null)
            this.artist.setText(artist);
        playPauseButton(true);
        setEnabled();
    }

    /**
     * This takes a URI string instead of a bitmap; it sets null texts as given and leaves the
     * play/pause icon unchanged.
     */
    public void listSongClickedNew(String uriStr, String name, String artist) {
        if (this.icon != null) {
            Bitmap bitmap = MainActivity.decodeSampledBitmapFromResource(uriStr, this.icon.getMeasuredWidth(), this.icon.getMeasuredHeight());
            this.icon.setImageBitmap(bitmap);
        }
        if (this.name != null)
            this.name.setText(name);
        if (this.artist != null)
            this.artist.setText(artist);
        setEnabled();
    }

    /**
     * Actions the host activity must provide for the bar's controls.
     */
    public interface ShowFullScreen {
        void showFullScreen(String name, String artist);

        void changeMusic(int value);

        void stopSer();

        void pauseFromSmallFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // If the host activity does not implement ShowFullScreen, the failed cast is swallowed
            // and mCallBack stays null.
            mCallBack = (ShowFullScreen) activity;
        } catch (Exception e) {
        }

    }

    /**
     * With shuffle off and loopCheck neither 1 nor 2, the buttons follow the index of the active
     * list. With a list count of 5 and an index of 4, previous is enabled and next disabled; at
     * index 0, previous is disabled and next enabled. With shuffle or loop mode 1 or 2 on, both
     * stay enabled. If lastSongPlayedFragment is outside 0 to 3, neither button is touched.
     */
    public void setEnabled() {
        Log.d("arlo", "inside set Enabled");
        defineSharedPreferences();
        if (!SongInfoFragment.shuffleOn && SongInfoFragment.loopCheck != 1 && SongInfoFragment.loopCheck != 2) {
            if (dataMainFragment == null)
                dataMainFragment = DataMainFragment.getInstance();
            if (lastSongPlayedFragment == 0) {
                // The index is both first and last only when the list count is 1, so neither
                // direction has a track to go to.
                if (indexMainFragment == 0 && indexMainFragment == dataMainFragment.getListCount() - 1) {
                    previousButtonEnabled(false);
                    nextButtonEnabled(false);
                } else if (indexMainFragment == 0) {
                    previousButtonEnabled(false);
                    nextButtonEnabled(true);
                } else if (indexMainFragment == dataMainFragment.getListCount() - 1) {
                    previousButtonEnabled(true);
                    nextButtonEnabled(false);
                } else {
                    previousButtonEnabled(true);
                    nextButtonEnabled(true);
                }
            } else if (lastSongPlayedFragment == 1) {
                if (indexArtistListFragment == 0 && indexArtistListFragment == dataMainFragment.getListCount() - 1) {
                    previousButtonEnabled(false);
                    nextButtonEnabled(false);
                } else if (indexArtistListFragment == 0) {
                    previousButtonEnabled(false);
                    nextButtonEnabled(true);
                } else if (indexArtistListFragment == dataMainFragment.getListCount() - 1) {
                    previousButtonEnabled(true);
                    nextButtonEnabled(false);
                } else {
                    previousButtonEnabled(true);
                    nextButtonEnabled(true);
                }
            } else if (lastSongPlayedFragment == 2) {
                if (indexAlbumListFragment == 0 && indexAlbumListFragment == dataMainFragment.getListCount() - 1) {
                    previousButtonEnabled(false);
                    nextButtonEnabled(false);
                } else if (indexAlbumListFragment == 0) {
                    previousButtonEnabled(false);
                    nextButtonEnabled(true);
                } else if (indexAlbumListFragment == dataMainFragment.getListCount() - 1) {
                    previousButtonEnabled(true);
                    nextButtonEnabled(false);
                } else {
                    previousButtonEnabled(true);
                    nextButtonEnabled(true);
                }
            } else if (lastSongPlayedFragment == 3) {
                if (indexPlayListFragment == 0 && indexPlayListFragment == dataMainFragment.getListCount() - 1) {
                    previousButtonEnabled(false);
                    nextButtonEnabled(false);
                } else if (indexPlayListFragment == 0) {
                    previousButtonEnabled(false);
                    nextButtonEnabled(true);
                } else if (indexPlayListFragment == dataMainFragment.getListCount() - 1) {
                    previousButtonEnabled(true);
                    nextButtonEnabled(false);
                } else {
                    previousButtonEnabled(true);
                    nextButtonEnabled(true);
                }
            }
        } else {
            previousButtonEnabled(true);
            nextButtonEnabled(true);
        }
    }


    /**
     * The enabled state and the drawable are switched together, so a disabled button also looks
     * disabled; this does nothing before the views exist.
     */
    public void previousButtonEnabled(boolean value) {
        if (previous != null) {
            if (value) {
                previous.setEnabled(true);
                previous.setImageResource(R.drawable.previous);
            } else {
                previous.setEnabled(false);
                previous.setImageResource(R.drawable.previous_disabled);
            }
        }
    }

    public void nextButtonEnabled(boolean value) {
        if (next != null) {
            if (value) {
                next.setEnabled(true);
                next.setImageResource(R.drawable.next);
            } else {
                next.setEnabled(false);
                next.setImageResource(R.drawable.next_disabled);
            }
        }
    }

    /**
     * Returns true when the saved index of the active list is 0; a lastSongPlayedFragment outside
     * 0 to 3 gives false.
     */
    public boolean firstSongCheck() {
        boolean f = false;
        defineSharedPreferences();
        if ((lastSongPlayedFragment == 0 && indexMainFragment == 0) || (lastSongPlayedFragment == 1 && indexArtistListFragment == 0) || (lastSongPlayedFragment == 2 && indexAlbumListFragment == 0) || (lastSongPlayedFragment == 3 && indexPlayListFragment == 0))
            f = true;
        return f;
    }

    /**
     * Returns true when the active list's index equals getListCount() - 1; for example, index 4 in
     * a list of 5 gives true.
     */
    public boolean lastSongCheck() {
        boolean l = false;
        if (dataMainFragment == null)
            dataMainFragment = DataMainFragment.getInstance();
        defineSharedPreferences();
        if (lastSongPlayedFragment == 0) {
            if (indexMainFragment == dataMainFragment.getListCount() - 1)
                l = true;
        } else if (lastSongPlayedFragment == 1) {
            if (indexArtistListFragment == dataMainFragment.getListCount() - 1)
                l = true;
        } else if (lastSongPlayedFragment == 2) {
            if (indexAlbumListFragment == dataMainFragment.getListCount() - 1)
                l = true;
        } else if (lastSongPlayedFragment == 3) {
            if (indexPlayListFragment == dataMainFragment.getListCount() - 1)
                l = true;

        }
        return l;
    }


    public void playPauseButton(boolean play) {
        if (pause != null) {
            if (play)
                pause.setImageResource(R.drawable.pause);
            else
                pause.setImageResource(R.drawable.play);
        }
    }

    public void actualNameArtistImage() {
        // The image fields are reset so a stale icon is not reused when there is no current row;
        // actualName and actualArtist are not reset and keep their previous values.
        actualImage = null;
        actualImageString = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (dataMainFragment == null)
            dataMainFragment = DataMainFragment.getInstance();
        // The singleton is given this activity as its context if it has none.
        if (dataMainFragment.checkContext() == null)
            dataMainFragment.setContext(getActivity());
        RowItem rowItem = dataMainFragment.getRowItem();
        if (rowItem != null) {
            actualName = rowItem.getSongName();
            actualArtist = rowItem.getSongArtist();
            actualImage = rowItem.getSongIcon();
            actualImageString = rowItem.getImageString();
            Log.d("arlo", "arlo actualNameArtistImage small fragment getsong icon");
        }
        // With no row, or a row without an icon, the default wallpaper image from
        // getCustomWallapaer is shown.
        if (actualImage == null) {
            Log.d("arlo", "arlo actualNameArtistImage small fragment null image");
            actualImage = defaultImage;
        }
        // This goes through listSongClicked, which also sets the pause icon and reruns setEnabled.
        listSongClicked(actualImage, actualName, actualArtist);

    }

    /**
     * The views are used without null checks, so this may only run after onCreateView.
     */
    public void enableAll(boolean value) {
        previous.setEnabled(value);
        next.setEnabled(value);
        pause.setEnabled(value);
        songInfo.setEnabled(value);
    }

    /**
     * With true, the labels show placeholder texts and all four controls are disabled; with false,
     * the controls are re-enabled but the texts are left as they are.
     */
    public void noSongsAvailable(boolean value) {//true if no songs available
        if (value) { //no songs available
            name.setText("No Songs Available");
            artist.setText("Please Download some songs");
        }
        enableAll(!value);
    }
}
