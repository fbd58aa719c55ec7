/*
 * Process-wide singleton that holds the song lists for four list screens (main, artist, album and
 * playlist, numbered 0 to 3), along with artist and album lists, a temporary playlist, sets of
 * items without artwork, and caches of strings and bitmaps keyed by Long. The current track comes
 * from two values kept in SharedPreferences: lastSongPlayedFragment chooses the active list, and a
 * per-list index chooses the row inside it. getRowItem, getArrayList, getIndex and shuffleMusic
 * reread those preferences before each use, so an index written elsewhere takes effect on the next
 * call. setContext must run first, because without a context no preferences are loaded, the editor
 * stays null and resource decoding cannot work.
 */
package com.alberio.dhol.musicplayer;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

public class DataMainFragment{

	/**
	 * Song lists for list types 0 (main), 1 (artist), 2 (album) and 3 (playlist), filled by
	 * setArrayList and chosen through lastSongPlayedFragment.
	 */
	ArrayList<RowItem> arrayListMainFragment;
	ArrayList<RowItem> arrayListArtistListFragment;
	ArrayList<RowItem> arrayListAlbumListFragment;
	ArrayList<RowItem> arrayListPlaylistFragmentList;


	/**
	 * Rows, artists, albums and playlists that have no artwork; the add methods skip an object
	 * that contains() already finds, so equality follows each item's equals.
	 */
	ArrayList<RowItem> arrayListNoImageRowItem = new ArrayList<RowItem>();
	ArrayList<ArtistItem> arrayListNoImageArtistItem = new ArrayList<ArtistItem>();
	ArrayList<AlbumItem> arrayListNoImageAlbumItem = new ArrayList<AlbumItem>();
	ArrayList<PlayListItem> arrayListNoImaagePlaylistItem = new ArrayList<PlayListItem>();
	ArrayList<ArtistItem> arrayListArtistFragment;
	ArrayList<AlbumItem> arrayListAlbumFragment;
	ArrayList<RowItem> arrayListTempPlayList;

	/**
	 * Created eagerly when the class loads; the private constructor makes getInstance the only way
	 * to reach it.
	 */
	private static DataMainFragment instance = new DataMainFragment();

	/**
	 * Copies of the stored per-list positions; defineSharedPreferences overwrites them, with 0
	 * when a key is absent.
	 */
	int indexAlbumListFragment;
	int indexArtistListFragment;
	int indexMainFragment;
	/**
	 * Selects the active list; any value outside 0 to 3 makes getArrayList and getRowItem return
	 * null and getIndex return 0.
	 */
	int lastSongPlayedFragment;
	int indexPlayListFragment;

	/**
	 * Row fetched by the most recent getter call (getName, getImage and the like), replaced on
	 * every such call.
	 */
	RowItem object;

	Random random = new Random();

	String STORAGE_FILENAME = "MusicPlayerMyFile";

	private DataMainFragment() {
		
	}

	
	BitmapFactory.Options options=new BitmapFactory.Options();
	
	MediaMetadataRetriever metaRetriver = new MediaMetadataRetriever();
	
	
	/**
	 * Caches keyed by a Long id; the accessors below return null on a miss and ignore writes if a
	 * map is null.
	 */
	HashMap<Long, String> hashMap = new HashMap<Long, String>();
   HashMap<Long, Bitmap> hashMapBitmap = new HashMap<Long, Bitmap>();
	   
	    
	    public void addValueToHashMap(Long key, String value) {
	        if (hashMap != null) {
	            hashMap.put(key, value);
	        }
	    }
	 
	    public void addValueToHashMapBitmap(Long key, Bitmap scaledBitmap) {
	        if (hashMapBitmap != null) {
	        	hashMapBitmap.put(key, scaledBitmap);
	        }
	    }
	    
	    public String getValueFromHashMap(Long key) {
	        if (hashMap != null) {
	            return hashMap.get(key);
	        }
	        return null;
	    }
	    
