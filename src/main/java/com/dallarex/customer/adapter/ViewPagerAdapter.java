/*
 * Pages through a list of image strings, creating an ImageGalleryFragment for each page from the
 * string at that position. FragmentStatePagerAdapter destroys fragments for pages that leave the
 * window and keeps only their saved state.
 */
package com.dallarex.customer.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.dallarex.customer.ImageGalleryFragment;

import java.util.ArrayList;

public class ViewPagerAdapter extends FragmentStatePagerAdapter {

    private ArrayList<String> images;

    public ViewPagerAdapter(FragmentManager fm, ArrayList<String> images) {
        super(fm);
        this.images =  images;
    }

    @Override
    public Fragment getItem(int position) {
        // The pager calls this whenever a page needs a new fragment, including after an earlier
        // one was destroyed.
        return ImageGalleryFragment.getInstance(images.get(position));
    }

    @Override
    public int getCount() {
        return images.size();
    }
}
