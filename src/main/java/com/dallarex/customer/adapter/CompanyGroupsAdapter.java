/*
 * Lists company items by name in a RecyclerView and sends a tap to one of two screens. If the
 * tapped item's first child has children of its own, GroupActivity opens with the item so another
 * level can be chosen. Otherwise the item is turned into a CategoryGroup of services, the
 * company's fees and the selected category are saved in SessionManager, and ServicesActivity
 * opens. Both screens start for a result with request code 66. The second constructor first
 * converts category groups into items.
 */
package com.dallarex.customer.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallarex.customer.R;
import com.dallarex.customer.activity.GroupActivity;
import com.dallarex.customer.activity.ServicesActivity;
import com.dallarex.customer.model.CategoryGroup;
import com.dallarex.customer.model.Items;
import com.dallarex.customer.utility.SessionManager;
import com.dallarex.customer.utility.Utility;

import java.util.ArrayList;
import java.util.List;

public class CompanyGroupsAdapter extends RecyclerView.Adapter<CompanyGroupsAdapter.MyViewHolder> implements View.OnClickListener {

	private List<Items> itemsList;
	private ArrayList<CategoryGroup> subServiceGroupList;
	private RecyclerView recyclerView;
	Context context;
	SessionManager manager;

	public CompanyGroupsAdapter(Context context, List<Items> itemsList) {
		this.context = context;
		this.itemsList = itemsList;
		manager = new SessionManager(context);
	}

	public CompanyGroupsAdapter(Context context, ArrayList<CategoryGroup> subServiceGroupList) {
		this.context = context;
		this.subServiceGroupList = subServiceGroupList;
		itemsList = Utility.convertCategoryToItems(subServiceGroupList);
		manager = new SessionManager(context);
	}

	class MyViewHolder extends RecyclerView.ViewHolder {

		TextView groupNameTV;
		ImageView groupImgIV;

		MyViewHolder(View view) {
			super(view);
			groupImgIV = (ImageView) view.findViewById(R.id.group_img);
			groupNameTV = (TextView) view.findViewById(R.id.group_name);
			// The image view is hidden on every row, so rows show only the name. The whole row is
			// clickable.
			groupImgIV.setVisibility(View.GONE);
			view.setOnClickListener(CompanyGroupsAdapter.this);
		}
	}

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View itemView = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.item_group_details, parent, false);
		return new MyViewHolder(itemView);
	}

	@Override
	public void onBindViewHolder(MyViewHolder holder, int position) {
		holder.groupNameTV.setText(itemsList.get(position).getName());
	}

	@Override
	public int getItemCount() {
		return itemsList.size();
	}

	@Override
	public void onAttachedToRecyclerView(RecyclerView recyclerView) {
		super.onAttachedToRecyclerView(recyclerView);
		this.recyclerView = recyclerView;
	}

	@Override
	public void onClick(View view) {
		// If no RecyclerView is attached, the tap falls back to position 0.
		int itemPosition = recyclerView != null ? recyclerView.getChildLayoutPosition(view) : 0;
		// Only the first child is checked, so an item with an empty child list throws
		// IndexOutOfBoundsException here. A non-null child list on that first child sends the tap
		// to GroupActivity.
		if(itemsList.get(itemPosition).getItems().get(0).getItems() != null)
		{
			Intent intent = new Intent(context, GroupActivity.class);
			Bundle bundle = new Bundle();
			// The item goes as a Parcelable, together with its position and a view_type of 5.
			bundle.putParcelable("selected_company_group", itemsList.get(itemPosition));
			intent.putExtras(bundle);
			intent.putExtra("position", itemPosition);
			intent.putExtra("view_type",5);
			((Activity) view.getContext()).startActivityForResult(intent, 66);
		}else
		{
			Intent intent = new Intent(context, ServicesActivity.class);
			Bundle bundle = new Bundle();
			// A new CategoryGroup is built from the item's id and name, and its multi-selection
			// value is turned into text with String.valueOf.
			CategoryGroup categoryGroup = new CategoryGroup();
			categoryGroup.setGroupId(itemsList.get(itemPosition).getId());
			categoryGroup.setGroupName(itemsList.get(itemPosition).getName());
			categoryGroup.setMultiSelection(String.valueOf(itemsList.get(itemPosition).getMultiSelection()));
			// The session values are written before ServicesActivity starts. They hold this
			// company's visit fees, fees note, cancellation fees and selected category id, each
			// fee turned into text with String.valueOf.
			manager.setCompanyVisitFees(String.valueOf(itemsList.get(itemPosition).getVisitFees()));
			manager.setCompanyVisitFeesNote(String.valueOf(itemsList.get(itemPosition).getVisitFeesNote()));
			manager.setSelectedCategory(itemsList.get(itemPosition).getId());
			manager.setCompanyCancellationFees(String.valueOf(itemsList.get(itemPosition).getCancellationFees()));
			// The item's children become the group's services through
			// Utility.convertItemsToSubService.
			categoryGroup.setServices(Utility.convertItemsToSubService(itemsList.get(itemPosition).getItems()));
			bundle.putParcelable("sub_service_groups_data", categoryGroup);
			intent.putExtras(bundle);
			((Activity) view.getContext()).startActivityForResult(intent, 66);
		}
	}
}
