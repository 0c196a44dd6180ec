/*
 * Shows the intro pager with Login and Register buttons that open those screens, and can raise an
 * alert on arrival. onCreate sets up the pager adapter, the page indicator and the button clicks,
 * then reads the launch extras. When the logout-popup flag is set, it clears notifications and
 * shows a dialog that cannot be cancelled, with the passed message.
 */
package com.dallarex.customer.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.itsronald.widget.ViewPagerIndicator;
import com.dallarex.customer.LoginActivity;
import com.dallarex.customer.R;
import com.dallarex.customer.RegisterActivity;
import com.dallarex.customer.adapter.IntroPagerAdapter;
import com.dallarex.customer.base.BaseActivity;
import com.dallarex.customer.utility.NotificationUtils;

/**
 * Registered as its own page-change listener, but all three page callbacks are empty, so page
 * changes trigger nothing beyond the pager and indicator themselves.
 */
public class IntroActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private ViewPager viewPager;
    TextView tvLogin, tvRegister;
    ViewPagerIndicator viewPagerIndicator;
    /**
     * Set only from launch extras in onCreate; with no extras both stay false.
     */
    boolean noDelay, showLogoutPopup;
    private String message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);

        viewPager = findViewById(R.id.view_pager);
        tvLogin = findViewById(R.id.iserve_splash_logintv);
        tvRegister = findViewById(R.id.iserve_splash_registertv);
        viewPagerIndicator = findViewById(R.id.view_pager_indicator);

        viewPager.setAdapter(new IntroPagerAdapter(IntroActivity.this, getSupportFragmentManager()));
        viewPager.addOnPageChangeListener(this);
        viewPagerIndicator.setSelectedDotColor(getResources().getColor(R.color.colorAccent));

        // In right-to-left layouts the indicator's gravity is replaced with TOP; other directions
        // keep the gravity from the layout. The cast requires the indicator to sit directly inside
        // the ViewPager.
        if (getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
            ViewPager.LayoutParams layoutParams = (ViewPager.LayoutParams) viewPagerIndicator.getLayoutParams();
            layoutParams.gravity = Gravity.TOP;
            viewPagerIndicator.setLayoutParams(layoutParams);
        }

        tvRegister.setOnClickListener(this);
        tvLogin.setOnClickListener(this);
        if (getIntent().getExtras() != null) {
            noDelay = getIntent().getExtras().getBoolean("extra_no_delay", false);
            showLogoutPopup = getIntent().getExtras().getBoolean("show_logout_popup", false);
            message = getIntent().getExtras().getString("message");

        }
        // The dialog has only an OK button with no handler and cannot be dismissed by back or an
        // outside touch; if the message extra was missing, message is null.
        if (showLogoutPopup) {
            NotificationUtils.clearNotifications(this);
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setTitle(R.string.alert);
            alertDialog.setMessage(message)
                    .setPositiveButton(android.R.string.ok, null)
                    .setCancelable(false)
                    .show();
        }


    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View v) {
        // Each button navigates only when locationUtil from the base activity reports the location
        // as updated; otherwise the tap does nothing. Login clears the selected state of both
        // labels and Register sets it on both before starting its screen.
        switch (v.getId()) {
            case R.id.iserve_splash_logintv:
                if (locationUtil.isLocationUpdated()) {
                    tvLogin.setSelected(false);
                    tvRegister.setSelected(false);
                    startActivity(new Intent(this, LoginActivity.class));
                }
                break;
            case R.id.iserve_splash_registertv:
                if (locationUtil.isLocationUpdated()) {
                    tvLogin.setSelected(true);
                    tvRegister.setSelected(true);
                    startActivity(new Intent(this, RegisterActivity.class));
                }
                break;
        }
    }
}
