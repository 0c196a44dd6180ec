/*
 * Lists payment packages together with the user's saved cards, both fetched from the server. Then,
 * depending on whether any card exists, it either opens a card-selection dialog for the chosen
 * package or runs the add-card flow. The add-card flow asks for an SDK token, launches the payment
 * screen, and posts the card it returns to the add-card endpoint; a successful add reloads the
 * packages. Every server reply arrives in onApiResponse and is routed by its URL. The response
 * field holds the latest package list and is shared by the adapter, the dialog arguments and
 * onActivityResult.
 */
package com.dallarex.customer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.veltenia.connection.GenericResponse;
import com.veltenia.connection.RequestManager;
import com.veltenia.connection.UIOnResponseListener;
import com.paymob.acceptsdk.PayActivity;
import com.dallarex.customer.R;
import com.dallarex.customer.adapter.PackagesAdapter;
import com.dallarex.customer.base.BaseActivity;
import com.dallarex.customer.connection.RequestHandler;
import com.dallarex.customer.fragment.PaymentCardsDialogFragment;
import com.dallarex.customer.model.PackagesResponse;
import com.dallarex.customer.model.PaymentPackage;
import com.dallarex.customer.model.SDKTokenResponse;
import com.dallarex.customer.utility.SessionManager;

public class PaymentPackagesActivity extends BaseActivity implements View.OnClickListener, UIOnResponseListener {

