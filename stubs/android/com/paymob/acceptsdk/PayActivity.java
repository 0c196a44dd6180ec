// Stand-in for the Paymob Accept SDK's card screen (com.paymob.acceptsdk.PayActivity), which is
// not served. Callers start it for a result with the billing extras (first_name, last_name, email,
// phone_number, building, floor, apartment, city, state, country, postal_code), payment_key,
// save_card_default, show_alerts, show_save_card and theme_color. The real SDK answers result code
// 8 with the extras token, masked_pan and card_subtype when it saved a card. No payment service
// can be reached here, so this screen always answers unpaid: RESULT_CANCELED with an empty result
// intent (callers read its extras before checking the code), however it is closed.
package com.paymob.acceptsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PayActivity extends Activity {
    /** The real SDK's result code for a saved card. */
    static final int RESULT_CARD_SAVED = 8;

    /**
     * For tests only (never set by the app or its start command): a result intent with the
     * extras token, masked_pan and card_subtype. When set, the next PayActivity answers it with
     * result code 8 (card saved) instead of unpaid, and clears it.
     */
    public static Intent answer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (answer != null) {
            setResult(RESULT_CARD_SAVED, answer);
            answer = null;
        } else {
            setResult(RESULT_CANCELED, new Intent());
        }
        Intent intent = getIntent();
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        TextView message = new TextView(this);
        message.setText("Card payment for " + intent.getStringExtra("first_name") + " " + intent.getStringExtra("last_name")
                + " (" + intent.getStringExtra("email") + ")\n\nNo payment service can be reached here: no card is charged or saved.");
        layout.addView(message);
        Button close = new Button(this);
        close.setText(android.R.string.cancel);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        layout.addView(close);
        setContentView(layout);
    }
}
