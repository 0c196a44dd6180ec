/*
 * Shows a list of available time slots, each with a start and end time, and highlights one of
 * them. Each holder's click handler moves the highlight by notifying the old and new rows, so
 * onBindViewHolder redraws both backgrounds. It then hands the clicked view, tagged with its slot,
 * to PartnerDetailsFragment when that fragment is the one shown in fragment_holder.
 */
package com.dallarex.customer.adapter;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dallarex.customer.R;
import com.dallarex.customer.fragment.PartnerDetailsFragment;
import com.dallarex.customer.model.MasterSlotes;

import java.util.ArrayList;

public class SlotsAvailableAdapter extends RecyclerView.Adapter<SlotsAvailableAdapter.ViewHolder> {

    /**
     * Starts at 0, so the first slot is highlighted before any tap.
     */
    private int selected_position = 0;

    /**
     * Must be a FragmentActivity, because onClick casts it to reach the support fragment manager.
     */
    Context context;
    ArrayList<MasterSlotes> availableSlotList;

    public SlotsAvailableAdapter(Context context, ArrayList<MasterSlotes> availableSlotList) {
        this.context = context;
        this.availableSlotList = availableSlotList;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView txtFrom;
        private TextView txtToData;
        private TextView txtTo;

        private ConstraintLayout contSlot;

        public ViewHolder(View view) {
            super(view);

            txtFrom = view.findViewById(R.id.txt_from);
            txtToData = view.findViewById(R.id.txt_to_data);
            txtTo = view.findViewById(R.id.txt_to);

            contSlot = view.findViewById(R.id.cnst_slot);
            contSlot.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            Fragment fragment = ((FragmentActivity) context).getSupportFragmentManager().findFragmentById(R.id.fragment_holder);

            // NO_POSITION appears while the row is being removed or the layout is pending.
            // Returning here keeps -1 from being used as a list index.
            if (getAdapterPosition() == RecyclerView.NO_POSITION)
                return;
            // Updating old as well as new positions
            notifyItemChanged(selected_position);
            // The old row is notified before the index changes and the new row after, so both
            // backgrounds are redrawn.
            selected_position = getAdapterPosition();
            notifyItemChanged(selected_position);
            // The fragment receives only the view, so the slot object travels in its tag.
            v.setTag(availableSlotList.get(getAdapterPosition()));
            if (fragment instanceof PartnerDetailsFragment) {
                ((PartnerDetailsFragment) fragment).onClick(v);
            }

        }

    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.slot_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(itemView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        holder.txtFrom.setText(availableSlotList.get(position).getFrom());
        holder.txtToData.setText(availableSlotList.get(position).getTo());

        // Both backgrounds are set explicitly because a recycled holder keeps whatever background
        // it had before.
        holder.contSlot.setBackground(selected_position == position ?
                context.getResources().getDrawable(R.drawable.slot_btn_clicked) :
                context.getResources().getDrawable(R.drawable.slot_btn));
    }

    @Override
    public int getItemCount() {
        return availableSlotList.size();
    }
}
