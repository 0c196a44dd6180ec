/*
 * Shows service groups in a RecyclerView in one of two modes, chosen by the type given to the
 * constructor. Type 1 lists every group it is given, and tapping a row opens ServicesActivity for
 * that group. Any other type keeps only the groups that have at least one flagged service. For
 * type 0, each row also shows how many of its services are flagged and their summed price.
 * updateData rebuilds that filtered list together with the grand total returned by
 * getTotalSelectedServicePrice.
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
import com.dallarex.customer.activity.ServicesActivity;
import com.dallarex.customer.model.CategoryDescriptionResponse;
import com.dallarex.customer.model.CategoryGroup;
import com.dallarex.customer.model.SubService;
import com.dallarex.customer.utility.SessionManager;
import com.dallarex.customer.utility.Utility;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class CategoryGroupsAdapter extends RecyclerView.Adapter<CategoryGroupsAdapter.MyViewHolder> implements View.OnClickListener {

	private List<CategoryGroup> subServiceGroupList;
	private CategoryDescriptionResponse categoryDescriptionResponse;
	private RecyclerView recyclerView;
	/**
	 * This value is also returned as the view type, so every row in one adapter uses the same
	 * layout.
	 */
	private int type;
	Context context;
	SessionManager manager;
	/**
	 * The sum of fixed prices of all flagged services across the kept groups. updateData
	 * recomputes it from zero.
	 */
	private double totalSelectedServicePrice;

	public CategoryGroupsAdapter(Context context, ArrayList<CategoryGroup> subServiceGroupList, int type) {
		this(context, subServiceGroupList, type, null);
	}

	public CategoryGroupsAdapter(Context context, ArrayList<CategoryGroup> subServiceGroupList, int type, CategoryDescriptionResponse categoryDescriptionResponse) {
		this.categoryDescriptionResponse = categoryDescriptionResponse;
		this.context = context;
		this.type = type;
		// Type 1 keeps the caller's list as given. Other types pass it through updateData, which
		// filters it and fills the total.
		if (type == 1) {
			this.subServiceGroupList = subServiceGroupList;
		} else {
			updateData(subServiceGroupList);
		}
		manager = new SessionManager(context);
	}

	/**
	 * Groups keep their original order, and each is added once, at its first flagged service.
	 * Every flagged service's fixed price is added to the total. Example: group A with flagged
	 * services priced "10" and "5.5" and group B with none gives the list [A] and a total of 15.5.
	 * A price that is not a number makes Double.parseDouble throw NumberFormatException.
	 */
	public void updateData(ArrayList<CategoryGroup> subServiceGroupList) {
		this.subServiceGroupList = new LinkedList<>();
		totalSelectedServicePrice = 0;
		for (int groupCounter = 0; groupCounter < subServiceGroupList.size(); groupCounter++) {
			for (int serviceCounter = 0; serviceCounter < subServiceGroupList.get(groupCounter).getServices().size(); serviceCounter++) {
				SubService subService = subServiceGroupList.get(groupCounter).getServices().get(serviceCounter);
				if (subService.isServiceFlag()) {
					// indexOf compares using equals, which stops a group with several flagged
					// services from being added more than once.
					if (this.subServiceGroupList.indexOf(subServiceGroupList.get(groupCounter)) == -1) {
						this.subServiceGroupList.add(subServiceGroupList.get(groupCounter));
					}
					totalSelectedServicePrice += Double.parseDouble(subService.getFixedPrice());
				}
			}
		}
		notifyDataSetChanged();
	}

	public double getTotalSelectedServicePrice() {
		return totalSelectedServicePrice;
	}

	class MyViewHolder extends RecyclerView.ViewHolder {

		TextView groupNameTV;
		ImageView groupImgIV;
		TextView servicesCountTV, totalPriceTV;

		MyViewHolder(View view) {
			super(view);
			groupNameTV = (TextView) view.findViewById(R.id.group_name);
			groupImgIV = (ImageView) view.findViewById(R.id.group_img);
			// Only type 0 rows have count and price views. Any other type makes the whole row
			// clickable, handled by the adapter's onClick.
			if (type == 0) {
				servicesCountTV = (TextView) view.findViewById(R.id.services_count);
				groupNameTV = (TextView) view.findViewById(R.id.group_name);
				totalPriceTV = (TextView) view.findViewById(R.id.total_price);
			} else {
				view.setOnClickListener(CategoryGroupsAdapter.this);
			}
		}
	}

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View itemView = LayoutInflater.from(parent.getContext())
				.inflate(viewType == 0 ? R.layout.item_selected_services_details : R.layout.item_group_details, parent, false);
		return new MyViewHolder(itemView);
	}

	@Override
	public int getItemViewType(int position) {
		return type;
	}

	@Override
	public void onBindViewHolder(MyViewHolder holder, int position) {
		CategoryGroup categoryGroup = subServiceGroupList.get(position);
		// A null or empty image URL shows the launcher icon directly. Otherwise the same icon
		// shows while the image loads and if loading fails.
		if (categoryGroup.getGroupImage() != null && !categoryGroup.getGroupImage().equals("")) {
			Picasso.with(holder.groupImgIV.getContext()).load(categoryGroup.getGroupImage())
					.error(R.drawable.ic_launcher_dallarex)
					.placeholder(R.drawable.ic_launcher_dallarex)
					.into(holder.groupImgIV);
		} else {
			Picasso.with(holder.groupImgIV.getContext()).load(R.drawable.ic_launcher_dallarex).into(holder.groupImgIV);
		}
		holder.groupNameTV.setText(categoryGroup.getGroupName());
		// The count and price are worked out again from this group's own services, so each row
		// shows only its share. For example, two flagged services priced 20 and 30 give a count of
		// 2 and "50.0" before cheapFormat.
		if (type == 0) {
			int servicesCount = 0;
			double totalServicePrice = 0;
			for (int serviceCounter = 0; serviceCounter < categoryGroup.getServices().size(); serviceCounter++) {
				SubService subService = categoryGroup.getServices().get(serviceCounter);
				if (subService.isServiceFlag()) {
					servicesCount += 1;
					totalServicePrice += Double.parseDouble(subService.getFixedPrice());
				}
			}
			String servicesCountString = Utility.cheapFormat(String.valueOf(servicesCount));
			holder.servicesCountTV.setText(servicesCountString);
			String totalSelectedServicePrice = Utility.cheapFormat(String.valueOf(totalServicePrice));
			// Cost type "fixed" shows the amount followed by the currency. Any other value fills
			// the fees_per_hour string with the amount and the currency.
			if (manager.getCostType().equals("fixed")) {
				holder.totalPriceTV.setText(totalSelectedServicePrice + " " + manager.getCurrency());
			} else {
				holder.totalPriceTV.setText(context.getResources().getString(R.string.fees_per_hour, totalSelectedServicePrice, manager.getCurrency()));
			}
		}
	}

	@Override
	public int getItemCount() {
		return subServiceGroupList.size();
	}

	@Override
	public void onAttachedToRecyclerView(RecyclerView recyclerView) {
		super.onAttachedToRecyclerView(recyclerView);
		this.recyclerView = recyclerView;
	}

	@Override
	public void onClick(View view) {
		// The RecyclerView captured in onAttachedToRecyclerView maps the tapped view back to its
		// position. If none is attached, the tap falls back to position 0.
		int itemPosition = recyclerView != null ? recyclerView.getChildLayoutPosition(view) : 0;
		Intent intent = new Intent(context, ServicesActivity.class);
		Bundle bundle = new Bundle();
		// The group travels as a Parcelable. The description response is added only when one was
		// given to the constructor, and the result returns to the starting activity with request
		// code 66.
		bundle.putParcelable("sub_service_groups_data", subServiceGroupList.get(itemPosition));
		if (categoryDescriptionResponse != null) {
			bundle.putParcelable("category_description_response", categoryDescriptionResponse);
		}
		intent.putExtras(bundle);
		((Activity) view.getContext()).startActivityForResult(intent, 66);
	}
}
