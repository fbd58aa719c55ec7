/*
 * Binds each song row to an image, name, artist and checkbox, and keeps each position's tick in a
 * boolean array so ticks survive view recycling. Each bind first applies the stored tick. Then
 * rows already in DataMainFragment's temp playlist are forced checked and disabled, so they cannot
 * be picked again. The owning fragment's click handler toggles only enabled boxes, and the checked
 * listener set here writes each toggle back into that array.
 */
package com.alberio.dhol.musicplayer;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class AddSongsToPlaylistAdapter extends ArrayAdapter{
    Filter filter;
    ArrayList<RowItem> arrayList;
    Context context;
    Bitmap defaultImage;
    BitmapFactory.Options options;
    DataMainFragment dataMainFragment;
    SharedPreferences sharedPreferences;
    /**
     * One flag per position, sized once from the list passed to the constructor and written by
     * each row's checked listener.
     */
    boolean[] check;


    public AddSongsToPlaylistAdapter(Context mContext, ArrayList<RowItem> all) {
        super(mContext, R.layout.custom_list_view, all);
        arrayList=all;
        context=mContext;
        options=new BitmapFactory.Options();
        getCustomWallapaer();

        check = new boolean[all.size()];
        for(int i=0;i<all.size();i++){
            check[i]=false;
        }
    }

    public void getCustomWallapaer(){
        // Uses the app-wide default bitmap from MainActivity for songs without their own icon.
        defaultImage=MainActivity.defaultImage;
    }

    /**
     * Cached in each row view's tag so recycled rows skip the findViewById lookups.
     */
    static class ViewHolderClass{
        ImageView image;
        TextView name,artist;
        CheckBox checkBox;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View view=convertView;
        ViewHolderClass holder;

        if(view==null){

            LayoutInflater inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.add_songs_to_playlist_adapter, null);
            holder=new ViewHolderClass();
            holder.image=view.findViewById(R.id.icon);
            holder.name=view.findViewById(R.id.name);
            holder.artist=view.findViewById(R.id.artist);
            holder.checkBox= view.findViewById(R.id.checkbox);
            view.setTag(holder);
        }
        else{
            holder=(ViewHolderClass)view.getTag();
            holder.checkBox.setOnCheckedChangeListener(null);
        }
        // Installed before the setChecked calls below, so each of them also writes
        // check[position]. A locked row therefore ends with its flag true.
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                check[position]=isChecked;
            }
        });

        RowItem obj = arrayList.get(position);

        if(holder.image!=null){
            if(obj.getSongIcon()!=null){
                holder.image.setImageBitmap(obj.getSongIcon());
            }
            else{
                holder.image.setImageBitmap(defaultImage);
            }
        }

        // Applies the stored tick; the temp playlist check below may override it.
        holder.checkBox.setChecked(check[position]);
        holder.name.setText(obj.getSongName());
        if(obj.getSongArtist()!=null){
            holder.artist.setText(obj.getSongArtist());
        }
        else{
            // Shown in place of a null artist.
            holder.artist.setText("<unknown");
        }
        if(dataMainFragment==null){
            dataMainFragment=DataMainFragment.getInstance();
        }
        // Looked up on every bind, so a song added to the temp playlist is locked the next time
        // its row is drawn.
        ArrayList<RowItem> tempPlaylist = dataMainFragment.getTempPlaylistArrayList();
        // The final checkbox state is decided here. Rows found in the temp playlist are locked
        // checked, and all others are enabled and keep their own tick.
        if(tempPlaylist.contains(obj)){
            Log.d("tracelog","tracelog match found ar "+position);
            // Disabled before it is checked, so the user cannot untick a song already in the
            // playlist.
            holder.checkBox.setEnabled(false);
            holder.checkBox.setChecked(true);

        }
        else{
            holder.checkBox.setEnabled(true);
            holder.checkBox.setChecked(check[position]);
        }


        return view;
    }

}
