/*
 * Nothing is asserted: results go to standard output and the screenshot file. Native graphics mode
 * makes drawing produce real pixels for the PNG.
 */
package com.alberio.dhol.musicplayer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: runs the app under Robolectric on a music folder laid out Artist/Album/Title.ext,
 * prints what the screen shows and writes a screenshot.
 * mvn -q test -Dtest=StartApp -Dsongs=FOLDER -Dscreenshot=FILE.png
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Defaults to a folder named songs in the working directory when the property is unset.
        Host.install(new File(System.getProperty("songs", "songs")));
        MainActivity activity = Host.launch().get();
        Host.layout(activity);
        Host.settle();
        View window = activity.getWindow().getDecorView();

        System.out.println("Action bar: " + activity.getSupportActionBar().getTitle());
        TabLayout tabs = activity.findViewById(R.id.tabs);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // Labels are joined with a vertical bar, with no separator before the first.
            titles.append(i == 0 ? "" : " | ").append(tabs.getTabAt(i).getText());
        }
        System.out.println("Tabs: " + titles);
        RecyclerView allTracks = activity.mainPagerAdapter.getItem(0).getView().findViewById(R.id.listview);
        System.out.println("All Tracks:");
        // Only children the RecyclerView has laid out are printed, so a long library shows just
        // the rows that fit on screen.
        for (int i = 0; i < allTracks.getChildCount(); i++) {
            View row = allTracks.getChildAt(i);
            System.out.println("  " + ((TextView) row.findViewById(R.id.name)).getText() + " - " + ((TextView) row.findViewById(R.id.artist)).getText());
        }
        SmallFragment small = activity.smallFragment;
        System.out.println("Small player: " + small.name.getText() + " - " + small.artist.getText());

        // Sized to the decor view, so layout must already have run for the width and height to be
        // non-zero.
        Bitmap shot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(shot));
        File png = new File(System.getProperty("screenshot", "screenshot.png"));
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }
}
