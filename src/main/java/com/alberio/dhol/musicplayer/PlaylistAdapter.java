/*
 * Fills each row of a playlist list from a PlayListItem, and reuses recycled rows through a
 * ViewHolderClass stored as the view's tag. Position 0 acts as an add tile: it shows an add icon
 * over a random two-colour vertical gradient and has no checkbox. Every other row shows its item's
 * bitmap cropped, with a checkbox only while PlaylistFragment.checkboxCheck is set. Because views
 * are recycled, each bind resets the scale type, background and checkbox visibility for both kinds
 * of row.
 */
package com.alberio.dhol.musicplayer;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Random;

public class PlaylistAdapter extends ArrayAdapter {

    Context context;
    ArrayList<PlayListItem> arrayList;

    public PlaylistAdapter(Context mContext, ArrayList<PlayListItem> al) {
        super(mContext, 0, al);
        context = mContext;
        arrayList = al;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolderClass viewHolderClass = null;

        if (convertView == null) {

            // inflate a new row and cache its child views in the holder
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.playlist_view, parent, false);

            viewHolderClass = new ViewHolderClass();

            viewHolderClass.playlistImage = convertView.findViewById(R.id.playlist_image);
            viewHolderClass.playlistName = convertView.findViewById(R.id.playlist_name);
            viewHolderClass.playlistTracks = convertView.findViewById(R.id.playlist_tracks);;
            viewHolderClass.playlistCheckbox = convertView.findViewById(R.id.playlist_checkbox);

            convertView.setTag(viewHolderClass);
        } else
            viewHolderClass = (ViewHolderClass) convertView.getTag();

        viewHolderClass.playlistName.setPadding(10, 0, 0, 0);
        PlayListItem item = arrayList.get(position);
        viewHolderClass.playlistName.setText(item.getPlaylistName());
        // For a negative count the text view is left as it was, including any text from the row
        // this view was last used for.
        if (item.getPlaylistTracks() >= 0) {
            viewHolderClass.playlistTracks.setText(String.valueOf(item.getPlaylistTracks()));
        }

        // For position 0 this bitmap is replaced just below by the add icon resource.
        viewHolderClass.playlistImage.setImageBitmap(item.getPlaylistImage());

        // Checkbox visibility is set on every bind, so a recycled view never carries the previous
        // row's state.
        if (PlaylistFragment.checkboxCheck && position != 0) {
            viewHolderClass.playlistCheckbox.setVisibility(View.VISIBLE);
        } else
            viewHolderClass.playlistCheckbox.setVisibility(View.GONE);

        if (position == 0) {
            viewHolderClass.playlistImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            // The grey icon is shown while checkboxes are visible.
            if (PlaylistFragment.checkboxCheck) {
                viewHolderClass.playlistImage.setImageResource(R.drawable.add_grey);
            } else
                viewHolderClass.playlistImage.setImageResource(R.drawable.add);
            // A new Random on each bind means the add tile's gradient changes every time row 0 is
            // redrawn.
            Random rnd = new Random();
            int colorRandom1 = Color.argb(255, rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256));
            int colorRandom2 = Color.argb(255, rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256));

            // The second colour is redrawn once if both match, so a single flat fill becomes
            // unlikely.
            if (colorRandom1 == colorRandom2)
                colorRandom2 = Color.argb(255, rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256));

            GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{colorRandom1, colorRandom2});
            viewHolderClass.playlistImage.setBackground(gd);
        } else {
            // A recycled add tile drops its scaling and gradient.
            viewHolderClass.playlistImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            viewHolderClass.playlistImage.setBackground(null);
        }

        return convertView;
    }

    /**
     * Caches a row's child views so that getView does not look them up on every bind.
     */
    static class ViewHolderClass {
        ImageView playlistImage;
        TextView playlistName;
        TextView playlistTracks;
        CheckBox playlistCheckbox;
    }
}
