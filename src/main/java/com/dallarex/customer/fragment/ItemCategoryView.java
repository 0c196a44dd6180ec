/*
 * Custom layout that shows one category block as a title over a horizontal list of its items. The
 * constructor inflates item_category_view into this view and finds the title and list. setBundle
 * then supplies the Category stored under "blocks_list", the id under "category_id" and a click
 * listener, and addToView fills the title and builds the adapter. Nothing is listed until
 * setBundle has been called.
 */
package com.dallarex.customer.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dallarex.customer.R;
import com.dallarex.customer.adapter.ItemsOfBlocksAdapter;
import com.dallarex.customer.interfaces.OnBlockItemClickListener;
import com.dallarex.customer.model.Category;
import com.dallarex.customer.utility.SessionManager;

public class ItemCategoryView extends RelativeLayout {
    private TextView tvTitle;
    private String title;
    private String categoryId;

    private Category blocks;
    private RecyclerView rvItems;

    private OnBlockItemClickListener onBlockItemClickListener;
    
    private SessionManager sessionManager;
    private Context context;

    public ItemCategoryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // attachToRoot is true, so the inflated children become children of this layout; this must
        // run before init, whose findViewById calls depend on it.
        LayoutInflater.from(context).inflate(R.layout.item_category_view, this, true);
        init();

        sessionManager = new SessionManager(context);
        this.context = context;
    }

    private void init() {
        // A blank category that setBundle later replaces with the one from the bundle.
        blocks = new Category();

        tvTitle = findViewById(R.id.txt_title);
        rvItems = findViewById(R.id.rv_items);
        // The list scrolls horizontally in normal, non-reversed order.
        rvItems.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
    }

    public void setBundle(Bundle bundle, OnBlockItemClickListener onBlockItemClickListener) {
        // The bundle must hold a Category under "blocks_list", because its title is read right
        // away.
        blocks = (Category) bundle.getSerializable("blocks_list");
        categoryId = bundle.getString("category_id");

        title = blocks.getTitle();

        this.onBlockItemClickListener = onBlockItemClickListener;

        addToView();
    }

    private void addToView() {
        tvTitle.setText(title);

        // Each setBundle call builds a new adapter from the block's items, type, listener and
        // category id, replacing any earlier one.
        ItemsOfBlocksAdapter itemsOfBlocksAdapter = new ItemsOfBlocksAdapter(context, blocks.getItemsArrayList(), blocks.getType(), onBlockItemClickListener, categoryId);
        rvItems.setAdapter(itemsOfBlocksAdapter);
    }
}
