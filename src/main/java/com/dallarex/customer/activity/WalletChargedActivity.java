/*
 * Shows the outcome of a wallet top-up. On create it reads the "rejected" extra from the launching
 * intent. It then either switches the layout to its rejection state or fills the charged-amount
 * text from the balance and currency kept in SessionManager. The close icon and the back button
 * both leave by starting MenuActivity with task-clearing flags and a load_fragment_position of 3,
 * then finishing this screen.
 */
package com.dallarex.customer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.dallarex.customer.MenuActivity;
import com.dallarex.customer.R;
import com.dallarex.customer.base.BaseActivity;
import com.dallarex.customer.utility.SessionManager;

public class WalletChargedActivity extends BaseActivity implements View.OnClickListener {


    private ImageView ivClose;
    private TextView tvCharged, tvSorry, tvSuccess;
    private LottieAnimationView lottieView, lottieReject;
    private SessionManager sessionManager;
    private String isRejected;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_charged);
        initialize();
    }

    private void initialize() {
        sessionManager = new SessionManager(this);
        tvSuccess = findViewById(R.id.txt_successful);
        tvSorry = findViewById(R.id.txt_sorry);
        lottieView = findViewById(R.id.lottie_view);
        lottieReject = findViewById(R.id.lottie_reject);
        tvCharged = findViewById(R.id.txt_charged_amount);
        ivClose = findViewById(R.id.img_close);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            isRejected = bundle.getString("rejected");
        }
        // Only the exact string "1" selects the rejection layout. A missing bundle, a null extra
        // or any other value falls through to the success text. The rejection branch hides the
        // success animation and shows the reject animation in its place.
        if (isRejected != null && isRejected.equals("1")) {
            tvSorry.setVisibility(View.VISIBLE);
            lottieReject.setVisibility(View.VISIBLE);
            lottieView.setVisibility(View.GONE);
            tvSorry.setVisibility(View.VISIBLE);
            tvCharged.setText(getString(R.string.unable_process));
            tvSuccess.setText(getString(R.string.sorry_wallet));
        } else {
            // The charged balance and currency are read from the session, not from the intent.
            // They show whatever the session stored before this screen opened.
            tvCharged.setText(getString(R.string.charged_amount, sessionManager.getChargedBalance(), sessionManager.getCurrency()));
        }

        ivClose.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        // Back passes the same flags and fragment position 3 as the close icon, so both exits land
        // MenuActivity in the same state.
        Intent i = new Intent(this, MenuActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.putExtra("load_fragment_position", 3);
        startActivity(i);
        finish();
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        // Only the close icon is registered with this listener in initialize, so its case is the
        // only one handled.
        switch (view.getId()) {
            case R.id.img_close:
                Intent i = new Intent(this, MenuActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.putExtra("load_fragment_position", 3);
                startActivity(i);
                finish();
                break;
        }
    }
}
