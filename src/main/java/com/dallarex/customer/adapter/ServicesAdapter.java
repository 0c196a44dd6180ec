/*
 * Shows the services on an invoice, each with its price in two-decimal form followed by the
 * session currency. onBindViewHolder first writes the parsed price with the currency, then reads
 * that text back. It strips the currency, turns a comma into a dot, adds the amount to
 * Servicetotal and rewrites the row with two decimals.
 */
package com.dallarex.customer.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dallarex.customer.R;
import com.dallarex.customer.model.InvoiceService;
import com.dallarex.customer.utility.SessionManager;

import java.util.ArrayList;

public class ServicesAdapter extends RecyclerView.Adapter<ServicesAdapter.MyViewHolder> {
    private Context context;
    private ArrayList<InvoiceService> servicesArrayList;
    private SessionManager sessionManager;
    /**
     * Running sum that grows on every bind, so a row that is rebound after scrolling adds its
     * price again.
     */
    private float Servicetotal = 0.0f;

    public ServicesAdapter(Context context, ArrayList<InvoiceService> servicesArrayList) {
        this.context = context;
        this.servicesArrayList = servicesArrayList;
        sessionManager = new SessionManager(context);

    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tvSelectedServicePrice, tvSelectedService;
        View layout;

        MyViewHolder(View view) {
            super(view);
            tvSelectedServicePrice = view.findViewById(R.id.tvSelectedServicePrice);
            tvSelectedService = view.findViewById(R.id.tvSelectedService);
            layout = view.findViewById(R.id.ll_service);

        }
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.single_row_inflate_services, viewGroup, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder myViewHolder, int i) {

        // An empty price string shows as 0.0; non-numeric text makes Float.parseFloat throw
        // NumberFormatException.
        float serviceprice = 0.0f;

        if (!servicesArrayList.get(i).getSprice().isEmpty()) {
            serviceprice = Float.parseFloat(servicesArrayList.get(i).getSprice());
        }

        // For example, a price of "12.5" is shown as "12.5 " plus the currency until it is
        // reformatted below.
        myViewHolder.tvSelectedServicePrice.setText((serviceprice) + " " + (sessionManager.getCurrency()));
        myViewHolder.tvSelectedService.setText(servicesArrayList.get(i).getSname());

        // The text just written is read back. The checks skip the reformatting when the trimmed
        // text is empty or ends with a dot.
        if (!(myViewHolder.tvSelectedServicePrice.getText().toString().trim()).equals("")) {
            if (!(myViewHolder.tvSelectedServicePrice.getText().toString().trim()).endsWith(".")) {

                // Removing the currency and swapping a comma for a dot leaves text
                // Double.parseDouble accepts. For example, "12.5 " plus the currency becomes "12.5
                // ", and the surrounding whitespace is ignored by the parser.
                String price = myViewHolder.tvSelectedServicePrice.getText().toString().trim();
                if (price.contains(sessionManager.getCurrency())) {
                    price = price.replace(sessionManager.getCurrency(), "");
                }
                if (price.contains(",")) {
                    price = price.replace(",", ".");
                }

                Servicetotal += (float) Double.parseDouble(price);
                // String.format uses the default locale, so the shown decimal separator can be a
                // comma even though the parsing above expects a dot.
                myViewHolder.tvSelectedServicePrice.setText(String.format("%.2f", (Double.parseDouble(price))) + " " + (sessionManager.getCurrency()));
            }
        }
    }

    @Override
    public int getItemCount() {
        return servicesArrayList.size();
    }

}
