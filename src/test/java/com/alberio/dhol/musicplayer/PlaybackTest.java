/*
 * Drives playback through the small player bar, the full player, the photo pager and its menu,
 * notification broadcasts, phone call states, song completion, unreadable files, relaunch and the
 * idle stop. Each test starts the app on three generated songs and acts through taps, broadcasts
 * or the looper's clock. Host.settle then runs the posted work before the test checks which file
 * the service's MediaPlayer holds. The songs are written 12, 13 and 14 seconds long in SONGS
 * order, which the timing assertions rely on.
 */
package com.alberio.dhol.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;

import java.time.Duration;

public class PlaybackTest extends AppTest {

    /**
     * The titles sort as Akhiyan, Boliyan, Mitran, the same as this order, so All Tracks position
     * n plays SONGS[n].
     */
    static final String[] SONGS = {"Bhangra Boys/Dhol Nights/Akhiyan", "Bhangra Boys/Dhol Nights/Boliyan", "Mela Queen/Village Fair/Mitran"};

    /** Starts the app and plays the All Tracks row at position. */
    void play(int position) throws Exception {
        start(SONGS);
        playTrack(position);
    }

    String playing() {
        // Maps the player's data source back to a song; any source other than the first two reads
        // as SONGS[2].
        return shadowOf(Host.service().getMp()).getDataSource().equals(DataSource.toDataSource(path(SONGS[0]))) ? SONGS[0]
                : shadowOf(Host.service().getMp()).getDataSource().equals(DataSource.toDataSource(path(SONGS[1]))) ? SONGS[1] : SONGS[2];
    }

    void click(android.view.View view) {
        view.performClick();
        Host.settle();
    }

    void elapse(long millis) {
        // idleFor advances the main looper's clock so delayed posts, such as completion, come due;
        // settle then drains whatever they post.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        Host.settle();
    }

    void menu(SongPhotoFragment photos, int id) {
        // Calls the handler directly with a menu item that carries only the id.
        photos.onOptionsItemSelected(new RoboMenuItem(id));
        Host.settle();
    }

