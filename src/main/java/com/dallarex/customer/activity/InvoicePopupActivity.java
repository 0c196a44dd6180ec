/*
 * Hosts an InvoiceCollapsedFragment in fragment_holder and hands it this activity's launch extras
 * unchanged as its arguments.
 */
package com.dallarex.customer.activity;

import android.os.Bundle;

import com.dallarex.customer.R;
import com.dallarex.customer.base.BaseActivity;
import com.dallarex.customer.fragment.InvoiceCollapsedFragment;
import com.dallarex.customer.utility.SessionManager;

public class InvoicePopupActivity extends BaseActivity {

    private SessionManager sessionManager;
    public static String KEY_BOOKING_INVOICE = "booking_invoice";
    public static String KEY_BOOKING_RATING = "booking_rating";
    public static int REQUEST_CODE_FINISH_ACTIVITY =1 ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invoice_popup);
        Bundle bundle = getIntent().getExtras();
        InvoiceCollapsedFragment f = new InvoiceCollapsedFragment();
        f.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_holder, f).commit();
        sessionManager = new SessionManager(this);
    }

    /**
     * An empty override, so the back key does nothing and the popup must be closed from its
     * content.
     */
    @Override
    public void onBackPressed() {}
}
