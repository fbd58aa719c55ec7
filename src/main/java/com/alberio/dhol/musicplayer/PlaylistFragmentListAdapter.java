/*
 * Array adapter that draws each RowItem of a playlist as a row with icon, title, artist and
 * checkbox. It keeps its own per-position checked flags in enabled, and every data-set change
 * resets them to all false. Checkboxes are shown only while PlaylistFragmentList.checkboxCheck is
 * true, and rows reuse recycled views through ViewHolderClass tags.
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

public class PlaylistFragmentListAdapter extends ArrayAdapter{

    /**
     * The same list the fragment owns, so add and remove on the adapter change it.
     */
    ArrayList<RowItem> arrayList;
    Context context;
    Bitmap defaultImage;
    BitmapFactory.Options options;
    Filter filter;
    SharedPreferences sharedPreferences;
    boolean[] enabled;

    public PlaylistFragmentListAdapter(Context mContext, ArrayList<RowItem> all){
        super(mContext, R.layout.custom_list_view, all);
        arrayList = all;
        context = mContext;
        options =  new BitmapFactory.Options();
        getCustomWallapaer();
        // One checkbox flag per position, sized to the list when the adapter is constructed and
        // again whenever songs are added or removed.
        enabled = new boolean[arrayList.size()];
    }

    @Override
    public void notifyDataSetChanged() {
        // Any change, including those from ArrayAdapter's own add and remove, resets every
        // checkbox flag to false and resizes the array to the new list size.
        enabled = new boolean[arrayList.size()];
        super.notifyDataSetChanged();
    }

    public void getCustomWallapaer(){
        // Uses the bitmap held statically by MainActivity as the fallback row icon.
        defaultImage = MainActivity.defaultImage;
    }

    /**
     * Decodes a drawable resource in two passes. The first pass reads only its dimensions,
     * MainActivity.calculateInSampleSize picks a subsampling factor for the requested size, and
     * the second pass decodes at that factor.
     */
    public Bitmap decodeSampledBitmapFromDrawable(int res, int reqWidth, int reqHeight) {

        // First decode with inJustDecodeBounds=true to check dimensions
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), res, options);
        // Calculate inSampleSize
        options.inSampleSize = MainActivity.calculateInSampleSize(options, reqWidth, reqHeight);
        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        Log.d("mohit", "mohit selected value is :  " + options.outWidth +"  "+ options.outHeight);
        return BitmapFactory.decodeResource(context.getResources(), res, options);
    }

    static class ViewHolderClass {
        TextView name;
        ImageView image;
        TextView artist;
        CheckBox checkBox;

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolderClass viewHolder;
        if (convertView == null) {
            LayoutInflater mLayoutInfleter = (LayoutInflater) context. getSystemService(Context. LAYOUT_INFLATER_SERVICE);
            convertView = mLayoutInfleter.inflate(R.layout.custom_list_view, null);
            viewHolder = new ViewHolderClass();
            viewHolder.image = convertView.findViewById(R.id.icon);
            viewHolder.name = convertView.findViewById(R.id.name);
            viewHolder.artist = convertView.findViewById(R.id.artist);
            viewHolder.checkBox = convertView.findViewById(R.id.checkbox);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolderClass)convertView.getTag();
        }
        final RowItem obj = arrayList.get(position);
        if (viewHolder.image != null) {
            if (obj.getSongIcon() !=null) {
                viewHolder.image.setImageBitmap(obj.getSongIcon());
            } else {
                viewHolder.image.setImageBitmap(defaultImage);
            }
        }
        viewHolder.name.setText(obj.getSongName());
        if (obj.getSongArtist() !=null) {
            viewHolder.artist.setText(obj.getSongArtist());
        } else {
            // A null artist is shown as the literal text <unknown>.
            viewHolder.artist.setText("<unknown>");
        }
        if (PlaylistFragmentList.checkboxCheck == true){
            viewHolder.checkBox.setVisibility(View.VISIBLE);
        } else {
            viewHolder.checkBox.setVisibility(View.GONE);
        }
        // The listener is replaced before setChecked so that a recycled row does not write into
        // the flag of the position it showed before. setChecked then fires the new listener with
        // the same value.
        viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                enabled[position] = isChecked;
            }
        });
        viewHolder.checkBox.setChecked(enabled[position]);
        return convertView;
    }
}