	    public Bitmap getValueFromHashMapBitmap(Long key) {
	        if (hashMapBitmap != null) {
	            return hashMapBitmap.get(key);
	        }
	        return null;
	    }


	public void addNoImage(RowItem object) {
		if (!arrayListNoImageRowItem.contains(object)) {
			arrayListNoImageRowItem.add(object);
		}
	}
	
	Bitmap defaultImage;

	/**
	 * Reloads defaultImage from MainActivity, then gives that image to each main-list row that
	 * also appears in the no-image list. Returns null when the main list has not been set yet.
	 */
	public ArrayList<RowItem> getNoImageArraylist() {
		if (arrayListMainFragment != null && arrayListNoImageRowItem != null) {
			
			getCustomWallapaer();
			
			for (int i = 0; i < arrayListMainFragment.size(); i++) {
				RowItem rowItem = arrayListMainFragment.get(i);
				if (arrayListNoImageRowItem.contains(rowItem)) {
					rowItem.setSongIcon(defaultImage);
				}
			}
			return arrayListNoImageRowItem;
		} else {
			return null;
		}
	}

	public void addNoImageArtistItem(ArtistItem object) {
		if (!arrayListNoImageArtistItem.contains(object)) {
			arrayListNoImageArtistItem.add(object);
		}
	}

	public ArrayList<ArtistItem> getNoImageArraylistArtistItem() {
		return arrayListNoImageArtistItem;
	}

	public void addNoImageAlbumitem(AlbumItem object) {
		if (!arrayListNoImageAlbumItem.contains(object)) {
			arrayListNoImageAlbumItem.add(object);
		}
	}

	public ArrayList<AlbumItem> getNoImageArraylistAlbumItem() {
		return arrayListNoImageAlbumItem;
	}

	public void addNoImagePlaylistItem(PlayListItem object) {
		if (!arrayListNoImaagePlaylistItem.contains(object)) {
			Log.d("dev", "dev item added in arrayListNoImaagePlaylistItem");
			arrayListNoImaagePlaylistItem.add(object);
		}
	}

	public ArrayList<PlayListItem> getNoImageArrayListPlaylistItem() {
		return arrayListNoImaagePlaylistItem;
	}

	SharedPreferences sharedPreferences;

	SharedPreferences.Editor editor;

	/**
	 * Reads every stored index and the active-list selector, then opens a new editor; this runs on
	 * each query, so values are current but the cost is paid every time.
	 */
	public void defineSharedPreferences() {
		if (context != null) {
			sharedPreferences = context
					.getSharedPreferences(MainActivity.sharedPreferencesFile, Context.MODE_PRIVATE);
			indexAlbumListFragment = sharedPreferences.getInt(
					"indexAlbumListFragment", 0);
			indexArtistListFragment = sharedPreferences.getInt(
					"indexArtistListFragment", 0);
			indexMainFragment = sharedPreferences.getInt("indexMainFragment", 0);
			indexPlayListFragment = sharedPreferences.getInt("indexPlayListFragment", 0);
			
			lastSongPlayedFragment = sharedPreferences.getInt(
					"lastSongPlayedFragment", 0);
			editor = sharedPreferences.edit();
		}
	}

	/**
	 * Copies the shared default artwork that MainActivity holds, which serves as the fallback icon
	 * throughout this class.
	 */
	public void getCustomWallapaer() {
		defaultImage = MainActivity.defaultImage;
	}

	/**
	 * Needs a context from setContext, since resources are read through it.
	 */
	public Bitmap decodeSampledBitmapFromDrawable(int resId, int reqWidth,
			int reqHeight) {

		// First decode with inJustDecodeBounds=true to check dimensions
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(context.getResources(), resId, options);

		// Calculate inSampleSize
		options.inSampleSize = MainActivity.calculateInSampleSize(options,
				reqWidth, reqHeight);

		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeResource(context.getResources(), resId,
				options);
	}

