/*
 * Shows RowItem records as rows of the custom_list_view layout, one row per list entry. getView
 * inflates a row only when the ListView offers no recycled view, keeps the row's icon and two text
 * views in a ViewHolder stored as the view's tag, and then fills them from the item at the
 * requested position in the same list handed to the ArrayAdapter constructor.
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

public class ArtistListAdapter extends ArrayAdapter {

    ArrayList<RowItem> artistList;
    Context mContext;

    public ArtistListAdapter(Context mContext, ArrayList<RowItem> artistArrayList) {
        super(mContext, 0, artistArrayList);
        this.mContext = mContext;
        this.artistList = artistArrayList;
    }

    @Override
    public View getView(int position, View currentView, ViewGroup parent) {

        LayoutInflater inflater;
        ViewHolder holder;

        if (currentView == null) {
            inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            currentView = inflater.inflate(R.layout.custom_list_view, parent, false);
            holder = new ViewHolder();

            holder.songImage = currentView.findViewById(R.id.icon);
            holder.songName = currentView.findViewById(R.id.name);
            holder.songAlbum = currentView.findViewById(R.id.artist);

            currentView.setTag(holder);

        } else
            holder = (ViewHolder) currentView.getTag();


        // The second text line is filled with the album name, although the holder field sits on
        // the view with id artist; a null bitmap from getSongIcon clears the icon.
        RowItem currentObject = artistList.get(position);

        holder.songAlbum.setText(currentObject.getAlbum());
        holder.songName.setText(currentObject.getSongName());

        holder.songImage.setImageBitmap(currentObject.getSongIcon());

        return currentView;
    }

    static class ViewHolder {
        ImageView songImage;
        TextView songName;
        TextView songAlbum;
    }

}
