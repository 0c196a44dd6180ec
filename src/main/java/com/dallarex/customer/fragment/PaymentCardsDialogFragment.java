/*
 * Lets the user pick one of their saved cards to pay for a chosen wallet package, then shows the
 * outcome in WalletChargedActivity. The cards and the package arrive through setArguments, which
 * runs before the view exists. initialize then gives each card a logo and binds the list to
 * SelectPaymentRecyclerAdapter. A Pay tap goes through onClick, which sends either a chargeWallet
 * or a purchaseWalletPackage POST with this fragment as listener. onApiResponse matches the URL
 * and passes the VoucherResponse to showChargeResult, which updates the session balances on
 * success, and dismissing pops the "dialog" back-stack entry.
 */
package com.dallarex.customer.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.veltenia.connection.GenericResponse;
import com.veltenia.connection.RequestManager;
import com.veltenia.connection.UIOnResponseListener;
import com.dallarex.customer.R;
import com.dallarex.customer.activity.WalletChargedActivity;
import com.dallarex.customer.adapter.SelectPaymentRecyclerAdapter;
import com.dallarex.customer.connection.RequestHandler;
import com.dallarex.customer.model.Card;
import com.dallarex.customer.model.PackagesResponse;
import com.dallarex.customer.model.PaymentPackage;
import com.dallarex.customer.model.VoucherResponse;
import com.dallarex.customer.utility.SessionManager;
import com.dallarex.customer.utility.Utility;

import java.util.ArrayList;

public class PaymentCardsDialogFragment extends DialogFragment implements View.OnClickListener, UIOnResponseListener {

    private RecyclerView rvCards;
    private PackagesResponse packagesResponse;
    /**
     * This fragment's own copy of the cards from the arguments; it stays empty when no arguments
     * are given, which leaves adapter null.
     */
    private ArrayList<Card> cardArrayList;
    /**
     * The package chosen before this dialog opened; when it is null, Pay only shows the
     * choose_package toast.
     */
    private PaymentPackage paymentPackage;
    private Button btnPay;
    /**
     * Created only when there is at least one card, so onClick checks it for null before reading
     * the selected card.
     */
    private SelectPaymentRecyclerAdapter adapter;
    private SessionManager sessionManager;

