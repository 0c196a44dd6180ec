/*
 * Lists the sub-services of one category group. Each row has a price line, an optional
 * pre-discount price, a collapsible description and a selection button. The button is a checkbox
 * when the group's multi-selection is "1" and a radio button otherwise. Selection lives on each
 * SubService as its service flag, and every change is reported to OnServiceSelectedListener. In
 * single-selection mode, selectedCheckBox tracks the checked button, and the previous service is
 * unselected before the new one is selected. Binding restores each button from its flag and tags
 * it with its row index, which the click listener uses to find the service.
 */
package com.dallarex.customer.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.dallarex.customer.R;
import com.dallarex.customer.interfaces.OnServiceSelectedListener;
import com.dallarex.customer.model.CategoryGroup;
import com.dallarex.customer.model.SubService;
import com.dallarex.customer.utility.SessionManager;
import com.dallarex.customer.utility.Utility;

import java.util.ArrayList;
import java.util.List;

public class SubServiceAdapter extends RecyclerView.Adapter<SubServiceAdapter.MyViewHolder> {
    /**
     * Falls back to an empty list when the group has no services, so getItemCount returns 0.
     */
    private final List<SubService> subServiceList;
    private final OnServiceSelectedListener onServiceSelectListener;
    private final Context context;
    private final CategoryGroup subServiceGroup;
    /**
     * In single-selection mode, this is the button last seen checked. Binding a flagged row sets
     * it, and the user unchecking a button clears it.
     */
    private CompoundButton selectedCheckBox;
    /**
     * "fixed" selects the fixed-cost strings; any other value selects the per-hour strings. A null
     * value throws when a row is bound.
     */
    private String costType;
    SessionManager manager;
    /**
     * The arrow turns to -90 degrees when the app language is "ar" and to 90 degrees otherwise.
     */
    private final int animationEndDegree;
    /**
     * Every row shares one open and one close animation. Each tap replaces the open listener, so
     * the listener's end rotation goes to the row tapped last.
     */
    private final RotateAnimation openAnimation;
    private final RotateAnimation closeAnimation;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView serviceTitleTV, servicePriceTV, tvPriceBeforeDiscount, tvDiscount, descriptionTV;
        CompoundButton serviceCheckedCB;
        View descriptionV, arrowV;

