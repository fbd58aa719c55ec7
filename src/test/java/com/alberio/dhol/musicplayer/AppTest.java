package com.alberio.dhol.musicplayer;

import android.support.v7.widget.RecyclerView;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/** Starts the app as the start command does, on a library of short WAV songs it writes. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    ActivityController<MainActivity> controller;
    MainActivity activity;

    /** Each song is "Artist/Album/Title", written as a WAV file of a few seconds. */
    MainActivity start(String... songs) throws Exception {
        File root = folder.newFolder("music");
        for (int i = 0; i < songs.length; i++) {
            File file = new File(root, songs[i] + ".wav");
            file.getParentFile().mkdirs();
            writeWav(file, 12 + i);
        }
        Host.install(root);
        controller = Host.launch();
        activity = controller.get();
        return activity;
    }

    void layout() {
        Host.layout(activity);
    }

    /** Types name into the latest dialog's text field and presses button, then lets the app settle. */
    static void answer(String name, int button) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        editText(dialog.getWindow().getDecorView()).setText(name);
        dialog.getButton(button).performClick();
        Host.settle();
    }

    static EditText editText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = editText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the All Tracks row at position, which plays that song. */
    void playTrack(int position) {
        layout();
        RecyclerView list = activity.mainPagerAdapter.getItem(0).getView().findViewById(R.id.listview);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        Host.settle();
    }

    /** Taps the row at position of a list or grid, then lets the app settle. */
    void tap(AdapterView<?> list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
        Host.settle();
    }

    /** The text of the TextView id in the row at position. */
    static String text(AdapterView<?> list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    String path(String song) {
        return new File(folder.getRoot(), "music/" + song + ".wav").getAbsolutePath();
    }

    static void writeWav(File file, int seconds) throws Exception {
        int rate = 8000, size = rate * seconds;
        byte[] wav = new byte[44 + size];
        String header = "RIFF....WAVEfmt ";
        for (int i = 0; i < header.length(); i++) {
            wav[i] = (byte) header.charAt(i);
        }
        int[] fields = {16, 1 | 1 << 16, rate, rate, 1 | 8 << 16};
        for (int f = 0; f < fields.length; f++) {
            for (int b = 0; b < 4; b++) {
                wav[16 + f * 4 + b] = (byte) (fields[f] >> (8 * b));
            }
        }
        wav[36] = 'd'; wav[37] = 'a'; wav[38] = 't'; wav[39] = 'a';
        for (int b = 0; b < 4; b++) {
            wav[40 + b] = (byte) (size >> (8 * b));
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(wav);
        }
    }
}
