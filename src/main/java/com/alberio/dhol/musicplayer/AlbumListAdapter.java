/*
 * Lists the songs of one album as rows that show name and artist, reusing recycled rows through a
 * ViewHolder kept in each row's tag. The row's image view is always hidden.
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

public class AlbumListAdapter extends ArrayAdapter {

    ArrayList<RowItem> albumList;
    Context mContext;

    public AlbumListAdapter(Context context, ArrayList<RowItem> albumArrayList) {
        // The resource id 0 is never inflated by ArrayAdapter because getView inflates
        // custom_list_view itself.
        super(context,0,albumArrayList);
        albumList=albumArrayList;
        mContext=context;

    }

    static class ViewHolder{
        TextView songName,songArtist;
        ImageView songImage;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View rowView=convertView;
        ViewHolder holder;

        if(rowView==null){
            LayoutInflater inflater=(LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.custom_list_view,parent,false);
            holder=new ViewHolder();
            holder.songImage=rowView.findViewById(R.id.icon);
            holder.songName=rowView.findViewById(R.id.name);
            holder.songArtist=rowView.findViewById(R.id.artist);
            rowView.setTag(holder);
        }
        else{
            holder=(ViewHolder)rowView.getTag();
        }

        RowItem songItem = albumList.get(position);
        // Set directly; a null artist leaves the field blank because TextView shows null as empty
        // text.
        holder.songArtist.setText(songItem.getSongArtist());
        holder.songName.setText(songItem.getSongName());
        // INVISIBLE keeps the icon's space in the layout, so names line up with other lists using
        // custom_list_view.
        holder.songImage.setVisibility(View.INVISIBLE);
        return rowView;

    }
}
