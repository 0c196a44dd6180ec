/*
 * Lists providers with name, rating, hourly fee, distance and a round profile photo, and forwards
 * row taps to OnPartnerSelectedListener. Each tap passes the tapped provider, the current typeId
 * and the position. bookType decides the distance rule: for "1", distance is hidden for providers
 * whose amount is not "0". setData swaps the list, typeId and bookType together and redraws every
 * row. The list is read again at click time, so taps always map to the latest data.
 */
package com.dallarex.customer.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dallarex.customer.R;
import com.dallarex.customer.interfaces.OnPartnerSelectedListener;
import com.dallarex.customer.model.Provider;
import com.dallarex.customer.utility.CircleTransform;
import com.dallarex.customer.utility.Scaler;
import com.dallarex.customer.utility.SessionManager;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Callback;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

public class PartnersListAdapter extends RecyclerView.Adapter {
    OnPartnerSelectedListener onPartnerSelectedListener;
    /**
     * Scaling factors from Scaler, refreshed on each bind; index 0 scales width and index 1 scales
     * height.
     */
    double size[];
    /**
     * Replaced by reference in the constructor and in setData.
     */
    private ArrayList<Provider> masListData = new ArrayList<>();
    private Context mContext;
    private SessionManager manager;
    private String typeId;
    private String bookType;
    private String fType;

    public PartnersListAdapter(Context mContext, ArrayList<Provider> list, String typeId, String fType, OnPartnerSelectedListener onPartnerSelectedListener,String bookType) {
        this.mContext = mContext;
        masListData = list;
        this.typeId = typeId;
        this.fType = fType;
        this.bookType=bookType;
        manager = new SessionManager(mContext);
        this.onPartnerSelectedListener = onPartnerSelectedListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_partner_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Provider masData = masListData.get(position);
        if (holder instanceof ViewHolder) {
            final ViewHolder viewHolder = (ViewHolder) holder;
            viewHolder.masdtlnametv.setText(masData.getN());
            String priceText = "";
            // If the amount is missing or not numeric, priceText stays empty and only a stack
            // trace is printed. Example: "12.34" is formatted by "#.#" as "12.3".
            try {
                priceText = mContext.getResources().getString(R.string.fees_per_hour, new DecimalFormat("#.#").format(Float.parseFloat(masData.getAmt().trim())),manager.getCurrency());
            } catch (Exception e) {
                e.printStackTrace();
            }

            // US locale with no grouping makes the formatted text parse back with
            // Double.parseDouble; this rounds to at most two decimals.
            NumberFormat nf = NumberFormat.getNumberInstance(Locale.US);
            nf.setMaximumFractionDigits(2);
            nf.setGroupingUsed(false);

            // Reset to visible first, because a recycled row may have been hidden by the bookType
            // "1" branch below.
            viewHolder.masdistance.setVisibility(View.VISIBLE);
            if(!bookType.equals("1")) {
                if (!masData.getD().equals("")) {
                    // The raw distance is divided by 1000 before display. Example: "1534" becomes
                    // 1.534, rounds to 1.53, and is shown as "1.53" plus the distance label. An
                    // empty value clears the text.
                    double kilometers = Double.parseDouble(masData.getD()) / 1000;
                    kilometers = Double.parseDouble(nf.format(kilometers));
                    String string = String.format("%.2f", kilometers) + " " + mContext.getResources().getString(R.string.distance);
                    viewHolder.masdistance.setText(string);
                } else {
                    viewHolder.masdistance.setText("");
                }
            }else {
                // For bookType "1", distance is shown only when the amount string is exactly "0".
                if(!masData.getAmt().equals("0")) {
                    viewHolder.masdistance.setVisibility(View.GONE);
                }else{
                    if (!masData.getD().equals("")) {
                        double kilometers = Double.parseDouble(masData.getD()) / 1000;
                        kilometers = Double.parseDouble(nf.format(kilometers));
                        String string = String.format("%.2f", kilometers) + " " + mContext.getResources().getString(R.string.distance);
                        viewHolder.masdistance.setText(string);
                    } else {
                       viewHolder.masdistance.setText("");
                    }
                }
            }

            // The rating string must parse as a float.
            float floatR = Float.parseFloat(masData.getRat());
            viewHolder.driver_rating.setRating(floatR);
            // The fee text is cleared when the amount string is "0", which also keeps a recycled
            // row from showing the earlier fee.
            if(!masData.getAmt().equals("0")) {
                viewHolder.priceperhr.setText(priceText);
            } else {
                viewHolder.priceperhr.setText("");
            }

            size = Scaler.getScalingFactor(mContext);
            // Avatar size is 54 scaled units in each direction.
            final double height = size[1] * 54;
            final double width = size[0] * 54;

            // A photo is loaded only for a non-null, non-empty path. The progress bar is hidden on
            // both success and error.
            if (masData.getI() != null && !masData.getI().equals("")) {
                // Loaded into the row's image view, which Picasso keys the request on, so a
                // recycled row drops its earlier load.
                viewHolder.progressBar.setVisibility(View.VISIBLE);
                Picasso.with(mContext).load(masData.getI()).centerCrop().transform(new CircleTransform()).resize((int) width, (int) height).noFade().placeholder(R.drawable.booking_history_profile_default_image).into(viewHolder.masproim, new Callback() {
                    @Override
                    public void onSuccess() {
                        viewHolder.progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError() {
                        viewHolder.progressBar.setVisibility(View.GONE);
                    }
                });
            } else {
                // Cancels any load still pending for this recycled view, so it cannot replace the
                // default image afterwards.
                Picasso.with(mContext).cancelRequest(viewHolder.masproim);
                viewHolder.masproim.setImageResource(R.drawable.booking_history_profile_default_image);
                viewHolder.progressBar.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return masListData.size();
    }

    /**
     * Replaces the data and the values passed to the listener, then redraws all rows.
     */
    public void setData(ArrayList<Provider> list, String typeId, String bookType) {
        this.masListData = list;
        this.typeId = typeId;
        this.bookType=bookType;
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView masproim;
        TextView masdtlnametv, priceperhr, masdistance;
        RatingBar driver_rating;
        ProgressBar progressBar;

        public ViewHolder(View view) {
            super(view);
            masdtlnametv = view.findViewById(R.id.partner_name_textView);
            masdistance = view.findViewById(R.id.masdistance);
            priceperhr = view.findViewById(R.id.priceperhr);
            driver_rating = view.findViewById(R.id.driver_rating);
            masproim = view.findViewById(R.id.partner_profile_image);
            progressBar = view.findViewById(R.id.progressBar);

            // The whole row is the click target.
            view.setOnClickListener(this);

        }

        @Override
        public void onClick(View view) {
            // Reads the list and typeId at click time, so a tap after setData reports the new
            // data.
            onPartnerSelectedListener.onPartnerSelected(masListData.get(getAdapterPosition()), typeId, getAdapterPosition());
        }

    }
}
