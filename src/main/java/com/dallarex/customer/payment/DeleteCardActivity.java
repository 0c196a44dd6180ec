/*
 * Screen that shows one saved card and, after the user confirms in a dialog, asks the server to
 * remove it. It reads the card's masked number, image bytes and id from the launching intent's
 * extras, then keeps the id for the request. The request is a POST through RequestManager, with
 * this activity as the response listener. A successful reply shows a toast, sets a static flag on
 * PaymentListFragment and closes the screen with the same exit animation as the back button.
 */
package com.dallarex.customer.payment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.veltenia.connection.GenericResponse;
import com.veltenia.connection.RequestManager;
import com.veltenia.connection.UIOnResponseListener;
import com.dallarex.customer.R;
import com.dallarex.customer.connection.RequestHandler;
import com.dallarex.customer.utility.SessionManager;

public class DeleteCardActivity extends AppCompatActivity implements View.OnClickListener, UIOnResponseListener {


    private TextView card_numb_text;
    private TextView exp_text;
    private TextView delete;
    private ImageView card_img;
    private TextView actionbartext;
    FrameLayout fframelayt;
    private String id;
    SessionManager manager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, since window features cannot be requested once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.delete_card);
        manager = new SessionManager(this);
        // Views must be looked up before the extras below are applied to them.
        intializeVariables();

        // Precondition: the launching intent carries extras; NUM fills the number text, ID is kept
        // for the delete request, and IMG holds optional image bytes.
        final Bundle bundle = getIntent().getExtras();
        card_numb_text.setText(bundle.getString("NUM"));
        byte[] byteArray = bundle.getByteArray("IMG");
        id = bundle.getString("ID");
        // The image is decoded only when bytes were passed, so a card without an image keeps the
        // layout's default image.
        if (byteArray != null)
            card_img.setImageBitmap(BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length));

    }

    private void intializeVariables() {
        card_numb_text = findViewById(R.id.card_numb_delete);
        exp_text = findViewById(R.id.exp_date_delete);
        delete = findViewById(R.id.delete_card_btn);
        card_img = findViewById(R.id.card_img_delete);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Blanks the built-in title because this screen shows its own title text view, set further
        // down.
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationIcon(R.drawable.login_back_icon_off);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        fframelayt = findViewById(R.id.fframelayt);
        fframelayt.setVisibility(View.VISIBLE);
        actionbartext = findViewById(R.id.toolbarhometxv);
        actionbartext.setVisibility(View.VISIBLE);
        actionbartext.setText(getResources().getString(R.string.card_details));
        delete.setOnClickListener(this);
    }

    public void callDeleteCardAPI() {
        // The body comes from RequestHandler's remove-card params built from the stored id, and
        // the reply is parsed as a plain GenericResponse; the same URL string is matched as the
        // api name in onApiResponse, so the two must stay identical.
        RequestManager.getInstance(this).performPOSTRequest("https://api.cardportal.example/api/public/removeCard", new RequestHandler(this).prepareRemoveCardParams(id), null, this, GenericResponse.class);
    }

    @Override
    public void onClick(View v) {

        // Only the delete button registers this listener, so any other id does nothing.
        switch (v.getId()) {
            case R.id.delete_card_btn:
                showDeleteCardConfirmationDialog();
                break;
        }
    }

    private void showDeleteCardConfirmationDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(R.string.alert);
        // The button labelled yes triggers the delete call and the one labelled no only dismisses;
        // the dialog is not cancelable, so the user must choose one of them.
        alertDialogBuilder.setMessage(R.string.msg_delete_card_confirmation).setCancelable(false).setNegativeButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                callDeleteCardAPI();
            }
        }).setPositiveButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();
        // show it
        alertDialog.show();
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.anim_three, R.anim.anim_four);

    }

    @Override
    public void onApiResponse(String apiName, GenericResponse response) {

        // Only the remove-card reply is acted on; any other api name is ignored.
        switch (apiName) {
            case "https://api.cardportal.example/api/public/removeCard":
                Toast.makeText(this, getResources().getString(R.string.card_removed), Toast.LENGTH_SHORT).show();
                PaymentListFragment.shouldRefresh = true;
                finish();
                overridePendingTransition(R.anim.anim_three, R.anim.anim_four);
                break;
        }
    }

    @Override
    public void onApiError(String apiName, GenericResponse errorResponse) {

    }
}
