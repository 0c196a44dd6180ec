/*
 * Shows a list of payment packages plus an "other amount" row, and tracks which single package the
 * user has picked. The click listener set in onCreateViewHolder and the binding in
 * onBindViewHolder share selectedViewHolder and selectedPaymentPackage, so only one row is drawn
 * as selected even after rows are recycled. getItemCount adds a trailing row unless the last
 * package already has id "-1". The click handler and the binding both compare the adapter position
 * with the list size to tell that row apart, and tapping it opens ChargeAmountActivity instead of
 * selecting. When the response carried no cards, every tap only shows a toast.
 */
package com.dallarex.customer.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dallarex.customer.R;
import com.dallarex.customer.activity.ChargeAmountActivity;
import com.dallarex.customer.model.PackagesResponse;
import com.dallarex.customer.model.PaymentPackage;
import com.dallarex.customer.utility.SessionManager;
import com.dallarex.customer.utility.Utility;

import java.util.List;

public class PackagesAdapter extends RecyclerView.Adapter<PackagesAdapter.ViewHolder> {

    private final Activity context;
    private final List<PaymentPackage> paymentPackageArrayList;
    private final boolean isPaymentMethodsAvailable;
    private final SessionManager sessionManager;
    /**
     * Holder currently drawn as selected, kept so the next tap can remove its highlight directly
     * without rebinding.
     */
    private ViewHolder selectedViewHolder;
    /**
     * Selected data item; onBindViewHolder compares it by reference to restore the highlight on
     * whichever holder later shows it.
     */
    private PaymentPackage selectedPaymentPackage;

