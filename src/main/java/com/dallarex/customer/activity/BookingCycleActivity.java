package com.dallarex.customer.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.dallarex.customer.R;
import com.dallarex.customer.base.BaseActivity;
import com.dallarex.customer.fragment.BookLaterFragment;
import com.dallarex.customer.fragment.BookingConfirmationFragment;
import com.dallarex.customer.fragment.PartnerDetailsFragment;
import com.dallarex.customer.utility.SessionManager;

/**
 * Hosts the booking flow in fragment_holder. The "booking_type" extra picks the first screen: "1"
 * book later, "2" book now, "3" a partner chosen on the map, "5" a company booking. Without it, the
 * partner's profile is shown read-only under "cat_name". The extras go on as the fragment's
 * arguments.
 */
public class BookingCycleActivity extends BaseActivity {

    private TextView titleTextView, tvJobLocation, tvAddress;
    private SessionManager sessionManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_booking_cycle);
        sessionManager = new SessionManager(this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        titleTextView = findViewById(R.id.toolBarHomeTitle);
        tvJobLocation = findViewById(R.id.yourlocation);
        tvAddress = findViewById(R.id.youraddress);
        toolbar.setNavigationIcon(R.drawable.login_back_icon_off);
        toolbar.setNavigationOnClickListener(view -> onBackPressed());

        // After a recreation the fragment manager restores the screens itself.
        if (savedInstanceState == null) {
            Bundle args = getIntent().getExtras() != null ? new Bundle(getIntent().getExtras()) : new Bundle();
            String bookingType = args.getString("booking_type");
            Fragment fragment;
            if ("1".equals(bookingType)) {
                fragment = new BookLaterFragment();
            } else if ("2".equals(bookingType) || "5".equals(bookingType)) {
                // Book now has no slot. An empty slot id keeps it apart from a company booking,
                // which the confirmation marks by a null one.
                if ("2".equals(bookingType)) {
                    args.putString("slot_id", "");
                }
                fragment = new BookingConfirmationFragment();
            } else {
                fragment = new PartnerDetailsFragment();
            }
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_holder, fragment).commit();
        }
    }

    public void setTitle(String title) {
        tvJobLocation.setVisibility(View.GONE);
        tvAddress.setVisibility(View.GONE);
        titleTextView.setVisibility(View.VISIBLE);
        titleTextView.setText(title);
    }

    public void setToolBarSubTitleWithIcon(String jobLocation, String location, Drawable drawable) {
        titleTextView.setVisibility(View.GONE);
        tvJobLocation.setVisibility(View.VISIBLE);
        tvAddress.setVisibility(View.VISIBLE);
        tvJobLocation.setText(jobLocation);
        tvAddress.setText(location);
        // For "ar" the icon goes on the left to suit right-to-left text, otherwise on the right.
        if (sessionManager.getAppLanguage().equals("ar"))
            tvAddress.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        else
            tvAddress.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
    }

    /**
     * Results of requests the fragment started through this activity (camera 4, crop 5, and the
     * address picker 99 of the not-covered popup) reach the fragment only from here. Requests the
     * fragment started itself carry a fragment index, so they never match these codes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 4 || requestCode == 5 || requestCode == 99) {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_holder);
            if (fragment != null)
                fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The calendar (126) and camera (130) permissions are requested through this activity, so
     * their answers are handed to the fragment shown.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 126 || requestCode == 130) {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_holder);
            if (fragment != null)
                fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
