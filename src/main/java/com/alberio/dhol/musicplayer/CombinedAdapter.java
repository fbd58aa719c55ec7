/*
 * Draws search results of three kinds, songs, artists and albums, as rows of custom_list_view.
 * Each CombinedItem's searchMatch picks the kind, which decides the row's picture, title and
 * second line, and every occurrence of the item's query text in the title is colored blue. Rows
 * are recycled through a ViewHolderClass kept in each view's tag.
 */
package com.alberio.dhol.musicplayer;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CombinedAdapter extends ArrayAdapter {

    ArrayList<CombinedItem> arrayList;
    Context context;
    Filter filter;
    BitmapFactory.Options options;
    SharedPreferences sharedPreferences;
    Bitmap defaultImage;

    /**
     * The list is shared with ArrayAdapter, so the count it reports and the entries getView reads
     * come from the same object.
     */
    public CombinedAdapter(Context mContext, ArrayList<CombinedItem> arrayList) {
        super(mContext, R.layout.custom_list_view, arrayList);
        this.arrayList = arrayList;
        this.context = mContext;
        options = new BitmapFactory.Options();
        getCustomWallapaer();
    }

    public void getCustomWallapaer() {
        defaultImage = MainActivity.defaultImage;
    }

    /**
     * Bounds first, sample size from MainActivity.calculateInSampleSize, then the real decode; the
     * log line prints the full-size dimensions found by the bounds pass.
     */
    public Bitmap decodeSampledBitmapFromDrawable(int resId, int reqWidth, int reqHeight) {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), resId, options);

        // Calculate inSampleSize
        options.inSampleSize = MainActivity.calculateInSampleSize(options, reqWidth, reqHeight);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        Log.d("alex", "alex selected value is :  " + options.outWidth + "  " + options.outHeight);
        return BitmapFactory.decodeResource(context.getResources(), resId, options);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater;
        ViewHolderClass holder;

        if (convertView == null) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.custom_list_view, null);
            holder = new ViewHolderClass();

            holder.image = convertView.findViewById(R.id.icon);
            holder.name = convertView.findViewById(R.id.name);
            holder.artist = convertView.findViewById(R.id.artist);

            convertView.setTag(holder);

        } else
            holder = (ViewHolderClass) convertView.getTag();

        CombinedItem currentObject = arrayList.get(position);

        // 0 is a song, 1 an artist, 2 an album. A missing picture for the chosen kind, or any
        // other searchMatch value, falls back to defaultImage, so a recycled row never keeps the
        // previous item's picture.
        if (holder.image != null) {
            if ((currentObject.searchMatch == 0) && (currentObject.getSongIcon() != null)) {
                holder.image.setImageBitmap(currentObject.getSongIcon());
            } else if ((currentObject.searchMatch == 1) && (currentObject.getArtistImage() != null)) {
                holder.image.setImageBitmap(currentObject.getArtistImage());
            } else if ((currentObject.searchMatch == 2) && (currentObject.getAlbumImage() != null)) {
                holder.image.setImageBitmap(currentObject.getAlbumImage());
            } else {
                holder.image.setImageBitmap(defaultImage);
            }
        }


        Spannable wordtoSpan;
        String text;

        // The title for the chosen kind must be non-null, because the lowercase call below throws
        // on null text; a searchMatch outside 0 to 2 gives an empty title.
        if (currentObject.searchMatch == 0) {
            text = currentObject.getSongName();
            wordtoSpan = new SpannableString(text);
        } else if (currentObject.searchMatch == 1) {
            text = currentObject.getArtistName();
            wordtoSpan = new SpannableString(text);
        } else if (currentObject.searchMatch == 2) {
            text = currentObject.getAlbumName();
            wordtoSpan = new SpannableString(text);
        } else {
            text = "";
            wordtoSpan = new SpannableString(text);
        }

        // highlight every occurrence of the query text
        Pattern pattern = Pattern.compile(Pattern.quote(currentObject.queryRequest.toLowerCase()));
        Matcher matcher = pattern.matcher(text.toLowerCase());

        int characterLoc;

        while (matcher.find()) {
            characterLoc = matcher.start();
            wordtoSpan.setSpan(new ForegroundColorSpan(Color.BLUE), characterLoc, characterLoc + currentObject.queryRequest.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        holder.name.setText(wordtoSpan);
        // For a song with a null artist, or a searchMatch outside 0 to 2, the second line is
        // cleared, so a recycled row shows nothing of its earlier item.
        if ((currentObject.searchMatch == 0) && (currentObject.getArtistName() != null)) {
            holder.artist.setText(currentObject.getArtistName());
        } else if (currentObject.searchMatch == 1) {
            holder.artist.setText(currentObject.getArtistTracks() + " Tracks");
        } else if (currentObject.searchMatch == 2) {
            holder.artist.setText(currentObject.getAlbumTracks() + " Tracks");
        } else {
            holder.artist.setText("");
        }

        return convertView;
    }

    static class ViewHolderClass {
        ImageView image;
        TextView name;
        TextView artist;
    }

    @Override
    public Filter getFilter() {
        return filter;
    }
}
