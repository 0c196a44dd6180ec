/*
 * Shows one row per cancellation reason, with the reason's message and a marker image. The marker
 * is visible only on the row whose position equals the selectedPosition field of the hosting
 * BookingStatusActivity, so the context given to the constructor must be that activity.
 */
package com.dallarex.customer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallarex.customer.R;
import com.dallarex.customer.activity.BookingStatusActivity;
import com.dallarex.customer.model.CancellationReason;

import java.util.ArrayList;

public class CancelAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<CancellationReason> reasons = new ArrayList<>();
	public class ViewHolder {
		TextView tvforcancel;
		ImageView imageis;
	}
	public CancelAdapter(Context context,
						 ArrayList<CancellationReason> reasons) {
		mContext = context;
		this.reasons = reasons;
	}

	@Override
	public int getCount() {
		return reasons.size();
	}

	@Override
	public Object getItem(int position) {
		return reasons.get(position);
	}

	@Override
	public long getItemId(int position) {
		return reasons.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		ViewHolder holder;

		// A row is reused only when it carries a ViewHolder tag. Otherwise a fresh row is inflated
		// and its two views are looked up.
		if (rowView != null && rowView.getTag() != null) {
			holder = (ViewHolder) rowView.getTag();
		} else {
			holder = new ViewHolder();
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.cancel_bookingadapter, parent, false);
			holder.tvforcancel = (TextView) rowView.findViewById(R.id.tvforcancel);
			holder.imageis = (ImageView) rowView.findViewById(R.id.imageis);
			// The marker's visibility is decided only when a row is inflated. The cast throws
			// ClassCastException if the context is any other activity.
			if (position == ((BookingStatusActivity) mContext).selectedPosition) {
				holder.imageis.setVisibility(View.VISIBLE);
			} else {
				holder.imageis.setVisibility(View.GONE);
			}
		}
		// The text is set on every call, for new and reused rows alike.
		holder.tvforcancel.setText(reasons.get(position).getMsg());
		return rowView;
	}
}
