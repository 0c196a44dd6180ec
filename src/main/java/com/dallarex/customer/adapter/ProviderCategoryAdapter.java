/*
 * Shows one ItemCategoryView per category and hands it the category, its id and the click listener
 * through a Bundle. Two connector views depend on position: view_groups shows on every row but the
 * last, and view_circular only on the first.
 */
package com.dallarex.customer.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dallarex.customer.R;
import com.dallarex.customer.fragment.ItemCategoryView;
import com.dallarex.customer.interfaces.OnBlockItemClickListener;
import com.dallarex.customer.model.Category;
import com.dallarex.customer.utility.SessionManager;

import java.util.ArrayList;

public class ProviderCategoryAdapter extends RecyclerView.Adapter<ProviderCategoryAdapter.ViewHolder> {
    /**
     * Replaced by reference in the constructor and in setCategoriesDataSet.
     */
    private ArrayList<Category> categoriesDataSet = new ArrayList<>();
    private Activity context;
    private OnBlockItemClickListener onBlockItemClickListener;
    private SessionManager sessionManager;


    public ProviderCategoryAdapter(Activity context, ArrayList<Category> dataSet, OnBlockItemClickListener onBlockItemClickListener) {
        categoriesDataSet = dataSet;
        this.context = context;
        this.onBlockItemClickListener = onBlockItemClickListener;
        sessionManager = new SessionManager(context);
    }

    /**
     * Does not notify the adapter; the caller must trigger a refresh for new rows to appear.
     */
    public void setCategoriesDataSet(ArrayList<Category> categoriesDataSet) {
        this.categoriesDataSet = categoriesDataSet;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_types_fragment, viewGroup, false);

        // Found once per inflated row and kept by the holder, so binding does no lookup.
        ItemCategoryView groupCardView = view.findViewById(R.id.item_category);

        return new ViewHolder(view, groupCardView);
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        // A fresh Bundle on every bind, so a recycled view gets only the current category's data.
        Bundle bundle = new Bundle();
        bundle.putSerializable("blocks_list", categoriesDataSet.get(position));
        bundle.putSerializable("category_id", categoriesDataSet.get(position).getCategoryId());
        viewHolder.itemCategoryView.setBundle(bundle, onBlockItemClickListener);
        // With a single category the row is both first and last, so view_groups is hidden and
        // view_circular is shown.
        if (position != categoriesDataSet.size() - 1) {
            viewHolder.viewGroups.setVisibility(View.VISIBLE);

        } else {
            viewHolder.viewGroups.setVisibility(View.GONE);
        }

        if (position == 0) {
            viewHolder.viewCircular.setVisibility(View.VISIBLE);
        } else {
            viewHolder.viewCircular.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return categoriesDataSet.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public View parent;
        ItemCategoryView itemCategoryView;
        View viewGroups, viewCircular;

        public ViewHolder(View view, final ItemCategoryView itemCategoryView) {
            super(view);
            this.parent = view;
            this.itemCategoryView = itemCategoryView;
            viewGroups = view.findViewById(R.id.view_groups);
            viewCircular = view.findViewById(R.id.view_circular);


        }


    }
}
