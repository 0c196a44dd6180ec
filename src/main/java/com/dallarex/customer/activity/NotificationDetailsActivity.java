/*
 * Shows one notification passed as a Parcelable extra: its title, date and description, an expired
 * label, an optional banner image and an optional coupon code that can be copied to the clipboard.
 * onCreate binds and fills the views through initialize, then lowers the stored unread count.
 */
package com.dallarex.customer.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dallarex.customer.R;
import com.dallarex.customer.base.BaseActivity;
import com.dallarex.customer.model.Notification;
import com.dallarex.customer.utility.SessionManager;
import com.squareup.picasso.Picasso;

public class NotificationDetailsActivity extends BaseActivity {


    private Notification notification;
    private ImageView bannerImageView, ivClose;
    private TextView titleTextView, dateTextView, descTextView, expiredTextView, tvCode, tvCopyCode;
    private LinearLayout llCopyCode;
    private SessionManager sessionManager;
    /**
     * Holds the coupon text from the notification; the copy handler reads this field when it is
     * tapped.
     */
    String shareCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_details);
        initialize();
        sessionManager = new SessionManager(this);
        // Opening the details counts one notification as read, once: not again when the screen is
        // recreated, e.g. on rotation. The counter never goes below zero.
        if (savedInstanceState == null && sessionManager.getUnReadNotifications() > 0)
            sessionManager.setUnReadNotifications(sessionManager.getUnReadNotifications() - 1);
    }

    private void initialize() {
        bannerImageView = findViewById(R.id.banner_image);
        titleTextView = findViewById(R.id.title_textView);
        dateTextView = findViewById(R.id.date_textView);
        descTextView = findViewById(R.id.desc_textView);
        expiredTextView = findViewById(R.id.expired_textView);
        ivClose = findViewById(R.id.img_close);
        tvCode = findViewById(R.id.tv_code);
        tvCopyCode = findViewById(R.id.tv_copy);
        llCopyCode = findViewById(R.id.ll_copy);

        //get data from intent
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            notification = bundle.getParcelable("notification_item");
        }

        titleTextView.setText(notification.getTitle());
        dateTextView.setText(notification.getDate());
        descTextView.setText(notification.getDescription());
        // An expired value of exactly 1 shows the expired label; any other value hides it.
        expiredTextView.setVisibility((notification.getExpired() == 1) ? View.VISIBLE : View.GONE);
        shareCode = notification.getCoupon();

        // The coupon row is shown only for a non-null, non-empty code; otherwise it keeps its
        // layout visibility, while the copy listener below is attached either way.
        if (shareCode != null && !shareCode.equals("")) {
            llCopyCode.setVisibility(View.VISIBLE);
            tvCode.setText(shareCode);
        }
        // Copies the code as plain text labelled "Coupon Code" and confirms with a short toast; if
        // the clipboard service is unavailable, nothing is copied and no toast appears.
        llCopyCode.setOnClickListener(v -> {
            ClipboardManager clipboard = (ClipboardManager) getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("Coupon Code", shareCode);
            if (clipboard != null) {
                clipboard.setPrimaryClip(clip);
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.copied), Toast.LENGTH_SHORT).show();

            }

        });

        // The banner is made visible only when an image URL is present; fit() scales the image to
        // the view's measured size.
        if (notification.getImage() != null && !notification.getImage().equals("")) {
            bannerImageView.setVisibility(View.VISIBLE);
            Picasso.with(this).load(notification.getImage()).fit().into(bannerImageView);
        }

        // Close finishes the activity and returns to the screen that started it.
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
