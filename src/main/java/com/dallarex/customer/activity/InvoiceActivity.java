/*
 * Shows the invoice for one past booking passed in as a serialized extra, choosing a completed or
 * a cancelled layout by the booking's status code. onCreate picks the layout, binds the provider
 * header views, binds the views for that status, then posts a request for the appointment details.
 * The response arrives in onApiResponse, and setInvoiceValues fills the views from it. This order
 * matters because findViewById finds views only after setContentView has run, and setInvoiceValues
 * writes to fields that initViews sets only for the matching layout.
 */
package com.dallarex.customer.activity;

import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veltenia.connection.GenericResponse;
import com.veltenia.connection.RequestManager;
import com.veltenia.connection.UIOnResponseListener;
import com.dallarex.customer.R;
import com.dallarex.customer.adapter.ServicesAdapter;
import com.dallarex.customer.base.BaseActivity;
import com.dallarex.customer.connection.RequestHandler;
import com.dallarex.customer.model.InvoiceResponse;
import com.dallarex.customer.model.PastBooking;
import com.dallarex.customer.utility.CircleTransform;
import com.dallarex.customer.utility.SessionManager;
import com.dallarex.customer.utility.Utility;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class InvoiceActivity extends BaseActivity implements UIOnResponseListener {

    /**
     * Read from the "appointment" extra; nothing is shown or requested unless both it and its
     * status code are present.
     */
    PastBooking pastBooking;
    private SessionManager sessionManager;

    TextView tvName, tvJob, tvDate, tvLocation, tvBookingID, tvMaterialFee, tvMiscFee,
            tvSubTotal, tvTotal, tvPaymentMethod, tvNotes, tvNoSignature, tvCancelledReason, tvDiscountCoupon,
            tvTitleDiscount, tvWallet, tvPaidAmount;
    ImageView ivProvider, ivSignature;
    RecyclerView rvServices;
    RatingBar ratingBar;
    private InvoiceResponse invoiceResponse;
    TextView tvTimeFee;
    RelativeLayout timeFeesLayout, materialFeesContainer;

    ConstraintLayout clAdminReply, clDisputedContainer;
    TextView tvComplaintTitle, tvComplaintDesc, tvAdminReplyTitle;
    TextView tvAdminReplyDesc;
    RelativeLayout rlWalletDeductionContainer;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getExtras() != null) {
            pastBooking = (PastBooking) getIntent().getExtras().getSerializable("appointment");
            if (pastBooking != null && pastBooking.getStatCode() != null) {
                sessionManager = new SessionManager(this);
                String bookingStatus = pastBooking.getStatCode();
                setView(bookingStatus);
                setPartnerViews();
                initViews(bookingStatus);
                getAppointmentDetails(pastBooking.getBid());
            }
        }

    }

    /**
     * Status "7" selects the completed-invoice layout, and "4", "9" or "10" select the cancelled
     * one; any other code leaves the content view unset.
     */
    private void setView(String bookingStatus) {
        switch (bookingStatus) {
            case "7":
                setContentView(R.layout.activity_invoice);
                break;

            case "4":
            case "9":
            case "10":
                setContentView(R.layout.activity_invoice_cancelled);
                break;

            default:
                break;
        }
    }

    /**
     * Binds the toolbar, whose back arrow acts like the back key, the visible invoice title and
     * the provider header views; both layouts must contain these ids.
     */
    private void setPartnerViews() {
        Toolbar toolbar = findViewById(R.id.myToolBar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationIcon(R.drawable.login_back_icon_off);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        TextView toolbarhometxv = findViewById(R.id.toolbarhometxv);
        toolbarhometxv.setVisibility(View.VISIBLE);
        toolbarhometxv.setText(getResources().getString(R.string.invoice));

        tvName = findViewById(R.id.tv_provider_name);
        tvLocation = findViewById(R.id.tv_location);
        tvDate = findViewById(R.id.tv_date);
        tvJob = findViewById(R.id.tv_provider_job);
        tvBookingID = findViewById(R.id.tv_booking_id);
        ivProvider = findViewById(R.id.iv_provider_photo);
        ratingBar = findViewById(R.id.rb_rate);
    }

    /**
     * Completed bookings ("7") bind the fee, payment, signature, services, dispute and wallet
     * views and give the services list a vertical layout manager. Every other status binds only
     * the cancellation-reason text, so the views of the other layout stay null.
     */
    private void initViews(String bookingStatus) {
        if (bookingStatus.equals("7")) {

            tvTimeFee = findViewById(R.id.tvTimeFee);
            tvMaterialFee = findViewById(R.id.tvMaterialFee);
            tvMiscFee = findViewById(R.id.tvMisc);
            tvSubTotal = findViewById(R.id.tvSubTotal);
            tvDiscountCoupon = findViewById(R.id.tvDiscount);
            tvTotal = findViewById(R.id.tvTotal);
            tvPaymentMethod = findViewById(R.id.tvPaymentMethod);
            tvNotes = findViewById(R.id.tvNotes);
            ivSignature = findViewById(R.id.img_signature);
            rvServices = findViewById(R.id.rv_services);
            tvTitleDiscount = findViewById(R.id.tvTitleDiscount);
            timeFeesLayout = findViewById(R.id.rltv_time);

            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            rvServices.setLayoutManager(linearLayoutManager);

            tvNoSignature = findViewById(R.id.tv_no_signature);

            tvComplaintTitle = findViewById(R.id.tv_complaint_title);
            tvComplaintDesc = findViewById(R.id.tv_complaint_desc);
            tvAdminReplyTitle = findViewById(R.id.tv_admin_reply_title);
            tvAdminReplyDesc = findViewById(R.id.tv_admin_reply_desc);

            clAdminReply = findViewById(R.id.cl_admin_reply);
            clDisputedContainer = findViewById(R.id.complaint_container);

            rlWalletDeductionContainer = findViewById(R.id.rltv_wallet);
            tvWallet = findViewById(R.id.tv_wallet);
            tvPaidAmount = findViewById(R.id.tv_paid_amount);

            materialFeesContainer = findViewById(R.id.rltv_material);


        } else {
            tvCancelledReason = findViewById(R.id.tv_cancellation_reason);
        }
    }

    /**
     * onApiResponse handles only a tag equal to this endpoint string, so the two literals must
     * change together or the response is dropped.
     */
    private void getAppointmentDetails(String bookingId) {
        RequestManager requestManager = RequestManager.getInstance(this);
        RequestHandler requestHandler = new RequestHandler(this);

        requestManager.performPOSTRequest("https://api.service-app.example/api/public/getAppointmentDetails",
                requestHandler.prepareCallGetAppointmentDetailsParams(bookingId), null, this, InvoiceResponse.class);
    }

    @Override
    public void onApiResponse(String tag, GenericResponse response) {
        // Any tag other than the appointment-details endpoint is ignored.
        switch (tag) {
            case "https://api.service-app.example/api/public/getAppointmentDetails":
                invoiceResponse = (InvoiceResponse) response;
                setInvoiceValues(invoiceResponse);
                break;

            default:
                break;
        }
    }

    /**
     * The branch follows the response's status, not the extra's, while initViews bound views from
     * the extra's status, so the two are expected to agree.
     */
    private void setInvoiceValues(InvoiceResponse invoiceResponse) {
        setPartnerValues(invoiceResponse);
        if (invoiceResponse.getStatus().equals("7")) {

            // Each amount is put into the invoice_sar string together with the session currency
            // and then passed through Utility.cheapFormat.
            tvTotal.setText(Utility.cheapFormat(getResources().getString(R.string.invoice_sar, invoiceResponse.getFdata().getTotal_pro(), sessionManager.getCurrency())));
            // The zero test is an exact string match against "0", so a value such as "0.00" counts
            // as non-zero and the material row is shown.
            if (invoiceResponse.getFdata().getMat_fees().equals("0")) {
                materialFeesContainer.setVisibility(View.GONE);
            } else {
                materialFeesContainer.setVisibility(View.VISIBLE);
                tvMaterialFee.setText(Utility.cheapFormat(getResources().getString(R.string.invoice_sar, invoiceResponse.getFdata().getMat_fees(), sessionManager.getCurrency())));
            }
            tvMiscFee.setText(Utility.cheapFormat(getResources().getString(R.string.invoice_sar, invoiceResponse.getFdata().getMisc_fees(), sessionManager.getCurrency())));
            tvSubTotal.setText(Utility.cheapFormat(getResources().getString(R.string.invoice_sar, invoiceResponse.getFdata().getSub_total_cust(), sessionManager.getCurrency())));
            tvDiscountCoupon.setText(Utility.cheapFormat(getResources().getString(R.string.invoice_sar, invoiceResponse.getFdata().getCoupon_discount(), sessionManager.getCurrency())));
            tvNotes.setText(invoiceResponse.getFdata().getPro_note());

            // Coupon type "1" appends the percentage after the existing title text, e.g. a percent
            // of 10 adds " (10%)".
            if (invoiceResponse.getFdata().getCouponType().equals("1"))
                tvTitleDiscount.append(Utility.cheapFormat(" (" + invoiceResponse.getFdata().getCouponPercent()) + "%)");

            // A non-zero time fee only sets the text; the row keeps the visibility that the layout
            // gives it.
            if (invoiceResponse.getFdata().getTime_fees().equals("0")) {
                timeFeesLayout.setVisibility(View.GONE);
            } else {
                tvTimeFee.setText(Utility.cheapFormat(getResources().getString(R.string.invoice_sar, invoiceResponse.getFdata().getTime_fees(), sessionManager.getCurrency())));
            }

            // Payment type "1" shows cash and "2" shows card; any other value leaves the text as
            // inflated.
            switch (invoiceResponse.getFdata().getPayment_type()) {
                case "1":
                    tvPaymentMethod.setText(getResources().getString(R.string.cash));
                    break;

                case "2":
                    tvPaymentMethod.setText(getResources().getString(R.string.card));
                    break;

                default:
                    break;
            }

            // With no signature URL, the image is hidden and the no-signature label is shown in
            // its place.
            if (invoiceResponse.getFdata().getSign_url() != null && !invoiceResponse.getFdata().getSign_url().isEmpty()) {
                Picasso.with(this).load(invoiceResponse.getFdata().getSign_url()).into(ivSignature);
            } else {
                tvNoSignature.setVisibility(View.VISIBLE);
                ivSignature.setVisibility(View.GONE);
            }
            if (invoiceResponse.getServices().size() > 0) {
                rvServices.setVisibility(View.VISIBLE);
                ServicesAdapter servicesAdapter = new ServicesAdapter(this, invoiceResponse.getServices());
                rvServices.setAdapter(servicesAdapter);
            } else {
                rvServices.setVisibility(View.GONE);
            }

            //show disputed situation in case of clicked appointment is disputed
            if (invoiceResponse.getsComplaintMsg() != null && !invoiceResponse.getsComplaintMsg().isEmpty()) {
                clDisputedContainer.setVisibility(View.VISIBLE);
                tvComplaintDesc.setText(invoiceResponse.getsComplaintMsg());
                // If there is a complaint but no admin reply, only the reply block is hidden; the
                // complaint text stays visible.
                if (invoiceResponse.getsAdminReply() != null && !invoiceResponse.getsAdminReply().isEmpty()) {
                    tvAdminReplyDesc.setText(invoiceResponse.getsAdminReply());
                } else {
                    clAdminReply.setVisibility(View.GONE);
                }

            } else {
                clDisputedContainer.setVisibility(View.GONE);
            }

            //set wallet deduction
            if(invoiceResponse.getFdata().getsWalletDeduction() != null && !invoiceResponse.getFdata().getsWalletDeduction().isEmpty()) {

                if (!invoiceResponse.getFdata().getsWalletDeduction().equals("0")) {
                    rlWalletDeductionContainer.setVisibility(View.VISIBLE);
                    tvWallet.setText(Utility.cheapFormat(
                            getResources().getString(R.string.invoice_sar, invoiceResponse.getFdata().getsWalletDeduction(), sessionManager.getCurrency())));
                } else {
                    rlWalletDeductionContainer.setVisibility(View.GONE);
                }

            }
            //set paid amount
            tvPaidAmount.setText(Utility.cheapFormat(getResources().getString(R.string.invoice_sar, invoiceResponse.getFdata().getsPaidAmount(), sessionManager.getCurrency())));



        } else {
            // For cancelled layouts only the reason is filled here; the provider header was
            // already filled by setPartnerValues.
            tvCancelledReason.setText(invoiceResponse.getsCancelReason());
        }

    }

    /**
     * Fills the provider header shared by both layouts: name, category, date, address, booking id,
     * photo and rating.
     */
    private void setPartnerValues(InvoiceResponse invoiceResponse) {
        tvName.setText(invoiceResponse.getfName());
        tvJob.setText(invoiceResponse.getCat_name());
        // The API date comes as month-day-year with dashes and is parsed in the US locale, then
        // shown as day, short month name and year in the device locale. If parsing fails, the
        // stack trace is printed and the current date is shown, because appointmentDate starts as
        // now.
        SimpleDateFormat apiDateFormat = new SimpleDateFormat("MM-dd-yyyy", Locale.US);
        Date appointmentDate = new Date();
        try {
            appointmentDate = apiDateFormat.parse(invoiceResponse.getApptDate());
        } catch (ParseException e) {
            e.printStackTrace();
        }

        SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());

        String date = dateFormat.format(appointmentDate);
        tvDate.setText(Utility.cheapFormat(date));
        tvLocation.setText(invoiceResponse.getAddr1());
        tvBookingID.setText(" " + Utility.cheapFormat(invoiceResponse.getBid()));
        // The photo is resized to the image view's current size, center-cropped and made round by
        // CircleTransform; with no picture URL, the view keeps its layout image.
        if (invoiceResponse.getpPic() != null && !invoiceResponse.getpPic().isEmpty()) {
            Picasso.with(this).load(invoiceResponse.getpPic())
                    .resize(ivProvider.getWidth(), ivProvider.getHeight())
                    .centerCrop()
                    .transform(new CircleTransform())
                    .into(ivProvider);
        }
        // The rating arrives as a string and is parsed to a float for the rating bar; a
        // non-numeric value throws NumberFormatException.
        float rate = Float.parseFloat(invoiceResponse.getPartnerRating());
        ratingBar.setRating(rate);
    }

    /**
     * Request failures are not handled; the screen keeps its inflated layout without response
     * data.
     */
    @Override
    public void onApiError(String tag, GenericResponse response) {

    }
}
