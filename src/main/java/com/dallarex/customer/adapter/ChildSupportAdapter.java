/*
 * Lists support entries as plain text rows, each showing the entry's own tag value in the
 * support_list_row layout. The list given to the constructor backs both the ArrayAdapter
 * superclass and the overridden getItem and getCount. Rows are recycled through a ViewHolder
 * stored as the row view's tag.
 */
package com.dallarex.customer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dallarex.customer.R;
import com.dallarex.customer.model.ChildViewDrawResponse;
import com.dallarex.customer.utility.Utility;

import java.util.ArrayList;

public class ChildSupportAdapter extends ArrayAdapter<ChildViewDrawResponse> {

	private ArrayList<ChildViewDrawResponse> supportList = new ArrayList<ChildViewDrawResponse>();
	private Context context;

	public ChildSupportAdapter(Context context,
			int support_list_row, ArrayList<ChildViewDrawResponse> supports) {
		super(context, R.layout.support_list_row, supports);
		this.context = context;
		this.supportList = supports;
		// Logs the size of the list received.
		Utility.printLog("support size 1 "+supports.size());
	}

	public ChildViewDrawResponse getItem(int position) {
		return supportList.get(position);
	}



	@Override
	public int getCount() {

		return supportList.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		ViewHolder holder;

		// A recycled row that carries a holder tag skips inflation and findViewById. New rows
		// store their holder with setTag so later binds can reuse it.
		if (rowView != null && rowView.getTag() != null) {
			holder = (ViewHolder)rowView.getTag();
		} else {
			holder = new ViewHolder();
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.support_list_row, parent,false);
			holder.text = (TextView) rowView.findViewById(R.id.list_row_text);

			rowView.setTag(holder);
		}



		// getTag here is the support entry's own value, not the view tag.
		holder.text.setText(supportList.get(position).getTag());


		return rowView;
	}





	private class ViewHolder {
		TextView text;
	}




}
