/*
 * Renders a strip of blocks of a single kind, chosen by the type string given at construction.
 * getItemViewType ignores the position, so every row shares one code: 1 categories, 2 groups, 4
 * company, 5 companies, and 3 (a banner) for anything else. onCreateViewHolder picks the layout,
 * sizing and click listener for that code. onBindViewHolder loads the image from a folder chosen
 * by the code, sets the name and the soon badge, and sets margins by position. The bind step
 * stores the position as the view's tag, and the click listeners read it back to pass the tapped
 * item, the code and categoryId to OnBlockItemClickListener.
 */
package com.dallarex.customer.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallarex.customer.R;
import com.dallarex.customer.interfaces.OnBlockItemClickListener;
import com.dallarex.customer.model.Items;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ItemsOfBlocksAdapter extends RecyclerView.Adapter<ItemsOfBlocksAdapter.ViewHolder> {

    private ArrayList<Items> itemsArrayList;
    private Context context;
    private String categoryId;
    private String type;
    /**
     * Computed only for codes 1 and 5; for the other codes both stay 0.
     */
    private int cellWidth, cellHeight;
    private OnBlockItemClickListener onBlockItemClickListener;

    public ItemsOfBlocksAdapter(Context context, ArrayList<Items> itemsArrayList, String type,
                                OnBlockItemClickListener onBlockItemClickListener, String categoryId) {
        this.itemsArrayList = itemsArrayList;
        this.context = context;
        this.type = type;
        this.categoryId = categoryId;
        this.onBlockItemClickListener = onBlockItemClickListener;
        //calculate size of category item from the screen width
        if (getItemViewType(0) == 1 || getItemViewType(0) == 5) {
            DisplayMetrics metrics = new DisplayMetrics();
            ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
            cellWidth = (int) (metrics.widthPixels * 0.303);
            cellHeight = (int) (metrics.widthPixels * 0.3443);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;

        if (viewType == 1) {//categories
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.category_item_blocks_view, parent, false);
            //square cell sized from the calculated cell width
            RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(cellWidth, cellWidth);
            view.setLayoutParams(layoutParams);
            // The tag is the position stored in onBindViewHolder, so the item is looked up at tap
            // time, not when the view is created.
            view.setOnClickListener(v -> onBlockItemClickListener.onItemClickListener(1, itemsArrayList.get((Integer) v.getTag()), categoryId));

        } else if (viewType == 2) {//groups
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.group_item_blocks_view, parent, false);
            view.setOnClickListener(v -> onBlockItemClickListener.onItemClickListener(2, itemsArrayList.get((Integer) v.getTag()), categoryId));

        } else if (viewType == 5) {//companies
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.category_item_blocks_view, parent, false);
            //square cell sized from the calculated cell width
            RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(cellWidth, cellWidth);
            view.setLayoutParams(layoutParams);
            view.setOnClickListener(v -> onBlockItemClickListener.onItemClickListener(5, itemsArrayList.get((Integer) v.getTag()), categoryId));

        } else if (viewType == 4) {//company
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.group_item_blocks_view, parent, false);
            view.setOnClickListener(v -> onBlockItemClickListener.onItemClickListener(4, itemsArrayList.get((Integer) v.getTag()), categoryId));

        } else {//banner
            // Banners get no click listener.
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.banner_item_blocks_view, parent, false);
        }

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        String url;
        // Codes 4 and 5 load from their own subfolders; every other code uses the base pics
        // folder.
        switch (getItemViewType(position)) {
            case 4:
                url = "https://api.provider.example/pics/" + "companies_categories/";
                break;

            case 5:
                url = "https://api.provider.example/pics/" + "companies/";
                break;

            default:
                url = "https://api.provider.example/pics/";
                break;
        }

        // fit() defers loading until the ImageView is measured, then sizes the image to it.
        Picasso.with(context)
                .load(url + itemsArrayList.get(position).getImage())
                .fit()
                .into(holder.ivCategory);

        // Banners (code 3) get no name text.
        if (getItemViewType(position) != 3) {
            holder.tvCategory.setText(itemsArrayList.get(position).getName());
        }

        // Read back by the click listeners set in onCreateViewHolder.
        holder.parent.setTag(position);

        /*
        * Display Soon Badge for categories || companies
        * */

        if (getItemViewType(position) == 1 || getItemViewType(position) == 5) {
            // Only codes 1 and 5 touch the badge. A soon value of 1 shows it, and any other value
            // hides it.
            if (itemsArrayList.get(position).getSoon() == 1) {
                holder.ivSoon.setVisibility(View.VISIBLE);
            } else {
                holder.ivSoon.setVisibility(View.GONE);
            }
        }

        /*
         * layout_params to enable margins between items
         * */

        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) holder.parent.getLayoutParams();

        // if first item
        if (position == 0) {
            // For categories, the first item gets the edge margin at its start and the between
            // margin at its end, middle items get 0 and the between margin, and the last item gets
            // 0 and the edge margin. With a single item only this first-item branch runs, so its
            // end margin is the between margin.
            if (getItemViewType(position) == 1 || getItemViewType(position) == 5) {
                layoutParams.setMarginStart(context.getResources().getDimensionPixelSize(R.dimen.block_category_margin_start_end));
                layoutParams.setMarginEnd(context.getResources().getDimensionPixelSize(R.dimen.block_category_margin_between));
            } else if (getItemViewType(position) == 2 || getItemViewType(position) == 4) {
                layoutParams.setMarginStart(context.getResources().getDimensionPixelSize(R.dimen.block_service_margin));
                layoutParams.setMarginEnd(context.getResources().getDimensionPixelSize(R.dimen.block_service_margin));
            } else {
                layoutParams.setMarginStart(context.getResources().getDimensionPixelSize(R.dimen.banner_image_margin));
                layoutParams.setMarginEnd(context.getResources().getDimensionPixelSize(R.dimen.banner_image_margin));
            }

        } else if (position == itemsArrayList.size() - 1) {// if last item
            if (getItemViewType(position) == 1 || getItemViewType(position) == 5) {
                // Start margins are reset to 0 because a recycled holder may have last been bound
                // as the first item.
                layoutParams.setMarginStart(0);
                layoutParams.setMarginEnd(context.getResources().getDimensionPixelSize(R.dimen.block_category_margin_start_end));
            } else if (getItemViewType(position) == 2 || getItemViewType(position) == 4) {
                layoutParams.setMarginStart(0);
                layoutParams.setMarginEnd(context.getResources().getDimensionPixelSize(R.dimen.block_service_margin));
            } else {
                layoutParams.setMarginStart(0);
                layoutParams.setMarginEnd(context.getResources().getDimensionPixelSize(R.dimen.banner_image_margin));
            }
        } else { // if middle items
            if (getItemViewType(position) == 1 || getItemViewType(position) == 5) {
                layoutParams.setMarginStart(0);
                layoutParams.setMarginEnd(context.getResources().getDimensionPixelSize(R.dimen.block_category_margin_between));
            } else if (getItemViewType(position) == 2 || getItemViewType(position) == 4) {
                layoutParams.setMarginStart(0);
                layoutParams.setMarginEnd(context.getResources().getDimensionPixelSize(R.dimen.block_service_margin));
            } else {
                layoutParams.setMarginStart(0);
                layoutParams.setMarginEnd(context.getResources().getDimensionPixelSize(R.dimen.banner_image_margin));
            }
        }

        // Reassigning the params makes the view lay out again with the new margins.
        holder.parent.setLayoutParams(layoutParams);
    }

    @Override
    public int getItemCount() {
        return itemsArrayList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A null type would make this String switch throw a NullPointerException.
        switch (this.type) {
            case "categories":
                return 1;
            case "groups":
                return 2;
            case "company":
                return 4;
            case "companies":
                return 5;
            default:
                return 3;
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * The whole item view; it carries the position tag and the margin layout params.
         */
        public View parent;
        public ImageView ivCategory, ivSoon;
        public TextView tvCategory;

        public ViewHolder(View v) {
            super(v);

            this.parent = v;
            this.ivCategory = v.findViewById(R.id.iv_cat);
            this.tvCategory = v.findViewById(R.id.tv_category);
            this.ivSoon = v.findViewById(R.id.soon_badge);
        }
    }
}