	public static DataMainFragment getInstance() {
		return instance;
	}

	Context context;

	/**
	 * Loads the default image before the preferences, so fallbacks are ready by the time any row
	 * lookup runs.
	 */
	public void setContext(Context context) {
		this.context = context;
		
		getCustomWallapaer();
		defineSharedPreferences();
	}

	public Context checkContext() {
		return (context);
	}

	/**
	 * Type 0 sets the main list, 1 the artist list, 2 the album list and 3 the playlist list; any
	 * other value is ignored. The list is stored by reference, not copied.
	 */
	public void setArrayList(ArrayList<RowItem> arrayList, int fragemntType) {
		Log.d("dev", "dev FATAL setArrayList value is  ");
		if (fragemntType == 0) {
			arrayListMainFragment = arrayList;
		} else if (fragemntType == 1) {
			arrayListArtistListFragment = arrayList;
		} else if (fragemntType == 2) {
			arrayListAlbumListFragment = arrayList;
		} else if (fragemntType == 3) {
			arrayListPlaylistFragmentList = arrayList;
		}
	}

	public void setTempPlaylistArrayList(ArrayList<RowItem> arrayList) {
		arrayListTempPlayList = arrayList;
	}

	public ArrayList<RowItem> getTempPlaylistArrayList() {
		return arrayListTempPlayList;
	}

	public void setArtistArrayList(ArrayList<ArtistItem> arrayList) {
		arrayListArtistFragment = arrayList;
	}

	public void setAlbumArrayList(ArrayList<AlbumItem> arrayList) {
		arrayListAlbumFragment = arrayList;
	}

	public ArrayList<ArtistItem> getArtistArrayList() {
		return arrayListArtistFragment;
	}

	public ArrayList<AlbumItem> getAlbumArrayList() {
		return arrayListAlbumFragment;
	}

	/**
	 * Returns the first artist whose name matches regardless of case, or null. artistName must not
	 * be null, because equalsIgnoreCase is called on it.
	 */
	public ArtistItem getArtistItemFromArtistName(String artistName) {
		if (arrayListArtistFragment != null) {
			for (int i = 0; i < arrayListArtistFragment.size(); i++) {
				ArtistItem item = arrayListArtistFragment.get(i);
				if (artistName.equalsIgnoreCase(item.getArtistName())) {
					return item;
				}
			}
		}
		return null;
	}

	/**
	 * Unless MainFragment.dontUseShuffle is set, first lets shuffleMusic store a random index,
	 * then resolves the path of the row that the stored index points to.
	 */
	public String getMusicTrackPath() {
		if (MainFragment.dontUseShuffle == false) {
			shuffleMusic();
		}
		object = getRowItem();
		if (object == null) {
			return null;
		} else {
			return object.getFilePath();
		}
	}

	/**
	 * Acts only when SongInfoFragment.shuffleOn is set and the active list is non-empty. It
	 * commits a random index in [0, size) for that list; a list of 5 gives 0 to 4. The in-memory
	 * field stays unchanged until the next defineSharedPreferences rereads it. commit() writes
	 * synchronously, so the following getRowItem sees the new value.
	 */
	public void shuffleMusic() {

		defineSharedPreferences();
		switch (lastSongPlayedFragment) {
		case 0:
			if (arrayListMainFragment != null && SongInfoFragment.shuffleOn) {
				if (arrayListMainFragment != null
						&& arrayListMainFragment.size() != 0) {
					editor.putInt("indexMainFragment",
							random.nextInt(arrayListMainFragment.size()));
					editor.commit();
				}
			}
			break;
		case 1:
			if (arrayListArtistListFragment != null
					&& SongInfoFragment.shuffleOn) {
				if (arrayListArtistListFragment != null
						&& arrayListArtistListFragment.size() != 0) {
					editor.putInt(
							"indexArtistListFragment",
							random.nextInt(arrayListArtistListFragment.size()));
					editor.commit();
				}
			}
			break;
		case 2:
			if (arrayListAlbumListFragment != null
					&& SongInfoFragment.shuffleOn) {
				if (arrayListAlbumListFragment != null
						&& arrayListAlbumListFragment.size() != 0) {
					editor.putInt(
							"indexAlbumListFragment",
							random.nextInt(arrayListAlbumListFragment.size()));
					editor.commit();
				}

			}
			break;
			
		case 3:
			if (arrayListPlaylistFragmentList != null
					&& SongInfoFragment.shuffleOn) {
				if (arrayListPlaylistFragmentList != null
						&& arrayListPlaylistFragmentList.size() != 0) {
					editor.putInt(
							"indexPlayListFragment",
							random.nextInt(arrayListPlaylistFragmentList.size()));
					editor.commit();
				}

			}
			break;
		}
	}

