/*
 * Lets the user type an amount and hands it back to the caller as a result. A non-zero "payment"
 * extra prefills the field. Confirm returns the text with spaces removed under "amount" with
 * RESULT_OK, while close finishes with no result. Tapping the amount row or currency field focuses
 * the input and opens the keyboard.
 */
package com.dallarex.customer.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dallarex.customer.R;
import com.dallarex.customer.base.BaseActivity;
import com.dallarex.customer.utility.SessionManager;

public class ChargeAmountActivity extends BaseActivity implements View.OnClickListener {

    private EditText etAmount;
    private Button btnConfirm;
    private ImageView imgClose;
    private EditText tvCurrency;
    private SessionManager sessionManager;
    private RelativeLayout rltvAmount;
    /**
     * Prefill amount from the intent; 0 means leave the field empty.
     */
    private long payment = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charge_amount);

        sessionManager = new SessionManager(this);

        etAmount = findViewById(R.id.et_amount);
        btnConfirm = findViewById(R.id.btn_confirm);
        imgClose = findViewById(R.id.img_close);
        tvCurrency = findViewById(R.id.txt_currency);
        rltvAmount = findViewById(R.id.rltv_amount);

        tvCurrency.setText(sessionManager.getCurrency());
        // Not focusable, so taps reach onClick and move focus to the amount instead of editing the
        // currency.
        tvCurrency.setFocusable(false);
        btnConfirm.setOnClickListener(this);
        imgClose.setOnClickListener(this);
        rltvAmount.setOnClickListener(this);
        tvCurrency.setOnClickListener(this);
        if (getIntent().getExtras() != null) {
            payment = getIntent().getExtras().getLong("payment");
        }
        if (payment != 0) {
            etAmount.setText(String.valueOf(payment));
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_confirm:
                // Only an empty field is refused; text of only spaces passes and is returned as an
                // empty string.
                if (!etAmount.getText().toString().isEmpty()) {

                    Intent intent = new Intent();
                    intent.putExtra("amount", etAmount.getText().toString().replace(" ", "").trim());
                    setResult(RESULT_OK, intent);
                    finish();

                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.fill_amount), Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.img_close:
                finish();
                break;

            case R.id.rltv_amount:
            case R.id.txt_currency:
                etAmount.requestFocus();
                // requestFocus alone does not raise the keyboard, so it is asked for explicitly.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(etAmount, 0);
                break;

        }
    }
}
