package com.dallarex.customer.payment;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.dallarex.customer.R;
import com.dallarex.customer.base.BaseActivity;

/**
 * Card picker for a booking: PaymentListFragment returns the tapped card as RESULT_OK with
 * "cardNo" (last four digits), "cardID" and "cardImage", and closes this screen.
 */
public class CardsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credit_cards);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.login_back_icon_off);
        toolbar.setNavigationOnClickListener(view -> onBackPressed());
        ((TextView) findViewById(R.id.toolBarHomeTitle)).setText(R.string.Payment);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_holder, new PaymentListFragment()).commit();
        }
    }
}
