/*
 * Shows one provider's details: photo, name, rating, about text, expertise, job photos, reviews
 * and, for booking type "1", available slots. It passes the selected slot on to the booking
 * confirmation screen. setArguments reads the provider and booking options before the view exists.
 * initializeView formats distance and price, reformats the session job date, sets visibility and
 * sends the details request. masterDetails fills the views from the response. from, to and slotId
 * start as the response's first slot and change when a slot view is clicked, and btn_book puts
 * them into the next fragment's arguments.
 */
package com.dallarex.customer.fragment;

import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.veltenia.connection.GenericResponse;
import com.veltenia.connection.RequestManager;
import com.veltenia.connection.UIOnResponseListener;
import com.dallarex.customer.R;
import com.dallarex.customer.activity.BookingCycleActivity;
import com.dallarex.customer.adapter.JobImagesAdapter;
import com.dallarex.customer.adapter.ReviewAdapter;
import com.dallarex.customer.adapter.SlotsAvailableAdapter;
import com.dallarex.customer.connection.RequestHandler;
import com.dallarex.customer.model.MasterDetailsResponse;
import com.dallarex.customer.model.MasterReview;
import com.dallarex.customer.model.MasterSlotes;
import com.dallarex.customer.model.Provider;
import com.dallarex.customer.utility.CircleTransform;
import com.dallarex.customer.utility.Scaler;
import com.dallarex.customer.utility.SessionManager;
import com.dallarex.customer.utility.Utility;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class PartnerDetailsFragment extends Fragment implements View.OnClickListener, UIOnResponseListener {
    private static final String GET_MASTER_DETAILS_URL = "https://api.booking.example/api/public/getMasterDetails";

    RecyclerView rvSlots;
    double size[];
    private MasterDetailsResponse masterDetailsResponse;
    private SessionManager sessionManager;
    private Button btnBooking;
    private String providerId;
    private ConstraintLayout cnstSlots;
    private TextView partnerDistance;
    private RatingBar partnerRating;
    private ImageView partnerPic;
    private TextView titleTextView, subTitleTextView, tvAboutMe, tvAreasOfExpertise, partnerName, tvMoreReviews, txtNoReview, tvNoImageAvailable;
    /**
     * slotId starts empty, so the booking bundle gets "" rather than null when no slot came back.
     * from and to stay null in that case.
     */
    private String distanceFrom, amtPerMin, distanceKilometers, keyBooking, pricePerHour, timeSlot, from, to, slotId = "", categoryName;
    private ReviewAdapter reviewAdapter;
    private ArrayList<MasterReview> masterReviewArrayList;
    private RecyclerView rvImages, rvReviews;
    private Provider provider;

    public PartnerDetailsFragment() {
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        if (args != null) {
            provider = (Provider) args.get("partner");
            providerId = provider.getPid();
            distanceFrom = provider.getD();
            amtPerMin = provider.getAmt();
            keyBooking = args.getString("booking_type");
            if (keyBooking != null && keyBooking.equals("1")) {
                if (args.getString("SlotDate") != null) {
                    timeSlot = args.getString("SlotDate");
                }
            }
            categoryName = args.getString("cat_name");
        }

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.partner_details_fragment, container, false);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initializeView(view);
    }

    private void initializeView(View view) {
        sessionManager = new SessionManager(getActivity());
        size = Scaler.getScalingFactor(getActivity());
        titleTextView = view.findViewById(R.id.title);
        subTitleTextView = view.findViewById(R.id.subtitle);
        partnerPic = view.findViewById(R.id.doc_pic);
        partnerDistance = view.findViewById(R.id.providerdistance);
        partnerName = view.findViewById(R.id.doctorname);
        tvMoreReviews = view.findViewById(R.id.txt_more);
        txtNoReview = view.findViewById(R.id.no_reviews);
        partnerRating = view.findViewById(R.id.invoice_driver_rating);
        tvAboutMe = view.findViewById(R.id.txt_aboutme);
        tvNoImageAvailable = view.findViewById(R.id.txt_no_job);
        tvAreasOfExpertise = view.findViewById(R.id.txt_area_expertise);
        btnBooking = view.findViewById(R.id.btn_book);
        cnstSlots = view.findViewById(R.id.cnst_slots);
        rvImages = view.findViewById(R.id.rv_images);
        rvReviews = view.findViewById(R.id.recycler_review);
        rvImages.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        rvSlots = view.findViewById(R.id.recycler_slots);
        rvSlots.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        // An absent or empty booking type hides the button here, but the category check further
        // down sets visibility again.
        if (keyBooking == null || keyBooking.equals("")) {
            btnBooking.setVisibility(View.GONE);
        } else {
            btnBooking.setVisibility(View.VISIBLE);
        }
        LinearLayoutManager linearLayoutCategoryItem = new LinearLayoutManager(getActivity());
        linearLayoutCategoryItem.setOrientation(LinearLayoutManager.VERTICAL);
        rvReviews.setLayoutManager(linearLayoutCategoryItem);
        btnBooking.setOnClickListener(this);
        // A US format without grouping keeps the text readable by Double.parseDouble whatever the
        // device locale is.
        NumberFormat nf = NumberFormat.getNumberInstance(Locale.US);
        nf.setMaximumFractionDigits(2);
        nf.setGroupingUsed(false);
        if (distanceFrom != null && !distanceFrom.equals("")) {
            // Example: distanceFrom "2500" is divided by 1000 to 2.5 and formatted as "2.5". It is
            // then shown as "2.50" followed by the distance label.
            String roundedDistance = nf.format(Double.parseDouble(distanceFrom) / 1000);
            double distanceFromDouble = Double.parseDouble(roundedDistance);
            distanceKilometers = String.format(Locale.getDefault(), "%.2f", distanceFromDouble) + " " + getResources().getString(R.string.distance);
        }
        if (amtPerMin != null && !amtPerMin.equals("")) {
            // "#.#" keeps at most one decimal and drops a trailing zero, so "12.0" becomes "12".
            DecimalFormat df = new DecimalFormat("#.#");
            double amount = Double.parseDouble(amtPerMin);
            pricePerHour = df.format(amount);
        }
        masterReviewArrayList = new ArrayList<>();
        reviewAdapter = new ReviewAdapter(getActivity(), masterReviewArrayList);
        rvReviews.setAdapter(reviewAdapter);
        // The job date stored in the session replaces any SlotDate read in setArguments.
        timeSlot = sessionManager.getJobDate();
        if (timeSlot != null && !timeSlot.equals("")) {
            // Converts a year-month-day session value to month-day-year for the request. If
            // parsing fails, dateIn keeps the current time, so today's date is sent instead.
            String inputPattern = "yyyy-MM-dd 00:00:00";
            String outputPattern = "MM-dd-yyyy";
            SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern, Locale.getDefault());
            SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern, Locale.US);
            Date dateIn = new Date();
            try {
                dateIn = inputFormat.parse(timeSlot);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            String outputDate = outputFormat.format(dateIn);
            timeSlot = outputDate;
        }
        // The slot section is shown only for booking type "1".
        if (keyBooking != null && keyBooking.equals("1")) {
            cnstSlots.setVisibility(View.VISIBLE);
        } else {
            cnstSlots.setVisibility(View.GONE);
        }
        // Sent before the profile views are filled. The results arrive in onApiResponse.
        getMasterDetails();
        // A category name replaces the distance line and hides the booking button. Without one,
        // the provider text from the session is shown and the button is made visible, whatever the
        // booking-type check above decided.
        if (categoryName != null) {
            partnerDistance.setText(categoryName);
            btnBooking.setVisibility(View.GONE);
        } else {
            partnerDistance.setText(sessionManager.getServiceProvdr());
            btnBooking.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onStart() {
        ((BookingCycleActivity) getActivity()).setTitle(getString(R.string.partner_details));
        super.onStart();
    }

    private void getMasterDetails() {
        // Sends an empty string, not null, when no date is set.
        String jobDate = "";
        if (timeSlot != null && !timeSlot.equals("")) {
            jobDate = timeSlot;
        }
        RequestManager.getInstance(getActivity()).performPOSTRequest(GET_MASTER_DETAILS_URL, new RequestHandler(getActivity())
                .prepareGetMasterDetailsParams(providerId, jobDate), null, PartnerDetailsFragment.this, MasterDetailsResponse.class);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // For a view with id cnst_slot, the tag must hold a MasterSlotes. Its times and id
            // replace the current selection that btn_book passes on.
            case R.id.cnst_slot:
                MasterSlotes masterSlotes = new MasterSlotes();
                masterSlotes = (MasterSlotes) v.getTag();
                from = masterSlotes.getFrom();
                to = masterSlotes.getTo();
                slotId = masterSlotes.getSid();
                break;
            case R.id.btn_book:
                // Hands the provider, booking type and current slot to the confirmation screen.
                // The transaction is added to the back stack, so back returns here.
                BookingConfirmationFragment bookingConfirmationFragment = new BookingConfirmationFragment();
                Bundle args = new Bundle();
                args.putSerializable("partner", provider);
                args.putString("is_partner_available", "1");
                args.putString("booking_type", keyBooking);
                args.putString("from", from);
                args.putString("to", to);
                args.putString("slot_id", slotId);
                bookingConfirmationFragment.setArguments(args);
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.replace(R.id.fragment_holder, bookingConfirmationFragment);
                transaction.addToBackStack(null);
                transaction.commit();
                break;
            case R.id.txt_more:
                // Only the first review is shown at first, so it is removed before the full list
                // is added, which keeps it from appearing twice. Example: with 3 reviews, 1 row
                // becomes 3. The link is then hidden, so this runs once.
                masterReviewArrayList.remove(0);
                masterReviewArrayList.addAll(masterDetailsResponse.getReviews());
                reviewAdapter.notifyDataSetChanged();
                tvMoreReviews.setVisibility(View.GONE);
                break;
        }
    }

    private void masterDetails(MasterDetailsResponse masterDetailsResponse) {
        // Only error number "21" fills the views. Any other response leaves them as laid out.
        if (masterDetailsResponse.getErrorNumber().equals("21")) {
            if (masterDetailsResponse.getpPic() != null && !masterDetailsResponse.getpPic().equals("")) {
                // The image is resized to the ImageView's current width and height, which are
                // non-zero only after layout.
                Picasso.with(getActivity()).load(masterDetailsResponse.getpPic()).transform(new CircleTransform()).centerCrop().resize(partnerPic.getWidth(), partnerPic.getHeight()).into(partnerPic);
            }
            String fullName = masterDetailsResponse.getfName() + " " + masterDetailsResponse.getlName();
            partnerName.setText(fullName);
            // The rating text must parse as a float.
            float rating = Float.parseFloat(masterDetailsResponse.getRating());
            partnerRating.setRating(rating);
            if (keyBooking != null && !keyBooking.equals("")) {
                String btn_txt = getResources().getString(R.string.book) + " " + masterDetailsResponse.getfName().toUpperCase();
                btnBooking.setText(btn_txt);
            }
            tvAboutMe.setText(Utility.cheapFormat(masterDetailsResponse.getAbout()));
            tvAreasOfExpertise.setText(Utility.cheapFormat(masterDetailsResponse.getExpertise()));
            if (masterDetailsResponse.getJob_images().size() > 0) {
                JobImagesAdapter jobImagesAdapter = new JobImagesAdapter(getActivity(), masterDetailsResponse.getJob_images());
                rvImages.setAdapter(jobImagesAdapter);
            } else {
                tvNoImageAvailable.setVisibility(View.VISIBLE);
            }
            if (masterDetailsResponse.getReviews().size() > 0) {
                txtNoReview.setVisibility(View.GONE);
                // The more link appears only when there are reviews beyond the first.
                if (masterDetailsResponse.getReviews().size() > 1) {
                    tvMoreReviews.setVisibility(View.VISIBLE);
                }
                masterReviewArrayList.add(masterDetailsResponse.getReviews().get(0));
                reviewAdapter.notifyDataSetChanged();
                tvMoreReviews.setOnClickListener(PartnerDetailsFragment.this);
            } else {
                txtNoReview.setVisibility(View.VISIBLE);
            }
            if (masterDetailsResponse.getSlots() != null && masterDetailsResponse.getSlots().size() > 0) {
                // The first slot is preselected, so booking works without tapping a slot.
                slotId = masterDetailsResponse.getSlots().get(0).getSid();
                from = masterDetailsResponse.getSlots().get(0).getFrom();
                to = masterDetailsResponse.getSlots().get(0).getTo();
                SlotsAvailableAdapter slotsAvailableAdapter = new SlotsAvailableAdapter(getActivity(), masterDetailsResponse.getSlots());
                rvSlots.setAdapter(slotsAvailableAdapter);
                ((SimpleItemAnimator) rvSlots.getItemAnimator()).setSupportsChangeAnimations(false);
            }
        }

    }

    @Override
    public void onApiResponse(String requestUrl, GenericResponse response) {
        switch (requestUrl) {
            case GET_MASTER_DETAILS_URL:
                // Kept in a field so the more-reviews click can read the full review list later.
                masterDetailsResponse = (MasterDetailsResponse) response;
                masterDetails(masterDetailsResponse);
                break;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancels the details request so no response is handled after the fragment stops. It is
        // sent again only when the view is rebuilt.
        RequestManager.getInstance(getActivity()).cancelAllRequestsByUrl(GET_MASTER_DETAILS_URL);
    }

    @Override
    public void onApiError(String requestUrl, GenericResponse error) {

    }
}
