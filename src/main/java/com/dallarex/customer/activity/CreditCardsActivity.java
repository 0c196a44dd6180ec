package com.dallarex.customer.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.dallarex.customer.R;
import com.dallarex.customer.base.BaseActivity;
import com.dallarex.customer.payment.PaymentListFragment;

/**
 * Manages the saved cards (list, add, delete) in PaymentListFragment. Here a tap on a card selects
 * nothing; payment.CardsActivity hosts the same list as a picker.
 */
public class CreditCardsActivity extends BaseActivity {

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
