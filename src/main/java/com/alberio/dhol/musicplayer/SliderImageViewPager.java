/*
 * Supplies one ViewPager page per song in the shared DataMainFragment list, each showing that
 * song's icon. getCount reads the current list size from the DataMainFragment singleton and raises
 * notifyDataSetChanged when it differs from the last count it returned. instantiateItem first
 * loads the row's icon into the shared actualImage field through actualNameArtistImage, then
 * inflates slider_image and fills it. A small icon is shown sharp in a second view over a blurred
 * copy that fills the page.
 */
package com.alberio.dhol.musicplayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

// Api getCount , isViewFromObject , instantiateItem , destroyItem;

public class SliderImageViewPager extends PagerAdapter {

    LayoutInflater inflater;
    Context mContext;
    Bitmap actualImage;
    String actualImageString;
    DataMainFragment dataMainFragment;
    /**
     * Last count returned by getCount; it starts at 0, so the first non-empty list also triggers a
     * change notification.
     */
    int storedSize;

    public SliderImageViewPager(Context mContext) {
        inflater = LayoutInflater.from(mContext);
        this.mContext = mContext;
    }

    @Override
    public int getCount() {
        if (dataMainFragment == null)
            dataMainFragment = DataMainFragment.getInstance();
        int size = dataMainFragment.getListCount();
        // For example, if the list grows from 10 to 12 songs, storedSize becomes 12, observers are
        // notified, and 12 is returned.
        if (storedSize != size) {
            storedSize = size;
            notifyDataSetChanged(); // If there is change in size of data of our
            // main fragment
        }
        Log.d("arlo", "arlo FATAL SliderImageViewPager size is : " + size);
        return storedSize;

    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page's key object is its inflated layout itself, so a view matches only its own
        // key.
        return view.equals(object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View myImageLayout = inflater.inflate(R.layout.slider_image, container,
                false);
        ImageView myImage = myImageLayout.findViewById(R.id.image);
        ImageView mySmallImage = myImageLayout.findViewById(R.id.small_image);
        Log.d("arlo", "arlo FATAL instantiateItem SliderImageViewPager position is " + position);
        // This call only sets the actualImage field, which the lines below then read, so it must
        // come first.
        actualNameArtistImage(position);
        Log.d("arlo", "size of image are :  " + actualImage.getWidth() + "  height " + actualImage.getHeight());
        // A 200x200 icon passes this check: it is shown unblurred in small_image, and a blurred
        // copy fills the main image; a 300x200 icon fails it because its width is not under 300.
        if (actualImage.getWidth() < 300 && actualImage.getHeight() < 300) {
            mySmallImage.setVisibility(View.VISIBLE);
            mySmallImage.setImageBitmap(actualImage);
            actualImage = BlurBuilder.fastblur(actualImage, 1.1f, 7.5f);
        } else {
            mySmallImage.setVisibility(View.GONE);
        }
        myImage.setImageBitmap(actualImage);
        container.addView(myImageLayout, 0);
        return myImageLayout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    public void actualNameArtistImage(int pos) {
        if (dataMainFragment == null)
            dataMainFragment = DataMainFragment.getInstance();
        if (dataMainFragment.getArrayList() != null) {
            RowItem rowItem = dataMainFragment.getArrayList().get(pos);
            // The icon is requested at 400x400; if the list is null, actualImage keeps whatever
            // the previous call left.
            actualImage = dataMainFragment.getSongIcon(rowItem.getFilePath(), 400, 400);
            actualImageString = rowItem.getImageString();
        }
    }
}