    @Test
    public void smallPlayerMovesAlongTheSourceAndPauses() throws Exception {
        play(0);
        SmallFragment small = activity.smallFragment;
        // At the first song of the source, with no loop and no shuffle, previous is disabled; at
        // the last song, next is disabled.
        assertFalse(small.previous.isEnabled());
        assertTrue(small.next.isEnabled());

        click(small.next);
        assertEquals(SONGS[1], playing());
        assertEquals("Boliyan", small.name.getText().toString());
        click(small.next);
        assertEquals(SONGS[2], playing());
        assertTrue(small.previous.isEnabled());
        assertFalse(small.next.isEnabled());

        // At the last song, loopCheck 2 and shuffle each re-enable next. setEnabled recomputes the
        // buttons from these statics, which are put back afterwards.
        SongInfoFragment.loopCheck = 2;
        small.setEnabled();
        assertTrue(small.next.isEnabled());
        SongInfoFragment.loopCheck = 0;
        SongInfoFragment.shuffleOn = true;
        small.setEnabled();
        assertTrue(small.next.isEnabled());
        SongInfoFragment.shuffleOn = false;

        click(small.pause);
        assertFalse(Host.service().getMp().isPlaying());
        // The icon is identified by the resource it was created from: play while paused, pause
        // while playing.
        assertEquals(R.drawable.play, shadowOf(small.pause.getDrawable()).getCreatedFromResId());
        click(small.pause);
        assertTrue(Host.service().getMp().isPlaying());
        assertEquals(R.drawable.pause, shadowOf(small.pause.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void fullPlayerControlsLoopShuffleAndSeek() throws Exception {
        play(1);
        click(activity.smallFragment.songInfo);
        SongInfoFragment full = activity.sif;
        assertTrue(full.isAdded());
        assertEquals("Boliyan", full.songName.getText().toString());
        assertEquals("Bhangra Boys", full.songArtist.getText().toString());
        // Boliyan's file lasts 13 s, and the seek bar's maximum is that duration in milliseconds.
        assertEquals(13000, full.seekBar.getMax());

        elapse(2000);
        // The delta of 1000 accepts any progress from 1000 to 3000 ms.
        assertEquals(2000, full.seekBar.getProgress(), 1000);
        SeekBar.OnSeekBarChangeListener listener = shadowOf(full.seekBar).getOnSeekBarChangeListener();
        // Calling the listener with fromUser true, as a drag would, moves the player to exactly
        // 7000 ms.
        listener.onProgressChanged(full.seekBar, 7000, true);
        Host.settle();
        assertEquals(7000, Host.service().getMp().getCurrentPosition());

        click(full.previous);
        assertEquals(SONGS[0], playing());
        assertFalse(full.previous.isEnabled());
        click(full.pause);
        assertFalse(Host.service().getMp().isPlaying());
        click(full.pause);

        click(full.shuffle);
        assertTrue(SongInfoFragment.shuffleOn);
        // Shuffle turns previous back on even at the first song.
        assertTrue(full.previous.isEnabled());
        click(full.shuffle);
        assertFalse(SongInfoFragment.shuffleOn);

        click(full.loop);
        // loopCheck 1 makes next replay the current song. At 2, next walks on and wraps from the
        // last song to the first. A third tap returns it to 0.
        assertEquals(1, SongInfoFragment.loopCheck);
        click(full.next);
        assertEquals(SONGS[0], playing());
        click(full.loop);
        assertEquals(2, SongInfoFragment.loopCheck);
        click(full.next);
        click(full.next);
        assertEquals(SONGS[2], playing());
        click(full.next);
        assertEquals(SONGS[0], playing());
        click(full.loop);
        assertEquals(0, SongInfoFragment.loopCheck);
        assertFalse(full.previous.isEnabled());

        // visual swaps the photo pager and the visualizer: each tap replaces one with the other.
        click(full.visual);
        assertTrue(activity.spf.isAdded());
        click(full.visual);
        assertTrue(activity.visualizerFragment.isAdded());
        assertFalse(activity.spf.isAdded());
    }

    @Test
    public void songPhotosPageThroughTheSourceAndTheMenuActs() throws Exception {
        play(0);
        click(activity.smallFragment.songInfo);
        click(activity.sif.visual);
        SongPhotoFragment photos = activity.spf;
        assertTrue(photos.isAdded());
        // One page for each song in the playing source: the three All Tracks songs.
        assertEquals(3, photos.mViewPager.getAdapter().getCount());

        photos.mViewPager.setCurrentItem(2);
        Host.settle();
        // Moving the pager to item 2 switches playback to that song.
        assertEquals(SONGS[2], playing());

        menu(photos, R.id.forward);
        // Each forward adds 5000 ms: 5000, then 10000, then 14000 rather than 15000, because
        // Mitran lasts 14 s.
        assertEquals(5000, Host.service().getMp().getCurrentPosition());
        menu(photos, R.id.forward);
        menu(photos, R.id.forward);
        assertEquals(14000, Host.service().getMp().getCurrentPosition());
        Host.service().setPosition(3000);
        Host.settle();
        // Going back from 3000 ms ends at 0 and no lower.
        menu(photos, R.id.backward);
        assertEquals(0, Host.service().getMp().getCurrentPosition());

        menu(photos, R.id.equalizer);
        // The equalizer item starts no activity in this environment.
        assertNull(shadowOf(activity).getNextStartedActivity());

        menu(photos, R.id.artist);
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("artistList"));
        // Back pops the artist list before the album item is tried.
        activity.onBackPressed();
        Host.settle();
        menu(photos, R.id.album);
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("albumList"));
    }

    @Test
    public void serviceFollowsCompletionNotificationAndCalls() throws Exception {
        play(1);
        // Boliyan lasts 13 s, so after 13000 ms it completes and playback moves on to Mitran. When
        // Mitran's 14 s end, nothing follows, and the last song stays loaded but stopped.
        elapse(13000);
        assertEquals(SONGS[2], playing());
        elapse(14000);
        assertEquals(SONGS[2], playing());
        assertFalse(Host.service().getMp().isPlaying());

        // These action strings are the ones the notification buttons use; the small player follows
        // the change.
        activity.sendBroadcast(new Intent("previous_clicked"));
        Host.settle();
        assertEquals(SONGS[1], playing());
        assertEquals("Boliyan", activity.smallFragment.name.getText().toString());
        activity.sendBroadcast(new Intent("next_clicked"));
        Host.settle();
        assertEquals(SONGS[2], playing());
        activity.sendBroadcast(new Intent("pause_clicked"));
        Host.settle();
        assertFalse(Host.service().getMp().isPlaying());
        activity.sendBroadcast(new Intent("pause_clicked"));
        Host.settle();
        assertTrue(Host.service().getMp().isPlaying());

        TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        // A ringing call pauses playback, and a return to idle resumes it.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        Host.settle();
        assertFalse(Host.service().getMp().isPlaying());
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        Host.settle();
        assertTrue(Host.service().getMp().isPlaying());
        // A song the user paused stays paused after a call.
        activity.sendBroadcast(new Intent("pause_clicked"));
        Host.settle();
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        Host.settle();
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        Host.settle();
        assertFalse(Host.service().getMp().isPlaying());

        MainService service = Host.service();
        // stop_clicked ends everything: the service is unbound and destroyed, and its foreground
        // notification is gone.
        activity.sendBroadcast(new Intent("stop_clicked"));
        Host.settle();
        assertNull(Host.service());
        assertFalse(MainService.isBound);
        assertNull(shadowOf(service).getLastForegroundNotification());
    }

    @Test
    public void previousStopsAtTheFirstSongAndACorruptSongIsSkipped() throws Exception {
        play(0);
        activity.sendBroadcast(new Intent("previous_clicked"));
        Host.settle();
        assertEquals(SONGS[0], playing());
        // previous at index 0 replays index 0 instead of wrapping around.
        assertEquals(0, activity.getActualIndex());

        // From here, setting Boliyan's path as the data source throws IOException, so next must
        // skip to Mitran and keep playing.
        ShadowMediaPlayer.addException(DataSource.toDataSource(path(SONGS[1])), new IOException("corrupt"));
        click(activity.smallFragment.next);
        assertEquals(SONGS[2], playing());
        assertTrue(Host.service().getMp().isPlaying());
        assertEquals("Mitran", activity.smallFragment.name.getText().toString());
    }

    @Test
    @Config(shadows = Undecodable.class)
    public void aSongThatCannotBeDecodedIsSkipped() throws Exception {
        play(0);
        // Set after start, so only this skip meets the failing prepare.
        Undecodable.path = path(SONGS[1]);
        click(activity.smallFragment.next);
        assertEquals(SONGS[2], playing());
        assertTrue(Host.service().getMp().isPlaying());
        assertEquals("Mitran", activity.smallFragment.name.getText().toString());
    }

    /** MediaPlayer's decoder, which cannot read the file at path. */
    @Implements(MediaPlayer.class)
    public static class Undecodable extends ShadowMediaPlayer {
        static String path;

        @Implementation
        @Override
        protected void prepare() {
            // This makes the file fail at prepare, after its data source was set without error.
            if (getDataSource().equals(DataSource.toDataSource(path))) {
                throw new IllegalStateException("cannot decode " + path);
            }
            super.prepare();
        }
    }

    @Test
    public void aRelaunchedAppMovesAlongTheSavedArtistSource() throws Exception {
        start(SONGS);
        GridView artists = activity.mainPagerAdapter.getItem(1).getView().findViewById(R.id.gridview);
        tap(artists, 0);
        ListView songs = ((ArtistListFragment) activity.getSupportFragmentManager().findFragmentByTag("artistList")).getView().findViewById(R.id.list);
        tap(songs, 0);
        // Closes the activity completely; the relaunch must then restore the song and the saved
        // artist source (1).
        controller.pause().stop().destroy();
        Host.settle();

        activity = Host.launch().get();
        // The relaunched activity restores the last song's path, and next follows the artist's
        // list rather than All Tracks.
        assertEquals(path(SONGS[0]), activity.pathSongFragment());
        click(activity.smallFragment.next);
        assertEquals(SONGS[1], playing());
        assertEquals(path(SONGS[1]), activity.pathSongFragment());
    }

    @Test
    public void pausedServiceStopsItselfAfterAMinuteWithTheAppClosed() throws Exception {
        play(0);
        controller.pause().stop().destroy();
        Host.settle();
        activity.sendBroadcast(new Intent("pause_clicked"));
        Host.settle();
        assertFalse(Host.service().getMp().isPlaying());

        // 30 s after the pause the service still exists. By 62 s it has stopped itself, and settle
        // has destroyed it.
        elapse(30000);
        assertNotNull(Host.service());
        elapse(32000);
        assertNull(Host.service());
    }
}