	/**
	 * Returns the list chosen by the stored lastSongPlayedFragment, rereading it first.
	 */
	public ArrayList<RowItem> getArrayList() {
		defineSharedPreferences();

		if (lastSongPlayedFragment == 0) {
			Log.d("dev", "dev getArrayList() return arrayListMainFragment");
			return arrayListMainFragment;
		} else if (lastSongPlayedFragment == 1) {
			Log.d("dev", "dev getArrayList() return arrayListArtistListFragment");
			return arrayListArtistListFragment;
		} else if (lastSongPlayedFragment == 2) {
			Log.d("dev", "dev getArrayList() return arrayListAlbumListFragment");
			return arrayListAlbumListFragment;
			
		} else if (lastSongPlayedFragment == 3) {
			Log.d("dev", "dev getArrayList() return arrayListPlaylistFragmentList");
			return arrayListPlaylistFragmentList;
			
		} else {
			Log.d("dev", "dev getArrayList() return null");
			return null;
		}
	}

	/**
	 * Returns the stored position within the active list, with 0 when no list type matches.
	 */
	public int getIndex() {

		defineSharedPreferences();

		if (lastSongPlayedFragment == 0) {
			return indexMainFragment;
		} else if (lastSongPlayedFragment == 1) {
			return indexArtistListFragment;
		} else if (lastSongPlayedFragment == 2) {
			return indexAlbumListFragment;
		} else if (lastSongPlayedFragment == 3) {
			return indexPlayListFragment;
		}

		return 0;
	}

	public ArrayList<RowItem> getMainFragmentArrayList() {
		return arrayListMainFragment;
	}

	/**
	 * Linear search of the main list by song id; returns null when the list is unset or the id is
	 * absent.
	 */
	public RowItem getMainFragmentRowitemFromSongID(long songId) {
		if (arrayListMainFragment != null) {
			for (int i = 0; i < arrayListMainFragment.size(); i++) {
				RowItem item = arrayListMainFragment.get(i);
				if (item.getSongID() == songId) {
					return item;
				}
			}
		} else {
			return null;
		}
		return null;
	}

	public ArrayList<RowItem> getPlaylistFragmentListArrayList() {
		return arrayListPlaylistFragmentList;
	}

	/**
	 * Size of the active list, or 0 when that list is null.
	 */
	public int getListCount() {

		ArrayList<RowItem> item = getArrayList();
		int listSize = 0;

		if (item != null) {
			Log.d("dev", "dev FATAL setArrayList getistCount is :  "
					+ item.size());
			listSize = item.size();
		}
		return listSize;
	}

	/**
	 * Takes the top-left pixel as the colour; the bitmap must not be null.
	 */
	public static int getDominantColor(Bitmap bitmap) {
		return bitmap.getPixel(0, 0);
	}

	/**
	 * Unlike the other getters, falls back to the text "Unknown Name" rather than null.
	 */
	public String getName() {
		object = getRowItem();
		if (object == null) {
			return "Unknown Name";
		} else {
			return object.getSongName();
		}
	}

