package com.dallarex.customer.activity;

import android.os.Bundle;

import com.dallarex.customer.R;
import com.dallarex.customer.base.BaseActivity;

/**
 * The drawer's contact entry: the phone number and email address, which open the dialer or the
 * mail app when tapped.
 */
public class ContactUsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);
        getSupportActionBar().setTitle(R.string.contact_us);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
