/*
 * Shows the provider assigned to a live booking and lets the customer open their profile, chat
 * with them or dial them. The getAppointmentDetails reply, delivered through onApiResponse, fills
 * in the name, photo, rating and job status text. It also stores the phone number, booking id,
 * provider id, price and category, which the click handler reads later. Socket "CustomerStatus"
 * messages then keep the status text current using the same status-to-text mapping. Until a
 * matching reply arrives, the call button only shows a toast, and the profile and chat screens
 * receive null ids.
 */
package com.dallarex.customer.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.veltenia.connection.GenericResponse;
import com.veltenia.connection.UIOnResponseListener;
import com.veltenia.connection.UISocketDataListener;
import com.dallarex.customer.ChattingActivity;
import com.dallarex.customer.R;
import com.dallarex.customer.activity.BookingCycleActivity;
import com.dallarex.customer.model.BookingStatusResponse;
import com.dallarex.customer.model.Provider;
import com.dallarex.customer.utility.CircleTransform;
import com.squareup.picasso.Picasso;

import org.json.JSONObject;

public class BookingProfileFragment extends Fragment implements View.OnClickListener, UIOnResponseListener, UISocketDataListener {


    private TextView providerProfileTextView;
    private TextView providerNameTextView;
    private ImageButton callButton, messageButton;
    private ImageView providerImageView;
    /**
     * Empty until the reply supplies a number; callPartner treats empty as unavailable.
     */
    private String phoneNo = "";
    BookingStatusResponse bookingStatusResponse;
    private RatingBar invoiceDriverRatingBar;
    String name;
    String categoryName;
    private String bid, pid, sPricePerMinute;
    private String statusCode;
    private TextView tvJob;
    /**
     * Empty until the reply arrives, and passed to the chat screen as it is.
     */
    private String providerImg = "";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_live_booking_profile, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        providerImageView = view.findViewById(R.id.iv_provider_image);
        invoiceDriverRatingBar = view.findViewById(R.id.invoice_driver_rating);
        providerNameTextView = view.findViewById(R.id.tv_provider_name);
        providerProfileTextView = view.findViewById(R.id.tv_provider_profile);
        messageButton = view.findViewById(R.id.message_btn);
        callButton = view.findViewById(R.id.call_btn);

        tvJob = view.findViewById(R.id.txt_job);
        // All three clickable views route to onClick, which switches on the view id.
        providerProfileTextView.setOnClickListener(this);
        messageButton.setOnClickListener(this);
        callButton.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_provider_profile:
                // Only the provider id and price are set on the Provider passed to the profile
                // screen, along with the category name.
                Provider mProvider = new Provider();
                mProvider.setPid(pid);
                mProvider.setAmt(sPricePerMinute);