	public String getArtist() {
		object = getRowItem();
		if (object == null) {
			return null;
		} else {
			return object.getSongArtist();
		}
	}

	public String getAlbumName() {
		object = getRowItem();
		if (object == null) {
			return null;
		} else {
			return object.getAlbum();
		}
	}

	/**
	 * Falls back to defaultImage only when a context is set, and otherwise returns null.
	 */
	public Bitmap getImage() {
		object = getRowItem();
		if (object != null) {
			return object.getSongIcon();
		} else if (context != null) {

			
			return defaultImage;
		}
		return null;
	}

	public String getImageString() {
		object = getRowItem();
		if (object != null) {
			return object.getImageString();
		}
		return null;
	}

	/**
	 * Resolves the current row from the active list and its stored index. An index at or past the
	 * end yields null instead of throwing; for example, index 3 in a list of size 3 gives null.
	 * Only case 0 also rejects a negative index.
	 */
	public RowItem getRowItem() {

		defineSharedPreferences();
		// This local hides the field of the same name; callers store the result in the field
		// themselves.
		RowItem object = null;
		switch (lastSongPlayedFragment) {
		case 0:
			Log.d("dev", "dev DataMainFragment 0");
			if (arrayListMainFragment == null) {
				Log.d("dev", "dev DataMainFragment 0 array list is null");
				object = null;
			} else {
				Log.d("dev",
						"dev DataMainFragment 0 array list is not null");
				if (indexMainFragment >= 0
						&& indexMainFragment < arrayListMainFragment.size()) {
					object = arrayListMainFragment.get(indexMainFragment);
				}
			}
			break;
		case 1:
			Log.d("dev", "dev DataMainFragment 1");
			if (arrayListArtistListFragment == null) {
				Log.d("dev", "dev DataMainFragment 1 array list is null");
				object = null;
			} else {
				if (indexArtistListFragment < arrayListArtistListFragment
						.size()) {
					object = arrayListArtistListFragment
							.get(indexArtistListFragment);
				}
			}
			break;
			
		case 2:
			if (arrayListAlbumListFragment == null) {
				Log.d("dev", "dev DataMainFragment 2 array list is null");
				object = null;
			} else {
				if (indexAlbumListFragment < arrayListAlbumListFragment.size()) {
					object = arrayListAlbumListFragment
							.get(indexAlbumListFragment);
				}
			}
			break;
			
		case 3:
			if (arrayListPlaylistFragmentList == null) {
				Log.d("dev", "dev DataMainFragment 2 array list is null");
				object = null;
			} else {
				if (indexPlayListFragment < arrayListPlaylistFragmentList.size()) {
					object = arrayListPlaylistFragmentList
							.get(indexPlayListFragment);
				}
			}
			break;
		}
		Log.d("dev", "dev DataMainFragment getRowItem() " + object);
		return object;
	}

	/**
	 * Reuses one retriever, reads the embedded artwork bytes and decodes them scaled to the
	 * requested size. Exceptions are ignored and Errors such as out-of-memory are logged, and any
	 * failure or missing image falls back to defaultImage.
	 */
	public Bitmap getSongIcon(String path,int width,int height) {
		Bitmap scaledBitmap = null;
    	if (metaRetriver == null) {
 			metaRetriver = new MediaMetadataRetriever();
 		}
 		try {
 			metaRetriver.setDataSource(path);
 			
 			byte[] art = metaRetriver.getEmbeddedPicture();
 			scaledBitmap = MainActivity.decodeSampledBitmapFromByte(art, width, height);
 			
 		} catch (Exception e) {
 		} catch (Error e) {
 			Log.e("EWN", "FATAL dev Out of memory error catched songName is :  " + path);
 		}
 		if (scaledBitmap == null) {
 			scaledBitmap = defaultImage;
 		}
 		return scaledBitmap;
	}
}
