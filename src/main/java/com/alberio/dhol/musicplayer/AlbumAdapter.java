/*
 * Fills album grid cells with each AlbumItem's image, name, artist and track count. It reuses
 * recycled cells through a ViewHolder kept in the view's tag.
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

public class AlbumAdapter extends ArrayAdapter {
    Context mContext;
    ArrayList<AlbumItem> arrayList;

    public AlbumAdapter(Context context, ArrayList<AlbumItem> al) {
        super(context,R.layout.album_list_view,al);
        mContext=context;
        arrayList=al;
    }

    /**
     * Stored as the cell's tag so a recycled cell is rebound without new lookups.
     */
    static class ViewHolder{
        ImageView albumImage;
        TextView albumName;
        TextView artistName;
        TextView numberTracks;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View rowView=convertView;
        ViewHolder holder;

        if(rowView==null){
            LayoutInflater inflater=(LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated against the parent without attaching, so the layout's own parameters apply
            // inside the grid.
            rowView = inflater.inflate(R.layout.album_list_view,parent,false);
            holder=new ViewHolder();
            holder.albumImage=rowView.findViewById(R.id.album_image);
            holder.albumName=rowView.findViewById(R.id.album_name);
            holder.artistName=rowView.findViewById(R.id.artist_name);
            holder.numberTracks=rowView.findViewById(R.id.number_tracks);
            rowView.setTag(holder);
        }
        else{
            holder=(ViewHolder)rowView.getTag();
        }

        AlbumItem albumItem = arrayList.get(position);
        // With a null image the recycled cell is cleared, so it shows no earlier album's bitmap.
        // AlbumFragment substitutes the default image before items reach here.
        if(albumItem.getAlbumImage()!=null){
            holder.albumImage.setImageBitmap(albumItem.getAlbumImage());
        } else {
            holder.albumImage.setImageDrawable(null);
        }
        holder.albumName.setText(albumItem.getAlbumName());
        // The album's artist is shown whatever its number of tracks; an album with no single
        // artist name shows "Multiple Artists".
        if(albumItem.getAlubumArtistName()!=null) {
            holder.artistName.setText(albumItem.getAlubumArtistName());
        }
        else{
            holder.artistName.setText("Multiple Artists");
        }
        // Chooses singular or plural: 1 gives "1 song", while 0 gives "0 songs" and 12 gives "12
        // songs".
        if(albumItem.getAlbumTracks()==1){
            holder.numberTracks.setText(albumItem.getAlbumTracks()+" song");

        }
        else {
            holder.numberTracks.setText(albumItem.getAlbumTracks() + " songs");
        }

        return rowView;
    }
}
