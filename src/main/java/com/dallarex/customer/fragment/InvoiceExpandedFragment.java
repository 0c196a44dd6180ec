/*
 * Expanded review screen that shows partner, category, fees and the chosen rating, collects a
 * review text and posts rating and text to the server. setArguments caches the booking and rating
 * sent by the collapsed card, onCreate installs a move transition for the shared views, and
 * initialize fills the views and sets the Done button state. A rating of 3 or below keeps Done
 * disabled until review text is typed. A successful post sets RESULT_OK on the host activity and
 * finishes it, while an error only re-enables Done; tapping the partner block goes back to the
 * collapsed card.
 */
package com.dallarex.customer.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.transition.TransitionInflater;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.veltenia.connection.GenericResponse;
import com.veltenia.connection.RequestManager;
import com.veltenia.connection.UIOnResponseListener;
import com.dallarex.customer.R;
import com.dallarex.customer.activity.InvoicePopupActivity;
import com.dallarex.customer.connection.RequestHandler;
import com.dallarex.customer.model.BookingStatusResponse;
import com.dallarex.customer.model.ValidatorResponse;
import com.dallarex.customer.utility.CircleTransform;
import com.dallarex.customer.utility.NotificationUtils;
import com.dallarex.customer.utility.Scaler;
import com.dallarex.customer.utility.SessionManager;
import com.dallarex.customer.utility.Utility;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

public class InvoiceExpandedFragment extends Fragment implements UIOnResponseListener {
    private RatingBar invoiceRating;
    BookingStatusResponse bookingInvoiceResponse;
    private ImageView ivPartnerImage;
    private TextView tvPartnerName, tvCategory, tvFees, tvDutyHelp;
    private SessionManager sessionManager;

    private ConstraintLayout cnstPartner;

    private EditText etDutyReview;
    private Button btnDone;

    /**
     * Boxed rating from the arguments; getFloat yields 0 when the key is absent, which falls into
     * the low-rating branch below.
     */
    Float starsNumber;

    @Override
    public void setArguments(@Nullable Bundle args) {
        super.setArguments(args);
        bookingInvoiceResponse = (BookingStatusResponse) args.getSerializable(InvoicePopupActivity.KEY_BOOKING_INVOICE);
        // Both values are cached here because initialize reads them, so arguments must be set
        // before the view is created.
        starsNumber = args.getFloat(InvoicePopupActivity.KEY_BOOKING_RATING);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The move transition animates each shared view from its position on the collapsed card to
        // its place in this layout.
        setSharedElementEnterTransition(TransitionInflater.from(getContext()).inflateTransition(android.R.transition.move));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_invoice_expanded, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initialize(view);
    }

