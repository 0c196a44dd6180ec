/*
 * Supplies a RecyclerView with one ImageView per BannerImage, building each view in code instead
 * of inflating a layout. View creation fixes the size and the top, bottom and end margins from
 * dimension resources. Binding sets only the start margin and has Picasso load the banner into the
 * holder's view.
 */
package com.dallarex.customer.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dallarex.customer.R;
import com.dallarex.customer.model.BannerImage;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * this adapter is used by the RecyclerView in the ad slider
 *
 */
public class AdSliderBannerAdapter extends RecyclerView.Adapter<AdSliderBannerAdapter.ViewHolder> {

    /**
     * Held by reference and read directly by the item count and binding. Changes the caller makes
     * show up only after the RecyclerView is notified.
     */
    private final ArrayList<BannerImage> bannerImages;

    public AdSliderBannerAdapter(ArrayList<BannerImage> bannerImages) {
        this.bannerImages = bannerImages;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        Context context = parent.getContext();

        ImageView imageView = new ImageView(context);

        // Width and height come from banner_image_width and banner_image_height. The margin
        // resource is used for top, bottom and end, so neighbouring banners are spaced by one
        // margin.
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(
                context.getResources().getDimensionPixelSize(R.dimen.banner_image_width),
                context.getResources().getDimensionPixelSize(R.dimen.banner_image_height));
        params.setMargins(0, context.getResources().getDimensionPixelSize(R.dimen.banner_image_margin), 0,
                context.getResources().getDimensionPixelSize(R.dimen.banner_image_margin));
        params.setMarginEnd(context.getResources().getDimensionPixelSize(R.dimen.banner_image_margin));

        imageView.setLayoutParams(params);

        return new ViewHolder(imageView);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) viewHolder.bannerImageView.getLayoutParams();
        // Only position 0 gets a start margin, so the row opens with a leading gap while later
        // items rely on the previous item's end margin. The reset to 0 is needed because a
        // recycled view may last have been bound at position 0.
        if (i == 0) {
            layoutParams.setMarginStart(viewHolder.bannerImageView.getContext().getResources().getDimensionPixelSize(R.dimen.banner_image_margin));
        } else {
            layoutParams.setMarginStart(0);
        }

        // The stored image URL is appended to a fixed base path. The placeholder drawable shows
        // until loading finishes, and fit() scales the picture to the view's measured size.
        Picasso.with(viewHolder.bannerImageView.getContext())
                .load("https://images.example/pics/" + bannerImages.get(i).getImageURL())
                .placeholder(R.drawable.banner_placeholder)
                .fit()
                .into(viewHolder.bannerImageView);
    }

    @Override
    public int getItemCount() {
        return bannerImages.size();
    }

    /**
     * Wraps the bare ImageView that forms the whole item view.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView bannerImageView;

        public ViewHolder(ImageView bannerImageView) {
            super(bannerImageView);
            this.bannerImageView = bannerImageView;
        }
    }
}
