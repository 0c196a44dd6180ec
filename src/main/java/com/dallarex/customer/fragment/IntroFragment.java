/*
 * Fragment for one intro page that shows a title, a description and an image taken from its
 * argument Bundle. getInstance packs the three values, setArguments copies them into fields, and
 * onViewCreated binds them to the inflated views.
 */
package com.dallarex.customer.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallarex.customer.R;

public class IntroFragment extends Fragment {

    private String title;
    private String desc;
    private int imageResId;
    private ImageView imageView;
    private TextView titleTextView;
    private TextView descTextView;

    public static Fragment getInstance(String title, String desc, int resId) {
        IntroFragment fragment = new IntroFragment();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("desc", desc);
        bundle.putInt("resId", resId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void setArguments(@Nullable Bundle args) {
        super.setArguments(args);
        title = args.getString("title", "");
        desc = args.getString("desc", "");
        imageResId = args.getInt("resId", 0);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_intro, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleTextView = view.findViewById(R.id.title_textView);
        descTextView = view.findViewById(R.id.desc_textView);
        imageView = view.findViewById(R.id.imageView);
        titleTextView.setText(title);
        descTextView.setText(desc);
        // An image id of 0, the default, is passed on to setImageResource unchanged.
        imageView.setImageResource(imageResId);
    }
}