    private void initialize(View view) {
        sessionManager = new SessionManager(getActivity());

        invoiceRating = view.findViewById(R.id.invoice_rating);

        ivPartnerImage = view.findViewById(R.id.driverImage);
        tvPartnerName = view.findViewById(R.id.txt_partner_name);
        tvCategory = view.findViewById(R.id.txt_category);
        tvFees = view.findViewById(R.id.txt_fees);

        cnstPartner = view.findViewById(R.id.cnst_partner);

        tvDutyHelp = view.findViewById(R.id.txt_duty_help);

        etDutyReview = view.findViewById(R.id.et_review);
        btnDone = view.findViewById(R.id.btn_done);

        double scalingFactor[] = Scaler.getScalingFactor(getActivity());

        DecimalFormat decimalFormat = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
        // Same formatting as the collapsed card, so the fee text matches across the shared-element
        // transition.
        decimalFormat.applyPattern("##.##");

        //Set Currency and Amount
        String currency = sessionManager.getCurrency();
        String fees = Utility.cheapFormat(decimalFormat.format(Double.parseDouble(bookingInvoiceResponse.getFdata().getTotal_pro()))) + " " + currency;
        sessionManager.setProprofilePic(bookingInvoiceResponse.getpPic());

        double width = 64 * scalingFactor[0];
        double height = 64 * scalingFactor[1];

        if (!sessionManager.getProprofilePic().equals(""))
            Picasso.with(getActivity())
                    .load(bookingInvoiceResponse.getpPic())
                    .centerCrop()
                    .transform(new CircleTransform())
                    .resize((int) width, (int) height)
                    .into(ivPartnerImage);

        tvCategory.setText(bookingInvoiceResponse.getCat_name());
        tvFees.setText(fees);

        tvPartnerName.setText(bookingInvoiceResponse.getfName() + " " + bookingInvoiceResponse.getlName());

        // The bar shows the rating chosen on the collapsed card; this fragment does not read the
        // bar's value back when submitting.
        invoiceRating.setRating(starsNumber);

        // Low ratings require a review text before submitting
        if (starsNumber <= 3) {
            etDutyReview.setHint(getString(R.string.let_us_know_issues));
            tvDutyHelp.setText(getText(R.string.let_duty_help));
            btnDone.setBackgroundColor(getActivity().getResources().getColor(R.color.grey_clickable));
            btnDone.setEnabled(false);
        } else {
            tvDutyHelp.setText(getString(R.string.leave_message));
            etDutyReview.setHint(getText(R.string.let_know_experience));
            btnDone.setBackgroundColor(getActivity().getResources().getColor(R.color.colorAccent));
            btnDone.setEnabled(true);
        }

        cnstPartner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Popping works because the collapsed card committed this fragment with
                // addToBackStack, so the pop restores the card.
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        etDutyReview.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only low ratings toggle the button; for higher ratings text changes never
                // disable Done. Whitespace alone counts as non-empty and enables it.
                if (starsNumber <= 3) {
                    if (s.toString().isEmpty()) {
                        btnDone.setEnabled(false);
                        btnDone.setBackgroundColor(getActivity().getResources().getColor(R.color.grey_clickable));
                    } else {
                        btnDone.setBackgroundColor(getActivity().getResources().getColor(R.color.colorAccent));
                        btnDone.setEnabled(true);
                    }
                }
            }
        });

        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submits the rating cached from the arguments, not a value re-read from the bar.
                submitReview(starsNumber);
            }
        });
    }

    private void submitReview(Float stars) {
        // Without a working connection nothing is sent and no message is shown, and Done stays
        // enabled.
        if (Utility.isRealInternetConnectionAvailable()) {
            // Disabled while the request is in flight to prevent double submission; both response
            // callbacks enable it again.
            btnDone.setEnabled(false);
            // The rating becomes a string through Float concatenation, e.g. 4.0f is sent as "4.0",
            // together with the booking id and the current review text.
            RequestManager.getInstance(getActivity()).performPOSTRequest("https://api.homeservices.example/api/public/updateSlaveReview", new RequestHandler(getActivity()).prepareUpdateSlaveReviewParams(bookingInvoiceResponse.getBid(), stars + "", etDutyReview.getText().toString()), null, this, ValidatorResponse.class, true);
        }
    }

    @Override
    public void onApiResponse(String url, GenericResponse obj) {
        // The URL tells requests apart on this shared listener; only the review post is handled,
        // and other URLs are ignored.
        switch (url) {
            case "https://api.homeservices.example/api/public/updateSlaveReview":
                Log.e("ON", "onActivityResult: ");
                // RESULT_OK with an empty intent tells whoever started the popup activity that the
                // review was saved, and the popup then closes.
                getActivity().setResult(Activity.RESULT_OK, new Intent());
                getActivity().finish();
                btnDone.setEnabled(true);
                NotificationUtils.clearNotifications(getActivity());
                break;
        }
    }

    @Override
    public void onApiError(String url, GenericResponse obj) {
        switch (url) {
            case "https://api.homeservices.example/api/public/updateSlaveReview":
                // Re-enabled so the user can retry; the typed review text is kept.
                btnDone.setEnabled(true);
                break;
        }
    }
}
