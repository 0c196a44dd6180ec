/*
 * Shows saved addresses as fixed-width cards in a RecyclerView and reports card taps and delete
 * taps to two listeners passed in by the caller. onCreateViewHolder inflates each card and gives
 * it a width taken from a dimension resource. onBindViewHolder fills the texts and type icon from
 * the Address at that position, sets the trailing margin, and attaches the click handlers. The
 * list is held by reference rather than copied, so the caller must notify the adapter after
 * changing it.
 */
package com.dallarex.customer.addresses.adapters;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallarex.customer.R;
import com.dallarex.customer.addresses.interfaces.OnAddressDeleteListener;
import com.dallarex.customer.addresses.interfaces.OnAddressItemClickListener;
import com.dallarex.customer.model.Address;

import java.util.ArrayList;
import java.util.List;

public class AddressAdapter extends RecyclerView.Adapter<AddressAdapter.AddressHolder> {

    private List<Address> addressArrayList = new ArrayList<>();
    private Context context;
    private OnAddressDeleteListener onAddressDeleteListener;
    private OnAddressItemClickListener onAddressItemClickListener;
    private RecyclerView.LayoutParams layoutParams;

    /**
     * Replaces the empty list made at the field with the caller's list, so a null argument makes
     * getItemCount fail.
     */
    public AddressAdapter(List<Address> addressArrayList, Context context,
                          OnAddressDeleteListener onAddressDeleteListener,
                          OnAddressItemClickListener onAddressItemClickListener) {
        this.addressArrayList = addressArrayList;
        this.context = context;
        this.onAddressDeleteListener = onAddressDeleteListener;
        this.onAddressItemClickListener = onAddressItemClickListener;
    }

    @Override
    public AddressHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The inflated card is attached to the parent later by the RecyclerView; passing false
        // here means inflate only reads the parent's layout parameters.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_address, parent, false);
        // Replaces the inflated layout parameters with a fixed pixel width and wrap-content
        // height. The field is overwritten on every call, so it only ever holds the parameters of
        // the latest card created.
        layoutParams = new RecyclerView.LayoutParams(context.getResources()
                .getDimensionPixelSize(R.dimen.address_width), RecyclerView.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(layoutParams);
        return new AddressHolder(view);
    }

    @Override
    public void onBindViewHolder(AddressHolder holder, final int position) {
        // The parameters are changed in place; the view picks up the new margin at its next layout
        // pass.
        RecyclerView.LayoutParams itemLayoutParams = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
        // Only the last card gets an extra end margin
        if (position == (addressArrayList.size() - 1)) {
            int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18,
                    context.getResources().getDisplayMetrics());
            // With a display density of 2.0, the 18dp margin becomes 36 pixels.
            itemLayoutParams.setMarginEnd(margin);
        } else {
            // Views are recycled, so a card that was once last may be bound to another position,
            // and its old end margin has to be cleared.
            itemLayoutParams.setMarginEnd(0);
        }
        holder.tvAddressTitle.setText(addressArrayList.get(position).getAddress1());
        holder.tvAddressDescription.setText(addressArrayList.get(position).getAddress2());
        // Only the type codes "1", "2" and "3" set an icon. Any other value leaves the image view
        // unchanged from its previous binding.
        switch (addressArrayList.get(position).getType()) {
            case "1":
                holder.ivAddressType.setImageResource(R.drawable.ic_home_address_white);
                break;
            case "2":
                holder.ivAddressType.setImageResource(R.drawable.ic_work_address_white);
                break;
            case "3":
                holder.ivAddressType.setImageResource(R.drawable.ic_other_address_white);
                break;
        }
        holder.tvAddressType.setText(addressArrayList.get(position).getTag());

        holder.ibDeleteAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onAddressDeleteListener != null) {
                    // The position is read when the click happens rather than taken from the bound
                    // position. This keeps it current after items move without being rebound.
                    onAddressDeleteListener.onDelete(holder.getAdapterPosition());
                }
            }
        });

        holder.clAddressCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Address is looked up at click time for the same reason, and the listener
                // gets the object rather than its index.
                Address address = addressArrayList.get(holder.getAdapterPosition());
                onAddressItemClickListener.onAddressClick(address);
            }
        });
    }

    @Override
    public int getItemCount() {
        return addressArrayList.size();
    }


    /**
     * Looks up all child views once per card, so binding does not have to search the view tree
     * again.
     */
    class AddressHolder extends RecyclerView.ViewHolder {
        ImageView ivAddressType;
        TextView tvAddressType;
        TextView tvAddressTitle;
        TextView tvAddressDescription;
        ImageButton ibDeleteAddress;
        ConstraintLayout clAddressCard;
        ConstraintLayout clAddressType;

        AddressHolder(View itemView) {
            super(itemView);
            ivAddressType = itemView.findViewById(R.id.iv_address_type);
            tvAddressType = itemView.findViewById(R.id.tv_address_type);
            tvAddressTitle = itemView.findViewById(R.id.tv_address_title);
            tvAddressDescription = itemView.findViewById(R.id.tv_address_desc);
            ibDeleteAddress = itemView.findViewById(R.id.iv_delete_address);
            clAddressCard = itemView.findViewById(R.id.address_card);
            clAddressType = itemView.findViewById(R.id.cl_address_type);
        }
    }
}
