/*
 * Serves as the wallet menu inside its host activity: a voucher row, plus credit-card and charge
 * rows that show only when the session's isEnableCredit is 1. Card and charge taps open
 * CreditCardsActivity and PaymentPackagesActivity. The voucher tap opens a dialog whose Apply
 * button posts the code to chargeWalletByVoucher, with this fragment as listener. onApiResponse
 * routes that reply to checkVoucherSuccess, which either closes the dialog, stores the new
 * balances in SessionManager and opens WalletChargedActivity, or writes an error into the dialog.
 * onStart also changes the host toolbar to show the wallet title.
 */
package com.dallarex.customer.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veltenia.connection.GenericResponse;
import com.veltenia.connection.RequestManager;
import com.veltenia.connection.UIOnResponseListener;
import com.dallarex.customer.R;
import com.dallarex.customer.activity.CreditCardsActivity;
import com.dallarex.customer.activity.PaymentPackagesActivity;
import com.dallarex.customer.activity.WalletChargedActivity;
import com.dallarex.customer.connection.RequestHandler;
import com.dallarex.customer.model.VoucherResponse;
import com.dallarex.customer.utility.SessionManager;
import com.dallarex.customer.utility.Utility;

public class WalletFragment extends Fragment
        implements View.OnClickListener, UIOnResponseListener {

    private TextView tvVoucher;
    private TextView tvCreditCard;
    private TextView tvChargeWallet;
    private View viewCreditCards;
    private View viewChargeWallet;
    /**
     * Holds the most recently opened voucher dialog; checkVoucherSuccess and the Cancel button
     * close this one.
     */
    private AlertDialog alertDialog;
    /**
     * These dialog views are reassigned each time openPromoCodeDialog runs.
     */
    private EditText etVoucherNumber;
    private Button btnSave;
    private Button btnCancel;
    private TextView tvErrorMessage;
    private SessionManager sessionManager;
    /**
     * Toolbar views taken in onStart from the host activity, not from this fragment's layout.
     */
    ImageView tolbarhomelogo;
    TextView toolbarhometxv;
    private RelativeLayout imageframelayout;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_wallet, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initializeView(view);
    }

    private void initializeView(View view) {
        tvVoucher = view.findViewById(R.id.txt_voucher);
        tvCreditCard = view.findViewById(R.id.txt_credit_card);
        tvChargeWallet = view.findViewById(R.id.txt_charge);
        viewCreditCards = view.findViewById(R.id.view_credit);
        viewChargeWallet = view.findViewById(R.id.view_charge);
        tvVoucher.setOnClickListener(this);
        tvChargeWallet.setOnClickListener(this);
        sessionManager = new SessionManager(getActivity());
        tvCreditCard.setOnClickListener(this);
        // Any value other than 1 hides both rows and the two views paired with them, so 0 leaves
        // only the voucher row.
        if (sessionManager.isEnableCredit() == 1) {
            tvChargeWallet.setVisibility(View.VISIBLE);
            viewChargeWallet.setVisibility(View.VISIBLE);
            tvCreditCard.setVisibility(View.VISIBLE);
            viewCreditCards.setVisibility(View.VISIBLE);
        } else {
            tvChargeWallet.setVisibility(View.GONE);
            viewChargeWallet.setVisibility(View.GONE);
            tvCreditCard.setVisibility(View.GONE);
            viewCreditCards.setVisibility(View.GONE);
        }
    }

    /**
     * Looks the toolbar views up in the activity on every start, so the host layout must contain
     * these ids. It hides the logo and the image frame and shows the wallet title.
     */
    @Override
    public void onStart() {
        tolbarhomelogo = getActivity().findViewById(R.id.tolbarhomelogo);
        toolbarhometxv = getActivity().findViewById(R.id.toolbarhometxv);
        imageframelayout = getActivity().findViewById(R.id.imageframelayout);
        imageframelayout.setVisibility(View.GONE);
        toolbarhometxv.setText(getResources().getString(R.string.wallet));
        toolbarhometxv.setVisibility(View.VISIBLE);
        tolbarhomelogo.setVisibility(View.GONE);

        super.onStart();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.txt_voucher:
                openPromoCodeDialog();
                break;
            case R.id.txt_credit_card:
                startActivity(new Intent(getActivity(), CreditCardsActivity.class));
                break;
            case R.id.txt_charge:
                openPaymentPackages();
                break;
        }
    }

    private void openPaymentPackages() {
        startActivity(new Intent(getContext(), PaymentPackagesActivity.class));
    }

    /**
     * Builds a new dialog on each call, so the dialog fields always point at the latest one.
     */
    private void openPromoCodeDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = this.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.voucher_dialog_layout, null);

        builder.setView(dialogView);
        etVoucherNumber = dialogView.findViewById(R.id.et_voucher_num);
        btnSave = dialogView.findViewById(R.id.btn_apply);
        btnCancel = dialogView.findViewById(R.id.btn_cancel);
        tvErrorMessage = dialogView.findViewById(R.id.txt_error_msg);
        // Apply starts disabled, and the watcher below enables it only while the field has text.
        btnSave.setEnabled(false);
        etVoucherNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Any edit clears an earlier voucher_error message.
                tvErrorMessage.setText("");
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.toString().isEmpty())
                    btnSave.setEnabled(false);
                else
                    btnSave.setEnabled(true);
            }
        });

        alertDialog = builder.create();
        // Listeners are attached after show(); the views already exist because dialogView was
        // inflated above.
        alertDialog.show();
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Checks for empty text again before sending.
                if (!etVoucherNumber.getText().toString().equals("")) {
                    checkVoucherNumber(etVoucherNumber.getText().toString());
                }
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only closes the dialog and hides the keyboard; no request is sent.
                alertDialog.cancel();
                Utility.hideSoftKeyboard(getActivity());
            }
        });

    }

    /*calling charge wallet by voucher service api*/
    private void checkVoucherNumber(String voucureNumber) {
        // Sends the typed code; the reply comes back through onApiResponse under this same URL.
        RequestManager mRequestManager = RequestManager.getInstance(getActivity());
        String url = "https://api.homeservices.example/api/public/chargeWalletByVoucher";
        RequestHandler mRequestHandler = new RequestHandler(getActivity());
        mRequestManager.performPOSTRequest(url, mRequestHandler.prepareCheckVoucherNumberParams(voucureNumber), null,
                this, VoucherResponse.class, true, false);
    }

    /*call checkVoucherNumber  service api success*/
    private void checkVoucherSuccess(VoucherResponse response) {
        // Any errorFlag other than "1" counts as success: the dialog closes, the balances are
        // stored and the result screen opens. With "1" the dialog stays open and shows
        // voucher_error.
        if (!response.getErrorFlag().equals("1")) {
            alertDialog.cancel();
            sessionManager.setBalance(response.getBalance());
            sessionManager.setChargedBalance(response.getChargedBalance());
            Utility.hideSoftKeyboard(getActivity());
            startActivity(new Intent(getActivity(), WalletChargedActivity.class));
        } else
            tvErrorMessage.setText(getText(R.string.voucher_error));
    }

    @Override
    public void onApiResponse(String url, GenericResponse response) {
        // The reply is cast to VoucherResponse, the class the request asked for.
        switch (url) {
            case "https://api.homeservices.example/api/public/chargeWalletByVoucher":
                checkVoucherSuccess((VoucherResponse) response);
                break;
        }
    }

    /**
     * Does nothing, so the voucher dialog stays as it was.
     */
    @Override
    public void onApiError(String url, GenericResponse response) {

    }
}
