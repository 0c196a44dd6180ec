/*
 * Shows a list of reviews, each with the reviewer's name, the review text, a rating bar and a
 * round avatar loaded through Picasso. The avatar size is worked out once in the constructor from
 * Scaler factors. Rows with no picture path show a default avatar.
 */
package com.dallarex.customer.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dallarex.customer.R;
import com.dallarex.customer.model.MasterReview;
import com.dallarex.customer.utility.CircleTransform;
import com.dallarex.customer.utility.Scaler;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ReviewAdapter extends RecyclerView.Adapter<ReviewAdapter.ViewHolder> {

    Context context;
    ArrayList<MasterReview> masterReviewArrayList;
    /**
     * Scaling factors read once at construction; index 0 scales width and index 1 scales height.
     */
    private double size[];
    private double heightImg;
    private double widthImg;

    public ReviewAdapter(Context context, ArrayList<MasterReview> masterReviewArrayList) {
        this.context = context;
        this.masterReviewArrayList = masterReviewArrayList;
        size = Scaler.getScalingFactor(context);
        // Avatar is 20 scaled units in each direction.
        heightImg = size[1] * 20;
        widthImg = size[0] * 20;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.docreviewdtl, viewGroup, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        viewHolder.partnerName.setText(masterReviewArrayList.get(i).getBy());
        viewHolder.reviewText.setText(masterReviewArrayList.get(i).getReview());
        // The rating string must parse as a float.
        float floatR = Float.parseFloat(masterReviewArrayList.get(i).getRating());
        viewHolder.reviewRating.setRating(floatR);
        // Only spaces are encoded as %20 before loading; other characters in the path pass
        // unchanged.
        if(!masterReviewArrayList.get(i).getPatPic().equals("")){
            Picasso.with(context).load(masterReviewArrayList.get(i).getPatPic().replace(" ", "%20"))
                    .resize((int) widthImg, (int) heightImg).transform(new CircleTransform()).into(viewHolder.reviewImageView);
        } else {
            // Cancels a load still pending from this view's earlier row, so it cannot overwrite
            // the default avatar.
            Picasso.with(context).cancelRequest(viewHolder.reviewImageView);
            viewHolder.reviewImageView.setImageResource(R.drawable.default_avatar);
        }
    }

    @Override
    public int getItemCount() {
        // One row per review.
        return masterReviewArrayList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView reviewImageView;
        private TextView partnerName;
        private TextView reviewText;
        private RatingBar reviewRating;

        /**
         * View lookups are done once per inflated row.
         */
        public ViewHolder(View v) {
            super(v);
            reviewImageView = v.findViewById(R.id.reviewimage);
            partnerName = v.findViewById(R.id.reviewname);
            reviewText = v.findViewById(R.id.revtext);
            reviewRating = v.findViewById(R.id.doctreviewrat);
        }
    }
}
