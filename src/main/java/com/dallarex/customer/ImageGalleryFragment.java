/*
 * Displays one image in a large ImageView. Its source string travels in the arguments bundle, so
 * it is restored when the system recreates the fragment. getInstance packs the string, onCreate
 * reads it back, and onViewCreated has Picasso load it into the view.
 */
package com.dallarex.customer;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

public class ImageGalleryFragment extends Fragment {

	private String imageResource;
	private ImageView imgSingle;

	/**
	 * Use this factory rather than the constructor, because onCreate reads the "image_source"
	 * argument that only this method sets.
	 */
	public static ImageGalleryFragment getInstance(String imageResource){
		ImageGalleryFragment imageGalleryFragment =  new ImageGalleryFragment();
		Bundle bundle = new Bundle();
		bundle.putString("image_source",imageResource);
		imageGalleryFragment.setArguments(bundle);
		return imageGalleryFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		imageResource = getArguments().getString("image_source");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {


		View rootView =inflater.inflate(R.layout.fragment_image_galllery, container, false);
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		imgSingle = view.findViewById(R.id.img_single_large);

		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 2;
		options.inDither = false;
		// Picasso loads the source asynchronously and sets the result into the view itself.
		Picasso.with(getActivity()).load(imageResource).into(imgSingle);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
