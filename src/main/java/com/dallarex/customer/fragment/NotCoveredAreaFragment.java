/*
 * Dialog that tells the user the service does not cover the selected location and offers either a
 * coverage request or a change of location. onViewCreated binds the views and wires both buttons.
 * The request reads the job coordinates and saved address from the session, shows a progress
 * dialog and posts them; on success showSuccessDialog switches to a thank-you layout whose single
 * button restores the unavailable layout. Changing location starts AddressSelectActivity from the
 * host activity with request code 99, so the result goes to that activity.
 */
package com.dallarex.customer.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltenia.connection.GenericResponse;
import com.veltenia.connection.RequestManager;
import com.veltenia.connection.UIOnResponseListener;
import com.dallarex.customer.R;
import com.dallarex.customer.activity.AddressSelectActivity;
import com.dallarex.customer.connection.RequestHandler;
import com.dallarex.customer.utility.SessionManager;

/**
 * A simple {@link DialogFragment} subclass.
 */
public class NotCoveredAreaFragment extends DialogFragment implements UIOnResponseListener {

    private View headerBackGroundView;
    private ImageView headerImageView;
    private TextView sorryTextView;
    private TextView alertTextView;
    private TextView statusMessageTextView;
    private TextView wellBtnTextView;
    private TextView notificationBtnTextView;
    private TextView changeLocationBtnTextView;
    private SessionManager sessionManager;



    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.popup_not_covered_area, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
        sessionManager=new SessionManager(getActivity());

        headerBackGroundView = view.findViewById(R.id.header_back_ground);
        headerImageView = view.findViewById(R.id.header_image);
        alertTextView = view.findViewById(R.id.alert_textView);
        sorryTextView = view.findViewById(R.id.sorry_textView);
        statusMessageTextView = view.findViewById(R.id.unavailable_textView);
        wellBtnTextView = view.findViewById(R.id.well_textView);
        notificationBtnTextView = view.findViewById(R.id.notify_me_textView);
        changeLocationBtnTextView = view.findViewById(R.id.change_location_textView);

        showNotCoveredAreaPopup();
    }


    private void showNotCoveredAreaPopup() {
        // The notify button is made visible whenever the popup is first set up.
        notificationBtnTextView.setVisibility(View.VISIBLE);

        notificationBtnTextView.setOnClickListener((View view) -> {
            notifyToCoverThisArea();
        });

        changeLocationBtnTextView.setOnClickListener((View view) -> {
           openAutocompleteActivity();
        });
    }

    /**
     * The header views are GONE and removed from the layout, while the sorry text is INVISIBLE and
     * keeps its space, so the message area does not shift upward.
     */
    public void showSuccessDialog() {
        headerBackGroundView.setVisibility(View.GONE);
        headerImageView.setVisibility(View.GONE);
        sorryTextView.setVisibility(View.INVISIBLE);

        alertTextView.setVisibility(View.VISIBLE);
        alertTextView.setText(getResources().getString(R.string.thank_you));

        statusMessageTextView.setText(getResources().getString(R.string.request_has_sent_to_management));
        notificationBtnTextView.setVisibility(View.GONE);
        changeLocationBtnTextView.setVisibility(View.GONE);

        wellBtnTextView.setVisibility(View.VISIBLE);

        // Restore the "not covered" state
        wellBtnTextView.setOnClickListener(view -> {
                headerBackGroundView.setVisibility(View.VISIBLE);
                headerImageView.setVisibility(View.VISIBLE);
                sorryTextView.setVisibility(View.VISIBLE);

                alertTextView.setVisibility(View.GONE);
                statusMessageTextView.setText(getResources().getString(R.string.service_is_un_available));
                wellBtnTextView.setVisibility(View.GONE);
                changeLocationBtnTextView.setVisibility(View.VISIBLE);
        });
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
     
    }

    private void openAutocompleteActivity() {
        Intent intent = new Intent(getActivity(),AddressSelectActivity.class);
        // Tells the address screen this is not a confirmation flow.
        intent.putExtra("is_confirmation",false);
        // Started through the activity, not the fragment, so request code 99 reaches the host
        // activity's onActivityResult.
        getActivity().startActivityForResult(intent, 99);
    }

    private void notifyToCoverThisArea() {
        String latitude = sessionManager.getJobLatitude();
        String longitude = sessionManager.getJobLongitude();
        String address = sessionManager.getSavedAddress();

        // The wait dialog appears before the post is sent; this class never dismisses it itself.
        RequestManager.showCustomProgressDialog(getString(R.string.wait), true);
        RequestManager.getInstance(getActivity()).performPOSTRequest("https://api.homeservices.example/api/public/notifyMe", new RequestHandler(getActivity()).prepareNotifyToCoverThisAreaParams(latitude,longitude,address), null, this, GenericResponse.class);
    }

    @Override
    public void onApiResponse(String url, GenericResponse obj) {
        switch (url) {
            case "https://api.homeservices.example/api/public/notifyMe": {
                // Only the coverage-request URL switches the dialog to its thank-you state.
                showSuccessDialog();
                break;
            }
        }
    }

    /**
     * Errors are ignored, so the dialog stays in the not-covered layout with its buttons
     * unchanged.
     */
    @Override
    public void onApiError(String url, GenericResponse obj) {

    }
}
