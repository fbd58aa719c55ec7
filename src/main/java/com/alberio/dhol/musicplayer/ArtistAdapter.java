/*
 * Binds ArtistItem rows to the artist_list_view layout. Recycled row views are reused through a
 * ViewHolder stored in each view's tag, so findViewById runs only when a row is first inflated.
 */
package com.alberio.dhol.musicplayer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class ArtistAdapter extends ArrayAdapter {
    ArrayList<ArtistItem> artistList;
    Context mContext;

    public ArtistAdapter(Context context, ArrayList<ArtistItem> artistLists){

     // Resource id 0 is passed because getView inflates its own layout and never uses the base
     // adapter's default view.
     super(context,0,artistLists);
        mContext = context;
    artistList = artistLists;

    }

    /**
     * Cached child views of one row, kept in the row's tag.
     */
    static class ViewHolder{

        ImageView artistImage;
        TextView artistName, artistNumber,artistAlbums;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        ViewHolder holder;




        if(view == null){

            LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            view = inflater.inflate(R.layout.artist_list_view, parent, false);

            holder = new ViewHolder();

            holder.artistImage = view.findViewById(R.id.artist_image);
            holder.artistName = view.findViewById(R.id.artist_name);
            holder.artistAlbums = view.findViewById(R.id.artist_albums);

            holder.artistNumber = view.findViewById(R.id.number_tracks);

            view.setTag(holder);
        }

        else{

            holder = (ViewHolder)view.getTag();
        }

        ArtistItem item = artistList.get(position);


        if(item.getArtistImage() != null){

      holder.artistImage.setImageBitmap(item.getArtistImage());
        } else {
            // Cleared explicitly so a recycled row never keeps the previous artist's picture.
            holder.artistImage.setImageDrawable(null);
        }

        holder.artistName.setText(item.getArtistName());

            // Only counts above 1 take the plural: 1 gives "1 album", 3 gives "3 albums", and 0
            // gives "0 album".
            if(item.getArtistAlbums() > 1){
                holder.artistAlbums.setText(item.getArtistAlbums() + " albums" );

            }
        else {
                holder.artistAlbums.setText(item.getArtistAlbums() + " album" );

            }

        // Tracks follow the same rule as albums, so 2 gives "2 tracks" and 1 gives "1 track".
        if(item.getArtistTracks() > 1){

       holder.artistNumber.setText(item.getArtistTracks() + " tracks");
        }

        else{

            holder.artistNumber.setText(item.getArtistTracks() + " track");



        }



        return view;
    }
}
