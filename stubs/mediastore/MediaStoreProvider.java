/*
 * Answers media-library queries, inserts and deletes from an SQLite database, using the URI
 * matcher to pick the table or view each call touches; scan() feeds its rows through insert() so
 * that artist and album ids are assigned the same way.
 */
package mediastore;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

/**
 * Stand-in for Android's media provider (authority "media"), which the Android host used here
 * lacks. It keeps the audio library on SQLite and serves the tables the app reads and writes:
 * audio/media, audio/albums, audio/artists, audio/artists/#/albums, audio/playlists and
 * audio/playlists/#/members, with the callers' projections, selections and sort orders. Artist
 * and album ids are assigned on insert by name, as the media scanner does. scan() fills it from a
 * folder laid out Artist/Album/Title.ext; an image in an album folder is that album's art.
 */
public class MediaStoreProvider extends ContentProvider {

    private static final int MEDIA = 1, ALBUMS = 2, ARTISTS = 3, ARTIST_ALBUMS = 4, PLAYLISTS = 5, MEMBERS = 6;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI("media", "*/audio/media", MEDIA);
        MATCHER.addURI("media", "*/audio/albums", ALBUMS);
        MATCHER.addURI("media", "*/audio/artists", ARTISTS);
        MATCHER.addURI("media", "*/audio/artists/#/albums", ARTIST_ALBUMS);
        MATCHER.addURI("media", "*/audio/playlists", PLAYLISTS);
        MATCHER.addURI("media", "*/audio/playlists/#/members", MEMBERS);
    }

    private static final String[] SCHEMA = {
            "CREATE TABLE artists (_id INTEGER PRIMARY KEY AUTOINCREMENT, artist TEXT UNIQUE)",
            "CREATE TABLE albums (_id INTEGER PRIMARY KEY AUTOINCREMENT, album TEXT UNIQUE, album_art TEXT)",
            "CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, title TEXT,"
                    + " artist TEXT, artist_id INTEGER, album TEXT, album_id INTEGER, is_music INTEGER,"
                    + " date_added INTEGER)",
            "CREATE TABLE playlists (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, _data TEXT,"
                    + " date_added INTEGER, date_modified INTEGER)",
            "CREATE TABLE playlist_members (_id INTEGER PRIMARY KEY AUTOINCREMENT, playlist_id INTEGER,"
                    + " audio_id INTEGER, play_order INTEGER)",
            "CREATE VIEW album_info AS SELECT albums._id AS _id, albums._id AS album_id, albums.album AS album,"
                    + " album_art, COUNT(audio._id) AS numsongs,"
                    + " CASE WHEN COUNT(DISTINCT audio.artist) = 1 THEN MAX(audio.artist) ELSE 'Various Artists' END AS artist"
                    + " FROM albums JOIN audio ON audio.album_id = albums._id GROUP BY albums._id",
            "CREATE VIEW artist_info AS SELECT artists._id AS _id, artists.artist AS artist,"
                    + " COUNT(DISTINCT audio.album_id) AS number_of_albums, COUNT(audio._id) AS number_of_tracks"
                    + " FROM artists JOIN audio ON audio.artist_id = artists._id GROUP BY artists._id",
            "CREATE VIEW artist_albums AS SELECT albums._id AS _id, albums._id AS album_id, albums.album AS album,"
                    + " album_art, audio.artist_id AS artist_id, audio.artist AS artist,"
                    + " COUNT(audio._id) AS numsongs_by_artist"
                    + " FROM albums JOIN audio ON audio.album_id = albums._id GROUP BY audio.artist_id, albums._id",
            "CREATE VIEW members AS SELECT playlist_members._id AS _id, playlist_id, audio_id, play_order,"
                    + " audio._data AS _data, title, artist, artist_id, album, album_id, is_music"
                    + " FROM playlist_members JOIN audio ON audio._id = playlist_members.audio_id",
    };

    private static final String[] AUDIO_EXTENSIONS = {"mp3", "wav", "ogg", "m4a", "aac", "flac", "3gp", "amr", "mid"};
    private static final String[] IMAGE_EXTENSIONS = {"jpg", "jpeg", "png", "bmp", "gif", "webp"};

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        // Passing a null name to SQLiteOpenHelper gives an in-memory database, so the library
        // lasts only as long as this provider instance, unlike Android's media provider, which
        // keeps its database on disk across restarts.
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (String statement : SCHEMA) {
                    db.execSQL(statement);
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String table;
        String where = null;
        switch (match(uri)) {
            case MEDIA:
                table = "audio";
                break;
            case ALBUMS:
                table = "album_info";
                break;
            case ARTISTS:
                table = "artist_info";
                break;
            case ARTIST_ALBUMS:
                table = "artist_albums";
                where = "artist_id = ?";
                break;
            case PLAYLISTS:
                table = "playlists";
                break;
            default:
                table = "members";
                where = "playlist_id = ?";
                break;
        }
        if (where != null) {
            selection = scoped(where, selection);
            selectionArgs = withId(uri, selectionArgs);
        }
        Cursor cursor = helper.getReadableDatabase().query(table, projection, selection, selectionArgs, null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues row = new ContentValues(values);
        long id;
        switch (match(uri)) {
            case MEDIA:
                row.put("artist_id", idFor(db, "artists", "artist", row.getAsString("artist")));
                row.put("album_id", idFor(db, "albums", "album", row.getAsString("album")));
                row.put("date_added", System.currentTimeMillis() / 1000);
                id = db.insert("audio", null, row);
                break;
            case PLAYLISTS:
                row.put("date_added", System.currentTimeMillis() / 1000);
                id = db.insert("playlists", null, row);
                break;
            case MEMBERS:
                row.put("playlist_id", Long.parseLong(pathId(uri)));
                id = db.insert("playlist_members", null, row);
                break;
            default:
                throw new UnsupportedOperationException("insert into " + uri);
        }
        if (id < 0) {
            return null;
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = helper.getWritableDatabase();
        int count;
        switch (match(uri)) {
            case MEDIA:
                count = db.delete("audio", selection, selectionArgs);
                break;
            case PLAYLISTS:
                count = db.delete("playlists", selection, selectionArgs);
                db.delete("playlist_members", "playlist_id NOT IN (SELECT _id FROM playlists)", null);
                break;
            case MEMBERS:
                count = db.delete("playlist_members", scoped("playlist_id = ?", selection), withId(uri, selectionArgs));
                break;
            default:
                throw new UnsupportedOperationException("delete from " + uri);
        }
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Every update throws in this stub, whereas Android's media provider accepts updates, for
        // example to rename a playlist or change a member's play_order.
        throw new UnsupportedOperationException("update of " + uri);
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any URI here, while Android's media provider returns a type
        // such as vnd.android.cursor.dir/audio for its audio collections.
        return null;
    }

    /**
     * Reads a folder laid out Artist/Album/Title.ext as a media scanner would: each audio file
     * becomes a music track titled by its file name, and the first image in an album folder
     * becomes that album's art. Returns the paths of the audio files added.
     */
    public ArrayList<String> scan(File root) {
        ArrayList<String> added = new ArrayList<>();
        SQLiteDatabase db = helper.getWritableDatabase();
        for (File artist : sorted(root)) {
            for (File album : sorted(artist)) {
                for (File file : sorted(album)) {
                    String name = file.getName();
                    int dot = name.lastIndexOf('.');
                    String extension = dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
                    if (Arrays.asList(AUDIO_EXTENSIONS).contains(extension)) {
                        ContentValues values = new ContentValues();
                        values.put("_data", file.getAbsolutePath());
                        values.put("title", name.substring(0, dot));
                        values.put("artist", artist.getName());
                        values.put("album", album.getName());
                        values.put("is_music", 1);
                        insert(Uri.parse("content://media/external/audio/media"), values);
                        added.add(file.getAbsolutePath());
                    } else if (Arrays.asList(IMAGE_EXTENSIONS).contains(extension)) {
                        long albumId = idFor(db, "albums", "album", album.getName());
                        ContentValues art = new ContentValues();
                        art.put("album_art", file.getAbsolutePath());
                        db.update("albums", art, "_id = ? AND album_art IS NULL", new String[]{String.valueOf(albumId)});
                    }
                }
            }
        }
        return added;
    }

    private static File[] sorted(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return new File[0];
        }
        Arrays.sort(files);
        return files;
    }

    private static int match(Uri uri) {
        int code = MATCHER.match(uri);
        if (code == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return code;
    }

    /** The id in the URI's path: artists/#/albums, playlists/#/members. */
    private static String pathId(Uri uri) {
        return uri.getPathSegments().get(3);
    }

    /** where, narrowed further by the caller's selection when there is one. */
    private static String scoped(String where, String selection) {
        return selection == null ? where : where + " AND (" + selection + ")";
    }

    /** The path's id goes first in the arguments, for the "?" of scoped()'s where. */
    private static String[] withId(Uri uri, String[] selectionArgs) {
        ArrayList<String> args = new ArrayList<>();
        args.add(pathId(uri));
        if (selectionArgs != null) {
            args.addAll(Arrays.asList(selectionArgs));
        }
        return args.toArray(new String[0]);
    }

    /** The row id of name in table, added when missing; a null name stands for "<unknown>". */
    private static long idFor(SQLiteDatabase db, String table, String column, String name) {
        String key = name == null ? "<unknown>" : name;
        Cursor cursor = db.query(table, new String[]{"_id"}, column + " = ?", new String[]{key}, null, null, null);
        try {
            if (cursor.moveToFirst()) {
                return cursor.getLong(0);
            }
        } finally {
            cursor.close();
        }
        ContentValues values = new ContentValues();
        values.put(column, key);
        return db.insert(table, null, values);
    }
}
