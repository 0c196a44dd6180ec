/*
 * Fills a list view with one text row per SupportValues item, showing the item's getTag value.
 * getView reuses the recycled row and the ViewHolder stored in its view tag when one is present.
 * Otherwise it inflates support_list_row and attaches a new holder.
 */
package com.dallarex.customer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dallarex.customer.R;
import com.dallarex.customer.model.SupportValues;
import com.dallarex.customer.utility.Utility;

import java.util.ArrayList;

public class SupportAdapter extends ArrayAdapter<SupportValues> {
    /**
     * The constructor replaces this initial list with the list passed in, which is the same list
     * given to the ArrayAdapter superclass.
     */
    private ArrayList<SupportValues> supportList = new ArrayList<SupportValues>();
    private Context context;

    private class ViewHolder {
        TextView text;
    }

    public SupportAdapter(Context mContext, ArrayList<SupportValues> list) {
        super(mContext, R.layout.support_list_row, list);
        this.context = mContext;
        supportList = list;
        Utility.printLog("support size 1 " + supportList.size());
    }

    @Override
    public SupportValues getItem(int position) {
        return supportList.get(position);
    }

    @Override
    public int getCount() {
        return supportList.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final View v;
        final ViewHolder holder;

        // A fresh row is inflated when there is nothing to reuse or when the recycled view carries
        // no holder tag.
        if (convertView == null || convertView.getTag() == null) {
            holder = new ViewHolder();
            final LayoutInflater inflator = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
            v = inflator.inflate(R.layout.support_list_row, parent, false);
            holder.text = (TextView) v.findViewById(R.id.list_row_text);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            v = convertView;
        }
        // The text comes from the model's getTag, not from the view tag that holds the ViewHolder.
        holder.text.setText(supportList.get(position).getTag());

        return v;

    }

}