    /**
     * Parses the arguments as soon as they are set, so cardArrayList and paymentPackage are ready
     * when initialize runs from onViewCreated. The list is recreated on each call, so cards are
     * never added twice.
     */
    @Override
    public void setArguments(Bundle bundle) {
        super.setArguments(bundle);
        cardArrayList = new ArrayList<>();
        if (bundle != null) {
            packagesResponse = bundle.getParcelable("cards_list");
            paymentPackage = bundle.getParcelable("selected_package");
            cardArrayList.addAll(packagesResponse.getCards());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_payment_cards_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initialize(view);
    }

    private void initialize(View view) {
        rvCards = view.findViewById(R.id.rv_cards);
        rvCards.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        btnPay = view.findViewById(R.id.btn_pay);
        sessionManager = new SessionManager(getActivity());
        // Must run after rvCards is found, because it sets the adapter on that view.
        callGetCardServiceResponse();
        if (paymentPackage != null) {
            // Fills the pay_now_wallet string with the package credit and the currency stored in
            // the session.
            btnPay.setText(getString(R.string.pay_now_wallet, String.valueOf(paymentPackage.getCredit()), sessionManager.getCurrency()));
            btnPay.setOnClickListener(v -> {
                if (paymentPackage.getId().equals("-1"))
                    callChargeWallet(adapter.getSelectedCard().getId(), paymentPackage.getCredit() + "");
                else
                    callPurchaseWalletPackage(adapter.getSelectedCard().getId(), paymentPackage.getId());
            });
        }
        // A View keeps a single click listener, so Pay taps are handled by onClick, which shows a
        // toast when no package or no card is selected.
        btnPay.setOnClickListener(this);
    }


    /**
     * Attaches a logo bitmap to each card and shows the list; with no cards the RecyclerView gets
     * no adapter and adapter stays null.
     */
    public void callGetCardServiceResponse() {

        if (cardArrayList.size() > 0) {
            for (Card card : cardArrayList) {
                card.setImage(getCreditCardLogo(card.getType()));
            }
            adapter = new SelectPaymentRecyclerAdapter(cardArrayList);
            adapter.notifyDataSetChanged();
            rvCards.setAdapter(adapter);
        }
    }

    /**
     * Matches the card type ignoring case, so "VISA" and "Visa" both get the visa logo; "discover"
     * gets the amex_back image, and any unlisted type, such as "jcb", falls to cc_back.
     */
    private Bitmap getCreditCardLogo(String cardType) {

        Bitmap bitmap;

        switch (cardType.toLowerCase()) {
            case "visa":
                bitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.visa)).getBitmap();
                break;
            case "mastercard":
                bitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.master_card)).getBitmap();
                break;
            case "american express":
                bitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.amex)).getBitmap();
                break;
            case "discover":
                bitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.amex_back)).getBitmap();
                break;
            default:
                bitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.cc_back)).getBitmap();
                break;
        }

        return bitmap;
    }


    /**
     * Pops every back-stack entry down to and including the one named "dialog", but only while the
     * fragment is still attached to an activity.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        if (getActivity() != null) {
            getActivity().getSupportFragmentManager().popBackStack("dialog",
                    FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        super.onDismiss(dialog);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_pay:
                // The checks run in order: no package gives choose_package, and then a missing
                // adapter or no selected card gives msg_select_card.
                if (paymentPackage == null)
                    Toast.makeText(getActivity(), R.string.choose_package, Toast.LENGTH_SHORT).show();
                else if (adapter != null && adapter.getSelectedCard() != null) {
                    // A package with id "-1" is charged by amount, with its credit sent as a
                    // string (credit 25 becomes "25"); any other id is bought by that id.
                    if (paymentPackage.getId().equals("-1"))
                        callChargeWallet(adapter.getSelectedCard().getId(), paymentPackage.getCredit() + "");
                    else
                        callPurchaseWalletPackage(adapter.getSelectedCard().getId(), paymentPackage.getId());
                } else
                    Toast.makeText(getActivity(), R.string.msg_select_card, Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /*calling charge wallet api*/
    private void callChargeWallet(String cardId, String balance) {
        // onApiResponse switches on this exact URL, so the two strings must stay identical.
        String url = "https://api.homeservices.example/api/public/chargeWallet";
        RequestManager mRequestManager = RequestManager.getInstance(getActivity());
        RequestHandler mRequestHandler = new RequestHandler(getActivity());
        // The progress dialog is shown before the POST is queued.
        RequestManager.showCustomProgressDialog(getString(R.string.wait), true);
        mRequestManager.performPOSTRequest(url, mRequestHandler.prepareChargeWalletParams(cardId, balance), null,
                this, VoucherResponse.class);
    }

    /*calling purchase wallet package api*/
    private void callPurchaseWalletPackage(String cardId, String packageId) {
        // Same request flow as callChargeWallet, but it sends the package id instead of an amount.
        String url = "https://api.homeservices.example/api/public/purchaseWalletPackage";
        RequestManager mRequestManager = RequestManager.getInstance(getActivity());
        RequestHandler mRequestHandler = new RequestHandler(getActivity());
        RequestManager.showCustomProgressDialog(getString(R.string.wait), true);
        mRequestManager.performPOSTRequest(url, mRequestHandler.preparePurchaseWalletPackageParams(cardId, packageId), null,
                this, VoucherResponse.class);
    }

    @Override
    public void onApiResponse(String url, GenericResponse response) {
        // Both wallet calls parse into VoucherResponse and share one result screen; the second
        // case is the last one, so control leaves the switch without a break.
        switch (url) {
            case "https://api.homeservices.example/api/public/chargeWallet":
                showChargeResult((VoucherResponse) response);
                break;
            case "https://api.homeservices.example/api/public/purchaseWalletPackage":
                showChargeResult((VoucherResponse) response);

        }
    }

    private void showChargeResult(VoucherResponse response) {
        // An errorFlag of "1" means the charge failed: the session balance is left as it is, and
        // WalletChargedActivity opens with the extra "rejected" set to "1". Any other flag stores
        // the new balance and charged balance before opening the same screen without the extra.
        if (!response.getErrorFlag().equals("1")) {
            sessionManager.setBalance(response.getBalance());
            sessionManager.setChargedBalance(response.getChargedBalance());
            Utility.hideSoftKeyboard(getActivity());
            startActivity(new Intent(getActivity(), WalletChargedActivity.class));
        } else {
            Intent intent = new Intent(getActivity(), WalletChargedActivity.class);
            intent.putExtra("rejected", "1");
            startActivity(intent);
        }
    }


    /**
     * Does nothing for either wallet call.
     */
    @Override
    public void onApiError(String url, GenericResponse response) {

    }
}