    private SessionManager manager;
    /**
     * Latest package-and-card list. It is replaced on every reload and handed whole to the card
     * dialog.
     */
    private PackagesResponse response;
    private RecyclerView recyclerView;
    private TextView actionTextView;
    /**
     * Created in handleGetPackagesResponse. onClick and onActivityResult read its selection, so
     * both depend on a package load having finished.
     */
    PackagesAdapter packagesAdapter;
    private TextView tvAddCard;
    Fragment prev;
    FragmentTransaction ft;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_packages);
        manager = new SessionManager(PaymentPackagesActivity.this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        View toolbarLayout = findViewById(R.id.fframelayt);
        toolbarLayout.setVisibility(View.VISIBLE);
        TextView toolBarTitle = findViewById(R.id.toolbarhometxv);
        toolbar.setNavigationIcon(R.drawable.login_back_icon_off);
        toolBarTitle.setText(R.string.charge_wallet2);
        toolBarTitle.setVisibility(View.VISIBLE);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setHasFixedSize(true);

        actionTextView = findViewById(R.id.action_textView);
        tvAddCard = findViewById(R.id.txt_addcard);
        actionTextView.setOnClickListener(this);

        // The response field stays null until getallPackages answers; onClick ignores taps until
        // then, and onActivityResult reads it without a check.
        callGetPackagesApi();

    }

    @Override
    public void onStop() {
        // Cancels pending package-list and add-card requests by URL when the activity stops, so
        // their replies are not delivered to it while stopped.
        RequestManager.getInstance(this).cancelAllRequestsByUrl("https://api.provider.example/api/public/getallPackages");
        RequestManager.getInstance(this).cancelAllRequestsByUrl("https://api.provider.example/api/public/addCard");
        super.onStop();

    }

    /**
     * Runs from onCreate and again after a successful card add. The reply comes back through
     * onApiResponse under the same URL.
     */
    private void callGetPackagesApi() {
        RequestHandler requestHandler = new RequestHandler(PaymentPackagesActivity.this);
        RequestManager.getInstance(this).performPOSTRequest("https://api.provider.example/api/public/getallPackages",
                requestHandler.prepareGetPaymentPackagesParams(), null, this, PackagesResponse.class);
    }

    /**
     * Builds a new adapter from response on every load instead of updating the old one. The card
     * count sets the button's role: with 0 cards the label becomes add_card and the hint shows,
     * and onClick then takes the token path.
     */
    private void handleGetPackagesResponse() {
        packagesAdapter = new PackagesAdapter(this, response);
        recyclerView.setAdapter(packagesAdapter);
        if (response.getCards().size() > 0) {
            actionTextView.setText(R.string.charge_wallet2);
            tvAddCard.setVisibility(View.GONE);
        } else {
            actionTextView.setText(R.string.add_card);
            tvAddCard.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Passes the full response as "cards_list" and the adapter's selected package to the dialog.
     * Any fragment already tagged "dialog" is removed in the same transaction, so only one stays
     * attached. executePendingTransactions runs the add at once so getDialog can be resized to
     * full width. If it is still null, the default size is kept.
     */
    private void selectPaymentMethod() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("cards_list",response);
        bundle.putParcelable("selected_package",((PackagesAdapter) recyclerView.getAdapter()).getSelectedPaymentPackage());
        prev = getSupportFragmentManager().findFragmentByTag("dialog");
        ft = getSupportFragmentManager().beginTransaction();
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack("dialog");
        DialogFragment dialogFragment = new PaymentCardsDialogFragment();
        dialogFragment.setArguments(bundle);
        ft.add(dialogFragment, "dialog");
        ft.commitAllowingStateLoss();
        getSupportFragmentManager().executePendingTransactions();
        if(dialogFragment.getDialog() != null) {
            dialogFragment.getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        }

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 with RESULT_OK carries an "amount" string. Long.parseLong throws
        // NumberFormatException if that string is missing or not a whole number.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            PaymentPackage paymentPackage = new PaymentPackage();
            paymentPackage.setCredit(Long.parseLong(data.getStringExtra("amount")));
            // Id "-1" marks the single custom-amount entry. Any earlier one is removed before the
            // new one is appended, so for example [A, B, -1(50)] with a new amount of 80 becomes
            // [A, B, -1(80)], and that entry is selected.
            paymentPackage.setId("-1");
            for (int i = 0; i < response.getData().size(); i++) {
                if (response.getData().get(i).getId().equals("-1")) {
                    response.getData().remove(i);
                }
            }
            response.getData().add(paymentPackage);
            packagesAdapter.setSelectedPaymentPackage(paymentPackage);
            packagesAdapter.notifyDataSetChanged();
        }
        //Response from Add card Dialog
        if (requestCode == 10) {
            // Only result code 8 from the payment screen is acted on. Its token, masked_pan and
            // card_subtype extras go to the add-card request; other results do nothing.
            if (resultCode == 8) {
                Bundle extras = data.getExtras();
                callAddCardApi(extras.getString("token"), extras.getString("masked_pan"), extras.getString("card_subtype"));
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == actionTextView.getId() && response != null) {
            // With saved cards, a package must be chosen before the dialog opens. Without cards,
            // no package is needed because the tap starts the add-card flow.
            if (response.getCards().size() > 0) {
                if (packagesAdapter.getSelectedPaymentPackage() != null) {
                    selectPaymentMethod();
                } else {
                    Toast.makeText(this, getString(R.string.choose_package), Toast.LENGTH_SHORT).show();
                }
            } else {
                callGetSDKTokenApi();
            }
        }
    }

    /**
     * Request code 10 routes the payment screen's result to the add-card branch of
     * onActivityResult. The flags ask it to save the card by default, show alerts and offer the
     * save-card option. The theme colour is passed as a packed int.
     */
    private void startPayActivityNoToken(SDKTokenResponse response) {
        final Intent intent = new Intent(this, PayActivity.class);
        putNormalExtras(intent, response);
        intent.putExtra("save_card_default", true);
        intent.putExtra("show_alerts", true);
        intent.putExtra("show_save_card", true);
        intent.putExtra("theme_color", -2144094747);
        startActivityForResult(intent, 10);
    }

    /**
     * Copies every billing field from the token reply, plus the payment key, under the extra names
     * the payment screen reads. getBillingData must be non-null, or the first line throws.
     */
    private void putNormalExtras(Intent intent, SDKTokenResponse response) {
        intent.putExtra("first_name", response.getBillingData().getFirstName());
        intent.putExtra("last_name", response.getBillingData().getLastName());
        intent.putExtra("email", response.getBillingData().getEmail());
        intent.putExtra("phone_number", response.getBillingData().getPhoneNumber());
        intent.putExtra("building", response.getBillingData().getBuilding());
        intent.putExtra("floor", response.getBillingData().getFloor());
        intent.putExtra("apartment", response.getBillingData().getApartment());
        intent.putExtra("city", response.getBillingData().getCity());
        intent.putExtra("state", response.getBillingData().getState());
        intent.putExtra("country", response.getBillingData().getCountry());
        intent.putExtra("postal_code", response.getBillingData().getPostalCode());
        intent.putExtra("payment_key", response.getPaymentKey());
    }

    /**
     * The reply reaches startPayActivityNoToken through the sdkToken case in onApiResponse.
     */
    private void callGetSDKTokenApi() {
        RequestHandler requestHandler = new RequestHandler(PaymentPackagesActivity.this);
        RequestManager.getInstance(this).performPOSTRequest("https://api.provider.example/api/public/sdkToken",
                requestHandler.prepareGetSDKTokenParams(), null, this, SDKTokenResponse.class);
    }

    /**
     * paymentType receives the card_subtype extra from the payment screen.
     */
    private void callAddCardApi(String token, String maskedPan, String paymentType) {
        RequestHandler requestHandler = new RequestHandler(PaymentPackagesActivity.this);
        RequestManager.getInstance(this).performPOSTRequest("https://api.provider.example/api/public/addCard",
                requestHandler.prepareAddCardParams(token, maskedPan, paymentType), null, this, GenericResponse.class);
    }

    private void handleAddCardApiResponse(GenericResponse response) {
        // Only error number "50" reloads the packages, which lists the new card and switches the
        // button to charge. Any other value shows the server's message.
        if (response.getErrorNumber().equals("50")) {
            callGetPackagesApi();
        } else {
            Toast.makeText(this, response.getErrorMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Each cast relies on the response class given when that URL was requested. Unlisted URLs are
     * ignored.
     */
    @Override
    public void onApiResponse(String url, GenericResponse response) {
        switch (url) {
            case "https://api.provider.example/api/public/getallPackages":
                // Must be stored before handleGetPackagesResponse, which reads the field rather
                // than a parameter.
                this.response = (PackagesResponse) response;
                handleGetPackagesResponse();
                break;
            case "https://api.provider.example/api/public/sdkToken":
                startPayActivityNoToken((SDKTokenResponse) response);
                break;
            case "https://api.provider.example/api/public/addCard":
                handleAddCardApiResponse(response);
                break;
            default:
                break;

        }
    }

    /**
     * Failures change nothing on screen. If the first package load fails, response stays null and
     * the action button keeps ignoring taps.
     */
    @Override
    public void onApiError(String url, GenericResponse response) {

    }
}
