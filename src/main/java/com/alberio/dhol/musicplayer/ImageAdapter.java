/*
 * Adapts an array of drawable resource ids to a RecyclerView of fixed-height image cells, which
 * are built in code rather than inflated from a layout. A caller registers one
 * CustomClickImageAdapter. Each ViewHolder makes itself its view's click listener and forwards the
 * tapped cell's adapter position, so the listener can index the same array.
 */
package com.alberio.dhol.musicplayer;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Grid of the default album art choices in the drawer. Each cell shows one drawable; a tap is
 * reported with the cell's position.
 */
public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ViewHolder> {

    Context context;
    Integer[] images;
    CustomClickImageAdapter customClickImageAdapter;

    public ImageAdapter(Context context, Integer[] images) {
        this.context = context;
        this.images = images;
    }

    public interface CustomClickImageAdapter {
        void onItemClickCustom(int position, View v);
    }

    public void setCustomOnItemClickListener(CustomClickImageAdapter listener) {
        customClickImageAdapter = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView imageView = new ImageView(context);
        // 110 dp converted to pixels: at density 2.0 a cell is 220 px tall, and the cast drops any
        // fraction.
        int size = (int) (110 * context.getResources().getDisplayMetrics().density);
        imageView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setPadding(4, 4, 4, 4);
        return new ViewHolder(imageView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.image.setImageResource(images[position]);
    }

    @Override
    public int getItemCount() {
        return images.length;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView image;

        public ViewHolder(ImageView view) {
            super(view);
            image = view;
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Taps made before a listener is set are dropped. getAdapterPosition can be
            // NO_POSITION (-1) for an item already removed, and that value is passed on unchanged.
            if (customClickImageAdapter != null) {
                customClickImageAdapter.onItemClickCustom(getAdapterPosition(), v);
            }
        }
    }
}
