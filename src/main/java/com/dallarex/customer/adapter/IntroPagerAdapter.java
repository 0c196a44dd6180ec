/*
 * Supplies one IntroFragment per intro page, taking its title, description and image id from three
 * parallel resource arrays. The arrays are loaded once in the constructor. The page count comes
 * from the titles array, so the other two arrays need at least as many entries.
 */
package com.dallarex.customer.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.dallarex.customer.R;
import com.dallarex.customer.fragment.IntroFragment;

/**
 * Adapter for holding the intro details
 */

public class IntroPagerAdapter extends FragmentStatePagerAdapter {
    private String[] titlesArr;
    private String[] descArr;
    private TypedArray imagesResArr;

    public IntroPagerAdapter(Context context, FragmentManager fragmentManager) {
        super(fragmentManager);

        titlesArr = context.getResources().getStringArray(R.array.intro_titles);
        descArr = context.getResources().getStringArray(R.array.intro_descs);
        // The TypedArray is kept for the adapter's lifetime because getItem reads from it for
        // every page it builds.
        imagesResArr = context.getResources().obtainTypedArray(R.array.intro_images_resIds);
    }

    @Override
    public Fragment getItem(int i) {
        String title = titlesArr[i];
        String desc = descArr[i];
        // An entry with no resource id yields -1, which is then passed to the fragment.
        int imageResId = imagesResArr.getResourceId(i,-1);

        return IntroFragment.getInstance(title,desc,imageResId);
    }

    @Override
    public int getCount() {
        return titlesArr.length;
    }
}
