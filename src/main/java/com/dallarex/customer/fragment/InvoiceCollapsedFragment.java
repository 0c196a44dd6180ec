/*
 * Shows a compact invoice card for a finished booking and turns a tap on its rating bar into a
 * star count that opens the expanded review screen. The booking response arrives through
 * setArguments before the view exists, and initialize then fills date, time, category, fees,
 * partner name and a round partner photo from it. onTouch works out the rating from where the
 * touch lifts, puts the booking and rating into a bundle for the expanded fragment, and swaps it
 * in with shared-element views. That transaction goes on the back stack, so going back returns to
 * this card.
 */
package com.dallarex.customer.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dallarex.customer.R;
import com.dallarex.customer.activity.InvoicePopupActivity;
import com.dallarex.customer.model.BookingStatusResponse;
import com.dallarex.customer.utility.CircleTransform;
import com.dallarex.customer.utility.Scaler;
import com.dallarex.customer.utility.SessionManager;
import com.dallarex.customer.utility.Utility;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Handles raw touches on the rating bar itself instead of listening for rating changes, so the
 * star count comes only from the computed touch position.
 */
public class InvoiceCollapsedFragment extends Fragment implements View.OnTouchListener {
    private RatingBar invoiceRating;
    private TextView tvDate, tvTime, tvRatePartner, tvCategory, tvFees;
    /**
     * One bundle, created in initialize, is refilled and handed to the expanded fragment on every
     * qualifying tap.
     */
    private Bundle bundle;
    private ImageView ivPartnerImage;
    private SessionManager sessionManager;
    private BookingStatusResponse bookingInvoiceResponse;
    /**
     * Created once per view creation and reused; each tap overwrites its arguments before the
     * transaction replaces this fragment.
     */
    private InvoiceExpandedFragment invoiceExpandedFragment;

    @Override
    public void setArguments(@Nullable Bundle args) {
        super.setArguments(args);
        // The booking is cached here because initialize reads it, so arguments must be set before
        // the fragment's view is created.
        bookingInvoiceResponse = (BookingStatusResponse) args.getSerializable(InvoicePopupActivity.KEY_BOOKING_INVOICE);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_invoice_collapsed, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initialize(view);
    }

    private void initialize(View view) {
        bundle = new Bundle();
        sessionManager = new SessionManager(getActivity());

        invoiceExpandedFragment = new InvoiceExpandedFragment();

        invoiceRating = view.findViewById(R.id.invoice_rating);

        ivPartnerImage = view.findViewById(R.id.driverImage);
        tvDate = view.findViewById(R.id.txt_date);
        tvTime = view.findViewById(R.id.txt_time);
        tvRatePartner = view.findViewById(R.id.txt_rate);
        tvCategory = view.findViewById(R.id.txt_category);
        tvFees = view.findViewById(R.id.txt_fees);

        double scalingFactor[] = Scaler.getScalingFactor(getActivity());

        // The US locale forces '.' as the decimal separator, and "##.##" keeps at most two
        // fraction digits and drops trailing zeros, e.g. 12.50 gives "12.5" and 7.456 gives
        // "7.46".
        DecimalFormat decimalFormat = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
        decimalFormat.applyPattern("##.##");

        //Set Currency and Amount
        String currency = sessionManager.getCurrency();
        // The total arrives as a string and is parsed to a double, so a non-numeric value throws
        // NumberFormatException; the formatted number goes through Utility.cheapFormat and is
        // followed by a space and the session currency.
        String fees = Utility.cheapFormat(decimalFormat.format(Double.parseDouble(bookingInvoiceResponse.getFdata().getTotal_pro()))) + " " + currency;
        // The picture path is written to the session first, and the check below reads it back, so
        // an empty path skips image loading.
        sessionManager.setProprofilePic(bookingInvoiceResponse.getpPic());

        // A 64-unit base size is scaled per axis, e.g. factors 1.5 and 1.5 give a 96 by 96 resize;
        // the int cast below truncates fractions.
        double width = 64 * scalingFactor[0];
        double height = 64 * scalingFactor[1];

        if (!sessionManager.getProprofilePic().equals(""))
            Picasso.with(getActivity())
                    .load(bookingInvoiceResponse.getpPic())
                    .centerCrop()
                    .transform(new CircleTransform())
                    .resize((int) width, (int) height)
                    .into(ivPartnerImage);

        // The appointment date is expected as month-day-year; if parsing fails, date stays null
        // and the date text keeps its layout default.
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy", Locale.ENGLISH);

        Date date = null;

        try {
            date = sdf.parse(bookingInvoiceResponse.getApptDate());
        } catch (ParseException e) {
            e.printStackTrace();
        }

        SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM, yyyy", Locale.getDefault());

        if (date != null) {
            tvDate.setText(dateFormat.format(date));
        }
        // The time is prefixed with " - " so it reads as a continuation of the date text beside
        // it.
        tvTime.setText(" - " + Utility.cheapFormat(bookingInvoiceResponse.getApptTime()));
        tvCategory.setText(bookingInvoiceResponse.getCat_name());
        tvFees.setText(fees);

        tvRatePartner.setText(getText(R.string.rate) + " " + bookingInvoiceResponse.getfName() + " " + bookingInvoiceResponse.getlName());

        // The listener is attached only after every view is filled, since the tap handler reuses
        // these views as shared elements.
        invoiceRating.setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v.getId() == R.id.invoice_rating) {
            // Called on every event, including DOWN and MOVE, so accessibility click handling
            // still sees the touch even though this listener consumes it.
            v.performClick();
            // Only the finger lifting commits a rating and starts the transition; earlier events
            // of the gesture do nothing else.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                float width = invoiceRating.getWidth();
                String lang = sessionManager.getAppLanguageId();
                // Mirror the touch position for right-to-left language
                if (lang.equals("1")) {
                    // Mirrors x across the bar width, e.g. width 500 and x 100 becomes x 400, so
                    // the star count follows a bar drawn from the right.
                    event.setLocation(width - event.getX(), event.getY());
                }
                // The touch fraction times five is truncated and then increased by one, e.g. x 230
                // on width 500 gives 2.3, so 3 stars; a touch at the left edge still gives 1 star.
                float stars = (event.getX() / width) * 5.0f;
                int numStars = (int) stars + 1;
                invoiceRating.setRating(numStars);

                bundle.putSerializable(InvoicePopupActivity.KEY_BOOKING_INVOICE, bookingInvoiceResponse);
                // The rating is read back from the bar rather than from numStars, so the expanded
                // screen receives exactly the value the bar accepted.
                bundle.putFloat(InvoicePopupActivity.KEY_BOOKING_RATING, invoiceRating.getRating());

                invoiceExpandedFragment.setArguments(bundle);

                // Each shared-element name here is the transition name a view in the expanded
                // layout must carry to be animated from the matching view on this card.
                getActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .addSharedElement(ivPartnerImage, "partner_img")
                        .addSharedElement(invoiceRating, "rating")
                        .addSharedElement(tvCategory, "category")
                        .addSharedElement(tvFees, "fees")
                        .addSharedElement(tvRatePartner, "partner_name")
                        .addToBackStack(null)
                        .replace(R.id.fragment_holder, invoiceExpandedFragment)
                        .commit();
            }
        }
        // Always consumes the event, so the RatingBar's own drag handling never runs and the bar
        // changes only through setRating above.
        return true;
    }
}
