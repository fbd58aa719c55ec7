/*
 * Checks MainActivity's screen-wide behaviour: a drawer wallpaper becoming the shared default art
 * and surviving relaunch, border colours that rotate only while visible, library changes finishing
 * the activity, the order in which back unwinds the screen, and the download receiver's log line.
 * Input arrives as a user gives it: real key events, touch events on the pager, and frame-by-frame
 * drawing so animations such as the drawer's slide run to their end.
 */
package com.alberio.dhol.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.GravityCompat;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

public class ScreenTest extends AppTest {

    static final String[] SONGS = {"Bhangra Boys/Dhol Nights/Akhiyan", "Mela Queen/Village Fair/Mitran"};

    void pressBack() {
        // Sends down then up, a complete press, since the activity acts on back only once the key
        // is released.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Host.settle();
    }

    /** Draws the window frame by frame for a second, which runs the drawer's slide. */
    void animate() {
        // A phone-sized frame, drawn 30 times 33 ms apart for about 990 ms, lets animations that
        // advance while drawing take each step.
        Bitmap frame = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(33));
            layout();
            activity.getWindow().getDecorView().draw(new Canvas(frame));
        }
        Host.settle();
    }

    void openDrawer() {
        layout();
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        animate();
        assertTrue(activity.drawerLayout.isDrawerOpen(GravityCompat.START));
    }

    /** Drags a finger right across the tabs' pager, towards the tab on the left. */
    void swipeLeft() {
        layout();
        long time = SystemClock.uptimeMillis();
        // The finger goes down at x 100 and moves right in ten 80 px steps, 10 ms apart, reaching
        // 900 at 100 ms. It lifts at 110 ms, with y held at 600.
        dispatch(MotionEvent.ACTION_DOWN, time, 100);
        for (int step = 1; step <= 10; step++) {
            dispatch(MotionEvent.ACTION_MOVE, time + step * 10, 100 + step * 80);
        }
        dispatch(MotionEvent.ACTION_UP, time + 110, 900);
        animate();
    }

    void dispatch(int action, long time, float x) {
        // Down time and event time share this step's time, y is fixed at 600 and meta state is 0.
        // The event goes back to the shared pool after dispatch.
        MotionEvent event = MotionEvent.obtain(time, time, action, x, 600, 0);
        activity.mainViewPager.dispatchTouchEvent(event);
        event.recycle();
    }

    int colour(View view) {
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    @Test
    public void chosenWallpaperBecomesTheDefaultArtAndStays() throws Exception {
        start(SONGS);
        PlaylistFragment playlists = (PlaylistFragment) activity.mainPagerAdapter.getItem(3);
        // Made first so that a playlist row exists whose art can be checked.
        playlists.createNewPlaylist("Road Trip");
        openDrawer();
        // The drawer lists 49 entries, and position 3 selects wallpaper_4, as the pixel check
        // below shows.
        assertEquals(49, activity.leftDrawer.getAdapter().getItemCount());
        layout();
        activity.leftDrawer.findViewHolderForAdapterPosition(3).itemView.performClick();
        animate();

        assertFalse(activity.drawerLayout.isDrawerOpen(GravityCompat.START));
        int chosen = BitmapFactory.decodeResource(activity.getResources(), R.drawable.wallpaper_4).getPixel(0, 0);
        assertEquals(chosen, MainActivity.defaultImage.getPixel(0, 0));
        // The same Bitmap instance, not a copy, is set on songs, artists, albums, playlists and
        // the small player.
        assertSame(MainActivity.defaultImage, activity.arrayListMainFragment.get(0).getSongIcon());
        assertSame(MainActivity.defaultImage, DataMainFragment.getInstance().getArtistArrayList().get(0).getArtistImage());
        assertSame(MainActivity.defaultImage, DataMainFragment.getInstance().getAlbumArrayList().get(0).getAlbumImage());
        assertSame(MainActivity.defaultImage, playlists.arrayPlaylist.get(1).getPlaylistImage());
        assertSame(MainActivity.defaultImage, ((BitmapDrawable) activity.smallFragment.icon.getDrawable()).getBitmap());

        // Destroying the activity and launching again shows the choice outlives the activity.
        controller.pause().stop().destroy();
        activity = Host.launch().get();
        assertEquals(chosen, MainActivity.defaultImage.getPixel(0, 0));
    }

    @Test
    public void backgroundIsBlurredArtAndBordersCycleWhileVisible() throws Exception {
        start(SONGS);
        BitmapDrawable background = (BitmapDrawable) activity.mainLayout.getBackground();
        // The background bitmap is the default art at a tenth of its width, rounded; a 1080 px
        // image gives 108 px.
        assertEquals(Math.round(MainActivity.defaultImage.getWidth() * 0.1f), background.getBitmap().getWidth());
        assertEquals(MainActivity.defaultImage.getPixel(0, 0), background.getBitmap().getPixel(5, 5));

        int top = colour(activity.viewTop), left = colour(activity.viewLeft);
        assertNotEquals(top, left);
        // After one 300 ms step the colours move on: left's colour reaches the top and top's
        // colour reaches the right.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(left, colour(activity.viewTop));
        assertEquals(top, colour(activity.viewRight));

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.surprise_color_animation));
        assertEquals(2, ((GradientDrawable) activity.mainLayout.getBackground()).getColors().length);

        controller.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        top = colour(activity.viewTop);
        // Once stopped, the top colour holds for 900 ms, three of the 300 ms steps seen above, so
        // the rotation halts while hidden.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertEquals(top, colour(activity.viewTop));
    }

    void addSongToLibrary() {
        ContentValues values = new ContentValues();
        // Adding an audio row is a library change, which the two tests below expect the activity
        // to react to.
        values.put(MediaStore.Audio.Media.DATA, path("New/New/New"));
        values.put(MediaStore.Audio.Media.TITLE, "New");
        activity.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        Host.settle();
    }

    @Test
    public void libraryChangeFinishesAHiddenActivity() throws Exception {
        start(SONGS);
        controller.pause().stop();
        addSongToLibrary();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void libraryChangeWhileVisibleFinishesOnBackAtTheRoot() throws Exception {
        start(SONGS);
        addSongToLibrary();
        // While visible the activity keeps running, and the next back at the root finishes it
        // instead of moving the task to the back.
        assertFalse(activity.isFinishing());
        pressBack();
        assertTrue(activity.isFinishing());
        assertFalse(shadowOf(activity).isTaskMovedToBack());
    }

    @Test
    public void backClosesDrawerSearchSelectionScreensThenMovesToBack() throws Exception {
        start(SONGS);
        openDrawer();
        pressBack();
        animate();
        assertFalse(activity.drawerLayout.isDrawerOpen(GravityCompat.START));

        activity.search.findViewById(android.support.v7.appcompat.R.id.search_button).performClick();
        assertFalse(activity.search.isIconified());
        pressBack();
        assertTrue(activity.search.isIconified());

        activity.mainViewPager.setCurrentItem(3);
        ((PlaylistFragment) activity.mainPagerAdapter.getItem(3)).createNewPlaylist("Road Trip");
        GridView playlists = activity.mainPagerAdapter.getItem(3).getView().findViewById(R.id.gridview);
        layout();
        // The grid is unscrolled, so position 1 is also child 1, the Road Trip cell.
        playlists.setItemChecked(1, true);
        Host.settle();
        CheckBox checkBox = playlists.getChildAt(1).findViewById(R.id.playlist_checkbox);
        assertEquals(View.VISIBLE, checkBox.getVisibility());
        swipeLeft();
        // With a selection active, the swipe leaves the pager on the playlists page.
        assertEquals(3, activity.mainViewPager.getCurrentItem());
        pressBack();
        assertEquals(View.GONE, checkBox.getVisibility());
        assertFalse(PlaylistFragment.checkboxCheck);

        swipeLeft();
        swipeLeft();
        // Two swipes go from page 3 to page 1, the artists tab.
        assertEquals(1, activity.mainViewPager.getCurrentItem());
        tap((GridView) activity.mainPagerAdapter.getItem(1).getView().findViewById(R.id.gridview), 0);
        // Tapping the first artist hides the pager for a song list. Back restores the pager and
        // tabs and hides the list without leaving the app.
        assertEquals(View.GONE, activity.mainViewPager.getVisibility());
        pressBack();
        assertEquals(View.VISIBLE, activity.mainViewPager.getVisibility());
        assertEquals(View.VISIBLE, activity.tabFrame.getVisibility());
        assertEquals(View.GONE, activity.songsList.getVisibility());
        assertFalse(shadowOf(activity).isTaskMovedToBack());

        pressBack();
        // At the root, back moves the task to the back and does not finish, unlike after a library
        // change.
        assertTrue(shadowOf(activity).isTaskMovedToBack());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void downloadReceiverLogsAFinishedDownload() throws Exception {
        start();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        Host.settle();
        assertEquals("dev file downloaded", ShadowLog.getLogsForTag("dev").get(ShadowLog.getLogsForTag("dev").size() - 1).msg);
    }
}
