/*
 * Feeds a list of RowItem records to a RecyclerView using the custom_list_view row layout, showing
 * each item's icon, title and artist. Row clicks are passed to a MyClickListener with the holder's
 * position. addItem and deleteItem change the shared list at an index and tell the RecyclerView
 * about that one change.
 */
package com.alberio.dhol.musicplayer;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class CustomAdapter extends RecyclerView.Adapter<CustomAdapter.MyViewHolder> {

    ArrayList<RowItem> arrayList;
    Context context;
    BitmapFactory.Options options;
    SharedPreferences sharedPreferences;
    Bitmap defaultImage;
    /**
     * Each adapter holds its own listener, which goes with the adapter.
     */
    MyClickListener myClickListener;

    public CustomAdapter(Context mContext, ArrayList<RowItem> arrayList) {
        this.arrayList = arrayList;
        this.context = mContext;
        options = new BitmapFactory.Options();
        getCustomWallapaer();
    }

    public void getCustomWallapaer() {
        defaultImage = MainActivity.defaultImage;
    }

    /**
     * Must be called before the first row is clicked, since onClick calls the listener without a
     * null check.
     */
    public void setCustomOnItemClickListener(MyClickListener myClickListener) {
        Log.d("alex", "alex recycler view setCustomOnItemClickListener");
        this.myClickListener = myClickListener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.custom_list_view, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        RowItem currentObject = arrayList.get(position);

        // A null icon falls back to defaultImage, so a rebound holder never keeps the previous
        // item's picture.
        if (currentObject.getSongIcon() != null) {
            holder.image.setImageBitmap(currentObject.getSongIcon());
        } else {
            holder.image.setImageBitmap(defaultImage);
        }
        holder.artist.setText(currentObject.getSongArtist());
        holder.name.setText(currentObject.getSongName());
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView image;
        TextView name;
        TextView artist;

        public MyViewHolder(View view) {
            super(view);

            image = view.findViewById(R.id.icon);
            name = view.findViewById(R.id.name);
            artist = view.findViewById(R.id.artist);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            Log.d("alex", "alex recycler view onClick");
            // getPosition reports where this holder currently sits in the list; with no listener
            // set this line throws NullPointerException.
            myClickListener.onItemClickCustom(getPosition(), v);
        }
    }

    /**
     * The item is inserted at index, the position that notifyItemInserted announces.
     */
    public void addItem(RowItem dataObj, int index) {
        arrayList.add(index, dataObj);
        notifyItemInserted(index);
    }

    /**
     * index must lie within 0 to size-1, or ArrayList.remove throws before any notification.
     * Without the notify, the RecyclerView would be out of step with the shared list.
     */
    public void deleteItem(int index) {
        arrayList.remove(index);
        notifyItemRemoved(index);
    }

    /**
     * Receives the holder position and the clicked row view.
     */
    public interface MyClickListener {
        public void onItemClickCustom(int adapterPosition, android.view.View v);
    }
}
