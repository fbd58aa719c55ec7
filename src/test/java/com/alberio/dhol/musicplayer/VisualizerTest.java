/*
 * Drives the full player's visualizer and its recorder. openFullPlayer plays the first song and
 * opens the full player from the small one, and openVisualizer sets music volume to 9. record runs
 * a whole recording and checks the volume dips and recovers. The tests then answer the save dialog
 * and check the disk, the My Recordings rows and All Tracks. The Microphone shadow makes prepare
 * fail to cover the failure path.
 */
package com.alberio.dhol.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.provider.MediaStore;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

public class VisualizerTest extends AppTest {

    static final String[] SONGS = {"Bhangra Boys/Dhol Nights/Akhiyan", "Mela Queen/Village Fair/Mitran"};

    /**
     * Set by openVisualizer; still null in tests that only call openFullPlayer.
     */
    VisualizerFragment visualizer;
    AudioManager audio;

    void openFullPlayer() throws Exception {
        start(SONGS);
        playTrack(0);
        activity.smallFragment.songInfo.performClick();
        Host.settle();
    }

    /** Plays the first song and opens the full player with the visualizer, the music at volume 9. */
    void openVisualizer() throws Exception {
        openFullPlayer();
        visualizer = activity.visualizerFragment;
        audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 9, 0);
    }

    /** Opens the visualizer and records until stopped. */
    File record() throws Exception {
        openVisualizer();

        visualizer.startPauseRecording.performClick();
        Host.settle();
        // Recording turns music down from 9 to 3.
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals("Click button to end recording", visualizer.helpText.getText().toString());
        File file = new File(visualizer.AudioSavePathInDevice);
        assertTrue(file.getName().endsWith("AudioRecording.3gp"));
        // The microphone's part: the recorder writes what it hears to its output file.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3});
        }
        visualizer.startPauseRecording.performClick();
        Host.settle();
        assertEquals(9, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals("Click button to start recording", visualizer.helpText.getText().toString());
        return file;
    }

    int recordings() {
        // Counts provider rows whose album is My Recordings, where saved recordings are listed.
        try (Cursor cursor = activity.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, "album = ?", new String[]{"My Recordings"}, null)) {
            return cursor.getCount();
        }
    }

    @Test
    public void visualizerDrawsEachCaptureInANewColour() throws Exception {
        openFullPlayer();
        VisualizerFragment fragment = activity.visualizerFragment;
        assertTrue(fragment.isVisible());
        assertTrue(fragment.visualizer.getEnabled());
        assertEquals(Host.service().getMp().getAudioSessionId(), fragment.mediaPlayer.getAudioSessionId());

        int colour = fragment.visualizerView.paint.getColor();
        // Delivering one capture stores the bytes and changes the paint colour.
        shadowOf(fragment.visualizer).triggerDataCapture();
        assertNotNull(fragment.visualizerView.bytes);
        assertNotEquals(colour, fragment.visualizerView.paint.getColor());
    }

    @Test
    public void savingWithANameRenamesAndListsTheRecording() throws Exception {
        File file = record();
        answer("Tappe", DialogInterface.BUTTON_POSITIVE);

        // The named file lands in the same folder as Tappe.3gp, and the file under its recording
        // name is gone.
        File saved = new File(file.getParentFile(), "Tappe.3gp");
        assertTrue(saved.exists());
        assertFalse(file.exists());
        assertEquals(1, recordings());
        MainFragment allTracks = (MainFragment) activity.mainPagerAdapter.getItem(0);
        // All Tracks grows from two songs to three, with the recording third.
        assertEquals(3, allTracks.adapter.getItemCount());
        assertEquals("Tappe", allTracks.alist.get(2).getSongName());
        assertEquals(saved.getAbsolutePath(), allTracks.alist.get(2).getFilePath());
    }

    @Test
    public void savingWithoutANameKeepsTheFileUnlisted() throws Exception {
        File file = record();
        answer("", DialogInterface.BUTTON_POSITIVE);

        // An empty name leaves the file under its recording name, adds no provider row and leaves
        // the list at two.
        assertTrue(file.exists());
        assertEquals(0, recordings());
        assertEquals(2, ((MainFragment) activity.mainPagerAdapter.getItem(0)).adapter.getItemCount());
    }

    @Test
    public void savingUnderATakenNameKeepsBothRecordings() throws Exception {
        File file = record();
        // A one-byte file already holds the name before saving.
        File taken = new File(file.getParentFile(), "Tappe.3gp");
        try (FileOutputStream out = new FileOutputStream(taken)) {
            out.write(new byte[]{9});
        }
        answer("Tappe", DialogInterface.BUTTON_POSITIVE);

        // Its one byte is untouched, and the recording keeps its own name and is still listed at
        // index 2.
        assertEquals(1, taken.length());
        assertTrue(file.exists());
        MainFragment allTracks = (MainFragment) activity.mainPagerAdapter.getItem(0);
        assertEquals(file.getAbsolutePath(), allTracks.alist.get(2).getFilePath());
    }

    @Test
    @Config(shadows = Microphone.class)
    public void aFailedOrAbandonedRecordingGivesBackTheMicrophoneAndVolume() throws Exception {
        openVisualizer();

        // prepare now throws, so starting fails: a toast shows, volume stays at 9 and recordValue
        // is back at 0.
        Microphone.busy = true;
        visualizer.startPauseRecording.performClick();
        Host.settle();
        assertEquals("Recording failed", ShadowToast.getTextOfLatestToast());
        assertEquals(9, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(0, visualizer.recordValue);

        Microphone.busy = false;
        visualizer.startPauseRecording.performClick();
        Host.settle();
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // Kept here because the asserts still need this recorder after back.
        MediaRecorder recorder = visualizer.mediaRecorder;
        activity.onBackPressed();
        Host.settle();
        // Back while recording restores the volume and releases the recorder.
        assertEquals(9, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
    }

    /** The microphone, which another app may hold. */
    @Implements(MediaRecorder.class)
    public static class Microphone extends ShadowMediaRecorder {
        /**
         * Static so the test can set it before the fragment makes its recorder, which is when
         * Robolectric creates the shadow.
         */
        static boolean busy;

        @Implementation
        @Override
        protected void prepare() {
            if (busy) {
                throw new IllegalStateException("microphone busy");
            }
            // When the microphone is not busy, the stock shadow's prepare runs.
            super.prepare();
        }
    }

    @Test
    public void discardDeletesTheRecording() throws Exception {
        File file = record();
        answer("Tappe", DialogInterface.BUTTON_NEGATIVE);

        // The negative button deletes the file and lists nothing.
        assertFalse(file.exists());
        assertEquals(0, recordings());
    }
}
