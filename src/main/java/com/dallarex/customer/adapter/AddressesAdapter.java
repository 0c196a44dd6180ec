/*
 * Backs a ListView of saved addresses for one of two hosts: AddressFragment through the first
 * constructor, or ConfirmAddressActivity through the second. Each row shows the area joined to the
 * first address line, a landmark line, the tag, the house number, and a home, office or other icon
 * chosen by the address type. flag decides which host's callbacks the rows use. When it is false,
 * delete calls the fragment; when it is true, tapping the address or delete calls the activity. In
 * both cases the host receives the row position.
 */
package com.dallarex.customer.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dallarex.customer.AddressFragment;
import com.dallarex.customer.ConfirmAddressActivity;
import com.dallarex.customer.R;
import com.dallarex.customer.model.Address;

import java.util.ArrayList;

public class AddressesAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

    private Activity mContext;
    /**
     * Replaced by the list passed to the constructor, so rows index the caller's list directly.
     */
    private ArrayList<Address> adrListData = new ArrayList<>();

    AddressFragment addressFragment;
    ConfirmAddressActivity confirmAddressActivity;
    int mposition;
    boolean flag;


    public AddressesAdapter(Activity context, ArrayList<Address> adrListData, AddressFragment addressFragment) {
        this.adrListData = adrListData;
        this.mContext = context;
        this.addressFragment = addressFragment;

    }

    public AddressesAdapter(Activity context, ArrayList<Address> adrListData, ConfirmAddressActivity confirmAddressActivity, boolean flag) {
        this.adrListData = adrListData;
        this.mContext = context;
        this.confirmAddressActivity = confirmAddressActivity;
        this.flag = flag;
    }


    @Override
    public Address getItem(int position) {
        return adrListData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so rows are told apart only by position.
        return 0;
    }


    @Override
    public int getCount() {
        return adrListData.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final Address addrModel = adrListData.get(position);

        mposition = position;

        ViewHolder holder;

        // A row is inflated when there is no view to reuse or the view carries no tag. The
        // listeners below are attached only here, so each one captures the position of the call
        // that built the row.
        if (convertView == null || convertView.getTag() == null) {
            holder = new ViewHolder();
            View view = null;
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.view_address_entry, parent, false);
            holder.addresstv = view.findViewById(R.id.addresstv);
            holder.addresshometv = view.findViewById(R.id.addresshometv);
            holder.addressdeletiv = view.findViewById(R.id.addressdeletiv);
            holder.selectedtype = view.findViewById(R.id.selectedtype);
            holder.deletbutton = view.findViewById(R.id.deletbutton);
            holder.address1st = view.findViewById(R.id.address1st);
            holder.housenotv = view.findViewById(R.id.housenotv);
            holder.houseno = view.findViewById(R.id.houseno);
            holder.landmark = view.findViewById(R.id.landmark);


            // The host methods receive only the position, so they must index the same list this
            // adapter shows.
            if (!flag) {
                holder.deletbutton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        addressFragment.deletefromdb(position);
                    }
                });
            } else {
                holder.address1st.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        confirmAddressActivity.backaddress(position);
                    }
                });

                holder.deletbutton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        confirmAddressActivity.deletefromdb(position);
                    }
                });
            }


            convertView = view;

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The null check keeps activity mode from touching the fragment. In select_address mode
        // the row hides its delete button, type icon and landmark, and nothing in this method
        // shows them again.
        if (addressFragment != null && addressFragment.getMode().equals("select_address")) {
            holder.deletbutton.setVisibility(View.GONE);
            holder.selectedtype.setVisibility(View.GONE);
            holder.landmark.setVisibility(View.GONE);
        }


        String fullAddress;

        // With area "A" and address1 "B" the row shows "A,B"; an empty area shows just "B".
        // getArea() must not be null because equals is called on it.
        if (addrModel.getArea().equals("")) {
            fullAddress = addrModel.getAddress1();
        } else {
            fullAddress = addrModel.getArea() + "," + addrModel.getAddress1();
        }

        // The landmark line is the localized landmark label, a space, then address2.
        String mLocality = mContext.getResources().getString(R.string.landmark) + " " + addrModel.getAddress2();

        holder.landmark.setText(mLocality);
        holder.addresstv.setText(fullAddress);
        holder.addresshometv.setText(addrModel.getTag());
        holder.housenotv.setText(addrModel.getHouseno());


        // Types "1", "2" and "3" pick the home, office and other icons. Any other value leaves the
        // view's current image, and a null type throws because a String switch calls hashCode on
        // it.
        switch (addrModel.getType()){
            case "1":
                holder.selectedtype.setImageResource(R.drawable.home_icn);
                break;
            case "2":
                holder.selectedtype.setImageResource(R.drawable.office__icn);
                break;
            case "3":
                holder.selectedtype.setImageResource(R.drawable.other_icn);
                break;
        }

        return convertView;
    }

    private class ViewHolder {
        TextView addresstv, addresshometv,landmark;
        ImageView addressdeletiv,selectedtype;
        RelativeLayout deletbutton, address1st;
        TextView housenotv,houseno;
    }


    /**
     * Left empty; row taps are handled by the per-view listeners set in getView.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

    }


}
