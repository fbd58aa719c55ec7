/*
 * Checks browsing and starting playback from each source the app offers: All Tracks, an artist's
 * song list, an album's song list and search results. Each test launches the app on four generated
 * songs and reads rows through the lists' adapters. It then taps one row, and assertPlaying
 * confirms that the service, the player's data source and the saved source number agree.
 */
package com.alberio.dhol.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.util.DataSource;

public class BrowseTest extends AppTest {

    /**
     * Paths are Artist/Album/Title: one artist has three tracks over two albums and the other has
     * one, which the count assertions below rely on.
     */
    static final String[] SONGS = {"Bhangra Boys/Dhol Nights/Zindagi", "Mela Queen/Village Fair/Mitran",
            "Bhangra Boys/Dhol Nights/Akhiyan", "Bhangra Boys/Giddha/Boliyan"};

    /**
     * source is the value saved under lastSongPlayedFragment: the tests pass 0 for All Tracks, 1
     * for an artist list and 2 for an album list. The -1 default makes a missing entry fail.
     */
    void assertPlaying(String song, int source) {
        MainService service = Host.service();
        assertNotNull(service);
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        assertEquals(DataSource.toDataSource(path(song)), shadowOf(service.getMp()).getDataSource());
        assertTrue(service.getMp().isPlaying());
        SharedPreferences preferences = activity.getSharedPreferences(MainActivity.sharedPreferencesFile, 0);
        assertEquals(source, preferences.getInt("lastSongPlayedFragment", -1));
    }

    @Test
    public void tappingATrackPlaysIt() throws Exception {
        start(SONGS);
        // Position 2 is Mitran rather than the third written song, which is consistent with All
        // Tracks sorted by title: Akhiyan, Boliyan, Mitran, Zindagi.
        playTrack(2);

        assertPlaying("Mela Queen/Village Fair/Mitran", 0);
        assertEquals("Mitran", activity.smallFragment.name.getText().toString());
        assertEquals("Mela Queen", activity.smallFragment.artist.getText().toString());
    }

    @Test
    public void artistsShowCountsAndPlayFromSourceOne() throws Exception {
        start(SONGS);
        GridView artists = activity.mainPagerAdapter.getItem(1).getView().findViewById(R.id.gridview);
        assertEquals("Bhangra Boys", text(artists, 0, R.id.artist_name));
        assertEquals("2 albums", text(artists, 0, R.id.artist_albums));
        assertEquals("3 tracks", text(artists, 0, R.id.number_tracks));
        assertEquals("1 album", text(artists, 1, R.id.artist_albums));
        assertEquals("1 track", text(artists, 1, R.id.number_tracks));
        // A recycled row shows no earlier artist's picture for an artist without one.
        DataMainFragment.getInstance().getArtistArrayList().get(1).setArtistImage(null);
        ImageView recycled = artists.getAdapter().getView(1, artists.getAdapter().getView(0, null, artists), artists).findViewById(R.id.artist_image);
        assertNull(recycled.getDrawable());

        tap(artists, 0);
        ArtistListFragment artist = (ArtistListFragment) activity.getSupportFragmentManager().findFragmentByTag("artistList");
        ListView songs = artist.getView().findViewById(R.id.list);
        assertEquals(3, songs.getCount());
        // The artist's three songs list as Akhiyan, Boliyan, Zindagi, so row 1 is Boliyan from the
        // other album.
        assertEquals("Boliyan", text(songs, 1, R.id.name));
        tap(songs, 1);

        assertPlaying("Bhangra Boys/Giddha/Boliyan", 1);
        assertEquals("Boliyan", activity.smallFragment.name.getText().toString());
    }

    @Test
    public void albumsShowArtistAndCountAndPlayFromSourceTwo() throws Exception {
        start(SONGS);
        GridView albums = activity.mainPagerAdapter.getItem(2).getView().findViewById(R.id.gridview);
        assertEquals("Dhol Nights", text(albums, 0, R.id.album_name));
        assertEquals("Bhangra Boys", text(albums, 0, R.id.artist_name));
        // Dhol Nights holds Zindagi and Akhiyan, hence "2 songs". Giddha holds only Boliyan and
        // uses the singular.
        assertEquals("2 songs", text(albums, 0, R.id.number_tracks));
        assertEquals("Giddha", text(albums, 1, R.id.album_name));
        assertEquals("Bhangra Boys", text(albums, 1, R.id.artist_name));
        assertEquals("1 song", text(albums, 1, R.id.number_tracks));

        tap(albums, 0);
        AlbumListFragment album = (AlbumListFragment) activity.getSupportFragmentManager().findFragmentByTag("albumList");
        ListView songs = album.getView().findViewById(R.id.listview);
        assertEquals(2, songs.getCount());
        // Row 1 is Zindagi, so Akhiyan comes first within the album.
        assertEquals("Zindagi", text(songs, 1, R.id.name));
        tap(songs, 1);

        assertPlaying("Bhangra Boys/Dhol Nights/Zindagi", 2);
    }

    @Test
    public void searchListsMatchesHighlightedAndOpensThem() throws Exception {
        start(SONGS);
        activity.search.findViewById(android.support.v7.appcompat.R.id.search_button).performClick();
        ListView results = activity.findViewById(R.id.search_list);

        activity.search.setQuery("", false);
        // An empty query lists nothing rather than everything.
        assertEquals(0, results.getCount());

        activity.search.setQuery("an", false);
        // "an" occurs in the songs Akhiyan, Boliyan and Mitran and in the artist Bhangra Boys,
        // which is listed after the songs as row 3. Zindagi and the albums do not contain it.
        assertEquals(4, results.getCount());
        TextView first = (TextView) results.getAdapter().getView(0, null, results).findViewById(R.id.name);
        assertEquals("Akhiyan", first.getText().toString());
        ForegroundColorSpan[] spans = ((Spanned) first.getText()).getSpans(0, 7, ForegroundColorSpan.class);
        assertEquals(1, spans.length);
        // In Akhiyan the match begins at index 5, and the single highlight span must start there.
        assertEquals(5, ((Spanned) first.getText()).getSpanStart(spans[0]));
        assertEquals("Bhangra Boys", text(results, 3, R.id.name));

        tap(results, 0);
        assertPlaying("Bhangra Boys/Dhol Nights/Akhiyan", 0);
        // Playing from a search result also opens the full player, tagged songInfo.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("songInfo").isAdded());

        activity.search.setQuery("mela", false);
        // "mela" matches only the artist Mela Queen despite the case difference. Tapping an artist
        // row opens the artist list instead of playing.
        tap(results, 0);
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("artistList"));

        activity.search.setQuery("giddha", false);
        assertEquals("Giddha", text(results, 0, R.id.name));
        tap(results, 0);
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("albumList"));
    }
}