        public MyViewHolder(View view) {
            super(view);

            serviceTitleTV = view.findViewById(R.id.service_title);
            servicePriceTV = view.findViewById(R.id.service_price);
            tvPriceBeforeDiscount = view.findViewById(R.id.txt_before_dscount);
            tvDiscount = view.findViewById(R.id.tv_discount);
            descriptionTV = view.findViewById(R.id.desc_textView);
            descriptionV = view.findViewById(R.id.desc_container);
            arrowV = view.findViewById(R.id.arrow_img);
            // Both buttons are looked up from the same layout, but only the one matching the
            // group's mode is tracked and made visible.
            if (subServiceGroup.getMultiSelection().equals("1"))
                serviceCheckedCB = view.findViewById(R.id.checkBox);
            else
                serviceCheckedCB = view.findViewById(R.id.radioButton);
            serviceCheckedCB.setVisibility(View.VISIBLE);
        }
    }

    public SubServiceAdapter(Context context, CategoryGroup subServiceGroup, String costType, OnServiceSelectedListener onServiceSelectListener) {
        this.subServiceList = subServiceGroup.getServices() != null ? subServiceGroup.getServices() : new ArrayList<>();
        this.subServiceGroup = subServiceGroup;
        this.onServiceSelectListener = onServiceSelectListener;
        this.context = context;
        this.costType = costType;
        manager = new SessionManager(context);

        if ("ar".equals(manager.getAppLanguage())) {
            animationEndDegree = -90;
        } else {
            animationEndDegree = 90;
        }


        // Both animations pivot on the centre of the arrow and rotate linearly over 300 ms.
        openAnimation = new RotateAnimation(0, animationEndDegree, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        openAnimation.setDuration(300);
        openAnimation.setInterpolator(new LinearInterpolator());


        closeAnimation = new RotateAnimation(animationEndDegree, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        closeAnimation.setDuration(300);
        closeAnimation.setInterpolator(new LinearInterpolator());
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_service_details, parent, false);
        final MyViewHolder myViewHolder = new MyViewHolder(view);
        myViewHolder.serviceCheckedCB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CompoundButton selectedCheckBox = (CompoundButton) v;
                // Only a single-selection group whose button has just become checked clears the
                // previous choice. In multi-selection mode each box toggles on its own.
                if (!subServiceGroup.getMultiSelection().equals("1") && selectedCheckBox.isChecked()) {
                    if (SubServiceAdapter.this.selectedCheckBox != null) {
                        // The previous button's tag gives a first guess at the earlier row. The
                        // loop below then replaces it with whichever service is still flagged.
                        int position = (Integer) SubServiceAdapter.this.selectedCheckBox.getTag();
                        // The button may since have been recycled for another row; the flagged
                        // service is the one still selected.
                        for (int j = 0; j < subServiceList.size(); j++)
                            if (subServiceList.get(j).isServiceFlag()) position = j;
                        // The earlier service's flag is cleared, and the listener is told it was
                        // unselected, before the new service is selected.
                        SubService preSelectedservice = subServiceList.get(position);
                        preSelectedservice.setServiceFlag(false);
                        // A recycled holder can make the tracked button the very one just tapped.
                        // Unchecking it then would undo the tap, so only a different button is
                        // unchecked.
                        if (SubServiceAdapter.this.selectedCheckBox != selectedCheckBox) {
                            SubServiceAdapter.this.selectedCheckBox.setChecked(false);
                        }
                        onServiceSelectListener.onServiceUnSelected(subServiceGroup, preSelectedservice);
                    }
                    SubServiceAdapter.this.selectedCheckBox = selectedCheckBox;
                }
                // This runs in both modes. For example, unchecking row 3 clears service 3's flag,
                // calls onServiceUnSelected and forgets the tracked button.
                int position = (int) selectedCheckBox.getTag();
                SubService selectedService = subServiceList.get(position);
                selectedService.setServiceFlag(selectedCheckBox.isChecked());
                if (selectedCheckBox.isChecked()) {
                    onServiceSelectListener.onServiceSelected(subServiceGroup, selectedService);
                } else {
                    onServiceSelectListener.onServiceUnSelected(subServiceGroup, selectedService);
                    SubServiceAdapter.this.selectedCheckBox = null;
                }
            }
        });

        // Tapping the row toggles its description. Opening plays the arrow from 0 to the end
        // angle, and closing resets the rotation to 0 before playing end-to-0.
        view.setOnClickListener(v -> {
            if (myViewHolder.descriptionV.getVisibility() == View.GONE) {
                openAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // A view animation does not keep its final transform after it ends, so the
                        // end angle is written into the view's rotation.
                        myViewHolder.arrowV.setRotation(animationEndDegree);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                myViewHolder.arrowV.startAnimation(openAnimation);
                myViewHolder.descriptionV.setVisibility(View.VISIBLE);
            } else {
                myViewHolder.arrowV.setRotation(0);
                myViewHolder.arrowV.startAnimation(closeAnimation);
                myViewHolder.descriptionV.setVisibility(View.GONE);
            }
        });

        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int i) {

        SubService mSubService = subServiceList.get(i);
        holder.serviceTitleTV.setText(mSubService.getServiceName());

        holder.descriptionTV.setText(mSubService.getDescription());

        // FromPrice "1" is checked before PreviewFees "1". Each one prefixes its own label line
        // above the fixed-cost text; with neither set, only the fixed-cost text is shown.
        if (costType.equals("fixed")) {
            if (mSubService.getFromPrice().equals("1")) {
                holder.servicePriceTV.setText(context.getString(R.string.start_with)+"\n"+ context.getResources()
                        .getString(R.string.fees_fixed_cost, Utility.cheapFormat(mSubService.getFixedPrice()), manager.getCurrency()));
            } else if (mSubService.getPreviewFees().equals("1")) {
                holder.servicePriceTV.setText(context.getString(R.string.preview_fees)+"\n" + context.getResources()
                        .getString(R.string.fees_fixed_cost, Utility.cheapFormat(mSubService.getFixedPrice()), manager.getCurrency()));
            } else {
                holder.servicePriceTV.setText(context.getResources()
                        .getString(R.string.fees_fixed_cost, Utility.cheapFormat(mSubService.getFixedPrice()), manager.getCurrency()));
            }

            // A null or empty pre-discount price hides both views. tvDiscount becomes INVISIBLE
            // and keeps its space, while the old price becomes GONE and collapses.
            if(mSubService.getPriceBeforeDiscount() == null || mSubService.getPriceBeforeDiscount().equals("")) {
                holder.tvDiscount.setVisibility(View.INVISIBLE);
                holder.tvPriceBeforeDiscount.setVisibility(View.GONE);
            } else {
                holder.tvDiscount.setVisibility(View.VISIBLE);
                holder.tvPriceBeforeDiscount.setVisibility(View.VISIBLE);
                holder.tvPriceBeforeDiscount.setText(Utility.cheapFormat(mSubService.getPriceBeforeDiscount())+" "+manager.getCurrency());
            }
        } else {
            // Visibility is set back to VISIBLE here because a recycled holder may have hidden the
            // price for an earlier row that had no fixed price.
            if (mSubService.getFixedPrice() != null) {
                holder.servicePriceTV.setVisibility(View.VISIBLE);
                String subServicePrice = Utility.cheapFormat(mSubService.getFixedPrice());
                if (mSubService.getFromPrice().equals("1")) {
                    holder.servicePriceTV.setText(context.getString(R.string.start_with)+"\n"+ context.getResources()
                            .getString(R.string.fees_per_hour, subServicePrice, manager.getCurrency()));
                } else if (mSubService.getPreviewFees().equals("1")) {
                    holder.servicePriceTV.setText(context.getString(R.string.preview_fees)+"\n" + context.getResources()
                            .getString(R.string.fees_per_hour, Utility.cheapFormat(mSubService.getFixedPrice()), manager.getCurrency()));
                } else {
                    holder.servicePriceTV.setText(context.getResources()
                            .getString(R.string.fees_per_hour, subServicePrice, manager.getCurrency()));
                }

            } else holder.servicePriceTV.setVisibility(View.GONE);

            // The same hide-or-show rule as the fixed branch applies, but the old price uses the
            // per-hour format.
            if(mSubService.getPriceBeforeDiscount() == null || mSubService.getPriceBeforeDiscount().equals("")) {
                holder.tvDiscount.setVisibility(View.INVISIBLE);
                holder.tvPriceBeforeDiscount.setVisibility(View.GONE);
            } else {
                holder.tvDiscount.setVisibility(View.VISIBLE);
                holder.tvPriceBeforeDiscount.setVisibility(View.VISIBLE);
                holder.tvPriceBeforeDiscount.setText(context.getResources()
                        .getString(R.string.fees_per_hour, mSubService.getPriceBeforeDiscount(), manager.getCurrency()));
            }
        }

        // The index is rewritten on every bind so the click listener resolves the row that this
        // recycled button now shows.
        holder.serviceCheckedCB.setTag(i);
        // Both states are set explicitly because a recycled button keeps its check. setChecked
        // does not fire the click listener, so binding sends no select or unselect calls.
        if (mSubService.isServiceFlag()) {
            selectedCheckBox = holder.serviceCheckedCB;
            holder.serviceCheckedCB.setChecked(true);
        } else {
            holder.serviceCheckedCB.setChecked(false);
        }


    }

    @Override
    public int getItemCount() {
        return subServiceList.size();
    }


}
