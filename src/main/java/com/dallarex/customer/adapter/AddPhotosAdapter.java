/*
 * Shows the chosen photo files as RecyclerView cells, plus one trailing cell that acts as the
 * add-photo button. Binding loads each file through Picasso and shows its delete icon, while the
 * trailing cell shows a fixed drawable. A tap on the trailing cell is forwarded to
 * BookingConfirmationFragment when that fragment occupies fragment_holder. A tap on a delete icon
 * removes that file from the list shared with the caller.
 */
package com.dallarex.customer.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dallarex.customer.R;
import com.dallarex.customer.fragment.BookingConfirmationFragment;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

public class AddPhotosAdapter extends RecyclerView.Adapter<AddPhotosAdapter.ViewHolder> {

     /**
      * Used to load images and, in onClick, cast to FragmentActivity to look up the current
      * fragment. It therefore has to be a FragmentActivity.
      */
     Context context;

    ArrayList<File> photosArrayList;

    public AddPhotosAdapter(Context context, ArrayList<File> photosArrayList) {
        this.context = context;
        this.photosArrayList = photosArrayList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.testimageclasssingle, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        // the extra last item is the "add photo" button
        if (position == photosArrayList.size()) {

            // The add cell hides the delete icon. Because holders are recycled, the photo branch
            // sets it visible again.
            holder.ivDelete.setVisibility(View.GONE);
            holder.ivPhoto.setVisibility(View.VISIBLE);
            Picasso.with(context).load(R.drawable.current_booking_add_photo_btn_off).into(holder.ivPhoto);

        } else {

            holder.ivDelete.setVisibility(View.VISIBLE);

            // fit().centerCrop() fills the cell without distortion, cropping whatever overflows.
            Picasso.with(context).load(Uri.fromFile(photosArrayList.get(position))).fit().centerCrop().into(holder.ivPhoto);
        }
    }

    @Override
    public int getItemCount() {
        // Three files give four items, and index 3 is the add cell.
        return photosArrayList.size() + 1;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView ivPhoto, ivDelete;

        public ViewHolder(View view) {
            super(view);

            ivPhoto = (ImageView) view.findViewById(R.id.imageview);
            ivDelete = (ImageView) view.findViewById(R.id.ivdelete);

            ivPhoto.setOnClickListener(this);
            ivDelete.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {

            // The fragment is looked up on each click, so the add request reaches whichever
            // fragment holds fragment_holder at that moment.
            Fragment fragment = ((FragmentActivity) context).getSupportFragmentManager()
                    .findFragmentById(R.id.fragment_holder);

            switch (view.getId()) {
                case R.id.imageview:
                    // Tapping a photo thumbnail does nothing. Only the cell at index
                    // photosArrayList.size() asks the fragment for a new image.
                    if (getAdapterPosition() == photosArrayList.size()) {
                        if (fragment instanceof BookingConfirmationFragment) {
                            ((BookingConfirmationFragment) fragment).addNewImage();
                        }
                    }
                    break;

                case R.id.ivdelete:
                    // The file is removed from the caller's own list, so the caller sees the
                    // deletion. notifyItemRemoved lets the RecyclerView animate it and shift the
                    // add cell up.
                    photosArrayList.remove(getAdapterPosition());
                    notifyItemRemoved(getAdapterPosition());
                    break;
                default:
            }
        }
    }
}
