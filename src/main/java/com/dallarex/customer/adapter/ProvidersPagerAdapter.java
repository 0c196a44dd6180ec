/*
 * Serves a fixed list of fragments to a pager, and gives each page the title at the same index.
 */
package com.dallarex.customer.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

/**
 * Pages of given fragments with their tab titles, by position.
 */
public class ProvidersPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * The two lists are used in parallel by position, and the caller keeps them.
     */
    private ArrayList<Fragment> fragments;
    private ArrayList<CharSequence> titles;

    public ProvidersPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments, ArrayList<CharSequence> titles) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        // The page count comes from the fragments alone, so titles needs at least as many entries.
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