    public PackagesAdapter(Activity context, PackagesResponse response) {
        this.context = context;
        this.paymentPackageArrayList = response.getData();
        // Fixed at construction from the card list size, so cards added later do not enable
        // selection in this adapter instance.
        this.isPaymentMethodsAvailable = response.getCards().size() > 0;
        this.sessionManager = new SessionManager(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View viewItem = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_package, viewGroup, false);

        ViewHolder viewHolder = new ViewHolder(viewItem);

        // Attached once per created holder. The position is read at click time with
        // getAdapterPosition, so a recycled holder acts on the row it currently shows.
        viewItem.setOnClickListener(v -> {

            if (isPaymentMethodsAvailable) {
                // Clears the earlier highlight first, unless the same row was tapped again. This
                // runs before the branch below, so it also happens when the tap goes on to open
                // the charge screen.
                if (selectedViewHolder != null && selectedViewHolder != viewHolder) {
                    selectedViewHolder.checkView.setChecked(false);
                    selectedViewHolder.titleTextView.setTextColor(context.getResources().getColor(R.color.black));
                    selectedViewHolder.promoTextView.setTextColor(context.getResources().getColor(R.color.colorAccent));
                }
                // Because && binds tighter than ||, this means (last index and its id is "-1") or
                // (position equals size, the appended row). Example: 3 packages whose last id is
                // not "-1" gives 4 rows, and a tap at position 3 == size lands here.
                if ((viewHolder.getAdapterPosition() == paymentPackageArrayList.size() - 1) && paymentPackageArrayList.get(viewHolder.getAdapterPosition()).getId().equals("-1") ||
                        viewHolder.getAdapterPosition() == paymentPackageArrayList.size()) {

                    Intent intent = new Intent(context, ChargeAmountActivity.class);

                    // Only a real "-1" package passes its credit as the "payment" extra; the
                    // appended row sends none. Request code 1 is returned to the hosting
                    // activity's onActivityResult.
                    if ((viewHolder.getAdapterPosition() == paymentPackageArrayList.size() - 1)) {
                        intent.putExtra("payment",paymentPackageArrayList.get(viewHolder.getAdapterPosition()).getCredit());
                    }
                    context.startActivityForResult(intent, 1);

                } else {
                    selectedPaymentPackage = paymentPackageArrayList.get(viewHolder.getAdapterPosition());

                    viewHolder.checkView.setChecked(true);
                    viewHolder.titleTextView.setTextColor(context.getResources().getColor(R.color.whitee));
                    viewHolder.promoTextView.setTextColor(context.getResources().getColor(R.color.whitee));
                    selectedViewHolder = viewHolder;
                }

            } else {
                Toast.makeText(context, R.string.msg_add_payment_card, Toast.LENGTH_SHORT).show();
            }
        });
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {

        // Positions at or past the list size are the appended row, which has no PaymentPackage
        // behind it.
        if (viewHolder.getAdapterPosition() < paymentPackageArrayList.size()) {
            PaymentPackage pp = paymentPackageArrayList.get(i);
            // Credit is formatted with Utility.cheapFormat and combined with the session currency
            // through the invoice_sar string.
            viewHolder.titleTextView.setText(context.getString(R.string.invoice_sar, Utility.cheapFormat("" + pp.getCredit()),sessionManager.getCurrency()));

            // The promo line is shown only for a positive gift credit and hidden otherwise, so a
            // recycled row never keeps an old promo.
            if (pp.getGiftCredit() > 0) {
                viewHolder.promoTextView.setText(context.getString(R.string.package_promo, context.getString(R.string.invoice_sar, Utility.cheapFormat("" + pp.getGiftCredit()),sessionManager.getCurrency())));
                viewHolder.promoTextView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.promoTextView.setVisibility(View.GONE);
            }

            //if paymentpackage id == -1 it means we show other amount option
            if (pp.getId().equals("-1")){
                viewHolder.imgEdit.setVisibility(View.VISIBLE);
            }else {
                viewHolder.imgEdit.setVisibility(View.GONE);
            }

            // Reference comparison. A rebind after scrolling restores the highlight and re-points
            // selectedViewHolder at the holder now showing that package.
            if (pp == selectedPaymentPackage) {
                viewHolder.checkView.setChecked(true);
                viewHolder.titleTextView.setTextColor(context.getResources().getColor(R.color.whitee));
                viewHolder.promoTextView.setTextColor(context.getResources().getColor(R.color.whitee));
                selectedViewHolder = viewHolder;
            } else {
                viewHolder.checkView.setChecked(false);
                viewHolder.titleTextView.setTextColor(context.getResources().getColor(R.color.black));
                viewHolder.promoTextView.setTextColor(context.getResources().getColor(R.color.colorAccent));
            }
        } else {
            // Appended row: fixed caption, never checked, no promo.
            viewHolder.titleTextView.setText(R.string.charge_other_amount);
            viewHolder.titleTextView.setTextColor(context.getResources().getColor(R.color.black));
            viewHolder.checkView.setChecked(false);
            viewHolder.promoTextView.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {

        // Example: 3 packages ending with id "-1" gives 3 rows; 3 packages ending otherwise gives
        // 4; an empty list gives 1, just the appended row.
        if (paymentPackageArrayList.size() != 0 && paymentPackageArrayList.get((paymentPackageArrayList.size() - 1)).getId().equals("-1")) {
            return paymentPackageArrayList.size();
        } else {
            return paymentPackageArrayList.size() + 1;
        }
    }

    public PaymentPackage getSelectedPaymentPackage() {
        return selectedPaymentPackage;
    }

    /**
     * Does not notify the adapter, so rows show the new selection only when they are next bound.
     */
    public void setSelectedPaymentPackage(PaymentPackage selectedPaymentPackage) {
        this.selectedPaymentPackage = selectedPaymentPackage;
    }


    /**
     * Caches the row's views, looked up once per inflated row.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView titleTextView, promoTextView;
        private CompoundButton checkView;
        private ImageView imgEdit;



        public ViewHolder(View v) {
            super(v);
            titleTextView = v.findViewById(R.id.title_textView);
            promoTextView = v.findViewById(R.id.promo_textView);
            checkView = v.findViewById(R.id.toggle_view);
            imgEdit = v.findViewById(R.id.img_edit);
        }


    }
}
