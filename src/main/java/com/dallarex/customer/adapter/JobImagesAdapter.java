/*
 * Shows a list of image URLs as thumbnails. Each thumbnail is resized to 70 units scaled by the
 * factors from Scaler. Tapping a thumbnail opens a borderless dialog that loads the same URL at
 * full size. The URL travels from the bind step to the click handler through the ImageView's tag,
 * and null or empty entries leave an empty, untagged cell.
 */
package com.dallarex.customer.adapter;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.dallarex.customer.R;
import com.dallarex.customer.utility.Scaler;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class JobImagesAdapter extends RecyclerView.Adapter<JobImagesAdapter.ViewHolder> {
    private Context context;
    private ArrayList<String> jobImageArrayList;
    /**
     * Scaling factors from Scaler: index 0 sizes the width and index 1 the height.
     */
    private double[] size;
    private double widthImg;
    private double heightImg;

    private Dialog dialog;

    public JobImagesAdapter(Context context, ArrayList<String> jobImageArrayList) {
        this.context = context;
        this.jobImageArrayList = jobImageArrayList;
        size = Scaler.getScalingFactor(context);
        // For factors 1.5 and 2.0 the thumbnails are resized to 105 by 140 pixels.
        widthImg = size[0] * 70;
        heightImg = size[1] * 70;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.doctor_image, parent, false);
        final ViewHolder holder = new ViewHolder(view);
        // Set once per holder; the URL is read from the tag at click time, so it follows the
        // holder's current binding.
        holder.jobImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String imageUrl = (String) view.getTag();
                showBigImage(imageUrl);
            }
        });

        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // Null or empty entries are neither tagged nor loaded; a recycled row drops its old image.
        if (jobImageArrayList.get(position) != null && !jobImageArrayList.get(position).equals("")) {
            // The tag stores the URL as given, while the load below swaps spaces for %20. The
            // dialog is therefore handed the unmodified string.
            holder.jobImageView.setTag(jobImageArrayList.get(position));
            Picasso.with(context).load(jobImageArrayList.get(position).replace(" ", "%20"))
                    .resize((int) widthImg, (int) heightImg)
                    .into(holder.jobImageView);
        } else {
            // Cancelling the pending load keeps a request from the holder's previous binding from
            // filling this cell.
            Picasso.with(context).cancelRequest(holder.jobImageView);
            holder.jobImageView.setTag(null);
            holder.jobImageView.setImageDrawable(null);
        }
    }

    public void showBigImage(String image) {
        // A new dialog is built for every tap, and the field keeps only the latest one.
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_dialog_imageview);
        // Touching outside closes the dialog; the transparent background leaves only the image
        // visible.
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        ImageView imageView = dialog.findViewById(R.id.ivBigImage);
        Picasso.with(context).load(image).into(imageView);
        dialog.show();
    }

    @Override
    public int getItemCount() {
        return jobImageArrayList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView jobImageView;

        public ViewHolder(View itemView) {
            super(itemView);
            jobImageView = itemView.findViewById(R.id.ivmainjob);
        }
    }

}