                Bundle args = new Bundle();
                args.putSerializable("partner", mProvider);
                args.putString("cat_name", categoryName);
                Intent mIntent = new Intent(getActivity(), BookingCycleActivity.class);
                mIntent.putExtras(args);
                startActivity(mIntent);
                break;
            case R.id.message_btn:
                Intent chattingActivity = new Intent(getActivity(), ChattingActivity.class);
                chattingActivity.putExtra("bid", bid);
                chattingActivity.putExtra("proimg", providerImg);
                chattingActivity.putExtra("providername", providerNameTextView.getText().toString());
                getActivity().overridePendingTransition(R.anim.slide_up, R.anim.stay_still);
                startActivity(chattingActivity);
                break;
            case R.id.call_btn:
                callPartner();
                break;
            default:
                break;

        }
    }

    private void callPartner() {
        if (!phoneNo.equals("")) {
            Intent callIntent = new Intent(Intent.ACTION_DIAL);
            // ACTION_DIAL opens the dialer with the number filled in, prefixed with "0". It places
            // no call itself, so no call permission is needed.
            callIntent.setData(Uri.parse("tel:0" + phoneNo));
            startActivity(callIntent);
        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.driver_phone_num_not_available), Toast.LENGTH_SHORT).show();
        }
    }

    private void appointmentDetailsResponse(BookingStatusResponse bookingStatusResponse) {
        // Only a reply whose error number is "21" fills the view. Any other reply leaves all
        // fields and stored ids untouched.
        if (bookingStatusResponse.getErrorNumber().equals("21")) {
            providerImg = bookingStatusResponse.getpPic();

            // The photo is cropped to a circle and sized to the image view's current dimensions,
            // with a default image shown while it loads.
            Picasso.with(getActivity()).load(bookingStatusResponse.getpPic()).centerCrop().transform(new CircleTransform()).
                    resize(providerImageView.getWidth(), providerImageView.getHeight()).
                    placeholder(R.drawable.register_profile_default_image).
                    into(providerImageView);

            name = bookingStatusResponse.getfName() + " " + bookingStatusResponse.getlName();
            providerNameTextView.setText(name);

            // Statuses outside the listed ones leave the job text unchanged. "22" and "7" share
            // the completed text and also disable messaging.
            if (bookingStatusResponse.getStatus().equals("2")) {
                tvJob.setText(getText(R.string.job_accepted));
            } else if (bookingStatusResponse.getStatus().equals("21")) {
                tvJob.setText(getText(R.string.partner_arrived));
            } else if (bookingStatusResponse.getStatus().equals("5")) {
                tvJob.setText(getString(R.string.on_the_way));
            } else if (bookingStatusResponse.getStatus().equals("22") || bookingStatusResponse.getStatus().equals("7")) {
                setMessageButtonClick();
                tvJob.setText(getString(R.string.job_completed));
            } else if (bookingStatusResponse.getStatus().equals("6")) {
                tvJob.setText(getString(R.string.job_started));
            }
            categoryName = bookingStatusResponse.getCat_name();
            // A missing or non-numeric rating leaves the bar as it is; phoneNo, bid, pid and the
            // price are stored all the same.
            try {
                Float rating = Float.parseFloat(bookingStatusResponse.getProfileRating());
                invoiceDriverRatingBar.setRating(rating);
            } catch (NullPointerException | NumberFormatException e) {
                e.printStackTrace();
            }
            // onClick and callPartner read these values later, so they stay unset until this
            // branch runs.
            phoneNo = bookingStatusResponse.getMobile();
            bid = bookingStatusResponse.getBid();
            pid = bookingStatusResponse.getPid();


            sPricePerMinute = bookingStatusResponse.getPricePerMin();


        }

    }

    private void setMessageButtonClick() {
        // Turning off clickable stops taps on the button from reaching onClick, and the gray icon
        // shows that messaging is unavailable.
        messageButton.setClickable(false);
        messageButton.setBackground(convertDrawableToGrayScale(getResources().getDrawable(R.drawable.message_partner)));
    }

    /**
     * Mutating first keeps the filter off other drawables loaded from the same resource. SRC_IN
     * with gray paints every visible pixel flat gray while keeping its alpha, so the icon becomes
     * a gray silhouette. Null input returns null.
     */
    public static Drawable convertDrawableToGrayScale(Drawable drawable) {
        if (drawable == null)
            return null;

        Drawable res = drawable.mutate();
        res.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN);
        return res;
    }

    @Override
    public void onApiResponse(String s, GenericResponse genericResponse) {
        switch (s) {
            case "https://api.homejobs.example/api/public/getAppointmentDetails":
                // The type check guards the cast. A reply of another type for this URL is ignored,
                // as are replies for other URLs.
                if (genericResponse instanceof BookingStatusResponse) {
                    bookingStatusResponse = (BookingStatusResponse) genericResponse;
                    appointmentDetailsResponse(bookingStatusResponse);
                }
                break;
        }
    }

    /**
     * Errors leave the view showing whatever it last showed.
     */
    @Override
    public void onApiError(String s, GenericResponse genericResponse) {
    }


    @Override
    public void onSocketDataReceived(String pEvent, Object pData) {
        switch (pEvent) {
            case "CustomerStatus":
                handleCustomerStatusChannelMessages(pData);
                break;
        }
    }

    /**
     * Uses the same status mapping as appointmentDetailsResponse. A message without "st", or any
     * other failure, is swallowed without logging and leaves the text as it was.
     */
    private void handleCustomerStatusChannelMessages(Object pData) {
        try {
            final JSONObject mainObj = new JSONObject(pData.toString());
            statusCode = mainObj.getString("st");
            if (statusCode != null && !statusCode.equals("")) {
                if (statusCode.equals("2")) {
                    tvJob.setText(getText(R.string.job_accepted));
                } else if (statusCode.equals("21")) {
                    tvJob.setText(getText(R.string.partner_arrived));
                } else if (statusCode.equals("5")) {
                    tvJob.setText(getString(R.string.on_the_way));
                } else if (statusCode.equals("22") || statusCode.equals("7")) {
                    setMessageButtonClick();
                    tvJob.setText(getString(R.string.job_completed));
                } else if (statusCode.equals("6")) {
                    tvJob.setText(getString(R.string.job_started));
                }
            }
        } catch (Exception e) {
        }
    }
}
