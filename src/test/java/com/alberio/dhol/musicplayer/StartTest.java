/*
 * Checks what a first launch shows: the notification channel, the hidden splash, the title and the
 * four tabs. It also checks that All Tracks is sorted by title whatever the install order, that
 * the small player shows the first sorted song, and the placeholder text for an empty library.
 */
package com.alberio.dhol.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.NotificationManager;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StartTest extends AppTest {

    @Test
    public void startShowsTabsTracksByTitleAndTheFirstSong() throws Exception {
        // Install order is not title order, yet the rows must come out Akhiyan, Mitran, Zindagi.
        start("Bhangra Boys/Dhol Nights/Zindagi", "Mela Queen/Village Fair/Mitran", "Bhangra Boys/Dhol Nights/Akhiyan");

        NotificationManager notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        assertNotNull(notifications.getNotificationChannel(MainActivity.channelId));
        assertEquals(View.GONE, activity.splash.getVisibility());
        assertEquals("Punjabi Dhol", activity.getSupportActionBar().getTitle());
        TabLayout tabs = activity.findViewById(R.id.tabs);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(tabs.getTabAt(i).getText().toString());
        }
        assertEquals(Arrays.asList("All Tracks", "Artists", "Albums", "PlayLists"), titles);

        RecyclerView list = activity.mainPagerAdapter.getItem(0).getView().findViewById(R.id.listview);
        // Laid out before reading children, which the RecyclerView only has after layout.
        layout();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            CustomAdapter.MyViewHolder row = (CustomAdapter.MyViewHolder) list.getChildViewHolder(list.getChildAt(i));
            rows.add(row.name.getText() + " - " + row.artist.getText());
        }
        assertEquals(Arrays.asList("Akhiyan - Bhangra Boys", "Mitran - Mela Queen", "Zindagi - Bhangra Boys"), rows);
        // The small player starts on the first sorted song, not the first installed.
        assertEquals("Akhiyan", activity.smallFragment.name.getText().toString());
        assertEquals("Bhangra Boys", activity.smallFragment.artist.getText().toString());
    }

    @Test
    public void emptyLibraryShowsNoSongsAvailable() throws Exception {
        // With no songs, the small player shows a placeholder instead of a title.
        start();

        assertEquals("No Songs Available", activity.smallFragment.name.getText().toString());
    }
}
